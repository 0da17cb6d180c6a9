/*
 * Runs the app's start, login, logout and restart flows under Robolectric against one loopback
 * backend server shared by the class, whose base URL reaches the app through the rockettv.backend
 * system property. Before each test, newProcess stops the sync scheduler, lets every queued or
 * running HTTP call finish, and then sets the static instance field of a fixed list of app classes
 * to null by reflection. The helpers chain together: start builds the splash activity and waits
 * for the login screen, typeAndLogIn fills in the form and clicks, and next polls the shadow
 * application for the next started activity and builds it. Every wait goes through waitUntil,
 * which idles the main looper every 20 ms and fails the test after 20 s.
 */
package net.telmeria.rockettv.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import net.telmeria.http.client.DefaultHttpDispatcher;
import net.telmeria.rockettv.R;
import net.telmeria.rockettv.model2.AccessLevel;
import net.telmeria.rockettv.model2.Show;
import net.telmeria.rockettv.session.ConfigManager;
import net.telmeria.rockettv.session.SessionManager;
import net.telmeria.rockettv.util.PubNubManager;
import net.telmeria.rockettv.util.SyncScheduler;
import net.telmeria.rockettv.view.auth.ForgotPinActivity;
import net.telmeria.rockettv.view.auth.LoginActivity;
import net.telmeria.rockettv.view.base.WebViewFragment;

import stubs.backend.BackendServer;
import stubs.pubnub.MessagingServer;

/**
 * The start, login and main shell, run as the app runs them against the backend stand-in: the
 * launcher activity first, then each activity the app starts.
 */
@RunWith(RobolectricTestRunner.class)
public class ShellJobsTest {

    public static BackendServer backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        // Port 0 lets the server take any free port, so the real address comes from url(); the
        // property is set once here, before any test builds an activity.
        backend = BackendServer.start(0);
        System.setProperty("rockettv.backend", backend.url());
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    /** Each test starts as a fresh process: the app's singletons go, what it stored stays. */
    @Before
    public void newProcess() throws Exception {
        // The scheduler is one of the classes cleared below, so it must be stopped while
        // getInstance still returns the object the previous test used.
        SyncScheduler.getInstance().stop();
        // The old process's requests end first, as they do before a real process ends: otherwise
        // their results could still be written to the store that the new process reads.
        waitForRequests();
        // Fully qualified names; each class must declare a static field named instance, or
        // getDeclaredField throws and every test fails in setup. The list is copied into an
        // ArrayList because the loop below appends to it.
        List<String> names = new ArrayList<>(List.of("net.telmeria.http.client.DefaultHttpDispatcher",
                "net.telmeria.logging.RemoteLogger", "net.telmeria.logstore.sqlite.LogDatabaseHelper",
                "net.telmeria.rockettv.api.LocalDataStore", "net.telmeria.rockettv.api.AppConstants",
                "net.telmeria.rockettv.analytics.AnalyticsManager", "net.telmeria.rockettv.epg.ProgramDatabase",
                "net.telmeria.rockettv.util.ImageRegistry", "net.telmeria.rockettv.util.Localization",
                "net.telmeria.rockettv.util.PubNubManager", "net.telmeria.rockettv.util.SyncScheduler"));
        // Short names of the session package's singletons; the loop adds the package prefix.
        for (String repository : new String[] {"ConfigManager", "BookmarkCache", "WatchlistManager", "ChannelCache",
                "TvSeriesRepository", "ProductManager", "RewindRepository", "SearchRepository", "SessionManager",
                "SubscriptionsRepository", "MovieManager", "PromotionsRepository"}) {
            names.add("net.telmeria.rockettv.session." + repository);
        }
        for (String name : names) {
            // getDeclaredField finds only a field declared on that exact class, not one inherited
            // from a superclass.
            Field field = Class.forName(name).getDeclaredField("instance");
            field.setAccessible(true);
            // The first null is the target, which a static field ignores; the second is the new
            // value, dropping the old singleton.
            field.set(null, null);
        }
    }

