/*
 * Home carousel of rewind EPG entries, with no banner. The base class drives the layout and result
 * handling. This subclass loads entries through RewindRepository, feeds them to a RewindAdapter
 * and opens the chosen channel item on selection. The scroll position is saved on pause and
 * restored on resume.
 */
package net.telmeria.rockettv.view.home;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import java.util.List;

import net.telmeria.rockettv.R;
import net.telmeria.rockettv.session.RewindRepository;
import net.telmeria.rockettv.model.EpgEntry;
import net.telmeria.rockettv.model2.ApiSource;
import net.telmeria.rockettv.model2.Program;
import net.telmeria.rockettv.view.UiUtils;
import net.telmeria.rockettv.view.base.SelectableRecyclerAdapter;
import net.telmeria.rockettv.view.rewind.RewindAdapter;

public class RewindCarouselFragment extends HomeCarouselFragmentBase<EpgEntry>
        implements SelectableRecyclerAdapter.ItemSelectListener {

    private RewindAdapter adapter;
    /**
     * Index of the last fully visible item at the last pause; it starts at 0.
     */
    private int lastVisiblePosition;

    public static RewindCarouselFragment newInstance(Program sectionConfig) {
        RewindCarouselFragment fragment = new RewindCarouselFragment();
        Bundle args = new Bundle();
        args.putSerializable(SECTION_CONFIG, sectionConfig);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initViews() {
        super.initViews();
        // Runs after super.initViews, so the recycler view is already bound and configured. The
        // minimum height stops the row collapsing while it has no entries.
        getCarouselRecyclerView().setMinimumHeight(getResources().getDimensionPixelSize(R.dimen.watchlist_hor_scroll_height));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        adapter = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        // save current position
        lastVisiblePosition = ((LinearLayoutManager) carouselRecyclerView.getLayoutManager()).
                findLastCompletelyVisibleItemPosition();
    }

    @Override
    public void onResume() {
        // super.onResume first refreshes the adapter; then the saved index is scrolled back into
        // view.
        super.onResume();
        // restore current position
        carouselRecyclerView.scrollToPosition(lastVisiblePosition);
    }

    @Override
    protected void loadSection(ApiSource source) {
        // Passes this fragment as the listener, so results arrive in the base class's onSuccess
        // and onFailure.
        RewindRepository.isSessionExpired().loadRewindRange(source, this);
    }

    @Override
    protected RecyclerView.Adapter createAdapter(List<EpgEntry> items) {
        // Kept in a field because updateAdapter and onItemSelected use it. It is created during
        // super.initViews, before loadSection runs.
        adapter = new RewindAdapter(items, false);
        adapter.setSelectionListener(this);
        return adapter;
    }

    @Override
    protected void updateAdapter(List<EpgEntry> movies) {
        adapter.updateItems(movies);
    }

    @Override
    protected boolean hasBanner() {
        return false;
    }

    @Override
    protected void showBanner(EpgEntry item) {
    }

    @Override
    protected void onBannerItemClicked(EpgEntry item) {
    }

    @Override
    public void onItemSelected(int position, SelectableRecyclerAdapter.ItemHolder itemHolder) {
        // The adapter item is cast to EpgEntry and opened, together with its holder, by UiUtils.
        EpgEntry item = (EpgEntry) adapter.getItem(position);
        UiUtils.openChannelItem(getActivity(), item, itemHolder);
    }
}
