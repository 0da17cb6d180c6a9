/*
 * Exercises the home, on-demand grid, movie details, player and TV-series screens end to end while
 * logged in as 1001, reusing ShellJobsTest's login and polling helpers. Unlike ShellJobsTest, each
 * test gets a BackendServer of its own: the setup starts one before clearing the app's singletons
 * and the teardown stops it, so products granted with backend.grant never carry over. Lists are
 * given a size by hand with measure and layout because nothing is drawn under Robolectric, so rows
 * and cells exist only after that step. Activities the app starts are taken from the shadow
 * application's queue and built with Robolectric when the test has to drive them.
 */
package net.telmeria.rockettv.view;

import static net.telmeria.rockettv.view.ShellJobsTest.dialogMessage;
import static net.telmeria.rockettv.view.ShellJobsTest.logIn;
import static net.telmeria.rockettv.view.ShellJobsTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import net.telmeria.rockettv.R;
import net.telmeria.rockettv.model.StreamSource;
import net.telmeria.rockettv.session.BookmarkCache;
import net.telmeria.rockettv.view.home.HomeFragment;
import net.telmeria.rockettv.view.tvseries.TvSeriesDetailsActivity;
import net.telmeria.rockettv.view.vod.CrewMoviesActivity;
import net.telmeria.rockettv.view.vod.MovieDetailsActivity;
import net.telmeria.rockettv.view.vod.MoviePlayerActivity;
import net.telmeria.rockettv.view.vod.MoviesGridLayout;
import net.telmeria.rockettv.view.vod.VODLandingFragment;
import net.telmeria.rockettv.view.watchlist.WatchlistButton;

/**
 * Home, on-demand and TV-series screens as the user reaches them, logged in as 1001 against the
 * backend stand-in (the shell test's start and helpers).
 */
@RunWith(RobolectricTestRunner.class)
public class VodJobsTest {

    /** A backend of its own for each test, so that one test's grants don't reach the next. */
    @Before
    public void newProcess() throws Exception {
        // The backend starts first so the rockettv.backend property already holds the new URL when
        // the cleared singletons are built again.
        ShellJobsTest.startBackend();
        // newProcess is an instance method, so a throwaway ShellJobsTest is made; it touches only
        // static state.
        new ShellJobsTest().newProcess();
    }

    @After
    public void stopBackend() {
        ShellJobsTest.stopBackend();
    }

    /**
     * Throws ClassCastException if the view with that id is not a TextView.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static int items(View root, int id) {
        RecyclerView list = root.findViewById(id);
        // A list with no adapter yet counts as empty, so polling on it waits instead of throwing.
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    /** Lays a list out so that its rows exist, and taps the first. */
    private static void tapFirstRow(View root, int listId, int childId) {
        // Measured with unspecified sizes and laid out to 1000 by 2000 pixels, so the adapter's
        // first rows become child views.
        RecyclerView list = root.findViewById(listId);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        // A list with no rows gives null here, and the tap below then throws; childId 0 taps the
        // row itself.
        View row = list.getChildAt(0);
        (childId == 0 ? row : row.findViewById(childId)).performClick();
    }

    private static Intent nextStarted() {
        // Takes the intent off the queue, so each started activity can be read only once; null if
        // nothing was started.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void homeShowsItsSectionsAndSeeAllOpensTheGrid() throws Exception {
        MainActivity main = logIn();
        View premier = main.findViewById(R.id.home_section_premier);
        waitUntil("the premieres", () -> text(premier, R.id.banner_title).length() > 0);
        // The first premiere is the banner; the rest of the carousel follows it.
        assertEquals("The Long Road", text(premier, R.id.banner_title));
        // One carousel item here plus the banner makes two premieres, matching the two cells the
        // premieres grid shows below.
        assertEquals(1, items(premier, R.id.movies_recycler_view));

        premier.findViewById(R.id.see_all_link).performClick();
        waitUntil("the grid", () -> main.getSupportFragmentManager().findFragmentById(R.id.content_fragment_holder)
                instanceof VODLandingFragment);
        View grid = main.getSupportFragmentManager().findFragmentById(R.id.content_fragment_holder).getView();
        waitUntil("the premieres grid", () -> items(grid, R.id.movies_grid_recycler) > 0);
        assertEquals("Genre: Premieres", text(grid, R.id.select_filter_button));
        assertEquals(2, items(grid, R.id.movies_grid_recycler));

        // Back home, the promotions and the mini EPG show; a VOD promotion opens its movie.
        main.navigateHome();
        waitUntil("home", () -> main.getSupportFragmentManager().findFragmentById(R.id.content_fragment_holder)
                instanceof HomeFragment);
        ViewPager promotions = main.findViewById(R.id.promotions_view_pager);
        waitUntil("the promotions", () -> promotions.getAdapter() != null);
        // Three promotions; the first page is a VOD promotion and its tap opens movie m2.
        assertEquals(3, promotions.getAdapter().getCount());
        ViewPager miniEpg = main.findViewById(R.id.mini_epg_pager);
        waitUntil("the mini EPG", () -> miniEpg.getAdapter() != null);
        promotions.getChildAt(0).performClick();
        assertEquals("m2", nextStarted().getStringExtra("MOVIE_TO_DISPLAY"));
    }

