/*
 * Adapts LVMediaPlayer callbacks to the analytics plugin's event handlers. The player listeners
 * and the library's getPlayhead calls feed the same flags. Each fire method turns a flag change
 * into one handler call under a shared lock. startMonitoring resets every flag, registers the
 * listeners when a player exists and fires play. stopMonitoring removes the listeners before the
 * library stops. The adPlaying flag keeps ad bitrate changes and ad buffering out of the content's
 * figures.
 */
package net.telmeria.rockettv.view.player.analytics;

import android.media.MediaPlayer;

import com.drataza.lvmediaplayer.LVMediaPlayer;
import com.npaw.youbora.plugins.PluginGeneric;
import com.npaw.youbora.youboralib.managers.ViewManager;
import com.npaw.youbora.youboralib.utils.Utils;
import com.npaw.youbora.youboralib.utils.YBLog;

import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

public class YouboraMonitor extends PluginGeneric implements LVMediaPlayer.OnBufferingUpdateListener, LVMediaPlayer.OnCompletionListener, LVMediaPlayer.OnErrorListener, LVMediaPlayer.OnInfoListener, LVMediaPlayer.OnPreparedListener, LVMediaPlayer.OnSeekCompleteListener {

    /**
     * Display title after setTitle's trimming, returned by getTitle.
     */
    private String title = null;

    /**
     * Playhead in milliseconds seen at the previous getPlayhead call. It is zeroed after seeks,
     * buffering starts and completion, so the next advance check needs two fresh readings.
     */
    private int lastPosition = 0;
    /**
     * Playhead reported to the library. It stops updating while buffering, so the reported
     * position holds still during a stall.
     */
    private int position = 0;
    private int videoWidth = 0;
    private int videoHeight = 0;
    private double bitrate = 0;
    private double throughput = 0;
    /**
     * Started, joined, seeking and buffering are changed under lock in the fire methods, so each
     * of their handlers fires once per transition.
     */
    private boolean started = false;
    private boolean joined = false;
    /**
     * Protected so PlayerErrorReporter's onError can share the one-report-per-run guard.
     */
    protected boolean errorReported = false;
    private boolean seeking = false;
    private boolean buffering = false;
    private boolean isLive = false;
    private boolean paused = false;
    private boolean adPlaying = false;
    private ReentrantLock lock = new ReentrantLock();

    public YouboraMonitor(Map<String, Object> options) {
        super(options);
    }

    @Override
    protected void init() {

        super.init();
        // Sets the plugin name and the version suffix it reports. setMonitoringInterval is called
        // on the ViewManager class, so the 250 value is not tied to this instance.
        pluginName = "LVYouboraPlugin";
        pluginVersion = pluginVersion + "-LV1";
        ViewManager.setMonitoringInterval(250L);
        YBLog.setDebugLevel(0);
    }

    @Override
    public void startMonitoring(Object player) {

        if (player != this.player) {
            started = false;
        }

        super.startMonitoring(player);
        enableBufferMonitor();
        enableSeekMonitor();
        // All state is reset before the listeners go on and before firePlay. With started false,
        // firePlay always sends play for this run, and with errorReported false the new run can
        // report one error.
        lastPosition = 0;
        position = 0;
        bitrate = 0;
        videoWidth = 0;
        videoHeight = 0;
        throughput = 0;
        joined = false;
        started = false;
        errorReported = false;
        seeking = false;
        buffering = false;
        isLive = false;
        paused = false;
        adPlaying = false;

        // An error report can come before the fragment has a player (AbstractPlayerFragment.monitorStream).
        if (getLVPlayer() != null) {
            getLVPlayer().setOnInfoListener(this);
            getLVPlayer().setOnErrorListener(this);
            getLVPlayer().setOnPreparedListener(this);
            getLVPlayer().setOnSeekCompleteListener(this);
            getLVPlayer().setOnBufferingUpdateListener(this);
            getLVPlayer().setOnCompletionListener(this);
        }
        firePlay();
    }

    @Override
    public void stopMonitoring() {

        // Listeners are removed before the parent stops, so no callback reaches a stopped plugin.
        // A monitor started without a player has none to remove, but its view still stops.
        if (getLVPlayer() != null) {
            getLVPlayer().removeOnInfoListener(this);
            getLVPlayer().removeOnErrorListener(this);
            getLVPlayer().removeOnPreparedListener(this);
            getLVPlayer().removeOnSeekCompleteListener(this);
            getLVPlayer().removeOnBufferingUpdateListener(this);
            getLVPlayer().removeOnCompletionListener(this);
        }
        super.stopMonitoring();
    }

