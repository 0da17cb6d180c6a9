// Stand-in for a class of the Youbora analytics library that no registry serves: the rendition
// text sent with the events.
package com.npaw.youbora.youboralib.utils;

import java.util.Locale;

public class Utils {

    /**
     * "1280x720@2.5Mbps", "1280x720" or "800Kbps" from the parts that are known (above zero);
     * bitrate is in bits per second. Empty when nothing is known.
     */
    public static String buildRenditionString(int width, int height, double bitrate) {
        StringBuilder rendition = new StringBuilder();
        if (width > 0 && height > 0) {
            rendition.append(width).append('x').append(height);
        }
        if (bitrate > 0) {
            if (rendition.length() > 0) {
                rendition.append('@');
            }
            if (bitrate < 1e3) {
                rendition.append(String.format(Locale.US, "%.0fbps", bitrate));
            } else if (bitrate < 1e6) {
                rendition.append(String.format(Locale.US, "%.0fKbps", bitrate / 1e3));
            } else {
                rendition.append(String.format(Locale.US, "%.1fMbps", bitrate / 1e6));
            }
        }
        return rendition.toString();
    }
}
