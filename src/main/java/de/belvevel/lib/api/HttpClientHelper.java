package de.belvevel.lib.api;

import com.squareup.okhttp.OkHttpClient;

import java.net.CookieHandler;

/**
 * The one HTTP client of the app's backend calls.
 */
public final class HttpClientHelper {

    private static final OkHttpClient OK_HTTP_CLIENT = new OkHttpClient();

    private HttpClientHelper() {
    }

    /**
     * The client's cookies go through the default CookieHandler (the app's CookieUtil), so the
     * backend session is the same for every call and for the web view.
     */
    public static OkHttpClient getOkHttpClient() {
        // The handler is set on every call, so a default CookieHandler installed after this class
        // loads still takes effect.
        OK_HTTP_CLIENT.setCookieHandler(CookieHandler.getDefault());
        return OK_HTTP_CLIENT;
    }
}
