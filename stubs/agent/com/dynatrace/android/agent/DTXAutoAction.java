// Stand-in for the monitoring agent's core, which can't be had: the action the agent opens by
// itself around lifecycle actions; it leaves once its timer runs out with no new child.
package com.dynatrace.android.agent;

import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;

public class DTXAutoAction extends DTXActionImpl {

    private static final String PROP_TIMEOUT = "DTXAutoActionTimeoutMilliseconds";
    private static final long DEFAULT_TIMEOUT = 500;

    private static long timeout = DEFAULT_TIMEOUT;
    private static DTXAutoAction autoAction;

    private Timer timer;

    private DTXAutoAction(String name, long startTime) {
        super(name, null);
        if (startTime > 0) {
            this.startTime = startTime;
        }
    }

    public static synchronized void setAutoInstrProperties(Properties properties) {
        timeout = properties == null ? DEFAULT_TIMEOUT
                : Long.parseLong(properties.getProperty(PROP_TIMEOUT, String.valueOf(DEFAULT_TIMEOUT)));
    }

    public static synchronized DTXAutoAction getAutoAction() {
        return autoAction;
    }

    public static synchronized DTXAutoAction createAutoAction(String name, long startTime) {
        autoAction = new DTXAutoAction(name, startTime);
        return autoAction;
    }

    public static void closeAll() {
        DTXAutoAction action = getAutoAction();
        if (action != null) {
            action.leaveAction();
        }
    }

    public synchronized void startTimer() {
        cancelTimer();
        timer = new Timer(true);
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                leaveAction();
            }
        }, timeout);
    }

    public synchronized void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Drops the action without reporting it.
     */
    public void discardAction() {
        cancelTimer();
        left = true;
        release();
    }

    @Override
    public int leaveAction() {
        cancelTimer();
        release();
        return super.leaveAction();
    }

    @Override
    public boolean isInternalAutoAction() {
        return true;
    }

    private void release() {
        synchronized (DTXAutoAction.class) {
            if (autoAction == this) {
                autoAction = null;
            }
        }
    }
}
