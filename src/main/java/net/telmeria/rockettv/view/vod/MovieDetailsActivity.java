/*
 * Shows one movie's details and its watch state. init reads the movie ID from the launching Intent
 * and binds straight from MovieManager's cache when that copy is playable; otherwise it hides the
 * content and asks MovieManager to load it, and onSuccess binds the first item returned. bindMovie
 * fills the header, text fields, watchlist button and two fragments, and a rights check through
 * ContentChecks reports back to onResult, which drives updateWatchState. updateWatchState stores
 * whether the movie counts as rented, the flag the watch button hands to PlaybackHelper. Swipe to
 * refresh and onResume both re-run that check on the current movie.
 */
package net.telmeria.rockettv.view.vod;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.NestedScrollView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import java.util.List;

import net.telmeria.http.model.ApiError;
import net.telmeria.rockettv.R;
import net.telmeria.rockettv.api.ContentChecks;
import net.telmeria.rockettv.api.ResponseListener;
import net.telmeria.rockettv.session.MovieManager;
import net.telmeria.rockettv.session.SessionManager;
import net.telmeria.rockettv.model.ApiEndpoint;
import net.telmeria.rockettv.model.ContentItem;
import net.telmeria.rockettv.model.Image;
import net.telmeria.rockettv.model.Picture;
import net.telmeria.rockettv.model.ScoredTimeRange;
import net.telmeria.rockettv.model.Titled;
import net.telmeria.rockettv.media.MediaItem;
import net.telmeria.rockettv.util.ImageLoader;
import net.telmeria.rockettv.util.AppUtils;
import net.telmeria.rockettv.util.Localization;
import net.telmeria.rockettv.view.PlaybackHelper;
import net.telmeria.rockettv.view.UiUtils;
import net.telmeria.rockettv.view.base.BaseActivity;
import net.telmeria.rockettv.view.custom.ExpandableTextView;
import net.telmeria.rockettv.view.custom.RocketSwipeRefreshLayout;
import net.telmeria.rockettv.view.search.SearchCaller;
import net.telmeria.rockettv.view.watchlist.WatchlistButton;

/**
 * Acts as its own listener for swipe refresh, the rights check (onResult) and the movie load
 * (onSuccess and onFailure), so every callback writes to the same fields and views.
 */
