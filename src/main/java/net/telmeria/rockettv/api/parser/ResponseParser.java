/*
 * Turns the service's JSON replies into the app's model objects, and builds the few JSON bodies
 * the app sends back. Every method is static and no state is kept between calls. Each public parse
 * method reads a raw string as an object or array root, walks its arrays, and hands each element
 * to a private helper that fills one model through setters. Absent fields mostly come back as opt
 * defaults: an empty string, 0, false, or NaN for doubles. getX lookups instead throw and abort
 * the whole call. Each method expects the root keys of its own reply, so callers must pair each
 * reply with its matching method.
 */
package net.telmeria.rockettv.api.parser;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import net.telmeria.http.model.ApiError;
import net.telmeria.rockettv.api.log.Logger;
import net.telmeria.rockettv.media.EpisodeItem;
import net.telmeria.rockettv.media.ItemTags;
import net.telmeria.rockettv.media.MediaImages;
import net.telmeria.rockettv.media.MediaItem;
import net.telmeria.rockettv.media.SeriesItem;
import net.telmeria.rockettv.model.Account;
import net.telmeria.rockettv.model.Asset;
import net.telmeria.rockettv.model.Bookmark;
import net.telmeria.rockettv.model.Broadcast;
import net.telmeria.rockettv.model.ContentDetails;
import net.telmeria.rockettv.model.ContentItem;
import net.telmeria.rockettv.model.EpgEntry;
import net.telmeria.rockettv.model.HomeSection;
import net.telmeria.rockettv.model.Image;
import net.telmeria.rockettv.model.KeyValueEntry;
import net.telmeria.rockettv.model.LocalizedText;
import net.telmeria.rockettv.model.MediaInfo2;
import net.telmeria.rockettv.model.Metadata;
import net.telmeria.rockettv.model.OrderComparator;
import net.telmeria.rockettv.model.Picture;
import net.telmeria.rockettv.model.PlaybackResponse;
import net.telmeria.rockettv.model.ProgramDetails;
import net.telmeria.rockettv.model.Rating;
import net.telmeria.rockettv.model.ScheduleSlot;
import net.telmeria.rockettv.model.ScoredTimeRange;
import net.telmeria.rockettv.model.Shelf;
import net.telmeria.rockettv.model.Slot;
import net.telmeria.rockettv.model.StreamSource;
import net.telmeria.rockettv.model.Titled;
import net.telmeria.rockettv.model2.Promo;
import net.telmeria.rockettv.util.AppUtils;
import net.telmeria.rockettv.view.UiUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All members are static, and the helpers hasItems, parseLocalized, parseRating, parseImage,
 * parseIdImage and parseVideo come from BaseParser, so no instance is ever needed.
 */
public class ResponseParser extends BaseParser {

    /**
     * Returns an ApiError only when the root holds an "error" object that has code, requestId and
     * message. If any of those is absent, or the text is not valid JSON, the JSONException is
     * swallowed and null comes back. Callers must therefore read null as "no parsable error", not
     * as success. The requestId is stored through setDetail.
     */
    public static ApiError parseError(String jsonString) throws Exception {
        try {
            JSONObject dataObject = new JSONObject(
                    jsonString);
            // A reply without an "error" key falls through to the same null result as an
            // unparsable one.
            if (dataObject.has("error")) {
                ApiError error = new ApiError();
                JSONObject errorObject = dataObject.getJSONObject("error");
                error.setCode(errorObject.getString("code"));
                error.setDetail(errorObject.getString("requestId"));
                error.setMessage(errorObject.getString("message"));
                return error;
            }
        } catch (JSONException e) {
            // Silently ignore
        }
        return null;
    }

    /**
     * Builds an Account from the session reply. userName, token and duration are read with getX,
     * so a missing one throws JSONException out of this method, unlike parseError. As written,
     * userName goes to setToken, token to setEmail, duration to setExpiresAt, group to setPhone,
     * guid to setRegion and userEnvironmentContext to setCountryCode.
     */
    public static Account parseUserSession(String jsonString) throws Exception {
        Account user = new Account();

        JSONObject dataObject = new JSONObject(jsonString);
        user.setToken(dataObject.getString("userName"));
        user.setEmail(dataObject.getString("token"));
        user.setExpiresAt(dataObject.getLong("duration"));

        // The isNull check keeps an explicit JSON null from reaching getString, so setPhone is
        // only called for a real value and is skipped otherwise.
        if (dataObject.has("group") && !dataObject.isNull("group")) {
            user.setPhone(dataObject.getString("group"));
        }

        // With no userStatus key the status defaults to ACTIVE without consulting
        // AccountStatus.parse; when the key exists, its text is handed to parse as is.
        if (dataObject.has("userStatus")) {
            user.setStatus(Account.AccountStatus.parse(
                    dataObject.optString("userStatus")));
        } else {
            user.setStatus(Account.AccountStatus.ACTIVE);
        }

        user.setRegion(dataObject.optString("guid"));
        // The country code is always set: the context text when the key holds a non-null value,
        // otherwise an empty string, so callers never see it unset.
        if (dataObject.has("userEnvironmentContext") && !dataObject.isNull("userEnvironmentContext")) {
            user.setCountryCode(dataObject.optString("userEnvironmentContext", ""));
        } else {
            user.setCountryCode("");
        }

        return user;
    }

    /**
     * Reads a root JSON array and returns one Promo per element, in server order. id and isDefault
     * are read with getX, so one missing field throws and loses the whole list. A non-object
     * element fails in the same way.
     */
    public static List<Promo> parseAppConfigs(String jsonString) throws Exception {
        JSONArray jsonArray = new JSONArray(jsonString);
        List<Promo> appConfigList = new ArrayList<Promo>(jsonArray.length());
        for (int i = 0; i < jsonArray.length(); i++) {
            Promo appConfig = new Promo();

            JSONObject jsonObject = jsonArray.getJSONObject(i);
            appConfig.setTitle(jsonObject.getString("id"));
            appConfig.setPrimaryImage(parseLocalized("title", "localizedTitle", jsonObject));
            appConfig.setSecondaryImage(parseLocalized("description", "localizedDescription", jsonObject));
            appConfig.setDismissed(jsonObject.getBoolean("isDefault"));
            // appGridConfig is optional; when it is absent, setMessage is never called and the
            // Promo keeps whatever its constructor set.
            JSONObject appGrid = jsonObject.optJSONObject("appGridConfig");
            if(appGrid != null){
                appConfig.setMessage(appGrid.optString("android"));
            }
            appConfigList.add(appConfig);
        }

        return appConfigList;
    }


