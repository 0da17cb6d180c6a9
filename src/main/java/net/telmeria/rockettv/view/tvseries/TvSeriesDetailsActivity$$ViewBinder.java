/*
 * Connects the details screen's layout views to the activity's package-private fields and wires
 * two click handlers. It uses ButterKnife's Finder to look up each view by resource id and cast it
 * to the field's type. bind must run after the layout is set on the source and before the activity
 * touches any bound field. unbind nulls the same twenty fields afterwards. The binder lives in the
 * activity's package because the fields it writes have no access modifier.
 */
package net.telmeria.rockettv.view.tvseries;

import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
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
 * The type parameter lets the same binder fill a subclass of the activity, because only the
 * inherited fields are written.
 */
public class TvSeriesDetailsActivity$$ViewBinder<T extends TvSeriesDetailsActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // One local is reused for every lookup, and each required lookup is paired with a cast of the
    // same id. The quoted description names the field, so a missing or wrongly typed view fails
    // with an error that points at it.
    View view;
    view = finder.findRequiredView(source, R.id.tvseries_details_swipe, "field 'swipeRefreshLayout'");
    target.swipeRefreshLayout = finder.castView(view, R.id.tvseries_details_swipe, "field 'swipeRefreshLayout'");
    view = finder.findRequiredView(source, R.id.tvseries_coordinator_layout, "field 'screenHolder'");
    target.screenHolder = finder.castView(view, R.id.tvseries_coordinator_layout, "field 'screenHolder'");
    view = finder.findRequiredView(source, R.id.tvseries_appbar_layout, "field 'appBarLayout'");
    target.appBarLayout = finder.castView(view, R.id.tvseries_appbar_layout, "field 'appBarLayout'");
    view = finder.findRequiredView(source, R.id.tvseries_toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.tvseries_toolbar, "field 'toolbar'");
    view = finder.findRequiredView(source, R.id.tvseries_collapsing_toolbar, "field 'collapsingToolbarLayout'");
    target.collapsingToolbarLayout = finder.castView(view, R.id.tvseries_collapsing_toolbar, "field 'collapsingToolbarLayout'");
    view = finder.findRequiredView(source, R.id.tvseries_details_loading, "field 'seriesLoading'");
    target.seriesLoading = finder.castView(view, R.id.tvseries_details_loading, "field 'seriesLoading'");
    view = finder.findRequiredView(source, R.id.tvseries_banner, "field 'bannerView'");
    target.bannerView = finder.castView(view, R.id.tvseries_banner, "field 'bannerView'");
    // This description names both the field and the click method, because the same view also gets
    // a listener just below.
    view = finder.findRequiredView(source, R.id.tvseries_trailer_play, "field 'trailerButton' and method 'onWatchTrailerClicked'");
    target.trailerButton = finder.castView(view, R.id.tvseries_trailer_play, "field 'trailerButton'");
    // DebouncingOnClickListener ignores clicks that arrive in quick succession, so a double tap
    // forwards only one call to onWatchTrailerClicked.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onWatchTrailerClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.tvseries_watchlist_button, "field 'watchlistButton'");
    target.watchlistButton = finder.castView(view, R.id.tvseries_watchlist_button, "field 'watchlistButton'");
    view = finder.findRequiredView(source, R.id.tvseries_name, "field 'movieName'");
    target.movieName = finder.castView(view, R.id.tvseries_name, "field 'movieName'");
    view = finder.findRequiredView(source, R.id.tvseries_year, "field 'movieYear'");
    target.movieYear = finder.castView(view, R.id.tvseries_year, "field 'movieYear'");
    view = finder.findRequiredView(source, R.id.tvseries_rating, "field 'movieRating'");
    target.movieRating = finder.castView(view, R.id.tvseries_rating, "field 'movieRating'");
    view = finder.findRequiredView(source, R.id.tvseries_category, "field 'movieCategory'");
    target.movieCategory = finder.castView(view, R.id.tvseries_category, "field 'movieCategory'");
    view = finder.findRequiredView(source, R.id.tvseries_description, "field 'movieDesc'");
    target.movieDesc = finder.castView(view, R.id.tvseries_description, "field 'movieDesc'");
    view = finder.findRequiredView(source, R.id.tvseries_watch_button, "field 'watchButton' and method 'onWatchNowClicked'");
    target.watchButton = finder.castView(view, R.id.tvseries_watch_button, "field 'watchButton'");
    // The watch button is wired the same debounced way. Its click goes to onWatchNowClicked, which
    // plays something only when the episode list already has items.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onWatchNowClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.tvseries_watch_button_loading, "field 'watchButtonLoading'");
    target.watchButtonLoading = finder.castView(view, R.id.tvseries_watch_button_loading, "field 'watchButtonLoading'");
    view = finder.findRequiredView(source, R.id.tvseries_seasons_tabs, "field 'seasonsTabs'");
    target.seasonsTabs = finder.castView(view, R.id.tvseries_seasons_tabs, "field 'seasonsTabs'");
    view = finder.findRequiredView(source, R.id.tvseries_episodes_recycler_view, "field 'episodesRecyclerView'");
    target.episodesRecyclerView = finder.castView(view, R.id.tvseries_episodes_recycler_view, "field 'episodesRecyclerView'");
    view = finder.findRequiredView(source, R.id.tvseries_episodes_loading, "field 'episodesLoading'");
    target.episodesLoading = finder.castView(view, R.id.tvseries_episodes_loading, "field 'episodesLoading'");
    view = finder.findRequiredView(source, R.id.tvseries_episodes_not_available, "field 'episodesNotAvailableText'");
    target.episodesNotAvailableText = finder.castView(view, R.id.tvseries_episodes_not_available, "field 'episodesNotAvailableText'");
  }

  /**
   * unbind clears only the field references. The two click listeners stay attached to their views
   * and keep a reference to the target for as long as those views exist.
   */
  @Override
  public void unbind(T target) {
    target.swipeRefreshLayout = null;
    target.screenHolder = null;
    target.appBarLayout = null;
    target.toolbar = null;
    target.collapsingToolbarLayout = null;
    target.seriesLoading = null;
    target.bannerView = null;
    target.trailerButton = null;
    target.watchlistButton = null;
    target.movieName = null;
    target.movieYear = null;
    target.movieRating = null;
    target.movieCategory = null;
    target.movieDesc = null;
    target.watchButton = null;
    target.watchButtonLoading = null;
    target.seasonsTabs = null;
    target.episodesRecyclerView = null;
    target.episodesLoading = null;
    target.episodesNotAvailableText = null;
  }
}
