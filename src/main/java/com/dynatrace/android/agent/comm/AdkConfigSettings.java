/*
 * Holds server-supplied settings in boxed fields; only uemActive has a default (false), and every
 * other field starts null until set.
 */
package com.dynatrace.android.agent.comm;

public class AdkConfigSettings {
    public Boolean uemActive;
    public Integer serverId;
    public Integer collectLcData;
    public Integer sendCrashData;
    public Integer sendErrorData;
    public Integer sendEventTimeout;
    public Integer visitTimeout;

    public AdkConfigSettings() {
        this.uemActive = false;
    }
}
