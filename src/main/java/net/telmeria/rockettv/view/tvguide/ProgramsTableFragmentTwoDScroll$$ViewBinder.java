/*
 * Looks up each view that ProgramsTableFragmentTwoDScroll needs in the inflated layout by resource
 * id, casts it to the declared field type and stores it on the fragment. It also wires a click
 * handler for the go-to-now button. bind must run after the layout exists. unbind clears the same
 * ten fields so the fragment stops holding views once they are torn down.
 */
package net.telmeria.rockettv.view.tvguide;

import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import net.telmeria.rockettv.R;
import net.telmeria.rockettv.view.custom.LockableHorizontalScrollView;
import net.telmeria.rockettv.view.custom.TwoDScrollView;

/**
 * Generated code from Butter Knife. Do not modify!
 */
public class ProgramsTableFragmentTwoDScroll$$ViewBinder<T extends ProgramsTableFragmentTwoDScroll> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView looks a view up by id; the message string names the field so a lookup failure
   * can say which binding was missing. castView then converts the view to the field's type.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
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
    // The debouncing listener filters repeated rapid clicks so scrollToNow is not started several
    // times in a row for one tap.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View clickedView
        ) {
          target.scrollToNow();
        }
      });
    view = finder.findRequiredView(source, R.id.now_line_head, "field 'nowLineHead'");
    target.nowLineHead = finder.castView(view, R.id.now_line_head, "field 'nowLineHead'");
    view = finder.findRequiredView(source, R.id.now_line_view, "field 'nowLineView'");
    // The field is a plain View, so no cast is needed here.
    target.nowLineView = view;
    view = finder.findRequiredView(source, R.id.channel_list_scroller, "field 'channelListScroller'");
    target.channelListScroller = finder.castView(view, R.id.channel_list_scroller, "field 'channelListScroller'");
  }

  /**
   * Nulls exactly the fields that bind assigned. After this, the fragment must not touch these
   * views until bind runs again.
   */
  @Override public void unbind(T target) {
    target.channelsRecyclerView = null;
    target.loadingView = null;
    target.scheduleTableScroller = null;
    target.rowsHolder = null;
    target.timeBarHolder = null;
    target.timeBarScroll = null;
    target.goToNowButton = null;
    target.nowLineHead = null;
    target.nowLineView = null;
    target.channelListScroller = null;
  }
}
