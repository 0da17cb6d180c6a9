/*
 * Static helpers that turn small org.json objects into model values: localized text, sized
 * pictures, video images and a rating taken from the first element of an array. ContentParser
 * inherits these helpers, and ConfigParser calls hasItems so that a null array and an empty array
 * are handled the same way. No state is kept between calls.
 */
package net.telmeria.rockettv.api.parser;

import java.util.Iterator;

import net.telmeria.rockettv.model.Image;
import net.telmeria.rockettv.model.LocalizedText;
import net.telmeria.rockettv.model.Picture;
import net.telmeria.rockettv.model.Rating;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BaseParser {
    /**
     * The plain key gives the English text, and the object under translationsKey maps locale to
     * translation; a missing key gives "" and a missing map gives no translations.
     */
    public static LocalizedText parseLocalized(String key, String translationsKey, JSONObject jsonObject) throws JSONException {
        LocalizedText text = new LocalizedText();
        text.setEnglishText(jsonObject.optString(key, ""));

        if (jsonObject.has(translationsKey)) {
            // has() only checks that the key is present, so getJSONObject still throws
            // JSONException when the translations key holds something other than an object.
            JSONObject map = jsonObject.getJSONObject(translationsKey);

            Iterator<String> values = map.keys();
            while (values.hasNext()) {
                String locale = values.next();
                String translation = map.getString(locale);
                text.putTranslation(locale, translation);
            }
        }
        return text;
    }

    protected static Picture parseImage(String key, JSONObject jsonObject) {
        Picture picture = new Picture();
        // A null key skips the alt text, as ContentParser does for its thumbnails. A missing width
        // or height gives 0 and a missing url gives an empty string.
        if (key != null) picture.setAltText(jsonObject.optString(key, ""));

        picture.setWidth(jsonObject.optInt("width", 0));
        picture.setHeight(jsonObject.optInt("height", 0));
        picture.setUrl(jsonObject.optString("url", ""));
        return picture;
    }

    protected static Picture parseIdImage(JSONObject jsonObject) {
        return parseImage("id", jsonObject);
    }

    protected static Image parseVideo(JSONObject jsonObject) {
        Image image = new Image();

        image.setId(jsonObject.optString("id"));
        image.setImageUrl(jsonObject.optString("url"));
        // The duration is stored exactly as given, with no unit scaling.
        // ContentParser.parseVideoAsset, by contrast, multiplies its duration by 1000.
        image.setTimestamp(jsonObject.optLong("duration"));

        return image;
    }

    protected static boolean hasItems(final JSONArray array) {
        return array != null && array.length() > 0;
    }

    protected static Rating parseRating(String key, final JSONObject object) throws Exception {
        final JSONArray array = object.optJSONArray(key);
        // Only the first element's rating string is looked up. A missing or empty array gives
        // null, and getJSONObject(0) throws if that element is not an object.
        return hasItems(array)
                ? Rating.findByKeyword(array.getJSONObject(0).optString("rating"))
                : null;
    }
}
