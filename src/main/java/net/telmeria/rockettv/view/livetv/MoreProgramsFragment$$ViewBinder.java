/*
 * Connects MoreProgramsFragment to its layout. It looks up the recycler view by id and stores it
 * in the fragment's field. It also routes the arrow and close buttons to
 * onMoreProgramsArrowClicked and onCloseClicked through debouncing click listeners, which ignore
 * clicks that come in quick succession. Each lookup is required, so a missing id stops binding
 * with an error that names the field or method.
 */
package net.telmeria.rockettv.view.livetv;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import net.telmeria.rockettv.R;

public class MoreProgramsFragment$$ViewBinder<T extends net.telmeria.rockettv.view.livetv.MoreProgramsFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.more_programs_recycler, "field 'moreProgramsRecyclerView'");
    target.moreProgramsRecyclerView = finder.castView(view, R.id.more_programs_recycler, "field 'moreProgramsRecyclerView'");
    view = finder.findRequiredView(source, R.id.mobile_live_tv_more_programs_button, "method 'onMoreProgramsArrowClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onMoreProgramsArrowClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.close_button, "method 'onCloseClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onCloseClicked();
      }
    });
  }

  @Override
  public void unbind(T target) {
    // Only the field is cleared; the click listeners stay on the views.
    target.moreProgramsRecyclerView = null;
  }
}
