/*
 * Keeps the screen size in static fields filled once by initScreenMetrics and offers the static
 * helpers that the screens share. These cover enabling and dimming views, dialogs whose texts come
 * from Localization, formatting of running times, clocks and day labels, and picking the picture
 * nearest a width. They also bind watch progress from BookmarkCache and MovieManager and start
 * other screens with intents. The width-based helpers read screenWidth, so until initScreenMetrics
 * has run they work from a width of zero. Dialogs and intents use the Activity or Context the
 * caller passes in, and nothing here keeps it.
 */
package net.telmeria.rockettv.view;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Calendar;
import java.util.Locale;

import net.telmeria.http.model.ApiError;
import net.telmeria.rockettv.R;
import net.telmeria.rockettv.RocketTVApplication;
import net.telmeria.rockettv.media.MediaItem;
import net.telmeria.rockettv.model.Account;
import net.telmeria.rockettv.model.ContentItem;
import net.telmeria.rockettv.model.EpgEntry;
import net.telmeria.rockettv.model.Filter;
import net.telmeria.rockettv.model.HomeSection;
import net.telmeria.rockettv.model.Image;
import net.telmeria.rockettv.model.Picture;
import net.telmeria.rockettv.model.ProgramDetails;
import net.telmeria.rockettv.model.Programme;
import net.telmeria.rockettv.model.ScheduleSlot;
import net.telmeria.rockettv.model.Shelf;
import net.telmeria.rockettv.model.StreamSource;
import net.telmeria.rockettv.session.BookmarkCache;
import net.telmeria.rockettv.session.ConfigManager;
import net.telmeria.rockettv.session.MovieManager;
import net.telmeria.rockettv.session.SessionManager;
import net.telmeria.rockettv.util.Localization;
import net.telmeria.rockettv.util.TimeFormatter;
import net.telmeria.rockettv.view.auth.LoginActivity;
import net.telmeria.rockettv.view.base.SelectableRecyclerAdapter;
import net.telmeria.rockettv.view.tvguide.ProgramDetailsActivity;
import net.telmeria.rockettv.view.vod.CrewMoviesActivity;
import net.telmeria.rockettv.view.vod.MovieDetailsActivity;

/**
 * Screen metrics and the shared UI helpers of the screens.
 */
public class UiUtils {

    /**
     * Decided once from smallestScreenWidthDp, so it does not change when the device rotates.
     */
    public static boolean isTablet;

    /** BaseActivity.onResume ends the process while this is false. */
    public static boolean screenReady;

    /**
     * Pixels in the orientation that was current when initScreenMetrics ran; nothing here updates
     * them on rotation.
     */
    public static int screenWidth;

    public static int screenHeight;

    /**
     * Reads the display size; a tablet is a screen whose smallest width is at least 600dp.
     */
    public static void initScreenMetrics(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        isTablet = context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
        // Set last, after every metric is stored.
        screenReady = true;
    }

    public static int getScreenWidth() {
        return screenWidth;
    }

    /**
     * A disabled view is also dimmed.
     */
    public static void setViewEnabled(View view, boolean enabled) {
        view.setEnabled(enabled);
        // A disabled view gets half alpha and an enabled one full alpha, so enabling a view again
        // also restores its look.
        view.setAlpha(enabled ? 1f : 0.5f);
    }

    /**
     * Enables or disables the group and every view inside it, dimming the disabled views.
     */
    public static void setViewGroupEnabled(ViewGroup group, boolean enabled) {
        setViewGroupEnabled(group, enabled, true);
    }

