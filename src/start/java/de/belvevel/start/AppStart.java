/*
 * Starts the app from its launch intent, waits for the launcher screen to start another activity,
 * then builds that activity and prints its toolbar title, logo visibility, menu titles and the URL
 * its web view loads. Without the backend property it runs its own local backend and stops it at
 * the end; with the property it points UrlUtil at the given URL.
 */
package de.belvevel.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;

import de.belvevel.R;
import de.belvevel.lib.api.UrlUtil;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import shopbackend.ShopBackend;

/**
 * The start: runs the app in Robolectric the way Android starts it (the manifest's application,
 * then the launcher activity, through the login to the screen it opens) against the shop backend
 * replacement, and prints what that screen shows. It asserts nothing.
 * Run: mvn -q test -Dtest=AppStart [-Dbackend=http://127.0.0.1:8090 for a backend already running]
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        // The same null check decides at the end whether a backend started here has to be stopped.
        ShopBackend backend = System.getProperty("backend") == null ? new ShopBackend(0).start() : null;
        // Set before the launcher activity is built, so the app's calls go to this backend.
        UrlUtil.setUrl(backend != null ? backend.getUrl() : System.getProperty("backend"));

        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity screen = startActivity(launch);
        System.out.println("launcher: " + screen.getClass().getSimpleName());
        Intent next = null;
        // Up to 1000 rounds, each sleeping 10 ms of real time and advancing the main looper by 10
        // ms, give the launcher about ten seconds; the real sleep lets work on other threads
        // answer, while idling runs the callbacks posted to the main thread. The loop stops at the
        // first started intent.
        for (int i = 0; i < 1000 && next == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            next = shadowOf(screen).getNextStartedActivity();
        }
        if (next == null) {
            // With no started activity, the latest alert dialog is printed, which shows an error
            // the launcher raised instead of moving on.
            System.out.println("no screen opened; dialog: " + org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog());
        } else {
            screen = startActivity(next);
            // Idling runs posted work, such as a basket count update, before the views are read.
            shadowOf(Looper.getMainLooper()).idle();
            Toolbar toolbar = (Toolbar) screen.findViewById(R.id.toolbar);
            System.out.println("screen: " + screen.getClass().getSimpleName());
            System.out.println("toolbar title: " + toolbar.getTitle() + ", logo "
                    + (toolbar.findViewById(R.id.logo_toolbar).getVisibility() == View.VISIBLE ? "shown" : "hidden"));
            Menu menu = toolbar.getMenu();
            for (int i = 0; i < menu.size(); i++) {
                System.out.println("menu: " + menu.getItem(i).getTitle());
            }
            System.out.println("web view loads: " + ((WebView) screen.findViewById(R.id.webview)).getUrl());
        }
        if (backend != null) {
            backend.stop();
        }
    }

    @SuppressWarnings("unchecked")
    private static Activity startActivity(Intent intent) throws ClassNotFoundException {
        // The intent must name an explicit component, whose class is loaded by reflection; setup
        // takes the activity through create, start, resume and visible.
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
