/*
 * Shows a section's on-demand titles in a grid under a filter and sort header. newInstance stores
 * the Section and an initial filter id as arguments, and initViews reads them back. applyConfig
 * then sets up the header, series mode, column count and top margin, and loads the grid. A filter
 * or sort change reloads with the header's current selections, the options menu switches between
 * two and three columns, and the load callbacks enable or disable the header and that menu item.
 */
package net.telmeria.rockettv.view.vod;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;

import net.telmeria.rockettv.R;
import net.telmeria.rockettv.model2.Banner;
import net.telmeria.rockettv.model2.ContentItem;
import net.telmeria.rockettv.model2.Section;
import net.telmeria.rockettv.media.MediaItem;
import net.telmeria.rockettv.media.SeriesItem;
import net.telmeria.rockettv.view.UiUtils;
import net.telmeria.rockettv.view.base.BaseFragment;
import net.telmeria.rockettv.view.base.HeaderViewFilterSort;
import net.telmeria.rockettv.view.tvseries.TvSeriesDetailsActivity;

public class VODLandingFragment extends BaseFragment implements HeaderViewFilterSort.FilterSortListener,
        MoviesGridLayout.OnMovieClickListener {
    private static final String EXTRA_CONFIG_PROVIDER = "CONFIG_PROVIDER";
    private static final String EXTRA_INITIAL_FILTER_ID = "INITIAL_FILTER_ID";


    @Bind(R.id.filter_sort_header)
    HeaderViewFilterSort filterSortView;
    @Bind(R.id.vod_landing_movies_grid)
    MoviesGridLayout moviesGrid;

    /**
     * 2 or 3 after applyConfig; 0 before it, which the menu toggle turns into 3.
     */
    private int gridColumns;
    private MenuItem gridSizeMenuItem;
    /**
     * Set by the load callbacks and read each time the options menu is prepared.
     */
    private boolean contentLoaded;


    public static VODLandingFragment newInstance(Section section, String initialFilterId) {

        VODLandingFragment fragment = new VODLandingFragment();

        Bundle arguments = new Bundle();
        arguments.putSerializable(EXTRA_CONFIG_PROVIDER, section);
        arguments.putString(EXTRA_INITIAL_FILTER_ID, initialFilterId);
        fragment.setArguments(arguments);

        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without this the framework does not call onCreateOptionsMenu for this fragment, and
        // gridSizeMenuItem stays null.
        setHasOptionsMenu(true);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_vod_landing;
    }


    @Override
    protected void initViews() {
        Section section = (Section) getArguments().getSerializable(EXTRA_CONFIG_PROVIDER);
        // With no Section argument the grid gets no click listener and nothing is loaded.
        if (section != null) {
            String initialFilterId = getArguments().getString(EXTRA_INITIAL_FILTER_ID);
            moviesGrid.setMovieClickListener(this);
            applyConfig(section, initialFilterId);
        }
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.menu_vod_landing, menu);
        gridSizeMenuItem = menu.findItem(R.id.menu_item_grid_size);
        gridSizeMenuItem.setTitle(translateRes(R.string.movies_grid_menu_columns));
    }


    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // The grid-size item is enabled only once onLoadSucceeded has reported loaded content,
        // so it can't be toggled before content has loaded.
        updateGridIcon();
        UiUtils.setMenuItemEnabled(gridSizeMenuItem, contentLoaded);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;

        if (item.getItemId() == gridSizeMenuItem.getItemId()) {
            // Switches 3 to 2 and any other value to 3, then updates the icon and the grid.
            gridColumns = (gridColumns == 3 ? 2 : 3);
            updateGridIcon();

            moviesGrid.setColumns(gridColumns, true);

            handled = true;

        } else {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }


    @Override
    public void onResume() {
        super.onResume();

        moviesGrid.refreshAdapter();
    }


    @Override
    public void onPause() {
        super.onPause();

        // Reuses the back handling so an open filter/sort drop-down is closed when the fragment
        // pauses; if it is closed, the base class's onBackPressed runs instead, and the result is
        // ignored.
        onBackPressed();
    }


    @Override
    public boolean onBackPressed() {
        boolean handled;

        // An open drop-down takes the back press by closing; only when it is already closed does
        // the base class handle it.
        if (filterSortView.isDropDownOpen()) {
            filterSortView.toggleDropDown();
            handled = true;

        } else {
            handled = super.onBackPressed();
        }

        return handled;
    }


    @Override
    public void onMovieClicked(MediaItem mediaItem) {
        // Series items open the TV series details and every other item opens movie details; both
        // are looked up by title.
        if (mediaItem instanceof SeriesItem) {
            // Display the TV series details activity
            startActivity(TvSeriesDetailsActivity.createIntent(getActivity(), mediaItem.getTitle()));

        } else {
            // Display the movie details activity
            startActivity(MovieDetailsActivity.createIntent(getActivity(), mediaItem.getTitle()));
        }
    }


    @Override
    public void onLoadError() {
        // A failed load disables the header and the grid-size item until a later load succeeds.
        contentLoaded = false;
        UiUtils.setViewEnabled(filterSortView, false);
        UiUtils.setMenuItemEnabled(gridSizeMenuItem, false);
    }


    @Override
    public void onLoadSucceeded() {
        contentLoaded = true;
        UiUtils.setViewEnabled(filterSortView, true);
        UiUtils.setMenuItemEnabled(gridSizeMenuItem, true);
    }


    // FilterSortView implementation
    @Override
    public void onFilterSelected(ContentItem filter) {
        refreshMovies();
    }


    @Override
    public void onSortingSelected(Banner sorting) {
        refreshMovies();
    }


    // Public methods
    public void applyConfig(Section section, String initialFilterId) {
        // Series mode is on only when the section title equals this exact string; any other title
        // turns it off.
        moviesGrid.setTVSeriesMode(section.getTitle().equals("ip://ondemand/tvseries"));

        // The header is set up before the column count below is read from its selected filter.
        filterSortView.setGroup(section, initialFilterId);
        filterSortView.setSelectionListener(this);

        // A grid-mode filter gives 2 columns and any other filter gives 3.
        gridColumns = (filterSortView.getSelectedFilter().isGridMode() ? 2 : 3);
        moviesGrid.setColumns(gridColumns, false);

        // The grid is pushed down by the header height unless the header is GONE, in which case
        // the top margin is 0.
        boolean hasHiddenHeader = (filterSortView.getVisibility() == View.GONE);
        int headerHeight = (hasHiddenHeader ? 0 : getResources().getDimensionPixelSize(
                R.dimen.tv_guide_timeline_height));
        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) moviesGrid.getLayoutParams();
        marginLayoutParams.setMargins(0, headerHeight, 0, 0);
        moviesGrid.setLayoutParams(marginLayoutParams);

        // Rebuilding the menu reruns onPrepareOptionsMenu, so the icon reflects the new column
        // count.
        getActivity().invalidateOptionsMenu();

        refreshMovies();
    }


    /**
     * Replaces the arguments without touching the views; the new Section takes effect the next
     * time initViews runs, whereas applyConfig applies one at once.
     */
    public void setConfigArguments(Section section, String initialFilterId) {
        Bundle arguments = new Bundle();
        arguments.putSerializable(EXTRA_CONFIG_PROVIDER, section);
        // Unlike newInstance, the filter id is stored with putSerializable; getString in
        // initViews still reads it because a String is stored as-is.
        arguments.putSerializable(EXTRA_INITIAL_FILTER_ID, initialFilterId);
        setArguments(arguments);
    }


    // Private methods
    private void refreshMovies() {
        // Each reload uses the header's current filter and sort together, whichever of the two
        // changed.
        moviesGrid.loadMovies(filterSortView.getSelectedFilter(), filterSortView.getSelectedSorting());
    }


    private void updateGridIcon() {
        // 2 columns show the small-grid icon; any other count shows the big one.
        gridSizeMenuItem.setIcon((gridColumns == 2 ? R.drawable.ic_action_grid_small : R.drawable.ic_action_grid_big));
    }
}