    /**
     * Returns one HomeSection per element of the "promotions" array, in server order. A missing or
     * empty array yields an empty list, never null. Any non-object element makes getJSONObject
     * throw and fails the whole call.
     */
    public static List<HomeSection> parsePromotions(String jsonString) throws Exception {
        JSONObject jsonObject = new JSONObject(jsonString);
        // This capacity hint counts the root object's keys, not the promotions; it only affects
        // initial sizing, not the contents.
        List<HomeSection> sectionList = new ArrayList<HomeSection>(jsonObject.length());
        JSONArray promotions = jsonObject.optJSONArray("promotions");
        if (hasItems(promotions)) {
            for (int i = 0; i < promotions.length(); i++) {
                sectionList.add(parsePromotion(promotions.getJSONObject(i)));
            }
        }
        return sectionList;
    }

    /**
     * Fills a HomeSection from one promotion object using only opt lookups, so missing scalar keys
     * give defaults instead of exceptions. The section always receives a tag list, a display name,
     * a MediaInfo2 and an image list, each possibly empty. Callers therefore need no null checks
     * on those four.
     */
    private static HomeSection parsePromotion(JSONObject jsonObject) throws Exception {
        HomeSection section = new HomeSection();
        section.setName(jsonObject.optString("promotionId"));
        section.setSortOrder(jsonObject.optInt("orderId"));
        section.setType(HomeSection.SectionType.fromValue(jsonObject.optString("promoType")));
        section.setExpanded(jsonObject.optBoolean("showPrice"));
        section.setPinned(jsonObject.optBoolean("showText"));

        // Each promoArea element becomes a tag as text, keeping array order; for example
        // ["home","movies"] yields the tags home then movies.
        JSONArray promoAreas = jsonObject.optJSONArray("promoArea");
        List<String> tags = new ArrayList<String>();
        if (hasItems(promoAreas)) {
            for (int i = 0; i < promoAreas.length(); i++) {
                tags.add(promoAreas.optString(i));
            }
        }
        section.setTags(tags);

        // Each key of localizedTexts maps to an array, and only its first string is kept, stored
        // under that key. For example {"en":["Top picks","Other"]} stores "Top picks" under "en".
        // A key whose array is empty adds nothing.
        LocalizedText displayName = new LocalizedText();
        JSONObject l10n = jsonObject.optJSONObject("localizedTexts");
        if (l10n != null) {
            Iterator<String> iterator = l10n.keys();
            while (iterator.hasNext()) {
                String name = iterator.next();
                JSONArray items = l10n.optJSONArray(name);
                if (hasItems(items)) {
                    displayName.putTranslation(name, items.getString(0));
                }
            }
        }
        section.setDisplayName(displayName);

        // Only the first element of properties is read and later ones are ignored. When keys are
        // absent, price becomes NaN and the int and long fields become 0, because opt defaults are
        // used.
        JSONArray properties = jsonObject.optJSONArray("properties");
        MediaInfo2 mediaInfo = new MediaInfo2();
        if (hasItems(properties)) {
            JSONObject property = properties.getJSONObject(0);
            mediaInfo.setRatingScore(property.optDouble("price"));
            mediaInfo.setCodec(property.optString("currency"));
            mediaInfo.setChannelNumber(property.optInt("year"));
            mediaInfo.setAudioLanguage(property.optString("programAvailabilityId"));
            mediaInfo.setSubtitleLanguage(property.optString("channelId"));
            mediaInfo.setCreatedAt(property.optLong("startTime"));
            mediaInfo.setExpiresAt(property.optLong("endTime"));
            mediaInfo.setStreamUrl(property.optString("subscriptionGuid"));

            // A rating object without a "rating" string passes an empty string to
            // Rating.findByKeyword.
            JSONObject rating = property.optJSONObject("rating");
            if (rating != null) {
                mediaInfo.setRating(Rating.findByKeyword(rating.optString("rating")));
            }
        }
        section.setMediaInfo(mediaInfo);

        // Images are kept in array order; each element must be an object or getJSONObject throws.
        JSONArray images = jsonObject.optJSONArray("images");
        List<Picture> pictures = new ArrayList<Picture>();
        if (hasItems(images)) {
            for (int i = 0; i < images.length(); i++) {
                pictures.add(parseIdImage(images.getJSONObject(i)));
            }
        }
        section.setImages(pictures);

        return section;
    }

    /**
     * Builds one MediaItem per object in "entries". Non-object elements are skipped silently
     * instead of failing the list, and an absent array gives an empty list.
     */
    public static ArrayList<MediaItem> parseProgramList(String jsonString) throws Exception {
        JSONObject jsonObject = new JSONObject(jsonString);
        JSONArray programs = jsonObject.optJSONArray("entries");
        ArrayList<MediaItem> programList = new ArrayList<MediaItem>();
        if (hasItems(programs)) {
            for (int i = 0; i < programs.length(); i++) {
                JSONObject program = programs.optJSONObject(i);
                if (program != null) {
                    programList.add(parseProgram(program));
                }
            }
        }
        return programList;
    }

    /**
     * Picks the concrete class from programType: "series" gives SeriesItem, "episode" gives
     * EpisodeItem, and anything else, including a missing key, gives a plain MediaItem. The match
     * is case-sensitive, so "Series" falls to MediaItem. Common fields, episode numbers, year,
     * images and the first content's media are then filled in that order.
     */
    private static MediaItem parseProgram(JSONObject jsonObject) throws Exception {
        MediaItem mediaItem;
        if ("series".equals(jsonObject.optString("programType"))) {
            mediaItem = new SeriesItem();
        } else if ("episode".equals(jsonObject.optString("programType"))) {
            mediaItem = new EpisodeItem();
        } else {
            mediaItem = new MediaItem();
        }
        mediaItem.setTitle(jsonObject.optString("id"));
        mediaItem.setSubtitle(jsonObject.optString("guid"));
        mediaItem.setPoster(parseLocalized("title", "titleLocalized", jsonObject));
        mediaItem.setThumbnail(parseLocalized("description", "descriptionLocalized", jsonObject));
        mediaItem.setGenre(parseRating("parentalRatings", jsonObject));
        // Only EpisodeItem receives season and episode numbers; for other types those keys are
        // ignored even when present.
        if (mediaItem instanceof EpisodeItem) {
            ((EpisodeItem)mediaItem).setSeasonNumber(jsonObject.optInt("seasonNumber"));
            ((EpisodeItem)mediaItem).setEpisodeNumber(jsonObject.optInt("episodeNumber"));
        }

        // publishedDate is read as milliseconds and converted to a calendar year in the device's
        // default time zone. Only a positive value sets the number, so 0, a negative value or a
        // missing key leaves it unset. Because the zone is local, a timestamp just after a year
        // boundary in UTC can give the earlier year on devices behind UTC.
        long publishedDate = jsonObject.optLong("publishedDate");
        if (publishedDate > 0) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(publishedDate);
            mediaItem.setNumber(calendar.get(Calendar.YEAR));
        }

