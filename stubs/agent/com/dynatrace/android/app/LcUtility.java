// Stand-in for the monitoring agent's core, which can't be had: the runtime properties from the
// app's assets file when it has one, and the app state listeners.
package com.dynatrace.android.app;

import android.content.Context;

import com.dynatrace.android.agent.intf.AppStateListener;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

public final class LcUtility {

    private static final String RUNTIME_PROPERTIES = "dynatrace.properties";
    private static final LcUtility INSTANCE = new LcUtility();

    private final List<AppStateListener> listeners = new CopyOnWriteArrayList<>();

    private LcUtility() {
    }

    public static LcUtility getInstance() {
        return INSTANCE;
    }

    static Properties loadRuntimeProp(Context context) {
        if (context == null) {
            return null;
        }
        try (InputStream in = context.getAssets().open(RUNTIME_PROPERTIES)) {
            Properties properties = new Properties();
            properties.load(in);
            return properties;
        } catch (IOException e) {
            return null;
        }
    }

    public void registerAppStateListener(AppStateListener listener) {
        listeners.add(listener);
    }

    void notifyAppState(boolean foreground) {
        for (AppStateListener listener : listeners) {
            if (foreground) {
                listener.onAppGoesFg();
            } else {
                listener.onAppGoesBg();
            }
        }
    }
}
