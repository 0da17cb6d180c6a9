/*
 * Base for player fragments. Subclasses supply the playback controls and the underlying player
 * object. This class ties that player to a PlayerErrorReporter for analytics and reports errors
 * that happen before or outside playback. onAttach requires the host to implement
 * PlayerFragmentListener, which subclasses reach through the protected listener field. The
 * reporter lives in one field: setupMonitor replaces it for each stream, resumeMonitoring and
 * stopMonitoring attach and detach it, and each error path builds a fresh one, reports once and
 * stops it.
 */
package net.telmeria.rockettv.view.player;

import android.content.Context;
import android.support.v7.app.AlertDialog;

import java.util.List;

import net.telmeria.http.model.ApiError;
import net.telmeria.rockettv.R;
import net.telmeria.rockettv.session.ConfigManager;
import net.telmeria.rockettv.model.PlaybackResponse;
import net.telmeria.rockettv.filter.FilterOption;
import net.telmeria.rockettv.filter.SortOption;
import net.telmeria.rockettv.util.Localization;
import net.telmeria.rockettv.view.base.BaseFragment;
import net.telmeria.rockettv.view.player.analytics.PlaybackInfo;
import net.telmeria.rockettv.view.player.analytics.PlayerErrorReporter;
import net.telmeria.rockettv.view.player.analytics.YouboraParams;

public abstract class AbstractPlayerFragment extends BaseFragment {

    /**
     * Set in onAttach to the host context, and null until the fragment is attached.
     */
    protected PlayerFragmentListener listener;
    /**
     * Null until setupMonitor or an error report first builds a reporter, which is why
     * resumeMonitoring and stopMonitoring check it before use.
     */
    private PlayerErrorReporter monitor = null;

    public enum PlaybackType {
        LIVE, START_OVER, CATCH_UP, VOD, TRAILER
    }

    @Override
    public void onAttach(Context context) {

        super.onAttach(context);

        // The cast fails here, at attach time, rather than at the first listener call, and the
        // rethrown exception names the host context.
        try {
            listener = (PlayerFragmentListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement PlayerFragmentListener");
        }

    }

    // common behavior

    public interface PlayerFragmentListener {

        void onSeek(long millis);

        void onPositionChanged(long millis);

        void onErrorOccurred(String message);

        void onPlayStarted();

        void onPaused();

        void onResumed();

        void onStopped();

        void onEnded();

    }

    /**
     * Stops any previous reporter before replacing it, so the old one's listeners come off the
     * player and its view ends before the new stream's options are used. It does not start the new
     * reporter; resumeMonitoring does that.
     */
    protected void setupMonitor(PlaybackInfo streamInfo) {

        if (monitor != null) {
            monitor.stopMonitoring();
        }

        monitor = new PlayerErrorReporter(YouboraParams.buildOptions(streamInfo));
        monitor.setTitle(streamInfo.getTitle());
    }

    protected void resumeMonitoring() {

        if (monitor != null)  {
            monitor.startMonitoring(getPlayer());
        }

    }

    protected void stopMonitoring() {

        if (monitor != null) {
            monitor.stopMonitoring();
        }

    }

    /**
     * Reports an API error for the stream under the MPX provider and returns the prefixed code,
     * e.g. error code 404 gives MPX_404. It only reports and plays nothing.
     */
    public String prepareStream(ApiError error, PlaybackInfo streamInfo) {

        String providerCode = YouboraParams.prefixMpx(error.getCode());

        monitorStream(providerCode, streamInfo);

        return providerCode;
    }

    /**
     * Reports the response's exception under the BR provider, then shows a dialog whose text is
     * looked up with the unprefixed exception. The button has no listener, so it only dismisses
     * the dialog.
     */
    public void showPlaybackError(PlaybackResponse response, PlaybackInfo streamInfo) {

        String providerCode = response.getException();
        providerCode = YouboraParams.prefixBr(providerCode);

        monitorStream(providerCode, streamInfo);

        String message = Localization.getInstance().getErrorMessage(response.getException());
        new AlertDialog.Builder(getActivity())
                .setTitle(translateRes(R.string.player_dialog_error_title))
                .setMessage(message)
                .setNegativeButton(translateRes(R.string.player_dialog_error_button_negative), null)
                .create().show();

    }

    /**
     * The override detail is resolved from the full prefixed code before the reporter is rebuilt.
     * Start, report and stop run in that order: starting resets the error flag and fires play, so
     * the error lands in a fresh run, and stopping ends that run at once. Afterwards the field
     * holds this stopped reporter.
     */
    private void monitorStream(String errorCode, PlaybackInfo streamInfo) {

        String detail = ConfigManager.getInstance().getYouboraConfig().resolveOverride(errorCode);

        setupMonitor(streamInfo);
        monitor.startMonitoring(getPlayer());
        monitor.reportError(errorCode, detail);
        monitor.stopMonitoring();
    }

    // specific behavior

    public abstract void play(String streamUrl, long pos, PlaybackInfo streamInfo);

    public abstract void setStream(FilterOption channel);

    public abstract void setAd(SortOption ad);

    public abstract FilterOption getCurrentStream();

    public abstract SortOption getCurrentAd();

    public abstract void setPosition(long millis);

    public abstract List<SortOption> getChannels();

    public abstract List<FilterOption> getEpisodes();

    public abstract void pause();

    public abstract void resume();

    public abstract void rewind();

    public abstract void fastForward();

    public abstract void showControls();

    public abstract boolean isPlaying();

    public abstract void seekTo(long millis);

    public abstract long getCurrentPosition();

    public abstract long getDuration();

    public abstract void toggleFullscreen();

    /**
     * Handed to the reporter's startMonitoring. YouboraMonitor reads its player as an
     * LVMediaPlayer, so a non-null result of another type would fail that cast. Null skips
     * listener registration.
     */
    protected abstract Object getPlayer();

}