    /** Waits until the app has no request in flight and their results are applied. */
    static void waitForRequests() throws Exception {
        // The dispatcher keeps its OkHttp client in a private field, so reflection is the only way
        // to reach its call counts.
        Field client = DefaultHttpDispatcher.class.getDeclaredField("client");
        client.setAccessible(true);
        // In newProcess this runs before the singletons are cleared, so it reads the client the
        // previous test made its calls with.
        Dispatcher calls = ((OkHttpClient) client.get(DefaultHttpDispatcher.getInstance())).dispatcher();
        // Queued calls count as well as running ones, because a queued call would still start
        // later and write its result.
        waitUntil("the requests in flight", () -> calls.runningCallsCount() + calls.queuedCallsCount() == 0);
        // One last idle runs whatever the finished calls posted to the main looper after the final
        // check.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void waitUntil(String what, BooleanSupplier condition) throws InterruptedException {
        // Deadline of 20 s of wall-clock time from the first check.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            // On timeout the failure message names what was awaited, for example "timed out
            // waiting for the tenant list".
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            // Idling runs the main-looper tasks queued so far, and the sleep gives background
            // threads time to post more. The condition is checked again before each round.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Runs the app until it starts an activity, and starts that one. */
    static <T extends Activity> T next(Class<T> expected) throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        // A one-slot array, because the lambda below cannot assign a local variable.
        Intent[] started = new Intent[1];
        // getNextStartedActivity removes the intent from the shadow's queue and gives null while
        // nothing has been started, so each started activity is seen only once.
        waitUntil(expected.getSimpleName(), () -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        // Comparing class names makes a wrong activity fail here; its intent is consumed even
        // then.
        assertEquals(expected.getName(), started[0].getComponent().getClassName());
        // setup() takes the new activity through create, start, post-create and resume, so its
        // views exist when this returns.
        return Robolectric.buildActivity(expected, started[0]).setup().get();
    }

    private static LoginActivity start() throws InterruptedException {
        // The splash activity itself is not kept; only the intent it starts matters, and next
        // picks that up.
        Robolectric.buildActivity(SplashActivity.class).setup();
        LoginActivity login = next(LoginActivity.class);
        View button = login.findViewById(R.id.login_button);
        // The login button is awaited as the sign that the tenant list has loaded.
        waitUntil("the tenant list", button::isEnabled);
        return login;
    }

    private static void typeAndLogIn(LoginActivity login, String id, String pin) {
        ((TextView) login.findViewById(R.id.input_account_id)).setText(id);
        ((TextView) login.findViewById(R.id.input_account_password)).setText(pin);
        // The click only starts the login; results arrive later through the main looper, which is
        // why callers wait.
        login.findViewById(R.id.login_button).performClick();
        // Lets the click listener take the next tap.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static MainActivity logIn() throws InterruptedException {
        // Account 1001 with PIN 1234 is the pair the other tests also log in with.
        typeAndLogIn(start(), "1001", "1234");
        return next(MainActivity.class);
    }

    static String dialogMessage() {
        // Throws ClassCastException if the latest dialog is not a support AlertDialog, and
        // NullPointerException if no dialog has been shown yet.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private static void waitForDialog(String message) throws InterruptedException {
        // The instanceof test comes first, so a missing dialog gives false rather than an
        // exception; isShowing keeps a dialog that was already dismissed from matching again.
        waitUntil(message, () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing() && dialogMessage().equals(message));
        // Dismissing it means a later waitForDialog with the same message waits for a new dialog
        // instead of matching this one.
        ShadowDialog.getLatestDialog().dismiss();
    }

    @Test
    public void startOpensLoginWithTheTenantList() throws Exception {
        LoginActivity login = start();
        Spinner tenants = login.findViewById(R.id.select_operator_spinner);
        // Three tenants, as served by the backend's tenant list.
        assertEquals(3, tenants.getCount());
        // The default tenant is preselected.
        assertEquals("RocketTV", ((TextView) tenants.getSelectedView()).getText().toString());
    }

    @Test
    public void loginOpensMainWithTheDrawerFromTheConfig() throws Exception {
        MainActivity main = logIn();
        assertTrue(SessionManager.getInstance().isLoggedIn());
        ExpandableListView menu = main.findViewById(R.id.navigation_menu_list);
        waitUntil("the menu", () -> menu.getExpandableListAdapter().getGroupCount() > 0);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < menu.getExpandableListAdapter().getGroupCount(); i++) {
            // A null convertView makes the adapter build a new row for each group, which is then
            // read as it would be drawn.
            View row = menu.getExpandableListAdapter().getGroupView(i, false, null, menu);
            titles.add(((TextView) row.findViewById(R.id.menu_item_title)).getText().toString());
        }
        // The secure watchlist shows once logged in.
        assertEquals(List.of("Home", "Live TV", "TV Guide", "On Demand", "Rewind", "Watchlist", "Subscriptions", "Help"), titles);
        assertEquals("1001", ((TextView) main.findViewById(R.id.welcome_user_textview)).getText().toString());

        // Help opens the help page in the content area, under its title, while the device is online.
        ConnectivityManager connectivity = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The arguments are detailed state, network type, subtype, availability and state: a
        // connected, available Wi-Fi network.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Position 7 and id 7 are the eighth group, which is Help in the list asserted above.
        menu.performItemClick(null, 7, 7);
        FragmentManager fragments = main.getSupportFragmentManager();
        // The fragment is swapped in asynchronously, so the content holder is polled until it
        // holds a WebViewFragment.
        waitUntil("the help page", () -> fragments.findFragmentById(R.id.content_fragment_holder) instanceof WebViewFragment);
        WebView page = fragments.findFragmentById(R.id.content_fragment_holder).getView().findViewById(R.id.content_WebView);
        // The help page is loaded from the app's bundled assets, not from the backend.
        assertEquals("file:///android_asset/help.html", shadowOf(page).getLastLoadedUrl());
        assertEquals("Help", ((Toolbar) main.findViewById(R.id.toolbar)).getTitle().toString());
    }

