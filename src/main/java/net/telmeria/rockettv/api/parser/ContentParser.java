/*
 * Turns content-feed JSON strings into lists of media models. Each public list method parses the
 * string, walks its entries array, skips null elements and passes each entry to fillProgram.
 * fillProgram fills the shared MediaItem fields using the BaseParser helpers, and adds episode
 * fields when the item is an EpisodeItem. parseMixedEntries chooses the subclass from programType,
 * parseSeries and parseEpisodes fix it, and parseSeasons builds Badge objects from the same
 * entries layout.
 */
package net.telmeria.rockettv.api.parser;

import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;

import java.util.ArrayList;
import java.util.List;

import net.telmeria.rockettv.media.Badge;
import net.telmeria.rockettv.media.EpisodeItem;
import net.telmeria.rockettv.media.MediaImages;
import net.telmeria.rockettv.media.MediaItem;
import net.telmeria.rockettv.media.SeriesItem;
import net.telmeria.rockettv.model.Image;

import org.json.JSONArray;
import org.json.JSONObject;

public class ContentParser extends BaseParser {

    /**
     * An absent or empty entries array gives an empty list, never null. Invalid JSON throws from
     * the first parse.
     */
    public static ArrayList<MediaItem> parseMixedEntries(String json) throws Exception {
        final String key = "entries";
        final JSONObject root = JSONObjectInstrumentation.init(json);
        final JSONArray entries = root.optJSONArray(key);

        final ArrayList<MediaItem> listing = new ArrayList<>();
        if (hasItems(entries)) {
            for (int i = 0; i < entries.length(); i++) {
                final JSONObject entry = entries.optJSONObject(i);
                // Entries that carry listings are skipped
                if (entry != null && !hasItems(entry.optJSONArray("listings"))) {
                    MediaItem program;
                    // Example: programType "series" gives a SeriesItem and "episode" gives an
                    // EpisodeItem, while any other value, including a missing one, gives a plain
                    // MediaItem.
                    if ("series".equals(entry.optString("programType"))) {
                        program = new SeriesItem();
                    } else if ("episode".equals(entry.optString("programType"))) {
                        program = new EpisodeItem();
                    } else {
                        program = new MediaItem();
                    }
                    fillProgram(entry, program);
                    listing.add(program);
                }
            }
        }
        return listing;
    }

    /**
     * Every non-null entry becomes a SeriesItem whatever its programType. Unlike
     * parseMixedEntries, entries with listings are kept.
     */
    public static List<SeriesItem> parseSeries(String json) throws Exception {
        final String key = "entries";
        final List<SeriesItem> listing = new ArrayList<>();
        final JSONObject root = JSONObjectInstrumentation.init(json);
        final JSONArray entries = root.optJSONArray(key);
        if (hasItems(entries)) {
            for (int i = 0; i < entries.length(); i++) {
                final JSONObject entry = entries.optJSONObject(i);
                if (entry != null) {
                    final SeriesItem program = new SeriesItem();
                    fillProgram(entry, program);
                    listing.add(program);
                }
            }
        }
        return listing;
    }

    /**
     * Every non-null entry becomes an EpisodeItem, so fillProgram also fills its season and
     * episode fields.
     */
    public static List<EpisodeItem> parseEpisodes(String json) throws Exception {
        final String key = "entries";
        final List<EpisodeItem> listing = new ArrayList<>();
        final JSONObject root = JSONObjectInstrumentation.init(json);
        final JSONArray entries = root.optJSONArray(key);
        if (hasItems(entries)) {
            for (int i = 0; i < entries.length(); i++) {
                final JSONObject entry = entries.optJSONObject(i);
                if (entry != null) {
                    final EpisodeItem item = new EpisodeItem();
                    fillProgram(entry, item);
                    listing.add(item);
                }
            }
        }
        return listing;
    }

