// Stand-in for the monitoring agent's core, which can't be had: the user actions still open.
package com.dynatrace.android.agent;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class ActionThreadLocal {

    private static final List<DTXActionImpl> OPEN_ACTIONS = new CopyOnWriteArrayList<>();

    private ActionThreadLocal() {
    }

    static void add(DTXActionImpl action) {
        OPEN_ACTIONS.add(action);
    }

    static void remove(DTXActionImpl action) {
        OPEN_ACTIONS.remove(action);
    }

    public static void closeAll() {
        for (DTXActionImpl action : OPEN_ACTIONS) {
            action.leaveAction();
        }
    }
}
