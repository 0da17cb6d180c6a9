/*
 * Fetches subscription tags per media item and the user's entitlements, and keeps product results
 * in a map persisted under "MEDIA_PRODUCT_MAP" in LocalDataStore. loadProduct answers from the map
 * when the item's key is present. Otherwise it requests PRODUCTS with that key as the payload, so
 * applyResult can store the parsed ItemTags under it.
 */
package net.telmeria.rockettv.session;

import android.text.TextUtils;

import java.util.HashMap;

import net.telmeria.http.model.NetworkRequest;
import net.telmeria.rockettv.api.ResponseListener;
import net.telmeria.rockettv.api.parser.ResponseParser;
import net.telmeria.rockettv.model.ApiEndpoint;
import net.telmeria.rockettv.media.ItemTags;
import net.telmeria.rockettv.media.MediaItem;

public class ProductManager extends BaseRequest {

    private static ProductManager instance;
    /**
     * Set in init, either from the store or as a new empty map that is also stored.
     */
    private HashMap<String, ItemTags> productMap;

    public static ProductManager getInstance() {
        if (instance == null) {
            instance = new ProductManager();
        }
        return instance;
    }

    private ProductManager() {
        super();
    }

    /**
     * The key is the item's small image URL. A hit calls listener.onSuccess at once on the calling
     * thread, without the main-thread post or the onFailure call that sendRequest makes.
     */
    public void loadProduct(MediaItem mediaItem, ResponseListener listener) {
        String movieId = mediaItem.getImages().getSmallUrl();
        if (productMap.containsKey(movieId)) {
            listener.onSuccess(ApiEndpoint.PRODUCTS, productMap.get(movieId), null);
        } else {
            NetworkRequest request = RequestFactory.buildRequest(ApiEndpoint.PRODUCTS);
            request.putParameter("fields", "id,:subscriptionGuids");
            request.putParameter("byScopeIds", mediaItem.getImages().getSmallUrl());
            request.setPayload((Object) mediaItem.getImages().getSmallUrl());
            sendRequest(request, listener);
        }
    }

    public void loadUserEntitlements(ResponseListener listener) {
        NetworkRequest request = RequestFactory.buildRequest(ApiEndpoint.USER_ENTITLEMENT_TVODS);
        // Falls back to USER_ENTITLEMENT when the TVOD endpoint has no URL configured.
        if (TextUtils.isEmpty(request.getUrl())) {
            request = RequestFactory.buildRequest(ApiEndpoint.USER_ENTITLEMENT);
        }
        sendRequest(request, listener);
    }

    protected Object parseResponse(ApiEndpoint endPoint, String payload) throws Throwable {
        switch (endPoint) {
            case PRODUCTS:
                return ResponseParser.parseSubscriptionEntitlement(payload);
            case USER_ENTITLEMENT:
                return ResponseParser.parseUserEntitlements(payload);
            case USER_ENTITLEMENT_TVODS:
                return ResponseParser.parseEntitlements(payload);
            default:
                return null;
        }
    }

    protected void applyResult(ApiEndpoint endPoint, Object parsedData, Object callbackData) {
        switch (endPoint) {
            case PRODUCTS:
                String movieId = (String) callbackData;
                ItemTags itemTags = (ItemTags) parsedData;
                // The map is put back in the store after every addition, so the new entry is kept
                // under the same key init reads.
                productMap.put(movieId, itemTags);
                cacheStore.put("MEDIA_PRODUCT_MAP", productMap);
                break;
        }
    }

    @Override
    public void init() {
        productMap = (HashMap<String, ItemTags>) cacheStore.get("MEDIA_PRODUCT_MAP");
        if (productMap == null) {
            productMap = new HashMap<>();
            cacheStore.put("MEDIA_PRODUCT_MAP", productMap);
        }
    }
}
