/*
 * Opens the screen a promotion banner links to, choosing the handler from the promotion's type.
 * VOD opens movie details, CHANNEL plays a channel after access checks, REWIND goes to
 * ContentLauncher.openProgram, and SUBSCRIPTION opens subscription details. Each handler returns
 * without acting when the promotion, its media info or the needed id is missing.
 */
package net.telmeria.rockettv.view.home.promotions;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import net.telmeria.rockettv.api.ContentChecks;
import net.telmeria.rockettv.session.SubscriptionsRepository;
import net.telmeria.rockettv.model.Asset;
import net.telmeria.rockettv.model.HomeSection;
import net.telmeria.rockettv.view.ContentLauncher;
import net.telmeria.rockettv.view.UiUtils;
import net.telmeria.rockettv.view.livetv.LiveTVActivity;
import net.telmeria.rockettv.view.subscriptions.SubscriptionDetailsActivity;
import net.telmeria.rockettv.view.vod.MovieDetailsActivity;

/**
 * A helper class that opens the screens promotions link to.
 */
public class PromotionNavigator {

    /**
     * Opens the activity related to the promotion banner.
     */
    public static void openPromotion(Activity activity, HomeSection promo) {
        // A null promotion or a promotion without a type is ignored.
        if (promo == null || promo.getType() == null) {
            return;
        }

        // Types without a case here fall through the switch and open nothing.
        switch (promo.getType()) {
            case VOD:
                openMovieDetails(activity, promo);
                break;
            case CHANNEL:
                openChannel(activity, promo);
                break;
            case REWIND:
                ContentLauncher.openProgram(activity, promo);
                break;
            case SUBSCRIPTION:
                openSubscription(activity, promo);
                break;
        }
    }

    /**
     * Opens the relevant movie details activity.
     */
    private static void openMovieDetails(Activity activity, HomeSection promo) {
        if (promo == null || promo.getMediaInfo() == null) {
            return;
        }

        // The value returned by getAudioLanguage is passed as the movie id. An empty or null value
        // opens nothing.
        String movieId = promo.getMediaInfo().getAudioLanguage();
        if (!TextUtils.isEmpty(movieId)) {
            // Open the relevant movie details activity
            Intent intent = MovieDetailsActivity.createIntent(activity, movieId);
            activity.startActivity(intent);
        }
    }

    /**
     * Opens a channel.
     */
    private static void openChannel(Activity activity, HomeSection promo) {
        // These checks run before the null checks, so a blocking dialog can appear even for a
        // promotion without media info. If the first check returns true, ensurePlayable is not
        // called.
        if (UiUtils.showGuestBlockedIfNeeded(activity) || UiUtils.ensurePlayable(activity)) {
            // Playing is not allowed
            return;
        }

        if (promo == null || promo.getMediaInfo() == null) {
            return;
        }

        // The value returned by getSubtitleLanguage is used as the channel id.
        String channelId = promo.getMediaInfo().getSubtitleLanguage();
        if (!TextUtils.isEmpty(channelId)) {
            boolean isPinned = ContentChecks.isPinnedId(channelId);
            boolean isSaved = ContentChecks.isSavedId(channelId);
            // Pinned is checked first, so an id that is both pinned and saved opens the channel.
            // An id that is only saved shows the content-rights dialog, and an id that is neither
            // shows the subscription-expired message.
            if (isPinned) {
                // Channel is permitted, open it
                Intent intent = LiveTVActivity.createChannelIntent(activity, channelId);
                activity.startActivity(intent);
            } else if (isSaved) {
                UiUtils.showContentRightsDialog(activity, channelId);
            } else {
                UiUtils.showSubscriptionExpired(activity);
            }
        }
    }

    private static void openSubscription(Activity activity, HomeSection promo) {
        if (promo == null || promo.getMediaInfo() == null) {
            return;
        }

        String subId = promo.getMediaInfo().getSubscriptionId();
        if (!TextUtils.isEmpty(subId)) {
            // The subscription id is looked up by name. If nothing matches, the click does
            // nothing.
            Asset sub = SubscriptionsRepository.isSessionExpired().findByName(subId);
            if (sub != null) {
                Intent intent = SubscriptionDetailsActivity.newIntent(sub, activity);
                activity.startActivity(intent);
            }
        }
    }
}
