package com.dynatrace.android.callback;

/**
 * Internal Helper class for receiving close and finalize events from globally callback instrumented streams and HttpEntities
 */
interface StreamListener {

    /**
     * Receiving end of WebRequest event
     */
    public abstract void finishWebRequest();
}
