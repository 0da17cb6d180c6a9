/*
 * Runs periodic background sync on a java.util.Timer. One task refreshes channels, subscriptions,
 * favorites, mini EPG and schedules through a RequestQueue; another reloads bookmarks for
 * logged-in users; start also deletes old programs once. start always calls stop first, so calling
 * it again replaces the timer and tasks instead of stacking them. The items list is shared between
 * the timer thread, which rebuilds it, and stop, which pauses each queue in it.
 */
package net.telmeria.rockettv.util;

import android.content.Context;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import net.telmeria.rockettv.RocketTVApplication;
import net.telmeria.rockettv.api.ResponseListener;
import net.telmeria.rockettv.epg.ProgramDatabase;
import net.telmeria.rockettv.session.BookmarkCache;
import net.telmeria.rockettv.session.ChannelCache;
import net.telmeria.rockettv.session.ConfigManager;
import net.telmeria.rockettv.session.SessionManager;
import net.telmeria.rockettv.util.loader.ChannelsScheduleRequest;
import net.telmeria.rockettv.util.loader.FavoritesRequest;
import net.telmeria.rockettv.util.loader.LoadChannelsRequest;
import net.telmeria.rockettv.util.loader.MiniEpgRequest;
import net.telmeria.rockettv.util.loader.RequestQueue;
import net.telmeria.rockettv.util.loader.SubscriptionsRequest;
import net.telmeria.rockettv.util.loader.SubscriptionsUpdateRequest;
import net.telmeria.rockettv.util.loader.UserChannelsRequest;
import net.telmeria.rockettv.view.UiUtils;

/**
 * Task/Job scheduler for refreshing EPG data automatically.
 *
 */
public class SyncScheduler {

    private static SyncScheduler instance;
    private final Context context;
    private Timer timer;
    private CancellableTask refreshTask;
    private CancellableTask cleanupTask;
    /**
     * Rebuilt on each refresh run, and read by stop to pause queues that may still be running.
     */
    List<RequestQueue> items;

    public static SyncScheduler getInstance() {
        if (instance == null) {
            instance = new SyncScheduler();
        }
        return instance;
    }

    private SyncScheduler() {
        context = RocketTVApplication.getAppContext();
    }

    public void start() {
        // Both ConfigManager values are read as minutes by the schedule calls below.
        int refreshIntervalInMinutes = ConfigManager.getInstance().getTimeoutSeconds();
        int cleanupIntervalInMinutes = ConfigManager.getInstance().getMaxItems();
        // Clear any active/scheduled tasks
        stop();

        // Create a new timer
        timer = new Timer();

        // Add refresh/update logic
        refreshTask = new CancellableTask()
        {
            // The flag is checked before each queue, so a stop during a run pauses the current
            // queue and skips the rest, which TimerTask.cancel alone cannot do.
            public void run() {
                rebuildItems();
                for(RequestQueue request: items) {
                    if (isCancelled()) {
                        request.pause();
                        break;
                    }
                    request.start();
                }
            }
        };
        // Runs at once, then every interval; a value of 30 gives 30 * 60 * 1000 = 1,800,000 ms.
        // Timer.schedule throws IllegalArgumentException for a zero or negative period.
        timer.schedule(refreshTask, 0, refreshIntervalInMinutes * 60 * 1000L);

        // Bookmarks reload logic
        cleanupTask = new CancellableTask()
        {
            public void run() {
                // Skips the reload if stop ran before this execution began.
                if (isCancelled()) return;

                if(!SessionManager.getInstance().isLoggedOut()) {
                    BookmarkCache.getInstance().loadBookmarks((ResponseListener) null);
                }
            }
        };
        timer.schedule(cleanupTask, 0, cleanupIntervalInMinutes * 60 * 1000L);

        // Delete programs older than the configured number of past days
        int deleteProgramsBefore = ConfigManager.getInstance().getMaxRetries();
        // Three configured days give now minus 259,200,000 ms; the long literal keeps the product
        // in long range.
        long timeToDeleteBefore = System.currentTimeMillis() - (deleteProgramsBefore * 86400000L);
        Calendar deleteBeforeCal = Calendar.getInstance();
        deleteBeforeCal.setTimeInMillis(timeToDeleteBefore);
        UiUtils.truncateToDayStart(deleteBeforeCal);

        // Runs once per start, on the calling thread rather than on the timer.
        ProgramDatabase.getInstance().deleteProgramsEndedBefore(deleteBeforeCal.getTimeInMillis());
    }

