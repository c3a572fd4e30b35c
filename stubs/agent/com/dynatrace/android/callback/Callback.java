// Stand-in for the monitoring agent's core, which can't be had: the calls instrumented into the
// app. Lifecycle calls go through LcCallbacks to LcContext; a click is wrapped in an action; web
// requests are tagged and passed through.
package com.dynatrace.android.callback;

import android.app.Activity;
import android.app.Application;
import android.view.View;

import com.dynatrace.android.agent.Core;
import com.dynatrace.android.agent.DTXActionImpl;
import com.dynatrace.android.agent.Dynatrace;
import com.dynatrace.android.agent.data.LcDataConstants.LcState;
import com.dynatrace.android.app.LcCallbacks;
import com.dynatrace.android.app.LcContext;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URLConnection;

public final class Callback {

    private static final String REQUEST_TAG_HEADER = "x-dynatrace";

    private static DTXActionImpl clickAction;

    private Callback() {
    }

    /**
     * Starts monitoring, named after the app's label, as the agent's own Application class does;
     * an app of that class has started it already.
     */
    public static void onCreate(Application application) {
        if (!(application instanceof com.dynatrace.android.app.Application)) {
            new LcContext(application.getApplicationContext(), true);
            LcContext.getInstance().getActivityLcCallbacks().onApplicationCreate();
        }
    }

    public static void onCreate(Activity activity) {
        lifecycle(activity, LcState.onActivityCreate);
    }

    public static void onStart(Activity activity) {
        lifecycle(activity, LcState.onActivityStart);
    }

    public static void onResume(Activity activity) {
        lifecycle(activity, LcState.onActivityResume);
    }

    public static void onRestart(Activity activity) {
        lifecycle(activity, LcState.onActivityRestart);
    }

    public static void onPostCreate(Activity activity) {
        lifecycle(activity, LcState.onActivityPostCreate);
    }

    public static void onPostResume(Activity activity) {
        lifecycle(activity, LcState.onActivityPostResume);
    }

    public static void onPause(Activity activity) {
        lifecycle(activity, LcState.onActivityPause);
    }

    public static void onStop(Activity activity) {
        lifecycle(activity, LcState.onActivityStop);
    }

    public static void onClick_ENTER(View view) {
        clickAction = Dynatrace.enterAction("Touch on " + view.getClass().getSimpleName());
    }

    public static void onClick_EXIT() {
        if (clickAction != null) {
            clickAction.leaveAction();
            clickAction = null;
        }
    }

    public static void openConnection(URLConnection connection) {
        connection.setRequestProperty(REQUEST_TAG_HEADER, Core.getRequestTag());
    }

    public static int getResponseCode(HttpURLConnection connection) throws IOException {
        return connection.getResponseCode();
    }

    private static void lifecycle(Activity activity, LcState state) {
        LcCallbacks callbacks = LcContext.getInstance().getActivityLcCallbacks();
        if (callbacks != null) {
            callbacks.onActivityLifecycle(activity, state);
        }
    }
}