    /**
     * Fills an item the caller has already created. id and guid go to setTitle and setSubtitle,
     * and the localized title and description go to setPoster and setThumbnail. A JSONException
     * from parseLocalized or parseRating propagates to the caller.
     */
    public static void fillProgram(JSONObject entry, MediaItem program) throws Exception {
        program.setTitle(entry.optString("id"));
        program.setSubtitle(entry.optString("guid"));
        program.setPoster(parseLocalized("title", "titleLocalized", entry));
        program.setThumbnail(parseLocalized("description", "descriptionLocalized", entry));
        program.setNumber(entry.optInt("year", 0));
        program.setGenre(parseRating("ratings", entry));

        final JSONObject thumbnails = entry.optJSONObject("thumbnails");
        // The portrait image becomes the secondary action and the landscape image the primary
        // action, and neither reads alt text because the key passed is null. getJSONObject throws
        // if either key holds a non-object.
        if (thumbnails != null && thumbnails.has("portrait-highestResolution")) {
            program.setSecondaryAction(parseImage(null, thumbnails.getJSONObject("portrait-highestResolution")));
        }
        if (thumbnails != null && thumbnails.has("landscape-highestResolution")) {
            program.setPrimaryAction(parseImage(null, thumbnails.getJSONObject("landscape-highestResolution")));
        }

        List<String> tags = new ArrayList<>();
        List<String> categories = new ArrayList<>();

        final JSONArray entries = entry.optJSONArray("tags");
        if (hasItems(entries)) {
            for (int i = 0; i < entries.length(); i++) {
                final JSONObject object = entries.getJSONObject(i);

                final String schema = object.optString("scheme");
                final String title = object.optString("title");
                // Tags with scheme Categories go into the tags list and Genre tags into the
                // categories list, and any other scheme is dropped. Both lists are always set, and
                // they are empty when there are no tags.
                if ("Categories".equals(schema)) {
                    tags.add(title);
                } else if ("Genre".equals(schema)) {
                    categories.add(title);
                }
            }
        }

        program.setCategories(categories);
        program.setTags(tags);

        // Only the first media object is parsed, and getJSONObject throws if it is not an object.
        JSONArray images = entry.optJSONArray("media");
        if (hasItems(images)) {
            program.setImages(parseMedia(images.getJSONObject(0)));
        }

        // This is a runtime type check, so only EpisodeItem instances get season and episode
        // numbers, which default to 0 when missing.
        if (program instanceof EpisodeItem) {
            ((EpisodeItem) program).setSeasonNumber(entry.optInt("tvSeasonNumber"));
            ((EpisodeItem) program).setEpisodeNumber(entry.optInt("tvSeasonEpisodeNumber"));
            ((EpisodeItem) program).setEpisodeTitle(entry.optString("tvSeasonId"));
        }
    }

    /**
     * For every content entry, each asset type is checked: Trailer sets the small image and Video
     * sets the large one. An entry listing both sets both, and a later entry overwrites an earlier
     * one of the same type.
     */
    private static MediaImages parseMedia(JSONObject object) throws Exception {
        final MediaImages images = new MediaImages();

        images.setSmallUrl(object.optString("id"));
        images.setLargeUrl(object.optString("guid"));
        JSONArray content = object.optJSONArray("content");
        if (hasItems(content)) {
            for (int i = 0; i < content.length(); i++) {
                final JSONObject entry = content.getJSONObject(i);
                final JSONArray assetTypes = entry.optJSONArray("assetTypes");
                if (hasItems(assetTypes)) {
                    for (int j = 0; j < assetTypes.length(); j++) {
                        final String asset = assetTypes.optString(j);
                        if ("Trailer".equals(asset)) {
                            images.setSmallImage(parseVideoAsset(entry));
                        } else if ("Video".equals(asset)) {
                            images.setLargeImage(parseVideoAsset(entry));
                        }
                    }
                }
            }
        }
        return images;
    }

    /**
     * Takes the id and the duration scaled by 1000. For example, 90 becomes 90000, computed as a
     * long so large values do not overflow int. Only the first release's url is used, and without
     * releases the url stays unset.
     */
    private static Image parseVideoAsset(final JSONObject entry) throws Exception {
        final Image image = new Image();
        image.setId(entry.optString("id"));
        // Duration is given in seconds, stored in milliseconds
        image.setTimestamp(entry.optInt("duration") * 1000L);

        final JSONArray releases = entry.optJSONArray("releases");
        if (hasItems(releases)) {
            final JSONObject release = releases.getJSONObject(0);
            image.setImageUrl(release.optString("url"));
        }

        return image;
    }


    /**
     * Walks entries in the same way as the list parsers. Each non-null element becomes a Badge
     * whose label is the id and whose count is tvSeasonNumber, 0 when missing.
     */
    public static List<Badge> parseSeasons(String json) throws Exception {
        final String key = "entries";
        final List<Badge> seasons = new ArrayList<>();
        JSONObject root = JSONObjectInstrumentation.init(json);
        JSONArray items = root.optJSONArray(key);
        if (hasItems(items)) {
            for (int i = 0; i < items.length(); i++) {
                final JSONObject item = items.optJSONObject(i);
                if (item != null) {
                    final Badge season = parseSeason(item);
                    seasons.add(season);
                }
            }
        }
        return seasons;
    }

    private static Badge parseSeason(JSONObject object) {
        final Badge season = new Badge();
        season.setLabel(object.optString("id"));
        season.setCount(object.optInt("tvSeasonNumber"));
        return season;
    }
}