    /** Starts the player; once its surface is ready the stream is tuned and handed to the core, which refuses. */
    private static ActivityController<MoviePlayerActivity> playUntilTheCoreRefuses(Intent play) throws InterruptedException {
        // The player fragment is the surface callback; with no real surface drawn, surfaceCreated
        // is called by hand with a null holder, and the wait then ends only on the error dialog
        // the core's refusal raises.
        ActivityController<MoviePlayerActivity> player = Robolectric.buildActivity(MoviePlayerActivity.class, play).setup();
        ((SurfaceHolder.Callback) player.get().getSupportFragmentManager().findFragmentById(R.id.movie_player_holder))
                .surfaceCreated(null);
        waitUntil("the player error", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing()
                && dialogMessage().startsWith("The video could not be played."));
        return player;
    }

    /** Opens a child of the drawer's On Demand group (flat position 3 + child). */
    private static VODLandingFragment openOnDemand(MainActivity main, int child) throws InterruptedException {
        ExpandableListView menu = main.findViewById(R.id.navigation_menu_list);
        waitUntil("the menu", () -> menu.getExpandableListAdapter().getGroupCount() > 0);
        // With group 3 expanded its children follow it in flat positions, so child 0 is at 4 and
        // child 1 at 5; without expanding, position 4 would be the next group.
        menu.expandGroup(3);
        menu.performItemClick(null, 4 + child, 0);
        waitUntil("the on-demand screen", () -> main.getSupportFragmentManager()
                .findFragmentById(R.id.content_fragment_holder) instanceof VODLandingFragment);
        return (VODLandingFragment) main.getSupportFragmentManager().findFragmentById(R.id.content_fragment_holder);
    }

