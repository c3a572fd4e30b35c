/*
 * Robolectric tests that run SplashActivity's startup login against the test backend and check
 * where it leads: a guest start, stored credentials, a rejected stored password, an empty login
 * answer, an unreachable server and the debug backend chooser. Most tests build a fresh activity
 * with setup(), which drives it through create, start and resume, and then read the intent it
 * starts. UrlUtil.setUrl changes the backend address that later requests use, so within a test the
 * order of the setUrl calls decides which server each login or retry reaches.
 */
package de.belvevel.lib.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import de.belvevel.R;
import de.belvevel.lib.ShopTest;
import de.belvevel.lib.api.UrlUtil;
import de.belvevel.lib.login.UserController;
import de.belvevel.lib.ui.util.BackendDialogController;

import com.sun.net.httpserver.HttpServer;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpCookie;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import shopbackend.ShopBackend;

public class SplashActivityTest extends ShopTest {

    @Test
    public void guestLoginOpensHomeAndKeepsTheSession() throws Exception {
        // Nothing is stored before this build, so the splash logs in as a guest and still opens
        // Home.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent home = nextStartedActivity(splash);

        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // Navigation items are loaded even though the session is not logged in.
        assertNotNull(splash.sessionController.getNavigationItems());
        assertFalse(splash.sessionController.isLoggedIn());
        // A plain setup() leaves the backend chooser unset; the last test creates one by hand.
        assertNull(splash.backendDialogController);
        assertEquals(View.GONE, splash.findViewById(R.id.debug_info).getVisibility());
    }

    @Test
    public void storedCredentialsLogIn() throws Exception {
        // The credentials are stored before the activity is built so the splash finds them when it
        // starts.
        new UserController().storeUserCredentials(USER, PASSWORD);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        nextStartedActivity(splash);

        assertTrue(splash.sessionController.isLoggedIn());
    }

    @Test
    public void wrongStoredPasswordIsClearedAndLoginRetried() throws Exception {
        // homeIntent(true) runs first so that a JSESSIONID cookie exists; its value is kept to
        // compare after the retry.
        homeIntent(true);
        HttpCookie session = sessionCookie();
        assertNotNull(session);

        new UserController().storeUserCredentials(USER, "wrong");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        nextStartedActivity(splash);

        // The rejected password clears the stored user name to "", and the retry goes on as a
        // guest, so the splash still finishes.
        assertEquals("", splash.userController.getUserName());
        assertFalse(splash.sessionController.isLoggedIn());
        assertTrue(splash.isFinishing());
        // A different cookie value shows that the retry ran in a new session rather than the
        // earlier one.
        assertNotEquals(session.getValue(), sessionCookie().getValue());
    }

    @Test
    public void answerWithoutStatusOrResultIsAFailedLoginAndRetried() throws Exception {
        AtomicInteger answers = new AtomicInteger();
        // Port 0 lets the system pick a free port on the loopback address; the real port is read
        // back to build the URL.
        HttpServer bare = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        bare.createContext("/api/login", exchange -> {
            answers.incrementAndGet();
            // The handler points UrlUtil back at the test backend before answering, so the retry
            // after the empty answer goes there and this server is hit only once, as the final
            // assertion checks.
            UrlUtil.setUrl(backend.getUrl());
            // The length 2 matches the two bytes of "{}", a JSON object with neither status nor
            // result.
            exchange.sendResponseHeaders(200, 2);
            exchange.getResponseBody().write("{}".getBytes());
            exchange.close();
        });
        bare.start();
        UrlUtil.setUrl("http://127.0.0.1:" + bare.getAddress().getPort());
        try {
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            // Home still opens because the empty answer is handled as a failed login and retried.
            assertEquals(HomeActivity.class.getName(), nextStartedActivity(splash).getComponent().getClassName());
        } finally {
            // Stopped in finally so the port is released even when the assertion fails.
            bare.stop(0);
        }
        assertEquals(1, answers.get());
    }

    /** The backend session cookie in the app's cookie store, or null. */
    private static HttpCookie sessionCookie() {
        // The default CookieHandler is cast to CookieManager, so this throws ClassCastException if
        // another handler is installed; the first JSESSIONID cookie found is returned.
        for (HttpCookie cookie : ((CookieManager) CookieHandler.getDefault()).getCookieStore().getCookies()) {
            if ("JSESSIONID".equals(cookie.getName())) {
                return cookie;
            }
        }
        return null;
    }

    @Test
    public void networkFailureShowsA1R1RetryLogsInAgainCloseFinishes() throws Exception {
        // A backend started on a free port and stopped at once leaves a URL where connections are
        // refused.
        ShopBackend gone = new ShopBackend(0).start();
        UrlUtil.setUrl(gone.getUrl());
        gone.stop();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        // A login that cannot connect shows a message ending in the code A1_R1.
        assertTrue(shadowOf(error).getMessage().toString().endsWith("A1_R1"));

        // The URL is switched back before the retry button is pressed, so the retried login
        // reaches a live server and opens Home.
        UrlUtil.setUrl(backend.getUrl());
        error.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        assertEquals(HomeActivity.class.getName(), nextStartedActivity(splash).getComponent().getClassName());

        UrlUtil.setUrl(gone.getUrl());
        splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The first dialog stays the latest one until another is shown, so waiting for a different
        // instance waits for the second error.
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != error);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idling the main looper runs anything the close click posted before isFinishing is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(splash.isFinishing());
    }

    @Test
    public void chosenBackendIsUsedAndSplashRelaunchedAfterTwoSeconds() {
        // Only create() is run, and the chooser is installed by hand because setup() leaves it
        // null.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).create().get();
        splash.backendDialogController = new BackendDialogController(splash, new SplashRestartCallback(splash));
        new SplashBackendClickListener(splash).onClick(splash.findViewById(R.id.debug_info));
        assertTrue(splash.backendDialogController.isBackendDialogShown());

        // Item index 1 selects the stage backend, as the next assertion shows.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals("https://stage.belvevel.de", UrlUtil.getUrl());
        // The relaunch is delayed: after 1900 ms nothing has started, and the further 100 ms, 2000
        // ms in all, starts SplashActivity again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(SplashActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }
}
