/*
 * Full-screen player for a movie, a trailer or a series episode, driving a player fragment and its
 * own overlay controls. It is opened with the intent from createTrailerIntent or
 * createFullMovieIntent, and init reads the mode and item, adds the fragment, and sets up the
 * toolbar, seek bar, parental-rating overlay and touch gestures. startPlayback checks the item's
 * rating, then MovieManager resolves the stream and reports back through onSuccess. onSuccess
 * hands the result to the fragment, with a bookmarked start position for full movies, and loads
 * the season's episode list for episodes. Fragment callbacks update the shared playing, seeking
 * and uiVisible flags, and full-movie progress is saved to BookmarkCache as it goes.
 */
package net.telmeria.rockettv.view.vod;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import java.util.ArrayList;
import java.util.List;

import net.telmeria.http.model.ApiError;
import net.telmeria.rockettv.R;
import net.telmeria.rockettv.api.ResponseListener;
import net.telmeria.rockettv.api.log.Logger;
import net.telmeria.rockettv.session.BookmarkCache;
import net.telmeria.rockettv.session.ConfigManager;
import net.telmeria.rockettv.session.MovieManager;
import net.telmeria.rockettv.session.SessionManager;
import net.telmeria.rockettv.session.TvSeriesRepository;
import net.telmeria.rockettv.model.ApiEndpoint;
import net.telmeria.rockettv.model.Image;
import net.telmeria.rockettv.model.Picture;
import net.telmeria.rockettv.model.PlaybackResponse;
import net.telmeria.rockettv.model.Rating;
import net.telmeria.rockettv.model.StreamSource;
import net.telmeria.rockettv.media.EpisodeItem;
import net.telmeria.rockettv.media.MediaItem;
import net.telmeria.rockettv.util.ImageLoader;
import net.telmeria.rockettv.util.Localization;
import net.telmeria.rockettv.util.PubNubManager;
import net.telmeria.rockettv.util.gesture.NoOpGestureListener;
import net.telmeria.rockettv.util.gesture.SwipeTouchListener;
import net.telmeria.rockettv.view.UiUtils;
import net.telmeria.rockettv.view.base.BaseActivity;
import net.telmeria.rockettv.view.custom.TimeSeekBar;
import net.telmeria.rockettv.view.player.AbstractPlayerFragment;
import net.telmeria.rockettv.view.player.PlayerFactory;
import net.telmeria.rockettv.view.player.analytics.PlaybackInfo;
import net.telmeria.rockettv.view.settings.SettingsParentalControlsActivity;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

