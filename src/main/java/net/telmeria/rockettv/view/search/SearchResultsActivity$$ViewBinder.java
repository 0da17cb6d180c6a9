/*
 * Connects SearchResultsActivity's four annotated view fields to their views: bind looks up each
 * required view by ID in the source, casts it to the field's type and assigns it, and unbind
 * clears the same four fields. bind must run after the layout is in place, and after unbind the
 * fields are null, so the activity must not use them afterwards.
 */
package net.telmeria.rockettv.view.search;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import net.telmeria.rockettv.R;
import net.telmeria.rockettv.view.base.HeaderViewFilterSort;

public class SearchResultsActivity$$ViewBinder<T extends SearchResultsActivity> implements ButterKnife.ViewBinder<T> {

    @Override
    public void bind(ButterKnife.Finder finder, T target, Object source) {
        // The last string names the field in the error raised when the view is missing or of the
        // wrong type.
        target.filterSortView =
                (HeaderViewFilterSort) finder.castView((View) finder.findRequiredView(source, R.id.filter_sort_header, "field 'filterSortView'"), R.id.filter_sort_header, "field 'filterSortView'");
        target.loadingView =
                (ProgressBar) finder.castView((View) finder.findRequiredView(source, R.id.search_results_loading_view, "field 'loadingView'"), R.id.search_results_loading_view, "field 'loadingView'");
        target.resultsRecycler =
                (RecyclerView) finder.castView((View) finder.findRequiredView(source, R.id.search_results_recycler, "field 'resultsRecycler'"), R.id.search_results_recycler, "field 'resultsRecycler'");
        target.emptyView =
                (TextView) finder.castView((View) finder.findRequiredView(source, R.id.search_results_empty_view, "field 'emptyView'"), R.id.search_results_empty_view, "field 'emptyView'");
    }

    @Override
    public void unbind(T target) {
        // Drops the references so the views are not held after unbinding; each field must be bound
        // again before use.
        target.filterSortView = null;
        target.loadingView = null;
        target.resultsRecycler = null;
        target.emptyView = null;
    }
}
