// Stand-in for the monitoring agent's core, which can't be had: sends what was collected when the
// app goes to the background, and keeps a session when it comes back.
package com.dynatrace.android.agent;

import com.dynatrace.android.agent.data.Session;
import com.dynatrace.android.agent.intf.AppStateListener;

public class AppFgBgStateListener implements AppStateListener {

    @Override
    public void onAppGoesFg() {
        Session.startNewSessionIfNeeded();
    }

    @Override
    public void onAppGoesBg() {
        Dynatrace.flushEvents();
    }
}
