/*
 * Shows the user's watchlist in a two-column staggered grid, with a filter and sort header, an
 * empty-state text and pull-to-refresh. initViews first renders the list cached by
 * WatchlistManager, then asks the manager for a fresh one with this fragment as listener.
 * onFailure marks the request as running and may show the spinner; onSuccess ends it and passes
 * the list to updateItems. updateItems stores the full list in items, and applyFilterAndSort
 * derives filteredItems from it using the header's current choices before giving them to the
 * adapter. Edit mode, toggled from the menu, shows delete overlays, and deletions come back
 * through onItemDeleted.
 */
package net.telmeria.rockettv.view.watchlist;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Bind;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.telmeria.http.model.ApiError;
import net.telmeria.rockettv.R;
import net.telmeria.rockettv.api.ResponseListener;
import net.telmeria.rockettv.session.WatchlistManager;
import net.telmeria.rockettv.model.ApiEndpoint;
import net.telmeria.rockettv.model.ContentItem;
import net.telmeria.rockettv.model2.Banner;
import net.telmeria.rockettv.model2.Section;
import net.telmeria.rockettv.util.AppUtils;
import net.telmeria.rockettv.view.UiUtils;
import net.telmeria.rockettv.view.base.BaseFragment;
import net.telmeria.rockettv.view.base.HeaderViewFilterSort;
import net.telmeria.rockettv.view.base.SelectableRecyclerAdapter;
import net.telmeria.rockettv.view.custom.RocketSwipeRefreshLayout;

