package de.belvevel.lib.login;

import de.belvevel.lib.api.UrlUtil;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.util.ArrayList;

/**
 * The app's cookie store, installed as the default CookieHandler, so the backend calls share one
 * session. The static helpers keep the backend session cookie the same in the web view.
 */
public class CookieUtil extends CookieManager {

    static final String SESSION_COOKIE = "JSESSIONID";

    public CookieUtil(final CookiePolicy cookiePolicy) {
        // A null store makes CookieManager keep its cookies in its own in-memory store.
        super(null, cookiePolicy);
    }

    /**
     * Drops the backend session cookie from this store and the session cookies of the web view.
     */
    public static void deleteSessionCookies() {
        final CookieStore cookieStore = getDefaultStore();
        // The loop walks a copy, so removing cookies does not change the list being iterated.
        for (final HttpCookie cookie : new ArrayList<>(cookieStore.getCookies())) {
            if (SESSION_COOKIE.equals(cookie.getName())) {
                cookieStore.remove(null, cookie);
            }
        }
        // This drops every session cookie of the web view, not only the backend's.
        android.webkit.CookieManager.getInstance().removeSessionCookies(null);
    }

    /**
     * Hands the backend session cookie of this store to the web view, so pages load in the
     * session the app logged in.
     */
    public static void syncSessionCookie() {
        for (final HttpCookie cookie : getDefaultStore().getCookies()) {
            if (SESSION_COOKIE.equals(cookie.getName())) {
                // Only name and value are handed over, set under the base URL with path=/ so every
                // backend page gets them.
                android.webkit.CookieManager.getInstance().setCookie(UrlUtil.getBaseUrl(),
                        cookie.getName() + "=" + cookie.getValue() + "; path=/");
            }
        }
    }

    private static CookieStore getDefaultStore() {
        // The default CookieHandler must be a CookieManager, or the cast throws. With no default
        // set, getCookieStore throws a NullPointerException.
        return ((CookieManager) CookieHandler.getDefault()).getCookieStore();
    }
}
