/*
 * Holds plugin settings as a map of defaults: flat values such as enableAnalytics, accountCode and
 * service, plus nested maps for network, device, media, ads, properties and extraParams.
 * setOptions merges caller values into these defaults, either from a JSON string turned into
 * nested HashMaps or from a map directly, descending into nested maps so only the given keys
 * change. getFromMap reads one entry of a nested map.
 */
package com.npaw.youbora.youboralib.data;

import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Options extends HashMap<String, Object> {

    public Options() {

        /**
         * EXPANDABLE to OPTIONS
         *
         * NETWORK - NETWORK, DEVICE, MEDIA, ADS:
         *  {
         *
         *      network: {
         *
         *          ip: null,
         *          isp: null
         *
         *      },
         *      device: {
         *
         *          id: null
         *
         *      },
         *      etc..
         *
         *  }
         *
         *
         **/


        // ---------------------------------------------------------------------------------------------------------------- //
        this.put("enableAnalytics", true);
        this.put("disabledRequests", new ArrayList<String>());
        this.put("parseHLS", false);
        this.put("parseCDNNodeHost", false);
        this.put("useCDNFromParser", false);
        this.put("parseCDNNameFrom", "x-cdn-forward");
        this.put("hashTitle", true);
        this.put("httpSecure", false);
        this.put("enableNiceBuffer", true);
        this.put("enableNiceSeek", true);
        this.put("accountCode", "nicetest");
        this.put("service", "nqs.nice264.com");
        this.put("username", "");
        this.put("transactionCode", "");
        // isBalanced and isResumed are strings "0", not booleans.
        this.put("isBalanced", "0");
        this.put("isResumed", "0");
        this.put("haltOnError", true);

        // NETWORK, DEVICE, MEDIA, ADS:
        Map<String, Object> netDic = new HashMap<>(2);
        // The nested map is stored before it is filled; because the same object is stored, the
        // entries added next are visible through this options map.
        this.put("network", netDic);
        netDic.put("ip", null);
        netDic.put("isp", null);

        Map<String, Object> deviceDic = new HashMap<>(1);
        this.put("device", deviceDic);
        deviceDic.put("id", null);

        Map<String, Object> mediaDic = new HashMap<>(5);
        this.put("media", mediaDic);
        mediaDic.put("isLive", null);
        mediaDic.put("resource", null);
        mediaDic.put("title", null);
        mediaDic.put("duration", null);
        mediaDic.put("cdn", null);

        Map<String, Object> ads = new HashMap<>(6);
        this.put("ads", ads);
        ads.put("adsExpected", false);
        ads.put("resource", null);
        ads.put("campaign", null);
        ads.put("title", null);
        ads.put("position", null);
        ads.put("duration", null);

        // EXTRA Properties:
        Map<String, Object> propertiesDic = new HashMap<>();
        this.put("properties", propertiesDic);

        // EXTRA Params:
        Map<String, Object> extraParamsDic = new HashMap<>(10);
        this.put("extraParams", extraParamsDic);
        // i runs from 1 to 10, giving keys param1 through param10, each null.
        for (int i = 1; i < 11; i++) {
            extraParamsDic.put("param" + i, null);
        }

        // ---------------------------------------------------------------------------------------------------------------- //
    }

    public Object getFromMap(String mapKey, String paramKey) {
        if (this.containsKey(mapKey)) {
            Object map = this.get(mapKey);
            // A missing key or a value that is not a HashMap yields null, as does a paramKey
            // absent from the nested map.
            if (map instanceof HashMap) {
                return ((HashMap) map).get(paramKey);
            }
        }

        return null;
    }

    public void setOptions(String json) throws org.json.JSONException {
        // Invalid JSON throws JSONException to the caller before any option changes.
        JSONObject jObject  = JSONObjectInstrumentation.init(json);

        setOptions(parseJsonObjectToMap(jObject));
    }

    public void setOptions(Map<String, Object> map) {
        setMapRecursive(map, this);
    }

    private HashMap<String, Object> parseJsonObjectToMap(JSONObject obj) throws org.json.JSONException {
        Iterator<String> itr = obj.keys();
        HashMap<String, Object> map = new HashMap<>();
        while (itr.hasNext()) {
            String key = itr.next();
            Object val = obj.get(key);
            if (val instanceof JSONObject) {
                // Nested objects become HashMaps so setMapRecursive merges them instead of
                // replacing; other values, arrays included, are stored as the JSON library returns
                // them.
                val = parseJsonObjectToMap((JSONObject) val);
            }
            map.put(key, val);
        }

        return map;
    }

    private void setMapRecursive(Map<String, Object> src, Map<String, Object> dst) {
        Iterator<Entry<String, Object>> iterator = src.entrySet().iterator();
        Entry<String, Object> entry = null;
        Object value = null;
        String key = "";
        while (iterator.hasNext()) {
            entry = iterator.next();
            value = entry.getValue();
            key = entry.getKey();
            // Example: src {"media":{"title":"X"}} reaches the media default map and sets only
            // title, leaving isLive, resource, duration and cdn as they were.
            if (value instanceof Map) {
                if (dst.containsKey(key)) {
                    // A null default, or a non-map default, is replaced by the whole source map.
                    if (dst.get(key) == null) {
                        dst.put(key, value);
                    } else {
                        if (dst.get(key) instanceof Map) {
                            setMapRecursive((Map<String, Object>) value,
                                    (Map<String, Object>) dst.get(key));
                        } else {
                            dst.put(key, value);
                        }
                    }
                } else {
                    dst.put(key, value);
                }
            } else {
                // A null source value is skipped, so it never clears an existing setting.
                if (value != null) {
                    dst.put(key, value);
                }
            }
        }
    }
}
