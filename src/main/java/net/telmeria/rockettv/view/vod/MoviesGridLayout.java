/*
 * Shows a paged grid of MediaItem results for a query and filter. Pages are fetched through
 * MovieManager, or through TvSeriesRepository in TV series mode, with this view as the
 * ResponseListener. loadMovies and onRefresh reset page to -1 and loadNextPage increments it
 * before each request, so the first request asks for page 0. A scroll listener requests the next
 * page near the end of the grid; it is detached on failure, attached after each success, and held
 * back by the loadingMore and reachedEnd flags. Column changes can animate, and clicks and load
 * outcomes go to an OnMovieClickListener.
 */
package net.telmeria.rockettv.view.vod;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.transition.ChangeBounds;
import android.support.transition.Fade;
import android.support.transition.TransitionManager;
import android.support.transition.TransitionSet;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import java.util.ArrayList;

import net.telmeria.http.model.ApiError;
import net.telmeria.rockettv.R;
import net.telmeria.rockettv.api.ResponseListener;
import net.telmeria.rockettv.session.MovieManager;
import net.telmeria.rockettv.session.TvSeriesRepository;
import net.telmeria.rockettv.model.ApiEndpoint;
import net.telmeria.rockettv.model2.Banner;
import net.telmeria.rockettv.model2.ContentItem;
import net.telmeria.rockettv.media.MediaItem;
import net.telmeria.rockettv.view.UiUtils;
import net.telmeria.rockettv.view.base.SelectableRecyclerAdapter;
import net.telmeria.rockettv.view.custom.RocketSwipeRefreshLayout;
import net.telmeria.rockettv.view.home.carousel.MovieCarouselAdapter;

/**
 * Layout containing a recycler view which loads a list of movies page by page.
 *
 * Contains a swipe to refresh indicator
 * and a progress bar which appears when there is an empty list.
 */
