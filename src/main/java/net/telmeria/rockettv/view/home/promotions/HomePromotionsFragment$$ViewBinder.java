/*
 * Binds the view fields of HomePromotionsFragment for ButterKnife. bind fills the pager, page
 * indicator and loading bar from their view ids, and unbind clears the same fields.
 */
package net.telmeria.rockettv.view.home.promotions;

import android.view.View;

import butterknife.ButterKnife;

import net.telmeria.rockettv.R;

public class HomePromotionsFragment$$ViewBinder<T extends net.telmeria.rockettv.view.home.promotions.HomePromotionsFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView fails if an id is absent from the source, and the quoted field name is used
   * in that error message.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.promotions_view_pager, "field 'viewPager'");
    target.viewPager = finder.castView(view, R.id.promotions_view_pager, "field 'viewPager'");
    view = finder.findRequiredView(source, R.id.promotions_pager_indicator, "field 'inkPageIndicator'");
    target.inkPageIndicator = finder.castView(view, R.id.promotions_pager_indicator, "field 'inkPageIndicator'");
    view = finder.findRequiredView(source, R.id.promotions_fragment_loading_view, "field 'promotionsLoading'");
    target.promotionsLoading = finder.castView(view, R.id.promotions_fragment_loading_view, "field 'promotionsLoading'");
  }

  @Override public void unbind(final T target) {
    target.viewPager = null;
    target.inkPageIndicator = null;
    target.promotionsLoading = null;
  }
}
