// Stand-in for the monitoring agent's core, which can't be had: posts beacons through the agent's
// ApacheCommHandler; a monitor that does not know the beacon (404) stops the capturing.
package com.dynatrace.android.agent;

import com.dynatrace.android.agent.comm.ApacheCommHandler;

class CommHandler extends ApacheCommHandler {

    private static final int TIMEOUT_SECONDS = 30;

    String sendBeacon(String monitorUrl, String beacon) {
        return executeRequest(monitorUrl, beacon, null, TIMEOUT_SECONDS);
    }

    @Override
    protected void handleInvalidBeacon() {
        Core.capturing = false;
    }
}
