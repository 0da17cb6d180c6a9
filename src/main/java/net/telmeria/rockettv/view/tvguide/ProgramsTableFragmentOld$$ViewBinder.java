/*
 * Implements the ButterKnife binder for ProgramsTableFragmentOld. bind looks up each view the
 * fragment needs by its resource id under source and stores it in the matching field. It also
 * sends clicks on the go-to-now button to scrollToNow. unbind sets every one of those fields back
 * to null.
 */
package net.telmeria.rockettv.view.tvguide;

import android.view.View;

import net.telmeria.rockettv.R;

public class ProgramsTableFragmentOld$$ViewBinder<T extends net.telmeria.rockettv.view.tvguide.ProgramsTableFragmentOld> implements butterknife.ButterKnife.ViewBinder<T> { @Override public void bind(final butterknife.ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with an error naming the quoted field when the id is absent from the
    // layout, so a missing view is caught at bind time and not later as a null field.
    view = finder.findRequiredView(source, R.id.channels_list_scroller, "field 'channelsListScroller'");
    // castView converts the found View to the field's declared type; a layout view of another
    // class makes binding fail here.
    target.channelsListScroller = finder.castView(view, R.id.channels_list_scroller, "field 'channelsListScroller'");
    view = finder.findRequiredView(source, R.id.channels_list, "field 'channelsRecyclerView'");
    target.channelsRecyclerView = finder.castView(view, R.id.channels_list, "field 'channelsRecyclerView'");
    view = finder.findRequiredView(source, R.id.tv_guide_loading_view, "field 'loadingView'");
    target.loadingView = finder.castView(view, R.id.tv_guide_loading_view, "field 'loadingView'");
    view = finder.findRequiredView(source, R.id.programs_schedule_table, "field 'scheduleTableScroller'");
    target.scheduleTableScroller = finder.castView(view, R.id.programs_schedule_table, "field 'scheduleTableScroller'");
    view = finder.findRequiredView(source, R.id.schedule_rows_holder, "field 'rowsHolder'");
    target.rowsHolder = finder.castView(view, R.id.schedule_rows_holder, "field 'rowsHolder'");
    view = finder.findRequiredView(source, R.id.day_time_holder, "field 'timeBarHolder'");
    target.timeBarHolder = finder.castView(view, R.id.day_time_holder, "field 'timeBarHolder'");
    view = finder.findRequiredView(source, R.id.day_time_scroller, "field 'timeBarScroll'");
    target.timeBarScroll = finder.castView(view, R.id.day_time_scroller, "field 'timeBarScroll'");
    view = finder.findRequiredView(source, R.id.go_to_now_button, "field 'goToNowButton' and method 'scrollToNow'");
    target.goToNowButton = finder.castView(view, R.id.go_to_now_button, "field 'goToNowButton'");
    // The debouncing listener drops rapid repeated clicks, so a double tap does not trigger two
    // scroll jumps.
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View clicked
      ) {
        target.scrollToNow();
      }
    });
    view = finder.findRequiredView(source, R.id.now_line_head, "field 'nowLineHead'");
    target.nowLineHead = finder.castView(view, R.id.now_line_head, "field 'nowLineHead'");
    view = finder.findRequiredView(source, R.id.now_line_view, "field 'nowLineView'");
    // These two fields are declared as plain View, so the found view is stored without a cast.
    target.nowLineView = view;
    view = finder.findRequiredView(source, R.id.touch_listener, "field 'touchListenerView'");
    target.touchListenerView = view;
  }

  /**
   * Drops the references so the fragment no longer holds views after its view hierarchy is torn
   * down.
   */
  @Override public void unbind(T target) {
    target.channelsListScroller = null;
    target.channelsRecyclerView = null;
    target.loadingView = null;
    target.scheduleTableScroller = null;
    target.rowsHolder = null;
    target.timeBarHolder = null;
    target.timeBarScroll = null;
    target.goToNowButton = null;
    target.nowLineHead = null;
    target.nowLineView = null;
    target.touchListenerView = null;
  }
}
