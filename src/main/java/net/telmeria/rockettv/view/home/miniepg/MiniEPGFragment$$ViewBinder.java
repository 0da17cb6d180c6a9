/*
 * Wires the views of MiniEPGFragment for ButterKnife. bind looks up each required view by id,
 * casts it to the field's type and assigns it; it also attaches the see-all click handler. unbind
 * nulls every field that bind set.
 */
package net.telmeria.rockettv.view.home.miniepg;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import net.telmeria.rockettv.R;

public class MiniEPGFragment$$ViewBinder<T extends MiniEPGFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails if the id is missing from the layout; the string names the field for
    // the error message.
    view = finder.findRequiredView(source, R.id.section_title_view, "field 'sectionTitleView'");
    target.sectionTitleView = finder.castView(view, R.id.section_title_view, "field 'sectionTitleView'");
    view = finder.findRequiredView(source, R.id.see_all_link, "field 'seeAllLink' and method 'onSeeAllClicked'");
    target.seeAllLink = finder.castView(view, R.id.see_all_link, "field 'seeAllLink'");
    // The debouncing listener drops rapid repeat clicks before they reach onSeeAllClicked.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onSeeAllClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.mini_epg_tabs, "field 'tabsLayout'");
    target.tabsLayout = finder.castView(view, R.id.mini_epg_tabs, "field 'tabsLayout'");
    view = finder.findRequiredView(source, R.id.mini_epg_pager, "field 'viewPager'");
    target.viewPager = finder.castView(view, R.id.mini_epg_pager, "field 'viewPager'");
    view = finder.findRequiredView(source, R.id.mini_epg_loading, "field 'loadingView'");
    target.loadingView = finder.castView(view, R.id.mini_epg_loading, "field 'loadingView'");
    view = finder.findRequiredView(source, R.id.temp_space_view, "field 'tempEmptySpace'");
    // No cast is needed, because the field is a plain View.
    target.tempEmptySpace = view;
  }

  @Override
  public void unbind(T target) {
    // Only the field references are cleared; the listener on the see-all view stays attached to
    // that view.
    target.sectionTitleView = null;
    target.seeAllLink = null;
    target.tabsLayout = null;
    target.viewPager = null;
    target.loadingView = null;
    target.tempEmptySpace = null;
  }
}
