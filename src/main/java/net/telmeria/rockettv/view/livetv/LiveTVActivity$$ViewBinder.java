/*
 * Connects LiveTVActivity's view fields and three click handlers to the views found in the given
 * source, then lets them go again. bind looks up each view by resource id, casts it to the field's
 * type and stores it on the target. It also attaches debounced click listeners that call
 * jumpToLive, onPlayButtonClicked and onStartOverClicked. unbind sets the same fields back to
 * null, so bind has to run first, and the fields are not usable after unbind.
 */
package net.telmeria.rockettv.view.livetv;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import net.telmeria.rockettv.R;

public class LiveTVActivity$$ViewBinder<T extends LiveTVActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView fails with the quoted description when the id is missing from the source.
   * Every view listed here must therefore exist in the layout being bound.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.livetv_player_holder, "field 'playerHolderLayout'");
    // castView checks the view against the field's declared type and reports the same description
    // when the cast fails.
    target.playerHolderLayout = finder.castView(view, R.id.livetv_player_holder, "field 'playerHolderLayout'");
    view = finder.findRequiredView(source, R.id.channels_list, "field 'channelsRecyclerView'");
    target.channelsRecyclerView = finder.castView(view, R.id.channels_list, "field 'channelsRecyclerView'");
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
    view = finder.findRequiredView(source, R.id.app_bar_layout, "field 'toolbarHolder'");
    target.toolbarHolder = finder.castView(view, R.id.app_bar_layout, "field 'toolbarHolder'");
    view = finder.findRequiredView(source, R.id.toolbar_title, "field 'toolbarTitle'");
    target.toolbarTitle = finder.castView(view, R.id.toolbar_title, "field 'toolbarTitle'");
    view = finder.findRequiredView(source, R.id.video_controls_layout, "field 'videoControlsHolder'");
    target.videoControlsHolder = finder.castView(view, R.id.video_controls_layout, "field 'videoControlsHolder'");
    view = finder.findRequiredView(source, R.id.video_seekbar, "field 'videoSeekbar'");
    target.videoSeekbar = finder.castView(view, R.id.video_seekbar, "field 'videoSeekbar'");
    // The live button is both stored in a field and given a click handler, so its description
    // names the field and the method.
    view = finder.findRequiredView(source, R.id.live_button, "field 'liveButton' and method 'jumpToLive'");
    target.liveButton = finder.castView(view, R.id.live_button, "field 'liveButton'");
    // DebouncingOnClickListener ignores further clicks until the main thread re-enables it after
    // the current one. A burst of taps in one frame therefore calls jumpToLive once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.jumpToLive();
      }
    });
    view = finder.findRequiredView(source, R.id.play_pause_button, "field 'playPauseButton' and method 'onPlayButtonClicked'");
    target.playPauseButton = finder.castView(view, R.id.play_pause_button, "field 'playPauseButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onPlayButtonClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.from_time_textView, "field 'programStartTimeTV'");
    target.programStartTimeTV = finder.castView(view, R.id.from_time_textView, "field 'programStartTimeTV'");
    view = finder.findRequiredView(source, R.id.to_time_textView, "field 'programEndTimeTV'");
    target.programEndTimeTV = finder.castView(view, R.id.to_time_textView, "field 'programEndTimeTV'");
    view = finder.findRequiredView(source, R.id.mobile_live_tv_more_programs_holder, "field 'moreProgramsHolder'");
    target.moreProgramsHolder = finder.castView(view, R.id.mobile_live_tv_more_programs_holder, "field 'moreProgramsHolder'");
    view = finder.findRequiredView(source, R.id.filters_popup_anchor_view, "field 'filtersPopupAnchorView'");
    // No castView is needed because the field is a plain View. The same holds for
    // contentNotAllowedView below.
    target.filtersPopupAnchorView = view;
    view = finder.findRequiredView(source, R.id.stream_tuning_loading_view, "field 'streamTuningLoaingView'");
    target.streamTuningLoaingView = finder.castView(view, R.id.stream_tuning_loading_view, "field 'streamTuningLoaingView'");
    view = finder.findRequiredView(source, R.id.livetv_content_not_allowed, "field 'contentNotAllowedView'");
    target.contentNotAllowedView = view;
    view = finder.findRequiredView(source, R.id.livetv_content_not_allowed_banner, "field 'contentNotAllowedBanner'");
    target.contentNotAllowedBanner = finder.castView(view, R.id.livetv_content_not_allowed_banner, "field 'contentNotAllowedBanner'");
    view = finder.findRequiredView(source, R.id.content_not_allowed_title, "field 'contentNotAllowedTitle'");
    target.contentNotAllowedTitle = finder.castView(view, R.id.content_not_allowed_title, "field 'contentNotAllowedTitle'");
    view = finder.findRequiredView(source, R.id.content_not_allowed_desc, "field 'contentNotAllowedDesc'");
    target.contentNotAllowedDesc = finder.castView(view, R.id.content_not_allowed_desc, "field 'contentNotAllowedDesc'");
    // The start-over button has no field; only its click handler is attached. That is why unbind
    // has nothing to clear for it.
    view = finder.findRequiredView(source, R.id.start_over_button, "method 'onStartOverClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onStartOverClicked();
      }
    });
  }

  /**
   * Only the fields are nulled here. The click listeners set in bind stay on their views and still
   * capture the target.
   */
  @Override public void unbind(T target) {
    target.playerHolderLayout = null;
    target.channelsRecyclerView = null;
    target.toolbar = null;
    target.toolbarHolder = null;
    target.toolbarTitle = null;
    target.videoControlsHolder = null;
    target.videoSeekbar = null;
    target.liveButton = null;
    target.playPauseButton = null;
    target.programStartTimeTV = null;
    target.programEndTimeTV = null;
    target.moreProgramsHolder = null;
    target.filtersPopupAnchorView = null;
    target.streamTuningLoaingView = null;
    target.contentNotAllowedView = null;
    target.contentNotAllowedBanner = null;
    target.contentNotAllowedTitle = null;
    target.contentNotAllowedDesc = null;
  }
}