    /**
     * Enables or disables the group and every view inside it; dim also dims the disabled views.
     */
    public static void setViewGroupEnabled(ViewGroup group, boolean enabled, boolean dim) {
        // The group itself is enabled but never dimmed; only leaf views get the alpha, so dimming
        // never compounds through nested groups.
        group.setEnabled(enabled);
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof ViewGroup) {
                setViewGroupEnabled((ViewGroup) child, enabled, dim);
            } else if (dim) {
                setViewEnabled(child, enabled);
            } else {
                child.setEnabled(enabled);
            }
        }
    }

    /** Zeroes the time of day in place. */
    public static void truncateToDayStart(Calendar calendar) {
        // The date and time zone stay. Only the fields below the day are cleared, so 14:35:10.250
        // becomes 00:00:00.000 of the same day.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
    }

    public static void showError(ApiError error, Context context) {
        showError(error, context, null);
    }

    /**
     * The error's title and message are looked up by its code (err_title_/err_msg_), with the
     * general message for codes that have none.
     */
    public static void showError(ApiError error, Context context, DialogInterface.OnDismissListener listener) {
        // error must not be null, since its code is read here.
        showErrorCode(error.getCode(), context, listener);
    }

    public static void showErrorCode(String code, Context context, DialogInterface.OnDismissListener listener) {
        Localization localization = Localization.getInstance();
        // The dismiss listener, if there is one, runs however the dialog closes, including through
        // the OK button, which has no click listener of its own and just dismisses.
        new AlertDialog.Builder(context)
                .setTitle(localization.getErrorTitle(code))
                .setMessage(localization.getErrorMessage(code))
                .setIcon(R.drawable.error_dialog_icon)
                .setPositiveButton(localization.getString(R.string.common_dialog_ok), null)
                .setOnDismissListener(listener)
                .show();
    }

    public static void showGeneralError(Activity activity, DialogInterface.OnDismissListener listener) {
        // Passes no code, so the title and message come from Localization's lookup for a null
        // code.
        showErrorCode(null, activity, listener);
    }

    public static void showSimpleDialog(String title, String message, String button, Activity activity) {
        showSimpleDialog(title, message, button, activity, null);
    }

    /**
     * One-button dialog; a null title shows none.
     */
    public static void showSimpleDialog(String title, String message, String button, Activity activity,
                                        DialogInterface.OnDismissListener listener) {
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(button, null)
                .setOnDismissListener(listener)
                .show();
    }

    public static void showMessageDialog(String title, String message, Activity activity,
                                         DialogInterface.OnDismissListener listener) {
        showSimpleDialog(title, message, Localization.getInstance().getString(R.string.common_dialog_ok),
                activity, listener);
    }

    /**
     * A guest is asked to log in first; true means the guest was stopped.
     */
    public static boolean showGuestBlockedIfNeeded(final Activity activity) {
        // A logged-in user passes straight through with no dialog.
        if (!SessionManager.getInstance().isLoggedOut()) {
            return false;
        }
        Localization localization = Localization.getInstance();
        new AlertDialog.Builder(activity)
                .setTitle(localization.getString(R.string.guest_blocked_dialog_title))
                .setMessage(localization.getString(R.string.guest_blocked_dialog_message))
                .setPositiveButton(localization.getString(R.string.login_button), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Login opens over the current screen, which stays in the back stack; the
                        // cancel button only closes the dialog.
                        activity.startActivity(new Intent(activity, LoginActivity.class));
                    }
                })
                .setNegativeButton(localization.getString(R.string.guest_blocked_dialog_cancel), null)
                .show();
        return true;
    }

    /**
     * True means playback is blocked and the user was told why: a logged-in user whose account
     * status may not play (the config's user_status_can_play).
     */
    public static boolean ensurePlayable(Activity activity) {
        // Guests are never blocked here, and neither is anyone when isFeatureEnabledForTenant
        // returns true. Any other logged-in user gets a dialog whose texts follow the account
        // status, and is blocked.
        if (!SessionManager.getInstance().isLoggedIn() || ConfigManager.getInstance().isFeatureEnabledForTenant()) {
            return false;
        }
        Account.AccountStatus status = SessionManager.getInstance().getUserProfile().getStatus();
        Localization localization = Localization.getInstance();
        showMessageDialog(localization.getString(getPlayStatusTitle(status)),
                localization.getString(getPlayStatusMessage(status)), activity, null);
        return true;
    }

    public static int getPlayStatusTitle(Account.AccountStatus status) {
        // status must not be null, since a switch on a null enum throws NullPointerException. The
        // default covers ACTIVE and every status not named.
        switch (status) {
            case WARN:
                return R.string.play_status_warn_title;
            case SUSPEND:
                return R.string.play_status_suspend_title;
            case INACTIVE:
                return R.string.play_status_inactive_title;
            default:
                return R.string.play_status_active_title;
        }
    }

    public static int getPlayStatusMessage(Account.AccountStatus status) {
        switch (status) {
            case WARN:
                return R.string.play_status_warn_message;
            case SUSPEND:
                return R.string.play_status_suspend_message;
            case INACTIVE:
                return R.string.play_status_inactive_message;
            default:
                return R.string.play_status_active_message;
        }
    }

    /**
     * The channel of the programme is not in the user's rights.
     */
    public static void showContentRightsDialog(Activity activity, Programme programme, int index) {
        // The dialog shows the same fixed texts for every programme and channel.
        showContentRightsDialog(activity, programme.getTitle());
    }

    public static void showContentRightsDialog(Activity activity, String channelId) {
        Localization localization = Localization.getInstance();
        showMessageDialog(localization.getString(R.string.content_rights_dialog_title),
                localization.getString(R.string.content_rights_dialog_message), activity, null);
    }

    public static void showSubscriptionExpired(Activity activity) {
        Localization localization = Localization.getInstance();
        showMessageDialog(localization.getString(R.string.subscription_expired_dialog_title),
                localization.getString(R.string.subscription_expired_dialog_message), activity, null);
    }

    public static void showContentInFuture(Activity activity) {
        Localization localization = Localization.getInstance();
        showMessageDialog(localization.getString(R.string.content_in_future_dialog_title),
                localization.getString(R.string.content_in_future_dialog_message), activity, null);
    }

    /**
     * The section's image whose width is nearest the screen's; null when it has none.
     */
    public static Picture pickThumbnailByWidth(HomeSection section) {
        // Ties keep the earlier picture, since only a strictly smaller gap replaces it. On a 1080
        // px screen with pictures 720 and 1280 px wide, the gaps are 360 and 200, so the 1280 px
        // picture wins.
        Picture nearest = null;
        if (section.getImages() != null) {
            for (Picture picture : section.getImages()) {
                if (nearest == null || Math.abs(picture.getWidth() - screenWidth) < Math.abs(nearest.getWidth() - screenWidth)) {
                    nearest = picture;
                }
            }
        }
        return nearest;
    }

    /**
     * Opens the main screen over this one, which is finished.
     */
    public static void navigateToMain(Activity activity) {
        Intent intent = new Intent(activity, MainActivity.class);
        // CLEAR_TOP closes the screens above an existing main screen instead of stacking a second
        // one, and finish also closes the caller.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
        activity.finish();
    }

    /**
     * Ends the session and opens the login screen in its logout mode, as the only screen.
     */
    public static void logoutAndOpenLogin(Activity activity) {
        // The session ends before the login screen starts, so that screen never sees the old
        // session.
        SessionManager.getInstance().logout();
        Intent intent = LoginActivity.createLogoutIntent(activity);
        // NEW_TASK together with CLEAR_TASK empties the task, so back cannot return to a logged-in
        // screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
    }

    public static void openUrl(Activity activity, String url) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    // Home, VOD and TV series screens

    /**
     * The height of the home promotions banner: the screen's width at a 21:9 ratio.
     */
    public static int getScaledBannerHeight() {
        // Multiplying first keeps precision: a 1080 px width gives 9720 / 21, which rounds down to
        // 462.
        return screenWidth * 9 / 21;
    }

    /**
     * The width of one cell in a grid of the given columns: the list's width (the screen's while
     * it is not laid out) split into columns, less the cell margin on each side.
     */
    public static int computeItemWidth(RecyclerView.ViewHolder holder, int columns) {
        View parent = (View) holder.itemView.getParent();
        // Before layout the parent is null or has zero width, so the screen width stands in.
        int width = parent != null && parent.getWidth() > 0 ? parent.getWidth() : screenWidth;
        int margin = holder.itemView.getResources().getDimensionPixelSize(R.dimen.cell_margin);
        // With a 1080 px list, 3 columns and an 8 px cell margin, the result is 1080 / 3 - 16 =
        // 344.
        return width / columns - 2 * margin;
    }

    /**
     * A disabled item is also dimmed; an item not created yet is left alone.
     */
    public static void setMenuItemEnabled(MenuItem item, boolean enabled) {
        if (item == null) {
            return;
        }
        item.setEnabled(enabled);
        if (item.getIcon() != null) {
            // mutate gives this item its own drawable state, so other users of the same icon keep
            // their alpha; 128 is about half.
            item.getIcon().mutate().setAlpha(enabled ? 255 : 128);
        }
    }

    /**
     * A running time such as "1h 52m", or "45 min" under an hour.
     */
    public static String formatDuration(long millis) {
        Localization localization = Localization.getInstance();
        // Counts whole minutes, rounded down: 6,720,000 ms is 112 minutes, shown as 1 and 52, and
        // anything under a minute shows 0 in the minutes format.
        long minutes = millis / DateUtils.MINUTE_IN_MILLIS;
        if (minutes < 60) {
            return String.format(localization.getString(R.string.common_duration_minutes),
                    Localization.formatNumber((int) minutes));
        }
        return String.format(localization.getString(R.string.common_duration_hours_minutes),
                Localization.formatNumber((int) (minutes / 60)), Localization.formatNumber((int) (minutes % 60)));
    }

    /**
     * The hours left until the end time, rounded up, as "(N hours left)".
     */
    public static String formatHoursLeft(long endMillis) {
        long left = Math.max(0, endMillis - System.currentTimeMillis());
        // Adding one hour less a millisecond rounds up: 90 minutes left gives 2 hours, exactly 60
        // minutes gives 1, and an end in the past gives 0.
        long hours = (left + DateUtils.HOUR_IN_MILLIS - 1) / DateUtils.HOUR_IN_MILLIS;
        return String.format(Localization.getInstance().getString(R.string.common_hours_left),
                Localization.formatNumber((int) hours));
    }

    /**
     * The label of a credit type (cast_role_&lt;type&gt;), or the type itself when there is none.
     */
    public static String getCastRoleLabel(String role) {
        return translateLabel("cast_role_", role);
    }

    /**
     * The label of a genre (genre_&lt;genre&gt;), or the genre itself when there is none.
     */
    public static String getGenreLabel(String genre) {
        return translateLabel("genre_", genre);
    }

    private static String translateLabel(String prefix, String value) {
        // A null or empty value comes back as it is, with no lookup.
        if (TextUtils.isEmpty(value)) {
            return value;
        }
        // Lowercasing with Locale.US keeps the key independent of the device language (Turkish
        // dotted and dotless i, for one), and spaces become underscores, so the genre Science
        // Fiction looks up genre_science_fiction.
        String key = prefix + value.toLowerCase(Locale.US).replace(' ', '_');
        String label = Localization.getInstance().translate(key);
        // A translation equal to its key is taken as missing, and the raw value is shown instead.
        return key.equals(label) ? value : label;
    }

    // Live TV, TV guide and program details

    /**
     * A position as a clock: "mm:ss" when shortFormat (content under an hour), else "H:mm:ss".
     */
    public static String formatClock(long millis, boolean shortFormat) {
        // A negative position shows as zero. 3,725,000 ms is 3725 s, that is 1 h, 2 min and 5 s,
        // which gives "1:02:05", or "62:05" in the short format, which folds the hours into the
        // minutes.
        long totalSeconds = Math.max(0, millis) / 1000;
        long hours = totalSeconds / 3600;
        long minutes = (totalSeconds % 3600) / 60;
        long seconds = totalSeconds % 60;
        if (shortFormat) {
            return String.format(Locale.US, "%02d:%02d", hours * 60 + minutes, seconds);
        }
        return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
    }

    /**
     * "Today", "Tomorrow" or "Yesterday" for those days, else the localized date.
     */
    public static String formatDayLabel(Calendar day) {
        Localization localization = Localization.getInstance();
        Calendar today = Calendar.getInstance();
        truncateToDayStart(today);
        // Works on a clone, so the caller's calendar keeps its time of day.
        Calendar start = (Calendar) day.clone();
        truncateToDayStart(start);
        // Rounding absorbs days of 23 or 25 hours at daylight-saving changes: a 25-hour gap is
        // 1.04 days and still counts as tomorrow.
        long days = Math.round((start.getTimeInMillis() - today.getTimeInMillis()) / (double) (24 * 60 * 60 * 1000));
        if (days == 0) {
            return localization.getString(R.string.day_label_today);
        } else if (days == 1) {
            return localization.getString(R.string.day_label_tomorrow);
        } else if (days == -1) {
            return localization.getString(R.string.day_label_yesterday);
        }
        // Any other day uses the localized date pattern in the current locale, applied to the
        // original, untruncated time.
        return new TimeFormatter(localization.getString(R.string.day_label_date_format),
                Localization.getCurrentLocale()).format(day.getTime());
    }

    public static String formatDayLabel(long timeMillis) {
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(timeMillis);
        return formatDayLabel(day);
    }

    /**
     * A channel filter's name: the string "channel_filter_" + its label where one exists, else
     * the label itself (a channel tag) with spaces for underscores.
     */
    public static String getChannelFilterLabel(Filter filter) {
        String key = "channel_filter_" + filter.getLabel();
        String label = Localization.getInstance().translate(key);
        // The fallback shows a tag such as news_sport as "news sport".
        return key.equals(label) ? filter.getLabel().replace('_', ' ') : label;
    }

    /**
     * The channel image whose width is nearest 176 px; null when it has none.
     */
    public static Picture pickThumbnail176(ProgramDetails channel) {
        Picture nearest = null;
        if (channel.getImages() != null) {
            for (Picture picture : channel.getImages()) {
                // Uses the same nearest-width rule as pickThumbnailByWidth, measured against a
                // fixed 176 px, and ties keep the earlier picture.
                if (nearest == null || Math.abs(picture.getWidth() - 176) < Math.abs(nearest.getWidth() - 176)) {
                    nearest = picture;
                }
            }
        }
        return nearest;
    }

    /**
     * The watched part of the media; the bar is hidden when nothing was watched or the duration is
     * unknown.
     */
    public static void bindProgress(long position, long duration, ProgressBar progressBar) {
        if (position <= 0 || duration <= 0) {
            progressBar.setProgress(0);
            progressBar.setVisibility(View.GONE);
            return;
        }
        // The max is set before the progress because ProgressBar clamps progress to its current
        // max. Progress is in thousandths: 30 of 120 minutes gives 250, and a position past the
        // end is held at 1000.
        progressBar.setMax(1000);
        progressBar.setProgress((int) Math.min(1000, position * 1000 / duration));
        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * The bar is shown only when the user has a bookmark of the movie with this id; its progress
     * is the bookmark's position in the cached movie's full video.
     */
    public static void bindProgressById(String id, ProgressBar progressBar) {
        // A null id skips the cache lookup and hides the bar.
        StreamSource bookmark = id != null ? BookmarkCache.getInstance().findBookmarkByName(id) : null;
        if (bookmark == null) {
            progressBar.setProgress(0);
            progressBar.setVisibility(View.GONE);
            return;
        }
        MediaItem movie = MovieManager.getInstance().getCachedMovie(id);
        Image fullVideo = movie != null && movie.getImages() != null ? movie.getImages().getLargeImage() : null;
        // The bookmark's getBitrate value is multiplied by 1000 and passed in as the position in
        // milliseconds. The duration comes from the cached movie's large image, and it is 0 when
        // either the movie or that image is missing.
        bindProgress(bookmark.getBitrate() * 1000L, fullVideo != null ? fullVideo.getDuration() : 0, progressBar);
        // bindProgress may have hidden the bar for an unknown duration or a zero position, so this
        // shows it again. Any bookmark therefore leaves a visible bar, which stays empty when no
        // duration is known.
        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Shares the movie's name and description as text.
     */
    public static void shareVod(Activity activity, MediaItem movie) {
        Localization localization = Localization.getInstance();
        String name = localization.localize(movie.getPoster());
        String description = localization.localize(movie.getThumbnail());
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, name);
        // Without a description the text is the name alone; otherwise it is the name and the
        // description on two lines.
        intent.putExtra(Intent.EXTRA_TEXT, TextUtils.isEmpty(description) ? name : name + "\n" + description);
        activity.startActivity(Intent.createChooser(intent, localization.getString(R.string.common_action_share)));
    }

    /**
     * A watchlist entry opens its details: a programme on a channel its programme details, a movie
     * or an episode the movie details.
     */
    public static void openItemDetails(Activity activity, ContentItem item, SelectableRecyclerAdapter.ItemHolder holder) {
        // LINEAR items open the programme details, and every other delivery type opens the movie
        // details using the item's getUrl value.
        if (item.getDelivery() == ContentItem.DeliveryType.LINEAR) {
            activity.startActivity(ProgramDetailsActivity.createIntent(activity, item));
        } else {
            activity.startActivity(MovieDetailsActivity.createIntent(activity, item.getUrl()));
        }
    }

    public static void openChannelItem(Activity activity, EpgEntry entry, SelectableRecyclerAdapter.ItemHolder holder) {
        activity.startActivity(ProgramDetailsActivity.createIntent(activity, entry));
    }

    public static void openCrewMovies(Activity activity, Shelf person, SelectableRecyclerAdapter.ItemHolder holder) {
        activity.startActivity(CrewMoviesActivity.createIntent(activity, person));
    }

    /**
     * The whole display, system bars included.
     */
    public static Point getRealDisplaySize(Context context) {
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point size = new Point();
        // getRealSize includes the areas of the system bars, which getSize leaves out.
        display.getRealSize(size);
        return size;
    }

    /**
     * The space the navigation bar takes: x at the right side (landscape), y at the bottom.
     */
    public static Point getNavigationBarSize(Context context) {
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point usable = new Point();
        display.getSize(usable);
        Point real = getRealDisplaySize(context);
        // The usable size lacks the navigation bar, so the gap shows where the bar sits. Width is
        // checked first, so real 1920x1080 with usable 1794x1080 yields (126, 0), and no gap at
        // all yields (0, 0).
        if (usable.x < real.x) {
            return new Point(real.x - usable.x, 0);
        } else if (usable.y < real.y) {
            return new Point(0, real.y - usable.y);
        }
        return new Point();
    }

    public static int measureTextWidth(TextView textView) {
        // Measures the whole text as one line with the view's paint, ignoring padding, wrapping
        // and compound drawables.
        return (int) textView.getPaint().measureText(textView.getText().toString());
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Tells how to send what plays to the TV: a swipe up with two fingers on the video.
     */
    public static void showPlayOnTvDialog(Activity activity) {
        Localization localization = Localization.getInstance();
        showSimpleDialog(localization.getString(R.string.play_on_tv_dialog_title),
                localization.getString(R.string.play_on_tv_dialog_message),
                localization.getString(R.string.common_dialog_ok), activity);
    }

    /**
     * Shares the program's name through the apps that take plain text.
     */
    public static void shareProgram(Activity activity, Programme programme) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, Localization.getInstance().localize(programme.getName()));
        // A null chooser title leaves the system's default title.
        activity.startActivity(Intent.createChooser(intent, null));
    }

    /**
     * Shows how much of an airing was watched, from its bookmark (kept by listing id, position in
     * seconds); hidden when there is none.
     */
    public static void bindProgressForSegment(ScheduleSlot slot, ProgressBar progressBar) {
        StreamSource bookmark = BookmarkCache.getInstance().getBookmark(slot.getName());
        // The slot's times are in milliseconds, while the bookmark's getBitrate value is compared
        // as seconds: 900 of a 3600-second slot gives 25 of 100.
        long durationSeconds = (slot.getEndTime() - slot.getStartTime()) / 1000;
        // A slot with no length hides the bar the same way a missing bookmark does, which also
        // keeps the division below from using zero.
        if (bookmark == null || durationSeconds <= 0) {
            progressBar.setVisibility(View.GONE);
        } else {
            progressBar.setMax(100);
            progressBar.setProgress((int) Math.min(100, bookmark.getBitrate() * 100 / durationSeconds));
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    // Settings, search, watchlist, rewind and subscriptions screens

    /**
     * The height a picture takes when shown at the given width, keeping its proportions.
     */
    public static int getScaledHeight(Picture picture, int width) {
        // A zero-width picture gives 0 instead of dividing by zero; a 640x360 picture shown at 320
        // px is 180 px tall.
        return picture.getWidth() == 0 ? 0 : width * picture.getHeight() / picture.getWidth();
    }

    /**
     * Opens the main screen as the only one of a new task, from the application's context, so
     * every screen is built again (after a language change).
     */
    public static void openMainActivityCleared() {
        Context context = RocketTVApplication.getAppContext();
        Intent intent = new Intent(context, MainActivity.class);
        // Starting an activity from the application context needs NEW_TASK, and CLEAR_TASK
        // finishes every screen in the task so that each one is created again.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }
}
