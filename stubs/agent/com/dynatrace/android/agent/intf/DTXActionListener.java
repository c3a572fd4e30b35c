// Stand-in for the monitoring agent's core, which can't be had: told when an action leaves.
package com.dynatrace.android.agent.intf;

import com.dynatrace.android.agent.DTXActionImpl;

public interface DTXActionListener {

    void onLeaveAction(DTXActionImpl action);
}
