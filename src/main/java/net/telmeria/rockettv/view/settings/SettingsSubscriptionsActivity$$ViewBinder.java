/*
 * Connects the activity's four @Bind fields to their views. bind finds each view by id in the
 * source and casts it to the field's declared type, and unbind clears the same fields. A missing
 * id makes findRequiredView fail with the quoted field name.
 */
package net.telmeria.rockettv.view.settings;

import android.view.View;

import net.telmeria.rockettv.R;

public class SettingsSubscriptionsActivity$$ViewBinder<T extends SettingsSubscriptionsActivity> implements butterknife.ButterKnife.ViewBinder<T> {
  @Override public void bind(final butterknife.ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.settings_subscriptions_header, "field 'headerView'");
    target.headerView = finder.castView(view, R.id.settings_subscriptions_header, "field 'headerView'");
    view = finder.findRequiredView(source, R.id.settings_subscriptions_list, "field 'subscriptionsRecycler'");
    target.subscriptionsRecycler = finder.castView(view, R.id.settings_subscriptions_list, "field 'subscriptionsRecycler'");
    view = finder.findRequiredView(source, R.id.settings_subscriptions_loading, "field 'loadingView'");
    target.loadingView = finder.castView(view, R.id.settings_subscriptions_loading, "field 'loadingView'");
    view = finder.findRequiredView(source, R.id.settings_subscriptions_swipe, "field 'swipeRefreshLayout'");
    target.swipeRefreshLayout = finder.castView(view, R.id.settings_subscriptions_swipe, "field 'swipeRefreshLayout'");
  }

  /**
   * Nulls every bound field, so the views are not kept after unbinding.
   */
  @Override public void unbind(T target) {
    target.headerView = null;
    target.subscriptionsRecycler = null;
    target.loadingView = null;
    target.swipeRefreshLayout = null;
  }
}
