/*
 * Carries two millisecond timestamps taken around a request: t1 before, t2 after.
 */
package com.dynatrace.android.agent.comm;

public class TimeSyncInfo {
    public long t1;
    public long t2;
}
