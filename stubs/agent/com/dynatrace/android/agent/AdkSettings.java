// Stand-in for the monitoring agent's core, which can't be had: the settings given at startup.
package com.dynatrace.android.agent;

import android.content.Context;

public final class AdkSettings {

    private static final AdkSettings INSTANCE = new AdkSettings();

    public static String applName = "";
    public static String applId = "";

    private Context context;
    String monitorUrl;

    public static AdkSettings getInstance() {
        return INSTANCE;
    }

    public Context getContext() {
        return context;
    }

    /** The app's context; its label names the app until Dynatrace.startup gives a name. */
    public void setContext(Context context) {
        this.context = context;
        if (context != null) {
            applName = String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager()));
        }
    }
}
