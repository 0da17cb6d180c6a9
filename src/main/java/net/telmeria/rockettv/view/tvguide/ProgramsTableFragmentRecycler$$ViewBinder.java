/*
 * Connects the TV guide fragment to its layout: bind looks up each view by resource id in the
 * given source, casts it to its field's type and stores it on the target, and unbind sets the same
 * nine fields back to null. The go-to-now button also gets a click handler that calls the
 * fragment's scrollToNow.
 */
package net.telmeria.rockettv.view.tvguide;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import net.telmeria.rockettv.R;

public class ProgramsTableFragmentRecycler$$ViewBinder<T extends ProgramsTableFragmentRecycler> implements ButterKnife.ViewBinder<T> {
  /**
   * The single local view is reused for every lookup. Each description string names the field it
   * fills.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.channels_list, "field 'channelsRecyclerView'");
    target.channelsRecyclerView = finder.castView(view, R.id.channels_list, "field 'channelsRecyclerView'");
    view = finder.findRequiredView(source, R.id.programs_rows_recycler, "field 'programsRowsRecycler'");
    target.programsRowsRecycler = finder.castView(view, R.id.programs_rows_recycler, "field 'programsRowsRecycler'");
    view = finder.findRequiredView(source, R.id.tv_guide_loading_view, "field 'loadingView'");
    target.loadingView = finder.castView(view, R.id.tv_guide_loading_view, "field 'loadingView'");
    view = finder.findRequiredView(source, R.id.day_time_holder, "field 'timeBarHolder'");
    target.timeBarHolder = finder.castView(view, R.id.day_time_holder, "field 'timeBarHolder'");
    view = finder.findRequiredView(source, R.id.day_time_scroller, "field 'timeBarScroll'");
    target.timeBarScroll = finder.castView(view, R.id.day_time_scroller, "field 'timeBarScroll'");
    // This description names both the field and the method because this one view also gets the
    // click listener below.
    view = finder.findRequiredView(source, R.id.go_to_now_button, "field 'goToNowButton' and method 'scrollToNow'");
    target.goToNowButton = finder.castView(view, R.id.go_to_now_button, "field 'goToNowButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View v
      ) {
        // scrollToNow centres the now line when today is selected, and otherwise asks the
        // fragment's listener to select today.
        target.scrollToNow();
      }
    });
    view = finder.findRequiredView(source, R.id.now_line_head, "field 'nowLineHead'");
    target.nowLineHead = finder.castView(view, R.id.now_line_head, "field 'nowLineHead'");
    view = finder.findRequiredView(source, R.id.now_line_view, "field 'nowLineView'");
    // No cast is needed here because nowLineView and touchListenerView are declared as plain View.
    target.nowLineView = view;
    view = finder.findRequiredView(source, R.id.touch_listener, "field 'touchListenerView'");
    target.touchListenerView = view;
  }

  /**
   * Clears exactly the fields bind filled. The click listener set on the button is left in place.
   */
  @Override public void unbind(T target) {
    target.channelsRecyclerView = null;
    target.programsRowsRecycler = null;
    target.loadingView = null;
    target.timeBarHolder = null;
    target.timeBarScroll = null;
    target.goToNowButton = null;
    target.nowLineHead = null;
    target.nowLineView = null;
    target.touchListenerView = null;
  }
}
