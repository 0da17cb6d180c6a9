package net.telmeria.rockettv.view;

import android.content.Context;
import android.util.DisplayMetrics;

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
}
