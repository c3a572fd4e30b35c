/*
 * Exposes DTXActionImpl's package-level registerActionListener to callers outside this package by
 * passing the listener straight through.
 */
package com.dynatrace.android.agent;

import com.dynatrace.android.agent.intf.DTXActionListener;

public class ADKPackageAccessUtil {
	public static void registerActionListener(DTXActionListener listener) {
        DTXActionImpl.registerActionListener(listener);
	}
}
