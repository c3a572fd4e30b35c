/*
 * Exposes the inherited bridge methods to JavaScript running in a WebView by overriding each one
 * with the JavascriptInterface annotation and passing every argument unchanged to the superclass.
 * On API 17 and later, a WebView lets scripts call only annotated public methods. Any inherited
 * method not overridden here therefore stays hidden from JavaScript, and all real behaviour lives
 * in JsNativeBridge.
 */
package com.dynatrace.android.ext.jsi;

import android.webkit.JavascriptInterface;

import com.dynatrace.android.agent.JsNativeBridge;

/**
 * Dynatrace class to wrap JS-Interface bridge for Android. Extends the general
 * bridge class with the JavascriptInterface annotation needed for apps targeting
 * Android 4.2+ (API 17).
 */
public class JsNativeBridgeAPI17 extends JsNativeBridge {

    @JavascriptInterface
    @Override
    public String enterAction(String actionName) {
        return super.enterAction(actionName);
    }

    /**
     * Each overload needs its own annotated override, because the annotation applies to one method
     * only, not to every method sharing the name.
     */
    @JavascriptInterface
    @Override
    public String enterAction(String actionName, String parentActionId) {
        return super.enterAction(actionName, parentActionId);
    }

    /**
     * Returns nothing to the script, unlike the int-returning report methods, which hand the
     * superclass result straight back to the caller.
     */
    @JavascriptInterface
    @Override
    public void flushEvents() {
        super.flushEvents();
    }

    @JavascriptInterface
    @Override
    public String getCookieForAction(String actionId) {
        return super.getCookieForAction(actionId);
    }

    @JavascriptInterface
    @Override
    public String getRequestTag(String actionId) {
        return super.getRequestTag(actionId);
    }

    @JavascriptInterface
    @Override
    public int leaveAction(String actionId) {
        return super.leaveAction(actionId);
    }

    @JavascriptInterface
    @Override
    public int reportErrorInteger(String errorName, int errorCode) {
        return super.reportErrorInteger(errorName, errorCode);
    }

    @JavascriptInterface
    @Override
    public int reportErrorInteger(String errorName, int errorCode, String actionId) {
        return super.reportErrorInteger(errorName, errorCode, actionId);
    }

    @JavascriptInterface
    @Override
    public int reportEvent(String eventName, String actionId) {
        return super.reportEvent(eventName, actionId);
    }

    @JavascriptInterface
    @Override
    public int reportValueDouble(String valueName, double value, String actionId) {
        return super.reportValueDouble(valueName, value, actionId);
    }

    @JavascriptInterface
    @Override
    public int reportValueInteger(String valueName, int value, String actionId) {
        return super.reportValueInteger(valueName, value, actionId);
    }

    @JavascriptInterface
    @Override
    public int reportValueString(String valueName, String value, String actionId) {
        return super.reportValueString(valueName, value, actionId);
    }

    /**
     * The superclass receives longitude first and latitude second, so scripts must pass the values
     * in that order.
     */
    @JavascriptInterface
    @Override
    public int setGpsLocation(double longitude, double latitude) {
        return super.setGpsLocation(longitude, latitude);
    }

    @JavascriptInterface
    @Override
    public int setRequestCookieForAction(String actionId) {
        return super.setRequestCookieForAction(actionId);
    }

    /**
     * New bridge methods added to the superclass must also be overridden and annotated here before
     * scripts can call them.
     */
    @JavascriptInterface
    @Override
    public int endVisit(String actionId) {
        return super.endVisit(actionId);
    }
}
