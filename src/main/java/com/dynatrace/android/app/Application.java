/*
 * Subclass of the platform Application that sets up the agent when the app is created. It reads
 * the runtime properties through LcContext, builds the LcContext singleton and, when lifecycle
 * monitoring is on, reports application creation to its callbacks. The mere presence of the
 * "DTXVersionAPKit" property marks an auto-instrumented build; only then is a second property
 * consulted and the callback class loaded by reflection.
 */
package com.dynatrace.android.app;

import android.content.Context;

import com.dynatrace.android.agent.Global;
import com.dynatrace.android.agent.util.Utility;

import java.lang.reflect.Method;
import java.util.Properties;

public class Application extends android.app.Application {
    private final static String LOGTAG = Global.LOG_PREFIX + Application.class.getSimpleName();

    private static Application theInstance = null;

    public Application() {
      super();

      // Only the first constructed instance is kept for getAppInstance; later instances never
      // replace it.
      if (theInstance == null) {
          theInstance = this;
      }
    }

    public final static Application getAppInstance() {
        return theInstance;
    }

    @Override
    public void onCreate() {

        // Lifecycle monitoring defaults to on; only an auto-instrumented build can switch it off.
        boolean lcInstr = true;
        Context context = getApplicationContext();
        if (context == null) {
            Utility.zlogW(LOGTAG, "Failed to initialize ... application context is required");
        }
        else {
            boolean isAutoInstr = false;
            Properties rtProp = LcContext.getRuntimeProperties(context);
            if (rtProp != null) {
                isAutoInstr = rtProp.getProperty("DTXVersionAPKit") != null;
                if (isAutoInstr) {
                    // Boolean.valueOf yields false for null or any text other than "true" (case
                    // ignored), so a missing property disables monitoring here.
                    lcInstr = Boolean.valueOf(rtProp.getProperty("DTXInstrumentLifecycleMonitoring"));
                }
            }

            new LcContext(context, lcInstr);
            if (lcInstr) {
                LcContext.getInstance().getActivityLcCallbacks().onApplicationCreate();
            }

            if (isAutoInstr) {
                try {
                    Class<?> c = Class.forName("com.dynatrace.android.callback.Callback");
                    Method m = c.getDeclaredMethod("onCreate", android.app.Application.class);
                    // A null receiver means a static onCreate is expected; any failure, including
                    // a missing class, is only logged.
                    m.invoke(null, this);
                } catch (Exception e) {
                    Utility.zlogE(LOGTAG, "Failed to initialize auto instrument's callback class", e);
                }
            }
        }

        // The platform's onCreate runs last, after agent setup, even when the context was null.
        super.onCreate();
    }
}
