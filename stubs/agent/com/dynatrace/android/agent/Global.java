// Stand-in for the monitoring agent's core, which can't be had: the log prefix and debug switch.
package com.dynatrace.android.agent;

public final class Global {

    public static final String LOG_PREFIX = "caa-";

    public static boolean DEBUG = false;

    private Global() {
    }
}
