/*
 * Exercises the TV guide, programme details and live TV, reached from login through the navigation
 * drawer. Covered are guide rows and filters, day switching, opening a programme by touch, tuning,
 * catch-up, favourites, parental blocking, and sending a channel to a TV box with a two-finger
 * swipe. The backend runs once per class through ShellJobsTest, each test resets the app with
 * newProcess, and closeLiveTv tears down any live screen a test opened. Live TV is built from the
 * intent the guide started, and its video surface is created by hand. The player's refusal dialog
 * then marks that tuning has finished, and tests dismiss it before their next step.
 */
package net.telmeria.rockettv.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static net.telmeria.rockettv.view.ShellJobsTest.waitUntil;
import static net.telmeria.rockettv.view.ShellJobsTest.logIn;
import static net.telmeria.rockettv.view.ShellJobsTest.next;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.drataza.LVSurfaceView;

import java.util.List;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

import net.telmeria.rockettv.R;
import net.telmeria.rockettv.model.Broadcast;
import net.telmeria.rockettv.model.ContentRating;
import net.telmeria.rockettv.model.Rating;
import net.telmeria.rockettv.session.ChannelCache;
import net.telmeria.rockettv.session.SessionManager;
import net.telmeria.rockettv.util.Localization;
import net.telmeria.rockettv.view.livetv.LiveTVActivity;
import net.telmeria.rockettv.view.tvguide.ProgramDetailsActivity;
import net.telmeria.rockettv.view.tvguide.ProgramsAdapter;
import net.telmeria.rockettv.view.tvguide.TVGuideFragment;

import stubs.pubnub.MessagingServer;

