/*
 * Covers screens reached from the drawer and from settings: the subscriptions, watchlist and
 * rewind tabs, search results, the settings screen with its language, parental control and
 * purchase history pages, and a guest's settings. The backend runs once per class through
 * ShellJobsTest, and each test starts from a fresh process. Data is set up either by granting
 * entitlements on ShellJobsTest.backend before login or by calling WatchlistManager directly. The
 * helpers open drawer screens and wait for them, lay lists out so their cells exist, and turn
 * callback requests into blocking calls that return the reply.
 */
package net.telmeria.rockettv.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static net.telmeria.rockettv.view.ShellJobsTest.waitUntil;
import static net.telmeria.rockettv.view.ShellJobsTest.logIn;
import static net.telmeria.rockettv.view.ShellJobsTest.next;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.SearchManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import me.philio.pinentry.PinEntryView;

import net.telmeria.http.model.ApiError;
import net.telmeria.rockettv.R;
import net.telmeria.rockettv.api.ResponseListener;
import net.telmeria.rockettv.media.MediaItem;
import net.telmeria.rockettv.model.ApiEndpoint;
import net.telmeria.rockettv.model.ContentItem;
import net.telmeria.rockettv.model.EpgEntry;
import net.telmeria.rockettv.model.Rating;
import net.telmeria.rockettv.session.SessionManager;
import net.telmeria.rockettv.session.WatchlistManager;
import net.telmeria.rockettv.util.Localization;
import net.telmeria.rockettv.view.auth.LoginActivity;
import net.telmeria.rockettv.view.custom.TickSeekView;
import net.telmeria.rockettv.view.rewind.RewindFragment;
import net.telmeria.rockettv.view.search.SearchResultsActivity;
import net.telmeria.rockettv.view.search.SearchResultsAdapter;
import net.telmeria.rockettv.view.settings.SettingsActivity;
import net.telmeria.rockettv.view.settings.SettingsLanguageActivity;
import net.telmeria.rockettv.view.settings.SettingsOnDemandActivity;
import net.telmeria.rockettv.view.settings.SettingsParentalControlsActivity;
import net.telmeria.rockettv.view.settings.SettingsSubscriptionsActivity;
import net.telmeria.rockettv.view.vod.MovieDetailsActivity;


