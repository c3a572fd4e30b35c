package com.dynatrace.android.callback;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.entity.HttpEntityWrapper;

/**
 * Wrapper for org.apache.http.HttpEntity. Contains an internal listener for the entity, to
 * get notified of any action on the wrapped entity. This wrapper also creates a wrapped
 * stream (@link com.dynatrace.android.callback.CbInputStream) to get notified when the
 * entity's content is closed or is being finalized
 * <p/>
 * The WebRequestTiming will notify end of the request, when:
 * <li> content has been consumed
 * <li> stream has been closed
 * <li> stream has never been closed
 */
class CbHttpEntityWrapper extends HttpEntityWrapper {

    /**
     * Listener of this HttpWrapper. Is responsible for reporting the end of a requests
     */
    protected StreamListener listener;

    /**
     * True if we should notify the listener that this Wrapper is about to be finalized.
     * To avoid double event from calling finalize() on already closed stream
     */
    protected boolean finishOnFinalize = true;

    /**
     * Creates a new wrapper, that wraps the given wrapped entity.
     *
     * @param entity   the wrapped object
     * @param listener the listener to notify when action is done to the wrapped object
     */
    public CbHttpEntityWrapper(HttpEntity entity, StreamListener listener) {
        super(entity);
        this.listener = listener;
    }

    /**
     * Closes content stream and report finish of data to listener
     */
    @Override
    public void consumeContent() throws IOException {
        super.consumeContent();
        listener.finishWebRequest();
        // The flag is cleared only after the listener has been told, so finalize will not report
        // the same request a second time. If super.consumeContent() throws, nothing is reported
        // here and finalize still reports it.
        finishOnFinalize = false;
    }

    /**
     * Returns a CbInputStream, and turns off the finish event on finalize of this stream.
     * We must not send finishWebRequest as soon as the stream is returned, as it might be
     * used for reading the content.
     */
    @Override
    public InputStream getContent() throws IOException {
        // no finalize for the entity from now on
        finishOnFinalize = false;
        // From here on the returned stream reports the end on close or finalize. The flag is
        // cleared before super.getContent(), so the entity stops reporting even if that call
        // throws.
        return new CbInputStream(super.getContent(), listener);
    }

    /**
     * Calls finalize for the listener, thus closes parent object, if it has not been called
     * through consumeContent before.
     */
    @Override
    protected void finalize() throws Throwable {
        // This reports only when neither consumeContent() nor getContent() has run, that is, when
        // the content was never touched.
        if (finishOnFinalize)
            listener.finishWebRequest();
        super.finalize();
    }
}
