// Stand-in for the monitoring agent's core, which can't be had: told when the app changes between
// foreground and background.
package com.dynatrace.android.agent.intf;

public interface AppStateListener {

    void onAppGoesFg();

    void onAppGoesBg();
}
