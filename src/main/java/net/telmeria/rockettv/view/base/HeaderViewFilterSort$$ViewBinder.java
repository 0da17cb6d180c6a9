/*
 * Connects HeaderViewFilterSort's @Bind fields and @OnClick methods to its inflated layout. bind
 * looks up each view by id in the source, casts it to the field's type and stores it on the
 * target. unbind clears those same fields.
 */
package net.telmeria.rockettv.view.base;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import net.telmeria.rockettv.R;

/** Generated class from Butter Knife. Do not modify! */
public class HeaderViewFilterSort$$ViewBinder<T extends HeaderViewFilterSort> implements ButterKnife.ViewBinder<T> {
  /**
   * Every lookup is required; the description string names the field, and the method where there
   * is one, that needs the id when it is missing.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.drop_down_content, "field 'dropDownContent'");
    target.dropDownContent = finder.castView(view, R.id.drop_down_content, "field 'dropDownContent'");
    view = finder.findRequiredView(source, R.id.select_filter_button, "field 'selectFilterButton' and method 'onSelectFilterClicked'");
    target.selectFilterButton = finder.castView(view, R.id.select_filter_button, "field 'selectFilterButton'");
    // DebouncingOnClickListener drops repeated clicks that arrive together before forwarding to
    // the header's handler.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onSelectFilterClicked();
      }
    });
    // The divider and the overlay are plain View fields, so they are stored without a cast.
    target.buttonsDivider = finder.findRequiredView(source, R.id.buttons_divider, "field 'buttonsDivider'");
    view = finder.findRequiredView(source, R.id.select_sorting_button, "field 'selectSortingButton' and method 'onSelectSortingClicked'");
    target.selectSortingButton = finder.castView(view, R.id.select_sorting_button, "field 'selectSortingButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onSelectSortingClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.filters_list_view, "field 'filtersListView'");
    target.filtersListView = finder.castView(view, R.id.filters_list_view, "field 'filtersListView'");
    view = finder.findRequiredView(source, R.id.sorting_list_view, "field 'sortingListView'");
    target.sortingListView = finder.castView(view, R.id.sorting_list_view, "field 'sortingListView'");
    target.dropDownOverlay = finder.findRequiredView(source, R.id.drop_down_overlay, "field 'dropDownOverlay'");
  }

  /**
   * Only the fields are cleared; the click listeners stay attached to the views.
   */
  @Override public void unbind(T target) {
    target.dropDownContent = null;
    target.selectFilterButton = null;
    target.buttonsDivider = null;
    target.selectSortingButton = null;
    target.filtersListView = null;
    target.sortingListView = null;
    target.dropDownOverlay = null;
  }
}