    private static int onDemandSubItems(MainActivity main) throws InterruptedException {
        ExpandableListView menu = main.findViewById(R.id.navigation_menu_list);
        // More than 3 groups are needed, because index 3 (On Demand, the fourth title) is read
        // next.
        waitUntil("the menu", () -> menu.getExpandableListAdapter().getGroupCount() > 3);
        // The number of sub-items the drawer shows under On Demand for the current session.
        return menu.getExpandableListAdapter().getChildrenCount(3);
    }

    @Test
    public void aSubItemHiddenFromAGuestComesBackAfterLogin() throws Exception {
        logIn();
        // A config may keep a sub-item for logged-in users: here On Demand's TV series.
        for (Show item : ConfigManager.getInstance().getUiConfig().getMenuItems()) {
            if (item.getCode().equals("ip://ondemand")) {
                item.getRelated().get(1).setAccess(AccessLevel.SECURE);
            }
        }
        // Logged out with the second sub-item now secure, a freshly built MainActivity shows only
        // the first: 2 sub-items minus 1 gives the expected 1.
        SessionManager.getInstance().logout();
        assertEquals(1, onDemandSubItems(Robolectric.buildActivity(MainActivity.class).setup().get()));
        // Logs in through SessionManager with no listener, bypassing the login screen;
        // waitForRequests makes sure the login has finished before the next activity is built.
        SessionManager.getInstance().login("1001", "1234", null);
        waitForRequests();
        assertEquals(2, onDemandSubItems(Robolectric.buildActivity(MainActivity.class).setup().get()));
    }

    @Test
    public void loginRefusalsShowTheirErrors() throws Exception {
        LoginActivity login = start();
        // Empty account ID and PIN are checked on the screen itself, which shows its inline error
        // text.
        typeAndLogIn(login, "", "");
        TextView validation = login.findViewById(R.id.validation_error_textview);
        assertEquals(View.VISIBLE, validation.getVisibility());
        assertEquals("Please enter your Account ID and PIN", validation.getText().toString());

        // A wrong PIN: the backend answers 401 with code 9001, and the app shows this dialog.
        typeAndLogIn(login, "1001", "9999");
        waitForDialog("The PIN does not match this account.");
        // A suspended account is let in by the backend and logged out by the config's status rule.
        typeAndLogIn(login, "1003", "0000");
        waitForDialog("This account is suspended.");
        assertFalse(SessionManager.getInstance().isLoggedIn());

        // The tenant whose config is still a placeholder is refused before any request.
        ((Spinner) login.findViewById(R.id.select_operator_spinner)).setSelection(2);
        typeAndLogIn(login, "1001", "1234");
        waitForDialog("This Tenant is not supported yet, please select another tenant");
        // The queue of started activities was emptied by start(), so null here means none of the
        // attempts above opened another screen.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void forgotPinSendsTheRequestAndConfirms() throws Exception {
        LoginActivity login = start();
        // The label click starts ForgotPinActivity, which next() then builds.
        login.findViewById(R.id.forget_pin_label).performClick();
        ForgotPinActivity forgot = next(ForgotPinActivity.class);
        ((TextView) forgot.findViewById(R.id.input_account_id)).setText("1001");
        forgot.findViewById(R.id.send_button).performClick();
        // For a known account, the backend's forgot-PIN resource answers an empty JSON object,
        // which the app confirms with this dialog.
        waitForDialog("A new PIN has been sent for account 1001.");
    }

