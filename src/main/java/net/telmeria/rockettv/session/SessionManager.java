/*
 * Holds the signed-in account, the registered device and the parental-control rating, loading each
 * from cacheStore in init and writing every change back under its key. Requests go out through
 * sendRequest; parseResponse turns AUTH and ADD_DEVICE replies into an Account or ContentDetails,
 * and applyResult stores them, starting a repeating java.util.Timer after AUTH that
 * re-authenticates with the saved credentials. The other methods dereference userProfile and
 * parentalControl, which only init fills, so init must run first. logout drops the login state,
 * stops the timer and empties the other session caches.
 */
package net.telmeria.rockettv.session;

import android.os.Build;
import android.text.TextUtils;

import java.util.Timer;
import java.util.TimerTask;

import net.telmeria.http.model.ApiError;
import net.telmeria.http.model.BinaryRequest;
import net.telmeria.http.model.NetworkRequest;
import net.telmeria.rockettv.RocketTVApplication;
import net.telmeria.rockettv.analytics.AnalyticsManager;
import net.telmeria.rockettv.api.ResponseListener;
import net.telmeria.rockettv.api.log.RemoteLogger;
import net.telmeria.rockettv.api.parser.ResponseParser;
import net.telmeria.rockettv.model.Account;
import net.telmeria.rockettv.model.ApiEndpoint;
import net.telmeria.rockettv.model.ContentDetails;
import net.telmeria.rockettv.model.ContentRating;
import net.telmeria.rockettv.model.Rating;
import net.telmeria.rockettv.util.AppUtils;
import net.telmeria.rockettv.util.PubNubManager;
import net.telmeria.rockettv.view.UiUtils;
import net.telmeria.rockettv.view.player.PlayerFactory;

/**
 * Handles the logged in session, device info, and user parental control
 */
public class SessionManager extends BaseRequest {

    private static SessionManager instance = null;

    /**
     * Both stay null while no refresh is scheduled; startRefreshTimer builds a new pair only when
     * one of them is null, and stopRefreshTimer resets both.
     */
    private Timer refreshTimer;
    private TimerTask refreshTask;

    /**
     * Never null once init has run; logout and clearUserProfile change it in place, while an AUTH
     * result replaces the whole object.
     */
    private Account userProfile;
    private ContentRating parentalControl;
    private ContentDetails device;
    /**
     * True when no device was cached at init, or when the latest ADD_DEVICE reply carries a
     * director value different from the stored device's.
     */
    private boolean deviceChanged;

    public static SessionManager getInstance() {
        if (instance == null) {
            instance = new SessionManager();
        }

        return instance;
    }

    private SessionManager() {
    }

    /**
     * Attempt to login with the given credentials
     */
    public void login(final String userName, final String password, final ResponseListener listener) {
        performLogin(userName, password, listener);
    }

    private void performLogin(String userName, String password, ResponseListener listener) {
        NetworkRequest request = RequestFactory.buildRequest(ApiEndpoint.AUTH);
        request.putParameter("userName", userName);
        request.putParameter("password", password);
        // The password also goes in as the payload; applyResult's AUTH branch stores its tag as
        // the account's device id, and reauthenticate later sends that field back as the password.
        request.setPayload((Object) password);
        sendRequest(request, listener);
    }

    /**
     * Re-authenticate using the stored credentials
     */
    public void reauthenticate(ResponseListener listener) {
        NetworkRequest request = RequestFactory.buildRequest(ApiEndpoint.AUTH);
        // Sends the stored token as userName and the device id field, filled at the last login, as
        // password; clearUserProfile empties both.
        request.putParameter("userName", userProfile.getToken());
        request.putParameter("password", userProfile.getDeviceId());
        request.setPayload((Object) userProfile.getDeviceId());
        sendRequest(request, listener);
    }

    /**
     * Refresh user session (called by {@link #startRefreshTimer()})
     */
    public void refreshSession() {
        // Failures are dropped; on success only the returned error, if any, goes to the inherited
        // handleErrorCode, and no outside caller learns the outcome.
        reauthenticate(new ResponseListener() {
            @Override
            public void onFailure(ApiEndpoint apiEndpoint) {
                // ignored
            }

            @Override
            public void onSuccess(ApiEndpoint apiEndpoint, Object object, ApiError error) {
                handleErrorCode(error);
            }
        });
    }

    public void requestForgotPin(String email, ResponseListener listener) {
        NetworkRequest request = RequestFactory.buildRequest(ApiEndpoint.FORGOT_PIN);
        // The endpoint URL holds a {userName} placeholder that is replaced with the email text
        // unchanged.
        request.setUrl(request.getUrl().replace("{userName}", email));
        sendRequest(request, listener);
    }

