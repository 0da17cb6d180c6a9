/*
 * Static checks on channel ids, item liveness and whether the user may access a media item.
 * checkAndLoad chains asynchronous loads: it fetches the item's product tags, then either looks
 * the tag label up among the user's entitlements or checks the tag values against the user's
 * subscriptions. The outcome is reported through a ResultCallback.
 */
package net.telmeria.rockettv.api;

import java.util.List;

import net.telmeria.http.model.ApiError;
import net.telmeria.rockettv.session.ChannelCache;
import net.telmeria.rockettv.session.ProductManager;
import net.telmeria.rockettv.session.SessionManager;
import net.telmeria.rockettv.session.SubscriptionsRepository;
import net.telmeria.rockettv.model.ApiEndpoint;
import net.telmeria.rockettv.model.KeyValueEntry;
import net.telmeria.rockettv.model.ScoredTimeRange;
import net.telmeria.rockettv.model.Titled;
import net.telmeria.rockettv.media.ItemTags;
import net.telmeria.rockettv.media.MediaItem;
import net.telmeria.rockettv.media.SeriesItem;
import net.telmeria.rockettv.util.AppUtils;

public class ContentChecks {

    /**
     * True when the id is in ChannelCache's full channel id list; isPinnedId below checks the
     * user's list instead.
     */
    public static boolean isSavedId(String id) {
        return ChannelCache.getInstance().getAllChannelIds().contains(id);
    }

    public static boolean isPinnedId(String id) {
        return ChannelCache.getInstance().getUserChannelIds().contains(id);
    }

    /**
     * A null item is inactive. A ScoredTimeRange is active until its end time passes. Any other
     * item is cast to KeyValueEntry, which throws ClassCastException if it is not one, and is
     * active when the user is subscribed to its value.
     */
    public static boolean isActive(Titled item) {
        boolean result = false;

        if (item != null) {
            if (item instanceof ScoredTimeRange) {
                ScoredTimeRange liveItem = (ScoredTimeRange) item;
                result = liveItem.getEndMillis() > System.currentTimeMillis();

            } else {
                KeyValueEntry kv = (KeyValueEntry) item;
                result = SubscriptionsRepository.isSessionExpired().isUserSubscribed(kv.getValue());
            }
        }
        return result;
    }

    public static void checkAccess(SeriesItem series, final ResultCallback callback) {
        // Series go through the same access check as any other media item.
        checkAndLoad((MediaItem) series, callback);
    }

    /**
     * The callback is called at most once. onFailure does nothing.
     */
    public static void checkAndLoad(MediaItem item, final ResultCallback callback) {
        // Logged-out users and unplayable items are rejected without any network call.
        if (SessionManager.getInstance().isLoggedOut() || !item.isPlayable()) {
            callback.onResult(false, null);
            return;
        }

        ProductManager.getInstance().loadProduct(item, new ResponseListener() {
            @Override
            public void onFailure(ApiEndpoint apiENdPoint) {

            }


            @Override
            public void onSuccess(ApiEndpoint endPoint, Object data, ApiError apiError) {
                if (data != null) {
                    final ItemTags itemTags = (ItemTags) data;
                    // When there are no linked ids, the tag label is matched against entitlement
                    // titles instead.
                    if (AppUtils.isCollectionEmpty(itemTags.getValues())) {
                        String key = itemTags.getLabel();
                        findItemByKey(key, callback);

                    } else {
                        checkLinkedIds(itemTags, callback);
                    }
                } else {
                    callback.onResult(false, null);
                }
            }
        });
    }

    /**
     * active reports whether access is granted; key carries the matched product from findItemByKey
     * and is null for every other outcome.
     */
    public interface ResultCallback {
        void onResult(boolean active, Object key);
    }

    private static void findItemByKey(String key, final ResultCallback callback) {
        ProductManager.getInstance().loadUserEntitlements(new ResponseListener() {
            @Override
            public void onFailure(ApiEndpoint apiENdPoint) {

            }


            @Override
            public void onSuccess(ApiEndpoint endPoint, Object data, ApiError apiError) {
                if (data != null) {
                    // The first product whose title equals key wins, and no match reports false.
                    List<Titled> products = (List<Titled>) data;
                    for (Titled product : products) {
                        if (product.getTitle().equals(key)) {
                            callback.onResult(true, product);
                            return;
                        }
                    }
                    callback.onResult(false, null);

                } else {
                    callback.onResult(false, null);
                }
            }
        });
    }

    private static void checkLinkedIds(final ItemTags itemTags, final ResultCallback callback) {
        SubscriptionsRepository.isSessionExpired().loadUserSubscriptions(new ResponseListener() {
            @Override
            public void onFailure(ApiEndpoint apiENdPoint) {

            }


            @Override
            public void onSuccess(ApiEndpoint endPoint, Object data, ApiError apiError) {
                // data is not read; each linked id is checked with isUserSubscribed, and the first
                // match reports true.
                List<String> linkedIds = itemTags.getValues();
                for (String id : linkedIds) {
                    if (SubscriptionsRepository.isSessionExpired().isUserSubscribed(id)) {
                        callback.onResult(true, null);
                        return;
                    }
                }
                callback.onResult(false, null);
            }
        });
    }
}
