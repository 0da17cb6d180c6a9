/*
 * Runs a full-screen player for live and catch-up TV, with a side channel list, a more-programs
 * drawer and a time seek bar. init picks a channel from the intent or the last played one. Channel
 * data then flows from ChannelCache into onSuccess: USER_CHANNELS requests favorites, FAV_CHANNELS
 * fills the list, and TUNING_URL_DETECT hands a stream URL to the player fragment. playProgram
 * resolves the live program from the schedule map or keeps a chosen catch-up program, checks its
 * rating and asks the cache for a URL. Every handler shares currentProgram, channelId, isLive,
 * isPlaying and startOverMode, which must stay in step; a timer re-resolves the live program when
 * it ends.
 */
package net.telmeria.rockettv.view.livetv;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.ListPopupWindow;
import android.support.v7.widget.RecyclerView;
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
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.OnClick;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import net.telmeria.http.model.ApiError;
import net.telmeria.rockettv.R;
import net.telmeria.rockettv.api.ResponseListener;
import net.telmeria.rockettv.api.log.Logger;
import net.telmeria.rockettv.session.BookmarkCache;
import net.telmeria.rockettv.session.ChannelCache;
import net.telmeria.rockettv.session.ConfigManager;
import net.telmeria.rockettv.session.SessionManager;
import net.telmeria.rockettv.model.ApiEndpoint;
import net.telmeria.rockettv.model.Broadcast;
import net.telmeria.rockettv.model.Filter;
import net.telmeria.rockettv.model.Picture;
import net.telmeria.rockettv.model.PlaybackResponse;
import net.telmeria.rockettv.model.ProgramDetails;
import net.telmeria.rockettv.model.Rating;
import net.telmeria.rockettv.model.StreamSource;
import net.telmeria.rockettv.util.AppUtils;
import net.telmeria.rockettv.util.ImageLoader;
import net.telmeria.rockettv.util.Localization;
import net.telmeria.rockettv.util.ProgramUtils;
import net.telmeria.rockettv.util.PubNubManager;
import net.telmeria.rockettv.util.gesture.NoOpGestureListener;
import net.telmeria.rockettv.util.gesture.SwipeTouchListener;
import net.telmeria.rockettv.view.UiUtils;
import net.telmeria.rockettv.view.base.BaseActivity;
import net.telmeria.rockettv.view.base.SelectableRecyclerAdapter;
import net.telmeria.rockettv.view.custom.TimeSeekBar;
import net.telmeria.rockettv.view.player.AbstractPlayerFragment;
import net.telmeria.rockettv.view.player.PlayerFactory;
import net.telmeria.rockettv.view.player.analytics.PlaybackInfo;
import net.telmeria.rockettv.view.settings.SettingsParentalControlsActivity;
import net.telmeria.rockettv.view.tvguide.ChannelAdapter;
import net.telmeria.rockettv.view.vod.AudioSubtitleDialog;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

/**
 * Implements the callbacks of the player fragment, the drawer, the channel list, the seek bar,
 * system UI changes and API and PubNub replies. All of them run on this one instance and share its
 * state.
 */
