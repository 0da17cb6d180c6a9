// Stand-in for NewRelic's Android agent instrumentation (not served by any registry): hands the
// connection back as it is, with no monitoring.
package com.newrelic.agent.android.instrumentation;

import java.net.URLConnection;

public class HttpInstrumentation {
    public static URLConnection openConnection(URLConnection connection) {
        return connection;
    }
}
