/*
 * Shows the results of a text search launched through the system search intent, as a two-column
 * grid under a filter and sort header. init trims the query, resolves which screen started the
 * search, builds the list and header, starts the search with this activity as listener, and stores
 * the query in recent suggestions. Each onSuccess callback appends its list to allResults; after
 * the third callback the loading indicator is hidden, the empty state is chosen and the caller's
 * default filter is selected. Filter or sort changes rebuild visibleResults from allResults and
 * hand it to the adapter.
 */
package net.telmeria.rockettv.view.search;

import android.app.Activity;
import android.app.SearchManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Bind;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import net.telmeria.http.model.ApiError;
import net.telmeria.rockettv.R;
import net.telmeria.rockettv.api.ResponseListener;
import net.telmeria.rockettv.session.ConfigManager;
import net.telmeria.rockettv.session.SearchRepository;
import net.telmeria.rockettv.session.WatchlistManager;
import net.telmeria.rockettv.model.ApiEndpoint;
import net.telmeria.rockettv.model.EpgEntry;
import net.telmeria.rockettv.model.Shelf;
import net.telmeria.rockettv.model2.Banner;
import net.telmeria.rockettv.model2.ContentItem;
import net.telmeria.rockettv.media.EpisodeItem;
import net.telmeria.rockettv.media.MediaItem;
import net.telmeria.rockettv.media.SeriesItem;
import net.telmeria.rockettv.util.AppUtils;
import net.telmeria.rockettv.util.Localization;
import net.telmeria.rockettv.view.PlaybackHelper;
import net.telmeria.rockettv.view.UiUtils;
import net.telmeria.rockettv.view.base.BaseActivity;
import net.telmeria.rockettv.view.base.HeaderViewFilterSort;
import net.telmeria.rockettv.view.base.SelectableRecyclerAdapter;
import net.telmeria.rockettv.view.tvseries.TvSeriesDetailsActivity;
import net.telmeria.rockettv.view.vod.MovieDetailsActivity;