    public void addDevice(ResponseListener listener) {
        // Any exception while building the request, casting it to BinaryRequest or serializing the
        // device reaches the listener through notifyParseError instead of being thrown.
        try {
            NetworkRequest request = RequestFactory.buildRequest(ApiEndpoint.ADD_DEVICE);
            ((BinaryRequest) request).setBody(ResponseParser.serializeDevice(buildDeviceInfo()).getBytes());
            sendRequest(request, listener);
        } catch (Exception e1) {
            e1.printStackTrace();
            notifyParseError(e1, ApiEndpoint.ADD_DEVICE, listener);
        }
    }

    /**
     * Collect the current device's information to be sent when registering the device.
     */
    private ContentDetails buildDeviceInfo() {
        ContentDetails deviceDetails = new ContentDetails();

        deviceDetails.setId(Build.MANUFACTURER); // ID: mfg
        deviceDetails.setTitle(Build.MODEL); // Title: model
        deviceDetails.setDescription(Build.VERSION.RELEASE); // Description: OS version
        deviceDetails.setLanguage(AppUtils.getAndroidId()); // Language: deviceId
        deviceDetails.setReleaseDate(AppUtils.getDeviceName()); // ReleaseDate: deviceName
        deviceDetails.setGenre(UiUtils.isTablet ? "Tablet" : "Smartphone"); // Genre: tablet/smartphone
        deviceDetails.setWriter(PlayerFactory.getDeviceId(RocketTVApplication.getAppContext())); // Writer: playerDeviceId
        deviceDetails.setCast("ANDROID"); // Cast: platform

        return deviceDetails;
    }

    /**
     * @return The current user profile. May be empty if the user hasn't logged in before.
     */
    public Account getUserProfile() {
        return userProfile;
    }

    /**
     * @return The current device. May be null if the device hasn't been registered yet.
     */
    public ContentDetails getDevice() {
        return device;
    }

    /**
     * Returns true if the device returned by {@link #addDevice(ResponseListener)} differs from the previously stored one.
     */
    public boolean isDeviceChanged() {
        return deviceChanged;
    }

    public void setDeviceChanged(boolean deviceChanged) {
        this.deviceChanged = deviceChanged;
    }

    /**
     * Clear the local session data
     */
    public void logout() {
        // Auto-save is turned off first so the changes below are persisted by the explicit
        // saveToFile call at the end; this method does not turn it back on.
        cacheStore.disableAutoSave();

        // clear the user token but keep the device ID
        userProfile.setVerified(false);
        userProfile.setEmail(null);
        userProfile.setExpiresAt(0); // this token has expired
        cacheStore.put("CURRENT_USER_KEY", userProfile);

        stopRefreshTimer();

        ChannelCache.getInstance().clearLists();
        WatchlistManager.getInstance().clearWatchlist();
        BookmarkCache.getInstance().clear();
        SubscriptionsRepository.isSessionExpired().clearUserSubscriptions();

        cacheStore.saveToFile();

        // re-subscribe if currently connected
        if (PubNubManager.getInstance().isConnected()) {
            PubNubManager.getInstance().subscribe();
        }

        // A null token makes AnalyticsManager report the user as guest.
        AnalyticsManager.getInstance().setUserAttributes(null, ConfigManager.getInstance().getTenantId());

        RemoteLogger.updateIdentifier();
    }

    public boolean isLoggedIn() {
        // All three conditions are needed: a successful AUTH sets verified, but an account parsed
        // without an email still counts as logged out.
        return userProfile != null && !TextUtils.isEmpty(userProfile.getEmail()) && userProfile.isVerified();
    }

    public boolean isLoggedOut() {
        return !isLoggedIn();
    }

    public ContentRating getParentalControl() {
        return parentalControl;
    }

    /**
     * Change the persisted parental control.
     *
     * @param parentalControl The rating to persist
     */
    public void setParentalControl(ContentRating parentalControl) {
        this.parentalControl = parentalControl;
        // Persisted at once, so init reloads this rating from the same key on the next start.
        cacheStore.put("PARENTAL_CONTROL_KEY", parentalControl);
    }

    /**
     * Determine if the specified rating is allowed with the current parental control.
     *
     * @param rating The rating to check
     * @return True if the specified rating is allowed, false otherwise
     */
    public boolean isRatingAllowed(Rating rating) {
        // parentalControl is non-null after init. Example: with a family-friendly control whose
        // rating has age code 12, an item with age code 16 is refused and one with 12 is allowed;
        // a control that is not family-friendly allows every rating.
        return rating == null // some items are not regulated
                || !parentalControl.isFamilyFriendly()
                || rating.getAgeCode() <= parentalControl.getRating().getAgeCode();
    }

