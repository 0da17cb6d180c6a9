/*
 * Home carousel of the user's watchlist, backed by WatchlistManager rather than the section's
 * ApiSource. Loading, reloading on resume and the initial backing list all come from the manager.
 * When the watchlist is empty it shows an inflated empty-state view instead of hiding the section.
 * It opens item details on click and has no banner.
 */
package net.telmeria.rockettv.view.home;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.telmeria.rockettv.R;
import net.telmeria.rockettv.session.WatchlistManager;
import net.telmeria.rockettv.model.ApiEndpoint;
import net.telmeria.rockettv.model.ContentItem;
import net.telmeria.rockettv.model2.ApiSource;
import net.telmeria.rockettv.model2.Program;
import net.telmeria.rockettv.view.UiUtils;
import net.telmeria.rockettv.view.base.SelectableRecyclerAdapter;
import net.telmeria.rockettv.view.watchlist.WatchlistAdapter;

public class WatchlistCarouselFragment extends HomeCarouselFragmentBase<ContentItem>
        implements WatchlistAdapter.WatchlistItemListener {

    private WatchlistAdapter adapter;

    public static WatchlistCarouselFragment newInstance(Program sectionConfig) {
        WatchlistCarouselFragment fragment = new WatchlistCarouselFragment();
        Bundle args = new Bundle();
        args.putSerializable(SECTION_CONFIG, sectionConfig);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initViews() {
        super.initViews();
        // Applied after super.initViews, using the same height dimension as the rewind carousel.
        getCarouselRecyclerView().setMinimumHeight(getResources().getDimensionPixelSize(R.dimen.watchlist_hor_scroll_height));
    }

    @Override
    protected void loadSection(ApiSource source) {
        // The source argument is not used. The manager loads the list and reports back to this
        // fragment as its ResponseListener.
        WatchlistManager.getInstance().loadWatchlist(this);
    }

    @Override
    protected RecyclerView.Adapter createAdapter(List<ContentItem> items) {
        adapter = new WatchlistAdapter(items, false);
        adapter.setItemListener(this);
        return adapter;
    }

    @Override
    protected void updateAdapter(List<ContentItem> movies) {
        // replaceItems receives the list passed to showItems, already trimmed to the column count
        // by onSuccess.
        adapter.replaceItems(movies);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads only while the manager marks the list dirty, so a plain return to the screen
        // does not fetch again.
        if (WatchlistManager.getInstance().isDirty()) {
            WatchlistManager.getInstance().loadWatchlist(this);
        }
    }

    @Override
    protected View createEmptyView(ViewGroup container) {
        // Inflated with attachToRoot false because the base class adds it to the holder at index 0
        // itself, and removes it again when items arrive.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.watchlist_empty_view, container, false);
        ((TextView)view.findViewById(R.id.empty_watchlist_header)).setText(translateRes(R.string.home_watchlist_empty_header));
        ((TextView)view.findViewById(R.id.empty_watchlist_content)).setText(translateRes(R.string.home_watchlist_empty_message));
        ((ImageView)view.findViewById(R.id.empty_watchlist_banner)).setImageResource(R.drawable.watchlist_empty_banner);
        return view;
    }

    @Override
    protected boolean hasBanner() {
        return false;
    }

    @Override
    protected void showBanner(ContentItem item) {
    }

    @Override
    protected void onBannerItemClicked(ContentItem item) {
    }

    @Override
    protected ArrayList<ContentItem> createItemList() {
        // The base class clears and refills this list in showItems, so whatever instance the
        // manager returns here is edited in place.
        return WatchlistManager.getInstance().getWatchlist();
    }

    @Override
    public void onFailure(ApiEndpoint endpoint) {
        // Nothing changes while the fragment is not visible. Otherwise the loader stays on when
        // the adapter is empty or the manager still reports dirty. Example: 3 items and dirty
        // shows it; 3 items and clean hides it.
        if (isVisible()) {
            carouselLoadingView.setVisibility(adapter.getItemCount() == 0 || WatchlistManager.getInstance().isDirty() ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onItemClicked(int position, SelectableRecyclerAdapter.ItemHolder itemHolder) {
        // The adapter item at the clicked position opens its details screen, with the holder
        // passed along to UiUtils.
        ContentItem item = adapter.getItem(position);
        UiUtils.openItemDetails(getActivity(), item, itemHolder);
    }

    @Override
    public void onItemDeleted(ContentItem item) {
    }

}
