/*
 * Connects a WatchListFragment to its layout. bind looks up five views by id in the given source,
 * casts each one to the type of the matching fragment field and stores it there. unbind sets the
 * same five fields back to null. The quoted field names appear only in the messages ButterKnife
 * reports when a view is missing or has the wrong type.
 */
package net.telmeria.rockettv.view.watchlist;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import net.telmeria.rockettv.R;
import net.telmeria.rockettv.view.base.HeaderViewFilterSort;
import net.telmeria.rockettv.view.custom.RocketSwipeRefreshLayout;

public class WatchListFragment$$ViewBinder<T extends WatchListFragment> implements ButterKnife.ViewBinder<T> {
    /**
     * Each view is found with findRequiredView, so an id absent from the layout makes binding fail
     * at once instead of leaving a null field for later code to trip over.
     */
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.filter_sort_header, "field 'filterSortView'");
        target.filterSortView = finder.castView(view, R.id.filter_sort_header, "field 'filterSortView'");
        view = finder.findRequiredView(source, R.id.watchlist_loading_view, "field 'loadingView'");
        target.loadingView = finder.castView(view, R.id.watchlist_loading_view, "field 'loadingView'");
        view = finder.findRequiredView(source, R.id.watchlist_recycler, "field 'watchlistRecycler'");
        target.watchlistRecycler = finder.castView(view, R.id.watchlist_recycler, "field 'watchlistRecycler'");
        view = finder.findRequiredView(source, R.id.watchlist_empty_view, "field 'emptyView'");
        target.emptyView = finder.castView(view, R.id.watchlist_empty_view, "field 'emptyView'");
        view = finder.findRequiredView(source, R.id.watchlist_recycler_refresh, "field 'swipeRefreshLayout'");
        target.swipeRefreshLayout = finder.castView(view, R.id.watchlist_recycler_refresh, "field 'swipeRefreshLayout'");
    }

    /**
     * Clearing the references means the fragment no longer holds on to the destroyed view tree.
     */
    @Override public void unbind(T target) {
        target.filterSortView = null;
        target.loadingView = null;
        target.watchlistRecycler = null;
        target.emptyView = null;
        target.swipeRefreshLayout = null;
    }
}