    /**
     * Queues are paused, tasks are flagged and cancelled, then the timer is cancelled; a cancelled
     * Timer cannot take new tasks, which is why start builds a new one.
     */
    public void stop() {
        // Clear any previously added tasks
        if (items != null) {
            for(RequestQueue request: items) {
                request.pause();
            }
        }

        if (refreshTask != null) {
            // The flag is set first so that a run already inside its loop sees it; cancel only
            // stops future runs.
            refreshTask.markCancelled();
            refreshTask.cancel();
        }

        if (cleanupTask != null) {
            cleanupTask.markCancelled();
            cleanupTask.cancel();
        }

        // Cleanup of timer should be done last
        if (timer != null) {
            timer.cancel();
            timer.purge();
        }
    }

    /**
     * Rebuilds the refresh items that will kick start all channel program update requests
     */
    final void rebuildItems() {
        // Reuses the list rather than replacing it, so stop still reaches the queues of the latest
        // run.
        if (items == null) {
            items = new ArrayList<RequestQueue>();
        } else {
            items.clear();
        }
        items.add(buildSyncItem());
    }

    /**
     * A request item to update EPG.
     * @return a request queue item to be executed
     */
    private RequestQueue buildSyncItem() {
        // Requests are enqueued in the numbered order below, with one schedule request for each
        // date from buildCalendarDates.
        RequestQueue item = new RequestQueue(context);

        // 1. Load channels
        item.enqueue(new LoadChannelsRequest());

        // 2. Retrieve the user's channels
        item.enqueue(new UserChannelsRequest());

        // 3. Retrieve the subscriptions
        item.enqueue(new SubscriptionsRequest());

        // 4. Retrieve favorites
        item.enqueue(new FavoritesRequest());

        // 5. Mini EPG
        item.enqueue(new MiniEpgRequest());

        // 6. subscription update (user not logged in => don't include)
        if(!SessionManager.getInstance().isLoggedOut()) {
            // Checked when the queue is built, so a login between refresh runs takes effect on the
            // next run.
            item.enqueue(new SubscriptionsUpdateRequest());
        }

        // 7. Channels Schedule
        // Dates whose schedules need to be updated

        ArrayList<Calendar> dates = buildCalendarDates();
        for(Calendar date:dates) {
            item.enqueue(new ChannelsScheduleRequest(date));
        }

        return item;
    }

    private ArrayList<Calendar> buildCalendarDates() {
        // Today and tomorrow are always requested; yesterday and the further days are added only
        // when hasPrograms finds nothing for them among the user's channels. With a future setting
        // of 4 and a past setting of 3, days +2 to +4 and -2 to -3 are checked; settings of 1 or
        // less add none.
        List<String> userChannelIds = ChannelCache.getInstance().getUserChannelIds();
        ArrayList<Calendar> dates = new ArrayList<>();
        //Now
        Calendar now = Calendar.getInstance();
        // Each Calendar keeps the current time of day; no date here is truncated.
        dates.add(now);
        //yesterday
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_YEAR, -1);
        if(!ProgramDatabase.getInstance().hasPrograms(yesterday.getTimeInMillis(), userChannelIds)) {
            dates.add(yesterday);
        }
        //Tomorrow
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_YEAR, 1);
        dates.add(tomorrow);
        //Upcoming days
        int futureDays = ConfigManager.getInstance().getTrialDays();
        for(int i = 2; i<=futureDays; i++) {
            Calendar aDay = Calendar.getInstance();
            aDay.add(Calendar.DAY_OF_YEAR, i);
            if(!ProgramDatabase.getInstance().hasPrograms(aDay.getTimeInMillis(), userChannelIds)) {
                dates.add(aDay);
            }
        }
        //Past days
        int pastDays = ConfigManager.getInstance().getMaxRetries();
        for(int i = 2; i<=pastDays; i++) {
            Calendar aDay = Calendar.getInstance();
            aDay.add(Calendar.DAY_OF_YEAR, -1 * i);
            if(!ProgramDatabase.getInstance().hasPrograms(aDay.getTimeInMillis(), userChannelIds)) {
                dates.add(aDay);
            }
        }
        return dates;
    }

    abstract class CancellableTask extends TimerTask {

        /**
         * Kept apart from TimerTask's own state so run can test it, since TimerTask offers no
         * public way to ask whether cancel was called.
         */
        private boolean cancelled;

        public void markCancelled() {
            cancelled = true;
        }

        public boolean isCancelled() {
            return cancelled;
        }

    }
}
