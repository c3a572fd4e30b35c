package com.dynatrace.android.callback;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Internal helper class for watching a Stream by using a listener, which is finishWebRequest()
 * informed on events. We have to support the close and finalize call on the stream.
 */
class CbInputStream extends FilterInputStream {

    /**
     * Listener of this inputstream
     */
    protected StreamListener listener;

    /**
     * Internal helper class for watching a Stream by pushing close and finalize events to the listener
     */
    protected CbInputStream(InputStream inputStream, StreamListener listener) {
        super(inputStream);
        this.listener = listener;
    }

    /**
     * Closes the stream and reports close to internal listener.
     */
    @Override
    public void close() throws IOException {
        super.close();
        // The listener is told only after the delegate closed without throwing. finalize reports
        // again later, so finishWebRequest() must tolerate being called twice for one stream.
        listener.finishWebRequest();
    }

    /**
     * If this stream is GCd, we assume that it is not in use anymore and, the listener
     * is finished with the webrequest
     */
    @Override
    protected void finalize() throws Throwable {
        // This reports unconditionally, even when close() already has, because the stream keeps no
        // closed flag.
        listener.finishWebRequest();
        super.finalize();
    }
}