        // Image types match without regard to case, and when several images share a type the last
        // one wins. poster feeds setSecondaryAction, cover feeds setPrimaryAction, and every other
        // type is dropped.
        JSONArray imageArray = jsonObject.optJSONArray("images");
        if (hasItems(imageArray)) {
            for (int i = 0; i < imageArray.length(); i++) {
                JSONObject imageObject = imageArray.getJSONObject(i);
                String imageType = imageObject.optString("type");
                if ("poster".equalsIgnoreCase(imageType)) {
                    mediaItem.setSecondaryAction(parseIdImage(imageObject));
                } else if ("cover".equalsIgnoreCase(imageType)) {
                    mediaItem.setPrimaryAction(parseIdImage(imageObject));
                }
            }
        }

        // Only the first contents element is read. The item's existing MediaImages is reused when
        // present, otherwise a new one is created. Either way it is set back on the item below, so
        // the two content ids are always stored when contents has items.
        JSONArray mediaArray = jsonObject.optJSONArray("contents");
        if (hasItems(mediaArray)) {
            JSONObject mediaObject = mediaArray.getJSONObject(0);
            MediaImages mediaImages = mediaItem.getImages();
            if (mediaImages == null) {
                mediaImages = new MediaImages();
            }

            mediaImages.setSmallUrl(mediaObject.optString("id"));
            mediaImages.setLargeUrl(mediaObject.optString("guid"));

            JSONArray videoArray = mediaObject.optJSONArray("videos");
            if (hasItems(videoArray)) {
                for (int j = 0; j < videoArray.length(); j++) {
                    JSONObject videoObject = videoArray.getJSONObject(j);

                    // Videos whose parsed image lacks an image URL are dropped before their type
                    // is even considered.
                    if (videoObject != null) {
                        // The slot comes from the text in the "trailer" field: "Video" fills the
                        // large image and "Trailer" the small one, without regard to case. Other
                        // values are ignored, and for repeated types the last matching video wins.
                        String type = videoObject.optString("trailer");
                        Image video = parseVideo(videoObject);
                        if (video.hasImageUrl()) {
                            if ("Video".equalsIgnoreCase(type)) {
                                mediaImages.setLargeImage(video);
                            } else if ("Trailer".equalsIgnoreCase(type)) {
                                mediaImages.setSmallImage(video);
                            }
                        }
                    }
                }
            }

            mediaItem.setImages(mediaImages);
        }

