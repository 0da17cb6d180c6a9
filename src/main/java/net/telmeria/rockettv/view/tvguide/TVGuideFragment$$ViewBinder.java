/*
 * Binds TVGuideFragment's five view fields to views found by id in source. It wires the day and
 * filter buttons to the fragment's click handlers, and unbind sets all five fields back to null.
 */
package net.telmeria.rockettv.view.tvguide;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import net.telmeria.rockettv.R;

public class TVGuideFragment$$ViewBinder<T extends TVGuideFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Butter Knife's findRequiredView throws if the id is absent, naming the field in its message;
    // castView then converts the found view to the field's type.
    view = finder.findRequiredView(source, R.id.drop_down_content, "field 'dropDownContent'");
    target.dropDownContent = finder.castView(view, R.id.drop_down_content, "field 'dropDownContent'");

    view = finder.findRequiredView(source, R.id.select_day_button,
        "field 'selectDayButton' and method 'onSelectDayClicked'");
    target.selectDayButton = finder.castView(view, R.id.select_day_button, "field 'selectDayButton'");
    // A DebouncingOnClickListener ignores further clicks that arrive before the current one has
    // finished dispatching, so a quick double tap does not toggle the drop-down twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onSelectDayClicked();
      }
    });

    view = finder.findRequiredView(source, R.id.channels_filter_button,
        "field 'channelsFilterButton' and method 'onFilterChannelsClicked'");
    target.channelsFilterButton = finder.castView(view, R.id.channels_filter_button,
        "field 'channelsFilterButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onFilterChannelsClicked();
      }
    });

    view = finder.findRequiredView(source, R.id.dates_list_view, "field 'datesList'");
    target.datesList = finder.castView(view, R.id.dates_list_view, "field 'datesList'");

    view = finder.findRequiredView(source, R.id.filters_list_view, "field 'filtersList'");
    target.filtersList = finder.castView(view, R.id.filters_list_view, "field 'filtersList'");
  }

  @Override
  public void unbind(T target) {
    target.dropDownContent = null;
    target.selectDayButton = null;
    target.channelsFilterButton = null;
    target.datesList = null;
    target.filtersList = null;
  }
}
