/*
 * Binds SubscriptionsFragment's recycler and swipe layout by id from source, casting each to its
 * field type; unbind sets both fields back to null.
 */
package net.telmeria.rockettv.view.subscriptions;

import android.view.View;

import butterknife.ButterKnife;

import net.telmeria.rockettv.R;

public class SubscriptionsFragment$$ViewBinder<T extends SubscriptionsFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.subscriptions_recycler, "field 'subscriptionsRecycler'");
    target.subscriptionsRecycler = finder.castView(view, R.id.subscriptions_recycler, "field 'subscriptionsRecycler'");
    view = finder.findRequiredView(source, R.id.subscriptions_recycler_swipe, "field 'swipeRefreshLayout'");
    target.swipeRefreshLayout = finder.castView(view, R.id.subscriptions_recycler_swipe, "field 'swipeRefreshLayout'");
  }

  @Override
  public void unbind(T target) {
    target.subscriptionsRecycler = null;
    target.swipeRefreshLayout = null;
  }
}