public class WatchListFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener,
        ResponseListener, HeaderViewFilterSort.FilterSortListener, WatchlistAdapter.WatchlistItemListener {
    /**
     * Bundle key under which the Section that configures the filter header is stored.
     */
    private static final String CONFIG_PROVIDER = "CONFIG_PROVIDER";

    @Bind(R.id.watchlist_loading_view)
    ProgressBar loadingView;

    @Bind(R.id.watchlist_recycler)
    RecyclerView watchlistRecycler;

    @Bind(R.id.watchlist_empty_view)
    TextView emptyView;

    @Bind(R.id.watchlist_recycler_refresh)
    RocketSwipeRefreshLayout swipeRefreshLayout;

    @Bind(R.id.filter_sort_header)
    HeaderViewFilterSort filterSortView;

    private WatchlistAdapter adapter;
    private MenuItem editMenuItem;
    private WatchlistManager watchlistManager;

    /**
     * Set in onFailure and cleared in onSuccess. onResume skips a reload while it is true, so
     * coming back to the screen during a request does not start a second one.
     */
    private boolean isLoading;

    /**
     * items is the full list from the manager. filteredItems is the subset, in display order, last
     * handed to the adapter; applyFilterAndSort rebuilds it.
     */
    private List<ContentItem> items;
    private List<ContentItem> filteredItems;

    /**
     * The Section travels in the arguments bundle, so it survives the system recreating the
     * fragment.
     */
    public static WatchListFragment newInstance(Section configProvider) {
        WatchListFragment fragment = new WatchListFragment();
        Bundle argument = new Bundle();
        argument.putSerializable(CONFIG_PROVIDER, configProvider);
        fragment.setArguments(argument);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu is not called and the edit menu item never exists.
        setHasOptionsMenu(true);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_watch_list;
    }

    @Override
    protected void initViews() {
        watchlistManager = WatchlistManager.getInstance();

        emptyView.setText(translateRes(R.string.watchlist_empty));

        // Without a Section nothing below runs: no layout manager, no first load and no refresh
        // listener, so the list stays blank.
        Section configProvider = (Section) getArguments().getSerializable(CONFIG_PROVIDER);
        if (configProvider != null) {
            StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
            watchlistRecycler.setLayoutManager(layoutManager);
            watchlistRecycler.setHasFixedSize(true);

            // The header must be configured before updateItems, because applyFilterAndSort reads
            // its selected filter and sorting.
            setFilterConfig(configProvider);

            // first display cache
            updateItems(watchlistManager.getWatchlist());

            // fire watchlist request
            loadWatchlist();

            swipeRefreshLayout.setOnRefreshListener(this);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_watchlist, menu);

        // Kept so that onOptionsItemSelected can match it by identity and toggleEditMode can swap
        // its icon.
        editMenuItem = menu.findItem(R.id.menu_item_edit);
        editMenuItem.setTitle(translateRes(R.string.watchlist_menu_edit));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean consumed;

        if (item == editMenuItem) {
            toggleEditMode();

            consumed = true;
        } else {
            consumed = super.onOptionsItemSelected(item);
        }

        return consumed;
    }

    @Override
    public void onResume() {
        super.onResume();

        if (!isLoading) {
            // A reload happens when nothing has been loaded yet, the list is empty, or the manager
            // reports its data as dirty.
            if (items == null || items.isEmpty() || watchlistManager.isDirty()) {
                loadWatchlist();
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Cleared so that the next initViews builds a new adapter for the new RecyclerView
        // instead of reusing one bound to the destroyed views. filteredItems is kept and reused.
        adapter = null;
        watchlistManager = null;
        items = null;
    }

    /**
     * This replaces the whole arguments bundle. It only takes effect the next time initViews
     * reads it.
     */
    public void setConfigProvider(Section section) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(CONFIG_PROVIDER, section);
        this.setArguments(bundle);
    }

    @Override
    public boolean onBackPressed() {
        boolean consumed;

        // Back first leaves edit mode, then closes an open filter drop-down. Only when neither
        // applies does it fall through to the base behaviour.
        if (adapter != null && adapter.isEditMode()) {
            toggleEditMode();
            consumed = true;
        } else if (filterSortView.isDropDownOpen()) {
            filterSortView.toggleDropDown();
            consumed = true;
        } else {
            consumed = super.onBackPressed();
        }

        return consumed;
    }

    @Override
    public void onFilterSelected(net.telmeria.rockettv.model2.ContentItem filter) {
        // The argument is not used; applyFilterAndSort reads the current selection from the
        // header. With no items there is nothing to filter, so nothing happens.
        if (!AppUtils.isCollectionEmpty(items)) {
            applyFilterAndSort();
        }
    }

    @Override
    public void onSortingSelected(Banner banner) {
        if (!AppUtils.isCollectionEmpty(items)) {
            applyFilterAndSort();
        }
    }

    @Override
    public void onFailure(ApiEndpoint endpoint) {
        // Works only while the fragment is visible. It sets isLoading and shows the spinner unless
        // the swipe spinner is already showing progress. Because && binds tighter than ||, a dirty
        // manager shows the spinner even before any adapter exists; otherwise the adapter must
        // exist and be empty.
        if (isVisible()) {
            isLoading = true;

            if (adapter != null && adapter.getItemCount() == 0 || watchlistManager.isDirty()) {
                if (!swipeRefreshLayout.isRefreshing()) {
                    loadingView.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Runs for both outcomes. An error shows a message and leaves the current items on screen. In
     * every case, loading and refreshing end here; a hidden fragment only ends the loading, so its
     * next resume loads again.
     */
    @Override
    public void onSuccess(ApiEndpoint endpoint, Object data, ApiError error) {
        isLoading = false;
        if (isVisible()) {
            loadingView.setVisibility(View.GONE);

            if (error != null) {
                UiUtils.showError(error, getContext());
            } else {
                // Unchecked cast: the response data for this request is taken to be a list of
                // ContentItem.
                List<ContentItem> items = (List<ContentItem>) data;
                updateItems(items);
            }

            swipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onItemClicked(int pos, SelectableRecyclerAdapter.ItemHolder holder) {
        // pos is an adapter position, so the item is read from the adapter's own copy rather than
        // from filteredItems.
        ContentItem item = adapter.getItem(pos);
        UiUtils.openItemDetails(getActivity(), item, holder);
    }

    @Override
    public void onItemDeleted(ContentItem item) {
        // The adapter has already removed the item from its own list before calling this; here the
        // fragment's two lists catch up, matching by equals. The empty text depends only on the
        // full list, so it stays hidden while other items remain, even if the current filter shows
        // none of them.
        items.remove(item);
        filteredItems.remove(item);
        if (items.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    private void updateItems(List<ContentItem> newItems) {
        // A null on either side always counts as a change. Otherwise an equal list is skipped, so
        // the cached list shown by initViews is not rebuilt when the fresh response matches it.
        if (items == null || newItems == null || !items.equals(newItems)) {
            items = newItems;

            if (AppUtils.isCollectionEmpty(items)) {
                emptyView.setVisibility(View.VISIBLE);

                // With no adapter yet, an empty list creates none; the first non-empty list
                // creates it in applyFilterAndSort.
                if (adapter != null) {
                    adapter.clearItems();
                    adapter.notifyDataSetChanged();
                }
            } else {
                emptyView.setVisibility(View.GONE);
                applyFilterAndSort();
            }
        }
    }

    public void setFilterConfig(Section product) {
        // The header is built from the Section, and the fragment registers itself to hear filter
        // and sort choices.
        filterSortView.setGroup(product, null);
        filterSortView.setSelectionListener(this);
    }

    private void loadWatchlist() {
        watchlistManager.loadWatchlist(this);
    }

    private void toggleEditMode() {
        if (adapter != null) {
            // The header drop-down is toggled together with edit mode. The new mode then picks the
            // menu icon and disables the filter header and pull-to-refresh while editing.
            filterSortView.toggleDropDown();
            adapter.toggleEditMode();
            editMenuItem.setIcon(adapter.isEditMode() ? R.drawable.ic_action_edit_watchlist_confirm : R.drawable.ic_action_edit_watchlist);
            UiUtils.setViewEnabled(filterSortView, !adapter.isEditMode());
            swipeRefreshLayout.setEnabled(!adapter.isEditMode());
        }
    }

    private void applyFilterAndSort() {
        // filteredItems is cleared in place, not replaced. The adapter holds its own copy, so this
        // does not change the screen until replaceItems or a new adapter.
        resetFilteredItems();

        net.telmeria.rockettv.model2.ContentItem currentFilter = filterSortView.getSelectedFilter();
        if (currentFilter != null) {
            // The filter is chosen by its title. "ALL" copies every item, "ON_DEMAND" keeps VOD
            // items and "REWIND" keeps LINEAR items; any other title leaves filteredItems empty.
            switch (currentFilter.getTitle()) {
                case "ALL":
                    filteredItems.addAll(items);
                    break;
                case "ON_DEMAND":
                    for (ContentItem item : items) {
                        if (item.getDelivery() == ContentItem.DeliveryType.VOD) {
                            filteredItems.add(item);
                        }
                    }
                    break;
                case "REWIND":
                    for (ContentItem item : items) {
                        if (item.getDelivery() == ContentItem.DeliveryType.LINEAR) {
                            filteredItems.add(item);
                        }
                    }
                    break;
            }
        } else {
            filteredItems.addAll(items);
        }

        Banner currentSort = filterSortView.getSelectedSorting();
        if (currentSort != null) {
            // The sort key is read from the selected Banner's image URL field. A key other than
            // the three below keeps the order the filter produced.
            switch (currentSort.getImageUrl()) {
                case "LATEST":
                    Collections.sort(filteredItems, new ContentItem.ReverseStartTimeComparator());
                    break;

                case "A_TO_Z":
                    Collections.sort(filteredItems, new ContentItem.TitleComparator());
                    break;

                case "SOON_TO_EXPIRE":
                    // on-demand items first, linear items after them, each group sorted on its own
                    List<ContentItem> vodItems = new ArrayList<>();
                    List<ContentItem> liveItems = new ArrayList<>();
                    // Every delivery type other than LINEAR goes into the first group. Example:
                    // V1, L1, V2, L2 becomes V1 and V2 in bookmark order, followed by L1 and L2 in
                    // sort-key order.
                    for (ContentItem item : filteredItems) {
                        if (item.getDelivery() == ContentItem.DeliveryType.LINEAR) {
                            liveItems.add(item);
                        } else {
                            vodItems.add(item);
                        }
                    }

                    Collections.sort(vodItems, new ContentItem.BookmarkComparator());
                    Collections.sort(liveItems, new ContentItem.SortKeyComparator());
                    filteredItems.clear();
                    filteredItems.addAll(vodItems);
                    filteredItems.addAll(liveItems);

                    break;
            }
        }

        // The first non-empty result creates the adapter, which copies filteredItems into its own
        // list. Later results replace that copy, which refreshes the whole grid.
        if (adapter == null) {
            adapter = new WatchlistAdapter(filteredItems, true);
            adapter.setItemListener(this);
            watchlistRecycler.setAdapter(adapter);
        } else {
            adapter.replaceItems(filteredItems);
        }
    }

    private void resetFilteredItems() {
        // One list instance is kept for the fragment's lifetime, including across onDestroyView.
        if (filteredItems == null) {
            filteredItems = new ArrayList<>();
        } else {
            filteredItems.clear();
        }
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh requests the list again; onSuccess turns the refresh spinner off.
        loadWatchlist();
    }
}
