/*
 * Shows one TV series by sending the id from the launching intent to the repository. Every answer
 * returns through onSuccess or onFailure, which switch on the endpoint. A loaded series fills the
 * header, starts a playback entitlement check that sets canWatch and the watch button, and
 * requests the seasons. The seasons become tabs, and each tab selection requests that season's
 * episodes. Pull-to-refresh clears the repository cache and repeats the seasons and entitlement
 * steps; it is enabled only while the app bar is fully expanded. The fields series, seasons and
 * episodesAdapter are shared by these callbacks and stay null until their responses arrive.
 */
package net.telmeria.rockettv.view.tvseries;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import java.util.List;
import java.util.TimerTask;

import net.telmeria.http.model.ApiError;
import net.telmeria.rockettv.R;
import net.telmeria.rockettv.api.ContentChecks;
import net.telmeria.rockettv.api.ResponseListener;
import net.telmeria.rockettv.session.TvSeriesRepository;
import net.telmeria.rockettv.model.ApiEndpoint;
import net.telmeria.rockettv.model.ContentItem;
import net.telmeria.rockettv.model.Picture;
import net.telmeria.rockettv.media.Badge;
import net.telmeria.rockettv.media.EpisodeItem;
import net.telmeria.rockettv.media.MediaItem;
import net.telmeria.rockettv.media.SeriesItem;
import net.telmeria.rockettv.util.AppUtils;
import net.telmeria.rockettv.util.ImageLoader;
import net.telmeria.rockettv.util.Localization;
import net.telmeria.rockettv.view.PlaybackHelper;
import net.telmeria.rockettv.view.UiUtils;
import net.telmeria.rockettv.view.base.BaseActivity;
import net.telmeria.rockettv.view.base.SelectableRecyclerAdapter;
import net.telmeria.rockettv.view.custom.ExpandableTextView;
import net.telmeria.rockettv.view.custom.RocketSwipeRefreshLayout;
import net.telmeria.rockettv.view.search.SearchCaller;
import net.telmeria.rockettv.view.vod.CastCrewFragment;
import net.telmeria.rockettv.view.vod.MoreLikeThisFragment;
import net.telmeria.rockettv.view.vod.MoviePlayerActivity;
import net.telmeria.rockettv.view.watchlist.WatchlistButton;