    private static LoginActivity logOut(MainActivity main) throws Exception {
        // The drawer fragment is found by the tag it was added under.
        NavigationMenuFragment menu = (NavigationMenuFragment) main.getSupportFragmentManager()
                .findFragmentByTag("navigation_menu_frag_tag");
        // The account popup's logout item, as the fragment keeps it.
        Field item = NavigationMenuFragment.class.getDeclaredField("logoutItem");
        item.setAccessible(true);
        // Calls the popup's click handler directly with the item the fragment keeps, without
        // opening the popup.
        menu.onMenuItemClick((MenuItem) item.get(menu));
        return next(LoginActivity.class);
    }

    @Test
    public void logoutFromTheDrawerOpensLoginAndAccountEventsReachTheLoggedInUser() throws Exception {
        // A separate messaging server on a free port; its URL is set as a property before logIn
        // below.
        MessagingServer messaging = MessagingServer.start(0);
        System.setProperty("rockettv.pubnub", messaging.url());
        // The account channel for user 1001, which both the events and the poll counts use.
        String channel = "rockettv-devices.1001";
        try {
            // An account event published before the login is not heard by it.
            messaging.sendEvent(channel, "{\"event\":\"USER_BLOCKED\",\"code\":\"9997\"}");
            MainActivity main = logIn();
            // One open poll on the channel means the listener for this login is connected.
            waitUntil("the account listener", () -> messaging.listening(channel) == 1);
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(SessionManager.getInstance().isLoggedIn());
            Field listener = PubNubManager.class.getDeclaredField("listener");
            listener.setAccessible(true);
            // The first listener's thread is kept so that its end can be checked after the second
            // login.
            Thread first = (Thread) listener.get(PubNubManager.getInstance());

            LoginActivity login = logOut(main);
            assertFalse(SessionManager.getInstance().isLoggedIn());
            // The login screen opened by logout carries the SCREEN_OPENED_LOGOUT extra set to
            // true.
            assertTrue(login.getIntent().getBooleanExtra("SCREEN_OPENED_LOGOUT", false));

            // Logged in again while the first listener's poll is still open: when that poll ends, the
            // new listener stays connected, so the next logout stops it.
            waitUntil("the tenant list", login.findViewById(R.id.login_button)::isEnabled);
            typeAndLogIn(login, "1001", "1234");
            main = next(MainActivity.class);
            // Two polls at once: the first listener's poll is still open while the new one
            // connects.
            waitUntil("both polls", () -> messaging.listening(channel) == 2);
            // An event on the channel answers both open polls, letting the first listener's thread
            // return.
            messaging.sendEvent(channel, "{\"event\":\"STOP_PLAYING\"}");
            waitUntil("the old listener's end", () -> !first.isAlive());
            assertTrue(PubNubManager.getInstance().isConnected());

            // An event sent to the user who logged in reaches it.
            messaging.sendEvent(channel, "{\"event\":\"USER_BLOCKED\",\"code\":\"9997\"}");
            waitForDialog("This account is suspended.");
            assertFalse(SessionManager.getInstance().isLoggedIn());
        } finally {
            // Cleared in finally so that later tests never reach this server, even when an
            // assertion above failed.
            System.clearProperty("rockettv.pubnub");
            messaging.stop();
        }
    }

    @Test
    public void theSecondStartLogsInByItself() throws Exception {
        logIn();
        // newProcess is called directly to act as a restart, while the backend keeps the session
        // it issued in memory.
        newProcess();
        Robolectric.buildActivity(SplashActivity.class).setup();
        // The splash goes straight to MainActivity: no login screen is started in between.
        next(MainActivity.class);
        assertTrue(SessionManager.getInstance().isLoggedIn());
    }
}