    // Getters
    @Override
    public String getResource() {
        return getLVPlayer() != null ? getLVPlayer().getStreamURL() : null;
    }

    @Override
    public String getRendition() {
        return Utils.buildRenditionString(videoWidth, videoHeight, bitrate);
    }

    @Override
    public Double getMediaDuration() {
        // Player duration is in milliseconds, e.g. 5400000 becomes 5400.0 seconds. Returns null
        // without a player.
        return getLVPlayer() != null ? getLVPlayer().getDuration() / 1000.0 : null;
    }

    /**
     * Besides returning the position, this drives play, join, pause, resume, buffered and seeked
     * from successive readings. A reading above the previous one while playing means content is
     * moving: e.g. lastPosition 4000 and playhead 4250 fire join, buffered and seeked. During an
     * ad only buffered and seeked fire, and the position is left as it was. Without a player it
     * returns the last stored position.
     */
    @Override
    public Double getPlayhead() {

        if (getLVPlayer() == null) {
            return position / 1000.0;
        }

        int playhead = getLVPlayer().getCurrentPosition();

        // Fires play again once playback moves after onCompletion has cleared started.
        if (playhead > 0) {
            firePlay();
        }

        if (true == adPlaying) {

            fireBuffered();
            fireSeeked();

        } else {

            boolean isPlaying = getLVPlayer().isPlaying();

            if ((playhead > 0) && (lastPosition > 0) && (lastPosition < playhead) && (true == isPlaying)) {
                fireJoin();
                fireBuffered();
                fireSeeked();
            }

            if ( (true == joined) && (paused != isPlaying) ) {

                if (!isPlaying) {
                    pauseHandler();
                } else {
                    resumeHandler();
                }
                paused = isPlaying;
            }

            lastPosition = playhead;

            // While buffering, position keeps its pre-stall value even though lastPosition follows
            // the player.
            if (!buffering) {
                position = lastPosition;
            }
        }

        return position / 1000.0;
    }

    @Override
    public Boolean getIsLive() {
        return isLive;
    }

