/*
 * Drives the app's real activities through Robolectric against the backend server shared with
 * ShellJobsTest, which starts it once per class and resets the app before each test. logIn walks
 * the splash, login and main screens using nextStarted and waitUntil, which poll the main looper
 * until a condition holds or 20 seconds pass. One test edits the loaded update config in place,
 * then pauses and resumes the main screen to make it show or withhold the update prompt. The other
 * two set the remote logger's batch size, force a flush and compare what the server received with
 * the local log store.
 */
package net.telmeria.rockettv.api.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import net.telmeria.logstore.sqlite.SqliteLogRecordStore;
import net.telmeria.rockettv.R;
import net.telmeria.rockettv.session.ConfigManager;
import net.telmeria.rockettv.update.AppVersion;
import net.telmeria.rockettv.update.UpdateInfo;
import net.telmeria.rockettv.view.MainActivity;
import net.telmeria.rockettv.view.SplashActivity;
import net.telmeria.rockettv.view.auth.LoginActivity;
import net.telmeria.rockettv.view.ShellJobsTest;
import net.telmeria.rockettv.view.settings.SettingsActivity;


/** The update prompt, the remote log and the analytics, from the app's start and login. */
@RunWith(RobolectricTestRunner.class)
public class LogUpdateJobsTest {

    /**
     * Delegates to ShellJobsTest, so both classes use its single static backend, which is read
     * later as ShellJobsTest.backend.
     */
    @BeforeClass
    public static void startBackend() throws Exception {
        ShellJobsTest.startBackend();
    }

    @AfterClass
    public static void stopBackend() {
        ShellJobsTest.stopBackend();
    }

    /** Each test starts as a fresh process: the app's singletons go, what it stored stays. */
    @Before
    public void newProcess() throws Exception {
        new ShellJobsTest().newProcess();
    }

    /**
     * Alternates checking the condition with running the main looper and sleeping 20 ms, so
     * callbacks posted from background threads get delivered. It fails the test once 20000 ms pass
     * without the condition holding.
     */
    private static void waitUntil(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private static Intent nextStarted() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        Intent[] started = new Intent[1];
        // The one-element array lets the lambda keep the intent it took. getNextStartedActivity
        // consumes each intent, so a second call would return the next one or null.
        waitUntil("an activity", () -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        return started[0];
    }

    /** Starts the app and logs 1001 in, up to the main screen. */
    private static ActivityController<MainActivity> logIn() throws InterruptedException {
        // The splash activity itself is not kept; only the login intent it starts matters.
        Robolectric.buildActivity(SplashActivity.class).setup();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, nextStarted()).setup().get();
        // The login button stays disabled until the tenant list arrives, so the credentials are
        // typed only after that.
        waitUntil("the tenant list", login.findViewById(R.id.login_button)::isEnabled);
        ((TextView) login.findViewById(R.id.input_account_id)).setText("1001");
        ((TextView) login.findViewById(R.id.input_account_password)).setText("1234");
        login.findViewById(R.id.login_button).performClick();
        Intent main = nextStarted();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // The main screen is built from the intent the login actually sent.
        return Robolectric.buildActivity(MainActivity.class, main).setup();
    }

    /**
     * Matches on the exact message text and on isShowing, so an older dialog still reported as
     * latest, or a dialog with another message, keeps the wait going.
     */
    private static AlertDialog dialog(String message) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        waitUntil(message, () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing() && message.equals(((TextView) ShadowDialog
                .getLatestDialog().findViewById(android.R.id.message)).getText().toString()));
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void newerVersionPromptsForTheUpdate() throws Exception {
        ActivityController<MainActivity> main = logIn();
        // The served version is the app's own: the version row says so.
        Robolectric.buildActivity(SettingsActivity.class).setup().get().findViewById(R.id.settings_item_version).performClick();
        dialog("You have the latest version.").dismiss();

        // The test changes this config object directly, and the main screen reads it on its next
        // resume, so no server round trip is needed.
        UpdateInfo update = ConfigManager.getInstance().getAppVersionConfig();
        update.setVersion(new AppVersion("1.1.0"));
        // A newer version that the config doesn't announce waits for the user to ask.
        main.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        // The latest dialog here is still the one dismissed above, so its not showing means no new
        // prompt was raised.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        update.setDismissable(true);
        main.pause().resume();
        AlertDialog prompt = dialog("A new version of RocketTV is available.");
        // The positive button opens the download as an ACTION_VIEW intent on the backend's apk
        // path and leaves the prompt on screen.
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent download = nextStarted();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals(ShellJobsTest.backend.url() + "/downloads/rockettv.apk", download.getDataString());
        assertTrue(prompt.isShowing());

        // A forced update offers only to exit, and leaving it closes the main screen.
        update.setForced(true);
        // With forced set, the prompt's negative button reads Exit. Clicking it and running the
        // looper finishes the main activity.
        main.pause().resume();
        prompt = dialog("A new version of RocketTV is available.");
        assertEquals("Exit", prompt.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        assertFalse(main.get().isFinishing());
        prompt.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.get().isFinishing());
    }

    @Test
    public void requestsAreLoggedRemotelyInBatchesAndTheUserReachesAnalytics() throws Exception {
        logIn();
        List<String> stored = new ArrayList<>();
        // A second store over the app's database reads the same records that the remote logger
        // sends.
        SqliteLogRecordStore store = new SqliteLogRecordStore(RuntimeEnvironment.getApplication());
        store.readRecords(stored, 0);
        // With a batch size of 5, the flush must deliver the first five stored records in store
        // order, each prefixed by the user id 1001 and a space.
        ConfigManager.getInstance().getRemoteLoggerConfig().setBatchSize(5);
        // Counting the server's lines first lets the check ignore whatever had already been sent
        // before this flush.
        int before = ShellJobsTest.backend.logs().size();
        RemoteLogger.flush();
        waitUntil("the batch", () -> ShellJobsTest.backend.logs().size() >= before + 5);
        List<String> first = ShellJobsTest.backend.logs().subList(before, before + 5);
        for (int i = 0; i < 5; i++) {
            assertEquals("1001 " + stored.get(i), first.get(i));
        }
        // The oldest record is the config load that the app posted at start.
        assertTrue(first.get(0), first.get(0).startsWith("1001 API LOAD_APP_CONFIG POST "));
        // The server took that batch, so it leaves the store.
        waitUntil("the batch to leave the store", () -> {
            // Reads only the oldest record until it differs from the first one captured above.
            List<String> oldest = new ArrayList<>();
            store.readRecords(oldest, 1);
            return !oldest.get(0).equals(stored.get(0));
        });

        // Login also reports the user under the CrashReport log tag.
        assertTrue(ShadowLog.getLogsForTag("CrashReport").stream().anyMatch(log -> log.msg.equals("user 1001")));
    }

    @Test
    public void linesSharingATimeStampAtTheBatchEndAllReachTheServer() throws Exception {
        logIn();
        SqliteLogRecordStore store = new SqliteLogRecordStore(RuntimeEnvironment.getApplication());
        // Two records share time stamp 1. With a batch size of 1, the batch boundary falls between
        // two lines with the same stamp, and the wait passes only once the second line has reached
        // the server too.
        store.addRecord(1, "first of two");
        store.addRecord(1, "second of two");
        ConfigManager.getInstance().getRemoteLoggerConfig().setBatchSize(1);
        RemoteLogger.flush();
        waitUntil("both lines", () -> ShellJobsTest.backend.logs().contains("1001 second of two"));
    }
}
