/*
 * A ButterKnife binder that fills RewindFragment's five @Bind fields from its inflated layout and
 * clears them again. bind finds each view by id and casts it to the field's type, and unbind sets
 * the same fields back to null. The fields are package-private, and this class sits in the same
 * package so it can assign them directly.
 */
package net.telmeria.rockettv.view.rewind;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import net.telmeria.rockettv.R;
import net.telmeria.rockettv.view.base.HeaderViewFilterSort;
import net.telmeria.rockettv.view.custom.RocketSwipeRefreshLayout;

public class RewindFragment$$ViewBinder<T extends RewindFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails when the id is missing from the layout, and the quoted field
    // description goes into that error message, so a layout without one of these views fails right
    // at bind time.
    view = finder.findRequiredView(source, R.id.filter_sort_header, "field 'filterSortView'");
    target.filterSortView = finder.castView(view, R.id.filter_sort_header, "field 'filterSortView'");
    view = finder.findRequiredView(source, R.id.rewind_loading_view, "field 'loadingView'");
    target.loadingView = finder.castView(view, R.id.rewind_loading_view, "field 'loadingView'");
    view = finder.findRequiredView(source, R.id.rewind_recycler, "field 'rewindRecycler'");
    target.rewindRecycler = finder.castView(view, R.id.rewind_recycler, "field 'rewindRecycler'");
    view = finder.findRequiredView(source, R.id.rewind_empty_view, "field 'emptyView'");
    target.emptyView = finder.castView(view, R.id.rewind_empty_view, "field 'emptyView'");
    view = finder.findRequiredView(source, R.id.rewind_recycler_swipe, "field 'swipeRefreshLayout'");
    target.swipeRefreshLayout = finder.castView(view, R.id.rewind_recycler_swipe, "field 'swipeRefreshLayout'");
  }

  /**
   * Clears every field that bind set, so the fragment does not hold views after its view hierarchy
   * is gone.
   */
  @Override public void unbind(T target) {
    target.filterSortView = null;
    target.loadingView = null;
    target.rewindRecycler = null;
    target.emptyView = null;
    target.swipeRefreshLayout = null;
  }
}
