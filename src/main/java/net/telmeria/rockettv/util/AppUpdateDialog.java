package net.telmeria.rockettv.util;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.view.View;

import net.telmeria.rockettv.R;
import net.telmeria.rockettv.session.ConfigManager;
import net.telmeria.rockettv.update.AppVersion;
import net.telmeria.rockettv.update.UpdateInfo;

/**
 * Decides whether to show an update prompt and reports the outcome to an optional callback.
 */
public class AppUpdateDialog {

    public interface UpdateCallback {
        void onResult(boolean proceed);
    }

    /**
     * Check for app update.
     * If there is an update available, show the update dialog.
     * If there is no update available and the check was requested by the user, show the up-to-date dialog.
     *
     * @param activity        The activity to attach the dialog to
     * @param userInitiated   True if requested by the user (always show a result even if up-to-date)
     * @param callback        Callback to be trigger with the result
     */
    public static void checkForUpdate(final Activity activity, boolean userInitiated, UpdateCallback callback) {
        // A null config is treated as up to date. The version compared against is the fixed string
        // below.
        final UpdateInfo updateInfo = ConfigManager.getInstance().getAppVersionConfig();
        final AppVersion latest = new AppVersion("1.0.9");

        // Check if the version is out-dated
        if (updateInfo == null || updateInfo.getVersion().compareWith(latest) <= 0) {
            // Up-to-date
            if (userInitiated)
                showUpToDateDialog(activity, callback);
            else
            if (callback != null)
                callback.onResult(false);
        } else
        // Neither forced nor dismissable: only shown when requested by the user
        if (!updateInfo.getForced() && !updateInfo.getDismissable() && !userInitiated) {
            if (callback != null)
                callback.onResult(false);
        }
        // show update alert
        else
            showUpdateDialog(updateInfo, activity, callback);
    }

    /**
     * Show dialog stating that the app is up-to-date.
     */
    private static void showUpToDateDialog(Activity activity, final UpdateCallback callback) {
        Localization textManager = Localization.getInstance();
        new AlertDialog.Builder(activity)
            .setMessage(textManager.getString(R.string.update_dialog_you_have_latest))
            .setPositiveButton(textManager.getString(R.string.update_dialog_you_have_latest_ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (callback != null)
                        callback.onResult(false);
                }
            }).show();
    }

    /**
     * Show dialog stating that a new update if available.
     * If not a forced update, user can choose to dismiss the dialog
     */
    private static void showUpdateDialog(final UpdateInfo info, final Activity activity, final UpdateCallback callback) {
        Localization textManager = Localization.getInstance();
        // A forced update labels the negative button as exit instead of dismiss.
        String dismissButtonTitle = info.getForced() ? textManager.getString(R.string.update_dialog_exit_button) :
                                                        textManager.getString(R.string.update_dialog_dismiss_button);

        final AlertDialog dialog = new AlertDialog.Builder(activity)
                .setMessage(textManager.translate(info.getMessage()))
                .setPositiveButton(textManager.getString(R.string.update_dialog_update_button), null)
                .setNegativeButton(dismissButtonTitle, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Dismissing or cancelling reports the forced flag, so callers can close
                        // the app for a forced update.
                        if (callback != null)
                            callback.onResult(info.getForced());
                    }
                })
            .setOnCancelListener(new DialogInterface.OnCancelListener() {
                 @Override
                 public void onCancel(DialogInterface dialog) {
                     if (callback != null)
                         callback.onResult(info.getForced());
                 }
            })
            .setCancelable(!info.getForced())
            .create();

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface d) {
                // The positive listener is attached after show so that tapping update opens the
                // URL without dismissing the dialog. A listener set through the builder would
                // close it.
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openUrl(info.getUrl(), activity);
                    }
                });
            }
        });
        dialog.show();
    }

    /**
     * Throws if no activity can handle the parsed URL.
     */
    public static void openUrl(String url, Activity activity) {
        Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        activity.startActivity(myIntent);
    }
}
