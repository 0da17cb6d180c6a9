/*
 * Plays a stream through an LVMediaPlayer inside a fragment and reports its state to the inherited
 * listener. initViews registers the surface callback, surfaceCreated creates the player, play
 * prepares a source, and toggleFullscreen (also called from onDestroyView) releases the player, so
 * play needs surfaceCreated to have run first. Player callbacks drive the loading and buffering
 * views, a one-second progress timer posted through the handler, and the subtitle text. Audio and
 * subtitle tracks are read lazily into cached option lists, and the chosen options are kept so the
 * getters can return them.
 */
package net.telmeria.rockettv.view.player;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Bind;

import com.drataza.LVSurfaceView;
import com.drataza.lvmediaplayer.LVAudioTrack;
import com.drataza.lvmediaplayer.LVMediaPlayer;
import com.drataza.lvmediaplayer.LVSubtitle;
import com.drataza.lvmediaplayer.LVSubtitleTrack;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import net.telmeria.rockettv.R;
import net.telmeria.rockettv.api.log.Logger;
import net.telmeria.rockettv.session.ConfigManager;
import net.telmeria.rockettv.filter.FilterOption;
import net.telmeria.rockettv.filter.SortOption;
import net.telmeria.rockettv.model2.Paging;
import net.telmeria.rockettv.util.AppUtils;
import net.telmeria.rockettv.util.Localization;
import net.telmeria.rockettv.view.player.analytics.PlaybackInfo;