    /** Lays the grid out as on a phone screen, after any running column animation, so its cells exist. */
    private static RecyclerView layOut(View root) {
        // Advancing the main looper one second of simulated time lets a column animation end
        // before measuring; the grid is then measured exactly at 1080 by 1800 pixels.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        RecyclerView grid = root.findViewById(R.id.movies_grid_recycler);
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1800, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1800);
        return grid;
    }

    private static Intent tapFirstCell(View root) {
        // Assumes the grid has at least one cell; the intent is null if the tap started nothing.
        layOut(root).getChildAt(0).performClick();
        return nextStarted();
    }

    @Test
    public void onDemandGridPagesFiltersSortsAndOpensDetails() throws Exception {
        MainActivity main = logIn();
        View root = openOnDemand(main, 0).getView();
        // With a page size of 4, the first page alone makes the grid non-empty; the second page
        // adds one movie to reach 5, and a third page comes back empty.
        waitUntil("the first page", () -> items(root, R.id.movies_grid_recycler) > 0);
        assertEquals("Genre: All", text(root, R.id.select_filter_button));
        assertEquals("Sort by: Latest", text(root, R.id.select_sorting_button));
        // The page size is 4: a grid laid out to its end loads the next page.
        layOut(root);
        waitUntil("the second page", () -> items(root, R.id.movies_grid_recycler) == 5);
        // Laid out to its end again, the grid asks for a third page, which is empty and marks the
        // end: that answer comes before the order changes, or it would end the new order's paging.
        layOut(root);
        // waitForRequests also idles the looper, so the empty third page's answer is applied
        // before the sort changes.
        ShellJobsTest.waitForRequests();

        root.findViewById(R.id.select_sorting_button).performClick();
        ((ListView) root.findViewById(R.id.sorting_list_view)).performItemClick(null, 1, 1);
        assertEquals("Sort by: A to Z", text(root, R.id.select_sorting_button));
        // Both pages (the grid laid out to its end asks for the second), so that no page of this
        // order comes after the next filter's.
        waitUntil("the sorted grid", () -> layOut(root).getAdapter().getItemCount() == 5);
        // The grid is laid out again because the adapter's contents changed; the first cell is the
        // first title in A to Z order.
        assertEquals("Blue Harbour", text(layOut(root).getChildAt(0), R.id.movie_cell_title));

        root.findViewById(R.id.select_filter_button).performClick();
        ((ListView) root.findViewById(R.id.filters_list_view)).performItemClick(null, 3, 3);
        assertEquals("Genre: Action", text(root, R.id.select_filter_button));
        waitUntil("the action movies", () -> items(root, R.id.movies_grid_recycler) == 2);
        // A pull to refresh (the spinner shows, then the layout calls its listener) reloads the list.
        SwipeRefreshLayout swipe = root.findViewById(R.id.movies_grid_recycler_swipe);
        swipe.setRefreshing(true);
        ((MoviesGridLayout) root.findViewById(R.id.vod_landing_movies_grid)).onRefresh();
        waitUntil("the refresh", () -> !swipe.isRefreshing() && items(root, R.id.movies_grid_recycler) == 2);

        // The same layout manager object is checked before and after the menu tap, so the grid
        // size item changes its span count in place from 3 columns to 2.
        GridLayoutManager columns = (GridLayoutManager) layOut(root).getLayoutManager();
        assertEquals(3, columns.getSpanCount());
        shadowOf(main).clickMenuItem(R.id.menu_item_grid_size);
        assertEquals(2, columns.getSpanCount());
        // In the Action grid at two columns the first cell opens movie m2.
        assertEquals("m2", tapFirstCell(root).getStringExtra("MOVIE_TO_DISPLAY"));

        View series = openOnDemand(main, 1).getView();
        waitUntil("the series", () -> items(series, R.id.movies_grid_recycler) == 2);
        // A cell of the series grid opens TvSeriesDetailsActivity rather than the movie details.
        Intent details = tapFirstCell(series);
        assertEquals(TvSeriesDetailsActivity.class.getName(), details.getComponent().getClassName());
    }

    @Test
    public void aMovieToRentOffersItsTrailerWatchlistShareAndRelatedAndShowsTheRentalAfterARefresh() throws Exception {
        MainActivity main = logIn();
        // Built straight from createIntent for movie m3, with the main activity only as the
        // intent's context.
        MovieDetailsActivity details = Robolectric.buildActivity(MovieDetailsActivity.class,
                MovieDetailsActivity.createIntent(main, "m3")).setup().get();
        View root = details.getWindow().getDecorView();
        waitUntil("the watch state", () -> text(root, R.id.movie_details_watch_button).length() > 0);
        assertEquals("How to rent", text(root, R.id.movie_details_watch_button));
        assertEquals("Rent it for 48 hours", text(root, R.id.movie_details_timing));
        root.findViewById(R.id.movie_details_watch_button_holder).performClick();
        // For a movie that is not rented the tap shows the dialog at once, so its message is read
        // without waiting.
        assertEquals("This movie is not included in your subscription.", dialogMessage());

        WatchlistButton watchlist = root.findViewById(R.id.watchlist_button);
        watchlist.findViewById(R.id.watchlist_button_add_remove).performClick();
        waitUntil("the watchlist", watchlist::isInWatchlist);
        root.findViewById(R.id.movie_details_watch_trailer).performClick();
        Intent trailer = nextStarted();
        assertEquals(MoviePlayerActivity.class.getName(), trailer.getComponent().getClassName());
        assertEquals("TRAILER", String.valueOf(trailer.getSerializableExtra("VIDEO_MODE")));
        shadowOf(details).clickMenuItem(R.id.menu_item_share);
        // Share starts a chooser; the share intent itself sits in its EXTRA_INTENT, with the movie
        // title as subject.
        Intent share = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Laugh Track", share.getStringExtra(Intent.EXTRA_SUBJECT));
        waitUntil("more like this", () -> items(root, R.id.related_recycler_view) > 0);
        tapFirstRow(root, R.id.related_recycler_view, 0);
        assertEquals("m2", nextStarted().getStringExtra("MOVIE_TO_DISPLAY"));

        // Once the user has rented it, a pull to refresh shows the rental and its time left.
        ShellJobsTest.backend.grant("1001", "prod-m3");
        details.onRefresh();
        waitUntil("the rental", () -> text(root, R.id.movie_details_watch_button).length() > 0);
        assertEquals("Watch now", text(root, R.id.movie_details_watch_button));
        assertEquals("Rented (48 hours left)", text(root, R.id.movie_details_timing));

        // The player's bookmark (the guid's position in seconds, under the movie id) reaches the
        // backend: on the next start the details offer to resume.
        StreamSource bookmark = new StreamSource();
        bookmark.setUrl("guid-m3");
        bookmark.setBitrate(600);
        bookmark.setType("m3");
        BookmarkCache.getInstance().saveBookmark(bookmark);
        // newProcess waits only for calls already in the dispatcher, so the half-second pause
        // gives the saved bookmark time to reach it.
        Thread.sleep(500);
        new ShellJobsTest().newProcess();
        Robolectric.buildActivity(SplashActivity.class).setup();
        // In the new process the splash screen loads the bookmarks again from the backend; the
        // wait ends once movie m3's is back.
        waitUntil("the bookmarks", () -> BookmarkCache.getInstance().findBookmarkByName("m3") != null);
        // The main activity from before the restart is used only as the intent's context.
        View resumed = Robolectric.buildActivity(MovieDetailsActivity.class,
                MovieDetailsActivity.createIntent(main, "m3")).setup().get().getWindow().getDecorView();
        waitUntil("the resume state", () -> text(resumed, R.id.movie_details_watch_button).length() > 0);
        assertEquals("Resume", text(resumed, R.id.movie_details_watch_button));
    }

    @Test
    public void aMovieOfTheUsersPackPlaysUntilTheCoreRefusesIt() throws Exception {
        // Granted before login so that the subscription is already on the account when the app
        // loads it.
        ShellJobsTest.backend.grant("1001", "guid-sub-movies");
        MainActivity main = logIn();
        MovieDetailsActivity details = Robolectric.buildActivity(MovieDetailsActivity.class,
                MovieDetailsActivity.createIntent(main, "m1")).setup().get();
        View root = details.getWindow().getDecorView();
        // The movie's linked subscription counts as rented.
        waitUntil("the watch state", () -> text(root, R.id.movie_details_watch_button).length() > 0);
        assertEquals("Watch now", text(root, R.id.movie_details_watch_button));
        assertEquals("The Long Road", text(root, R.id.movie_details_name));
        assertEquals("Movie details", details.getSupportActionBar().getTitle().toString());
        // The duration text keeps its trailing separator, as the assertion shows.
        assertEquals("1h 52m | ", text(root, R.id.movie_details_duration));
        waitUntil("the cast", () -> items(root, R.id.cast_recycler_view) == 2);

        root.findViewById(R.id.movie_details_watch_button_holder).performClick();
        Intent play = nextStarted();
        assertEquals(MoviePlayerActivity.class.getName(), play.getComponent().getClassName());
        // Returns once the core's refusal dialog shows; the controller is kept so the player can
        // be taken down.
        ActivityController<MoviePlayerActivity> player = playUntilTheCoreRefuses(play);
        // Closing the player releases the SDK's player.
        player.pause().stop().destroy();
    }

    @Test
    public void anEpisodeOfTheUsersPackPlaysUntilTheCoreRefusesItWithItsPlayerMenu() throws Exception {
        // Same pack grant as the movie test, made before login.
        ShellJobsTest.backend.grant("1001", "guid-sub-movies");
        MainActivity main = logIn();
        TvSeriesDetailsActivity series = Robolectric.buildActivity(TvSeriesDetailsActivity.class,
                TvSeriesDetailsActivity.createIntent(main, "s1")).setup().get();
        View root = series.getWindow().getDecorView();
        waitUntil("the rights check", () -> text(root, R.id.tvseries_watch_button).length() > 0);
        assertEquals("Start watching", text(root, R.id.tvseries_watch_button));
        waitUntil("the episodes", () -> items(root, R.id.tvseries_episodes_recycler_view) > 0);
        // The earlier season's tab lists its own episodes.
        TabLayout seasons = root.findViewById(R.id.tvseries_seasons_tabs);
        seasons.getTabAt(1).select();
        // The second tab is the earlier season, with three episodes against the two of the latest
        // season.
        waitUntil("the first season", () -> items(root, R.id.tvseries_episodes_recycler_view) == 3);
        // The episode's own rights check runs before the player starts.
        tapFirstRow(root, R.id.tvseries_episodes_recycler_view, R.id.episode_cell_banner);
        Intent[] play = new Intent[1];
        // The episode's rights check is a request, so the player's start is polled for rather than
        // read once.
        waitUntil("the player", () -> (play[0] = nextStarted()) != null);
        ActivityController<MoviePlayerActivity> player = playUntilTheCoreRefuses(play[0]);
        assertEquals("Arrival", text(player.get().getWindow().getDecorView(), R.id.toolbar_title));
        // The error dialog is dismissed so that the menu's dialogs become the latest ones.
        ShadowDialog.getLatestDialog().dismiss();

        shadowOf(player.get()).clickMenuItem(R.id.menu_item_audio_subtitle);
        assertEquals("Audio", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.audio_section_title));
        ShadowDialog.getLatestDialog().dismiss();
        shadowOf(player.get()).clickMenuItem(R.id.menu_item_watch_on_tv);
        // The watch-on-TV item shows its hint at once, so the message is read without waiting.
        assertEquals("Swipe up on the video with two fingers to play it on your TV.", dialogMessage());
        player.pause().stop().destroy();
    }

    @Test
    public void seriesShowsSeasonsEpisodesAndCast() throws Exception {
        MainActivity main = logIn();
        TvSeriesDetailsActivity series = Robolectric.buildActivity(TvSeriesDetailsActivity.class,
                TvSeriesDetailsActivity.createIntent(main, "s1")).setup().get();
        View root = series.getWindow().getDecorView();
        waitUntil("the episodes", () -> items(root, R.id.tvseries_episodes_recycler_view) > 0);
        assertEquals("Harbour Lights", text(root, R.id.tvseries_name));
        TabLayout seasons = root.findViewById(R.id.tvseries_seasons_tabs);
        // The latest season comes first and is the one listed.
        assertEquals("Season 2", seasons.getTabAt(0).getText().toString());
        // Two episodes listed: those of the latest season, in the first tab.
        assertEquals(2, items(root, R.id.tvseries_episodes_recycler_view));
        waitUntil("the rights check", () -> text(root, R.id.tvseries_watch_button).length() > 0);
        assertEquals("How to watch", text(root, R.id.tvseries_watch_button));

        // Without the series' subscription an episode does not play.
        tapFirstRow(root, R.id.tvseries_episodes_recycler_view, R.id.episode_cell_banner);
        // Only the message is checked, not whether the dialog is still showing.
        waitUntil("the entitlement dialog", () -> ShadowDialog.getLatestDialog() != null
                && dialogMessage().equals("This series is not included in your subscription."));

        waitUntil("the cast", () -> items(root, R.id.cast_recycler_view) > 0);
        tapFirstRow(root, R.id.cast_recycler_view, 0);
        // The first cast row opens a person's movie list, built below from that intent.
        Intent crewIntent = nextStarted();
        CrewMoviesActivity crew = Robolectric.buildActivity(CrewMoviesActivity.class, crewIntent).setup().get();
        View crewRoot = crew.getWindow().getDecorView();
        waitUntil("the person's movies", () -> items(crewRoot, R.id.crew_movies_grid_recycler) > 0);
        // Only checks that a name is shown, not which person.
        assertTrue(text(crewRoot, R.id.crew_name_view).length() > 0);
    }
}
