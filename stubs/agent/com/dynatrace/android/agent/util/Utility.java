// Stand-in for the monitoring agent's core, which can't be had: logging through android.util.Log,
// the event sequence numbers and small helpers.
package com.dynatrace.android.agent.util;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.concurrent.atomic.AtomicInteger;

public final class Utility {

    private static final AtomicInteger EVENT_SEQ_NUM = new AtomicInteger();

    private Utility() {
    }

    public static void zlogD(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void zlogD(String tag, String msg, Throwable t) {
        Log.d(tag, msg, t);
    }

    public static void zlogI(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void zlogW(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void zlogE(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void zlogE(String tag, String msg, Throwable t) {
        Log.e(tag, msg, t);
    }

    public static int nextEventSeqNum() {
        return EVENT_SEQ_NUM.incrementAndGet();
    }

    public static void resetEventSeqNum() {
        EVENT_SEQ_NUM.set(0);
    }

    public static int getAppTargetSdk(Context context) {
        return context == null ? 0 : context.getApplicationInfo().targetSdkVersion;
    }

    /**
     * The request without its query and fragment.
     */
    public static String trimWebRequest(String request) {
        if (request == null) {
            return null;
        }
        int end = request.length();
        for (char c : new char[] {'?', '#', ';'}) {
            int pos = request.indexOf(c);
            if (pos >= 0 && pos < end) {
                end = pos;
            }
        }
        return request.substring(0, end);
    }

    public static byte[] readStream(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    public static String urlEncode(String value) {
        try {
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }
}