        return mediaItem;
    }

    /**
     * Builds one Shelf per entry, then sorts the list with OrderComparator. The sort runs only
     * when entries exist, so an empty result comes back unsorted. A non-object entry makes
     * getJSONObject throw.
     */
    public static List<Shelf> parseCarouselItems(String jsonString) throws Exception {
        JSONObject jsonObject = new JSONObject(jsonString);
        JSONArray entries = jsonObject.optJSONArray("entries");
        List<Shelf> shelfList = new ArrayList<Shelf>();
        if (hasItems(entries)) {
            for (int i = 0; i < entries.length(); i++) {
                Shelf shelf = new Shelf();
                JSONObject jsonEntry = entries.getJSONObject(i);
                shelf.setTitle(jsonEntry.optString("id"));
                shelf.setHeading(parseLocalized("title", "titleLocalized", jsonEntry));

                JSONObject thumbnails = jsonEntry.optJSONObject("thumbnails");
                // Only the smallThumb thumbnail is read and other sizes are ignored; once present
                // it must be an object or getJSONObject throws.
                if (thumbnails != null && thumbnails.has("smallThumb")) {
                    shelf.setImage(parseImage(null, thumbnails.getJSONObject("smallThumb")));
                }

                JSONArray credits = jsonEntry.optJSONArray("credits");
                if (hasItems(credits)) {
                    // Only the first credit is read: its creditType becomes the link and its order
                    // becomes the position. Later credits are ignored.
                    JSONObject jsonCredit = credits.getJSONObject(0);
                    shelf.setLink(jsonCredit.optString("creditType"));
                    shelf.setPosition(jsonCredit.optInt("order"));
                }

                shelfList.add(shelf);
            }

            Collections.sort(shelfList, new OrderComparator());
        }
        return shelfList;
    }

    /**
     * Reads only the first entry and returns its id along with every element of
     * pl1$subscriptionGuids, in order. It returns null when entries is absent or empty, or when
     * its first element is not an object, so callers must check for null.
     */
    public static ItemTags parseSubscriptionEntitlement(String jsonString) throws Exception {
        JSONObject jsonObject = new JSONObject(jsonString);
        JSONArray entries = jsonObject.optJSONArray("entries");

        if (hasItems(entries)) {
            JSONObject entry = entries.optJSONObject(0);
            if(entry != null){
                ItemTags list = new ItemTags();
                list.setLabel(entry.optString("id"));

                JSONArray entitled = entry.optJSONArray("pl1$subscriptionGuids");
                if (hasItems(entitled)) {
                    for (int i = 0; i < entitled.length(); i++) {
                        list.addValue(entitled.getString(i));
                    }
                }

                return list;
            }

        }
        return null;
    }

    /**
     * Accepts a root array of objects and parses each as a TVOD entitlement. A null or empty
     * string returns an empty list without parsing, while any other text that is not an array
     * throws.
     */
    public static List<Titled> parseEntitlements(String jsonString) throws Exception {
        List<Titled> list = new ArrayList<Titled>();

        if (!TextUtils.isEmpty(jsonString)) {
            JSONArray entitlements = new JSONArray(jsonString);

            if (hasItems(entitlements)) {
                for (int i = 0; i < entitlements.length(); i++) {
                    list.add(parseTvod(entitlements.getJSONObject(i)));
                }
            }
        }

        return list;
    }

    /**
     * Merges two arrays into one list: all entitledTvods first as ScoredTimeRange, then all
     * entitledSvods as KeyValueEntry. Callers that need to tell them apart must check the runtime
     * type. Either array may be absent.
     */
    public static List<Titled> parseUserEntitlements(String jsonString) throws Exception {
        List<Titled> list = new ArrayList<Titled>();

        JSONObject jsonObject = new JSONObject(jsonString);

        JSONArray entitledTvods = jsonObject.optJSONArray("entitledTvods");
        if (hasItems(entitledTvods)) {
            for (int i = 0; i < entitledTvods.length(); i++) {
                list.add(parseTvod(entitledTvods.getJSONObject(i)));
            }
        }

        JSONArray entitledSvods = jsonObject.optJSONArray("entitledSvods");
        if (hasItems(entitledSvods)) {
            for (int i = 0; i < entitledSvods.length(); i++) {
                list.add(parseSvod(entitledSvods.getJSONObject(i)));
            }
        }

        return list;
    }

    /**
     * Uses opt lookups only, so it never throws. Missing dates become 0 and a missing price
     * becomes NaN. orderDate and expiryDate become the start and end millis, currency goes to
     * setUrl and price to setScore.
     */
    private static Titled parseTvod(JSONObject jsonObject) {
        ScoredTimeRange entitlement = new ScoredTimeRange();
        entitlement.setTitle(jsonObject.optString("productId"));
        entitlement.setSubtitle(jsonObject.optString("title"));
        entitlement.setLabel(jsonObject.optString("productGUID"));
        entitlement.setStartMillis(jsonObject.optLong("orderDate"));
        entitlement.setEndMillis(jsonObject.optLong("expiryDate"));
        entitlement.setUrl(jsonObject.optString("currency"));
        entitlement.setScore(jsonObject.optDouble("price"));
        return entitlement;
    }

    /**
     * Uses opt lookups only, so it never throws: subscriptionId becomes the key and
     * subscriptionGUID the value.
     */
    private static Titled parseSvod(JSONObject jsonObject) {
        KeyValueEntry entitlement = new KeyValueEntry();
        entitlement.setTitle(jsonObject.optString("productId"));
        entitlement.setSubtitle(jsonObject.optString("title"));
        entitlement.setKey(jsonObject.optString("subscriptionId"));
        entitlement.setValue(jsonObject.optString("subscriptionGUID"));
        return entitlement;
    }

    /**
     * Indexes channels by channelID. A later channel with the same id replaces the earlier one,
     * and a channel lacking channelID is stored under the empty string. Non-object elements are
     * skipped.
     */
    public static HashMap<String, ProgramDetails> parseChannelMap(String jsonString) throws Exception {
        HashMap<String, ProgramDetails> channelMap = new HashMap<String, ProgramDetails>();
        JSONObject jsonObject = new JSONObject(jsonString);
        JSONArray channels = jsonObject.optJSONArray("channels");
        if (hasItems(channels)) {
            for (int i = 0; i < channels.length(); i++) {
                JSONObject channel = channels.optJSONObject(i);
                if (channel != null) {
                    ProgramDetails item = parseChannel(channel);
                    channelMap.put(item.getId(), item);
                }
            }
        }
        return channelMap;
    }

    /**
     * Fills ProgramDetails from one channel object. Each list (tags, languages, images, audio
     * tracks) is set only when its array has items. On an absent or empty array the setter is
     * never called, so the field keeps its default.
     */
    private static ProgramDetails parseChannel(JSONObject jsonObject) throws Exception {
        ProgramDetails entry = new ProgramDetails();
        entry.setId(jsonObject.optString("channelID"));
        entry.setSlug(jsonObject.optString("guid"));
        entry.setSynopsis(jsonObject.optString("channelTitle"));
        entry.setYear(jsonObject.optInt("channelNumber"));

        entry.setYear(jsonObject.optInt("channelNumber"));
        entry.setGenre(jsonObject.optString("stationURL"));

        // Once present, tuningURLs must be an object; otherwise getJSONObject throws and the whole
        // channel map fails. The live, catch-up and start-over URLs are stored through
        // setDirector, setCast and setCountry.
        if (jsonObject.has("tuningURLs")) {
            JSONObject tuningUrls = jsonObject.getJSONObject("tuningURLs");
            entry.setDirector(tuningUrls.optString("liveURL"));
            entry.setCast(tuningUrls.optString("catchUpURL"));
            entry.setCountry(tuningUrls.optString("startOverURL"));
        }

        JSONArray category = jsonObject.optJSONArray("category");
        if (hasItems(category)) {
            List<String> tags = new ArrayList<String>(category.length());
            for (int i = 0; i < category.length(); i++) {
                tags.add(category.optString(i));
            }
            entry.setTags(tags);
        }

        // rewindBuffer is read as an int into setDurationMinutes and startOverBuffer as a double
        // into setRating. When the keys are missing these become 0 and NaN.
        JSONObject rights = jsonObject.optJSONObject("rights");
        if (rights != null) {
            entry.setDurationMinutes(rights.optInt("rewindBuffer"));
            entry.setRating(rights.optDouble("startOverBuffer"));
        }

        // disabledDevices entries are stored as text through setLanguages, in array order.
        JSONArray disabledDevices = jsonObject.optJSONArray("disabledDevices");
        if (hasItems(disabledDevices)) {
            List<String> devices = new ArrayList<String>(disabledDevices.length());
            for (int i = 0; i < disabledDevices.length(); i++) {
                devices.add(disabledDevices.optString(i));
            }
            entry.setLanguages(devices);
        }

        // optJSONObject yields null for a non-object element, and that null is passed to
        // parseIdImage unchanged.
        JSONArray images = jsonObject.optJSONArray("channelImages");
        if (hasItems(images)) {
            List<Picture> pictures = new ArrayList<Picture>(images.length());
            for (int i = 0; i < images.length(); i++) {
                pictures.add(parseIdImage(images.optJSONObject(i)));
            }
            entry.setImages(pictures);
        }

        // Each subscriptions object becomes an AudioTrack, with subscriptionId as its language and
        // isBaseSubscription as its enabled flag. Non-object elements are skipped, so the list can
        // be shorter than the array.
        JSONArray audioTracks = jsonObject.optJSONArray("subscriptions");
        if (hasItems(audioTracks)) {
            List<ProgramDetails.AudioTrack> tracks = new ArrayList<ProgramDetails.AudioTrack>(audioTracks.length());
            for (int i = 0; i < audioTracks.length(); i++) {
                JSONObject audioTrack = audioTracks.optJSONObject(i);
                if (audioTrack != null) {
                    ProgramDetails.AudioTrack track = new ProgramDetails.AudioTrack();
                    track.setLanguage(audioTrack.optString("subscriptionId"));
                    track.setEnabled(audioTrack.optBoolean("isBaseSubscription"));
                    tracks.add(track);
                }
            }
            entry.setAudioTracks(tracks);
        }

        return entry;
    }

    /**
     * Parses the text as an object and delegates to parseIds; invalid JSON throws JSONException to
     * the caller.
     */
    public static List<String> parseIdList(String jsonString) throws JSONException {
        return parseIds(new JSONObject(jsonString));
    }

    /**
     * Returns every element of the object's "ids" array as text, in order, or an empty mutable
     * list when the array is missing. It is also used on the nested channelIds objects in
     * parseSubscriptionPackages.
     */
    public static List<String> parseIds(JSONObject jsonObject) {
        JSONArray ids = jsonObject.optJSONArray("ids");
        List<String> idList = new ArrayList<String>();
        if (hasItems(ids)) {
            for (int i = 0; i < ids.length(); i++) {
                idList.add(ids.optString(i));
            }
        }
        return idList;
    }

    /**
     * Flattens per-channel groups into one list, where each listing object becomes a Broadcast
     * titled with its group's channelId. For example, groups with 3 and 2 listings yield 5
     * broadcasts, and the first three carry the first channelId. Non-object groups and listings
     * are skipped.
     */
    public static List<Broadcast> parseListings(String jsonString) throws Exception {
        JSONArray jsonArray = new JSONArray(jsonString);

        List<Broadcast> entries;

        if (hasItems(jsonArray)) {
            entries = new ArrayList<Broadcast>(jsonArray.length());
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.optJSONObject(i);
                if (jsonObject != null) {
                    String channelId = jsonObject.optString("channelId");
                    JSONArray listings = jsonObject.optJSONArray("listings");
                    if (hasItems(listings)) {
                        for (int j = 0; j < listings.length(); j++) {
                            JSONObject listing = listings.optJSONObject(j);
                            if (listing != null) {
                                Broadcast slot = parseListing(listing);
                                slot.setTitle(channelId);
                                entries.add(slot);
                            }
                        }
                    }
                }
            }
        } else {
            // The empty case returns Collections.emptyList(), which cannot be modified, unlike the
            // filled case, so callers must not add to the result.
            entries = Collections.emptyList();
        }

        return entries;
    }

    /**
     * Builds one Broadcast from a listing with opt lookups. Every image's width, height and
     * imageUrl is read into a Picture, but only the first Picture is kept as the poster.
     */
    private static Broadcast parseListing(JSONObject jsonObject) throws Exception {
        Broadcast listing = new Broadcast();
        listing.setId(jsonObject.optString("listingId"));
        listing.setUrl(jsonObject.optString("paId"));
        listing.setName(parseLocalized("title", "localizedTitle", jsonObject));
        listing.setDescription(parseLocalized("description", "localizedDescription", jsonObject));
        listing.setRating(parseRating("ratings", jsonObject));
        listing.setStartTime(jsonObject.optLong("startTime"));
        listing.setEndTime(jsonObject.optLong("endTime"));

        JSONArray images = jsonObject.optJSONArray("images");
        if (hasItems(images)) {
            List<Picture> pictures = new ArrayList<Picture>(images.length());
            for (int i = 0; i < images.length(); i++) {
                JSONObject jsonImage = images.optJSONObject(i);
                Picture picture = new Picture();
                picture.setWidth(jsonImage.optInt("width"));
                picture.setHeight(jsonImage.optInt("height"));
                picture.setUrl(jsonImage.optString("imageUrl"));
                pictures.add(picture);
            }
            listing.setPosterImage(pictures.get(0));
        }

        return listing;
    }

    /**
     * Builds {"ids":[...]} from the given ids in array order. Backslashes are then removed from
     * the serialized text. This undoes the "\/" escaping that JSONObject.toString applies to
     * slashes, and it also removes any backslash that was inside an id.
     */
    public static String buildIdsRequest(String[] linearIds) throws Exception {
        final JSONObject jsonObject = new JSONObject();

        JSONArray array = new JSONArray();
        for (String linearId : linearIds) {
            array.put(linearId);
        }

        jsonObject.put("ids", array);

        return jsonObject.toString().replace("\\", "");
    }

    /**
     * Writes the device fields under fixed key names, and the spelling of each key is shared with
     * parseDevice, so changing one side breaks the round trip. If a getter returns null,
     * JSONObject.put drops that key instead of writing a null.
     */
    public static String serializeDevice(ContentDetails deviceDetails) throws Exception {
        final JSONObject jsonObject = new JSONObject();

        jsonObject.put("deviceMake", deviceDetails.getId());
        jsonObject.put("deviceModel", deviceDetails.getTitle());
        jsonObject.put("deviceOSVerion", deviceDetails.getDescription());
        jsonObject.put("deviceName", deviceDetails.getReleaseDate());
        jsonObject.put("deviceUniqueIdentifier", deviceDetails.getLanguage());
        jsonObject.put("deviceType", deviceDetails.getGenre());
        jsonObject.put("vmxDeviceId", deviceDetails.getWriter());
        jsonObject.put("vmxDeviceType", deviceDetails.getCast());

        return jsonObject.toString();
    }

    /**
     * Reads the keys that serializeDevice writes, plus deviceGuid into setCountry. The vmx keys
     * are not read, so writer and cast are not restored.
     */
    public static ContentDetails parseDevice(String jsonString) throws Exception {
        ContentDetails device = new ContentDetails();

        final JSONObject jsonObject = new JSONObject(jsonString);

        device.setId(jsonObject.optString("deviceMake"));
        device.setTitle(jsonObject.optString("deviceModel"));
        device.setDescription(jsonObject.optString("deviceOSVerion"));
        device.setReleaseDate(jsonObject.optString("deviceName"));
        device.setLanguage(jsonObject.optString("deviceUniqueIdentifier"));
        device.setGenre(jsonObject.optString("deviceType"));
        device.setCountry(jsonObject.optString("deviceGuid"));

        return device;
    }

    /**
     * Builds the event object for the caller to send. A failing put is logged and turns the result
     * into null, so callers must check for null instead of catching an exception.
     */
    public static JSONObject serializeEvent(Metadata eventData) {
        JSONObject jsonObject = null;

        try {
            jsonObject = new JSONObject();
            jsonObject.put("accountId", eventData.getName());
            jsonObject.put("deviceGuid", eventData.getType());
            jsonObject.put("action", eventData.getSource());
            jsonObject.put("timestamp", eventData.getTimestamp());

            // The attribute map is wrapped in its own JSONObject and nested under "properties"
            // rather than merged into the top level.
            JSONObject properties = new JSONObject(eventData.getAttributes());
            jsonObject.put("properties", properties);
        } catch (JSONException e) {
            e.printStackTrace();
            jsonObject = null;
        }

        return jsonObject;
    }

    /**
     * Returns one EpgEntry per entries element, or an empty mutable list when the array is absent
     * or empty, never null. A non-object element reaches parseScheduleEntry as null.
     */
    public static List<EpgEntry> parseSchedule(String jsonString) throws Exception {
        JSONObject jsonObject = new JSONObject(jsonString);
        JSONArray jsonArray = jsonObject.optJSONArray("entries");
        List<EpgEntry> scheduleItems = null;

        if (hasItems(jsonArray)) {
            scheduleItems = new ArrayList<EpgEntry>(jsonArray.length());
            for (int i = 0; i < jsonArray.length(); i++) {
                scheduleItems.add(parseScheduleEntry(jsonArray.optJSONObject(i)));
            }
        } else {
            scheduleItems = new ArrayList<EpgEntry>(0);
        }

        return scheduleItems;
    }

    /**
     * Builds an EpgEntry: id goes to setTitle, the localized title and description to setStart and
     * setEnd, and the rating to setChannel. The entry also gets a segment count, its first image,
     * and airings sorted by start time.
     */
    private static EpgEntry parseScheduleEntry(JSONObject jsonObject) throws Exception {
        EpgEntry item = new EpgEntry();
        item.setTitle(jsonObject.optString("id"));
        item.setStart(parseLocalized("title", "titleLocalized", jsonObject));
        item.setEnd(parseLocalized("description", "descriptionLocalized", jsonObject));

        // ratings wins when both keys exist; with neither key present, setChannel is never called.
        if (jsonObject.has("ratings")) {
            item.setChannel(parseRating("ratings", jsonObject));
        } else if (jsonObject.has("parentalRatings")) {
            item.setChannel(parseRating("parentalRatings", jsonObject));
        }

        // count also serves as the capacity hint for the slot list below, so it must not be
        // negative or the ArrayList constructor throws.
        int segmentCount = jsonObject.optInt("count");
        item.setCount(segmentCount);

        JSONArray images = jsonObject.optJSONArray("images");
        if (hasItems(images)) {
            item.setMedia(parseImage("type", images.optJSONObject(0)));
        }

        JSONArray airings = jsonObject.optJSONArray("listings");
        if (hasItems(airings)) {
            ArrayList<ScheduleSlot> slotSchedule = new ArrayList<ScheduleSlot>(segmentCount);
            // One formatter is created per entry and shared by its airings. Locale.ENGLISH keeps
            // day and month names parsing the same whatever the device language is.
            final SimpleDateFormat fullDateFormat = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss z", Locale.ENGLISH);
            for (int j = 0; j < airings.length(); j++) {
                ScheduleSlot scheduleSlot = parseAiring(airings.optJSONObject(j), fullDateFormat);
                if (scheduleSlot != null) {
                    slotSchedule.add(scheduleSlot);
                }
            }
            // Null results from parseAiring are dropped before the sort, so the segment list holds
            // only real slots in ascending start order.
            Collections.sort(slotSchedule, new ScheduleSlot.StartTimeComparator());
            item.setSegments(slotSchedule);
        }
        return item;
    }

    /**
     * Returns null for a null element. Each time is first parsed with the date pattern; on
     * ParseException, the same key is re-read as a number of milliseconds. For example
     * "1500000000000" fails the pattern and is stored as that long. An empty or missing value is
     * never parsed, so the time stays unset.
     */
    private static ScheduleSlot parseAiring(JSONObject jsonObject, SimpleDateFormat fullDateFormat) {
        ScheduleSlot slot = null;
        if (jsonObject != null) {
            slot = new ScheduleSlot();
            slot.setName(jsonObject.optString("id"));
            slot.setUrl(jsonObject.optString("stationId"));

            // Times are either formatted dates or raw millisecond values
            try {
                String startTime = jsonObject.optString("startTime");
                if (!TextUtils.isEmpty(startTime)) {
                    Date date = fullDateFormat.parse(startTime);
                    slot.setStartTime(date.getTime());
                }
            } catch (ParseException e) {
                slot.setStartTime(jsonObject.optLong("startTime"));
            }

            try {
                String endTime = jsonObject.optString("endTime");
                if (!TextUtils.isEmpty(endTime)) {
                    Date date = fullDateFormat.parse(endTime);
                    slot.setEndTime(date.getTime());
                }
            } catch (ParseException e) {
                slot.setEndTime(jsonObject.optLong("endTime"));
            }
        }
        return slot;
    }

    /**
     * Produces the same {"ids":[...]} shape as buildIdsRequest for a single id, but without
     * stripping backslashes, so a slash in the id stays escaped as "\/".
     */
    public static String buildIdRequest(String id) throws Exception {
        JSONArray jsonArray = new JSONArray();
        jsonArray.put(id);

        final JSONObject jsonObject = new JSONObject();
        jsonObject.put("ids", jsonArray);

        return jsonObject.toString();
    }

    /**
     * Builds one ContentItem per entries element. Scalar fields use opt lookups. lastAirListing
     * and purchaseStatus, once present, must be objects, or getJSONObject throws and the whole
     * list is lost.
     */
    public static List<ContentItem> parseWatchlist(String jsonString) throws Exception {
        List<ContentItem> watchlistItems;

        JSONObject jsonObject = new JSONObject(jsonString);
        JSONArray jsonArray = jsonObject.optJSONArray("entries");
        if (!hasItems(jsonArray)) {
            watchlistItems = new ArrayList<ContentItem>(0);
        } else {
            watchlistItems = new ArrayList<ContentItem>(jsonArray.length());
            for (int i = 0; i < jsonArray.length(); i++) {
                ContentItem watchlistItem = new ContentItem();
                JSONObject jsonItem = jsonArray.optJSONObject(i);
                watchlistItem.setUrl(jsonItem.optString("id"));
                watchlistItem.setCategory(jsonItem.optString("guid"));
                watchlistItem.setTitle(jsonItem.optString("channelId"));
                watchlistItem.setSortOrder(jsonItem.optInt("count"));
                watchlistItem.setYear(jsonItem.optInt("year"));
                watchlistItem.setRank(jsonItem.optInt("duration"));
                watchlistItem.setEpisodeNumber(jsonItem.optInt("episodeNumber"));
                watchlistItem.setSeasonNumber(jsonItem.optInt("seasonNumber"));
                watchlistItem.setEndTime(jsonItem.optLong("lastAiredTime"));
                watchlistItem.setStartTime(jsonItem.optLong("watchlistAddedTime"));

                watchlistItem.setDelivery(ContentItem.DeliveryType.fromValue(
                        jsonItem.optString("category")));
                watchlistItem.setMediaType(ContentItem.MediaType.fromValue(
                        jsonItem.optString("programType")));
                watchlistItem.setName(parseLocalized("title", "titleLocalized", jsonItem));
                watchlistItem.setDescription(parseLocalized("description", "descriptionLocalized", jsonItem));
                watchlistItem.setRating(parseRating("parentalRatings", jsonItem));

                JSONArray jsonImgItems = jsonItem.optJSONArray("images");
                if (hasItems(jsonImgItems)) {
                    for (int j = 0; j < jsonImgItems.length(); j++) {
                        JSONObject jsonImg = jsonImgItems.optJSONObject(j);
                        // The roles here are the reverse of parseProgram: cover feeds setPoster
                        // and poster feeds setThumbnail. Matching ignores case, and the last image
                        // of a type wins.
                        String type = jsonImg.optString("type");
                        if ("cover".equalsIgnoreCase(type)) {
                            watchlistItem.setPoster(parseIdImage(jsonImg));
                        } else if ("poster".equalsIgnoreCase(type)) {
                            watchlistItem.setThumbnail(parseIdImage(jsonImg));
                        }
                    }
                }

                // The last airing reuses parseAiring, so it accepts either formatted or
                // millisecond times; a new formatter is created for each item that has one.
                if (jsonItem.has("lastAirListing")) {
                    final SimpleDateFormat fullDateFormat = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss z", Locale.ENGLISH);
                    watchlistItem.setMedia(parseAiring(jsonItem.getJSONObject("lastAirListing"), fullDateFormat));
                }

                if (jsonItem.has("purchaseStatus")) {
                    JSONObject jsonDetails = jsonItem.getJSONObject("purchaseStatus");
                    Bookmark bookmark = new Bookmark();
                    bookmark.setCompleted(jsonDetails.optBoolean("isRented"));
                    bookmark.setWatched(jsonDetails.optBoolean("isEntitledBySvod"));
                    bookmark.setPosition(jsonDetails.optLong("startTime"));
                    bookmark.setDuration(jsonDetails.optLong("expiryTime"));
                    // When getCompleted reports false, the expiry time just stored is replaced
                    // with -1, so -1 in duration marks an item that is not rented. For example
                    // isRented false with expiryTime 500 yields a duration of -1.
                    if (!bookmark.getCompleted()) {
                        bookmark.setDuration(-1);
                    }
                    watchlistItem.setBookmark(bookmark);
                }
                watchlistItems.add(watchlistItem);
            }
        }

        return watchlistItems;
    }

    /**
     * Builds one Asset per package and sorts the list with OrderComparator. When the root array
     * has no items it returns null, not an empty list, so callers must check for null. Every
     * element must be an object or getJSONObject throws.
     */
    public static List<Asset> parseSubscriptionPackages(String jsonString) throws Exception {
        List<Asset> list = null;

        JSONArray packages = new JSONArray(jsonString);
        if (hasItems(packages)) {
            list = new ArrayList<Asset>(packages.length());
            for (int i = 0; i < packages.length(); i++) {
                JSONObject jsonObject = packages.getJSONObject(i);

                Asset packageItem = new Asset();
                packageItem.setName(jsonObject.optString("subscriptionId"));
                packageItem.setCode(jsonObject.optString("subscriptionGUID"));
                packageItem.setStartDate(parseLocalized("subscriptionTitle", "localizedTitle", jsonObject));
                packageItem.setEndDate(parseLocalized("description", "localizedDescription", jsonObject));
                packageItem.setRating(jsonObject.optDouble("amount"));
                packageItem.setLanguage(jsonObject.optString("currency"));
                packageItem.setActive(jsonObject.optBoolean("isBaseSubscription"));
                packageItem.setPriority(jsonObject.optInt("displayOrder"));

                // channelIds is a nested object carrying its own ids array, read through parseIds
                // into setGenres; without it, setGenres is never called.
                JSONObject linearIds = jsonObject.optJSONObject("channelIds");
                if (linearIds != null) {
                    packageItem.setGenres(parseIds(linearIds));
                }

                // The tag list is always set, and it is empty when includedPackages is absent, so
                // included package ids can be read without a null check.
                JSONArray included = jsonObject.optJSONArray("includedPackages");
                List<String> tags = new ArrayList<String>();
                if (hasItems(included)) {
                    for (int j = 0; j < included.length(); j++) {
                        tags.add(included.optString(j));
                    }
                }
                packageItem.setTags(tags);

                JSONArray packageImages = jsonObject.optJSONArray("subscriptionImages");
                // UiUtils.isTablet picks which ids count: phones take the iphone_ big and small
                // backgrounds, tablets the ipad_ ones, and every other id is ignored. For example,
                // on a tablet an element with id iphone_sub_pkg_big_bg is skipped. When a matching
                // id repeats, the last one wins.
                if (hasItems(packageImages)) {
                    for (int m = 0; m < packageImages.length(); m++) {
                        JSONObject imgObj = packageImages.getJSONObject(m);

                        if (!UiUtils.isTablet && "iphone_sub_pkg_big_bg".equals(imgObj.optString("id"))) {
                            Picture poster = new Picture();
                            poster.setUrl(imgObj.optString("url"));
                            poster.setAltText(imgObj.optString("id"));
                            packageItem.setPoster(poster);
                        }

                        if (!UiUtils.isTablet && "iphone_sub_pkg_small_bg".equals(imgObj.optString("id"))) {
                            Picture thumbnail = new Picture();
                            thumbnail.setUrl(imgObj.optString("url"));
                            thumbnail.setAltText(imgObj.optString("id"));
                            packageItem.setThumbnail(thumbnail);
                        }

                        if (UiUtils.isTablet && "ipad_sub_pkg_big_bg".equals(imgObj.optString("id"))) {
                            Picture poster = new Picture();
                            poster.setUrl(imgObj.optString("url"));
                            poster.setAltText(imgObj.optString("id"));
                            packageItem.setPoster(poster);
                        }

                        if (UiUtils.isTablet && "ipad_sub_pkg_small_bg".equals(imgObj.optString("id"))) {
                            Picture thumbnail = new Picture();
                            thumbnail.setUrl(imgObj.optString("url"));
                            thumbnail.setAltText(imgObj.optString("id"));
                            packageItem.setThumbnail(thumbnail);
                        }
                    }
                }

                list.add(packageItem);

            }

            Collections.sort(list, new OrderComparator());
        }

        return list;
    }

    /**
     * Builds one Slot per subscriptions object and skips non-objects. It returns an empty mutable
     * list when the array is absent or empty. subscriptionStartDate and nextRenewalDate are read
     * as longs into the created and updated times.
     */
    public static List<Slot> parseSubscriptions(String jsonString) throws Exception {
        List<Slot> slots;

        JSONObject jsonObject = new JSONObject(jsonString);
        JSONArray jsonArray = jsonObject.optJSONArray("subscriptions");

        if (hasItems(jsonArray)) {
            slots = new ArrayList<Slot>(jsonArray.length());
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonEntry = jsonArray.optJSONObject(i);
                if (jsonEntry != null) {
                    Slot slot = new Slot();
                    slot.setName(jsonEntry.optString("subscriptionId"));
                    slot.setCode(jsonEntry.optString("subscriptionGUID"));
                    slot.setStart(parseLocalized("subscriptionTitle", "localizedTitle", jsonEntry));
                    slot.setEnd(parseLocalized("description", "localizedDescription", jsonEntry));
                    slot.setPrice(jsonEntry.optDouble("amount"));
                    slot.setCurrency(jsonEntry.optString("currency"));
                    slot.setCreatedAt(jsonEntry.optLong("subscriptionStartDate"));
                    slot.setUpdatedAt(jsonEntry.optLong("nextRenewalDate"));
                    slots.add(slot);
                }
            }
        } else {
            slots = new ArrayList<Slot>(0);
        }

        return slots;
    }

    /**
     * Writes url as assetid, bitrate as timecode and type as paId. These are exactly the keys
     * parseBookmark reads back, so the two methods must change together.
     */
    public static String serializeBookmark(StreamSource bookmark) throws Exception {
        final JSONObject jsonObject = new JSONObject();
        jsonObject.put("assetid", bookmark.getUrl());
        jsonObject.put("timecode", bookmark.getBitrate());
        jsonObject.put("paId", bookmark.getType());
        return jsonObject.toString();
    }

    /**
     * Keys bookmarks by asset id. Entries with an empty assetid are dropped, and a repeated id
     * keeps the later entry. For example [{assetid:"a",timecode:5},{assetid:"a",timecode:9}] maps
     * "a" to timecode 9. Non-object elements make getJSONObject throw.
     */
    public static HashMap<String, StreamSource> parseBookmarks(String jsonString) throws Exception {
        JSONArray jsonArray = new JSONArray(jsonString);
        HashMap<String, StreamSource> bookmarkMap;
        if (hasItems(jsonArray)) {
            bookmarkMap = new HashMap<String, StreamSource>(jsonArray.length());
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                StreamSource bookmark = parseBookmark(jsonObject);
                if (!TextUtils.isEmpty(bookmark.getUrl())) {
                    bookmarkMap.put(bookmark.getUrl(), bookmark);
                }
            }
        } else {
            bookmarkMap = new HashMap<String, StreamSource>(0);
        }

        return bookmarkMap;
    }

    /**
     * Uses opt lookups only, so it never throws; timecode is read as an int into the bitrate
     * field.
     */
    private static StreamSource parseBookmark(JSONObject jsonObject) {
        StreamSource bookmark = new StreamSource();
        bookmark.setUrl(jsonObject.optString("assetid"));
        bookmark.setBitrate(jsonObject.optInt("timecode"));
        bookmark.setType(jsonObject.optString("paId"));

        return bookmark;
    }

    /**
     * Builds the signed body {date, random, signature} for the given URL. The signature is
     * AppUtils.md5 of the URL, followed by the two values sorted as strings, with a fixed constant
     * placed before the second one. currentTime and random are captured once, so the body carries
     * the same values that went into the digest.
     */
    public static byte[] signRequest(String url) throws JSONException {

        long currentTime = System.currentTimeMillis();
        String random = AppUtils.generateUuid();

        String[] toSign = new String[] { String.valueOf(currentTime), random };
        // The sort compares strings, not numbers: a time starting with "1" precedes a random value
        // starting with "a" but follows one starting with "0". The order of the two can therefore
        // vary from call to call.
        Arrays.sort(toSign);

        // The shared secret goes between the two sorted values
        StringBuilder builder = new StringBuilder(url);
        // For sorted values A and B the input becomes url + A + constant + B; the constant is
        // appended only when the index reaches 1.
        for (int i = 0; i < toSign.length; i++) {
            if (i == 1) {
                builder.append("SIGNING_SECRET_PLACEHOLDER");
            }
            builder.append(toSign[i]);
        }

        String signature = AppUtils.md5(builder.toString());
        final JSONObject jsonObject = new JSONObject();
        jsonObject.put("date", currentTime);
        jsonObject.put("random", random);
        jsonObject.put("signature", signature);
        Logger.logInfo("RocketTV_Log",jsonObject.toString());

        // The body is logged before it is returned, and getBytes uses the platform default
        // charset.
        return jsonObject.toString().getBytes();
    }

    /**
     * Parses the tuning reply: {"success":true,"url":"<stream url>"} or
     * {"success":false,"exception":"<error code>"}.
     */
    public static PlaybackResponse parseResponse(String jsonString) throws Exception {
        JSONObject jsonObject = new JSONObject(jsonString);

        PlaybackResponse response = new PlaybackResponse();
        // success is read with getBoolean, so a reply without it throws. url and exception fall
        // back to empty strings, so a failed reply carries an empty url and a successful one an
        // empty exception.
        response.setSuccess(jsonObject.getBoolean("success"));
        response.setUrl(jsonObject.optString("url"));
        response.setException(jsonObject.optString("exception"));
        return response;
    }
}
