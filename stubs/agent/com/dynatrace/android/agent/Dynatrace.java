// Stand-in for the monitoring agent's core, which can't be had: the agent's public calls, on the
// actions, events and beacons of this stand-in.
package com.dynatrace.android.agent;

import android.app.Activity;
import android.location.Location;

import com.dynatrace.android.agent.comm.HttpConstants;
import com.dynatrace.android.agent.data.Session;
import com.dynatrace.android.agent.util.Utility;

import java.security.KeyStore;

public final class Dynatrace {

    static final int CAPTURE_OFF = 1;
    static final int CAPTURE_ON = 2;
    static final int ACTION_UNKNOWN = -4;

    private Dynatrace() {
    }

    /**
     * The stand-in collects no crash reports.
     */
    public static void enableCrashReporting(boolean enable) {
    }

    public static void startup(Activity activity, String applName, String monitorUrl, boolean allowAnyCert,
                               KeyStore keyStore) {
        AdkSettings.getInstance().setContext(activity.getApplicationContext());
        AdkSettings.applName = applName;
        AdkSettings.applId = activity.getPackageName();
        AdkSettings.getInstance().monitorUrl = monitorUrl;
        HttpConstants.bGHttps = monitorUrl.startsWith("https");
        HttpConstants.bGHttpsAnyCert = allowAnyCert;
        HttpConstants.keyStore = keyStore;
        Session.startNewSessionIfNeeded();
        Core.capturing = true;
    }

    public static int getCaptureStatus() {
        return Core.capturing ? CAPTURE_ON : CAPTURE_OFF;
    }

    public static DTXActionImpl enterAction(String actionName) {
        return enterAction(actionName, null);
    }

    public static DTXActionImpl enterAction(String actionName, DTXActionImpl parentAction) {
        DTXActionImpl action = new DTXActionImpl(actionName, parentAction);
        ActionThreadLocal.add(action);
        return action;
    }

    public static int reportError(String errorName, int errorCode) {
        Core.addBeaconLine("er=" + Utility.urlEncode(errorName) + "&ec=" + errorCode + "&t0=" + System.currentTimeMillis());
        return getCaptureStatus();
    }

    public static int setGpsLocation(Location location) {
        Core.gpsLocation = location;
        return getCaptureStatus();
    }

    public static void flushEvents() {
        Core.flush();
    }

    /**
     * Closes the open actions, sends what the visit collected and starts a new session.
     */
    public static int endVisit() {
        ActionThreadLocal.closeAll();
        DTXAutoAction.closeAll();
        Core.addBeaconLine("endVisit&t0=" + System.currentTimeMillis());
        flushEvents();
        Session.startNewSession();
        return getCaptureStatus();
    }
}
