// Stand-in for the monitoring agent's core, which can't be had: hands the app's and its activities'
// lifecycle to LcContext. An activity's action opens with its first state and leaves once the
// activity is shown; the last started activity stopping sends the app to the background.
package com.dynatrace.android.app;

import android.app.Activity;

import com.dynatrace.android.agent.data.LcDataConstants.LcState;

public class LcCallbacks {

    private int startedActivities;

    public void onApplicationCreate() {
        LcContext.getInstance().enterAppStartAction();
    }

    public void onActivityLifecycle(Activity activity, LcState state) {
        LcContext lcContext = LcContext.getInstance();
        switch (state) {
            case onActivityCreate:
                lcContext.updateAppStartAction();
                lcContext.enterAction(activity, state);
                break;
            case onActivityStart:
            case onActivityResume:
            case onActivityRestart:
                lcContext.enterAction(activity, state);
                break;
            default:
                break;
        }
        lcContext.addEvent(activity, state);
        if (state == LcState.onActivityPostResume) {
            lcContext.leaveAppStartAction(activity);
            lcContext.leaveAction(activity, state);
        } else if (state == LcState.onActivityStart && startedActivities++ == 0) {
            LcUtility.getInstance().notifyAppState(true);
        } else if (state == LcState.onActivityStop && --startedActivities == 0) {
            LcUtility.getInstance().notifyAppState(false);
        }
    }
}
