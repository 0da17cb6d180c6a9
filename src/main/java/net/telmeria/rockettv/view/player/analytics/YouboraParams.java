/*
 * Builds the option map the analytics plugin is created with, from a PlaybackInfo plus session,
 * configuration, localization and network state. It also converts error codes into
 * provider-prefixed codes. The map nests extraParams, properties, media and device maps. The
 * custom data repeats most extra parameters under named keys and adds user and device identifiers.
 * A provider code is the StreamProvider name, an underscore and the code.
 */
package net.telmeria.rockettv.view.player.analytics;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import java.util.HashMap;

import net.telmeria.rockettv.RocketTVApplication;
import net.telmeria.rockettv.session.ConfigManager;
import net.telmeria.rockettv.session.SessionManager;
import net.telmeria.rockettv.model.Account;
import net.telmeria.rockettv.model.ContentDetails;
import net.telmeria.rockettv.model2.Resolver;
import net.telmeria.rockettv.util.Localization;
import net.telmeria.rockettv.view.UiUtils;
import net.telmeria.rockettv.view.player.AbstractPlayerFragment.PlaybackType;

public class YouboraParams {

    public enum StreamProvider {
        STREAM, MPX, BR, DRM, GENERIC
    }

    public static HashMap<String, Object> buildOptions(PlaybackInfo stream) {

        // Analytics account chosen from configuration; its name and enabled flag become
        // accountCode and enableAnalytics.
        Resolver.Variant account = getAccount();

        // basic structure
        HashMap<String, Object> options = new HashMap<>();
        options.put("accountCode", account.getName());
        options.put("enableAnalytics", account.getEnabled());
        options.put("parseHLS", false);
        options.put("parseCDNNodeHost", false);
        options.put("httpSecure", true);
        options.put("username", getProfile().getToken());

        // additional data
        HashMap<String, String> extraParams = new HashMap<>();
        extraParams.put("param1", getChannelName(stream));
        extraParams.put("param2", getPlayType(stream.getPlaybackType()));
        extraParams.put("param3", getConnectionType());
        extraParams.put("param4", getTenant());
        extraParams.put("param5", getLanguage());
        extraParams.put("param6", getEncoding());
        extraParams.put("param7", getEnvironment());
        options.put("extraParams", extraParams);

        // custom data
        HashMap<String, Object> properties = new HashMap<>();
        properties.put("telmeria_custom_data", buildCustomData(stream));
        properties.put("content_id", stream.getContentId());
        // Throws if the rating is null.
        properties.put("parental", stream.getParentalRating().toString());
        options.put("properties", properties);

        // media data
        HashMap<String, Object> mediaData = new HashMap<>();
        mediaData.put("resource", stream.getResource());
        // Live here follows only the playback type. YouboraMonitor sets its own live flag
        // separately, from a zero duration in onPrepared.
        mediaData.put("isLive", stream.getPlaybackType() == PlaybackType.LIVE);
        mediaData.put("cdn", "AKAMAI");
        options.put("media", mediaData);

        // device data
        HashMap<String, String> deviceData = new HashMap<>();
        // One of two fixed device ids, chosen by UiUtils.isTablet.
        deviceData.put("id", UiUtils.isTablet ? "53" : "54");
        options.put("device", deviceData);

        return options;
    }

    // analytics account
    private static Resolver.Variant getAccount() {
        ConfigManager cm = ConfigManager.getInstance();
        SessionManager sm = SessionManager.getInstance();

        // A logged-in user's country code value selects the variant; otherwise null is passed to
        // resolveVariant.
        return cm.getYouboraConfig().resolveVariant(sm.isLoggedIn() ? sm.getUserProfile().getCountryCodeValue() : null);

    }

    // The session's profile: token = user name, region = guid, country code = group,
    // country code value = user environment context (ResponseParser.parseUserSession).
    private static Account getProfile() {
        return SessionManager.getInstance().getUserProfile();
    }