/**
 * Search, the watchlist, rewind and subscriptions tabs and the settings screens, reached as a user
 * reaches them: the app started from its launcher, logged in against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        ShellJobsTest.startBackend();
    }

    @AfterClass
    public static void stopBackend() {
        ShellJobsTest.stopBackend();
    }

    /** Each test starts as a fresh process, as the shell's tests start it. */
    @Before
    public void newProcess() throws Exception {
        new ShellJobsTest().newProcess();
    }

    /** Taps a drawer item and waits for its screen in the content area. */
    private static <T extends Fragment> T open(MainActivity main, int position, Class<T> screen) throws InterruptedException {
        ExpandableListView menu = main.findViewById(R.id.navigation_menu_list);
        // The wait for more groups than the position ensures the tapped group exists before the
        // click.
        waitUntil("the menu", () -> menu.getExpandableListAdapter().getGroupCount() > position);
        menu.performItemClick(null, position, position);
        // Waits until the content holder holds an instance of the requested class, then returns
        // that same fragment typed.
        waitUntil(screen.getSimpleName(), () -> screen.isInstance(content(main)));
        return screen.cast(content(main));
    }

    private static Fragment content(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.content_fragment_holder);
    }

    private static int count(RecyclerView list) {
        // A list with no adapter counts as empty, so waits can poll before the adapter is set.
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    /** The cell at a position, after a layout pass of the list. */
    private static View cell(RecyclerView list, int position) {
        // An exact 1080 by 20000 size makes a tall list lay out every cell in one pass.
        // findViewHolderForAdapterPosition only finds positions that were laid out.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static Object[] call(java.util.function.Consumer<ResponseListener> request) throws InterruptedException {
        // Slot 0 is the success flag and slots 1 and 2 hold the reply's data and ApiError.
        Object[] result = new Object[3];
        request.accept(new ResponseListener() {
            @Override
            public void onSuccess(ApiEndpoint endPoint, Object data, ApiError apiError) {
                result[0] = true;
                result[1] = data;
                result[2] = apiError;
            }

            @Override
            public void onFailure(ApiEndpoint endPoint) {
            }
        });
        waitUntil("the reply", () -> result[0] != null);
        return result;
    }

    /** Picks a row of a filter/sort header's drop-down, as a tap does. */
    private static void pick(View header, int button, int list, int row) {
        // The drop-down has to be opened before one of its rows can be clicked.
        header.findViewById(button).performClick();
        ((ListView) header.findViewById(list)).performItemClick(null, row, row);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static SettingsActivity openSettings(MainActivity main) throws InterruptedException {
        main.findViewById(R.id.settings_section).performClick();
        return next(SettingsActivity.class);
    }

    @Test
    public void subscriptionsTabMarksTheUsersPackagesAndShowsTheirChannels() throws Exception {
        // Granted before login, so the session starts with Sports Pack among the user's packages.
        ShellJobsTest.backend.grant("1001", "sub-sports");
        MainActivity main = logIn();
        RecyclerView list = open(main, 6, net.telmeria.rockettv.view.subscriptions.SubscriptionsFragment.class)
                .getView().findViewById(R.id.subscriptions_recycler);
        // The base package is left out.
        assertEquals(2, count(list));
        // Position 0 is Sports Pack; position 1 is the package the user lacks.
        View sports = cell(list, 0);
        assertEquals("Sports Pack", ((TextView) sports.findViewById(R.id.subscription_cell_title)).getText().toString());
        // The badge is set after the cell binds, so the cell is laid out and fetched again on
        // every poll instead of being held.
        waitUntil("the subscribed badge", () -> cell(list, 0).findViewById(R.id.subscription_cell_status_subscribed)
                .getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, cell(list, 1).findViewById(R.id.subscription_cell_status_subscribed).getVisibility());

        cell(list, 0).performClick();
        Activity details = next(net.telmeria.rockettv.view.subscriptions.SubscriptionDetailsActivity.class);
        // The details screen shows the bare amount, without the currency symbol.
        assertEquals("9.99", text(details, R.id.subscription_details_price));
        assertEquals(View.VISIBLE, details.findViewById(R.id.subscription_details_status_subscribed).getVisibility());
        RecyclerView channels = details.findViewById(R.id.subscription_details_channels_grid);
        assertTrue(count(channels) > 0);
    }

    @Test
    public void settingsShowTheAccountChecksForUpdatesAndSwitchLanguage() throws Exception {
        SettingsActivity settings = openSettings(logIn());
        assertEquals("1001", text(settings, R.id.settings_username_value));
        assertEquals("RocketTV", text(settings, R.id.settings_tenant_value));
        assertEquals("English", text(settings, R.id.settings_lang_value));
        // Version name and code, with the code in brackets.
        assertEquals("1.0.9 (100)", text(settings, R.id.settings_version_value));
        assertEquals("trials@support.example", text(settings, R.id.settings_email_value));

        // Tapping the version row runs the update check, whose answer arrives as a dialog.
        settings.findViewById(R.id.settings_item_version).performClick();
        AlertDialog upToDate = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("You have the latest version.",
                ((TextView) upToDate.findViewById(android.R.id.message)).getText().toString());
        upToDate.dismiss();
        // Lets the click listener take the next tap.
        shadowOf(Looper.getMainLooper()).idle();

        settings.findViewById(R.id.settings_item_lang).performClick();
        SettingsLanguageActivity language = next(SettingsLanguageActivity.class);
        // Choosing Arabic asks for confirmation; accepting it restarts the app into MainActivity.
        language.findViewById(R.id.lang_item_arabic).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        MainActivity arabic = next(MainActivity.class);
        assertEquals(Localization.Language.AR, Localization.getInstance().getLanguage());
        // The restarted app shows the tenant and the language in Arabic.
        SettingsActivity again = openSettings(arabic);
        assertEquals("العربية", text(again, R.id.settings_lang_value));
        // Both values now come from the Arabic localization.
        assertEquals("روكيت تي في", text(again, R.id.settings_tenant_value));
        // And lays its screens out right to left.
        assertEquals(View.LAYOUT_DIRECTION_RTL, again.getWindow().getDecorView().getLayoutDirection());
    }

    @Test
    public void parentalControlsAskForThePinAndKeepTheChosenLevel() throws Exception {
        SettingsActivity settings = openSettings(logIn());
        settings.findViewById(R.id.settings_item_parental_control).performClick();
        // The started intent is built by hand and kept as a controller so the test can drive the
        // screen's lifecycle later.
        ActivityController<SettingsParentalControlsActivity> controller = Robolectric.buildActivity(
                SettingsParentalControlsActivity.class, shadowOf(settings).getNextStartedActivity()).setup();
        // The PIN prompt is already showing once the screen is set up.
        Dialog pin = ShadowDialog.getLatestDialog();
        PinEntryView digits = pin.findViewById(R.id.dialog_pin_view);
        digits.setText("9999");
        // Idling lets the wrong PIN be checked and cleared.
        shadowOf(Looper.getMainLooper()).idle();
        // A wrong PIN is cleared and the prompt stays.
        assertEquals("", digits.getText().toString());
        assertTrue(pin.isShowing());
        digits.setText("1234");
        // The right PIN closes the prompt at once, without idling.
        assertFalse(pin.isShowing());

        TickSeekView levels = controller.get().findViewById(R.id.parental_control_levels_seekbar);
        // A drag to the second tick and its release.
        levels.onTickChanged(1);
        levels.onTickSelected(1);
        assertEquals("PG: parental guidance advised", text(controller.get(), R.id.parental_control_selected_level_desc));
        // Paused before the reset, as the screen would be when the user leaves it.
        controller.pause();
        // The level outlives the process, and the players' check refuses what it excludes.
        newProcess();
        // After the reset, SessionManager reads the level back from what the app stored.
        assertEquals(Rating.RATING_PG, SessionManager.getInstance().getParentalControl().getRating());
        // RATING_18 is above PG, so the players' check refuses it.
        assertFalse(SessionManager.getInstance().isRatingAllowed(Rating.RATING_18));

        // The PIN is asked again on each return, and Cancel leaves the screen.
        controller.stop().start();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Stopping and starting the controller brings the PIN prompt back; its negative button,
        // Cancel, is what finishes the screen.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void purchaseHistoriesListWhatTheUserWasGranted() throws Exception {
        ShellJobsTest.backend.grant("1001", "sub-sports");
        // Both grants come before login, so the user's purchase histories list both of them.
        ShellJobsTest.backend.grant("1001", "prod-m3");
        SettingsActivity settings = openSettings(logIn());
        settings.findViewById(R.id.settings_item_subscriptions).performClick();
        RecyclerView subscriptions = next(SettingsSubscriptionsActivity.class).findViewById(R.id.settings_subscriptions_list);
        waitUntil("the subscriptions", () -> count(subscriptions) > 0);
        // The subscription history shows package titles upper-cased.
        assertEquals("SPORTS PACK", ((TextView) cell(subscriptions, 0).findViewById(R.id.settings_subscription_row_title)).getText().toString());

        settings.findViewById(R.id.settings_item_on_demand).performClick();
        RecyclerView rentals = next(SettingsOnDemandActivity.class).findViewById(R.id.settings_vod_history_list);
        waitUntil("the rentals", () -> count(rentals) > 0);
        // The granted product appears in the rental history under its title.
        assertEquals("Laugh Track", ((TextView) cell(rentals, 0).findViewById(R.id.settings_vod_history_title)).getText().toString());
    }

    @Test
    public void searchFromTheRewindTabShowsItsResultsFilteredAndRemembersTheQuery() throws Exception {
        MainActivity main = logIn();
        // What the watchlist buttons of a movie and a program send.
        WatchlistManager watchlist = WatchlistManager.getInstance();
        // call blocks until each add is confirmed, so the search below already sees both items in
        // the watchlist.
        call(l -> watchlist.addToWatchlist(ContentItem.DeliveryType.VOD, "m1", l));
        call(l -> watchlist.addToWatchlist(ContentItem.DeliveryType.LINEAR, "late-talk", l));
        open(main, 4, RewindFragment.class);
        // What the toolbar's search field sends on submit.
        main.startActivity(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, " a ")
                .setComponent(SearchResultsActivity.getComponentName(main)));
        // The query " a " is sent with surrounding spaces; the suggestion stored at the end is the
        // trimmed "a".
        SearchResultsActivity search = next(SearchResultsActivity.class);
        RecyclerView list = search.findViewById(R.id.search_results_recycler);
        waitUntil("the results", () -> search.findViewById(R.id.search_results_loading_view).getVisibility() == View.GONE);
        // The rewind tab's search opens on the rewind programs.
        assertEquals(6, count(list));
        View header = search.findViewById(R.id.filter_sort_header);
        // Filter row 0 widens the results from the rewind programmes alone to 13.
        pick(header, R.id.select_filter_button, R.id.filters_list_view, 0);
        assertEquals(13, count(list));
        // The watchlist-first sort lifts both to the top, in the order the parallel searches answered.
        pick(header, R.id.select_sorting_button, R.id.sorting_list_view, 2);
        // The set ignores which of the two answered first.
        Set<String> top = new HashSet<>();
        for (int i = 0; i < 2; i++) {
            Object item = ((SearchResultsAdapter) list.getAdapter()).getItem(i);
            // Movies are read by title and programmes by url; both match the identifiers added
            // above.
            top.add(item instanceof MediaItem ? ((MediaItem) item).getTitle() : ((EpgEntry) item).getUrl());
        }
        assertEquals(new HashSet<>(Arrays.asList("m1", "late-talk")), top);
        // Removing late-talk before re-filtering means the next results are computed without it in
        // the watchlist.
        call(l -> watchlist.removeFromWatchlist(ContentItem.DeliveryType.LINEAR, "late-talk", l));
        pick(header, R.id.select_filter_button, R.id.filters_list_view, 1);
        // Filter row 1 leaves 7 results, and sort row 1 puts m5 first.
        assertEquals(7, count(list));
        pick(header, R.id.select_sorting_button, R.id.sorting_list_view, 1);
        cell(list, 0).performClick();
        assertEquals("m5", next(MovieDetailsActivity.class).getIntent().getStringExtra("MOVIE_TO_DISPLAY"));

        // Reads the recent queries from the search suggestion provider, as the search field does.
        Cursor recent = search.getContentResolver().query(Uri.parse("content://net.telmeria.rockettv.view.search"
                + ".SearchSuggestionProvider/" + SearchManager.SUGGEST_URI_PATH_QUERY), null, " ?", new String[] {""}, null);
        assertTrue(recent.moveToFirst());
        assertEquals("a", recent.getString(recent.getColumnIndex(SearchManager.SUGGEST_COLUMN_QUERY)));
    }

    @Test
    public void aSearchWithNoResultsSaysSoAndLocksTheHeader() throws Exception {
        MainActivity main = logIn();
        main.startActivity(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "zzz")
                .setComponent(SearchResultsActivity.getComponentName(main)));
        SearchResultsActivity search = next(SearchResultsActivity.class);
        waitUntil("the results", () -> search.findViewById(R.id.search_results_loading_view).getVisibility() == View.GONE);
        // No results show the empty view in place of the list.
        assertEquals(View.VISIBLE, search.findViewById(R.id.search_results_empty_view).getVisibility());
        assertEquals("No results for \"zzz\"", text(search, R.id.search_results_empty_view));
        // The filter and sort header is disabled, since there is nothing to filter.
        assertFalse(search.findViewById(R.id.filter_sort_header).isEnabled());
    }

    @Test
    public void aGuestsSettingsOfferSignInAndLockTheAccountRows() throws Exception {
        Robolectric.buildActivity(SplashActivity.class).setup();
        LoginActivity login = next(LoginActivity.class);
        waitUntil("the tenant list", login.findViewById(R.id.login_button)::isEnabled);
        login.findViewById(R.id.guest_login_label).performClick();
        SettingsActivity settings = openSettings(next(MainActivity.class));
        assertEquals("Sign in", text(settings, R.id.settings_username_value));
        // For a guest the account section and logout are hidden, and parental control is disabled.
        assertEquals(View.GONE, settings.findViewById(R.id.settings_section_account_settings).getVisibility());
        assertEquals(View.GONE, settings.findViewById(R.id.settings_section_logout).getVisibility());
        assertFalse(settings.findViewById(R.id.settings_item_parental_control).isEnabled());
        // For a guest the username row reads "Sign in" and leads to login.
        settings.findViewById(R.id.settings_item_username).performClick();
        next(LoginActivity.class);
    }

    @Test
    public void watchlistTabFiltersAndRemovesItems() throws Exception {
        MainActivity main = logIn();
        // What the watchlist buttons of a movie and a program send.
        WatchlistManager watchlist = WatchlistManager.getInstance();
        call(l -> watchlist.addToWatchlist(ContentItem.DeliveryType.VOD, "m1", l));
        call(l -> watchlist.addToWatchlist(ContentItem.DeliveryType.LINEAR, "world-news", l));
        Fragment tab = open(main, 5, net.telmeria.rockettv.view.watchlist.WatchListFragment.class);
        RecyclerView list = tab.getView().findViewById(R.id.watchlist_recycler);
        // Two items: the movie m1 and the programme world-news.
        waitUntil("the watchlist", () -> count(list) == 2);
        // Filter row 2 keeps only the programme, which is why the cell opens programme details.
        pick(tab.getView().findViewById(R.id.filter_sort_header), R.id.select_filter_button, R.id.filters_list_view, 2);
        assertEquals(1, count(list));
        cell(list, 0).performClick();
        next(net.telmeria.rockettv.view.tvguide.ProgramDetailsActivity.class);
        // The details' watchlist button refreshes the ids: that answer comes before the removal's.
        ShellJobsTest.waitForRequests();

        // Edit mode shows a delete overlay on each cell.
        shadowOf(main).clickMenuItem(R.id.menu_item_edit);
        cell(list, 0).findViewById(R.id.watchlist_overlay_delete_button).performClick();
        // The list empties only after the backend has confirmed the removal.
        waitUntil("the removal", () -> count(list) == 0);
        assertFalse(watchlist.isInWatchlist("world-news"));
        // Only the deleted programme left the watchlist; m1 is still in it.
        assertTrue(watchlist.isInWatchlist("m1"));
    }

    @Test
    public void rewindTabListsPastProgramsFiltersThemAndOpensOne() throws Exception {
        MainActivity main = logIn();
        RewindFragment tab = open(main, 4, RewindFragment.class);
        RecyclerView list = tab.getView().findViewById(R.id.rewind_recycler);
        waitUntil("the rewind entries", () -> count(list) > 0);
        // The unfiltered rewind list holds 10 entries.
        assertEquals(10, count(list));
        // A filter loads the list from its own data source.
        pick(tab.getView().findViewById(R.id.filter_sort_header), R.id.select_filter_button, R.id.filters_list_view, 1);
        // A count between 1 and 9 shows the filter replaced the list with its own source instead
        // of adding to it.
        waitUntil("the news programs", () -> count(list) > 0 && count(list) < 10);
        cell(list, 0).performClick();
        next(net.telmeria.rockettv.view.tvguide.ProgramDetailsActivity.class);
    }
}
