/*
 * Fetches promotion sections, keeps only those tagged for the main home screen, sorts them, and
 * holds the result both in a field and in cacheStore under one key. init seeds the field from
 * cacheStore or with an empty list, loadPromotions sends the request, and the PROMOTIONS cases of
 * parseResponse and applyResult turn the reply into the filtered list.
 */
package net.telmeria.rockettv.session;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.telmeria.rockettv.api.ResponseListener;
import net.telmeria.rockettv.api.parser.ResponseParser;
import net.telmeria.rockettv.model.ApiEndpoint;
import net.telmeria.rockettv.model.HomeSection;
import net.telmeria.rockettv.model.OrderComparator;
import net.telmeria.rockettv.util.AppUtils;

public class PromotionsRepository extends BaseRequest {

    private static PromotionsRepository instance = null;
    private ArrayList<HomeSection> promotions;

    /**
     * Returns the one shared instance and creates it on the first call; the private constructor
     * means there is no other way to get one.
     */
    public static PromotionsRepository isSessionExpired() {
        if (instance == null) {
            instance = new PromotionsRepository();
        }
        return instance;
    }

    private PromotionsRepository() {
    }

    public void loadPromotions(ResponseListener listener) {
        sendRequest(RequestFactory.buildRequest(ApiEndpoint.PROMOTIONS), listener);
    }

    @Override
    protected Object parseResponse(ApiEndpoint endpoint, String responseText) throws Throwable {
        switch (endpoint) {
            case PROMOTIONS:
                return ResponseParser.parsePromotions(responseText);
        }

        // Any endpoint other than PROMOTIONS parses to null.
        return null;
    }

    @Override
    protected void applyResult(ApiEndpoint endpoint, Object result, Object extra) {
        switch (endpoint) {
            case PROMOTIONS:
                List<HomeSection> promotionsList = (List<HomeSection>) result;
                // filterPromotions returns null for a null or empty reply, so after such a load
                // promotions and the cached value are null, unlike after init.
                promotions = filterPromotions(HomeSection.HomeScreen.HOME_MAIN.getValue(), promotionsList);
                cacheStore.put("MAIN_PROMOTIONS_KEY", promotions);
                break;

        }
    }

    @Override
    public void init() {
        // Reuses a list stored by an earlier load, so getPromotions has data before any request
        // finishes.
        promotions = (ArrayList<HomeSection>) cacheStore.get("MAIN_PROMOTIONS_KEY");
        if (promotions == null) {
            promotions = new ArrayList<>();
            cacheStore.put("MAIN_PROMOTIONS_KEY", promotions);
        }
    }

    public List<HomeSection> getPromotions() {
        return promotions;
    }

    private static ArrayList<HomeSection> filterPromotions(String screen, List<HomeSection> promotions) {
        ArrayList<HomeSection> result = null;

        if (!AppUtils.isCollectionEmpty(promotions)) {
            result = new ArrayList<>();
            for (HomeSection section : promotions) {
                // A section is kept only if its tag collection contains the screen value; sections
                // with null tags are skipped.
                if (section.getTags() != null && section.getTags().contains(screen)) {
                    result.add(section);
                }
            }
            // Sorting runs after filtering, so only the matching sections are ordered by
            // OrderComparator.
            Collections.sort(result, new OrderComparator());
        }

        return result;
    }

}
