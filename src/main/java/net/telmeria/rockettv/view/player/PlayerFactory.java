/*
 * Picks the player implementation from the build flag and puts the same check in front of the
 * LVMediaPlayer setup calls. On other builds createFragment returns null and getDeviceId returns
 * an empty string, so callers must handle both.
 */
package net.telmeria.rockettv.view.player;

import android.content.Context;

import com.drataza.lvmediaplayer.LVMediaPlayer;

import net.telmeria.rockettv.api.log.Logger;
import net.telmeria.rockettv.util.AppUtils;

public class PlayerFactory {

    public static AbstractPlayerFragment createFragment() {
        return (AppUtils.isSquadeoBuild()) ? new SquadeoPlayerFragment() : null;
    }

    public static void warmUp(final Context context) {
        if (AppUtils.isSquadeoBuild()) {
            runBenchmark(context);
        }
    }

    /**
     * Runs on a new thread that is never joined, so warmUp returns at once. The benchmark is rerun
     * only when LVMediaPlayer reports the stored one as out of date.
     */
    private static void runBenchmark(final Context context) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // check if run benchmark is needed.
                if (!LVMediaPlayer.isPlatformBenchmarkUpToDate(context)) {

                    LVMediaPlayer.runPlatformBenchmark(
                            context,
                            false,
                            false
                    );

                    Logger.logDebug("RocketTV_Player", "Squadeo Benchmark created again");
                } else {
                    Logger.logDebug("RocketTV_Player", "Squadeo Benchmark already found and not recreated");
                }
            }
        };

        Thread t = new Thread(runnable);
        t.start();
    }

    public static String getDeviceId(Context context) {
        return (AppUtils.isSquadeoBuild()) ? LVMediaPlayer.getUniqueIdentifier(context) : "";
    }
}
