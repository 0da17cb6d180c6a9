/*
 * Connects the activity's five @Bind fields to their views. bind looks each view up by id in the
 * source and casts it to the field's type, and unbind sets the same fields back to null. bind must
 * run after the layout is set, because findRequiredView fails on a missing id and uses the quoted
 * field description in its error.
 */
package net.telmeria.rockettv.view.settings;

import android.view.View;

import net.telmeria.rockettv.R;

public class SettingsOnDemandActivity$$ViewBinder<T extends SettingsOnDemandActivity> implements butterknife.ButterKnife.ViewBinder<T> {
  @Override public void bind(final butterknife.ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.settings_vod_history_header, "field 'headerView'");
    target.headerView = finder.castView(view, R.id.settings_vod_history_header, "field 'headerView'");
    view = finder.findRequiredView(source, R.id.tvods_empty_view, "field 'emptyView'");
    target.emptyView = finder.castView(view, R.id.tvods_empty_view, "field 'emptyView'");
    view = finder.findRequiredView(source, R.id.settings_vod_history_list, "field 'vodHistoryRecycler'");
    target.vodHistoryRecycler = finder.castView(view, R.id.settings_vod_history_list, "field 'vodHistoryRecycler'");
    view = finder.findRequiredView(source, R.id.settings_vod_history_loading, "field 'loadingView'");
    target.loadingView = finder.castView(view, R.id.settings_vod_history_loading, "field 'loadingView'");
    view = finder.findRequiredView(source, R.id.settings_vod_history_swipe, "field 'swipeRefreshLayout'");
    target.swipeRefreshLayout = finder.castView(view, R.id.settings_vod_history_swipe, "field 'swipeRefreshLayout'");
  }

  /**
   * Nulling the fields lets the views be released together with the layout; the fields must not be
   * read again until the next bind.
   */
  @Override public void unbind(T target) {
    target.headerView = null;
    target.emptyView = null;
    target.vodHistoryRecycler = null;
    target.loadingView = null;
    target.swipeRefreshLayout = null;
  }
}
