// Stand-in for the monitoring agent's core, which can't be had: a measured action with its name,
// parent and events. Leaving it queues it for the monitor and tells the registered listeners.
package com.dynatrace.android.agent;

import com.dynatrace.android.agent.intf.DTXActionListener;
import com.dynatrace.android.agent.util.Utility;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class DTXActionImpl {

    private static final List<DTXActionListener> LISTENERS = new CopyOnWriteArrayList<>();
    private static final AtomicInteger TAG_IDS = new AtomicInteger();

    private final String name;
    private final DTXActionImpl parent;
    private final int tagId = TAG_IDS.incrementAndGet();
    private final int startSeqNum = Utility.nextEventSeqNum();
    protected final List<String> events = new CopyOnWriteArrayList<>();
    protected long startTime = System.currentTimeMillis();
    private long endTime;
    protected boolean left;

    protected DTXActionImpl(String name, DTXActionImpl parent) {
        this.name = name;
        this.parent = parent;
    }

    static void registerActionListener(DTXActionListener listener) {
        LISTENERS.add(listener);
    }

    public String getName() {
        return name;
    }

    public int getTagId() {
        return tagId;
    }

    public DTXActionImpl getParentAction() {
        return parent;
    }

    public boolean isInternalAutoAction() {
        return false;
    }

    public int leaveAction() {
        synchronized (this) {
            if (left) {
                return Dynatrace.ACTION_UNKNOWN;
            }
            left = true;
            endTime = System.currentTimeMillis();
        }
        ActionThreadLocal.remove(this);
        Core.addBeaconLine(toString());
        for (DTXActionListener listener : LISTENERS) {
            listener.onLeaveAction(this);
        }
        return Dynatrace.getCaptureStatus();
    }

    public int reportEvent(String eventName) {
        return addEvent("event:" + eventName);
    }

    public int reportValue(String valueName, int value) {
        return addEvent("value:" + valueName + "=" + value);
    }

    public int reportValue(String valueName, double value) {
        return addEvent("value:" + valueName + "=" + value);
    }

    public int reportValue(String valueName, String value) {
        return addEvent("value:" + valueName + "=" + value);
    }

    public int reportError(String errorName, int errorCode) {
        return addEvent("error:" + errorName + "=" + errorCode);
    }

    public int endVisit() {
        leaveAction();
        return Dynatrace.endVisit();
    }

    protected int addEvent(String event) {
        if (left) {
            return Dynatrace.ACTION_UNKNOWN;
        }
        events.add(event);
        return Dynatrace.getCaptureStatus();
    }

    /**
     * The action as one beacon line.
     */
    @Override
    public String toString() {
        return "na=" + Utility.urlEncode(name) + "&id=" + tagId + "&pa=" + (parent == null ? 0 : parent.tagId)
                + "&s0=" + startSeqNum + "&t0=" + startTime + "&t1=" + endTime
                + "&ev=" + Utility.urlEncode(String.join(",", events));
    }
}
