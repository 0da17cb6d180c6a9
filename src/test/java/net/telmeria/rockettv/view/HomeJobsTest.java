/*
 * Drives the home screen by tapping its promotions pager, mini EPG pager, carousels and watchlist
 * section, as a logged-in user and as a guest. The backend is started and stopped once per class
 * through ShellJobsTest, and each test begins from ShellJobsTest's newProcess. The helpers poll
 * the app's asynchronous loads with waitUntil. They then read the next started-activity intent
 * from the application shadow, so each tap is judged by the component and extras it launched.
 */
package net.telmeria.rockettv.view;

import static net.telmeria.rockettv.view.ShellJobsTest.dialogMessage;
import static net.telmeria.rockettv.view.ShellJobsTest.logIn;
import static net.telmeria.rockettv.view.ShellJobsTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import net.telmeria.rockettv.R;
import net.telmeria.rockettv.view.auth.LoginActivity;
import net.telmeria.rockettv.view.livetv.LiveTVActivity;
import net.telmeria.rockettv.view.subscriptions.SubscriptionDetailsActivity;
import net.telmeria.rockettv.view.tvguide.ProgramDetailsActivity;
import net.telmeria.rockettv.view.tvguide.TVGuideFragment;
import net.telmeria.rockettv.view.tvseries.TvSeriesDetailsActivity;
import net.telmeria.rockettv.view.vod.MovieDetailsActivity;