public class SquadeoPlayerFragment extends AbstractPlayerFragment
        implements
        SurfaceHolder.Callback,
        LVMediaPlayer.OnBufferingUpdateListener,
        LVMediaPlayer.OnCompletionListener,
        LVMediaPlayer.OnErrorListener,
        LVMediaPlayer.OnInfoListener,
        LVMediaPlayer.OnPreparedListener,
        LVMediaPlayer.OnSeekCompleteListener,
        LVMediaPlayer.OnVideoSizeChangedListener {

    /**
     * Bound by the generated view binder; surfaceCreated also looks the surface up by id if it is
     * still null.
     */
    @Bind(R.id.squadeo_surface_view)
    LVSurfaceView surfaceView;

    @Bind(R.id.visual_on_loading_view)
    ProgressBar loadingView;

    @Bind(R.id.buffering_holder)
    LinearLayout bufferingView;

    @Bind(R.id.buffering_percentage)
    TextView bufferingPercentageTV;

    @Bind(R.id.vod_subtitle_text)
    TextView subtitleView;

    /**
     * Created in surfaceCreated and set to null after release in toggleFullscreen.
     */
    LVMediaPlayer player;
    /**
     * True until play has prepared a source, and true again after release; play resets the player
     * only when this is false, so a newly created player is not reset.
     */
    private boolean playerIdle = true;

    /**
     * onPrepared reads this to choose between pausing and starting playback.
     */
    private boolean isResumed = false;
    /**
     * Time in milliseconds when play began switching; onBufferingUpdate logs the elapsed time at
     * the first full buffer and then sets this to -1, so the log appears once per play.
     */
    private long bufferingStartTime;
    private long startPosition;
    private PlaybackType streamMode;
    private String streamUrl;
    /**
     * Supplies the boot address parts and the company name that play passes to the player.
     */
    private Paging config;

    /**
     * Non-null only while progress is being reported; cancelProgressTimer nulls it together with
     * progressTask.
     */
    private Timer progressTimer;
    private TimerTask progressTask;
    /**
     * Kept so that onDestroyView can abandon focus with the same listener instance that requested
     * it.
     */
    private AudioManager.OnAudioFocusChangeListener audioFocusListener;
    private AudioManager audioManager;
    /**
     * Hold the options last chosen through setAd and setStream; getEpisodes may also set the audio
     * choice from the track the player marks as selected.
     */
    private SortOption selectedSubtitleTrack;
    private FilterOption selectedAudioTrack;

    /**
     * Both track lists are built on the first request and cached until onDestroyView clears them.
     */
    private List<FilterOption> audioTrackList;
    private List<SortOption> subtitleTrackList;
    /**
     * Created in initViews on the calling thread; progress ticks are posted to it, and once
     * onDestroyView nulls it, later ticks do nothing.
     */
    private Handler handler;


    @Override
    protected int getLayoutId() {
        return R.layout.player_fragment_squadeo;
    }

    @Override
    protected void initViews() {
        try {
            // Registering the callback lets surfaceCreated build the player once the surface
            // exists, which play depends on.
            this.surfaceView.getHolder().addCallback(this);
            this.handler = new Handler();
            this.config = ConfigManager.getInstance().getVerimatrixConfig();
            requestAudioFocus();
        }
        catch (Exception e) {
            e.printStackTrace();
            Logger.logError("RocketTV_Player", "Player screen init error", e);
        }
    }

    /**
     * Requests audio focus
     */
    private void requestAudioFocus() {
        // Focus changes are ignored; the listener exists only to be passed to the request and to
        // the matching abandon.
        audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
            public void onAudioFocusChange(int focusChange) {
            }
        };
        this.audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        this.audioManager.requestAudioFocus(this.audioFocusListener,
                AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
    }

    @Override
    public void onResume() {
        try {
            super.onResume();
            // Re-attaches the surface to an existing player when the fragment returns to the
            // foreground.
            if (surfaceView != null && player != null) {
                player.setVideoView(surfaceView);
            }
            isResumed = true;
        }
        catch (Exception e) {
            e.printStackTrace();
            Logger.logError("RocketTV_Player", "Player resume error", e);
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        isResumed = false;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // toggleFullscreen stops, releases and nulls the player and cancels the progress timer, so
        // the player is torn down before the remaining references are dropped.
        toggleFullscreen();
        audioManager.abandonAudioFocus(audioFocusListener);

        audioFocusListener = null;
        handler = null;
        config = null;
        streamUrl = null;
        streamMode = null;

        // Clearing the caches makes the track getters rebuild the lists from the next player.
        audioTrackList = null;
        subtitleTrackList = null;
        selectedAudioTrack = null;
        selectedSubtitleTrack = null;
    }

    @Override
    public void pause() {
        // Not Applicable
    }

    @Override
    public void play(String url, long startPosition, PlaybackInfo playbackInfo) {

        // This is read outside the try, so a null playbackInfo throws to the caller instead of
        // going to showError.
        final PlaybackType playbackType = playbackInfo.getPlaybackType();
        // Restarts the switch timing that is logged when buffering first reaches 100.
        this.bufferingStartTime = System.currentTimeMillis();
        // No progress is reported while the new source loads; the timer restarts from
        // onBufferingUpdate or onSeekComplete.
        cancelProgressTimer();

        this.bufferingView.setVisibility(View.GONE);
        this.loadingView.setVisibility(View.VISIBLE);

        try {
            // Computed before streamMode is overwritten. Only a switch from LIVE to START_OVER
            // keeps the video view from being cleared at reset; every other switch clears it.
            final boolean restartPlayer = ((streamMode == PlaybackType.LIVE) && (playbackType == PlaybackType.START_OVER));
            this.startPosition = startPosition;
            this.streamMode = playbackType;
            this.streamUrl = url;

            this.player.setClearVideoViewAtReset(!restartPlayer);
            // A player that has not been prepared since it was created is not reset.
            if (!playerIdle) {
                player.reset();
            }
            setupMonitor(playbackInfo);

            // The boot address joins two config values with a colon.
            String bootAddress = config.getNextToken() + ":" + config.getPageNumber();
            Logger.logDebug("RocketTV_Player", "VMX boot address " + bootAddress);
            player.setVerimatrixBootAddress(bootAddress);
            player.setVerimatrixCompanyName(config.getPrevToken());
            player.setVideoView(this.surfaceView);

            // Every type turns live seeking off. Only START_OVER turns on event playlists, and
            // only LIVE sets a custom-mode map; the other types pass null.
            switch (playbackType) {
                case VOD:
                case TRAILER:
                case CATCH_UP:
                    player.setHttpStreamingLiveSeekingEnabled(false);
                    player.setHttpStreamingEventPlaylistEnabled(false);
                    player.setCustomMode(null);
                    break;
                case START_OVER:
                    player.setHttpStreamingLiveSeekingEnabled(false);
                    player.setHttpStreamingEventPlaylistEnabled(true);
                    player.setCustomMode(null);
                    break;
                case LIVE:
                    player.setHttpStreamingLiveSeekingEnabled(false);
                    player.setHttpStreamingEventPlaylistEnabled(false);

                    HashMap<String, Object> customs = new HashMap<>();
                    customs.put("AdaptiveBitrateSensitivity", 2);
                    player.setCustomMode(customs);
                    break;
            }

            // The selected value is scaled by 1000, e.g. 3072 on Wi-Fi becomes 3072000.
            player.setHttpStreamingTypicalBitrate(selectBitrate() * 1000);
            player.setDataSource(streamUrl);
            resumeMonitoring();
            // Preparation finishes in onPrepared; playerIdle becomes false only if nothing before
            // this threw.
            player.prepareAsync();

            playerIdle = false;

        }
        catch (Exception e) {
            // Any failure, including a player that is still null before surfaceCreated, hides both
            // progress views and is reported through showError.
            Logger.logError("RocketTV_Player", "Prepare Squadeo error", e);
            showError("");
        }
    }

    @Override
    public void seekTo(long position) {
        try {
            if (this.player != null) {
                // A request at or past the end is pulled back 3000 ms from the duration, e.g.
                // 70000 with a 60000 duration seeks to 57000.
                if (position >= this.player.getDuration()) {
                    position = this.player.getDuration() - 3000;
                }
                // Progress reporting stops until onSeekComplete restarts the timer.
                cancelProgressTimer();
                Logger.logDebug("RocketTV_Player", "Seeking to position [" + position + "]");

                this.player.seekTo((int) position);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            Logger.logError("RocketTV_Player", "Player seekTo error", e);
        }
    }

    @Override
    public void setPosition(long time) {
        try {
            if (this.player != null) {
                cancelProgressTimer();
                // Maps a wall-clock time to a stream position through the current offset. Example:
                // with duration 600000, position 500000 and a time 200000 ms before now,
                // startAtTime is now minus 100000, so the position is 500000 minus 100000, which
                // is 400000.
                final int startAt = player.getCurrentPosition();
                final long startAtTime = toWallClock(startAt);
                long position = startAt - (startAtTime - time);
                // Times before the window clamp to 0, and times after it clamp to the duration.
                if (position < 0) {
                    position = 0;
                }
                if (position > this.player.getDuration()) {
                    position = this.player.getDuration();
                }
                Logger.logDebug("RocketTV_Player", "Seeking to time " + String.format(Locale.ENGLISH, "%tT", time) + " (Position = " + position + ")");
                this.player.seekTo((int) position);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            Logger.logError("RocketTV_Player", "Player seekToTime error", e);
        }
    }

    @Override
    public void resume() {
        try {
            if (this.player != null) {
                Logger.logDebug("RocketTV_Player", "Player jump To Live");
                cancelProgressTimer();

                // Passes -1 as the seek target and then starts playback; the progress timer comes
                // back through onSeekComplete.
                player.seekTo(-1);
                player.start();

            }
        }
        catch (Exception e) {
            e.printStackTrace();
            Logger.logError("RocketTV_Player", "Player jumpToLive error", e);
        }
    }

    @Override
    public void rewind() {
        try {
            // Only pauses the player; the progress timer is not cancelled here.
            Logger.logDebug("RocketTV_Player", "Player pause");
            if (this.player != null) {
                this.player.pause();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            Logger.logError("RocketTV_Player", "Player pause error", e);
        }
    }

    @Override
    public void fastForward() {
        try {
            // Starts or continues playback of the prepared source.
            Logger.logDebug("RocketTV_Player", "Player resume");
            if (this.player != null) {
                this.player.start();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            Logger.logError("RocketTV_Player", "Player resume error", e);
        }
    }

    @Override
    public void showControls() {
        try {
            Logger.logDebug("RocketTV_Player", "Player stop ");
            if (this.player != null) {
                // Hides both progress views, pauses if playing, then stops the player and
                // monitoring. The player itself is kept, so a later play can reuse it.
                bufferingView.setVisibility(View.GONE);
                loadingView.setVisibility(View.GONE);

                if (player.isPlaying()) {
                    player.pause();
                }
                this.player.stop();
                stopMonitoring();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            Logger.logError("RocketTV_Player", "Player stop error", e);
        }
    }

    @Override
    public void toggleFullscreen() {
        try {
            Logger.logDebug("RocketTV_Player", "Player destroy");
            cancelProgressTimer();
            // playerIdle is set after release so that play does not reset the new player built in
            // surfaceCreated.
            if (this.player != null) {
                this.player.stop();
                stopMonitoring();
                this.player.release();
                this.player = null;
                playerIdle = true;
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            Logger.logError("RocketTV_Player", "Player destroy error", e);
        }
    }

    @Override
    public boolean isPlaying() {
        return true;
    }

    @Override
    protected Object getPlayer() {
        return this.player;
    }

    @Override
    public long getCurrentPosition() {
        return this.player.getCurrentPosition();
    }

    @Override
    public long getDuration() {
        // Returns 0 when no player exists.
        return (this.player != null) ? this.player.getDuration() : 0;
    }

    @Override
    public List<SortOption> getChannels() {
        // Returns the cached list when present, so tracks are read from the player only once.
        if (this.subtitleTrackList != null) {
            return this.subtitleTrackList;
        }

        final LVSubtitleTrack[] tracks = this.player.getSubtitleTracks();
        if (tracks != null) {
            subtitleTrackList = new ArrayList<>(tracks.length);
            for (int i = 0; i < tracks.length; i++) {
                final LVSubtitleTrack track = tracks[i];
                // Each option carries the track language as value, its name as label, its subtitle
                // type as sort order and its index as limit; setAd later passes the label and sort
                // order back to the player.
                final SortOption sortOption = new SortOption();
                sortOption.setValue(track.getLanguage());
                sortOption.setLabel(track.getName());
                sortOption.setSortOrder(track.getSubtitleType());
                sortOption.setLimit(i);

                subtitleTrackList.add(sortOption);

            }
            Logger.logDebug("RocketTV_Player", "Subtitle Tracks found " + subtitleTrackList.toString());
            return subtitleTrackList;
        }
        Logger.logDebug("RocketTV_Player", "No Subtitle Tracks found");
        // Returns null, not an empty list, when the player reports no tracks; nothing is cached,
        // so the next call asks the player again.
        return null;
    }

    @Override
    public List<FilterOption> getEpisodes() {
        if (this.audioTrackList != null) {
            return this.audioTrackList;
        }

        final LVAudioTrack[] tracks = this.player.getAudioTracks();
        if (tracks != null) {
            this.audioTrackList = new ArrayList<>(tracks.length);
            for (int i = 0; i < tracks.length; i++) {
                final LVAudioTrack track = tracks[i];
                // Value holds the track name and label holds its language; setStream passes the
                // value to setAudioTrack.
                final FilterOption option = new FilterOption();
                option.setValue(track.getName());
                option.setLabel(track.getLanguage());
                option.setPosition(i);

                audioTrackList.add(option);

                // The track the player marks as selected becomes the current stream; if none is
                // marked, the earlier choice stays.
                if (track.IsSelected()) {
                    selectedAudioTrack = option;
                }
            }
            Logger.logDebug("RocketTV_Player", "Audio Tracks found " + audioTrackList.toString());
            return this.audioTrackList;
        }
        Logger.logDebug("RocketTV_Player", "No Audio Tracks found");
        return null;
    }

    @Override
    public void setStream(final FilterOption option) {
        try {
            this.selectedAudioTrack = option;

            // The selection is stored before this call, so it stays set even if the player call
            // throws.
            this.player.setAudioTrack(option.getValue());

            Logger.logDebug("RocketTV_Player", option + " Audio Track Selected");
        }
        catch (Exception e) {
            e.printStackTrace();
            Logger.logError("RocketTV_Player", "Player selectAudio error", e);
        }
    }

    @Override
    public void setAd(final SortOption option) {
        try {
            this.selectedSubtitleTrack = option;

            // A null option hides subtitles without changing the player's subtitle track.
            if (option == null) {
                player.setSubtitleVisibility(false);
            }
            else {
                player.setSubtitleTrack(option.getLabel(), option.getSortOrder());
                player.setSubtitleVisibility(true);
                Logger.logDebug("RocketTV_Player", option + " Subtitle Track Selected");
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            Logger.logError("RocketTV_Player", "Player selectSubtitle error", e);
        }
    }

    @Override
    public FilterOption getCurrentStream() {
        return this.selectedAudioTrack;
    }

    @Override
    public SortOption getCurrentAd() {
        return this.selectedSubtitleTrack;
    }

    @Override
    public void onBufferingUpdate(final MediaPlayer player, final int percent) {
        // At 100 the buffering view hides and the listener is told onResumed; any other value
        // shows the view and reports progress.
        if (percent == 100) {
            // -1 marks the timing as already logged for this play.
            if (bufferingStartTime != -1) {
                Logger.logDebug("RocketTV_Player", "Switching to " + streamUrl + " took [" + (System.currentTimeMillis() - bufferingStartTime) + " ms]");
                bufferingStartTime = -1;
            }

            if (this.bufferingView.getVisibility() == View.VISIBLE) {
                this.bufferingView.setVisibility(View.GONE);
            }

            if (listener != null) {
                listener.onResumed();
            }

            Logger.logDebug("RocketTV_Player", "Buffering Ended");

            // Starts the timer only when none is running, so repeated updates at 100 do not
            // restart it.
            if (this.progressTimer == null || this.progressTask == null) {
                startProgressTimer();
            }
        }
        else {
            // The listener hears onPaused only when the view switches from hidden to visible, not
            // on every percent update.
            if (this.bufferingView.getVisibility() == View.GONE) {
                Logger.logDebug("RocketTV_Player", "Buffering Started");
                this.bufferingView.setVisibility(View.VISIBLE);

                if (listener != null) {
                    listener.onPaused();
                }
            }
            reportProgress();

            // The localized template formats the percent, e.g. 45, into the buffering text.
            bufferingPercentageTV.setText(
                    String.format(
                            Localization.getCurrentLocale(),
                            translateRes(R.string.squadeo_player_buffering),
                            percent
                    )
            );

            Logger.logDebug("RocketTV_Player", "Buffering %" + percent);
        }
    }

    @Override
    public void onCompletion(final MediaPlayer player) {
        Logger.logDebug("RocketTV_Player", "Playback finished");
        if (listener != null) {
            listener.onEnded();
        }
    }

    @Override
    public boolean onError(final MediaPlayer playerIn, final int what, final int extra) {
        Logger.logWarning("RocketTV_Player", "Squadeo onError(what=" + String.format("0x%08X", what) + ", extra=" + String.format("0x%08X", extra) + ")");

        // The lookup key is extra in lowercase hex without padding, e.g. 255 gives "ff". The
        // provider code configured for it is passed on, or the raw code when none is configured.
        final String code = Integer.toHexString(extra);
        final String reason = ConfigManager.getInstance().getYouboraConfig().resolveFallback(code);
        showError((reason != null) ? reason : code);

        return true;
    }

    @Override
    public boolean onInfo(final MediaPlayer playerIn, final int what, final int extra) {
        // Only subtitle events are handled, and every event is reported as handled by returning
        // true.
        switch (what) {
            // subtitle event
            case LVMediaPlayer.MEDIA_INFO_SUBTITLE: {
                Logger.logInfo("RocketTV_Player", "Subtitle Event: " + extra);
                updateSubtitle(extra);
                break;
            }
        }
        return true;
    }

    @Override
    public void onPrepared(final MediaPlayer playerIn) {
        try {
            // If the fragment is not resumed when preparation finishes, playback is held paused.
            if (!isResumed) {
                player.pause();
            }
            else {
                this.player.changeDisplayMode(LVMediaPlayer.DISPLAY_MODE_FIT);

                Logger.logDebug("RocketTV_Player", "Squadeo Player Prepared Successfully");
                Logger.logDebug("RocketTV_Player", "Stream Mode [" + streamMode + "] start playing at position [" + startPosition + "]");

                // START_OVER always starts at startPosition, even at 0; other types use startAt
                // only for a nonzero position and start from the beginning otherwise.
                if (streamMode == PlaybackType.START_OVER) {
                    player.startAt(this.startPosition);
                }
                else if (this.startPosition != 0) {
                    player.startAt(this.startPosition);
                }
                else {
                    player.start();
                }

                // Tells the listener through onStopped once playback begins, then hides the
                // loading view.
                if (listener != null) {
                    listener.onStopped();
                }
                loadingView.setVisibility(View.GONE);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            Logger.logError("RocketTV_Player", "Player onPrepared error", e);
        }
    }

    @Override
    public void onSeekComplete(final MediaPlayer playerIn) {
        Logger.logDebug("RocketTV_Player", "Squadeo Seek completed");
        // Restarts the progress reporting that seekTo, setPosition or resume cancelled.
        startProgressTimer();
    }

    @Override
    public void onVideoSizeChanged(final MediaPlayer player, final int width, final int height) {

    }

    @Override
    public void surfaceCreated(final SurfaceHolder holder) {
        try {
            // The field can be null if binding has not happened yet, so the view is looked up by
            // id.
            if (surfaceView == null) {
                surfaceView = (LVSurfaceView) findView(R.id.squadeo_surface_view);
            }
            // A player is created only when none exists, with the application context, and its
            // callbacks are wired to this fragment.
            if (player == null) {
                this.player = new LVMediaPlayer(getContext().getApplicationContext());
                configurePlayerListeners();
            }
            this.player.setVideoView(surfaceView);

            if (listener != null) {
                listener.onPlayStarted();
            }
            Logger.logDebug("RocketTV_Player", "Squadeo Player Initialized");
        }
        catch (Exception e) {
            e.printStackTrace();
            Logger.logError("RocketTV_Player", "Squadeo Initialization error", e);
            showError("");
        }
    }

    @Override
    public void surfaceChanged(final SurfaceHolder holder, final int format, final int width, final int height) {

    }

    @Override
    public void surfaceDestroyed(final SurfaceHolder holder) {

    }

    private void updateSubtitle(final int eventId) {

        // Any other event id, a null player or a decoding failure leaves subtitle null, which
        // clears the text.
        LVSubtitle subtitle = null;
        // 2001: a valid subtitle is available
        if ((LVMediaPlayer.MEDIA_INFO_NEW_SUBTITLE == eventId) && (this.player != null)) {
            try {
                subtitle = this.player.getSubtitle();
            }
            catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        if (subtitle != null) {
            subtitleView.setText(AppUtils.fromHtml(subtitle.getTextHtml()));
        }
        else {
            subtitleView.setText(null);
        }
    }

    private void showError(final String reason) {
        // Hides both progress views before passing the reason to the listener.
        bufferingView.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);

        listener.onErrorOccurred(reason);
    }

    private void configurePlayerListeners() {

        player.setOnInfoListener(this);
        player.setOnErrorListener(this);
        player.setOnPreparedListener(this);
        player.setOnVideoSizeChangedListener(this);
        player.setOnSeekCompleteListener(this);
        player.setOnBufferingUpdateListener(this);
        player.setOnCompletionListener(this);
        player.setScreenOnWhilePlaying(true);

        // An initial bitrate is set here as well; play sets it again before each source.
        player.setHttpStreamingTypicalBitrate(selectBitrate() * 1000);

        Logger.logDebug("RocketTV_Player", "Squadeo Setup Done");
    }

    private void cancelProgressTimer() {
        // purge drops cancelled tasks, and nulling both fields lets the check in onBufferingUpdate
        // start a new timer.
        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer.purge();

            progressTimer = null;
            progressTask = null;
        }
    }

    /**
     * Fires immediately and then every 1000 ms. Each tick is posted to handler, so reportProgress
     * runs on the thread that created handler in initViews.
     */
    private void startProgressTimer() {
        if (progressTask != null) {
            progressTask = null;
        }
        progressTask = new TimerTask() {
            @Override
            public void run() {
                // A null handler after onDestroyView turns ticks into no-ops.
                if (SquadeoPlayerFragment.this.handler != null) {
                    SquadeoPlayerFragment.this.handler.post(new Runnable() {
                        @Override
                        public void run() {
                            reportProgress();
                        }
                    });
                }
            }
        };
        // Any previous timer is cancelled first, so only one schedule ticks at a time.
        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer = null;
        }
        progressTimer = new Timer();
        progressTimer.schedule(progressTask, 0, 1000);
    }

    /**
     * NOTE: The progress timer reports the progress at a rate of 1 sec
     */
    private void reportProgress() {
        // onSeek receives the wall-clock time and onPositionChanged receives the raw position.
        if (this.player != null && listener != null) {
            listener.onSeek(toWallClock(this.player.getCurrentPosition()));
            listener.onPositionChanged(this.player.getCurrentPosition());
        }
    }

    private long toWallClock(final int position) {
        // Treats the end of the duration as now. With duration 600000 and position 500000, the
        // result is 100000 ms before the current time.
        return (System.currentTimeMillis() - (this.player.getDuration() - position));
    }

    /**
     * Selects initial streaming bitrate based on connection type
     */
    private int selectBitrate() {

        // Defaults to 1024. Wi-Fi availability wins with 3072; an available mobile network gives
        // 2048 only on LTE, and otherwise the default stays.
        int bitrate = 1024;

        final ConnectivityManager cm =
                (ConnectivityManager) getActivity().getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);

        final NetworkInfo wifiNetwork = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        final NetworkInfo LTENetwork = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

        if (wifiNetwork != null && wifiNetwork.isAvailable()) {
            bitrate = 3072;
        }
        else if (LTENetwork != null && LTENetwork.isAvailable()) {
            switch (LTENetwork.getSubtype()) {
                case TelephonyManager.NETWORK_TYPE_LTE: {
                    bitrate = 2048;
                    break;
                }
            }
        }

        Logger.logDebug("RocketTV_Player", "Initial bit rate selected [" + bitrate + "]");
        return bitrate;
    }
}
