/*
 * Binds the movie player activity's view fields from its layout and wires its two click handlers,
 * then clears those fields again on unbind. bind looks up each view by resource id through the
 * Finder, which fails with the given description if a required view is absent, casts it to the
 * field's declared type and stores it on the target. The play/pause view and the next-episode play
 * view also get debouncing click listeners that forward to the target's handler methods. unbind
 * nulls every field that bind set, so the activity holds no view references afterwards.
 */
package net.telmeria.rockettv.view.vod;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;
import butterknife.internal.DebouncingOnClickListener;

import net.telmeria.rockettv.R;

/**
 * Being in the same package as the activity lets this class assign its package-private fields
 * directly, and the bound on T makes those fields visible here.
 */
public class MoviePlayerActivity$$ViewBinder<T extends MoviePlayerActivity> implements ViewBinder<T> {
  /**
   * target and finder are final because the anonymous click listeners below capture them; source
   * is passed unchanged to every lookup.
   */
  @Override public void bind(final Finder finder, final T target, Object source) {
    // One local is reused for every lookup, and each lookup overwrites it before it is read.
    View view;
    view = finder.findRequiredView(source, R.id.movie_player_holder, "field 'playerHolderLayout'");
    target.playerHolderLayout = finder.castView(view, R.id.movie_player_holder, "field 'playerHolderLayout'");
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
    // The description names both the field and the click method, so the error for a missing view
    // covers both bindings at once.
    view = finder.findRequiredView(source, R.id.play_pause_button, "field 'playPauseButton' and method 'onPlayButtonClicked'");
    target.playPauseButton = finder.castView(view, R.id.play_pause_button, "field 'playPauseButton'");
    // The listener goes on the raw view rather than the cast field, but both refer to the same
    // object. DebouncingOnClickListener ignores rapid repeated clicks, so a double tap calls the
    // handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onPlayButtonClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.from_time_textView, "field 'programStartTimeTV'");
    target.programStartTimeTV = finder.castView(view, R.id.from_time_textView, "field 'programStartTimeTV'");
    view = finder.findRequiredView(source, R.id.to_time_textView, "field 'programEndTimeTV'");
    target.programEndTimeTV = finder.castView(view, R.id.to_time_textView, "field 'programEndTimeTV'");
    view = finder.findRequiredView(source, R.id.movie_player_content_not_allowed, "field 'contentNotAllowedView'");
    // No cast is needed because the field is declared as a plain View.
    target.contentNotAllowedView = view;
    view = finder.findRequiredView(source, R.id.movie_player_content_not_allowed_banner, "field 'contentNotAllowedBanner'");
    target.contentNotAllowedBanner = finder.castView(view, R.id.movie_player_content_not_allowed_banner, "field 'contentNotAllowedBanner'");
    view = finder.findRequiredView(source, R.id.content_not_allowed_title, "field 'contentNotAllowedTitle'");
    target.contentNotAllowedTitle = finder.castView(view, R.id.content_not_allowed_title, "field 'contentNotAllowedTitle'");
    view = finder.findRequiredView(source, R.id.content_not_allowed_desc, "field 'contentNotAllowedDesc'");
    target.contentNotAllowedDesc = finder.castView(view, R.id.content_not_allowed_desc, "field 'contentNotAllowedDesc'");
    view = finder.findRequiredView(source, R.id.send_to_pubnub_loading_view, "field 'pubnubLoadingView'");
    target.pubnubLoadingView = finder.castView(view, R.id.send_to_pubnub_loading_view, "field 'pubnubLoadingView'");
    view = finder.findRequiredView(source, R.id.next_episode_holder, "field 'nextEpisodeHolder'");
    // Stored uncast like the view above; the activity uses this view's tag to carry the episode
    // that will play next.
    target.nextEpisodeHolder = view;
    view = finder.findRequiredView(source, R.id.next_episode_banner, "field 'nextEpisodeBanner'");
    target.nextEpisodeBanner = finder.castView(view, R.id.next_episode_banner, "field 'nextEpisodeBanner'");
    view = finder.findRequiredView(source, R.id.next_episode_play, "field 'nextEpisodePlayButton' and method 'onPlayNextEpisodeClicked'");
    target.nextEpisodePlayButton = finder.castView(view, R.id.next_episode_play, "field 'nextEpisodePlayButton'");
    // This is one of two paths into onPlayNextEpisodeClicked; the activity also calls it itself
    // when its countdown animation ends.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onPlayNextEpisodeClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.next_episode_progress, "field 'nextEpisodeProgress'");
    target.nextEpisodeProgress = finder.castView(view, R.id.next_episode_progress, "field 'nextEpisodeProgress'");
    view = finder.findRequiredView(source, R.id.next_episode_up_next, "field 'nextEpisodeUpNext'");
    target.nextEpisodeUpNext = finder.castView(view, R.id.next_episode_up_next, "field 'nextEpisodeUpNext'");
    view = finder.findRequiredView(source, R.id.next_episode_name, "field 'nextEpisodeName'");
    target.nextEpisodeName = finder.castView(view, R.id.next_episode_name, "field 'nextEpisodeName'");
    view = finder.findRequiredView(source, R.id.next_episode_number, "field 'nextEpisodeNumber'");
    target.nextEpisodeNumber = finder.castView(view, R.id.next_episode_number, "field 'nextEpisodeNumber'");
  }

  /**
   * Only the field references are cleared here; the click listeners set in bind stay on their
   * views.
   */
  @Override public void unbind(T target) {
    target.playerHolderLayout = null;
    target.toolbar = null;
    target.toolbarHolder = null;
    target.toolbarTitle = null;
    target.videoControlsHolder = null;
    target.videoSeekbar = null;
    target.playPauseButton = null;
    target.programStartTimeTV = null;
    target.programEndTimeTV = null;
    target.contentNotAllowedView = null;
    target.contentNotAllowedBanner = null;
    target.contentNotAllowedTitle = null;
    target.contentNotAllowedDesc = null;
    target.pubnubLoadingView = null;
    target.nextEpisodeHolder = null;
    target.nextEpisodeBanner = null;
    target.nextEpisodePlayButton = null;
    target.nextEpisodeProgress = null;
    target.nextEpisodeUpNext = null;
    target.nextEpisodeName = null;
    target.nextEpisodeNumber = null;
  }
}
