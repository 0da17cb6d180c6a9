// Stand-in for the crash-reporting kit loader that the app reaches under this obfuscated name (the
// library is not served by any registry): it only registers the kits it is given, sending nothing.
package a.a.a.a;

import android.content.Context;

public class c_2 {
    public static void a(Context context, Object... kits) {
        for (Object kit : kits) {
            if (kit instanceof com.a.a.a_2) {
                com.a.a.a_2.register((com.a.a.a_2) kit);
            }
        }
    }
}