    public void clearUserProfile() {
        // Empties the credentials that reauthenticate sends but leaves email and verified as they
        // are, so isLoggedIn is unchanged by this call.
        userProfile.setToken("");
        userProfile.setDeviceId("");
        cacheStore.put("CURRENT_USER_KEY", userProfile);
    }

    @Override
    protected Object parseResponse(ApiEndpoint api, String responseData) throws Throwable {
        Object result = null;

        // Endpoints other than AUTH and ADD_DEVICE yield null.
        switch (api) {
            case AUTH:
                result = ResponseParser.parseUserSession(responseData);
                break;

            case ADD_DEVICE:
                result = ResponseParser.parseDevice(responseData);
                ((ContentDetails) result).setDirector(((ContentDetails) result).getLanguage() + "-" + userProfile.getToken());
                break;
        }

        return result;
    }

    @Override
    protected void applyResult(ApiEndpoint api, Object result, Object tag) {
        switch (api) {
            case AUTH:
                // The parsed account replaces the previous profile object outright.
                userProfile = (Account) result;
                // keep the password used for this login for re-authentication
                userProfile.setDeviceId((String) tag);
                userProfile.setVerified(true);

                AnalyticsManager.getInstance().setUserAttributes(userProfile.getToken(), ConfigManager.getInstance().getTenantId());
                cacheStore.put("CURRENT_USER_KEY", userProfile);

                // startRefreshTimer does nothing when a timer already exists, so later AUTH
                // results keep the existing schedule instead of adding a second one.
                startRefreshTimer();
                RemoteLogger.updateIdentifier();
                break;

            case ADD_DEVICE:
                ContentDetails newDevice = (ContentDetails) result;
                // A first device, or one whose director string differs, counts as changed; an
                // equal director leaves the flag false.
                deviceChanged = device == null || !newDevice.getDirector().equals(device.getDirector());
                device = newDevice;
                cacheStore.put("CURRENT_DEVICE_KEY", device);
                // Subscribes after every ADD_DEVICE result, whether or not the device changed.
                PubNubManager.getInstance().subscribe();
                break;
        }
    }

    @Override
    public void init() {
        userProfile = (Account) cacheStore.get("CURRENT_USER_KEY");
        if (userProfile == null) {
            userProfile = new Account();
            cacheStore.put("CURRENT_USER_KEY", userProfile);
        }

        parentalControl = (ContentRating) cacheStore.get("PARENTAL_CONTROL_KEY");
        if (parentalControl == null) {
            // Without a cached setting the default rating is RATING_R18, and this new object's
            // isFamilyFriendly decides whether anything is restricted.
            parentalControl = new ContentRating();
            parentalControl.setRating(Rating.RATING_R18);
            cacheStore.put("PARENTAL_CONTROL_KEY", parentalControl);
        }

        device = (ContentDetails) cacheStore.get("CURRENT_DEVICE_KEY");

        // With no cached device, the next registration will be treated as a change.
        deviceChanged = device == null;
    }

    /**
     * Create a recurring session timer to refresh the user's token and extend his session
     */
    private void startRefreshTimer() {
        if (refreshTimer == null || refreshTask == null) {
            refreshTimer = new Timer();
            refreshTask = new TimerTask() {
                @Override
                public void run() {
                    // Runs on the Timer's background thread; the verified check skips the refresh
                    // for a logged-out profile if the task fires before stopRefreshTimer cancels
                    // it.
                    if (userProfile != null && userProfile.isVerified()) {
                        refreshSession();
                    }
                }
            };

            // start refreshing 5 minutes before the user session expires
            long delay = userProfile.getExpiresAt() - 5 * 60 * 1000;
            // The same value serves as both first-run delay and repeat interval; delay only caps
            // it. Example: expiresAt 1,800,000 and batch size 10 give delay 1,500,000 and period
            // 600,000, so the refresh runs every 600,000 ms; batch size 0 makes it 1,500,000;
            // expiresAt 0 makes the delay negative and the one-minute floor applies.
            long period = ConfigManager.getInstance().getBatchSize() * 60 * 1000;
            if (period <= 0) { // fall back when no interval is configured
                period = delay;
            }
            // apply whichever is smaller, but at least a minute (a session shorter than 5 minutes
            // gives no positive delay)
            period = Math.max(Math.min(delay, period), 60 * 1000);
            refreshTimer.schedule(refreshTask, period, period);
        }
    }

    private void stopRefreshTimer() {
        if (refreshTask != null) {
            // A cancelled Timer cannot be scheduled again, so both references are dropped and
            // startRefreshTimer creates fresh ones.
            refreshTask.cancel();
            refreshTask = null;
        }
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer.purge();
            refreshTimer = null;
        }
    }
}