    // params 1-7
    private static String getChannelName(PlaybackInfo stream) {

        String channel = null;

        // Live, start-over and catch-up streams report the channel name, while VOD and trailers
        // share the constant VOD. A null playback type throws here.
        switch (stream.getPlaybackType()) {

            case LIVE:
            case START_OVER:
            case CATCH_UP:

                channel = stream.getChannelName();
                break;

            case VOD:
            case TRAILER:
                channel = "VOD";

        }

        return channel;
    }

    private static String getPlayType(PlaybackType playbackType) {

        String type = null;

        // CATCH_UP is sent as REWIND and START_OVER as STARTOVER; the other names pass through
        // unchanged.
        switch (playbackType) {

            case LIVE:

                type = "LIVE";
                break;

            case START_OVER:

                type = "STARTOVER";
                break;

            case CATCH_UP:

                type = "REWIND";
                break;

            case VOD:

                type = "VOD";
                break;

            case TRAILER:

                type = "TRAILER";
                break;

        }

        return type;

    }

    private static String getConnectionType() {

        ConnectivityManager cm = (ConnectivityManager) RocketTVApplication.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        String connType = "UNKNOWN";

        // Stays UNKNOWN unless a network is active, available and connected. Wi-Fi reports its
        // type name, e.g. WIFI, and other networks report the subtype name, e.g. LTE on mobile.
        if ( (info != null) && (info.isAvailable()) && (info.isConnected()) ) {

            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                connType = info.getTypeName();
            } else {
                connType = info.getSubtypeName();
            }

        }

        return connType;
    }

    private static String getTenant() {
        return ConfigManager.getInstance().getTenantId();
    }

    private static String getLanguage() {
        // Only two languages are reported: Arabic when the localization is Arabic, and English
        // otherwise.
        return Localization.getInstance().isArabic() ? "Arabic" : "English";
    }

    private static String getEncoding() {
        return "H.264";
    }

    private static String getEnvironment() {
        return getProfile().getCountryCodeValue();
    }

    // custom data
    private static HashMap<String, Object> buildCustomData(PlaybackInfo stream) {

        HashMap<String, Object> customData = null;

        // A failure at any step yields an empty map instead of a partial one, so buildOptions
        // still completes.
        try {

            customData = new HashMap<>();
            customData.put("channelName", getChannelName(stream));
            customData.put("playType", getPlayType(stream.getPlaybackType()));
            customData.put("connType", getConnectionType());
            customData.put("tenant", getTenant());
            customData.put("language", getLanguage());
            customData.put("vodEncode", getEncoding());
            customData.put("appVersion", "1.0.9");
            customData.put("assetId", stream.getAssetId());
            customData.put("userGuid", getProfile().getRegion());
            customData.put("group", getProfile().getCountryCode());
            customData.put("userEnvironmentContext", getEnvironment());
            customData.put("stbGroupName", "NA");
            customData.put("stbGroupId", "NA");

            // deviceGuid comes from the device details' getCountry value. It falls back to NA when
            // the device or the value is missing or empty.
            ContentDetails device = SessionManager.getInstance().getDevice();
            String deviceGuid = device != null ? device.getCountry() : null;

            if (!TextUtils.isEmpty(deviceGuid)) {
                customData.put("deviceGuid", deviceGuid);
            } else {
                customData.put("deviceGuid", "NA");
            }

        } catch (Exception e) {
            e.printStackTrace();
            customData = new HashMap<>();
        }

        return customData;
    }

    // utils
    public static String prefixMpx(String code) {
        return StreamProvider.MPX.toString() + "_" + code;
    }

    public static String prefixBr(String code) {
        return StreamProvider.BR.toString() + "_" + code;
    }

    /**
     * Looks the code up in the configured fallback table; a null or empty result becomes
     * GENERIC_90000.
     */
    public static String resolveProvider(String code) {

        String providerCode = ConfigManager.getInstance().getYouboraConfig().resolveFallback(code);

        if (TextUtils.isEmpty(providerCode)) {
            providerCode = StreamProvider.GENERIC.toString() + "_" + "90000";
        }

        return providerCode;
    }

}
