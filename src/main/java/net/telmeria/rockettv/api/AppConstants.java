/*
 * Singleton holding four maps parsed from the app_const.json asset, two of strings and two of
 * booleans. load reads the asset and fills all four maps. Until load runs, only strings exists, as
 * an empty map, and the other three getters return null.
 */
package net.telmeria.rockettv.api;

import android.content.Context;

import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;

import java.io.InputStream;
import java.util.HashMap;

import net.telmeria.rockettv.api.log.Logger;
import net.telmeria.rockettv.api.parser.ConfigParser;

import org.json.JSONObject;

/*
contains maps of constants loaded from the app_const.json asset
each value has a unique key
 */
public class AppConstants {

    private static AppConstants instance;
    private HashMap<String, String> strings;
    private HashMap<String, String> labels;
    private HashMap<String, Boolean> flags;
    private HashMap<String, Boolean> toggles;

    public static AppConstants getInstance() {
        if (instance == null) {
            instance = new AppConstants();
        }
        return instance;
    }

    private AppConstants() {
        strings = new HashMap<>();
    }

    public void load(Context context) {
        try {
            JSONObject constants = readAssetJson("app_const.json", context);
            // If parsing throws partway through, the maps assigned before the failure keep their
            // new values and the rest keep their old ones.
            strings = ConfigParser.parseSquadeoErrorCodes(constants);
            labels = ConfigParser.parseYouboraErrorMessages(constants);
            flags = ConfigParser.parseStatusForceLogout(constants);
            toggles = ConfigParser.parseStatusCanPlay(constants);

        } catch (Exception e) {
            Logger.logError("RocketTV_Log", "Failed to load app constants from asset JSON", e);
        }
    }

    public HashMap<String, String> getStrings() {
        return strings;
    }

    public HashMap<String, String> getLabels() {
        return labels;
    }

    public HashMap<String, Boolean> getFlags() {
        return flags;
    }

    public HashMap<String, Boolean> getToggles() {
        return toggles;
    }

    /**
     * Reads the asset in one read call sized by available() and decodes the bytes with the
     * platform default charset.
     */
    private static JSONObject readAssetJson(String fileName, Context context) throws Exception {
        InputStream is = context.getAssets().open(fileName);

        int size = is.available();
        byte[] buffer = new byte[size];
        is.read(buffer);
        is.close();

        return JSONObjectInstrumentation.init(new String(buffer));
    }
}