public class MoviePlayerActivity extends BaseActivity
        implements View.OnSystemUiVisibilityChangeListener, ResponseListener, PubNubManager.ErrorCallback,
        AbstractPlayerFragment.PlayerFragmentListener, DiscreteSeekBar.OnProgressChangeListener {

    /**
     * Set once in init from the intent extra. It chooses the small or large image URL as the
     * stream, the playback type, the casting message, and whether progress is bookmarked.
     */
    private VideoMode videoMode;
    @Bind(R.id.movie_player_holder)
    FrameLayout playerHolderLayout;
    @Bind(R.id.toolbar)
    Toolbar toolbar;
    @Bind(R.id.app_bar_layout)
    AppBarLayout toolbarHolder;
    @Bind(R.id.toolbar_title)
    TextView toolbarTitle;
    @Bind(R.id.video_controls_layout)
    LinearLayout videoControlsHolder;
    @Bind(R.id.video_seekbar)
    TimeSeekBar videoSeekbar;
    @Bind(R.id.play_pause_button)
    ImageView playPauseButton;
    @Bind(R.id.from_time_textView)
    TextView programStartTimeTV;
    @Bind(R.id.to_time_textView)
    TextView programEndTimeTV;
    @Bind(R.id.movie_player_content_not_allowed)
    View contentNotAllowedView;
    @Bind(R.id.movie_player_content_not_allowed_banner)
    ImageView contentNotAllowedBanner;
    @Bind(R.id.content_not_allowed_title)
    TextView contentNotAllowedTitle;
    @Bind(R.id.content_not_allowed_desc)
    TextView contentNotAllowedDesc;
    @Bind(R.id.send_to_pubnub_loading_view)
    ProgressBar pubnubLoadingView;

    @Bind(R.id.next_episode_holder)
    View nextEpisodeHolder;
    @Bind(R.id.next_episode_banner)
    ImageView nextEpisodeBanner;
    @Bind(R.id.next_episode_play)
    ImageView nextEpisodePlayButton;
    @Bind(R.id.next_episode_progress)
    ProgressBar nextEpisodeProgress;
    @Bind(R.id.next_episode_up_next)
    TextView nextEpisodeUpNext;
    @Bind(R.id.next_episode_name)
    TextView nextEpisodeName;
    @Bind(R.id.next_episode_number)
    TextView nextEpisodeNumber;

    /**
     * The activity's own play flag. onPlayButtonClicked toggles it, onStopped sets it true and
     * onEnded sets it false; it gates auto-hiding of controls and the work done in onStop.
     */
    private boolean playing;
    /**
     * Mirrors whether the toolbar and controls are shown. onSystemUiVisibilityChange updates it,
     * and it starts true in init.
     */
    private boolean uiVisible;
    private View decorView;
    /**
     * True while the parental-rating overlay is shown. It disables the menu items and limits when
     * taps hide the system bars.
     */
    private boolean contentNotAllowed;
    private AbstractPlayerFragment playerFragment;
    /**
     * True between the start and end of a seek-bar drag, so that onPositionChanged does not move
     * the thumb under the user's finger.
     */
    private boolean seeking;
    private MediaItem movie;
    /**
     * Set when onStop called rewind on a playing video; the next onPlayStarted then calls
     * fastForward instead of running startPlayback.
     */
    private boolean pausedOnStop;
    /**
     * Whole-second position of the last bookmark write, or of the restored bookmark. It keeps
     * maybeSaveProgress from saving twice within the same second.
     */
    private int lastSavedSecond;
    /**
     * Episodes of the current season, filled by the TV_EPISODES response. While it is empty,
     * findNextEpisode finds nothing.
     */
    private List<EpisodeItem> episodes;
    /**
     * Countdown animator for the next-episode offer. It is null until the offer is first shown,
     * and it is cancelled in onPause and in hideNextEpisode.
     */
    private ObjectAnimator nextEpisodeAnimator;

    /**
     * In trailer mode, getStreamUrl uses the small image's URL as the stream address.
     */
    public static Intent createTrailerIntent(Activity activity, MediaItem movie) {
        return buildIntent(activity, movie, VideoMode.TRAILER);
    }

    /**
     * Full-movie mode also turns on bookmark saving and resume.
     */
    public static Intent createFullMovieIntent(Activity activity, MediaItem movie) {
        return buildIntent(activity, movie, VideoMode.FULL_MOVIE);
    }

    /**
     * Both extras must be present. init reads them without null checks, and movie is
     * dereferenced immediately after being read.
     */
    private static Intent buildIntent(Activity activity, MediaItem movie, VideoMode videoMode) {
        Intent intent = new Intent(activity, MoviePlayerActivity.class);
        // The key strings must match the ones init reads; both the enum and the item travel as
        // Serializable extras.
        intent.putExtra("VIDEO_MODE", videoMode);
        intent.putExtra("MOVIE_TO_PLAY", movie);
        return intent;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_movie_player;
    }

    @Override
    public void onBeforeCreate() {
        // Keeps the screen from sleeping while this window is shown.
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
        );
    }

    protected int getExtraLayoutId() {
        return 0;
    }

    @Override
    protected void init(Bundle savedInstanceState) {

        uiVisible = true;

        // The x of the navigation bar size is its width. The controls are padded on the right by
        // that amount so they stay clear of a side navigation bar once the layout extends behind
        // it.
        int paddingRight = UiUtils.getNavigationBarSize(this).x;
        videoControlsHolder.setPadding(0, 0, paddingRight, 0);

        decorView = getWindow().getDecorView();
        // LAYOUT_HIDE_NAVIGATION lets content extend behind the navigation bar, and LAYOUT_STABLE
        // keeps insets steady as the bars come and go. The bars themselves stay visible until
        // applySystemUiFlags runs.
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
        decorView.setOnSystemUiVisibilityChangeListener(this);

        setupPlayerFragment();

        videoMode = (VideoMode) getIntent().getSerializableExtra("VIDEO_MODE");
        movie = (MediaItem) getIntent().getSerializableExtra("MOVIE_TO_PLAY");

        setupToolbar(paddingRight);

        videoSeekbar.setOnProgressChangeListener(this);
        // The title is set again in startPlayback, which covers switching to the next episode.
        toolbarTitle.setText(Localization.getInstance().localize(movie.getPoster()));

        setupContentNotAllowed(paddingRight);

        // Both clocks show zero until configureSeekBar learns the real duration.
        programStartTimeTV.setText(UiUtils.formatClock(0L, true));
        programEndTimeTV.setText(UiUtils.formatClock(0L, true));

        SwipeTouchListener gestureListener = new SwipeTouchListener();
        // A two-finger fling starts casting, and a one-finger fling or any tap tries to hide the
        // system bars. Flings with other finger counts return false, so they are not consumed.
        gestureListener.setGestureListener(new NoOpGestureListener() {
            @Override
            public boolean onFling(int numberOfFingers, long duration, double velocity) {

                boolean consumed = false;
                if (numberOfFingers == 2) {
                    Logger.logDebug("RocketTV_Log", "LiveTV - Video View - Swipe Up [" + numberOfFingers + "] fingers");
                    startCasting();
                    consumed = true;
                } else if (numberOfFingers == 1) {
                    maybeApplySystemUiFlags();
                    consumed = true;
                }

                return consumed;
            }

            @Override
            public boolean onTap(int numberOfFingers) {
                maybeApplySystemUiFlags();
                return true;
            }
        });
        // The listener is attached to the player holder only; touches anywhere in the activity
        // still pass through dispatchTouchEvent's hide-timer logic.
        playerHolderLayout.setOnTouchListener(gestureListener);

        // The list starts empty, so findNextEpisode returns null until the season's episodes
        // arrive.
        episodes = new ArrayList<>();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.movie_player_menu, menu);
        // The titles come from translateRes, so the menu follows the app's localization rather
        // than the menu resource text.
        menu.findItem(R.id.menu_item_audio_subtitle).setTitle(translateRes(R.string.livetv_action_audio_and_subtitles));
        menu.findItem(R.id.menu_item_watch_on_tv).setTitle(translateRes(R.string.livetv_action_watch_on_tv));
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // showContentNotAllowed calls invalidateOptionsMenu, so this method runs again each time
        // the overlay state changes.
        menu.findItem(R.id.menu_item_audio_subtitle).setEnabled(!contentNotAllowed);
        menu.findItem(R.id.menu_item_watch_on_tv).setEnabled(!contentNotAllowed);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean itemSelected = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.menu_item_audio_subtitle:
                // The dialog opens only when showGuestBlockedIfNeeded returns false.
                if (!UiUtils.showGuestBlockedIfNeeded(this))
                    showAudioSubtitleDialog();
                break;
            case R.id.menu_item_watch_on_tv:
                if (!UiUtils.showGuestBlockedIfNeeded(this))
                    UiUtils.showPlayOnTvDialog(this);
                break;
            default:
                itemSelected = super.onOptionsItemSelected(item);
        }
        return itemSelected;
    }

    @Override
    public void onBackPressed() {
        // Progress is saved before leaving so that a full movie can resume from this point.
        saveWatchProgress();
        playerFragment.toggleFullscreen();
        supportFinishAfterTransition();
    }

    protected boolean shouldUseTransparentBar() {
        return false;
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // This cancel keeps a paused activity from auto-starting the next episode.
        if (nextEpisodeAnimator != null) nextEpisodeAnimator.cancel();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a playing video is acted on here. rewind is called, pausedOnStop makes the next
        // onPlayStarted call fastForward, and the pending hide is dropped. playing itself is left
        // unchanged.
        if (playerFragment != null && playing) {
            playerFragment.rewind();
            pausedOnStop = true;
            cancelHideControls();
        }
    }

    @Override
    protected void onDestroy() {
        playerFragment.toggleFullscreen();
        super.onDestroy();
    }

    /**
     * scheduleHideControls posts this task with a 5 s delay. When it fires it checks the flags
     * again, so nothing changes if the bars are already hidden or playback has stopped.
     */
    private Runnable hideControlsTask = new Runnable() {
        @Override
        public void run() {
            if (uiVisible && playing)
                applySystemUiFlags();
        }
    };

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // A finger down cancels the pending hide so the controls stay while touched; lifting the
        // finger restarts the 5 s timer, but only during playback.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            cancelHideControls();
        } else if (ev.getAction() == MotionEvent.ACTION_UP && playing) {
            scheduleHideControls();
        }
        // The event is always passed on; this method only observes touches.
        return super.dispatchTouchEvent(ev);
    }

    // Seek bar progress changed
    @Override
    public void onProgressChanged(DiscreteSeekBar discreteSeekBar, long value, boolean fromUser) {

        // A drag past the secondary progress snaps back to it. configureSeekBar sets the secondary
        // progress to the full duration, so this caps seeks at the end.
        if (fromUser && value > discreteSeekBar.getSecondaryProgress()) {
            discreteSeekBar.setProgress(discreteSeekBar.getSecondaryProgress());
        }
        // For example, a 45-minute video is under HOUR_IN_MILLIS and gets the short clock format,
        // while a 2-hour video gets the long one.
        boolean shortDuration = discreteSeekBar.getMax() < DateUtils.HOUR_IN_MILLIS;
        programStartTimeTV.setText(UiUtils.formatClock(value, shortDuration));
    }

    // Seek bar touch started
    @Override
    public void onStartTrackingTouch(DiscreteSeekBar discreteSeekBar) {
        seeking = true;

        if (playerFragment.isPlaying()) {
        }
    }

    // Seek bar touch stopped
    @Override
    public void onStopTrackingTouch(DiscreteSeekBar discreteSeekBar) {
        // Seeks to the position where the thumb was released; clearing seeking afterwards lets
        // onPositionChanged drive the bar again.
        playerFragment.seekTo(videoSeekbar.getProgress());
        seeking = false;

        // Seeking while the next-episode offer is up dismisses it. onEnded left playing false, so
        // the onPlayButtonClicked call that follows calls fastForward and sets playing true.
        if(nextEpisodeHolder.getVisibility() == View.VISIBLE) {
            hideNextEpisode();
            onPlayButtonClicked();
        }

        if (playerFragment.isPlaying()) {
        }
    }

    @Override
    public void onPlayStarted() {
        // After onStop, the fragment's play start is answered with fastForward. Otherwise
        // startPlayback runs the rating check and the stream lookup.
        if(pausedOnStop) {
            playerFragment.fastForward();
            pausedOnStop = false;
        } else {
            startPlayback();
        }
    }

    @Override
    public void onPaused() {
        // The paused callback is where the seek bar gets the duration and resets to zero.
        configureSeekBar();
    }

    @Override
    public void onResumed() {
        UiUtils.setViewEnabled(videoControlsHolder, true);
        // The controls are enabled while the play/pause button alone is disabled.
        UiUtils.setViewEnabled(playPauseButton, false);
    }

    @Override
    public void onStopped() {
        // Re-enables the controls that startPlayback disabled and starts the 5 s auto-hide timer.
        playing = true;
        playPauseButton.setActivated(true);
        UiUtils.setViewEnabled(videoControlsHolder, true);
        scheduleHideControls();
    }

    @Override
    public void onSeek(long currentMills) {

    }

    @Override
    public void onPositionChanged(long currentPosition) {
        // Zero positions are skipped, as are updates during a user drag and updates before an item
        // is set.
        if (!seeking && currentPosition != 0 && movie != null) {
            boolean shortDuration = videoSeekbar.getMax() < DateUtils.HOUR_IN_MILLIS;
            programStartTimeTV.setText(UiUtils.formatClock(currentPosition, shortDuration));
            videoSeekbar.setProgress(currentPosition);

            maybeSaveProgress(currentPosition);
        }
    }

    /**
     * Saves a bookmark when the whole-second position is a multiple of the getCacheMinutes value,
     * which is used here as a number of seconds. With an interval of 30, saves happen at 30 s, 60
     * s, 90 s and so on. Callbacks at 30.2 s and 30.7 s both give 30, and lastSavedSecond blocks
     * the second save. An interval of 0 makes the modulo throw ArithmeticException.
     */
    private void maybeSaveProgress(long progress) {
        if(videoMode == VideoMode.FULL_MOVIE) {
            int secondsInterval = ConfigManager.getInstance().getCacheMinutes();
            int progressInSecond = (int) (progress / 1000);
            if(progressInSecond != 0 && lastSavedSecond != progressInSecond && (progressInSecond % secondsInterval) == 0) {
                saveWatchProgress();
            }
        }
    }

    /**
     * Only full movies past 5 s are handled. The threshold times the duration gives a cutoff. With
     * a threshold of 0.9 and a duration of 6000000 ms, the cutoff is 5400 s, so a position of 3000
     * s saves a bookmark and 5500 s removes it.
     */
    private void saveWatchProgress() {
        if(videoMode == VideoMode.FULL_MOVIE && playerFragment != null) {
            int position = (int) (playerFragment.getCurrentPosition() / 1000);
            if(position > 5) {
                // onSuccess passes this same images URL to getBookmark. It reads the seconds
                // stored with setBitrate back through getBitrate and uses them as the resume
                // point.
                StreamSource streamSource = new StreamSource();
                streamSource.setUrl(movie.getImages().getUrl());
                streamSource.setBitrate(position);
                streamSource.setType(movie.getTitle());

                float watchedPercent = ConfigManager.getInstance().getThreshold();
                int watchedCount = (int) (watchedPercent * playerFragment.getDuration() / 1000.0F);
                // Recorded before the save or the remove, so maybeSaveProgress skips this second
                // either way.
                lastSavedSecond = position;
                if(position < watchedCount) {
                    BookmarkCache.getInstance().saveBookmark(streamSource);
                } else {
                    BookmarkCache.getInstance().removeBookmark(streamSource);
                }
            }
        }
    }

    @Override
    public void onEnded() {
        playing = false;
        playPauseButton.setActivated(playing);

        // With no following episode the activity closes; otherwise the offer and its countdown
        // start.
        EpisodeItem episode = findNextEpisode();
        if(episode == null) {
            finish();
        } else {
            showNextEpisode(episode);
        }
    }

    /**
     * Looks for the current episode number plus one and returns the first match in list order. It
     * returns null for a non-episode item, an empty list, or a gap in numbering, such as episode 3
     * when only episode 5 is loaded.
     */
    private EpisodeItem findNextEpisode() {
        if(movie instanceof EpisodeItem) {
            int episodeNumber = ((EpisodeItem) movie).getEpisodeNumber() + 1;
            for (EpisodeItem episode : episodes) {
                if (episode.getEpisodeNumber() == episodeNumber) {
                    return episode;
                }
            }
        }
        return null;
    }

    private void showNextEpisode(EpisodeItem episode) {
        nextEpisodeUpNext.setText(translateRes(R.string.tvseries_next_episode_up_next));
        ImageLoader.builder()
                .withItem(episode.getPrimaryAction())
                .withResizeWidth(nextEpisodeBanner.getLayoutParams().width)
                .into(nextEpisodeBanner)
                .load();
        nextEpisodeName.setText(Localization.getInstance().localize(episode.getPoster()));
        nextEpisodeNumber.setText(translateRes(R.string.tvseries_episode_number) + " "
                + Localization.formatNumber(episode.getEpisodeNumber()));

        nextEpisodeHolder.setVisibility(View.VISIBLE);
        // The tag carries the episode to onPlayNextEpisodeClicked, which reads it back from the
        // view.
        nextEpisodeHolder.setTag(episode);

        // The offer stays on screen because the hide timer is cancelled. If the bars were hidden,
        // applySystemUiFlags with uiVisible false sets layout-only flags from API 19 up, which
        // shows them again.
        cancelHideControls();
        if(!uiVisible) {
            applySystemUiFlags();
        }
        // Fills the progress bar from 0 to its max over getRefreshInterval seconds; an interval of
        // 10, for example, takes 10000 ms. onAnimationEnd then starts the episode.
        nextEpisodeAnimator = ObjectAnimator.ofInt (nextEpisodeProgress, "progress", 0, nextEpisodeProgress.getMax());
        nextEpisodeAnimator.setDuration (ConfigManager.getInstance().getRefreshInterval() * 1000L);
        nextEpisodeAnimator.setInterpolator(new LinearInterpolator());
        nextEpisodeAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                onPlayNextEpisodeClicked();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                // Animator.cancel also calls onAnimationEnd after this callback. Removing the
                // listeners here stops that end call from starting the next episode.
                animation.removeAllListeners();
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        nextEpisodeAnimator.start();
    }

    @Override
    public void onErrorOccurred(String error) {
        // A null error shows the generic message without a code.
        showErrorDialog(error);
    }

    @OnClick(R.id.play_pause_button)
    public void onPlayButtonClicked() {
        // Any manual toggle dismisses the next-episode offer and stops its countdown.
        hideNextEpisode();

        // Branches on the activity's own flag, not on the fragment's state.
        if (playing) {
            playerFragment.rewind();
            playing = false;
        } else {
            playerFragment.fastForward();
            playing = true;
        }

        playPauseButton.setActivated(playing);
    }

    @OnClick(R.id.next_episode_play)
    public void onPlayNextEpisodeClicked() {
        // The episode becomes the current item before startPlayback reads it.
        movie = ((EpisodeItem) nextEpisodeHolder.getTag());
        hideNextEpisode();
        startPlayback();
    }

    private void hideNextEpisode() {
        if (nextEpisodeAnimator != null) {
            nextEpisodeAnimator.cancel();
        }
        nextEpisodeHolder.setVisibility(View.GONE);
    }

    @Override
    public void onSystemUiVisibilityChange(int visibility) {
        // If either bar is visible, the controls fade in; they fade out only when both the
        // hide-navigation and fullscreen flags are set.
        if ((visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0 ||
                (visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
            Animation fadeIn = AnimationUtils.loadAnimation(this, R.anim.fade_in);
            toolbarHolder.setAnimation(fadeIn);
            toolbarHolder.setVisibility(View.VISIBLE);
            videoControlsHolder.setAnimation(fadeIn);
            videoControlsHolder.setVisibility(View.VISIBLE);
            uiVisible = true;
        } else {
            Animation fadeOut = AnimationUtils.loadAnimation(this, R.anim.fade_out);
            toolbarHolder.setAnimation(fadeOut);
            toolbarHolder.setVisibility(View.GONE);
            videoControlsHolder.setAnimation(fadeOut);
            videoControlsHolder.setVisibility(View.GONE);
            uiVisible = false;
        }
    }

    @Override
    public void onFailure(ApiEndpoint apiEndpoint) {

    }

    @Override
    public void onSuccess(ApiEndpoint apiEndpoint, Object requestObj, ApiError error) {
        // Responses that arrive after the activity is destroyed are dropped.
        if (!isDestroyed()) {
            if (error == null) {
                switch (apiEndpoint) {
                    case TUNING_URL_DETECT:
                        AbstractPlayerFragment.PlaybackType playbackType = videoMode == VideoMode.FULL_MOVIE ?
                                AbstractPlayerFragment.PlaybackType.VOD : AbstractPlayerFragment.PlaybackType.TRAILER;
                        PlaybackInfo playbackInfo = createPlaybackInfo(playbackType);

                        PlaybackResponse playbackResponse = (PlaybackResponse) requestObj;
                        // A non-playable response is still passed to the fragment, through
                        // showPlaybackError, instead of being played directly.
                        if (!playbackResponse.isSuccess()) {
                            // For a non-playable response, the fragment gets both the response and
                            // the playback info.
                            playerFragment.showPlaybackError(playbackResponse, playbackInfo);
                        } else {
                            // Resuming applies only to full movies; a trailer starts at 0 even if
                            // a bookmark exists for the same images URL. A stored 754 s, for
                            // example, becomes 754000 ms and also seeds lastSavedSecond.
                            long startPosition = 0;
                            StreamSource bookmark = BookmarkCache.getInstance().getBookmark(movie.getImages().getUrl());
                            if(videoMode == VideoMode.FULL_MOVIE && bookmark != null) {
                                lastSavedSecond = bookmark.getBitrate();
                                startPosition = bookmark.getBitrate() * 1000L;
                            }
                            playerFragment.play(playbackResponse.getUrl(), startPosition, playbackInfo);
                            // For an episode, the season list is requested after play begins, and
                            // its TV_EPISODES response fills episodes for findNextEpisode.
                            if(movie instanceof EpisodeItem) {
                                String tuningUrl = ((EpisodeItem) movie).getEpisodeTitle();
                                if (!TextUtils.isEmpty(tuningUrl)) {
                                    TvSeriesRepository.isSessionExpired().loadEpisodesBySeason(tuningUrl, this);
                                }
                            }
                        }
                        break;
                    case TV_EPISODES:
                        // The list is replaced rather than appended to, so loading another season
                        // leaves no stale entries.
                        episodes.clear();
                        episodes.addAll((List<EpisodeItem>) requestObj);
                        break;
                }
            } else {
                switch (apiEndpoint) {
                    case TUNING_URL_DETECT:
                        // Network errors get the general error display. Other errors go to the
                        // fragment, and a dialog follows whose positive button calls
                        // startPlayback.
                        if ("NETWORK_ERROR_CODE".equals(error.getCode())) {
                            UiUtils.showError(error, this);
                        } else {
                            AbstractPlayerFragment.PlaybackType type = videoMode == VideoMode.FULL_MOVIE ?
                                    AbstractPlayerFragment.PlaybackType.VOD : AbstractPlayerFragment.PlaybackType.TRAILER;
                            PlaybackInfo info = createPlaybackInfo(type);
                            playerFragment.prepareStream(error, info);
                            showErrorDialog(error.getCode());
                        }
                        break;
                    default:
                        UiUtils.showError(error, this);
                }
            }
        }
    }

    private PlaybackInfo createPlaybackInfo(AbstractPlayerFragment.PlaybackType playbackType) {
        PlaybackInfo playbackInfo = new PlaybackInfo();
        playbackInfo.setChannelName("VOD");
        // The title falls back to an empty string when the item has no poster.
        playbackInfo.setTitle(movie.getPoster() != null ? movie.getPoster().getEnglishText() : "");
        playbackInfo.setContentId(movie.getSubtitle());
        playbackInfo.setAssetId(movie.getSubtitle());
        playbackInfo.setPlaybackType(playbackType);
        playbackInfo.setParentalRating(movie.getGenre());
        playbackInfo.setResource(getStreamUrl());
        return playbackInfo;
    }

    private void showErrorDialog(String error) {
        String errorMessage = translateRes(R.string.player_dialog_error_message);
        // A code, when present, is appended on a new line in parentheses.
        if (error != null) errorMessage += " \n(" + error + ")";

        new AlertDialog.Builder(this)
                .setTitle(translateRes(R.string.player_dialog_error_title))
                .setMessage(errorMessage)
                .setPositiveButton(translateRes(R.string.player_dialog_error_button_positive), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startPlayback();
                    }
                })
                .setNegativeButton(translateRes(R.string.player_dialog_error_button_negative), null)
                .create()
                .show();
    }

    public boolean isTrailer() {
        return videoMode == VideoMode.TRAILER;
    }

    private void maybeApplySystemUiFlags() {
        // The bars are hidden only while playing, and only while they are already hidden if the
        // rating overlay is up.
        if ((!contentNotAllowed || !uiVisible) && playing) {
            applySystemUiFlags();
        }
    }

    private void applySystemUiFlags() {
        // Below API 19 the bars are simply hidden with non-immersive flags. From API 19 the call
        // toggles on uiVisible: visible bars go immersive and hidden, and hidden bars come back
        // with layout-only flags.
        if (Build.VERSION.SDK_INT < 19) {
            decorView.setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
        } else {
            if (uiVisible) {
                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_IMMERSIVE);
            } else {
                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            }
        }
    }

    private void setupToolbar(int paddingRight) {
        // The toolbar title is left empty because the text goes in toolbarTitle.
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        toolbarHolder.setPadding(0, 0, paddingRight, 0);
    }

    private void setupPlayerFragment() {
        playerFragment = PlayerFactory.createFragment();
        // commit schedules the add rather than running it at once.
        getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.movie_player_holder, playerFragment)
                .commit();

        playerFragment.pause();
    }

    private void setupContentNotAllowed(int paddingRight) {
        contentNotAllowedTitle.setText(translateRes(R.string.movie_player_content_not_allowed_title));

        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                startActivity(new Intent(MoviePlayerActivity.this, SettingsParentalControlsActivity.class));
            }
        };
        String text = translateRes(R.string.movie_player_content_not_allowed_desc);
        String clickableText = translateRes(R.string.movie_player_content_not_allowed_desc_settings);
        // The translated description must contain the settings phrase. indexOf gives -1 otherwise,
        // and setSpan rejects that range.
        int spanStart = text.indexOf(clickableText);
        Spannable span = Spannable.Factory.getInstance().newSpannable(text);
        span.setSpan(clickableSpan, spanStart, spanStart + clickableText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        contentNotAllowedDesc.setText(span);
        // LinkMovementMethod is what makes the span respond to taps.
        contentNotAllowedDesc.setMovementMethod(LinkMovementMethod.getInstance());

        int paddingLeft = getResources().getDimensionPixelSize(R.dimen.padding_xxlarge);
        // The right side gets the xxlarge padding on top of the navigation bar width, and the left
        // side gets xxlarge alone.
        paddingRight += getResources().getDimensionPixelSize(R.dimen.padding_xxlarge);
        contentNotAllowedView.setPaddingRelative(paddingLeft, 0, paddingRight, 0);
    }

    public void startPlayback() {

        // The controls stay disabled until onStopped enables them again.
        UiUtils.setViewEnabled(videoControlsHolder, false);
        toolbarTitle.setText(Localization.getInstance().localize(movie.getPoster()));
        Rating rating = movie.getGenre();
        // A disallowed rating shows the overlay and never requests a stream.
        boolean isRatingAllowed = SessionManager.getInstance().isRatingAllowed(rating);
        playerFragment.showControls();
        if (isRatingAllowed) {
            showContentNotAllowed(false);

            String streamUrl = getStreamUrl();
            if (!TextUtils.isEmpty(streamUrl)) {
                MovieManager.getInstance().detectTuningUrl(streamUrl, MoviePlayerActivity.this);
            } else {
                // With no stream URL, the error dialog appears without a code, and its retry
                // button calls startPlayback again.
                onErrorOccurred(null);
                Logger.logWarning("RocketTV_Log", "Trying to play video "
                        + movie.getTitle() + "[" + videoMode + "] with null URL");
            }
        } else {
            showContentNotAllowed(true);
        }
    }

    private String getStreamUrl() {
        Image image = null;
        if (videoMode == VideoMode.TRAILER) {
            image = movie.getImages().getSmallImage();
        } else {
            image = movie.getImages().getLargeImage();
        }
        // Returns null if the chosen image is absent or has no URL.
        return image != null && image.hasImageUrl() ? image.getImageUrl() : null;
    }

    private void showContentNotAllowed(boolean show) {
        contentNotAllowedView.setVisibility(show ? View.VISIBLE : View.GONE);
        contentNotAllowedBanner.setVisibility(show ? View.VISIBLE : View.GONE);

        // The banner loads only when the overlay is shown and the item has a primary action
        // picture, at a quarter of the screen width.
        if (show && movie.getPrimaryAction() != null) {
            Picture primaryAction = movie.getPrimaryAction();
            ImageLoader.builder()
                    .withItem(primaryAction)
                    .into(contentNotAllowedBanner)
                    .withResizeWidth(UiUtils.getScreenWidth() / 4)
                    .load();
        }

        // invalidateOptionsMenu re-runs onPrepareOptionsMenu, which reads this flag to enable or
        // disable the items.
        contentNotAllowed = show;
        invalidateOptionsMenu();
    }

    private void startCasting() {
        // Returns at once when there is no current item or when guest access is blocked.
        if (movie == null || UiUtils.showGuestBlockedIfNeeded(this))
            return;

        // A playing video is toggled off locally first. The seek bar's progress in milliseconds is
        // then sent as the start point, and onError hides the loading spinner again.
        if (playing) {
            onPlayButtonClicked();
        }
        pubnubLoadingView.setVisibility(View.VISIBLE);
        if (videoMode == VideoMode.TRAILER) {
            PubNubManager.getInstance().sendPlayTrailer(movie, videoSeekbar.getProgress(), this);
        } else {
            PubNubManager.getInstance().sendPlayVod(movie, videoSeekbar.getProgress(), this);
        }
    }

    private void configureSeekBar() {
        if (movie == null) {
            return;
        }
        // The fragment must already know the duration here; shortDuration picks the clock format
        // for both labels.
        long duration = playerFragment.getDuration();
        boolean shortDuration = duration < DateUtils.HOUR_IN_MILLIS;
        programStartTimeTV.setText(UiUtils.formatClock(0L, shortDuration));
        programEndTimeTV.setText(UiUtils.formatClock(duration, shortDuration));
        videoSeekbar.setProgressType(TimeSeekBar.ProgressType.DURATION);
        videoSeekbar.setIndicatorPopupEnabled(false);

        videoSeekbar.setMin(0L);
        videoSeekbar.setMax(duration);
        // With the secondary progress at the full duration, the cap in onProgressChanged allows
        // seeking anywhere up to the end.
        videoSeekbar.setSecondaryProgress(duration);
        videoSeekbar.setProgress(0L);
    }

    private void showAudioSubtitleDialog() {
        AudioSubtitleDialog dialog = new AudioSubtitleDialog(this, playerFragment);
        dialog.show();
    }

    /**
     * Enums are Serializable, which lets the mode travel as an intent extra.
     */
    private enum VideoMode {
        TRAILER, FULL_MOVIE
    }

    private void scheduleHideControls() {
        cancelHideControls();
        // Cancelling first keeps at most one hide pending. The task then runs on the UI thread
        // 5000 ms later.
        videoControlsHolder.postDelayed(hideControlsTask, 5000);
    }

    private void cancelHideControls() {
        videoControlsHolder.removeCallbacks(hideControlsTask);
    }

    /**
     * Called back for the casting request. A null error leaves the player through onBackPressed,
     * which saves progress first; any other error is shown.
     */
    @Override
    public void onError(ApiError error) {
        pubnubLoadingView.setVisibility(View.GONE);
        if (error == null)
            onBackPressed();
        else
            UiUtils.showError(error, MoviePlayerActivity.this);
    }

}
