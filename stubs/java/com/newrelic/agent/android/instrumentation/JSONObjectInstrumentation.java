// Stand-in for NewRelic's Android agent instrumentation (not served by any registry): the wrapper
// does only the plain work it wraps, with no monitoring.
package com.newrelic.agent.android.instrumentation;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONObjectInstrumentation {
    public static JSONObject init(String json) throws JSONException {
        return new JSONObject(json);
    }
}