/**
 * The home screen's promotions, mini EPG and carousels as the user taps them, against the backend
 * stand-in (the shell test's start and helpers).
 */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        // Every test in this class talks to the same backend, started once here and stopped in
        // stopBackend.
        ShellJobsTest.startBackend();
    }

    @AfterClass
    public static void stopBackend() {
        ShellJobsTest.stopBackend();
    }

    @Before
    public void newProcess() throws Exception {
        new ShellJobsTest().newProcess();
    }

    /** Runs the app until it starts an activity, and starts that one. */
    private static <T extends Activity> T next(Class<T> expected) throws InterruptedException {
        // A one-element array lets the lambda hand back the intent it found, since a lambda can
        // only capture effectively final locals. getNextStartedActivity removes the intent it
        // returns, so the value must be kept from the very poll that succeeded.
        Intent[] started = new Intent[1];
        waitUntil(expected.getSimpleName(), () -> (started[0] = shadowOf(RuntimeEnvironment.getApplication())
                .getNextStartedActivity()) != null);
        // setup drives the activity through create, start and resume and makes it visible, so the
        // returned screen is ready to be tapped.
        return Robolectric.buildActivity(expected, started[0]).setup().get();
    }

    /** The page at a position, as the pager's adapter builds it. */
    private static View page(ViewPager pager, int position) {
        // instantiateItem builds the page for that position; the cast relies on this adapter
        // returning the page view itself.
        return (View) pager.getAdapter().instantiateItem(pager, position);
    }

    private static ViewPager pager(MainActivity main, int id) throws InterruptedException {
        ViewPager pager = main.findViewById(id);
        // Three pages is the ready condition for both pagers read here: the promotions pager and
        // the mini EPG pager, whose pages are previous, now and next.
        waitUntil("the pager", () -> pager.getAdapter() != null && pager.getAdapter().getCount() == 3);
        return pager;
    }

    /** Taps a view and returns what the app started. */
    private static Intent tap(View view) {
        view.performClick();
        // Lets ButterKnife's click listener take the next tap.
        shadowOf(Looper.getMainLooper()).idle();
        // Null when the tap started no activity, which the guest test relies on.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Lays a carousel out and returns its first cell once it has items. */
    private static View firstCell(MainActivity main, int sectionId) throws InterruptedException {
        RecyclerView list = main.findViewById(sectionId).findViewById(R.id.movies_recycler_view);
        waitUntil("the carousel", () -> list.getAdapter().getItemCount() > 0);
        // Nothing lays the list out by itself in this environment, so measuring it and laying it
        // out in a 1000 by 600 box creates the child views and makes getChildAt(0) non-null.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 600);
        return list.getChildAt(0);
    }

    @Test
    public void promotionsScrollByThemselvesAndOpenChannelsAndSubscriptions() throws Exception {
        MainActivity main = logIn();
        ViewPager pager = pager(main, R.id.promotions_view_pager);
        // Three seconds of main-looper time lets the promotions auto-scroll run, which the next
        // assertion expects to move the pager from page 0 to page 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(1, pager.getCurrentItem());

        // The user's base pack holds the promoted channel: it plays.
        Intent channel = tap(page(pager, 1));
        // The intent carries the channel to tune as a string extra; page 1 promotes ch2.
        assertEquals(LiveTVActivity.class.getName(), channel.getComponent().getClassName());
        assertEquals("ch2", channel.getStringExtra("CHANNEL_ID_KEY"));

        View subscription = page(pager, 2);
        // The banner's price shows the currency symbol and the amount on two lines.
        assertEquals("$\n9.99", ((TextView) subscription.findViewById(R.id.promotion_banner_price)).getText().toString());
        assertEquals(SubscriptionDetailsActivity.class.getName(), tap(subscription).getComponent().getClassName());
    }

    @Test
    public void miniEpgOpensLiveAndNextProgrammesAndTheGuide() throws Exception {
        MainActivity main = logIn();
        ViewPager pager = pager(main, R.id.mini_epg_pager);
        // Previous, now and next; "now" is the one shown.
        TabLayout tabs = main.findViewById(R.id.mini_epg_tabs);
        // The selected tab is the middle one, the programme on now.
        assertEquals("On now", tabs.getTabAt(tabs.getSelectedTabPosition()).getText().toString());

        // The first child of page 1 is the programme on now, which opens live TV. The first child
        // of page 2, shown in the next step, is the upcoming programme and opens details instead.
        Intent live = tap(((ViewGroup) page(pager, 1)).getChildAt(0));
        assertEquals(LiveTVActivity.class.getName(), live.getComponent().getClassName());
        Intent next = tap(((ViewGroup) page(pager, 2)).getChildAt(0));
        assertEquals(ProgramDetailsActivity.class.getName(), next.getComponent().getClassName());

        // The see-all link swaps the content fragment in place instead of starting an activity, so
        // the check reads the fragment manager rather than the started intent.
        tap(main.findViewById(R.id.home_section_mini_epg).findViewById(R.id.see_all_link));
        assertEquals(TVGuideFragment.class, main.getSupportFragmentManager()
                .findFragmentById(R.id.content_fragment_holder).getClass());
    }

    @Test
    public void carouselsOpenTheirItems() throws Exception {
        MainActivity main = logIn();
        // Called here only to wait until the premier carousel has items before its banner is
        // tapped.
        firstCell(main, R.id.home_section_premier);
        Intent banner = tap(main.findViewById(R.id.home_section_premier).findViewById(R.id.banner_holder));
        // The banner and the first carousel cell open different movies: m1 from the banner, m2
        // from the cell.
        assertEquals("m1", banner.getStringExtra("MOVIE_TO_DISPLAY"));
        assertEquals("m2", tap(firstCell(main, R.id.home_section_premier)).getStringExtra("MOVIE_TO_DISPLAY"));

        // The series section has no id of its own: its container takes the display order.
        Intent seriesIntent = tap(firstCell(main, 8));
        // The raw 8 passed to firstCell above is the id the series section's container receives
        // from its position in the display order.
        assertEquals(TvSeriesDetailsActivity.class.getName(), seriesIntent.getComponent().getClassName());
        assertEquals("s1", seriesIntent.getStringExtra("SERIES_TO_DISPLAY"));

        Intent rewind = tap(firstCell(main, R.id.home_section_rewind));
        // Rewind items are past programmes, so they open programme details.
        assertEquals(ProgramDetailsActivity.class.getName(), rewind.getComponent().getClassName());

        // The watchlist is empty, so its section shows the empty view.
        View watchlist = main.findViewById(R.id.home_section_watchlist);
        // The wait ends once the empty-watchlist header has been inflated into the section.
        waitUntil("the empty watchlist", () -> watchlist.findViewById(R.id.empty_watchlist_header) != null);
    }

    @Test
    public void aGuestSeesNoWatchlistAndIsAskedToLogInForAChannel() throws Exception {
        // The guest path starts from the splash screen, which leads to the login screen.
        Robolectric.buildActivity(SplashActivity.class).setup();
        LoginActivity login = next(LoginActivity.class);
        // The login button turns enabled only once the tenant list has arrived, and the guest
        // option is not tapped before that.
        waitUntil("the tenant list", login.findViewById(R.id.login_button)::isEnabled);
        login.findViewById(R.id.guest_login_label).performClick();
        MainActivity main = next(MainActivity.class);
        ViewPager promotions = pager(main, R.id.promotions_view_pager);
        // The secure watchlist is left out; the mini EPG takes the catalogue's channels.
        assertNull(main.findViewById(R.id.home_section_watchlist));
        // The mini EPG pager still fills for a guest, here from the catalogue's channels.
        pager(main, R.id.mini_epg_pager);

        // For a guest, the promoted channel starts no activity; a dialog asks the user to log in
        // instead.
        assertNull(tap(page(promotions, 1)));
        assertEquals("Please log in to watch this content.", dialogMessage());
    }
}
