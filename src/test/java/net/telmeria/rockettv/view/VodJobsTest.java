package net.telmeria.rockettv.view;

import static net.telmeria.rockettv.view.ShellJobsTest.dialogMessage;
import static net.telmeria.rockettv.view.ShellJobsTest.logIn;
import static net.telmeria.rockettv.view.ShellJobsTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.TextView;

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
import net.telmeria.rockettv.view.home.HomeFragment;
import net.telmeria.rockettv.view.tvseries.TvSeriesDetailsActivity;
import net.telmeria.rockettv.view.vod.CrewMoviesActivity;
import net.telmeria.rockettv.view.vod.MovieDetailsActivity;
import net.telmeria.rockettv.view.vod.MoviePlayerActivity;
import net.telmeria.rockettv.view.vod.VODLandingFragment;

/**
 * Home, on-demand and TV-series screens as the user reaches them, logged in as 1001 against the
 * backend stand-in (the shell test's start and helpers).
 */
@RunWith(RobolectricTestRunner.class)
public class VodJobsTest {

    /** A backend of its own for each test, so that one test's grants don't reach the next. */
    @Before
    public void newProcess() throws Exception {
        ShellJobsTest.startBackend();
        new ShellJobsTest().newProcess();
    }

    @After
    public void stopBackend() {
        ShellJobsTest.stopBackend();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static int items(View root, int id) {
        RecyclerView list = root.findViewById(id);
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    /** Lays a list out so that its rows exist, and taps the first. */
    private static void tapFirstRow(View root, int listId, int childId) {
        RecyclerView list = root.findViewById(listId);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        View row = list.getChildAt(0);
        (childId == 0 ? row : row.findViewById(childId)).performClick();
    }

    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void homeShowsItsSectionsAndSeeAllOpensTheGrid() throws Exception {
        MainActivity main = logIn();
        View premier = main.findViewById(R.id.home_section_premier);
        waitUntil("the premieres", () -> text(premier, R.id.banner_title).length() > 0);
        // The first premiere is the banner; the rest of the carousel follows it.
        assertEquals("The Long Road", text(premier, R.id.banner_title));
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
        assertEquals(3, promotions.getAdapter().getCount());
        ViewPager miniEpg = main.findViewById(R.id.mini_epg_pager);
        waitUntil("the mini EPG", () -> miniEpg.getAdapter() != null);
        promotions.getChildAt(0).performClick();
        assertEquals("m2", nextStarted().getStringExtra("MOVIE_TO_DISPLAY"));
    }

    @Test
    public void aMovieOfTheUsersPackPlaysUntilTheCoreRefusesIt() throws Exception {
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
        assertEquals("1h 52m | ", text(root, R.id.movie_details_duration));
        waitUntil("the cast", () -> items(root, R.id.cast_recycler_view) == 2);

        root.findViewById(R.id.movie_details_watch_button_holder).performClick();
        Intent play = nextStarted();
        assertEquals(MoviePlayerActivity.class.getName(), play.getComponent().getClassName());
        ActivityController<MoviePlayerActivity> player = Robolectric.buildActivity(MoviePlayerActivity.class, play).setup();
        // The player's surface is ready: the stream is tuned and handed to the player's core.
        ((SurfaceHolder.Callback) player.get().getSupportFragmentManager().findFragmentById(R.id.movie_player_holder))
                .surfaceCreated(null);
        waitUntil("the player error", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing()
                && dialogMessage().startsWith("The video could not be played."));
        // Closing the player releases the SDK's player.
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
        assertEquals(2, items(root, R.id.tvseries_episodes_recycler_view));
        waitUntil("the rights check", () -> text(root, R.id.tvseries_watch_button).length() > 0);
        assertEquals("How to watch", text(root, R.id.tvseries_watch_button));

        // Without the series' subscription an episode does not play.
        tapFirstRow(root, R.id.tvseries_episodes_recycler_view, R.id.episode_cell_banner);
        waitUntil("the entitlement dialog", () -> ShadowDialog.getLatestDialog() != null
                && dialogMessage().equals("This series is not included in your subscription."));

        waitUntil("the cast", () -> items(root, R.id.cast_recycler_view) > 0);
        tapFirstRow(root, R.id.cast_recycler_view, 0);
        Intent crewIntent = nextStarted();
        CrewMoviesActivity crew = Robolectric.buildActivity(CrewMoviesActivity.class, crewIntent).setup().get();
        View crewRoot = crew.getWindow().getDecorView();
        waitUntil("the person's movies", () -> items(crewRoot, R.id.crew_movies_grid_recycler) > 0);
        assertTrue(text(crewRoot, R.id.crew_name_view).length() > 0);
    }
}