public class LiveTVActivity extends BaseActivity
        implements View.OnSystemUiVisibilityChangeListener,
        ResponseListener, PubNubManager.ErrorCallback,
        SelectableRecyclerAdapter.ItemSelectListener,
        MoreProgramsFragment.MoreProgramsFragmentListener,
        AbstractPlayerFragment.PlayerFragmentListener, DiscreteSeekBar.OnProgressChangeListener {

    /**
     * These fields are set by the view binder's bind and set back to null by its unbind.
     */
    @Bind(R.id.toolbar)
    Toolbar toolbar;
    @Bind(R.id.app_bar_layout)
    AppBarLayout toolbarHolder;
    @Bind(R.id.toolbar_title)
    TextView toolbarTitle;
    @Bind(R.id.channels_list)
    RecyclerView channelsRecyclerView;
    @Bind(R.id.video_controls_layout)
    LinearLayout videoControlsHolder;
    @Bind(R.id.video_seekbar)
    TimeSeekBar videoSeekbar;
    @Bind(R.id.live_button)
    TextView liveButton;
    @Bind(R.id.play_pause_button)
    ImageView playPauseButton;
    @Bind(R.id.from_time_textView)
    TextView programStartTimeTV;
    @Bind(R.id.to_time_textView)
    TextView programEndTimeTV;
    @Bind(R.id.mobile_live_tv_more_programs_holder)
    FrameLayout moreProgramsHolder;
    @Bind(R.id.filters_popup_anchor_view)
    View filtersPopupAnchorView;
    @Bind(R.id.stream_tuning_loading_view)
    ProgressBar streamTuningLoaingView;
    @Bind(R.id.livetv_content_not_allowed)
    View contentNotAllowedView;
    @Bind(R.id.livetv_content_not_allowed_banner)
    ImageView contentNotAllowedBanner;
    @Bind(R.id.content_not_allowed_title)
    TextView contentNotAllowedTitle;
    @Bind(R.id.content_not_allowed_desc)
    TextView contentNotAllowedDesc;
    @Bind(R.id.livetv_player_holder)
    FrameLayout playerHolderLayout;

    private MoreProgramsFragment moreProgramsFragment;
    private ChannelsRecyclerLayoutManager channelsLayoutManager;
    private ChannelAdapter channelsAdapter;
    private View decorView;
    private AbstractPlayerFragment playerFragment;
    /**
     * Supplies channels, favorites, categories and the schedule map, and sends the URL detection
     * requests. Most of their replies come back to this activity's onSuccess.
     */
    private ChannelCache channelRepository;
    /**
     * Holds the full user channel list. applyFilter filters this list, not the adapter's current
     * contents.
     */
    private List<ProgramDetails> channels;
    /**
     * Maps a channel id to its schedule and is read by resolveCurrentProgram. It is replaced from
     * the cache on USER_CHANNELS and before each retry.
     */
    private HashMap<String, List<Broadcast>> channelsByFilter;
    /**
     * Stays null until the filters popup or applyFilter sets it. Index 0 gives an endless list,
     * and index 1 is handled as the favorites filter.
     */
    private Filter selectedFilter;
    private Localization titleFormatter;
    private MenuItem addFavoriteMenuItem;
    private MenuItem removeFavoriteMenuItem;
    private ListPopupWindow filtersPopup;
    /**
     * Only onSystemUiVisibilityChange sets this; it is true while the toolbar, list and controls
     * are shown.
     */
    private boolean uiVisible;
    /**
     * True while playback follows the current time. It drives the live button's activated state
     * and where the seek thumb sits.
     */
    private boolean isLive;
    private boolean isPlaying;
    private boolean isSeeking;
    /**
     * When true, releasing the thumb earlier in a live program fetches a start-over stream instead
     * of positioning the live one. Live tuning sets it; catch-up tuning and a start-over request
     * in progress clear it.
     */
    private boolean startOverMode;
    /**
     * True from a start-over request until its reply arrives; meanwhile onSeek ignores player
     * positions.
     */
    private boolean startOverPending;
    /**
     * Set in onStop when a non-live stream was playing, so that the next onPlayStarted calls
     * fastForward instead of retrying playback.
     */
    private boolean resumeOnStart;
    /**
     * Mirrors the overlay's visibility and is read by onPrepareOptionsMenu and toggleSystemUi.
     */
    private boolean contentNotAllowed;
    private String channelId;
    /**
     * For live playback this comes from the schedule or is a placeholder; for catch-up it is the
     * chosen program. Many handlers dereference it directly, so it is expected to be set once
     * playback has begun.
     */
    private Broadcast currentProgram;
    private Timer refreshTimer;
    private TimerTask refreshTask;
    private DateFormat timeFormat;
    private ProgressDialog castProgressDialog;
    /**
     * Records the second of the last bookmark save, so a position reported several times within
     * one second is saved once.
     */
    private long lastCatchUpSecond;

    /**
     * The program goes under PROGRAM_DETAILS, and init takes the channel id from it.
     */
    public static Intent createProgramIntent(Activity activity, Broadcast programDetails) {
        Intent intent = new Intent(activity, LiveTVActivity.class);
        intent.putExtra("PROGRAM_DETAILS", programDetails);
        return intent;
    }

    /**
     * init reads CHANNEL_ID_KEY only when no program extra is present.
     */
    public static Intent createChannelIntent(Activity activity, String channelId) {
        Intent intent = new Intent(activity, LiveTVActivity.class);
        intent.putExtra("CHANNEL_ID_KEY", channelId);
        return intent;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_live_tv;
    }

    public void keepScreenOn() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * The order matters. Fragments are added before the intent is read. The layout manager is set
     * before loadChannels, because refreshChannelList scrolls through channelsLayoutManager.
     */
    @Override
    protected void init(Bundle bundle) {
        titleFormatter = Localization.getInstance();
        channelRepository = ChannelCache.getInstance();
        uiVisible = true;
        channelsByFilter = new HashMap<>();
        timeFormat = SimpleDateFormat.getTimeInstance(SimpleDateFormat.SHORT);

        // The x component of the navigation bar size serves as a right inset, so the controls and
        // toolbar stay clear of a side navigation bar.
        int rightInset = UiUtils.getNavigationBarSize(this).x;
        int channelsWidth = getResources().getDimensionPixelSize(R.dimen.live_tv_channel_list_width);

        // Adjust UI for rtl
        int leftPadding = channelsWidth;
        int rightPadding = rightInset;
        // Example: a 300 px channel list and a 48 px inset give padding of 300 left and 48 right;
        // under Arabic it becomes 0 left and 348 right, placing the controls on the other side of
        // the list.
        if (localizer.isArabic()) {
            leftPadding = 0;
            rightPadding = channelsWidth + rightInset;
        }
        videoControlsHolder.setPadding(leftPadding, 0, rightPadding, 0);

        // Under Arabic the list gets a start margin equal to the inset.
        if (localizer.isArabic()) {
            ((RelativeLayout.LayoutParams) channelsRecyclerView.getLayoutParams()).setMarginStart(rightInset);
        }

        decorView = getWindow().getDecorView();
        // These flags let content extend under the navigation bar while insets stay stable. The
        // listener set next is what updates uiVisible and fades the overlays.
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
        decorView.setOnSystemUiVisibilityChangeListener(this);

        setupPlayerFragment();
        setupMoreProgramsFragment();
        // The channel is taken from the program extra first, then from the channel id extra, then
        // from the last played channel.
        currentProgram = (Broadcast) getIntent().getSerializableExtra("PROGRAM_DETAILS");

        if (currentProgram != null) {
            // The program's getTitle() value is used as the channel id.
            channelId = currentProgram.getTitle();
        } else {
            channelId = getIntent().getStringExtra("CHANNEL_ID_KEY");
        }

        if (currentProgram == null && channelId == null) {
            channelId = channelRepository.getLastPlayedChannelId();
        }

        setupToolbar(rightInset);

        videoSeekbar.setOnProgressChangeListener(this);
        channelsRecyclerView.setHasFixedSize(true);

        channelsLayoutManager = new ChannelsRecyclerLayoutManager(this);
        channelsRecyclerView.setLayoutManager(channelsLayoutManager);
        channels = channelRepository.getUserChannels();

        // Cached channels are shown at once when present. loadUserChannels then reloads them, and
        // the reply continues in onSuccess.
        if (!channels.isEmpty()) {
            loadChannels();
        }

        channelRepository.loadUserChannels(this);
        liveButton.setText(translateRes(R.string.livetv_live_button));
        // Starting in live mode makes updateLiveButton put the thumb at the current time.
        // updateTimeDisplay only clears the title while currentProgram is still null.
        isLive = true;
        updateLiveButton();
        updateTimeDisplay();
        // This fills only the overlay's text, link and padding. setContentNotAllowed controls its
        // visibility.
        showContentNotAllowed(rightInset);

        SwipeTouchListener swipeTouchListener = new SwipeTouchListener();
        swipeTouchListener.setGestureListener(new NoOpGestureListener() {
            @Override
            public boolean onSwipe(int direction, long duration, double distance) {
                boolean result = false;
                // Direction 2, which is logged as a swipe up, sends the stream to the TV;
                // direction 1 toggles the system UI. Other directions return false and stay
                // unhandled.
                if (direction == 2) {
                    Logger.logDebug("RocketTV_Player", "LiveTV - " +
                            "Video View - Swipe Up [" + direction + "] fingers");
                    playOnTv();
                    result = true;
                } else if (direction == 1) {
                    toggleSystemUi();
                    result = true;
                }

                return result;
            }

            // Flings, scrolls, pinches and taps all just toggle the system UI.
            @Override
            public boolean onFling(int direction, long duration, double distance) {
                toggleSystemUi();
                return true;
            }

            @Override
            public boolean onScroll(int direction, long duration, double distance) {
                toggleSystemUi();
                return true;
            }

            @Override
            public boolean onPinch(int direction, long duration, double distance) {
                toggleSystemUi();
                return true;
            }

            @Override
            public boolean onTap(int tapCount) {
                toggleSystemUi();
                return true;
            }
        });

        playerHolderLayout.setOnTouchListener(swipeTouchListener);
    }

    protected boolean isNavigationEnabled() {
        return false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // A finger down stops the auto-hide timer so the controls stay up while touched. Lifting
        // the finger restarts the 5 s timer only while isPlaying is true.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            cancelHideControls();
        } else if (ev.getAction() == MotionEvent.ACTION_UP) {
            if (isPlaying) {
                scheduleHideControls();
            } else {
                cancelHideControls();
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Keeps references to both favorite items so onPrepareOptionsMenu and
        // onOptionsItemSelected can switch and match them by identity.
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.live_tv_menu, menu);
        addFavoriteMenuItem = menu.findItem(R.id.menu_item_add_fav);
        addFavoriteMenuItem.setTitle(translateRes(R.string.livetv_action_add_fav));
        removeFavoriteMenuItem = menu.findItem(R.id.menu_item_remove_fav);
        removeFavoriteMenuItem.setTitle(translateRes(R.string.livetv_action_remove_fav));
        menu.findItem(R.id.menu_item_filters).setTitle(
                translateRes(R.string.livetv_action_filters));
        menu.findItem(R.id.menu_item_audio_subtitle).setTitle(
                translateRes(R.string.livetv_action_audio_and_subtitles));
        menu.findItem(R.id.menu_item_watch_on_tv).setTitle(
                translateRes(R.string.livetv_action_watch_on_tv));
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Exactly one of add and remove is visible, depending on whether channelId is among the
        // favorite ids. Both, along with watch on TV, are disabled while content is blocked.
        boolean isFavorite = channelRepository.getFavoriteIds().contains(channelId);
        addFavoriteMenuItem.setVisible(!isFavorite);
        removeFavoriteMenuItem.setVisible(isFavorite);
        addFavoriteMenuItem.setEnabled(!contentNotAllowed);
        removeFavoriteMenuItem.setEnabled(!contentNotAllowed);
        menu.findItem(R.id.menu_item_watch_on_tv).setEnabled(!contentNotAllowed);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected boolean hasSearchMenu() {
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item == addFavoriteMenuItem) {
            // The favorite requests reply to this activity's onSuccess, where the favorite cases
            // refresh the list and show a toast.
            channelRepository.addFavorite(channelId, this);
        } else if (item == removeFavoriteMenuItem) {
            channelRepository.removeFavorite(channelId, this);
        } else if (item.getItemId() == R.id.menu_item_watch_on_tv) {
            UiUtils.showPlayOnTvDialog(this);
        } else if (item.getItemId() == R.id.menu_item_audio_subtitle) {
            new AudioSubtitleDialog(this, playerFragment).show();
        } else if (item.getItemId() == R.id.menu_item_filters) {
            // The popup is built on first use and reused after that.
            if (filtersPopup == null) {
                showFiltersPopup();
            }

            filtersPopup.show();
        } else if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        } else {
            return super.onOptionsItemSelected(item);
        }

        return true;
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer. Only a press with the drawer closed saves the
        // bookmark, shows the controls and leaves.
        if (moreProgramsFragment.isDrawerOpen()) {
            moreProgramsFragment.closeDrawer();
        } else {
            saveWatchPosition();
            playerFragment.showControls();
            supportFinishAfterTransition();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Leaving during non-live playback calls rewind and sets resumeOnStart. Live playback only
        // gets showControls.
        if (playerFragment != null) {
            if (!isLive && isPlaying) {
                playerFragment.rewind();
                resumeOnStart = true;
                cancelHideControls();
            } else {
                playerFragment.showControls();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the program-end timer so it cannot fire after the activity is gone.
        cancelRefresh();
    }

    @Override
    public void onProgressChanged(DiscreteSeekBar discreteSeekBar, long progress, boolean fromUser) {
        // The user cannot drag past the secondary progress. For example, with the secondary at
        // 12:30 and a drag to 12:40, the thumb snaps back to 12:30.
        if (fromUser && progress > discreteSeekBar.getSecondaryProgress()) {
            discreteSeekBar.setProgress(discreteSeekBar.getSecondaryProgress());
        }

        // For catch-up, the start label follows the thumb as elapsed time, in short format when
        // the bar spans less than an hour.
        if (currentProgram != null
                && currentProgram.getStatus() == Broadcast.Status.PREVIOUS) {
            boolean shortFormat = discreteSeekBar.getMax() < DateUtils.HOUR_IN_MILLIS;
            programStartTimeTV.setText(UiUtils.formatClock(progress, shortFormat));
        }
    }

    @Override
    public void onStartTrackingTouch(DiscreteSeekBar discreteSeekBar) {
        isSeeking = true;
    }

    @Override
    public void onStopTrackingTouch(DiscreteSeekBar discreteSeekBar) {
        // Disable controls when we handled change by loading a different stream instead
        boolean enableControls = true;
        // A blocked start over has already shown its dialog, so nothing else runs until it is
        // closed.
        boolean isStartOverBlocked = startOverMode && checkStartOverBlocked();

        if (isStartOverBlocked) {
            isSeeking = false;
            return; // Start over is outside catchup window so wait for dialog to be closed
        }

        if (currentProgram.getStatus() == Broadcast.Status.LIVE) {
            // Within a live program, a release less than 60 s from now counts as returning to
            // live. Releasing at now minus 45 s calls jumpToLive unless start over is on;
            // releasing at now minus 2 min leaves live mode.
            if (Math.abs(System.currentTimeMillis() - videoSeekbar.getProgress()) < 60000) {
                if (!startOverMode) {
                    jumpToLive();
                }
            } else {
                isLive = false;
                updateLiveButton();

                if (startOverMode) {
                    // playback will start after loading the url
                    startOverAt(videoSeekbar.getProgress() - videoSeekbar.getMin());
                    enableControls = false;
                } else {
                    // Without start over, the live stream itself is positioned at the chosen UTC
                    // time.
                    playerFragment.setPosition(videoSeekbar.getProgress());
                }
            }

            updateTitle();
            UiUtils.setViewEnabled(videoControlsHolder, enableControls);
        } else {
            // Catch-up seeks by elapsed milliseconds.
            playerFragment.seekTo(videoSeekbar.getProgress());
        }

        isSeeking = false;
    }

    @Override
    public void onPlayStarted() {
        // After onStop paused a non-live stream, playback resumes here. Otherwise the current
        // program or channel is tuned again, with controls disabled until the new stream plays.
        if (resumeOnStart) {
            playerFragment.fastForward();
            resumeOnStart = false;
        } else {
            retryPlayback();
            UiUtils.setViewEnabled(videoControlsHolder, false);
        }
    }

    @Override
    public void onPaused() {
    }

    @Override
    public void onResumed() {
        if (!currentProgram.isCatchupEnabled()) {
            UiUtils.setViewEnabled(videoControlsHolder, true);
            UiUtils.setViewEnabled(playPauseButton, false);
        } else {
            UiUtils.setViewEnabled(videoControlsHolder, false);
            UiUtils.setViewEnabled(playPauseButton, false);
        }
    }

    @Override
    public void onStopped() {
        isPlaying = true;
        playPauseButton.setActivated(isPlaying);

        if (!currentProgram.isCatchupEnabled()) {
            UiUtils.setViewEnabled(videoControlsHolder, true);
        } else {
            UiUtils.setViewEnabled(videoControlsHolder, false);
            UiUtils.setViewEnabled(playPauseButton, false);
        }

        scheduleHideControls();
    }

    @Override
    public void onSeek(long position) {
        // Player positions are ignored while the user drags or a start-over URL is pending.
        // Otherwise they would move the thumb under the finger or ahead of the new stream.
        if (!isSeeking) {
            if (!startOverPending) {
                // A position of 0 or less during live only moves the drag limit to now.
                if (position <= 0) {
                    if (isLive) {
                        videoSeekbar.setSecondaryProgress(System.currentTimeMillis());
                        videoSeekbar.setProgress(position);
                    }
                } else if (currentProgram != null
                        && currentProgram.getStatus() == Broadcast.Status.LIVE) {
                    // While live and playing, the reported position becomes the drag limit;
                    // otherwise the limit is the current time.
                    if (isLive && isPlaying) {
                        videoSeekbar.setSecondaryProgress(position);
                    } else {
                        videoSeekbar.setSecondaryProgress(System.currentTimeMillis());
                    }

                    videoSeekbar.setProgress(position);
                }
            }
        }
    }

    @Override
    public void onPositionChanged(long position) {
        // Only catch-up positions update the clock, the thumb and the bookmark, and position 0 is
        // skipped.
        if (!isSeeking && position != 0
                && currentProgram != null
                && currentProgram.getStatus() == Broadcast.Status.PREVIOUS) {
            boolean shortFormat = videoSeekbar.getMax() < DateUtils.HOUR_IN_MILLIS;
            programStartTimeTV.setText(UiUtils.formatClock(position, shortFormat));
            videoSeekbar.setProgress(position);
            saveProgressAtInterval(position);
        }
    }

    private void saveProgressAtInterval(long position) {
        if (currentProgram.getStatus() == Broadcast.Status.PREVIOUS) {
            // Saves when the whole second is a nonzero multiple of the configured interval. With
            // 30, position 60400 ms gives second 60 and saves once, while 61000 ms gives 61 and
            // does not.
            int bookmarkIntervalSeconds = ConfigManager.getInstance().getCacheMinutes();
            int currentSecond = (int) (position / 1000);

            if (!TextUtils.isEmpty(currentProgram.getId())
                    && currentSecond != 0
                    && lastCatchUpSecond != currentSecond
                    && currentSecond % bookmarkIntervalSeconds == 0) {
                saveWatchPosition();
            }
        }
    }

    private void saveWatchPosition() {
        if (playerFragment != null) {
            int currentSecond = (int) (playerFragment.getCurrentPosition() / 1000);

            // The first five seconds are never bookmarked.
            if (currentSecond > 5) {
                // The bookmark reuses StreamSource: url holds the program id, bitrate the second
                // reached, and type the program URL. onSuccess reads bitrate back, times 1000, as
                // the resume point.
                StreamSource bookmarkedItem = new StreamSource();
                bookmarkedItem.setUrl(currentProgram.getId());
                bookmarkedItem.setBitrate(currentSecond);
                bookmarkedItem.setType(currentProgram.getUrl());

                // Past the threshold share of the duration, the bookmark is removed instead. A
                // threshold of 0.9 and a duration of 3600 give 3240, so second 3300 removes it.
                int hundredPercentMark = (int) (ConfigManager.getInstance().getThreshold()
                        * currentProgram.getDuration());
                lastCatchUpSecond = currentSecond;

                if (currentSecond < hundredPercentMark) {
                    BookmarkCache.getInstance().saveBookmark(bookmarkedItem);
                } else {
                    BookmarkCache.getInstance().removeBookmark(bookmarkedItem);
                }
            }
        }
    }

    @Override
    public void onEnded() {
        // Only the end of a catch-up program offers to switch to live.
        if (currentProgram != null && currentProgram.getStatus() == Broadcast.Status.PREVIOUS) {
            // Ask user if he want to play live stream
            new AlertDialog.Builder(this)
                    .setMessage(translateRes(R.string.livetv_dialog_catchup_finished_message))
                    .setPositiveButton(translateRes(R.string.livetv_dialog_catchup_finished_go_live),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    jumpToLive();
                                }
                            })
                    .setNegativeButton(translateRes(R.string.livetv_dialog_catchup_finished_dismiss), null)
                    .create()
                    .show();
        }
    }

    @Override
    public void onErrorOccurred(String errorCode) {
        // Controls are disabled except the live button, so jumpToLive can still be reached.
        UiUtils.setViewEnabled(videoControlsHolder, false);
        UiUtils.setViewEnabled(liveButton, true);
        showStreamError(errorCode);
    }

    public void toggleSystemUi() {
        // While content is blocked the UI can be shown but not hidden.
        if ((!contentNotAllowed || !uiVisible)) {
            applySystemUiVisibility();
        }
    }

    @OnClick(R.id.live_button)
    public void jumpToLive() {
        // Does nothing when already live.
        if (!isLive) {
            isLive = true;
            updateLiveButton();

            // A live program resumes the live stream in place. A catch-up program is replaced by
            // the schedule's live one and tuned again.
            if (currentProgram.getStatus() == Broadcast.Status.LIVE) {
                playerFragment.resume();
                updateTitle();
            } else {
                // Cleared first, as switchChannel does, so the schedule's live program (or a
                // placeholder) replaces the catch-up one.
                currentProgram = null;
                resolveCurrentProgram();
                playProgram(currentProgram);
            }
        }
    }

    @OnClick(R.id.play_pause_button)
    public void onPlayButtonClicked() {
        // The button's activated state mirrors isPlaying. Live resumes through resume, and
        // non-live through fastForward.
        if (isPlaying) {
            playerFragment.rewind();
            isPlaying = false;
        } else {
            if (isLive) {
                updateLiveButton();
                playerFragment.resume();
            } else {
                playerFragment.fastForward();
            }
            isPlaying = true;
        }

        playPauseButton.setActivated(isPlaying);
    }

    @OnClick(R.id.start_over_button)
    public void onStartOverClicked() {
        // A blocked start over shows a dialog and changes nothing.
        if (startOverMode && checkStartOverBlocked()) {
            return;
        }

        isLive = false;
        updateLiveButton();
        updateTitle();

        // The thumb moves to the program start. Then either start over fetches a new stream at
        // offset 0, or the current stream seeks to 0.
        videoSeekbar.setProgress(videoSeekbar.getMin());

        if (startOverMode) {
            startOverAt(0);
        } else {
            playerFragment.seekTo(0);
        }
    }

    @Override
    public void onSystemUiVisibilityChange(int i) {
        // When both the hide-navigation and fullscreen flags are set, the bars are hidden and the
        // overlays fade out; any other combination fades them in. The drawer holder is left as it
        // is while the drawer is open.
        if ((i & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != 0
                && (i & View.SYSTEM_UI_FLAG_FULLSCREEN) != 0) {
            Animation fadeOutAnim = AnimationUtils.loadAnimation(this, R.anim.fade_out);
            toolbarHolder.setAnimation(fadeOutAnim);
            toolbarHolder.setVisibility(View.GONE);
            channelsRecyclerView.setAnimation(fadeOutAnim);
            channelsRecyclerView.setVisibility(View.GONE);
            videoControlsHolder.setAnimation(fadeOutAnim);
            videoControlsHolder.setVisibility(View.GONE);

            if (!moreProgramsFragment.isDrawerOpen()) {
                moreProgramsHolder.setAnimation(fadeOutAnim);
                moreProgramsHolder.setVisibility(View.GONE);
            }

            uiVisible = false;
        } else {
            Animation fadeInAnim = AnimationUtils.loadAnimation(this, R.anim.fade_in);
            toolbarHolder.setAnimation(fadeInAnim);
            toolbarHolder.setVisibility(View.VISIBLE);
            channelsRecyclerView.setAnimation(fadeInAnim);
            channelsRecyclerView.setVisibility(View.VISIBLE);
            videoControlsHolder.setAnimation(fadeInAnim);
            videoControlsHolder.setVisibility(View.VISIBLE);

            if (!moreProgramsFragment.isDrawerOpen()) {
                moreProgramsHolder.setAnimation(fadeInAnim);
                moreProgramsHolder.setVisibility(View.VISIBLE);
            }

            uiVisible = true;
        }
    }

    @Override
    public void onFailure(ApiEndpoint endpoint) {
        // For the tuning request this shows the loading spinner; onSuccess hides it again.
        if (endpoint == ApiEndpoint.TUNING_URL_DETECT) {
            streamTuningLoaingView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onSuccess(ApiEndpoint endpoint, Object result, ApiError error) {
        // Replies that arrive after destruction are dropped.
        if (!isDestroyed()) {
            if (endpoint == ApiEndpoint.TUNING_URL_DETECT) {
                streamTuningLoaingView.setVisibility(View.GONE);
            }

            if (error == null) {
                switch (endpoint) {
                    case USER_CHANNELS:
                        // Once channels load, favorites are requested next and the schedule map is
                        // taken; the list is filled only after the favorites arrive.
                        channelRepository.loadFavorites(this);
                        channelsByFilter = channelRepository.getScheduleMap();
                        break;
                    case FAV_CHANNELS:
                        loadChannels();
                        break;
                    case TUNING_URL_DETECT:
                        // Catch-up applies when the program has already aired, and live otherwise.
                        AbstractPlayerFragment.PlaybackType playbackType =
                                currentProgram.getStatus() == Broadcast.Status.PREVIOUS
                                ? AbstractPlayerFragment.PlaybackType.CATCH_UP
                                : AbstractPlayerFragment.PlaybackType.LIVE;
                        PlaybackInfo playbackInfo = createPlaybackInfo(playbackType);

                        PlaybackResponse playbackResponse = (PlaybackResponse) result;

                        if (!playbackResponse.isSuccess()) {
                            playerFragment.showPlaybackError(playbackResponse, playbackInfo);
                        } else {
                            long startPosition = 0;

                            // Catch-up resumes from a saved bookmark and turns start over off,
                            // while live turns it on.
                            if (playbackType == AbstractPlayerFragment.PlaybackType.CATCH_UP) {
                                startOverMode = false;
                                StreamSource previousWatchedItem = BookmarkCache.getInstance()
                                        .getBookmark(currentProgram.getId());

                                if (previousWatchedItem != null) {
                                    startPosition = previousWatchedItem.getBitrate() * 1000L;
                                    // Moves the clock and thumb to the resume point before the
                                    // stream starts.
                                    onPositionChanged(startPosition);
                                }
                            } else {
                                startOverMode = true;
                            }

                            playerFragment.play(playbackResponse.getUrl(), startPosition, playbackInfo);
                        }
                        break;
                    case FAV_ADD_CHANNELS:
                        // Index 1 is the favorites filter, whose contents just changed, so it is
                        // applied again. Otherwise only the rows are rebound.
                        if (selectedFilter != null && selectedFilter.getIndex() == 1) {
                            // If favorites filter is selected we need to refresh channels list
                            applyFilter(selectedFilter);
                        } else {
                            channelsAdapter.notifyDataSetChanged();
                        }
                        Toast.makeText(this,
                                translateRes(R.string.livetv_toast_add_fav_success),
                                Toast.LENGTH_SHORT).show();
                        break;
                    case FAV_REMOVE_CHANNELS:
                        if (selectedFilter != null && selectedFilter.getIndex() == 1) {
                            // When the last favorite is removed the favorites filter is empty, so
                            // the first category is applied instead.
                            if (selectedFilter.getChoices().isEmpty()) {
                                // If favorites filter is selected we need to refresh channels list
                                applyFilter(channelRepository.getCategories().get(0));
                            } else {
                                applyFilter(selectedFilter);
                            }
                        } else {
                            channelsAdapter.notifyDataSetChanged();
                        }
                        Toast.makeText(this,
                                translateRes(R.string.livetv_toast_remove_fav_success),
                                Toast.LENGTH_SHORT).show();
                        break;
                }
            } else {
                switch (endpoint) {
                    case USER_CHANNELS:
                        // A failed channel load shows an error only when nothing cached is on
                        // screen.
                        if (channels == null || channels.isEmpty()) {
                            UiUtils.showError(error, this);
                        }
                        break;
                    case FAV_CHANNELS:
                        break;
                    case TUNING_URL_DETECT:
                        // Network errors get the generic error. Other codes go to the player
                        // fragment and to a retry dialog.
                        if ("NETWORK_ERROR_CODE".equals(error.getCode())) {
                            UiUtils.showError(error, this);
                        } else {
                            PlaybackInfo playbackInfo = createPlaybackInfo(
                                    currentProgram.getStatus() == Broadcast.Status.PREVIOUS
                                    ? AbstractPlayerFragment.PlaybackType.CATCH_UP
                                    : AbstractPlayerFragment.PlaybackType.LIVE);

                            playerFragment.prepareStream(error, playbackInfo);
                            showStreamError(error.getCode());
                        }
                        break;
                    case FAV_ADD_CHANNELS:
                        UiUtils.showToast(this, translateRes(
                                R.string.livetv_toast_add_fav_fail));
                        break;
                    case FAV_REMOVE_CHANNELS:
                        UiUtils.showToast(this, translateRes(
                                R.string.livetv_toast_add_fav_fail));
                        break;
                    default:
                        UiUtils.showError(error, this);
                }
            }
        }
    }

    @Override
    public void onError(ApiError error) {
        // Every PubNub reply ends the cast dialog. A null error leaves through onBackPressed,
        // which also saves the bookmark.
        castProgressDialog.dismiss();

        if (error == null) {
            onBackPressed();
        } else {
            UiUtils.showError(error, this);
        }
    }

    /**
     * Appends the code in parentheses when it is present. The positive button retries the current
     * program or channel.
     */
    private void showStreamError(String connviva) {
        String errorMessage = translateRes(R.string.player_dialog_error_message);

        if (!TextUtils.isEmpty(connviva)) {
            errorMessage += " \n(" + connviva +")";
        }
        new AlertDialog.Builder(this)
                .setTitle(translateRes(R.string.player_dialog_error_title))
                .setMessage(errorMessage)
                .setPositiveButton(translateRes(R.string.player_dialog_error_button_positive),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                retryPlayback();
                            }
                        })
                .setNegativeButton(translateRes(R.string.player_dialog_error_button_negative),
                        null)
                .create()
                .show();
    }

    @Override
    public void onItemSelected(int position, SelectableRecyclerAdapter.ItemHolder itemHolder) {
        ProgramDetails program = (ProgramDetails) channelsAdapter.getItem(position);
        if (!program.isFree()) {
            switchChannel(program.getId());
        }
    }

    @Override
    public void onDrawerStateChanged() {
        applySystemUiVisibility();
    }

    @Override
    public void onProgramSelected(Broadcast program) {
        // Choosing the program already playing does nothing. Another program first clears the
        // overlay, and playProgram then checks its rating again.
        if (!program.getId().equals(currentProgram.getId())) {
            setContentNotAllowed(false);
            playProgram(program);
        }
    }

    /**
     * Below API 19 the bars are always hidden. From 19 the call hides or shows them depending on
     * uiVisible, and showing also scrolls the list back to the selected channel.
     */
    private void applySystemUiVisibility() {
        if (Build.VERSION.SDK_INT < 19) {
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
        } else {
            if (uiVisible) {
                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_IMMERSIVE);
            } else {
                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                scrollToSelectedChannel();
            }
        }
    }

    private void setupToolbar(int rightInset) {
        // The title is drawn in toolbarTitle, so the toolbar's own title stays empty.
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        toolbarHolder.setPadding(0, 0, rightInset, 0);
    }

    private void setupPlayerFragment() {
        playerFragment = PlayerFactory.createFragment();
        getSupportFragmentManager().beginTransaction()
                .add(R.id.livetv_player_holder, playerFragment)
                .commit();
        playerFragment.pause();
    }

    private void setupMoreProgramsFragment() {
        moreProgramsFragment = new MoreProgramsFragment();
        getSupportFragmentManager().beginTransaction()
                .add(R.id.mobile_live_tv_more_programs_holder, moreProgramsFragment)
                .commit();
    }

    private void loadChannels() {
        channels = channelRepository.getUserChannels();

        if (channels != null && !channels.isEmpty()) {
            // The first load creates the adapter and slides the list and controls in. Later loads
            // only swap the data when the count has changed.
            if (channelsRecyclerView.getAdapter() == null) {
                channelsAdapter = new ChannelAdapter(channels, SelectableRecyclerAdapter.SelectionMode.SINGLE, true);
                channelsAdapter.setSelectionListener(this);
                channelsRecyclerView.setAdapter(channelsAdapter);
                channelsRecyclerView.setAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_in_start));
                channelsRecyclerView.setVisibility(View.VISIBLE);
                videoControlsHolder.setAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_in_up));
                videoControlsHolder.setVisibility(View.VISIBLE);
                // Posted so it runs after the list has been measured. For example, a height of
                // 1000 px and a dimension of 120 px give 8 rows and a limit of 9.
                channelsRecyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        int rowNumbers = channelsRecyclerView.getHeight() /
                                getResources().getDimensionPixelSize(R.dimen.live_tv_channel_list_width);
                        channelsAdapter.setMaxChannels(rowNumbers + 1);
                    }
                });
            } else if (channelsAdapter.getDataCount() != channels.size()) {
                channelsAdapter.setChannels(channels);
            }

            refreshChannelList();
        } else {
            // Show message to user then close this activity
            playerFragment.showControls();
            UiUtils.showSimpleDialog(null, translateRes(
                    R.string.livetv_dialog_no_channels_found),
                    translateRes(R.string.livetv_dialog_no_channels_found_close), this,
                    new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            finish();
                        }
                    });
        }
    }

    private boolean checkStartOverBlocked() {
        boolean result = false;

        // Returns true, after showing a dialog, when the program lies outside the catch-up window.
        if (ProgramUtils.isOutsideCatchUpWindow(currentProgram)) {
            UiUtils.showSimpleDialog(
                    translateRes(R.string.startover_not_available_dialog_title),
                    translateRes(R.string.startover_not_available_dialog_message),
                    translateRes(R.string.startover_not_available_dialog_dismiss), this);
            result = true;
        }

        return result;
    }

    private void startOverAt(final long position) {
        // startOverMode is off and startOverPending is on until the reply. On error both are
        // restored and the controls are re-enabled. position is in milliseconds from the program
        // start.
        startOverMode = false;
        startOverPending = true;
        channelRepository.detectStartUrl(channelId, currentProgram, new ResponseListener() {
            @Override
            public void onFailure(ApiEndpoint endpoint) {
                // No op
            }

            @Override
            public void onSuccess(ApiEndpoint endpoint, Object result, ApiError error) {
                startOverPending = false;
                if (error != null) {
                    startOverMode = true;
                    UiUtils.setViewEnabled(videoControlsHolder, true);
                    UiUtils.showError(error, LiveTVActivity.this);
                    return;
                }
                PlaybackInfo playbackInfo = createPlaybackInfo(AbstractPlayerFragment.PlaybackType.START_OVER);

                PlaybackResponse playbackResponse = (PlaybackResponse) result;

                if (!playbackResponse.isSuccess()) {
                    playerFragment.showPlaybackError(playbackResponse, playbackInfo);
                } else {
                    playerFragment.play(playbackResponse.getUrl(), position, playbackInfo);
                }
            }
        });
    }

    private PlaybackInfo createPlaybackInfo(AbstractPlayerFragment.PlaybackType playbackType) {
        PlaybackInfo playbackInfo = new PlaybackInfo();
        // Channel fields are filled only when the cache has the channel. The playback type is set
        // in every case.
        ProgramDetails currentChannel = channelRepository.getChannelById(channelId);

        if (currentChannel != null) {
            playbackInfo.setChannelName(currentChannel.getSynopsis());
            playbackInfo.setTitle(currentProgram.getName() != null ? titleFormatter.localize(currentProgram.getName()) : "");
            playbackInfo.setContentId(currentProgram.getId());
            playbackInfo.setParentalRating(currentProgram.getRating());
            playbackInfo.setAssetId("NA");
            playbackInfo.setResource(getPlaybackUrl(currentChannel, playbackType));
        }

        playbackInfo.setPlaybackType(playbackType);

        return playbackInfo;
    }

    /**
     * The channel's tuning URL for a playback type: live, catch-up or start-over.
     */
    private static String getPlaybackUrl(ProgramDetails channel, AbstractPlayerFragment.PlaybackType playbackType) {
        // LIVE and any other type take the default branch.
        switch (playbackType) {
            case CATCH_UP:
                return channel.getCast();
            case START_OVER:
                return channel.getCountry();
            default:
                return channel.getDirector();
        }
    }

    private void applyFilter(final Filter filter) {
        selectedFilter = filter;
        List<String> filteredIds = filter.getChoices();
        List<ProgramDetails> filteredChannels = new ArrayList<>();

        // The result keeps the order of channels, not the order of the filter's ids.
        for (ProgramDetails channel : channels) {
            if (filteredIds.contains(channel.getId())) {
                filteredChannels.add(channel);
            }
        }

        // The first filter gives an endless list, and every other filter a finite one.
        if (filter.getIndex() == 0) {
            channelsAdapter.setInfinite(true);
        } else {
            channelsAdapter.setInfinite(false);
        }

        // An empty result turns off list scrolling.
        boolean isEmpty = channelsAdapter.setChannels(filteredChannels);
        channelsLayoutManager.setScrollEnabled(!isEmpty);
        // If the current channel is outside the filter, playback moves to the filter's first
        // channel.
        if (!filteredIds.contains(channelId)) {
            switchChannel(filteredChannels.get(0).getId());
        }

        refreshChannelList();
    }

    private void refreshChannelList() {
        // Marks channelId as selected, then scrolls to it.
        channelsAdapter.selectChannel(channelId);
        scrollToSelectedChannel();
    }

    private void scrollToSelectedChannel() {
        if (channelsAdapter != null) {
            if (channelsLayoutManager.getScrollEnabled()) {
                // In an endless list the selected row is offset by the virtual count. A virtual
                // count of 500 and a selection of 3 put row 503 at the top edge.
                int targetPosition = channelsAdapter.getVirtualCount()
                        + channelsAdapter.getSelectedPosition();
                channelsLayoutManager.scrollToPositionWithOffset(targetPosition, 0);
            } else {
                // With scrolling off, the list jumps to the virtual start instead.
                channelsLayoutManager.scrollToPosition(channelsAdapter.getVirtualCount());
            }
        }
    }

    private void showContentNotAllowed(int rightInset) {
        contentNotAllowedTitle.setText(translateRes(R.string.livetv_content_not_allowed_title));

        ClickableSpan linkSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                startActivity(new Intent(LiveTVActivity.this, SettingsParentalControlsActivity.class));
            }
        };

        String descriptionText = translateRes(R.string.livetv_content_not_allowed_desc);
        String linkText = translateRes(R.string.livetv_content_not_allowed_desc_settings);
        // The settings phrase must occur in the description. The span covers exactly that phrase
        // and opens the parental controls settings.
        int linkIndex = descriptionText.indexOf(linkText);

        Spannable linkableDescription = Spannable.Factory.getInstance().newSpannable(descriptionText);
        linkableDescription.setSpan(linkSpan, linkIndex, linkIndex + linkText.length(), Spanned
                .SPAN_EXCLUSIVE_EXCLUSIVE);

        contentNotAllowedDesc.setText(linkableDescription);
        // LinkMovementMethod makes the span respond to taps.
        contentNotAllowedDesc.setMovementMethod(LinkMovementMethod.getInstance());
        // The start padding clears the channel list plus xxlarge spacing, and the end padding adds
        // the navigation inset.
        int leftPadding = getResources().getDimensionPixelSize(R.dimen.live_tv_channel_list_width) +
                getResources().getDimensionPixelSize(R.dimen.padding_xxlarge);
        int rightPadding = getResources().getDimensionPixelSize(R.dimen.padding_xxlarge) + rightInset;
        contentNotAllowedView.setPaddingRelative(leftPadding, 0, rightPadding, 0);
    }

    private void retryPlayback() {
        // The schedule is reloaded first, so a retried live program resolves against the latest
        // data.
        channelsByFilter = channelRepository.getScheduleMap();

        if (currentProgram != null) {
            playProgram(currentProgram);
        } else {
            switchChannel(channelId);
        }
    }

    private void switchChannel(final String channelId) {
        // Resets state for a new channel: overlay hidden, controls disabled, old timer stopped and
        // live mode on. Only then is the schedule's live program resolved and played.
        setContentNotAllowed(false);
        UiUtils.setViewEnabled(videoControlsHolder, false);
        currentProgram = null;
        updateTimeDisplay();
        cancelRefresh();
        isLive = true;
        updateLiveButton();
        this.channelId = channelId;
        resolveCurrentProgram();
        playProgram(currentProgram);
    }

    public void playProgram(Broadcast program) {
        // Any exception, for example from a null program, is logged and skips the remaining steps.
        try {
            channelRepository.setLastPlayedChannelId(channelId);
            Rating programRating = program.getRating();
            boolean isRatingAllowed = SessionManager.getInstance().isRatingAllowed(programRating);

            playerFragment.showControls();

            // For live, the argument only selects the branch, and currentProgram is taken again
            // from the schedule. For catch-up, the argument itself becomes currentProgram.
            if (program.getStatus() == Broadcast.Status.LIVE) {
                isLive = true;
                updateLiveButton();
                resolveCurrentProgram();
                // scheduleRefresh cancels the previous timer first, so calling it again leaves a
                // single timer.
                scheduleRefresh();
                if (isRatingAllowed) {
                    setContentNotAllowed(false);
                    startOverMode = true;
                    // The tuning reply arrives in this activity's onSuccess.
                    channelRepository.detectTuning(channelId, this);
                } else {
                    // A blocked rating shows the overlay and requests no stream.
                    setContentNotAllowed(true);
                }
            } else {
                cancelRefresh();
                isLive = false;
                updateLiveButton();
                currentProgram = program;
                updateTimeDisplay();
                if (isRatingAllowed) {
                    setContentNotAllowed(false);
                    channelRepository.detectCatchupUrl(channelId, program, this);
                } else {
                    setContentNotAllowed(true);
                }
            }

            // The drawer learns about the argument in every branch.
            moreProgramsFragment.setCurrentProgram(program);

        } catch (Exception e){
            Logger.logError("RocketTV_Log", "Error happened before start playing", e);
        }
    }

    private void setContentNotAllowed(boolean contentNotAllowed) {
        contentNotAllowedView.setVisibility(contentNotAllowed ? View.VISIBLE : View.GONE);
        contentNotAllowedBanner.setVisibility(contentNotAllowed ? View.VISIBLE : View.GONE);

        // Blocking needs currentProgram to be set. Its poster, if it has one, is loaded at a
        // quarter of the screen width.
        if (contentNotAllowed && currentProgram.hasPoster()) {
            Picture picture = currentProgram.getPosterImage();

            ImageLoader.builder()
                    .withItem(picture).into(contentNotAllowedBanner)
                    .withResizeWidth(UiUtils.getScreenWidth() / 4)
                    .load();
        }

        this.contentNotAllowed = contentNotAllowed;
        // Rebuilds the menu so onPrepareOptionsMenu can disable the favorite and TV actions.
        invalidateOptionsMenu();
    }

    private void updateLiveButton() {
        if (isLive) {
            // Going live moves the thumb to the current time.
            videoSeekbar.setProgress(System.currentTimeMillis());
            liveButton.setActivated(true);
        } else {
            liveButton.setActivated(false);
        }
    }

    private void resolveCurrentProgram() {
        List<Broadcast> schedule = channelsByFilter.get(channelId);
        long minDate = AppUtils.getStartOfDayMillis();
        long maxDate = minDate + DateUtils.DAY_IN_MILLIS;

        if (!AppUtils.isCollectionEmpty(schedule)) {
            long currentTime = System.currentTimeMillis();
            for (Broadcast program : schedule) {
                // The first LIVE entry in the channel's schedule wins.
                if (program.getStatus() == Broadcast.Status.LIVE) {
                    currentProgram = program;
                    break;
                } else {
                    // Otherwise, the latest end among programs already over becomes the
                    // placeholder's start.
                    if (program.getMediaEndTime() < currentTime) {
                        minDate = program.getMediaEndTime();
                    }
                    if (program.getMediaStartTime() > currentTime && maxDate == 0) {
                        maxDate = program.getMediaStartTime();
                    }
                }
            }
        }

        // By default the placeholder spans the start of today to one day later. Its R18 rating
        // goes through the rating check in playProgram.
        if (currentProgram == null) {
            // Create dummy program
            currentProgram = new Broadcast();
            currentProgram.setDummy(true);
            currentProgram.setStartTime(minDate);
            currentProgram.setEndTime(maxDate);
            currentProgram.setRating(Rating.RATING_R18);
        }

        updateTimeDisplay();
        scheduleRefresh();
    }

    private void scheduleRefresh() {
        cancelRefresh();
        // Fires once at the program's end time on the timer's own thread, and switches to the UI
        // thread before touching views or state.
        refreshTask = new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The ended program is dropped, so a schedule without a next program gives
                        // a placeholder instead of re-arming the timer at a past time.
                        currentProgram = null;
                        resolveCurrentProgram();
                        moreProgramsFragment.setCurrentProgram(currentProgram);
                    }
                });
            }
        };

        // Each call makes a new Timer; cancelRefresh stops both the task and the timer.
        refreshTimer = new Timer();
        refreshTimer.schedule(refreshTask, new Date(currentProgram.getMediaEndTime()));
    }

    private void cancelRefresh() {
        if (refreshTask != null) {
            refreshTask.cancel();
            refreshTask = null;
        }
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer.purge();
            refreshTimer = null;
        }
    }

    private void updateTimeDisplay() {
        updateTitle();

        if (currentProgram != null) {
            // Live shows wall-clock start and end times and a UTC seek range. A program from 20:00
            // to 21:00 gets those instants as min and max, with the thumb at now.
            if (currentProgram.getStatus() == Broadcast.Status.LIVE) {
                programStartTimeTV.setText(timeFormat.format(new Date(currentProgram.getMediaStartTime())));
                programEndTimeTV.setText(timeFormat.format(new Date(currentProgram.getMediaEndTime())));
                videoSeekbar.setProgressType(TimeSeekBar.ProgressType.UTC_TIME);
                videoSeekbar.setIndicatorPopupEnabled(true);
                videoSeekbar.setMin(currentProgram.getMediaStartTime());
                videoSeekbar.setMax(currentProgram.getMediaEndTime());
                videoSeekbar.setProgress(System.currentTimeMillis());
            } else {
                // Catch-up shows elapsed time. A 45 min program gives a range of 0 to 2700000 ms
                // in short clock format, with the drag limit at the end so the whole bar can be
                // dragged.
                long programDuration = currentProgram.getMediaEndTime() - currentProgram.getMediaStartTime();
                boolean shortFormat = programDuration < DateUtils.HOUR_IN_MILLIS;

                programStartTimeTV.setText(UiUtils.formatClock(0, shortFormat));
                programEndTimeTV.setText(UiUtils.formatClock(programDuration, shortFormat));
                videoSeekbar.setProgressType(TimeSeekBar.ProgressType.DURATION);
                videoSeekbar.setIndicatorPopupEnabled(false);
                videoSeekbar.setMin(0);
                videoSeekbar.setMax(programDuration);
                videoSeekbar.setSecondaryProgress(programDuration);
                videoSeekbar.setProgress(0);
            }
        }
    }

    private void updateTitle() {
        if (currentProgram != null
                && currentProgram.getTitle() != null) {
            toolbarTitle.setText(titleFormatter.localize(currentProgram.getName()));
            // Outside live, the title gets a rewind icon whose width is the xxlarge padding. An
            // intrinsic 48 by 32 icon at width 40 gets height 32 times 40 divided by 48, which is
            // 26 after integer division.
            Drawable rewindIco = isLive
                    ? null
                    : ContextCompat.getDrawable(this,
                    R.drawable.rewind_livetv_ico);

            if (rewindIco != null) {
                int iconSize = getResources().getDimensionPixelSize(R.dimen.padding_xxlarge);
                rewindIco.setBounds(0, 0, iconSize,
                        rewindIco.getIntrinsicHeight()
                                * iconSize / rewindIco.getIntrinsicWidth());
            }

            toolbarTitle.setCompoundDrawablesRelative(rewindIco, null, null, null);
        } else {
            toolbarTitle.setCompoundDrawables(null, null, null, null);
            toolbarTitle.setText("");
        }
    }

    private void scheduleHideControls() {
        cancelHideControls();
        // Restarts the 5 s hide timer instead of adding a second one.
        videoControlsHolder.postDelayed(hideControlsRunnable, 5000);
    }

    private void cancelHideControls() {
        videoControlsHolder.removeCallbacks(hideControlsRunnable);
    }

    private Runnable hideControlsRunnable = new Runnable() {
        @Override
        public void run() {
            // Hides the UI only if it is still shown and playing when the timer fires.
            if (uiVisible && isPlaying) {
                applySystemUiVisibility();
            }
        }
    };


    private void showFiltersPopup() {
        final List<Filter> filters = channelRepository.getCategories();

        if (selectedFilter == null) {
            // Defaults to the first category so the click handler always has an index to compare
            // against.
            selectedFilter = filters.get(0);
        }

        filtersPopup = new ListPopupWindow(this);
        filtersPopup.setAdapter(new FilterAdapter(this, filters));
        filtersPopup.setModal(true);
        filtersPopup.setAnchorView(filtersPopupAnchorView);
        filtersPopup.setWidth(getResources()
                .getDimensionPixelSize(R.dimen.live_tv_filters_popup_width));
        filtersPopup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Filter selectedFilter = filters.get(i);

                // Filters without choices ignore clicks and leave the popup open. Picking the
                // filter already active just closes it.
                if (!selectedFilter.getChoices().isEmpty()) {
                    if (LiveTVActivity.this.selectedFilter.getIndex() != selectedFilter.getIndex()) {
                        applyFilter(selectedFilter);
                    }

                    filtersPopup.dismiss();
                }
            }
        });
    }

    private void playOnTv() {
        if (currentProgram != null) {
            // Local playback is toggled off through onPlayButtonClicked before anything is sent to
            // the TV.
            if (isPlaying) {
                onPlayButtonClicked();
            }

            // The dialog is built once and reused; onError dismisses it.
            if (castProgressDialog == null) {
                castProgressDialog = new ProgressDialog(this, R.style.AlertDialogStyle);
                castProgressDialog.setIndeterminate(true);
                castProgressDialog.setMessage(translateRes(R.string.livetv_dialog_play_on_tv_loading));
            }

            castProgressDialog.show();


            // Live sends the channel id, and catch-up sends the program with the thumb position.
            if (currentProgram.getStatus() == Broadcast.Status.LIVE) {
                PubNubManager.getInstance().sendPlayLiveChannel(channelId, this);
            } else {
                PubNubManager.getInstance().sendProgramRewind(
                        currentProgram, videoSeekbar.getProgress(), this);
            }
        }
    }

    /**
     * A vertical linear layout whose vertical scrolling can be turned off; applyFilter turns it
     * off when a filter leaves the list empty.
     */
    public class ChannelsRecyclerLayoutManager extends LinearLayoutManager {
        private boolean scrollEnabled = true;

        public ChannelsRecyclerLayoutManager(Context context) {
            super(context);
            setOrientation(LinearLayoutManager.VERTICAL);
        }

        public void setScrollEnabled(boolean enabled) {
            this.scrollEnabled = enabled;
        }

        public boolean getScrollEnabled() {
            return this.scrollEnabled;
        }

        @Override
        public boolean canScrollVertically() {
            return scrollEnabled && super.canScrollVertically();
        }
    }

    /**
     * Each row shows the filter label and its choice count. Rows without choices are disabled, and
     * the selected filter, compared by identity, is activated.
     */
    private class FilterAdapter extends ArrayAdapter<Filter> {

        public FilterAdapter(Context context, List<Filter> filters) {
            super(context, R.layout.livetv_filter_popup_row, filters);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            // A recycled row is reused when one is passed in.
            if (view == null) {
                view = getLayoutInflater()
                        .inflate(R.layout.livetv_filter_popup_row, parent, false);
            }

            Filter filter = getItem(position);
            ((TextView) view.findViewById(R.id.livetv_filter_popup_filter_name))
                    .setText(UiUtils.getChannelFilterLabel(filter));
            ((TextView) view.findViewById(R.id.livetv_filter_popup_filter_count))
                    .setText(String.valueOf(filter.getChoices().size()));
            view.setActivated(filter == LiveTVActivity.this.selectedFilter);
            UiUtils.setViewGroupEnabled((ViewGroup) view, !filter.getChoices().isEmpty());

            return view;
        }
    }
}
