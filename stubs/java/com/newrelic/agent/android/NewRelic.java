// Stand-in for NewRelic's Android agent (not served by any registry): start and setAttribute keep
// the settings in memory and report nothing.
package com.newrelic.agent.android;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class NewRelic {
    private static final Map<String, String> attributes = new HashMap<>();
    private final String token;
    private boolean crashReporting;

    private NewRelic(String token) {
        this.token = token;
    }

    public static NewRelic withApplicationToken(String token) {
        return new NewRelic(token);
    }

    public NewRelic withCrashReportingEnabled(boolean enabled) {
        this.crashReporting = enabled;
        return this;
    }

    public void start(Context context) {
    }

    public static boolean setAttribute(String name, String value) {
        synchronized (attributes) {
            attributes.put(name, value);
        }
        // Always true; the agent's setAttribute gives false when it rejects an attribute.
        return true;
    }
}
