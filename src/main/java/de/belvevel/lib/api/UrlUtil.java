package de.belvevel.lib.api;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import de.belvevel.R;
import de.belvevel.lib.util.web.WebUtil;
import de.belvevel.lib.util.web.WebViewController;

/**
 * Static URLs of the app. init reads the backend from the resources; the backend chooser replaces
 * it with setUrl. All relative URLs are resolved against this backend.
 */
public final class UrlUtil {

    public static final String CART = "/checkout/overview";
    public static final String SEARCH = "/esearch.htm#q=";

    /**
     * Null until init or setUrl runs. Every getter returns it as it stands.
     */
    private static String url;

    private UrlUtil() {
    }

    public static void init(final Context context) {
        url = context.getString(R.string.base_url);
    }

    /**
     * @return the backend in use
     */
    public static String getUrl() {
        return url;
    }

    public static void setUrl(final String backendUrl) {
        url = backendUrl;
    }

    public static String getBaseUrl() {
        return url;
    }

    public static String getURLDomain(final String url) {
        return Uri.parse(url).getHost();
    }

    /**
     * A URL with a scheme (http, native, tel ...) stays as it is; anything else is joined to the
     * base URL.
     */
    public static String getAbsoluteUrl(final String relativeUrl) {
        if (Uri.parse(relativeUrl).getScheme() != null) {
            return relativeUrl;
        }
        return WebUtil.buildUrl(getBaseUrl(), relativeUrl);
    }

    /**
     * @return the path of the URL, or null when it has none
     */
    public static String getPath(final String url) {
        final String path = Uri.parse(url).getPath();
        return TextUtils.isEmpty(path) ? null : path;
    }

    /**
     * Home is the root of the base host, given relative or absolute.
     */
    public static boolean isHome(final String url) {
        final Uri uri = Uri.parse(getAbsoluteUrl(url));
        final String path = uri.getPath();
        // getHost leaves out scheme and port, so http and https of the base host both count as
        // home. TextUtils.equals also tolerates a null host.
        return TextUtils.equals(uri.getHost(), getURLDomain(getBaseUrl()))
                && (TextUtils.isEmpty(path) || "/".equals(path));
    }

    public static boolean isUrlBarcodeScanner(final String url) {
        // url must not be null, because startsWith is called on it directly.
        return url.startsWith(WebViewController.NATIVE_BARCODE_URL);
    }

    public static boolean isUrlCart(final String url) {
        // The path may match anywhere in the string, including the query or another host.
        return url.contains(CART);
    }

    public static boolean isUrlNativePhotoUpload(final String url) {
        return url.startsWith(WebViewController.NATIVE_PHOTO_UPLOAD_URL);
    }

    public static boolean isUrlSearch(final String url) {
        return url.contains(SEARCH);
    }
}
