/*
 * Keeps the catalogue of subscription packages and the set of ids the user is entitled to. init
 * seeds the package list from cacheStore, and SUBSCRIPTIONS_ALL refills it in place.
 * SUBSCRIPTIONS_USER rebuilds the id set from the user's slots and expands each slot with the tags
 * of its matching package. That expansion looks packages up in the list, so loading all packages
 * before the user subscriptions gives a fuller id set.
 */
package net.telmeria.rockettv.session;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.telmeria.rockettv.api.ResponseListener;
import net.telmeria.rockettv.api.parser.ResponseParser;
import net.telmeria.rockettv.model.ApiEndpoint;
import net.telmeria.rockettv.model.Asset;
import net.telmeria.rockettv.model.Slot;
import net.telmeria.rockettv.util.AppUtils;

public class SubscriptionsRepository extends BaseRequest {

    private static SubscriptionsRepository instance = null;

    /**
     * Holds slot codes plus the tags of matched packages, and is what isUserSubscribed checks.
     */
    private Set<String> userSubscriptionIds = new HashSet<>();
    /**
     * This is the same list object as the one in cacheStore, so clearing and refilling it in
     * applyResult also changes the cached value.
     */
    private ArrayList<Asset> subscriptions;

    public static SubscriptionsRepository isSessionExpired() {
        if (instance == null) {
            instance = new SubscriptionsRepository();
        }
        return instance;
    }

    private SubscriptionsRepository() {
    }

    /**
     * Returns the first package whose name equals id, or null; subscriptions starts as null, so
     * init has to run before this is called.
     */
    public Asset findById(String id) {
        for (Asset sub : subscriptions) {
            if (sub.getName().equals(id)) {
                return sub;
            }
        }
        return null;
    }

    /**
     * Returns the first package whose code equals the argument; a null or empty code returns null
     * without scanning.
     */
    public Asset findByName(String code) {
        if (!TextUtils.isEmpty(code)) {
            for (Asset sub : subscriptions) {
                if (sub.getCode().equals(code)) {
                    return sub;
                }
            }
        }
        return null;
    }

    public void loadAll(ResponseListener listener) {
        sendRequest(RequestFactory.buildRequest(ApiEndpoint.SUBSCRIPTIONS_ALL), listener);
    }

    public void loadUserSubscriptions(ResponseListener listener) {
        sendRequest(RequestFactory.buildRequest(ApiEndpoint.SUBSCRIPTIONS_USER), listener);
    }

    public ArrayList<Asset> getSubscriptions() {
        return subscriptions;
    }

    public boolean isUserSubscribed(String id) {
        return userSubscriptionIds.contains(id);
    }

    public void clearUserSubscriptions() {
        userSubscriptionIds.clear();
    }

    @Override
    protected Object parseResponse(ApiEndpoint endpoint, String responseText) throws Throwable {
        List result = null;

        switch (endpoint) {
            case SUBSCRIPTIONS_ALL:
                result = ResponseParser.parseSubscriptionPackages(responseText);
                break;

            case SUBSCRIPTIONS_USER:
                result = ResponseParser.parseSubscriptions(responseText);
                break;
        }

        return result;
    }

    @Override
    protected void applyResult(ApiEndpoint endpoint, Object result, Object extra) {
        switch (endpoint) {
            case SUBSCRIPTIONS_ALL:
                // The list is cleared and refilled rather than replaced, so holders of
                // getSubscriptions see the new contents; a null result leaves it empty.
                subscriptions.clear();
                List<Asset> assets = (List<Asset>) result;
                if (assets != null) {
                    subscriptions.addAll(assets);
                }
                cacheStore.put("ALL_SUBSCRIPTIONS_KEY", subscriptions);
                break;

            case SUBSCRIPTIONS_USER:
                // The set is rebuilt from scratch on each user load, so ids from a previous load
                // do not linger.
                userSubscriptionIds.clear();
                updateUserSubscriptions((List<Slot>) result);
                break;
        }
    }

    @Override
    public void init() {
        subscriptions = (ArrayList<Asset>) cacheStore.get("ALL_SUBSCRIPTIONS_KEY");
        if (subscriptions == null) {
            subscriptions = new ArrayList<>();
            cacheStore.put("ALL_SUBSCRIPTIONS_KEY", subscriptions);
        }
    }

    private void updateUserSubscriptions(List<Slot> list) {
        // For example, a slot with code C and name P adds C, and if a package named P has tags T1
        // and T2, those are added too.
        for (Slot slot : list) {
            userSubscriptionIds.add(slot.getCode());
            Asset sub = findById(slot.getName());
            if (sub != null && !AppUtils.isCollectionEmpty(sub.getTags())) {
                userSubscriptionIds.addAll(sub.getTags());
            }
        }
    }
}
