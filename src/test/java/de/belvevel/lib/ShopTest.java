package de.belvevel.lib;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.webkit.WebView;

import de.belvevel.R;
import de.belvevel.lib.api.UrlUtil;
import de.belvevel.lib.login.UserController;
import de.belvevel.lib.ui.HomeActivity;
import de.belvevel.lib.ui.SplashActivity;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import shopbackend.ShopBackend;

/**
 * Runs each test against a fresh shop backend replacement that the app reaches through its own
 * backend setting.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ShopTest {

    protected static final String USER = "anna.schmidt@example.org";
    protected static final String PASSWORD = "tulpe42";

    protected ShopBackend backend;

    @Before
    public void startBackend() throws Exception {
        // Port 0 lets the system pick a free port, so each test gets its own backend and getUrl
        // reports the chosen address.
        backend = new ShopBackend(0).start();
        // Points the app at this backend before any test builds a screen.
        UrlUtil.setUrl(backend.getUrl());
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /**
     * Lets the main looper run, and the clock go on, until the condition holds (backend answers
     * and loaded images arrive on the main looper).
     */
    protected static void idleUntil(Callable<Boolean> condition) throws Exception {
        // At most 500 rounds of 10 ms, about 5 s. It returns without failing, so callers assert
        // afterwards. The sleep gives the backend thread real time to answer, and idleFor advances
        // the looper clock so delayed posts run.
        for (int i = 0; i < 500 && !condition.call(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        // Runs whatever the last round posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static Intent nextStartedActivity(final Activity activity) throws Exception {
        // A one-element array, because the lambda cannot assign a local variable.
        final Intent[] next = new Intent[1];
        idleUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        // Cleared so the next call sees only activities started later.
        shadowOf(activity).clearNextStartedActivities();
        return next[0];
    }

    /** Logs in from the splash screen, as guest or with stored credentials: the intent to home. */
    protected static Intent homeIntent(boolean loggedIn) throws Exception {
        // Stored before the splash screen starts, so its login uses them.
        if (loggedIn) {
            new UserController().storeUserCredentials(USER, PASSWORD);
        }
        return nextStartedActivity(Robolectric.buildActivity(SplashActivity.class).setup().get());
    }

    protected static HomeActivity startHome(boolean loggedIn) throws Exception {
        return Robolectric.buildActivity(HomeActivity.class, homeIntent(loggedIn)).setup().get();
    }

    protected static WebView webView(Activity activity) {
        return (WebView) activity.findViewById(R.id.webview);
    }

    protected static Menu menu(Activity activity) {
        // Lets a posted menu invalidation rebuild the menu before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
    }
}
