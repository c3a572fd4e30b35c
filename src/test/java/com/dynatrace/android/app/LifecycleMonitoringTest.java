/*
 * Checks that the monitoring agent records one lifecycle action per screen, in launch order, and
 * closes actions still open once the app goes to the background. A listener registered before each
 * test appends every reported action to a shared list. A helper filters that list down to
 * lifecycle action names for the assertions. The second test starts monitoring through the agent's
 * own Application subclass and then calls the lifecycle callbacks by hand.
 */
package com.dynatrace.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dynatrace.android.agent.ADKPackageAccessUtil;
import com.dynatrace.android.agent.AdkSettings;
import com.dynatrace.android.agent.DTXActionImpl;
import com.dynatrace.android.agent.Dynatrace;
import com.dynatrace.android.agent.LcAction;
import com.dynatrace.android.callback.Callback;

import de.belvevel.lib.ShopTest;
import de.belvevel.lib.ui.HomeActivity;
import de.belvevel.lib.ui.SplashActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class LifecycleMonitoringTest extends ShopTest {

    /**
     * Copy-on-write, so the helper loop and the stream can iterate while the listener may still
     * append, without a ConcurrentModificationException.
     */
    private final List<DTXActionImpl> left = new CopyOnWriteArrayList<>();

    @Before
    public void listen() {
        // Every action passed to the listener is appended in the order it is passed.
        ADKPackageAccessUtil.registerActionListener(left::add);
    }

    /**
     * Keeps only LcAction entries, in reporting order; other action types in the list are skipped.
     */
    private List<String> lifecycleActionNames() {
        List<String> names = new ArrayList<>();
        for (DTXActionImpl action : left) {
            if (action instanceof LcAction) {
                names.add(action.getName());
            }
        }
        return names;
    }

    @Test
    public void screensProduceLifecycleActionsInOrderAndBackgroundClosesOpenActions() throws Exception {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        // Home is built from the intent the splash screen actually starts, so its lifecycle
        // follows the splash's as it would after a real launch.
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class,
                nextStartedActivity(splash.get())).setup();
        // Expected order is the application action first, then one action per screen in launch
        // order.
        assertEquals(List.of("Belvevel", "SplashActivity", "HomeActivity"), lifecycleActionNames());
        // The action's string form carries its recorded lifecycle events; the checks expect
        // onActivityCreate followed by an encoded comma and onActivityPostResume followed by an
        // ampersand.
        String splashAction = left.stream().filter(a -> a.getName().equals("SplashActivity")).findFirst().get().toString();
        assertTrue(splashAction, splashAction.contains("onActivityCreate%2C"));
        assertTrue(splashAction, splashAction.contains("onActivityPostResume&"));

        // An action opened by hand must stay open while any screen is still in the foreground.
        DTXActionImpl open = Dynatrace.enterAction("Checkout");
        splash.pause().stop();
        // Stopping only the splash leaves home visible, so the open action is not reported yet.
        assertFalse(left.contains(open));
        home.pause().stop();
        // Once the last screen stops, the open action has been closed and reported.
        assertTrue(left.contains(open));
    }

    @Test
    public void agentApplicationClassStartsMonitoringAsAnAppClass() {
        // The initializer attaches the Robolectric application as base context, so onCreate has a
        // context to work with.
        Application app = new Application() {
            {
                attachBaseContext(RuntimeEnvironment.getApplication());
            }
        };
        AdkSettings.applName = "";
        app.onCreate();
        assertTrue(LcContext.getInstance().isLifecycleInEffect());

        android.app.Activity activity = Robolectric.buildActivity(android.app.Activity.class).get();
        // The callbacks are called directly on a plain Activity that was only built, not set up;
        // its action is named by the class's simple name.
        Callback.onCreate(activity);
        Callback.onPostResume(activity);
        assertEquals(List.of("Belvevel", "Activity"), lifecycleActionNames());
    }
}
