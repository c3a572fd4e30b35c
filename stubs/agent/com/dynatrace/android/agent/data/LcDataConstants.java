// Stand-in for the monitoring agent's core, which can't be had: the lifecycle states.
package com.dynatrace.android.agent.data;

public final class LcDataConstants {

    public enum LcState {
        onActivityCreate, onActivityStart, onActivityResume, onActivityRestart,
        onActivityPostCreate, onActivityPostResume, onActivityPause, onActivityStop
    }

    private LcDataConstants() {
    }
}
