/*
 * A screen that lists rewind entries in a two-column grid under a filter and sort header, with
 * pull-to-refresh. initViews reads the Section from the arguments, sets up the grid, and calls
 * applyConfig, which wires the header and starts the first load. The repository answers through
 * onSuccess or onFailure. Sorting happens locally in sortAndShow, which creates the adapter on
 * first use and then only replaces its items. onDestroyView drops the repository, list and
 * adapter, so a rebuilt view starts again from initViews.
 */
package net.telmeria.rockettv.view.rewind;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Bind;

import java.util.ArrayList;
import java.util.Collections;

import net.telmeria.http.model.ApiError;
import net.telmeria.rockettv.R;
import net.telmeria.rockettv.api.ResponseListener;
import net.telmeria.rockettv.session.RewindRepository;
import net.telmeria.rockettv.model.ApiEndpoint;
import net.telmeria.rockettv.model.EpgEntry;
import net.telmeria.rockettv.model2.Banner;
import net.telmeria.rockettv.model2.ContentItem;
import net.telmeria.rockettv.model2.Section;
import net.telmeria.rockettv.view.UiUtils;
import net.telmeria.rockettv.view.base.BaseFragment;
import net.telmeria.rockettv.view.base.HeaderViewFilterSort;
import net.telmeria.rockettv.view.base.SelectableRecyclerAdapter;
import net.telmeria.rockettv.view.custom.RocketSwipeRefreshLayout;

public class RewindFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener,
        ResponseListener, HeaderViewFilterSort.FilterSortListener, SelectableRecyclerAdapter.ItemSelectListener {

    @Bind(R.id.filter_sort_header)
    HeaderViewFilterSort filterSortView;
    @Bind(R.id.rewind_loading_view)
    ProgressBar loadingView;
    @Bind(R.id.rewind_recycler)
    RecyclerView rewindRecycler;
    @Bind(R.id.rewind_empty_view)
    TextView emptyView;
    @Bind(R.id.rewind_recycler_swipe)
    RocketSwipeRefreshLayout swipeRefreshLayout;

    private RewindRepository dataManager;
    /**
     * Stays null until the first successful response, and sortAndShow does nothing while it is
     * null.
     */
    private ArrayList<EpgEntry> rewinds;
    private RewindAdapter adapter;

    /**
     * The Section travels in the arguments Bundle so it survives fragment recreation; initViews
     * reads it back under the same key.
     */
    public static RewindFragment newInstance(Section configProvider) {
        RewindFragment rewindFragment = new RewindFragment();
        Bundle args = new Bundle();
        args.putSerializable("CONFIG_PROVIDER", configProvider);
        rewindFragment.setArguments(args);
        return rewindFragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_rewind;
    }

    @Override
    protected void initViews() {
        // The returned RewindRepository is the object every later load and refresh goes through.
        dataManager = RewindRepository.isSessionExpired();
        emptyView.setText(translateRes(R.string.rewind_empty));

        Section configProvider = (Section) getArguments().getSerializable("CONFIG_PROVIDER");

        // Without a Section no layout manager, header listener or load is set up, so the list
        // stays empty.
        if (configProvider != null) {
            // The two spans match the span count of 2 that RewindAdapter uses to size posters.
            GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 2);
            rewindRecycler.setLayoutManager(gridLayoutManager);
            rewindRecycler.setHasFixedSize(true);
            applyConfig(configProvider);
            swipeRefreshLayout.setOnRefreshListener(this);
        }
    }

    /**
     * Only replaces arguments; initViews reads them later, so calling this after setup has no
     * visible effect until the view is rebuilt.
     */
    public void setConfig(Section section) {
        Bundle args = new Bundle();
        args.putSerializable("CONFIG_PROVIDER", section);
        setArguments(args);
    }

    public void applyConfig(Section configProvider) {
        // The listener is set before loadContent so that the selected filter read during loading
        // comes from the configured header.
        filterSortView.setGroup(configProvider, null);
        filterSortView.setSelectionListener(this);
        loadContent();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adapter != null) {
            // Rebinds every visible cell when the screen returns, since bindCell reads the channel
            // cache and the schedule progress again.
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Goes through onBackPressed so that a drop-down left open is closed when the fragment
        // pauses.
        onBackPressed();
    }

    @Override
    public boolean onBackPressed() {
        if (filterSortView.isDropDownOpen()) {
            filterSortView.toggleDropDown();
            return true;
        }
        return super.onBackPressed();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        dataManager = null;
        rewinds = null;
        adapter = null;
    }

    @Override
    public void onFilterSelected(ContentItem filterEvent) {
        // The filter's source drives the request, so a new filter loads its own list.
        loadContent();
    }

    @Override
    public void onSortingSelected(Banner configInfo) {
        // Only reorders the list already loaded. No new request is made.
        sortAndShow();
    }

    @Override
    public void onItemSelected(int position, SelectableRecyclerAdapter.ItemHolder itemHolder) {
        // The position indexes the adapter, and the entry is cast to EpgEntry.
        EpgEntry entry = (EpgEntry) adapter.getItem(position);
        UiUtils.openChannelItem(getActivity(), entry, itemHolder);
    }

    @Override
    public void onFailure(ApiEndpoint tag) {
        // During a pull-to-refresh the current list stays on screen. Otherwise the items are
        // cleared and the loading indicator shows in place of the empty text.
        if (!swipeRefreshLayout.isRefreshing()) {
            if (adapter != null)
                adapter.clearItems();
            loadingView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onSuccess(ApiEndpoint endpoint, Object response, ApiError error) {
        // Responses that arrive while the fragment is not visible are dropped, and the loading and
        // refresh indicators are left as they were.
        if (!isVisible()) {
            return;
        }
        loadingView.setVisibility(View.GONE);
        if (error != null) {
            UiUtils.showError(error, getContext());
        } else {
            // A successful response must be an ArrayList of EpgEntry, or this cast fails. On the
            // error path the previously loaded list is kept.
            rewinds = (ArrayList<EpgEntry>) response;
            emptyView.setVisibility(rewinds.isEmpty() ? View.VISIBLE : View.GONE);
            sortAndShow();
        }
        swipeRefreshLayout.setRefreshing(false);
    }

    private void loadContent() {
        dataManager.loadRewindFiltered(filterSortView.getSelectedFilter(), false, this);
    }

    private void sortAndShow() {
        // Nothing loaded yet, e.g. sorting changed before the first response
        if (rewinds == null) {
            return;
        }
        // The selected sorting's value decides the order. A value that matches none of the three
        // cases leaves the list in the order it arrived.
        switch (filterSortView.getSelectedSorting().getImageUrl()) {
            case "LATEST":
                Collections.sort(rewinds, new EpgEntry.LatestFirstComparator());
                break;
            case "A_TO_Z":
                Collections.sort(rewinds, new EpgEntry.StartLabelComparator());
                break;
            case "SOON_TO_EXPIRE":
                Collections.sort(rewinds, new EpgEntry.StartTimeComparator());
                break;
        }

        if (adapter == null) {
            // The second argument true puts the adapter's holders in grid sizing, matching the
            // GridLayoutManager.
            adapter = new RewindAdapter(rewinds, true);
            adapter.setSelectionListener(this);
            rewindRecycler.setAdapter(adapter);
        } else {
            adapter.updateItems(rewinds);
        }
    }

    @Override
    public void onRefresh() {
        // Sends the same filtered request as loadContent, but with the boolean flag set to true.
        dataManager.loadRewindFiltered(filterSortView.getSelectedFilter(), true, this);
    }
}