public class MovieDetailsActivity extends BaseActivity
        implements SwipeRefreshLayout.OnRefreshListener, ContentChecks.ResultCallback, ResponseListener {

    @Bind(R.id.movie_details_swipe)
    RocketSwipeRefreshLayout swipeRefreshLayout;
    @Bind(R.id.movie_details_header)
    FrameLayout headerView;
    @Bind(R.id.movie_details_banner)
    ImageView movieBanner;
    @Bind(R.id.banner_loading_view)
    ProgressBar bannerLoading;
    @Bind(R.id.watchlist_button)
    WatchlistButton watchlistButton;
    @Bind(R.id.movie_details_name)
    TextView movieName;
    @Bind(R.id.movie_details_year)
    TextView movieYear;
    @Bind(R.id.movie_details_rating)
    TextView movieRating;
    @Bind(R.id.movie_details_duration)
    TextView movieDuration;
    @Bind(R.id.movie_details_timing_holder)
    FrameLayout movieTimingHolder;
    @Bind(R.id.movie_details_timing)
    TextView movieTiming;
    @Bind(R.id.movie_details_timing_loading)
    ProgressBar movieTimingLoading;
    @Bind(R.id.movie_details_desc)
    ExpandableTextView movieDesc;
    @Bind(R.id.movie_details_loading_movie)
    ProgressBar loadingMovieView;
    @Bind(R.id.movie_details_scroll)
    NestedScrollView contentScrollView;
    @Bind(R.id.movie_details_watch_button_holder)
    FrameLayout watchButtonHolder;
    @Bind(R.id.movie_details_watch_button)
    TextView watchButton;
    @Bind(R.id.movie_details_watch_loading)
    ProgressBar watchButtonLoading;
    @Bind(R.id.movie_details_watch_progress)
    ProgressBar resumeProgress;
    /**
     * Null until a cached or loaded copy is set. onOptionsItemSelected, onResume and onRefresh
     * check it before use.
     */
    private MediaItem movie;
    /**
     * False until updateWatchState runs. It is passed to PlaybackHelper on every watch click.
     */
    private boolean rented;

    /**
     * The extra is stored as a String under "MOVIE_TO_DISPLAY". init reads it back with
     * getSerializableExtra and a String cast, so the key and the type must stay in step.
     */
    public static Intent createIntent(Activity activity, String movie) {
        Intent intent = new Intent(activity, MovieDetailsActivity.class);
        intent.putExtra("MOVIE_TO_DISPLAY", movie);
        return intent;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_movie_details;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        setTitle(translateRes(R.string.movie_details_title));
        String movieId = (String) getIntent().getSerializableExtra("MOVIE_TO_DISPLAY");
        movie = MovieManager.getInstance().getCachedMovie(movieId);
        // Set the animation duration on the expandable text field
        movieDesc.setAnimationDuration(300L);
        // A cached copy is used only when isPlayable reports true; otherwise a fresh load is
        // requested even if a cached copy exists. Binding with true skips the rights check inside
        // bindMovie and leaves it to onResume, which runs the check whenever movie is set.
        if (movie != null && movie.isPlayable()) {
            bindMovie(true);
        } else {
            // Movie is not available yet, therefore we hide the content until it has been loaded.
            contentScrollView.setVisibility(View.GONE);
            // This activity is the ResponseListener, so the result comes back through onSuccess or
            // onFailure under MOVIES_ALL.
            MovieManager.getInstance().loadMovie(movieId, this);
        }

        // Refresh is disabled for a logged-out session. onSuccess can disable it again when the
        // movie cannot be found.
        swipeRefreshLayout.setEnabled(!SessionManager.getInstance().isLoggedOut());
        swipeRefreshLayout.setOnRefreshListener(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.share_menu, menu);
        menu.findItem(R.id.menu_item_share).setTitle(translateRes(R.string.common_action_share));
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Until the movie is known, the share item does nothing and the item goes straight to the
        // base class.
        if (movie == null) {
            return super.onOptionsItemSelected(item);
        }
        switch (item.getItemId()) {
            case R.id.menu_item_share:
                UiUtils.shareVod(this, movie);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Refreshes the watchlist state on every resume, passing false; onRefresh makes the same
        // call with true.
        watchlistButton.updateWatchlist(false);

        if (movie != null) {
            // Re-runs the rights check each time the screen resumes, so the watch button reflects
            // the state at that moment.
            ContentChecks.checkAndLoad(movie, this);
        }
    }

    @Override
    protected SearchCaller getSearchType() {
        return SearchCaller.VOD_OR_LIVE;
    }

    @OnClick(R.id.movie_details_watch_trailer)
    public void onWatchTrailerClicked() {
        startActivity(MoviePlayerActivity.createTrailerIntent(this, movie));
    }

    @OnClick(R.id.movie_details_watch_button_holder)
    public void onWatchMovieClicked() {
        // rented holds whatever the last updateWatchState computed, and stays false if no check
        // has answered yet.
        PlaybackHelper.playIfAllowed(movie, rented, this);
    }

    @Override
    public void onResult(boolean success, Object result) {
        // Any exception from the cast or from updating the views is printed and swallowed, which
        // leaves the watch views as they were.
        try {
            if (success) {
                // A successful check must deliver a Titled, which may be null for a subscription
                // match. A failed check is handled as not rented.
                updateWatchState(true, (Titled) result);
            } else {
                updateWatchState(false, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFailure(ApiEndpoint apiEndpoint) {
        // Show the loading state for the movie info request.
        switch (apiEndpoint) {
            // Only MOVIES_ALL has a case, so a failure from any other endpoint is ignored.
            case MOVIES_ALL:
                loadingMovieView.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public void onSuccess(ApiEndpoint apiEndpoint, Object result, ApiError apiError) {
        // Movie info loaded, bind the movie details to the views
        switch (apiEndpoint) {
            case MOVIES_ALL:
                // On an API error the error is shown and the content stays hidden, because movie
                // is still unset.
                if (apiError != null) {
                    UiUtils.showError(apiError, this);
                } else if (AppUtils.isCollectionEmpty((List) result)) {
                    // Failed to find movie, disable the swipe refresh to prevent more requests.
                    swipeRefreshLayout.setEnabled(false);
                } else {
                    // Only the first element of the list is used, and it must be a MediaItem.
                    movie = (MediaItem) ((List) result).get(0);
                    // Passing false makes bindMovie start the rights check itself, since this path
                    // did not come from the cache.
                    bindMovie(false);
                    loadingMovieView.setVisibility(View.GONE);
                    contentScrollView.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    /**
     * Copies the current movie into every view and both fragments, so movie must be set first. The
     * layout must host a CastCrewFragment and a MoreLikeThisFragment under the two fragment IDs,
     * because both lookups are cast and called without a check. addedToCache set to true skips the
     * rights check at the end.
     */
    private void bindMovie(boolean addedToCache) {
        // Set the movie header image
        Picture banner = movie.getPrimaryAction();
        if (banner != null) {
            // The header height is set from the banner scaled to screen width before the image
            // load starts, so the header already has its final height while the image arrives.
            headerView.getLayoutParams().height = UiUtils.getScaledHeight(banner, UiUtils.screenWidth);
            ImageLoader.builder()
                    .withItem(banner).into(movieBanner)
                    .withPlaceholderView(bannerLoading)
                    .withResizeWidth(UiUtils.screenWidth)
                    .load();
        } else {
            // With no banner to load, the spinner is hidden here directly.
            bannerLoading.setVisibility(View.GONE);
        }

        // Bind the watchlist button.
        watchlistButton.setContent(ContentItem.DeliveryType.VOD, movie.getTitle());

        // Set movie first level information
        movieName.setText(Localization.getInstance().localize(movie.getPoster()));

        String year;
        // A number of zero or less leaves the year blank instead of printing 0.
        if (movie.getNumber() > 0)
            year = Localization.formatNumber(movie.getNumber());
        else
            year = "";

        // For displaying year on the screen
        movieYear.setText(year);

        String rating;
        // The genre is wrapped in separators. For example, a genre whose toString is Drama gives "
        // | Drama | ", and no genre gives an empty field.
        if (movie.getGenre() != null)
            rating = " | " + movie.getGenre().toString() + " | ";
        else
            rating = "";

        movieRating.setText(rating);

        // The full video's duration; a movie without one shows none.
        Image fullVideo = movie.getImages() != null ? movie.getImages().getLargeImage() : null;
        // Missing images and a missing large image both give 0, which the check below turns into
        // an empty duration text.
        long lengthMillis = fullVideo != null ? fullVideo.getDuration() : 0;
        String durationStr = "";
        // A positive length is formatted and followed by a separator, so the duration sits between
        // the rating text and the description.
        if (lengthMillis > 0)
            durationStr = UiUtils.formatDuration(lengthMillis) + " | ";
        movieDuration.setText(durationStr);

        // Set movie description
        movieDesc.setText(Localization.getInstance().localize(movie.getThumbnail()));

        // Populate cast and crew and more like this fragments
        ((CastCrewFragment) getSupportFragmentManager().findFragmentById(R.id.movie_details_cast_crew_fragment))
                .loadCast(movie.getTitle());

        ((MoreLikeThisFragment) getSupportFragmentManager().findFragmentById(R.id.movie_details_more_like_this_fragment))
                .loadRelated(movie);

        // Cached binds skip this check because onResume runs it; loaded binds need it here, since
        // they arrive after onResume.
        if (!addedToCache) {
            // Check the current watch state of the movie
            ContentChecks.checkAndLoad(movie, this);
        }
    }

    /**
     * active is the rights check's answer; watchable, when given, is the rental or entitlement it
     * found, which must itself still be active. A subscription match comes with none. The resume flag relies on bindProgressById
     * showing resumeProgress only when there is saved progress, because visibility is read right
     * after that call.
     */
    private void updateWatchState(boolean active, Titled watchable) {
        // Set the swipe layout to not refreshing as we start updating the views.
        swipeRefreshLayout.setRefreshing(false);

        // Update the rental button according to whether the movie is active or not
        rented = active && (watchable == null || ContentChecks.isActive(watchable));

        // Check if the user has paused the movie, then show the continue button.
        UiUtils.bindProgressById(movie.getTitle(), resumeProgress);
        // Read right after bindProgressById, as the method comment requires. In both branches,
        // resume only changes the button label.
        boolean resume = resumeProgress.getVisibility() == View.VISIBLE;

        // rented combines both inputs. Active with no watchable, or with a watchable that is still
        // active, gives true; active with an expired rental, or not active at all, gives false.
        if (rented) {
            // Only a ScoredTimeRange carries an end time, so any other watchable hides the timing
            // row.
            if (watchable instanceof ScoredTimeRange) {
                movieTimingHolder.setVisibility(View.VISIBLE);
                movieTiming.setVisibility(View.VISIBLE);
                // formatHoursLeft takes the rental's end time in milliseconds, and its text
                // follows the rented label.
                movieTiming.setText(translateRes(R.string.movie_details_rented) + " "
                        + UiUtils.formatHoursLeft(((ScoredTimeRange) watchable).getEndMillis()));
            } else {
                movieTimingHolder.setVisibility(View.GONE);
            }
            Drawable playDrawable = ContextCompat.getDrawable(this, R.drawable.program_details_play_live);
            int drawableSize = getResources().getDimensionPixelSize(R.dimen.movie_details_action_button_icon_width);
            // setCompoundDrawablesRelative draws with the drawable's own bounds, so the icon is
            // first sized to a square of the dimension. Without that step it would have zero size.
            playDrawable.setBounds(0, 0, drawableSize, drawableSize);
            watchButton.setCompoundDrawablesRelative(playDrawable, null, null, null);
            watchButtonHolder.setBackgroundColor(ContextCompat.getColor(this, R.color.button_green_color));
            watchButton.setText(resume ? translateRes(R.string.movie_details_button_resume)
                    : translateRes(R.string.movie_details_button_watch_now));
        } else {
            movieTiming.setVisibility(View.VISIBLE);
            movieTiming.setText(translateRes(R.string.movie_details_rental_period));
            watchButton.setText(translateRes(R.string.movie_details_button_how_to_rent));
            // The intrinsic-bounds variant clears any play icon that an earlier rented state left
            // on the button.
            watchButton.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);
            watchButtonHolder.setBackgroundColor(ContextCompat.getColor(this, R.color.colorBlue));
            watchButton.setText(resume ? translateRes(R.string.movie_details_button_how_to_resume)
                    : translateRes(R.string.movie_details_button_how_to_rent));
        }

        // Both spinners are hidden whatever the outcome; onRefresh is what shows them.
        movieTimingLoading.setVisibility(View.GONE);
        watchButtonLoading.setVisibility(View.GONE);
    }

    @Override
    public void onRefresh() {
        // Reset the watch state views, then reload the watch state and the watchlist state.
        if (movie != null) {
            // Clears the icon and texts so stale watch state is not shown while the spinners run.
            // onResult then redraws everything through updateWatchState, which also stops the
            // refresh animation.
            watchButton.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);
            movieTiming.setText(null);
            watchButton.setText(null);
            movieTimingLoading.setVisibility(View.VISIBLE);
            watchButtonLoading.setVisibility(View.VISIBLE);
            ContentChecks.checkAndLoad(movie, this);
            watchlistButton.updateWatchlist(true);
        }
    }
}
