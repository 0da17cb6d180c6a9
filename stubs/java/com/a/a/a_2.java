// Stand-in for the crash-reporting kit that the app reaches under this obfuscated name (not served
// by any registry): e() is the kit registered through a.a.a.a.c_2.a (null before that), and its
// members only write what they are given to the Android log; nothing is sent anywhere.
package com.a.a;

import android.util.Log;

public class a_2 {
    private static a_2 instance;

    public final a c = new a();

    public static a_2 e() {
        return instance;
    }

    public static void register(a_2 kit) {
        instance = kit;
    }

    public static class a {
        public void b(String userIdentifier) {
            Log.i("CrashReport", "user " + userIdentifier);
        }

        public void a(String key, String value) {
            Log.i("CrashReport", key + "=" + value);
        }

        public void a(String message) {
            Log.i("CrashReport", message);
        }

        public void a(Throwable throwable) {
            Log.w("CrashReport", "exception", throwable);
        }
    }
}