public class SearchResultsActivity extends BaseActivity implements ResponseListener, HeaderViewFilterSort.FilterSortListener,
        SelectableRecyclerAdapter.ItemSelectListener {
    /**
     * Static handoff for the caller when the search intent carries no SEARCH_CALLER_CLASS_NAME
     * extra; init clears it once used so a later search does not inherit it.
     */
    public static SearchCaller pendingCaller = null;
    @Bind(R.id.filter_sort_header)
    HeaderViewFilterSort filterSortView;
    @Bind(R.id.search_results_loading_view)
    ProgressBar loadingView;
    @Bind(R.id.search_results_recycler)
    RecyclerView resultsRecycler;
    @Bind(R.id.search_results_empty_view)
    TextView emptyView;
    // All search results received from the server
    private List<Object> allResults;
    // List of currently visible results
    private List<Object> visibleResults;
    // Recycler adapter to display the list of items
    private SearchResultsAdapter adapter;
    /**
     * Resolved once in init and never null after a handled ACTION_SEARCH, falling back to NON.
     */
    private SearchCaller searchCaller;
    private String query;
    /**
     * Counts onSuccess callbacks since runSearch; the value 3 marks the search as complete.
     */
    private int loadedCount;

    /**
     * Returns the component of an explicit Intent for this class without starting anything.
     */
    public static ComponentName getComponentName(Activity activity) {
        return new Intent(activity, SearchResultsActivity.class).getComponent();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_search_results;
    }

    @Override
    protected void init(Bundle bundle) {
        allResults = new ArrayList<>();
        visibleResults = new ArrayList<>();
        Intent intent = getIntent();
        // Only ACTION_SEARCH intents are handled; any other action leaves the lists empty, with no
        // adapter set up and no search run.
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            query = intent.getStringExtra(SearchManager.QUERY);
            // Trimmed so the title, the search request and the saved history all use the same text
            // without surrounding spaces.
            query = query.trim();
            // The intent extra takes priority over pendingCaller, which in turn takes priority
            // over the NON default.
            searchCaller = ((SearchCaller) intent.getSerializableExtra("SEARCH_CALLER_CLASS_NAME"));
            if (searchCaller == null && pendingCaller != null) {
                searchCaller = pendingCaller;
                pendingCaller = null;
            }
            if (searchCaller == null) {
                searchCaller = SearchCaller.NON;
            }
            setTitle(query);
            // Order matters: setupResultsList formats the empty text with the query and creates
            // the adapter, and setupFilterSort installs the header, both before runSearch can
            // deliver callbacks that use them.
            setupResultsList();
            setupFilterSort();
            runSearch();
            saveRecentQuery();
        }

    }

    /**
     * Reports the caller resolved in init.
     */
    @Override
    protected SearchCaller getSearchType() {
        return searchCaller;
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open filter/sort drop-down; only a later press leaves the screen.
        if (filterSortView.isDropDownOpen()) {
            filterSortView.toggleDropDown();
        } else {
            super.onBackPressed();
        }

    }

    @Override
    public void onItemSelected(int position, SelectableRecyclerAdapter.ItemHolder holder) {
        // Branches are tested in order, so an item that is an instance of several listed types
        // takes the first matching branch; items of any other type are ignored.
        Object object = adapter.getItem(position);
        if (object instanceof EpgEntry) {
            UiUtils.openChannelItem(this, ((EpgEntry) object), holder);
        } else if (object instanceof EpisodeItem) {
            PlaybackHelper.playFirstEpisode(((EpisodeItem) object).getTitle(), this);
        } else if (object instanceof SeriesItem) {
            startActivity(TvSeriesDetailsActivity.createIntent(SearchResultsActivity.this, ((SeriesItem) object).getTitle()));
        } else if (object instanceof MediaItem) {
            startActivity(MovieDetailsActivity.createIntent(this, ((MediaItem) object).getTitle()));
        } else if (object instanceof Shelf) {
            UiUtils.openCrewMovies(SearchResultsActivity.this, ((Shelf) object), holder);
        }
    }

    private void runSearch() {
        // Resets the callback count before the request so the completion check in onSuccess starts
        // from zero; results come back through onSuccess and onFailure on this activity.
        loadedCount = 0;
        SearchRepository.isSessionExpired().search(query, this);
    }

    private void saveRecentQuery() {
        // Mode 1 and this authority must match SearchSuggestionProvider's setupSuggestions call;
        // SearchHistoryLimited trims stored history to the configured preview count instead of the
        // size it is asked for.
        SearchHistoryLimited suggestions = new SearchHistoryLimited(SearchResultsActivity.this,
                "net.telmeria.rockettv.view.search.SearchSuggestionProvider",
                1, ConfigManager.getInstance().getPreviewCount());
        suggestions.saveRecentQuery(query, null);
    }

    private void setupResultsList() {
        // The empty-state message embeds the query and stays hidden until all three responses are
        // in.
        emptyView.setText(String.format(translateRes(R.string.search_results_empty), query));
        emptyView.setVisibility(View.GONE);
        // Two vertical columns, matching the columnCount of 2 that SearchResultsAdapter passes to
        // its cell binders; GAP_HANDLING_NONE keeps items where they were laid out instead of
        // moving them to fill gaps.
        StaggeredGridLayoutManager manager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        manager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
        resultsRecycler.setLayoutManager(manager);
        // Tells RecyclerView that adapter changes do not alter the recycler's own size, so it can
        // skip relaying out the recycler itself.
        resultsRecycler.setHasFixedSize(true);
        // The adapter copies allResults into its own list, so later additions to allResults only
        // appear after replaceItems.
        adapter = new SearchResultsAdapter(allResults);
        resultsRecycler.setAdapter(adapter);
        adapter.setClickListener(this);
    }

    private void setupFilterSort() {
        filterSortView.setFiltersAndSortings(buildFilters(), buildSorts());
        filterSortView.setSelectionListener(this);
    }

    /**
     * Builds the filter list for the Search screen.
     */
    private List<ContentItem> buildFilters() {
        // Each filter's ID goes in the title, which applyFiltersAndSort, defaultFilterId and
        // onFilterSelected compare against; the description carries the second string.
        List<ContentItem> filters = new ArrayList<>(5);
        ContentItem filter;
        filter = new ContentItem();
        filter.setTitle("SEARCH_FILTER_ID_ALL");
        filter.setDescription("search_filter_all");
        filters.add(filter);
        filter = new ContentItem();
        filter.setTitle("SEARCH_FILTER_ID_VOD");
        filter.setDescription("search_filter_vod");
        filters.add(filter);
        filter = new ContentItem();
        filter.setTitle("SEARCH_FILTER_ID_CREW");
        filter.setDescription("search_filter_crew");
        filters.add(filter);
        filter = new ContentItem();
        filter.setTitle("SEARCH_FILTER_ID_REWIND");
        filter.setDescription("search_filter_rewind");
        filters.add(filter);
        return filters;
    }

    private List<Banner> buildSorts() {
        // Each sort's ID goes in imageUrl, which applyFiltersAndSort switches on; the title
        // carries the second string.
        List<Banner> sorts = new ArrayList<>(3);
        Banner sort;
        sort = new Banner();
        sort.setImageUrl("SEARCH_SORT_ID_LATEST");
        sort.setTitle("search_sort_latest");
        sorts.add(sort);
        sort = new Banner();
        sort.setImageUrl("SEARCH_SORT_ID_A_Z");
        sort.setTitle("search_sort_a_to_z");
        sorts.add(sort);
        sort = new Banner();
        sort.setImageUrl("SEARCH_SORT_ID_WATCHLIST");
        sort.setTitle("search_sort_added_to_watchlist");
        sorts.add(sort);
        return sorts;
    }

    @Override
    public void onFailure(ApiEndpoint endpoint) {
        loadingView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onSuccess(ApiEndpoint endpoint, Object response, ApiError error) {
        // Every response, empty or not, counts toward the three needed for completion; for example
        // responses of 4, 0 and 2 items leave allResults with 6 items once loadedCount reaches 3.
        loadedCount++;
        if (loadedCount == 3) {
            loadingView.setVisibility(View.GONE);
        }
        // Raw cast, so the response must be a List; an empty response adds nothing.
        List list = ((List) response);
        if (!AppUtils.isCollectionEmpty(list)) {
            allResults.addAll(list);
            // Only a NON caller sees results as they arrive; for other callers the adapter is not
            // updated here, and a default filter is selected once all three responses are in.
            if (searchCaller == SearchCaller.NON) {
                adapter.replaceItems(allResults);
            }
        }

        if (loadedCount == 3) {
            loadingView.setVisibility(View.GONE);
            // With no results at all, the filter/sort header is disabled and the empty message
            // shown.
            if (AppUtils.isCollectionEmpty(allResults)) {
                UiUtils.setViewEnabled(filterSortView, false);
                emptyView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.GONE);
            }
            // ALL is never selected explicitly; NON maps to it and its unfiltered list is already
            // showing.
            String defaultFilterId = defaultFilterId();
            if (!defaultFilterId.equals("SEARCH_FILTER_ID_ALL")) {
                filterSortView.selectFilter(defaultFilterId);
            }
        }
    }

    /**
     * Gets the initial filter ID when the Search screen is first displayed.
     * Depends on how the Search screen is called.
     */
    private String defaultFilterId() {
        String filterId;
        // Maps each caller to a filter ID; for example REWIND gives SEARCH_FILTER_ID_REWIND, and
        // NON falls to the default ALL.
        switch (searchCaller) {
            case VOD_OR_LIVE:
                filterId = "SEARCH_FILTER_ID_VOD";
                break;
            case REWIND:
                filterId = "SEARCH_FILTER_ID_REWIND";
                break;
            case CREW:
                filterId = "SEARCH_FILTER_ID_CREW";
                break;
            default:
                filterId = "SEARCH_FILTER_ID_ALL";
        }
        return filterId;
    }

    @Override
    public void onFilterSelected(ContentItem filter) {
        // The list is rebuilt from whatever the header reports as selected, not from the filter
        // argument.
        applyFiltersAndSort();
        // Watchlist sort is unavailable for crew results
        filterSortView.setSortingEnabled("SEARCH_SORT_ID_WATCHLIST", !filter.getTitle().equals("SEARCH_FILTER_ID_CREW"));
    }

    @Override
    public void onSortingSelected(Banner sort) {
        applyFiltersAndSort();
    }

    // Searches the visible results for items that are added to the watchlist
    // and moves them to the top of the list.
    private void moveWatchlistToFront() {
        WatchlistManager watchlist = WatchlistManager.getInstance();
        ArrayList<Object> watchlisItems = new ArrayList<>();
        Iterator<Object> iter = visibleResults.iterator();
        String url;
        while (iter.hasNext()) {
            // Reset for each item; a Shelf or any other type passes a null key to isInWatchlist.
            url = null;
            Object item = iter.next();
            if (item instanceof EpgEntry) {
                url = ((EpgEntry) item).getUrl();
            } else if (item instanceof MediaItem) {
                url = ((MediaItem) item).getTitle();
            }
            // Removing through the iterator avoids ConcurrentModificationException, and both
            // groups keep their relative order, so [A, B*, C, D*] with the starred items in the
            // watchlist becomes [B, D, A, C].
            if (watchlist.isInWatchlist(url)) {
                // Item is in watchlist: remove it from the list and move it to a temporary list
                iter.remove();
                watchlisItems.add(item);
            }
        }
        // Insert all watchlisted items at the top
        visibleResults.addAll(0, watchlisItems);
    }

    /**
     * Applies the filter and sort option selected by the user to the results currently displayed.
     */
    private void applyFiltersAndSort() {
        ContentItem filter = filterSortView.getSelectedFilter();
        Banner sort = filterSortView.getSelectedSorting();
        // Starts again from every result on each call, so filters replace each other instead of
        // stacking.
        visibleResults.clear();
        visibleResults.addAll(allResults);
        // Only the branch for the selected filter advances this iterator; the default branch keeps
        // every item.
        Iterator<Object> iter = visibleResults.iterator();
        switch (filter.getTitle()) {
            case "SEARCH_FILTER_ID_VOD":
                // Remove any items that are not VOD movies
                while (iter.hasNext()) {
                    if (!(iter.next() instanceof MediaItem)) {
                        iter.remove();
                    }
                }
                break;
            case "SEARCH_FILTER_ID_REWIND":
                // Remove any items that are not rewind programs
                while (iter.hasNext()) {
                    if (!(iter.next() instanceof EpgEntry)) {
                        iter.remove();
                    }
                }
                break;
            case "SEARCH_FILTER_ID_CREW":
                // Remove any items that are not Crew (Shelf) objects
                while (iter.hasNext()) {
                    if (!(iter.next() instanceof Shelf)) {
                        iter.remove();
                    }
                }
                break;
            default:
                // No filter
        }
        // An ID matching none of the cases leaves the filtered order unchanged, as LATEST does.
        switch (sort.getImageUrl()) {
            case "SEARCH_SORT_ID_LATEST":
                // Keep the order received from the server
                break;
            case "SEARCH_SORT_ID_A_Z":
                Collections.sort(visibleResults, new TitleComparator());
                break;
            case "SEARCH_SORT_ID_WATCHLIST":
                moveWatchlistToFront();
                break;
        }
        // The adapter copies visibleResults, so the next rebuild of this list does not change what
        // is displayed until replaceItems runs again.
        adapter.replaceItems(visibleResults);
    }

    /**
     * Orders results by the string each type exposes through Localization.localize. Any
     * other type is compared by toString(). The comparison is case-sensitive and uses
     * String.compareTo.
     */
    public static class TitleComparator implements Comparator {
        /**
         * Looked up once per comparator, and applyFiltersAndSort creates a new comparator on every
         * A-Z sort.
         */
        private Localization formatter = Localization.getInstance();

        @Override
        public int compare(Object item1, Object item2) {
            // Type checks run in order, so an item that is both an EpgEntry and one of the later
            // types is named by getName.
            String name1 = ((item1 instanceof EpgEntry) ? formatter.localize(((EpgEntry) item1).getName()) :
                    ((item1 instanceof MediaItem) ? formatter.localize(((MediaItem) item1).getPoster()) :
                            ((item1 instanceof Shelf) ? formatter.localize(((Shelf) item1).getHeading()) :
                                    item1.toString())));
            String name2 = ((item2 instanceof EpgEntry) ? formatter.localize(((EpgEntry) item2).getName()) :
                    ((item2 instanceof MediaItem) ? formatter.localize(((MediaItem) item2).getPoster()) :
                            ((item2 instanceof Shelf) ? formatter.localize(((Shelf) item2).getHeading()) :
                                    item2.toString())));
            // Names starting with an uppercase ASCII letter sort before lowercase ones, for
            // example Zebra before apple, because compareTo compares UTF-16 code units.
            return name1.compareTo(name2);
        }

    }

}
