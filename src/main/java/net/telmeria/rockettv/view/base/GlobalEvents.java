/*
 * Carries app-wide events from the code that detects them to whichever screens are started. The
 * send methods build an intent with the shared action and an EventType extra and post it through
 * LocalBroadcastManager on the application context. Each BaseActivity registered between onStart
 * and onStop passes the intent back to handleEvent with itself as the target. handleEvent then
 * shows a blocked dialog, a session-expired dialog or a stop-playing message, and each dialog's
 * dismiss listener carries out the follow-up navigation.
 */
package net.telmeria.rockettv.view.base;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;

import net.telmeria.rockettv.R;
import net.telmeria.rockettv.RocketTVApplication;
import net.telmeria.rockettv.session.SessionManager;
import net.telmeria.rockettv.util.Localization;
import net.telmeria.rockettv.view.MainActivity;
import net.telmeria.rockettv.view.UiUtils;
import net.telmeria.rockettv.view.auth.LoginActivity;
import net.telmeria.rockettv.view.livetv.LiveTVActivity;
import net.telmeria.rockettv.view.vod.MoviePlayerActivity;

public class GlobalEvents {

    /**
     * Travels as a Serializable extra under GLOBAL_EVENT_TYPE and is cast back from
     * getSerializableExtra on receipt.
     */
    public enum EventType {
        USER_BLOCKED,
        STOP_PLAYING,
        MSISDN_CHANGED
    }

    /**
     * Intents with another action or with no event type are ignored. Every started BaseActivity
     * receives the same broadcast, so each one runs this method with itself as the activity.
     */
    public static void handleEvent(Intent intent, Activity activity) {
        if ("INTENT_ACTION_GLOBAL_EVENT".equals(intent.getAction())) {
            EventType event = (EventType) intent.getSerializableExtra("GLOBAL_EVENT_TYPE");
            if (event != null) {
                switch (event) {
                    case USER_BLOCKED: {
                        String errorCode = intent.getStringExtra("GLOBAL_EVENT_ERROR_CODE");
                        showBlockedDialog(errorCode, activity);
                        break;
                    }
                    case MSISDN_CHANGED: {
                        showSessionExpired(activity);
                        break;
                    }
                    case STOP_PLAYING: {
                        handleStopPlaying(activity);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Posting through the application context lets senders broadcast without holding an activity.
     */
    private static void broadcast(Intent intent) {
        LocalBroadcastManager.getInstance(RocketTVApplication.getAppContext()).sendBroadcast(intent);
    }

    public static void sendMsisdnChanged() {
        Intent intent = new Intent();
        intent.setAction("INTENT_ACTION_GLOBAL_EVENT");
        intent.putExtra("GLOBAL_EVENT_TYPE", EventType.MSISDN_CHANGED);
        broadcast(intent);
    }

    /**
     * The dialog can't be cancelled and the OK button has no listener of its own, so leaving it
     * goes through onDismiss: saved credentials are cleared, and the user is logged out and sent
     * to login.
     */
    private static void showSessionExpired(final Activity activity) {
        Localization localizer = Localization.getInstance();
        String title = localizer.getString(R.string.common_session_expired_title);
        String message = localizer.getString(R.string.common_session_expired_message);
        String ok = localizer.getString(R.string.common_session_expired_button);
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setIcon(R.drawable.error_dialog_icon)
                .setCancelable(false)
                .setPositiveButton(ok, null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        LoginActivity.clearSavedCredentials();
                        UiUtils.logoutAndOpenLogin(activity);
                    }
                }).show();
    }

    public static void sendUserBlocked(String errorCode) {
        Intent intent = new Intent();
        intent.setAction("INTENT_ACTION_GLOBAL_EVENT");
        intent.putExtra("GLOBAL_EVENT_TYPE", EventType.USER_BLOCKED);
        intent.putExtra("GLOBAL_EVENT_ERROR_CODE", errorCode);
        broadcast(intent);
    }

    private static void showBlockedDialog(String errorCode, final Activity activity) {
        // The session is logged out at once, before the error dialog appears; the MainActivity
        // reload flag is set only on dismiss, just before navigating to main.
        SessionManager.getInstance().logout();

        UiUtils.showErrorCode(errorCode, activity, new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                MainActivity.reloadOnResume = true;
                UiUtils.navigateToMain(activity);
            }
        });
    }

    public static void sendStopPlaying() {
        Intent intent = new Intent();
        intent.setAction("INTENT_ACTION_GLOBAL_EVENT");
        intent.putExtra("GLOBAL_EVENT_TYPE", EventType.STOP_PLAYING);
        broadcast(intent);
    }

    private static void handleStopPlaying(final Activity activity) {
        // Only live TV and non-trailer movie playback react; a MoviePlayerActivity showing a
        // trailer, or any other screen, ignores the event. Both title and message come from the
        // current user profile status, and dismissing the dialog finishes the player.
        boolean stopped = activity instanceof LiveTVActivity;
        stopped |= activity instanceof MoviePlayerActivity && !((MoviePlayerActivity) activity).isTrailer();

        if (stopped) {
            int messageId = UiUtils.getPlayStatusMessage(SessionManager.getInstance().getUserProfile().getStatus());
            int titleId = UiUtils.getPlayStatusTitle(SessionManager.getInstance().getUserProfile().getStatus());
            String message = Localization.getInstance().getString(messageId);
            UiUtils.showMessageDialog(Localization.getInstance().getString(titleId), message, activity, new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    activity.finish();
                }
            });
        }
    }
}
