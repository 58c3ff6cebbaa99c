/*
 * Base class for Robolectric tests that replaces the app's server with a MockWebServer. Before
 * each test, the server is bound to loopback on a free port, Constants.BASE_URL is aimed at it,
 * prefs are initialised and background-thread crashes are captured; after each test, the server is
 * shut down and any captured crash fails the test. Tests queue canned replies with reply, drive
 * screens with type, alertAfterClick, clickOk and opened, and check each outgoing request in order
 * with sent. The helpers poll and drain the main looper, so work posted from background threads
 * gets to run.
 */
package com.ixlefen.interpayairtime;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.ixlefen.interpayairtime.ServiceClient.PrefsManager;
import com.ixlefen.interpayairtime.Utilities.Constants;
import com.ixlefen.interpayairtime.Utilities.Encryption;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Shared set-up: the app's server is a MockWebServer on 127.0.0.1, and helpers to drive screens. */
@RunWith(RobolectricTestRunner.class)
public abstract class TestSupport {

    /**
     * A canned reply with status_code 1 carrying name, number, entity id and Pin fields, for tests
     * that need an existing user.
     */
    static final String USER = "{\"status_code\":1,\"status_message\":\"found\",\"first_name\":\"Ama\","
            + "\"last_name\":\"Owusu\",\"ussd_entity_code\":\"+233241234567\",\"ussdEntityId\":\"7\",\"Pin\":\"1234\"}";

    /**
     * JUnit creates a new instance for each test method, so each test gets a fresh server and an
     * empty reply queue.
     */
    MockWebServer server = new MockWebServer();
    /** What crashed a background thread of the app, which on a device would end the app. */
    Throwable crash;

    @Before
    public void startServer() throws Exception {
        // Any thread's uncaught exception is stored here instead of ending the run; if several
        // occur, only the last one is kept.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crash = e);
        server.start(java.net.InetAddress.getByName("127.0.0.1"), 0);
        Constants.BASE_URL = "http://127.0.0.1:" + server.getPort() + "/";
        PrefsManager.getSharedInstance().Initialize(RuntimeEnvironment.getApplication());
    }

    @After
    public void stopServer() throws Exception {
        // The server is shut down and the handler reset before the assert, so a failing assert
        // still leaves no server or handler behind for the next test.
        server.shutdown();
        Thread.setDefaultUncaughtExceptionHandler(null);
        assertNull("a background thread crashed", crash);
    }

    /**
     * Replies are served first in, first out, one per request whatever its path, each with
     * MockResponse's default status 200.
     */
    void reply(String... bodies) {
        for (String body : bodies) {
            server.enqueue(new MockResponse().setBody(body));
        }
    }

    /** The next request the app sent: its path must be the given method; its JSON body is returned. */
    JSONObject sent(String method) throws Exception {
        // Requests are taken in arrival order, so calls to sent must follow the app's request
        // order; this returns null after 10 seconds, which the next assert reports.
        RecordedRequest request = server.takeRequest(10, TimeUnit.SECONDS);
        assertNotNull("no request for " + method, request);
        assertEquals("/" + method, request.getPath());
        JSONObject body = new JSONObject(request.getBody().readUtf8());
        assertEquals(Constants.APP_ID, body.getString("app_id"));
        // getString throws if app_id, salt or signature is missing, so each request must carry all
        // three.
        assertEquals(Encryption.hmac(body.getString("salt"), Constants.APP_KEY), body.getString("signature"));
        return body;
    }

    /**
     * Each round checks the condition, runs due main-looper tasks and sleeps 10 ms so background
     * threads can progress; the final idle runs tasks posted after the condition held. If the
     * condition is true at once, only that final idle runs.
     */
    static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks the view and returns the message of the alert that the click leads to. */
    static String alertAfterClick(Activity activity, int id) throws Exception {
        // The dialog shown before the click is remembered, so only a newly shown dialog counts.
        Dialog before = ShadowDialog.getLatestDialog();
        activity.findViewById(id).performClick();
        // ProgressDialogs are skipped, so the wait ends on the alert that follows a request, not
        // on the spinner shown during it.
        await(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing()
                && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    static void clickOk() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The framework and support AlertDialog classes are unrelated types, so each needs its own
        // cast to reach the positive button.
        if (dialog instanceof android.app.AlertDialog) {
            ((android.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        } else {
            ((android.support.v7.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        // The main looper is drained so that work posted by the button's handler runs before the
        // caller continues.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the activity that the app starts next, checks its class and opens it with the app's intent. */
    static <T extends Activity> T opened(Activity from, Class<T> type) throws Exception {
        // peek leaves the intent queued; getNextStartedActivity then removes it, so the next call
        // on the same activity waits for the following start.
        await(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // The activity is built from the app's own intent, so its extras reach the new screen.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }
}
