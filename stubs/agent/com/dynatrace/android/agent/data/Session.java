// Stand-in for the monitoring agent's core, which can't be had: the monitored session with its id
// and the time offset to the monitor's clock.
package com.dynatrace.android.agent.data;

public class Session {

    private static Session current;

    public final long sessionId;
    public long serverTimeOffset;
    public boolean hasServerTimeOffset;

    private Session(long sessionId) {
        this.sessionId = sessionId;
    }

    public static synchronized Session currentSession() {
        startNewSessionIfNeeded();
        return current;
    }

    public static synchronized void startNewSessionIfNeeded() {
        if (current == null) {
            startNewSession();
        }
    }

    public static synchronized void startNewSession() {
        long id = System.currentTimeMillis();
        current = new Session(current != null && current.sessionId >= id ? current.sessionId + 1 : id);
    }

    /**
     * @param noTimeSync true when the monitor does no time sync and the offset is a default
     */
    public void setServerTimeOffset(long offset, boolean noTimeSync) {
        serverTimeOffset = offset;
        hasServerTimeOffset = true;
    }
}
