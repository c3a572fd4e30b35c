// Stand-in for the monitoring agent's core, which can't be had: how beacons reach the monitor.
package com.dynatrace.android.agent.comm;

import java.security.KeyStore;

import javax.net.ssl.KeyManager;

public final class HttpConstants {

    public static boolean bGHttps;
    public static boolean bGHttpsAnyCert;
    public static KeyStore keyStore;
    public static KeyManager[] keyMgrs;
    public static String CookieString;

    private HttpConstants() {
    }
}
