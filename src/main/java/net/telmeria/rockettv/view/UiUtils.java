package net.telmeria.rockettv.view;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import java.util.Calendar;

import net.telmeria.http.model.ApiError;
import net.telmeria.rockettv.R;
import net.telmeria.rockettv.model.Account;
import net.telmeria.rockettv.model.HomeSection;
import net.telmeria.rockettv.model.Picture;
import net.telmeria.rockettv.model.Programme;
import net.telmeria.rockettv.session.ConfigManager;
import net.telmeria.rockettv.session.SessionManager;
import net.telmeria.rockettv.util.Localization;
import net.telmeria.rockettv.view.auth.LoginActivity;

/**
 * Screen metrics and the shared UI helpers of the screens.
 */
public class UiUtils {

    public static boolean isTablet;

    /** BaseActivity.onResume ends the process while this is false. */
    public static boolean screenReady;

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
        showErrorCode(error.getCode(), context, listener);
    }

    public static void showErrorCode(String code, Context context, DialogInterface.OnDismissListener listener) {
        Localization localization = Localization.getInstance();
        new AlertDialog.Builder(context)
                .setTitle(localization.getErrorTitle(code))
                .setMessage(localization.getErrorMessage(code))
                .setIcon(R.drawable.error_dialog_icon)
                .setPositiveButton(localization.getString(R.string.common_dialog_ok), null)
                .setOnDismissListener(listener)
                .show();
    }

    public static void showGeneralError(Activity activity, DialogInterface.OnDismissListener listener) {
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
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
        activity.finish();
    }

    /**
     * Ends the session and opens the login screen in its logout mode, as the only screen.
     */
    public static void logoutAndOpenLogin(Activity activity) {
        SessionManager.getInstance().logout();
        Intent intent = LoginActivity.createLogoutIntent(activity);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
    }

    public static void openUrl(Activity activity, String url) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
