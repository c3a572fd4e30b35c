// Stand-in for the monitoring agent's core, which can't be had: the visitor, request tags and the
// beacon lines waiting to be sent to the monitor URL.
package com.dynatrace.android.agent;

import android.location.Location;

import com.dynatrace.android.agent.data.Session;
import com.dynatrace.android.agent.util.Utility;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public final class Core {

    private static final long VISITOR_ID = new Random().nextLong() & Long.MAX_VALUE;
    private static final List<String> BEACON_LINES = new ArrayList<>();

    static volatile boolean capturing;
    static volatile Location gpsLocation;

    private Core() {
    }

    public static long getVisitorId() {
        return VISITOR_ID;
    }

    public static String getRequestTag() {
        return getRequestTag(0);
    }

    public static String getRequestTag(int tagId) {
        return "MT_" + VISITOR_ID + "_" + Session.currentSession().sessionId + "_" + AdkSettings.applId
                + "_" + tagId + "_" + Utility.nextEventSeqNum();
    }

    static synchronized void addBeaconLine(String line) {
        BEACON_LINES.add(line);
    }

    /**
     * Sends the waiting lines, headed by visitor, session and app, on a thread of its own.
     */
    static void flush() {
        final String monitorUrl = AdkSettings.getInstance().monitorUrl;
        if (monitorUrl == null || !capturing) {
            return;
        }
        final StringBuilder beacon = new StringBuilder("vi=" + VISITOR_ID + "&sn=" + Session.currentSession().sessionId
                + "&ap=" + AdkSettings.applId + "&an=" + Utility.urlEncode(AdkSettings.applName));
        Location location = gpsLocation;
        if (location != null) {
            beacon.append("&gps=").append(location.getLatitude()).append(',').append(location.getLongitude());
        }
        synchronized (Core.class) {
            if (BEACON_LINES.isEmpty()) {
                return;
            }
            for (String line : BEACON_LINES) {
                beacon.append('\n').append(line);
            }
            BEACON_LINES.clear();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                new CommHandler().sendBeacon(monitorUrl, beacon.toString());
            }
        }).start();
    }
}