    @Override
    public Double getThroughput() {
        return throughput;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getPlayerVersion() {
        return "QuickPlayerWithYoubora";
    }

    @Override
    public Double getBitrate() {
        return bitrate;
    }

    /**
     * Keeps only the text after the second-to-last slash when both of the last two slashes sit
     * past the first character: a/b/c becomes b/c, while a/b, /x and /a/b stay as given.
     */
    public void setTitle(String title) {

        this.title = title;

        if ( (title != null) && (this.title.lastIndexOf('/') > 0) ) {
            String service = title.substring(0, title.lastIndexOf('/'));
            if (service.lastIndexOf('/') > 0) {
                this.title = title.substring(service.lastIndexOf('/') + 1);
            }
        }

    }

    /**
     * Records bitrate and frame size on rendition switches, skipped during ads, and throughput on
     * current-bitrate updates. It also switches ad state on content-insertion and VAST events.
     * Returns true for every event.
     */
    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {

        switch (what) {
            // stream bitrate changes
            case LVMediaPlayer.MEDIA_INFO_HTTP_STREAMING: {

                if (LVMediaPlayer.MEDIA_INFO_ALTERNATE_CHANGE == extra) {

                    if (!adPlaying) {
                        bitrate = getLVPlayer().getHttpStreamingAlternateBitrate();
                        videoWidth = mp.getVideoWidth();
                        videoHeight = mp.getVideoHeight();
                    }

                } else if (LVMediaPlayer.MEDIA_INFO_CURRENT_BITRATE == extra) {
                    throughput = getLVPlayer().getHttpStreamingCurrentBitrate();
                }
                break;
            }

            // ad playback start / stop
            case LVMediaPlayer.MEDIA_INFO_CONTENT_INSERTION: {

                if (LVMediaPlayer.MEDIA_INFO_SECONDARY_CONTENT_STARTED == extra) {
                    adPlaying = true;
                    ignoringAdHandler();
                } else if (LVMediaPlayer.MEDIA_INFO_PRIMARY_CONTENT_STARTED == extra) {
                    adPlaying = false;
                    ignoredAdHandler();
                    // Returning to main content counts as join if join has not happened yet.
                    fireJoin();
                }
                break;
            }

            // ad playback start / stop
            case LVMediaPlayer.MEDIA_INFO_VAST: {

                if (LVMediaPlayer.MEDIA_INFO_VAST_ADVERTISEMENT == extra) {
                    adPlaying = true;
                    ignoringAdHandler();
                } else if (LVMediaPlayer.MEDIA_INFO_VAST_NOT_ADVERTISEMENT == extra) {
                    adPlaying = false;
                    ignoredAdHandler();
                }

                break;
            }
        }

        return true;
    }

    /**
     * A reading of 100 means the buffer is full: the current position is stored, and join fires if
     * the player is playing. Any lower value starts a buffering event, which fireBuffering allows
     * only after join. Ads skip both.
     */
    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {

        firePlay();

        if (!adPlaying) {

            if (100 == percent) {
                lastPosition = getLVPlayer().getCurrentPosition();
                if (true == getLVPlayer().isPlaying()) {
                    fireJoin();
                }
            } else {
                fireBuffering();
            }
        }
    }

    /**
     * Ends the view, then clears position and the started and joined flags, so replaying the
     * stream sends play and join again.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {

        endedHandler();
        lastPosition = 0;
        position = 0;
        joined = false;
        started = false;

    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {

        // One error per run. E.g. what 1 and extra 255 are sent as Error: 1, ff.
        if (!errorReported) {
            errorHandler("Error: " + Integer.toHexString(what) + ", " + Integer.toHexString(extra));
            errorReported = true;
        }

        return true;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {

        // A duration of 0 marks the stream as live; any other value marks it as on demand.
        bitrate = getLVPlayer().getHttpStreamingAlternateBitrate();

        if (getLVPlayer().getDuration() == 0) {
            isLive = true;
        } else {
            isLive = false;
        }

        videoWidth = getLVPlayer().getVideoWidth();
        videoHeight = getLVPlayer().getVideoHeight();
        // Closes a buffering event only if one is open after join.
        fireBuffered();
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {

        // The seek is reported as seeking here. Seeked follows from getPlayhead once the position
        // advances, and setting lastPosition to 0 delays that by one reading: the first poll only
        // stores the position, and the second, if higher, fires seeked.
        firePlay();
        fireSeeking();
        lastPosition = 0;
    }

    // Utils
    protected LVMediaPlayer getLVPlayer() {
        // Casts the player the library stores to LVMediaPlayer.
        return (LVMediaPlayer) player;
    }

    /**
     * The lock makes each flag test and update atomic, so concurrent callers cannot both fire the
     * same handler. The other fire methods follow the same pattern.
     */
    private void firePlay() {
        lock.lock();
        try {
            if (!started) {
                started = true;
                playHandler();
            }
        } finally {
            lock.unlock();
        }
    }

    private void fireJoin() {
        lock.lock();
        try {
            if (!joined) {
                joined = true;
                joinHandler();
            }
        } finally {
            lock.unlock();
        }
    }

    private void fireSeeking() {
        lock.lock();
        try {
            if (!seeking) {
                seeking = true;
                seekingHandler();
            }
        } finally {
            lock.unlock();
        }
    }

    private void fireSeeked() {
        lock.lock();
        try {
            if (true == seeking) {
                seeking = false;
                seekedHandler();
            }
        } finally {
            lock.unlock();
        }
    }

    /**
     * Sends buffered only while a buffering event is open after join; otherwise nothing is sent.
     */
    private void fireBuffered() {
        lock.lock();
        try {
            if ( (true == buffering) && (true == joined) ) {
                buffering = false;
                bufferedHandler();
            }
        } finally {
            lock.unlock();
        }
    }

    /**
     * Buffering updates before join send nothing. Clearing lastPosition makes getPlayhead wait for
     * two new readings before it treats playback as moving again.
     */
    private void fireBuffering() {
        lock.lock();
        try {
            if ( (!buffering) && (true == joined) ) {
                lastPosition = 0;
                buffering = true;
                bufferingHandler();
            }
        } finally {
            lock.unlock();
        }
    }

}
