/*
 * Extends the analytics monitor so that player errors, and errors raised by the app, go to both
 * the remote log and the analytics view. Native error codes become provider-prefixed codes through
 * the configured fallback table. Each code's detail text comes from the configured overrides.
 */
package net.telmeria.rockettv.view.player.analytics;

import android.media.MediaPlayer;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import net.telmeria.rockettv.api.log.Logger;
import net.telmeria.rockettv.api.log.RemoteLogger;
import net.telmeria.rockettv.session.ConfigManager;

public class PlayerErrorReporter extends YouboraMonitor {

    public PlayerErrorReporter(Map<String, Object> options) {
        super(options);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {

        // Reports only the first error of a monitoring run; startMonitoring clears the flag.
        // Example: extra 255 becomes ff, and if the fallback lookup is empty the provider code is
        // GENERIC_90000 and the reported code is GENERIC_90000_ff.
        if (!errorReported) {

            // get error code
            String errorCode = Integer.toHexString(extra);
            String providerCode = YouboraParams.resolveProvider(errorCode);

            // get error detail
            String errorDetail = ConfigManager.getInstance().getYouboraConfig().resolveOverride(providerCode);

            // report error
            reportError(providerCode + "_" + errorCode, errorDetail);
            errorReported = true;
        }

        return true;
    }

    @Override
    public void stopMonitoring() {

        // The parent also stops a view that was started without a player.
        super.stopMonitoring();

    }

    // public method to allow us to report a fake error;
    public void reportError(String errorCode, String errorDetail) {
        // Any exception from logging or from the analytics handler is caught and logged locally,
        // so a reporting failure never reaches the caller.
        try {
            logError(errorCode);
            errorHandler(errorDetail, errorCode);
        } catch (Exception e) {
            Logger.logError("RocketTV_Player", "Problem happened when trying to send player error to RemoteLogger or Youbora", e);
        }
    }

    private void logError(String errorCode) {

        // Null when the monitor has no player, as in error reports made before playback, so the
        // title is used instead.
        String logStr = getResource();

        if (TextUtils.isEmpty(logStr)) {
            logStr = getTitle();
        }

        // param2 holds the play type stored by YouboraParams.buildOptions, e.g. LIVE. A failed
        // cast here is caught by reportError.
        HashMap params = (HashMap)getOptions().get("extraParams");

        String mode = null;

        if (params != null) {
            mode = (String)params.get("param2");
        }

        RemoteLogger.logPlayerError("ERROR_CODE=" + errorCode + " STREAM_MODE=" + mode + " STREAM=" + logStr);

    }

}