public class TvSeriesDetailsActivity extends BaseActivity
        implements AppBarLayout.OnOffsetChangedListener, TabLayout.OnTabSelectedListener,
        SwipeRefreshLayout.OnRefreshListener,
        ContentChecks.ResultCallback, ResponseListener,
        SelectableRecyclerAdapter.ItemSelectListener,
        EpisodeAdapter.EpisodeClickListener {

    @Bind(R.id.tvseries_details_swipe)
    RocketSwipeRefreshLayout swipeRefreshLayout;
    @Bind(R.id.tvseries_coordinator_layout)
    CoordinatorLayout screenHolder;
    @Bind(R.id.tvseries_appbar_layout)
    AppBarLayout appBarLayout;
    @Bind(R.id.tvseries_toolbar)
    Toolbar toolbar;
    @Bind(R.id.tvseries_collapsing_toolbar)
    CollapsingToolbarLayout collapsingToolbarLayout;
    @Bind(R.id.tvseries_details_loading)
    ProgressBar seriesLoading;
    @Bind(R.id.tvseries_banner)
    ImageView bannerView;
    @Bind(R.id.tvseries_trailer_play)
    ImageView trailerButton;
    @Bind(R.id.tvseries_watchlist_button)
    WatchlistButton watchlistButton;
    @Bind(R.id.tvseries_name)
    TextView movieName;
    @Bind(R.id.tvseries_year)
    TextView movieYear;
    @Bind(R.id.tvseries_rating)
    TextView movieRating;
    @Bind(R.id.tvseries_category)
    TextView movieCategory;
    @Bind(R.id.tvseries_description)
    ExpandableTextView movieDesc;
    @Bind(R.id.tvseries_watch_button)
    TextView watchButton;
    @Bind(R.id.tvseries_watch_button_loading)
    ProgressBar watchButtonLoading;
    @Bind(R.id.tvseries_seasons_tabs)
    TabLayout seasonsTabs;
    @Bind(R.id.tvseries_episodes_recycler_view)
    RecyclerView episodesRecyclerView;
    @Bind(R.id.tvseries_episodes_loading)
    ProgressBar episodesLoading;
    @Bind(R.id.tvseries_episodes_not_available)
    TextView episodesNotAvailableText;

    /**
     * Created from the first episode list that matches the selected season and reused afterwards.
     * It is null before that, which the click and resume paths check.
     */
    private EpisodeAdapter episodesAdapter;
    /**
     * Set only from a successful series response. onRefresh does nothing while it is null.
     */
    private SeriesItem series;
    private TvSeriesRepository tvSeriesManager;
    /**
     * Season badges in tab order: tab i maps to seasons.get(i), whose label is the id used for
     * episode requests and cache clearing.
     */
    private List<Badge> seasons;
    /**
     * The tab position saved before the tabs are rebuilt, so the same season can be selected again
     * after a refresh.
     */
    private int selectedSeasonIndex = 0;
    /**
     * The result of the last entitlement check, passed to PlaybackHelper on every play request. It
     * is false until the check answers.
     */
    private boolean canWatch = false;
    /**
     * Updated by the offset listener and reapplied in onResume, so the header returns in its last
     * expanded or collapsed state.
     */
    private boolean appBarExpanded = true;

    /**
     * The series id travels under the SERIES_TO_DISPLAY key, which init reads back. A String is
     * Serializable, so getSerializableExtra returns it there.
     */
    public static Intent createIntent(Activity activity, String seriesId) {
        Intent intent = new Intent(activity, TvSeriesDetailsActivity.class);
        intent.putExtra("SERIES_TO_DISPLAY", seriesId);
        return intent;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_tv_series_details_ver;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // The repository is taken from isSessionExpired. It serves every series, seasons and
        // episodes load and cache clear on this screen.
        tvSeriesManager = TvSeriesRepository.isSessionExpired();

        String seriesId = (String) getIntent().getSerializableExtra("SERIES_TO_DISPLAY");
        // Starts the chain: the answer arrives in onSuccess under TV_SERIES_BY_ID, which binds the
        // series and then requests the seasons.
        tvSeriesManager.loadSeriesById(seriesId, this);

        episodesNotAvailableText.setText(translateRes(R.string.tvseries_no_episodes_message));

        swipeRefreshLayout.setOnRefreshListener(this);
        seasonsTabs.addOnTabSelectedListener(this);

        // Vertical scrolling and nested scrolling are turned off, so the list does not scroll by
        // itself and the enclosing layout does the scrolling. The size is not fixed because
        // seasons can have different episode counts.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        episodesRecyclerView.setLayoutManager(layoutManager);
        episodesRecyclerView.setNestedScrollingEnabled(false);
        episodesRecyclerView.setHasFixedSize(false);
    }

    @Override
    protected void onResume() {
        super.onResume();

        watchlistButton.updateWatchlist(false);
        // Restores the header state before the offset listener is re-added. onPause removes the
        // listener, so offsets are tracked only while the screen is resumed.
        appBarLayout.setExpanded(appBarExpanded);
        appBarLayout.addOnOffsetChangedListener(this);

        // Hides an episodes spinner left from a failed request. The 50 ms post lets the tab strip
        // finish layout before its scroll position is reapplied.
        episodesLoading.setVisibility(View.GONE);
        seasonsTabs.postDelayed(new TimerTask() {
            @Override
            public void run() {
                // Re-apply the scroll position of the selected tab
                seasonsTabs.setScrollPosition(seasonsTabs.getSelectedTabPosition(), 0f, false);
            }
        }, 50);
        // Existing rows are redrawn only when the adapter holds items.
        if (episodesAdapter != null && episodesAdapter.getDataCount() > 0) {
            episodesAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        appBarLayout.removeOnOffsetChangedListener(this);
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        // An offset of 0 means the header is fully expanded. At -120 it is partly collapsed, so
        // pull-to-refresh is disabled and a downward drag scrolls the header back instead of
        // reloading.
        appBarExpanded = (verticalOffset == 0);
        swipeRefreshLayout.setEnabled(verticalOffset == 0);
    }

    @Override
    protected void onDestroy() {
        seasonsTabs.removeOnTabSelectedListener(this);
        episodesAdapter = null;
        series = null;
        seasons = null;
        super.onDestroy();
    }

    @Override
    protected SearchCaller getSearchType() {
        return SearchCaller.VOD_OR_LIVE;
    }

    @OnClick(R.id.tvseries_trailer_play)
    public void onWatchTrailerClicked() {
        // The trailer intent is built from the current series. bindSeries hides the button unless
        // isAvailable is true.
        startActivity(MoviePlayerActivity.createTrailerIntent(this, series));
    }

    @OnClick(R.id.tvseries_watch_button)
    public void onWatchNowClicked() {
        // Plays the first episode of the selected season. With no adapter or an empty list nothing
        // happens, and PlaybackHelper uses canWatch to decide whether playback starts.
        if (episodesAdapter != null && episodesAdapter.getDataCount() > 0) {
            PlaybackHelper.playIfAllowed((MediaItem) episodesAdapter.getItem(0), canWatch, this);
        }
    }

    /**
     * Runs once per successful series response. It fills the header from the series, starts the
     * seasons request, and passes the series to the cast and related-titles fragments found in the
     * layout.
     */
    private void bindSeries() {
        Picture banner = series.getPrimaryAction();
        if (banner != null) {
            ImageLoader.builder()
                    .withItem(banner)
                    .into(bannerView)
                    .withPlaceholder(R.drawable.gradient_bottom_mask)
                    .withResizeWidth(UiUtils.screenWidth)
                    .load();
        }
        // INVISIBLE rather than GONE keeps the button's space in the header.
        trailerButton.setVisibility(series.isAvailable() ? View.VISIBLE : View.INVISIBLE);

        // Watchlist button
        watchlistButton.setContent(ContentItem.DeliveryType.VOD, series.getTitle());

        // Name and description
        String seriesTitle = Localization.getInstance().localize(series.getPoster());
        movieName.setText(seriesTitle);
        collapsingToolbarLayout.setTitle(seriesTitle);
        // A number of 0 or less leaves the year text empty instead of showing a zero.
        String year = series.getNumber() > 0 ? Localization.formatNumber(series.getNumber()) : "";
        movieYear.setText(year);
        // A non-null genre is wrapped in bar separators on both sides. A null genre gives an empty
        // string, so the separators disappear with it.
        String rating = series.getGenre() != null ? " | " + series.getGenre().toString() + " | " : "";
        movieRating.setText(rating);
        // Only the first category is shown, followed by a separator. A null or empty collection
        // gives an empty label.
        String category = !AppUtils.isCollectionEmpty(series.getCategories()) ?
                UiUtils.getGenreLabel(series.getCategories().get(0)) + " | " : "";
        movieCategory.setText(category);
        movieDesc.setText(Localization.getInstance().localize(series.getThumbnail()));

        // Seasons
        requestSeasons();

        // Cast and crew
        CastCrewFragment castCrew = (CastCrewFragment) getSupportFragmentManager().findFragmentById(R.id.tvseries_cast_crew_fragment);
        castCrew.loadCast(series.getTitle());

        // Related titles
        MoreLikeThisFragment movieLike = (MoreLikeThisFragment) getSupportFragmentManager().findFragmentById(R.id.tvseries_more_like_this_fragment);
        movieLike.loadRelated(series);
    }

    /**
     * Saves the tab position before removeAllTabs resets it, then clears the shown episodes and
     * asks for the seasons. The answer arrives in onSuccess under TV_SEASON.
     */
    private void requestSeasons() {
        selectedSeasonIndex = seasonsTabs.getSelectedTabPosition();
        seasonsTabs.removeAllTabs();
        if (episodesAdapter != null) {
            episodesAdapter.clearItems();
        }
        tvSeriesManager.loadSeasons(series.getTitle(), this);
    }

    /**
     * Adds one tab per season in list order, labelled with the translated season word and the
     * formatted count. For example, seasons counted 1, 2 and 3 give three tabs.
     */
    private void populateSeasonTabs() {
        for (Badge season : seasons) {
            int number = season.getCount();
            String label = translateRes(R.string.tvseries_season) + " " + Localization.formatNumber(number);
            seasonsTabs.addTab(seasonsTabs.newTab().setText(label));
        }
        // The 50 ms delay lets the new tabs settle before the saved index is selected and episodes
        // load. Index 0 is skipped because TabLayout already selects the first tab added to an
        // empty strip.
        seasonsTabs.postDelayed(new TimerTask() {
            @Override
            public void run() {
                if (selectedSeasonIndex > 0) {
                    // Restore the previously selected season
                    seasonsTabs.getTabAt(selectedSeasonIndex).select();
                }
                // Loads episodes for the tab now selected. A select call above also fires
                // onTabSelected, which requests the same season again.
                loadEpisodes();
            }
        }, 50);
    }

    /**
     * Clears the current rows first, so the previous season's episodes do not stay visible during
     * the new request. When no tab is selected, the season id passed on is null.
     */
    private void loadEpisodes() {
        if (episodesAdapter != null) {
            episodesAdapter.clearItems();
        }
        String season = getSelectedSeasonId();
        tvSeriesManager.loadEpisodesBySeason(season, this);
    }

    /**
     * The first list creates the adapter and registers this activity for row clicks and row
     * selection. Later lists replace the items, so the same adapter stays attached.
     */
    private void showEpisodes(final List<EpisodeItem> episodes) {
        if (episodesAdapter == null) {
            episodesAdapter = new EpisodeAdapter(episodes, this);
            episodesAdapter.setSelectionListener(this);
            episodesRecyclerView.setAdapter(episodesAdapter);
        } else {
            episodesAdapter.replaceItems(episodes);
        }
    }

    /**
     * Blanks the button and shows its spinner until ContentChecks answers in onResult, which sets
     * the text, the color and canWatch.
     */
    private void showWatchLoading() {
        watchButton.setText(null);
        watchButtonLoading.setVisibility(View.VISIBLE);
        ContentChecks.checkAndLoad(series, this);
    }

    /**
     * Returns null when seasons are not loaded, when no tab is selected (position -1) or when the
     * index is past the list. With three seasons and tab 1 selected, it returns
     * seasons.get(1).getLabel().
     */
    private String getSelectedSeasonId() {
        int tabIndex = seasonsTabs.getSelectedTabPosition();
        return seasons != null && tabIndex >= 0 && seasons.size() > tabIndex ? seasons.get(tabIndex).getLabel() : null;
    }

    @Override
    public void onFailure(ApiEndpoint endpoint) {
        // Season and episode failures both hide the no-episodes text and show the episodes
        // spinner. Other endpoints are ignored.
        switch (endpoint) {
            case TV_SERIES_BY_ID:
                seriesLoading.setVisibility(View.VISIBLE);
                screenHolder.setVisibility(View.GONE);
                break;
            case TV_SEASON:
            case TV_EPISODES:
                episodesNotAvailableText.setVisibility(View.GONE);
                episodesLoading.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public void onSuccess(ApiEndpoint endpoint, Object response, ApiError error) {
        switch (endpoint) {
            case TV_SERIES_BY_ID:
                seriesLoading.setVisibility(View.GONE);
                // On an error, refresh is disabled because there is no series to reload.
                if (error != null) {
                    UiUtils.showError(error, this);
                    swipeRefreshLayout.setEnabled(false);
                    return;
                }
                // A missing series shows a dialog, and dismissing it closes the activity.
                if (response == null) {
                    UiUtils.showSimpleDialog(null,
                            translateRes(R.string.tvseries_cannot_load_message),
                            translateRes(R.string.tvseries_cannot_load_dismiss),
                            this,
                            new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    finish();
                                }
                            });
                    swipeRefreshLayout.setEnabled(false);
                    return;
                }

                // series must be set before bindSeries and showWatchLoading read it.
                series = (SeriesItem) response;
                bindSeries();
                screenHolder.setVisibility(View.VISIBLE);

                showWatchLoading();
                break;
            case TV_SEASON:
                // A null seasons response hides both the tabs and the episode list.
                if (response != null) {
                    seasons = (List<Badge>) response;
                    populateSeasonTabs();
                } else {
                    seasonsTabs.setVisibility(View.GONE);
                    episodesRecyclerView.setVisibility(View.GONE);
                }
                break;
            case TV_EPISODES:
                // The spinner is hidden and the list shown even for a null response. In that case
                // the no-episodes text keeps its previous visibility.
                episodesLoading.setVisibility(View.GONE);
                episodesRecyclerView.setVisibility(View.VISIBLE);
                if (response != null) {
                    List<EpisodeItem> episodes = (List<EpisodeItem>) response;
                    // A late response for a season the user has already left fails this comparison
                    // and shows the no-episodes text instead of the wrong rows. An empty list also
                    // shows the text.
                    if (!episodes.isEmpty()
                            && episodes.get(0).getEpisodeTitle().equals(getSelectedSeasonId())) {
                        // Only show episodes that belong to the selected season
                        showEpisodes(episodes);
                        episodesNotAvailableText.setVisibility(View.GONE);
                    } else {
                        episodesNotAvailableText.setVisibility(View.VISIBLE);
                    }
                }
                break;
        }
    }

    @Override
    public void onRefresh() {
        // Ignored until a series has loaded. Otherwise it updates the watchlist, rechecks
        // entitlement, clears the cache for the series and the current season, and rebuilds the
        // seasons and episodes.
        if (series != null) {
            watchlistButton.updateWatchlist(true);
            showWatchLoading();
            tvSeriesManager.clearCache(series.getTitle(), getSelectedSeasonId());
            requestSeasons();
        }
    }

    @Override
    public void onResult(boolean contentEnabled, Object additionalData) {
        canWatch = contentEnabled;
        watchButtonLoading.setVisibility(View.GONE);
        // The refresh spinner stops when the entitlement check answers, not when the episodes
        // arrive.
        swipeRefreshLayout.setRefreshing(false);
        // Allowed playback gets a green button with the start-watching text. Otherwise the button
        // is blue with the how-to-watch text.
        if (contentEnabled) {
            watchButton.setBackgroundColor(ContextCompat.getColor(this, R.color.button_green_color));
            watchButton.setText(translateRes(R.string.tvseries_start_watching));
        } else {
            watchButton.setText(translateRes(R.string.tvseries_how_to_watch));
            watchButton.setBackgroundColor(ContextCompat.getColor(this, R.color.colorBlue));
        }
    }

    @Override
    public void onItemSelected(int position, SelectableRecyclerAdapter.ItemHolder holder) {
        // Selecting a row toggles its expanded state. The cast assumes the adapter creates only
        // EpisodeViewHolder rows.
        EpisodeAdapter.EpisodeViewHolder vHolder = (EpisodeAdapter.EpisodeViewHolder) holder;
        vHolder.toggleExpanded();
    }

    @Override
    public void onItemClick(int position) {
        // Plays the clicked episode and leaves the allow-or-refuse decision to PlaybackHelper with
        // the last canWatch result.
        PlaybackHelper.playIfAllowed((MediaItem) episodesAdapter.getItem(position), canWatch, this);
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // Each newly selected tab requests its season's episodes. Reselecting the same tab does
        // nothing.
        loadEpisodes();
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }
}
