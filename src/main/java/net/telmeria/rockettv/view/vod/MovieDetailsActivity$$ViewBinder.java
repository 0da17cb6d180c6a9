/*
 * Wires MovieDetailsActivity to its inflated layout. bind looks up each view by resource ID in the
 * source through the Finder, casts it to the type of the matching activity field and stores it. It
 * also attaches click handlers for the watch button holder and the trailer view. unbind clears the
 * same fields so the activity no longer references the views. bind must run once the layout exists
 * in the source, and the fields are null again after unbind.
 */
package net.telmeria.rockettv.view.vod;

import android.support.v4.widget.NestedScrollView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import net.telmeria.rockettv.R;
import net.telmeria.rockettv.view.custom.ExpandableTextView;
import net.telmeria.rockettv.view.custom.RocketSwipeRefreshLayout;
import net.telmeria.rockettv.view.watchlist.WatchlistButton;

/**
 * BUTTERKNIFE JUST GENERATED THIS CLASS ACCORDING TO VARIABLES IN THE CORRESPONDING ACTIVITY CLASS
 * <p>
 * For any change done in the XML which changes the IDs/Types/etc of views
 * you should rebuild the project so that ButterKnife can generate a new class to match the IDs
 */

public class MovieDetailsActivity$$ViewBinder<T extends MovieDetailsActivity> implements ButterKnife.ViewBinder<T> {

    /**
     * Runs the lookups in a fixed order. Each findRequiredView call fails with its quoted
     * description when the ID is absent from the layout, so a renamed or removed view stops
     * binding at that lookup instead of leaving a null field behind.
     */
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        // One local is reused for every lookup and is overwritten before each cast.
        View view;
        view = finder.findRequiredView(source, R.id.movie_details_swipe, "field 'swipeRefreshLayout'");
        // castView casts the found view to the field's declared type, here
        // RocketSwipeRefreshLayout. An XML view of another class therefore fails at this call, not
        // later inside the activity.
        target.swipeRefreshLayout = finder.castView(view, R.id.movie_details_swipe, "field 'swipeRefreshLayout'");

        view = finder.findRequiredView(source, R.id.movie_details_header, "field 'headerView'");
        target.headerView = finder.castView(view, R.id.movie_details_header, "field 'headerView'");

        view = finder.findRequiredView(source, R.id.movie_details_banner, "field 'movieBanner'");
        target.movieBanner = finder.castView(view, R.id.movie_details_banner, "field 'movieBanner'");

        view = finder.findRequiredView(source, R.id.banner_loading_view, "field 'bannerLoading'");
        target.bannerLoading = finder.castView(view, R.id.banner_loading_view, "field 'bannerLoading'");

        view = finder.findRequiredView(source, R.id.watchlist_button, "field 'watchlistButton'");
        // WatchlistButton is an app view class, so the XML must use that exact class for this ID.
        target.watchlistButton = finder.castView(view, R.id.watchlist_button, "field 'watchlistButton'");

        view = finder.findRequiredView(source, R.id.movie_details_name, "field 'movieName'");
        target.movieName = finder.castView(view, R.id.movie_details_name, "field 'movieName'");

        view = finder.findRequiredView(source, R.id.movie_details_year, "field 'movieYear'");
        target.movieYear = finder.castView(view, R.id.movie_details_year, "field 'movieYear'");

        view = finder.findRequiredView(source, R.id.movie_details_rating, "field 'movieRating'");
        target.movieRating = finder.castView(view, R.id.movie_details_rating, "field 'movieRating'");

        view = finder.findRequiredView(source, R.id.movie_details_duration, "field 'movieDuration'");
        target.movieDuration = finder.castView(view, R.id.movie_details_duration, "field 'movieDuration'");

        view = finder.findRequiredView(source, R.id.movie_details_timing_holder, "field 'movieTimingHolder'");
        target.movieTimingHolder = finder.castView(view, R.id.movie_details_timing_holder, "field 'movieTimingHolder'");

        view = finder.findRequiredView(source, R.id.movie_details_timing, "field 'movieTiming'");
        target.movieTiming = finder.castView(view, R.id.movie_details_timing, "field 'movieTiming'");

        view = finder.findRequiredView(source, R.id.movie_details_timing_loading, "field 'movieTimingLoading'");
        target.movieTimingLoading = finder.castView(view, R.id.movie_details_timing_loading, "field 'movieTimingLoading'");

        view = finder.findRequiredView(source, R.id.movie_details_desc, "field 'movieDesc'");
        target.movieDesc = finder.castView(view, R.id.movie_details_desc, "field 'movieDesc'");

        view = finder.findRequiredView(source, R.id.movie_details_loading_movie, "field 'loadingMovieView'");
        target.loadingMovieView = finder.castView(view, R.id.movie_details_loading_movie, "field 'loadingMovieView'");

        view = finder.findRequiredView(source, R.id.movie_details_scroll, "field 'contentScrollView'");
        target.contentScrollView = finder.castView(view, R.id.movie_details_scroll, "field 'contentScrollView'");

        // This ID serves both a field and a click handler, so the description names both and the
        // one lookup feeds both the cast and the listener.
        view = finder.findRequiredView(source, R.id.movie_details_watch_button_holder, "field 'watchButtonHolder' and method 'onWatchMovieClicked'");
        target.watchButtonHolder = finder.castView(view, R.id.movie_details_watch_button_holder, "field 'watchButtonHolder'");
        // The listener captures the final target. DebouncingOnClickListener ignores a second click
        // that arrives before it re-enables, so a quick double tap calls onWatchMovieClicked once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                // The clicked view is not used; the handler takes no arguments.
                target.onWatchMovieClicked();
            }
        });

        view = finder.findRequiredView(source, R.id.movie_details_watch_button, "field 'watchButton'");
        target.watchButton = finder.castView(view, R.id.movie_details_watch_button, "field 'watchButton'");

        view = finder.findRequiredView(source, R.id.movie_details_watch_loading, "field 'watchButtonLoading'");
        target.watchButtonLoading = finder.castView(view, R.id.movie_details_watch_loading, "field 'watchButtonLoading'");

        view = finder.findRequiredView(source, R.id.movie_details_watch_progress, "field 'resumeProgress'");
        target.resumeProgress = finder.castView(view, R.id.movie_details_watch_progress, "field 'resumeProgress'");

        // The trailer view is looked up only to attach its listener. No field holds it, which is
        // why unbind has nothing to clear for it.
        view = finder.findRequiredView(source, R.id.movie_details_watch_trailer, "method 'onWatchTrailerClicked'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onWatchTrailerClicked();
            }
        });
    }

    /**
     * Nulls all nineteen bound fields in the order bind set them. Only the fields are cleared; the
     * listeners set in bind stay attached to their views.
     */
    @Override
    public void unbind(T target) {
        target.swipeRefreshLayout = null;
        target.headerView = null;
        target.movieBanner = null;
        target.bannerLoading = null;
        target.watchlistButton = null;
        target.movieName = null;
        target.movieYear = null;
        target.movieRating = null;
        target.movieDuration = null;
        target.movieTimingHolder = null;
        target.movieTiming = null;
        target.movieTimingLoading = null;
        target.movieDesc = null;
        target.loadingMovieView = null;
        target.contentScrollView = null;
        target.watchButtonHolder = null;
        target.watchButton = null;
        target.watchButtonLoading = null;
        target.resumeProgress = null;
    }

}
