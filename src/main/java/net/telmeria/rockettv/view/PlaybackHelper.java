/*
 * Starts playback from a series or from a single media item. playFirstEpisode shows a progress
 * dialog, loads the series' episodes and passes the first one to the content check. playIfAllowed
 * then applies the guest block, the entitlement flag and the playability check before opening the
 * full player. When the item is not entitled, it shows a rent or entitlement dialog instead.
 */
package net.telmeria.rockettv.view;

import android.app.Activity;
import android.app.ProgressDialog;

import java.util.List;

import net.telmeria.http.model.ApiError;
import net.telmeria.rockettv.R;
import net.telmeria.rockettv.api.ContentChecks;
import net.telmeria.rockettv.api.ResponseListener;
import net.telmeria.rockettv.session.TvSeriesRepository;
import net.telmeria.rockettv.model.ApiEndpoint;
import net.telmeria.rockettv.media.EpisodeItem;
import net.telmeria.rockettv.media.MediaItem;
import net.telmeria.rockettv.media.SeriesItem;
import net.telmeria.rockettv.util.AppUtils;
import net.telmeria.rockettv.util.Localization;
import net.telmeria.rockettv.view.vod.MoviePlayerActivity;

public class PlaybackHelper {

    public static void playFirstEpisode(String seriesId, final Activity activity) {
        final ProgressDialog progressDialog = new ProgressDialog(activity, R.style.AlertDialogStyle);
        progressDialog.setMessage(Localization.getInstance().getString(R.string.tvseries_loading_please_wait));
        progressDialog.show();
        TvSeriesRepository.isSessionExpired().loadEpisodesById(seriesId, new ResponseListener() {
            @Override
            public void onSuccess(ApiEndpoint endpoint, Object result, ApiError error) {
                // Dismissed at the start of onSuccess, so the dialog closes whether or not an
                // error came back.
                progressDialog.dismiss();
                if (error == null) {
                    List<EpisodeItem> episodes = (List<EpisodeItem>) result;
                    // An empty or null episode list shows the general error rather than playing.
                    if (!AppUtils.isCollectionEmpty(episodes)) {
                        // Only the first episode in the returned order is played.
                        checkAccessAndPlay(episodes.get(0), activity);
                    } else {
                        UiUtils.showGeneralError(activity, null);
                    }
                } else {
                    UiUtils.showError(error, activity);
                }
            }

            @Override
            public void onFailure(ApiEndpoint endpoint) {

            }
        });
    }

    private static void checkAccessAndPlay(final EpisodeItem episode, final Activity activity) {
        ContentChecks.checkAndLoad(episode, new ContentChecks.ResultCallback() {
            @Override
            public void onResult(boolean isEntitled, Object result) {
                // Only the entitlement flag is used; the loaded result is ignored here.
                playIfAllowed(episode, isEntitled, activity);
            }
        });
    }

    public static void playIfAllowed(MediaItem mediaItem, boolean isEntitled, Activity activity) {
        Localization localization = Localization.getInstance();
        // The guest check comes first, so a blocked guest sees that message even for entitled
        // content.
        if (UiUtils.showGuestBlockedIfNeeded(activity)) {
            return;
        }

        if (isEntitled) {
            // The player opens only when ensurePlayable returns false.
            if (!UiUtils.ensurePlayable(activity)) {
                activity.startActivity(MoviePlayerActivity.createFullMovieIntent(activity, mediaItem));
            }
        } else {
            // Which dialog appears depends only on whether the item is a SeriesItem.
            if (mediaItem instanceof SeriesItem) {
                UiUtils.showSimpleDialog(localization.getString(R.string.tvseries_entitlement_required_title),
                        localization.getString(R.string.tvseries_entitlement_required_message),
                        localization.getString(R.string.tvseries_entitlement_required_dismiss),
                        activity);
            } else {
                UiUtils.showSimpleDialog(localization.getString(R.string.movie_details_dialog_rent_movie_title),
                        localization.getString(R.string.movie_details_dialog_rent_movie_content),
                        localization.getString(R.string.movie_details_dialog_rent_movie_button),
                        activity);
            }
        }
    }
}