/** The TV guide, program details and live TV, run from the app's start against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LiveJobsTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        ShellJobsTest.startBackend();
    }

    @AfterClass
    public static void stopBackend() {
        ShellJobsTest.stopBackend();
    }

    private ActivityController<LiveTVActivity> liveScreen;

    /** Closes live TV, which releases its player: the player SDK refuses a benchmark while one lives. */
    @After
    public void closeLiveTv() {
        if (liveScreen != null) {
            // Runs the lifecycle down in order, pause, stop, destroy, as leaving the screen would.
            liveScreen.pause().stop().destroy();
        }
    }

    /** Each test starts as a fresh process: the app's singletons go, what it stored stays. */
    @Before
    public void newProcess() throws Exception {
        new ShellJobsTest().newProcess();
    }

    /** Logs 1001 in and opens the TV guide from the drawer, once its rows are built. */
    private static View openGuide() throws InterruptedException {
        MainActivity main = logIn();
        // Dismissed up front so that later checks on the latest dialog see only dialogs raised
        // after the guide opens.
        ShadowDialog.getLatestDialog().dismiss(); // the new-device notice
        ExpandableListView menu = main.findViewById(R.id.navigation_menu_list);
        waitUntil("the menu", () -> menu.getExpandableListAdapter().getGroupCount() > 0);
        // Group 2 of the drawer opens the TV guide; the same value is passed as position and as
        // id.
        menu.performItemClick(null, 2, 2);
        waitUntil("the guide", () -> main.getSupportFragmentManager()
                .findFragmentById(R.id.content_fragment_holder) instanceof TVGuideFragment);
        View guide = main.getSupportFragmentManager().findFragmentById(R.id.content_fragment_holder).getView();
        ViewGroup rows = guide.findViewById(R.id.schedule_rows_holder);
        // The rows are built after the fragment is attached, so finding the fragment alone does
        // not mean the guide can be read yet.
        waitUntil("the rows", () -> rows.getChildCount() > 0);
        return guide;
    }

    /** Opens live TV from the guide's channel column. */
    private LiveTVActivity openLiveTv(int channelRow) throws InterruptedException {
        RecyclerView channels = openGuide().findViewById(R.id.channels_list);
        // Row 1 of the channel column is ch2, as the later assertions on the tuned channel show.
        channels.getChildAt(channelRow).performClick();
        Intent[] started = new Intent[1];
        waitUntil("live TV", () -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        // Stored in the field so that closeLiveTv releases the player after the test.
        liveScreen = Robolectric.buildActivity(LiveTVActivity.class, started[0]).setup();
        return liveScreen.get();
    }

    private static void createSurface(LiveTVActivity live) {
        // No surface is ever created in this environment, so each callback registered on the
        // FakeSurfaceHolder is told by hand that the surface exists, which lets the player start
        // preparing.
        SurfaceHolder holder = ((LVSurfaceView) live.findViewById(R.id.squadeo_surface_view)).getHolder();
        for (SurfaceHolder.Callback callback : ((ShadowSurfaceView.FakeSurfaceHolder) holder).getCallbacks()) {
            callback.surfaceCreated(holder);
        }
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void waitForDialog(String message) throws InterruptedException {
        // Matches only a showing dialog whose standard message view holds exactly this text; the
        // null checks skip dialogs without such a view.
        waitUntil(message, () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(android.R.id.message) != null
                && message.equals(((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message))
                        .getText().toString()));
        // Dismissed so that the next waitForDialog cannot match this same dialog again.
        ShadowDialog.getLatestDialog().dismiss();
    }

    private static int visibleRows(View guide) {
        ViewGroup rows = guide.findViewById(R.id.schedule_rows_holder);
        int visible = 0;
        for (int i = 0; i < rows.getChildCount(); i++) {
            // Filtered-out rows stay as children and are only hidden, so the count has to check
            // visibility rather than use getChildCount.
            visible += rows.getChildAt(i).getVisibility() == View.VISIBLE ? 1 : 0;
        }
        return visible;
    }

    @Test
    public void guideShowsARowPerChannelAndFiltersThem() throws Exception {
        View guide = openGuide();
        // The channels the user may play, each with today's schedule.
        assertEquals(3, visibleRows(guide));
        RecyclerView channels = guide.findViewById(R.id.channels_list);
        assertEquals(3, channels.getAdapter().getItemCount());
        // The first row is kept so the day switch below can detect that the rows were rebuilt.
        RecyclerView first = (RecyclerView) ((ViewGroup) guide.findViewById(R.id.schedule_rows_holder)).getChildAt(0);
        assertTrue(first.getAdapter().getItemCount() > 1);

        // The "News" filter keeps its one channel, in the column and in the rows.
        guide.findViewById(R.id.channels_filter_button).performClick();
        ListView filters = guide.findViewById(R.id.filters_list_view);
        // Finds the News row by scanning the rows' text from position 0; filter rows reuse the
        // date_day_name text view.
        int news = 0;
        while (!"News".equals(((TextView) filters.getAdapter().getView(news, null, filters)
                .findViewById(R.id.date_day_name)).getText().toString())) {
            news++;
        }
        filters.performItemClick(null, news, news);
        // Idling applies the filter to both the channel column and the rows.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, channels.getAdapter().getItemCount());
        assertEquals(1, visibleRows(guide));
        // Picking a filter also closes its drop-down.
        assertEquals(View.GONE, guide.findViewById(R.id.drop_down_content).getVisibility());

        // The next day's schedule, and the button back to today.
        guide.findViewById(R.id.select_day_button).performClick();
        ListView days = guide.findViewById(R.id.dates_list_view);
        int tomorrow = 0;
        // The loop stops one past the activated row, which is today, so tomorrow indexes the next
        // day; for example, today at position 3 leaves tomorrow at 4.
        while (!days.getAdapter().getView(tomorrow++, null, days).isActivated()) { }
        days.performItemClick(null, tomorrow, tomorrow);
        // The schedule rows are replaced rather than updated, so a different first child signals
        // that tomorrow's rows are in.
        waitUntil("tomorrow's rows", () -> first != ((ViewGroup) guide.findViewById(R.id.schedule_rows_holder)).getChildAt(0));
        assertTrue(((TextView) guide.findViewById(R.id.select_day_button)).getText().toString().startsWith("TOMORROW"));
        shadowOf(Looper.getMainLooper()).idle(); // the rows' visibility, posted once they are laid out
        // The News filter survives the day change, so still only one row is visible.
        assertEquals(1, visibleRows(guide));
        TextView onNow = guide.findViewById(R.id.go_to_now_button);
        // When another day is shown, the go-to-now button reads "Today".
        assertEquals("Today", onNow.getText().toString());
        onNow.performClick();
        shadowOf(Looper.getMainLooper()).idle(); // lets the click listener take the next tap
        assertTrue(((TextView) guide.findViewById(R.id.select_day_button)).getText().toString().startsWith("TODAY"));
    }

    @Test
    public void programDetailsShowTheProgramAndWatchItLive() throws Exception {
        View guide = openGuide();
        RecyclerView row = (RecyclerView) ((ViewGroup) guide.findViewById(R.id.schedule_rows_holder)).getChildAt(1);
        // The adapter reports which position holds the programme on now; row 1 is channel 2.
        View cell = row.getLayoutManager().findViewByPosition(((ProgramsAdapter) row.getAdapter()).getLiveItemPosition());
        String title = ((TextView) cell.findViewById(R.id.program_title)).getText().toString();
        // A tap on the guide's touch layer, near the top of channel 2's program on now, opens that program.
        View touch = guide.findViewById(R.id.touch_listener);
        // The cell's visible rect and the touch layer's window origin together give the point in
        // the layer's own coordinates. For example, a cell top of 300 with the layer's origin at y
        // 100 gives an event y of 205.
        Rect shown = new Rect();
        cell.getGlobalVisibleRect(shown);
        int[] origin = new int[2];
        touch.getLocationInWindow(origin);
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // The arguments are downTime 0, eventTime 0, action, x, y and meta state 0; a DOWN
            // followed by an UP reads as a tap.
            touch.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, shown.centerX() - origin[0], shown.top + 5 - origin[1], 0));
        }
        ProgramDetailsActivity details = next(ProgramDetailsActivity.class);
        assertEquals(title, text(details, R.id.program_details_name));
        // "Live now" appears because the opened programme is on air.
        assertEquals("Live now", text(details, R.id.program_watch_text));
        assertTrue(text(details, R.id.program_details_timing).startsWith("TODAY | "));

        details.findViewById(R.id.program_details_watch_now_bar).performClick();
        LiveTVActivity live = next(LiveTVActivity.class);
        // The watch bar passes the programme to live TV as a serializable extra; the next two
        // assertions read it back from there.
        Broadcast program = (Broadcast) live.getIntent().getSerializableExtra("PROGRAM_DETAILS");
        assertEquals("ch2", program.getTitle());
        assertEquals(Broadcast.Status.LIVE, program.getStatus());
    }

    @Test
    public void liveTvTunesTheChannelAndShowsThePlayersRefusal() throws Exception {
        LiveTVActivity live = openLiveTv(1);
        createSurface(live); // as a device does once the video surface is up
        // The native core refuses its licence while preparing: error 8006, shown as the app shows player errors.
        waitForDialog("The video could not be played. \n(1f46)");
        // The expectation is read from ChannelCache's current ch2 programme at run time, so it
        // follows whatever schedule is live when the test runs.
        assertEquals(Localization.getInstance().localize(ChannelCache.getInstance().getCurrentProgram("ch2").getName()),
                text(live, R.id.toolbar_title));
        // The not-allowed overlay stays hidden because nothing blocks this channel.
        assertEquals(View.GONE, live.findViewById(R.id.livetv_content_not_allowed).getVisibility());
    }

    /**
     * Every live TV test waits for this refusal as the sign that a tuning attempt has finished.
     */
    private static final String REFUSED = "The video could not be played. \n(1f46)";

    @Test
    public void catchUpFromMoreProgramsAndBackToLiveTuneTheirStreams() throws Exception {
        LiveTVActivity live = openLiveTv(1);
        createSurface(live); // as a device does once the video surface is up
        waitForDialog(REFUSED);
        // Kept so the title can be compared after returning to live.
        String onNow = text(live, R.id.toolbar_title);
        // The drawer's first program aired this morning: its catch-up stream is granted, then refused by the player.
        RecyclerView more = live.findViewById(R.id.more_programs_recycler);
        // The first cell of the more-programmes list is the earliest programme, according to the
        // comment above.
        String earlier = ((TextView) more.getChildAt(0).findViewById(R.id.more_programs_cell_name)).getText().toString();
        more.getChildAt(0).performClick();
        waitForDialog(REFUSED);
        assertEquals(earlier, text(live, R.id.toolbar_title));
        // The live button is activated only while live is playing; a catch-up stream clears it.
        assertFalse(live.findViewById(R.id.live_button).isActivated());

        // Tapping the live button retunes the live stream and brings back the title of the
        // programme on now.
        live.findViewById(R.id.live_button).performClick();
        waitForDialog(REFUSED);
        assertEquals(onNow, text(live, R.id.toolbar_title));
        assertTrue(live.findViewById(R.id.live_button).isActivated());
    }

    @Test
    public void favouritesAreAddedAndRemovedFromTheMenu() throws Exception {
        LiveTVActivity live = openLiveTv(1);
        createSurface(live); // as a device does once the video surface is up
        waitForDialog(REFUSED);
        Toolbar toolbar = live.findViewById(R.id.toolbar);
        // performIdentifierAction runs the item's handler as a tap on it would.
        toolbar.getMenu().performIdentifierAction(R.id.menu_item_add_fav, 0);
        waitUntil("the added toast", () -> "Channel added to favourites".equals(ShadowToast.getTextOfLatestToast()));
        // Favourites are kept in ChannelCache by channel id.
        assertEquals(List.of("ch2"), ChannelCache.getInstance().getFavoriteIds());
        // Rebuilding the menu lets it reflect the new favourite state; idling processes the
        // rebuild before visibility is read.
        live.invalidateOptionsMenu();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(toolbar.getMenu().findItem(R.id.menu_item_remove_fav).isVisible());

        toolbar.getMenu().performIdentifierAction(R.id.menu_item_remove_fav, 0);
        waitUntil("the removed toast", () -> "Channel removed from favourites".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(ChannelCache.getInstance().getFavoriteIds().isEmpty());
    }

    @Test
    public void parentalControlsBlockAProgramAboveTheLevelWithoutTuning() throws Exception {
        View guide = openGuide();
        // A program rated above F that aired on the first channel in the last day (its lineup loops,
        // so one did whatever the hour), opened as a catch-up program is.
        Broadcast[] rated = new Broadcast[1];
        // Looks back from now in 30-minute steps for up to 48 steps, that is 24 hours. For
        // example, step 3 reads the programme 90 minutes ago. It stops at the first programme
        // rated other than F, and is wrapped in waitUntil because ch1's past schedule may not be
        // cached yet.
        waitUntil("a rated program", () -> {
            for (int step = 1; step <= 48; step++) {
                rated[0] = ChannelCache.getInstance().getProgramAt("ch1", System.currentTimeMillis() - step * 30 * 60000L);
                if (rated[0] != null && rated[0].getRating() != Rating.RATING_F) {
                    return true;
                }
            }
            return false;
        });
        // Level F with family-friendly on, set on the session directly instead of through the
        // settings screen.
        ContentRating level = new ContentRating();
        level.setRating(Rating.RATING_F);
        level.setFamilyFriendly(true);
        SessionManager.getInstance().setParentalControl(level);
        // createProgramIntent builds the intent the app uses for a catch-up programme, and the
        // controller is stored so closeLiveTv can tear it down.
        liveScreen = Robolectric.buildActivity(LiveTVActivity.class,
                LiveTVActivity.createProgramIntent((Activity) guide.getContext(), rated[0])).setup();
        LiveTVActivity live = liveScreen.get();
        createSurface(live);
        waitUntil("the block", () -> live.findViewById(R.id.livetv_content_not_allowed).getVisibility() == View.VISIBLE);
        assertEquals("This program is blocked by your parental controls. You can change them in Settings.",
                text(live, R.id.content_not_allowed_desc));
        // Twenty rounds of a 50 ms sleep and a looper idle, about a second, give background work
        // time to raise a player dialog. None appearing shows that nothing was tuned.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
    }

    /** A touch on the video by the given fingers, all at height y. */
    private static void touch(View video, int action, int fingers, long time, float y) {
        // One PointerProperties and one PointerCoords per finger, with ids 0 to fingers-1.
        MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[fingers];
        MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[fingers];
        for (int i = 0; i < fingers; i++) {
            ids[i] = new MotionEvent.PointerProperties();
            ids[i].id = i;
            at[i] = new MotionEvent.PointerCoords();
            // The fingers are spaced 100 px apart: two fingers land at x 100 and x 200, both at
            // the given y.
            at[i].x = 100 + 100 * i;
            at[i].y = y;
        }
        // The arguments are downTime 0, the given eventTime, action, pointer count, the pointer
        // arrays, meta and button state 0, precision 1 on both axes, and 0 for device, edge flags,
        // source and flags.
        video.dispatchTouchEvent(MotionEvent.obtain(0, time, action, fingers, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    @Test
    public void twoFingerSwipeUpPlaysTheChannelOnTheTv() throws Exception {
        // Port 0 lets the server take any free port, which url() then reports.
        MessagingServer messaging = MessagingServer.start(0);
        // Points the app's messaging client at this server; cleared in finally so later tests do
        // not inherit it.
        System.setProperty("rockettv.pubnub", messaging.url());
        try {
            // The box listens on the device channel of user 1001, the user logIn signs in.
            MessagingServer.TvBox box = messaging.attachBox("rockettv-devices.1001");
            LiveTVActivity live = openLiveTv(1);
            createSurface(live);
            waitForDialog(REFUSED);
            View video = live.findViewById(R.id.livetv_player_holder);
            // One finger goes down at y 600, then a second. Pointer index 1 is shifted into the
            // action, as a second finger's POINTER_DOWN requires.
            touch(video, MotionEvent.ACTION_DOWN, 1, 0, 600);
            touch(video, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, 0, 600);
            // Both fingers move to y 100 by 200 ms, a 500 px upward swipe.
            touch(video, MotionEvent.ACTION_MOVE, 2, 200, 100);
            // The fingers lift in reverse order: pointer 1 at 250 ms, the last one at 300 ms.
            touch(video, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, 250, 100);
            touch(video, MotionEvent.ACTION_UP, 1, 300, 100);
            // The TV box plays the channel, and the phone's screen closes.
            waitUntil("the screen to close", live::isFinishing);
            // The first command the box received is a JSON play-live action for ch2, serialized
            // exactly as this string.
            assertEquals("{\"action\":\"PLAY_LIVE\",\"channel\":\"ch2\"}", box.commands().get(0).toString());
        } finally {
            System.clearProperty("rockettv.pubnub");
            messaging.stop();
        }
    }
}
