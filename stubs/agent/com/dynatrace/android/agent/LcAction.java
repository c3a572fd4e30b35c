// Stand-in for the monitoring agent's core, which can't be had: a lifecycle action of the app start
// or of one activity, with the lifecycle events as its child events.
package com.dynatrace.android.agent;

import android.os.Process;
import android.os.SystemClock;

public class LcAction extends DTXActionImpl {

    private int lcEventType;
    private String applicationName;
    private String activityName;

    private LcAction(String name, DTXActionImpl parent) {
        super(name, parent);
    }

    public static LcAction createAction(String name, DTXAutoAction parent) {
        return new LcAction(name, parent);
    }

    public void setLcEventType(int lcEventType) {
        this.lcEventType = lcEventType;
    }

    public void setApplicationName(String applicationName) {
        this.applicationName = applicationName;
    }

    public void setActivityName(String activityName) {
        this.activityName = activityName;
    }

    public void addChildEvent(String eventName) {
        addEvent(eventName);
    }

    /**
     * Moves the start back to the start of the process.
     *
     * @return true if the start time changed
     */
    public boolean updateStartTime() {
        long processStart = System.currentTimeMillis()
                - (SystemClock.elapsedRealtime() - Process.getStartElapsedRealtime());
        if (processStart < startTime) {
            startTime = processStart;
            return true;
        }
        return false;
    }

    @Override
    public String toString() {
        return super.toString() + "&lc=" + lcEventType + "&app=" + applicationName + "&act=" + activityName;
    }
}
