/*
 * Connects VODLandingFragment's two @Bind fields to their views: bind finds each view by id in the
 * source and casts it, and fails, naming the field, if the view is missing.
 */
package net.telmeria.rockettv.view.vod;

import butterknife.ButterKnife;

import net.telmeria.rockettv.R;

public class VODLandingFragment$$ViewBinder<T extends VODLandingFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, T target, Object source) {
    target.filterSortView = finder.castView(finder.findRequiredView(source, R.id.filter_sort_header, "field 'filterSortView'"), R.id.filter_sort_header, "field 'filterSortView'");
    target.moviesGrid = finder.castView(finder.findRequiredView(source, R.id.vod_landing_movies_grid, "field 'moviesGrid'"), R.id.vod_landing_movies_grid, "field 'moviesGrid'");
  }

  /**
   * unbind drops both references, so the fragment keeps no views after teardown.
   */
  @Override public void unbind(T target) {
    target.filterSortView = null;
    target.moviesGrid = null;
  }
}