public class MoviesGridLayout extends FrameLayout
        implements SwipeRefreshLayout.OnRefreshListener, ResponseListener, SelectableRecyclerAdapter.ItemSelectListener {

    private ProgressBar loadingView;
    private RecyclerView recyclerView;
    private RocketSwipeRefreshLayout swipeRefresh;
    private MovieCarouselAdapter adapter;
    private GridLayoutManager gridLayoutManager;
    private OnMovieClickListener clickListener;

    private ContentItem query;
    private Banner filter;
    /**
     * Index of the last requested page; -1 before the first request.
     */
    private int page;
    /**
     * Set by onRefresh and passed to the load calls. onSuccess clears the old items while it is
     * set, then resets it.
     */
    private boolean refreshing;
    /**
     * Set when a response delivers an empty non-null list; a null result leaves it unchanged.
     */
    private boolean reachedEnd;
    /**
     * Set when the scroll listener starts a page load and cleared in onSuccess, so scrolling
     * requests one page at a time.
     */
    private boolean loadingMore;
    /**
     * Chooses the data source in loadNextPage. It is read on each request, so it should be set
     * before loadMovies is called.
     */
    private boolean tvSeriesMode;

    public MoviesGridLayout(Context context) {
        super(context);
        // Every constructor inflates the same layout through initViews.
        initViews();
    }

    public MoviesGridLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public MoviesGridLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public MoviesGridLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews();
    }

    private void initViews() {
        inflate(getContext(), R.layout.movies_grid_layout, this);
        recyclerView = (RecyclerView) findViewById(R.id.movies_grid_recycler);
        loadingView = (ProgressBar) findViewById(R.id.movies_grid_loading);
        swipeRefresh = (RocketSwipeRefreshLayout) findViewById(R.id.movies_grid_recycler_swipe);

        // The grid starts with three spans. setColumns later keeps the adapter's column count and
        // the span count in step.
        gridLayoutManager = new GridLayoutManager(this.getContext(), 3);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setHasFixedSize(true);
        adapter = new MovieCarouselAdapter(new ArrayList<>(), true);
        recyclerView.setAdapter(adapter);

        // Adapter selections come back to onItemSelected, and swipe pulls come back to onRefresh.
        adapter.setSelectionListener(this);
        swipeRefresh.setOnRefreshListener(this);
    }

    public void setColumns(int columns, boolean animate) {
        // An unchanged count does nothing, so repeated calls do not rebind the grid.
        if (columns != adapter.getColumnCount()) {
            // The number of columns has changed, therefore we animate the transition if requested
            if (animate) {
                TransitionSet set = new TransitionSet();
                ChangeBounds slideTransition = new ChangeBounds();
                slideTransition.setInterpolator(new FastOutSlowInInterpolator());
                slideTransition.setDuration(300L);
                // Growing the grid adds a second transition to the set, and set.setOrdering(1) is called
                // only in that case.
                if (columns > adapter.getColumnCount()) { // Going to more columns
                    set.addTransition(slideTransition)
                            .addTransition(new Fade());
                    // Ordering 1 is TransitionSet's sequential ordering, so the bounds change
                    // finishes before the fade runs.
                    set.setOrdering(1);
                } else {
                    set.addTransition(slideTransition);
                }
                // Any fling is stopped before the transition begins recording the layout change.
                stopScrolling();
                TransitionManager.beginDelayedTransition(recyclerView, set);
            }

            // The adapter and the layout manager are updated together and every item is rebound,
            // which the delayed transition then animates.
            adapter.setColumnCount(columns);
            gridLayoutManager.setSpanCount(columns);
            adapter.notifyDataSetChanged();
        }
    }

    public void stopScrolling() {
        if (recyclerView != null) {
            recyclerView.stopScroll();
            // Stops a nested scroll as well, so an enclosing scrolling parent halts together with
            // the grid.
            recyclerView.stopNestedScroll();
        }
    }

    public void setTVSeriesMode(boolean enable) {
        this.tvSeriesMode = enable;
    }

    /**
     * Clears the grid and loads the first page for the provided query and filter.
     */
    public void loadMovies(ContentItem query, Banner filter) {
        this.query = query;
        this.filter = filter;

        // With page at -1 the next request asks for page 0. The items are cleared now and
        // refreshing is not set, so the grid stays empty until the response arrives.
        page = -1;
        reachedEnd = false;
        adapter.clearItems();
        loadNextPage();
    }

    /**
     * Listens to click events from the grid to inform external layers which implemented the click listener.
     */
    public void setMovieClickListener(OnMovieClickListener listener) {
        this.clickListener = listener;
    }

    public void refreshAdapter() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private void loadNextPage() {
        // Pages start at 0: after a reset to -1 this gives 0, then 1, 2 and so on.
        page++;
        if (tvSeriesMode) {
            // The refreshing flag travels with the request in both modes.
            TvSeriesRepository.isSessionExpired().loadRewindPage(query, filter, page, refreshing, this);
        } else {
            MovieManager.getInstance().loadPagedMovies(query, filter, page, refreshing, this);
        }
    }

    @Override
    public void onFailure(ApiEndpoint apiEndpoint) {
        // Detach the scroll listener; it is attached again once a response arrives.
        recyclerView.removeOnScrollListener(scrollListener);
        // Show the loading view while there are no items.
        if (adapter.getItemCount() == 0) {
            loadingView.setVisibility(View.VISIBLE);
        }

        // Errors are reported only for a refresh or an empty grid, so a failed extra page while
        // items are shown is not reported.
        if (clickListener != null && (refreshing || adapter.getItemCount() == 0)) {
            clickListener.onLoadError();
        }
    }

    @Override
    public void onSuccess(ApiEndpoint apiEndpoint, Object result, ApiError apiError) {
        loadingView.setVisibility(View.GONE);

        // A refresh keeps the old items visible until this response arrives, then replaces them
        // here.
        if (refreshing) {
            adapter.clearItems();
        }

        if (clickListener != null) {
            // Called on every response, including one that carries an ApiError.
            clickListener.onLoadSucceeded();
        }

        if (adapter.getItemCount() == 0 && apiError != null) {
            // Steps the page back, so the next load asks for the same page again; for example, a
            // failed page 0 leaves page at -1.
            page--;
            UiUtils.showError(apiError, getContext());
        }

        if (result != null) {
            // The result must be an ArrayList of MediaItem. An empty list marks the end, so
            // scrolling stops asking for more.
            ArrayList<MediaItem> movies = (ArrayList<MediaItem>) result;
            if (!movies.isEmpty()) {
                adapter.addItems(movies);
                reachedEnd = false;
            } else {
                reachedEnd = true;
            }
        }

        loadingMore = false;
        // The listener is first attached here, so paging by scroll begins only after the first
        // response has arrived.
        recyclerView.addOnScrollListener(scrollListener);
        swipeRefresh.setRefreshing(false);
        refreshing = false;
    }

    @Override
    public void onItemSelected(int position, SelectableRecyclerAdapter.ItemHolder selectedHolder) {
        if (this.clickListener != null) {
            // position indexes the adapter's items, which onSuccess adds as MediaItems.
            MediaItem item = (MediaItem) adapter.getItem(position);
            this.clickListener.onMovieClicked(item);
        }
    }

    @Override
    public void onRefresh() {
        // Unlike loadMovies, this leaves the items in place; onSuccess replaces them when the
        // response arrives.
        page = -1;
        reachedEnd = false;
        refreshing = true;

        loadNextPage();
    }

    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            if (reachedEnd || loadingMore) return;
            int lastVisibleItem = gridLayoutManager.findLastVisibleItemPosition();
            int totalItemCount = adapter.getItemCount();
            // Loads ahead when the last visible position is within five of the end. With 30 items,
            // position 25 triggers the load (25 > 24) while position 24 does not.
            if (lastVisibleItem > totalItemCount - 6) {
                loadingMore = true;
                loadNextPage();
            }
        }
    };

    /**
     * The host receives onMovieClicked for a selected cell, onLoadSucceeded on each response, and
     * onLoadError for failures on a refresh or an empty grid.
     */
    public interface OnMovieClickListener {
        void onMovieClicked(MediaItem item);

        void onLoadError();

        void onLoadSucceeded();
    }
}
