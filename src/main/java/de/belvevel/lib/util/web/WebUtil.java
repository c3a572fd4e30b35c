package de.belvevel.lib.util.web;

import android.view.View;
import android.webkit.WebBackForwardList;
import android.webkit.WebHistoryItem;
import android.webkit.WebView;

import de.belvevel.R;
import de.belvevel.lib.api.UrlUtil;
import de.belvevel.lib.util.NumberUtil;
import de.belvevel.lib.util.SectionsUtil;

/**
 * Static utils for WebView operations.
 */
public class WebUtil {

	private static final String SCHEME_SECURE = "https://";
	private static final String SCHEME_UNSECURE = "http://";

	/**
	 * The slash character, used to separate URL paths
	 */
	private static final String SLASH = "/";
	private static final String CUSTOMER_PICTURE = "customerpicturedisplay/";

	/**
	 *
	 * @param paths
	 *            The parts of the URL, starting with the base URL.
	 * @return An absolute URL with proper '/' separations.
	 */
	public static String buildUrl(String... paths) {
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < paths.length; i++) {
			builder.append(paths[i]);
			if (!paths[i].endsWith(SLASH) && i < paths.length - 1
					&& !paths[i + 1].startsWith(SLASH)) {
				builder.append(SLASH);
			}
		}
		return builder.toString();
	}

	/**
	 * @param view The webView from which the given Url was loaded from
	 * @param url The Url which will be modified to support ssl only
	 * @return The parameter Url with switched https scheme
	 */
	public static String makeHttpsScheme(View view, String url) {
		if (view.getResources().getBoolean(R.bool.enable_ssl_only)) {
			if (url == null) {
				return url;
			}
			if (!url.startsWith(SCHEME_SECURE)) {
				if (url.startsWith(SCHEME_UNSECURE)) {
					url = SCHEME_SECURE + url.substring(SCHEME_UNSECURE.length());
				} else {
					url = SCHEME_SECURE + url;
				}
			}
		}

		return url;
	}

	/**
	 * @return The steps to go back or forward to the last opened product detail
	 */
	public static int getLastOpenedProductSteps(WebView webView) {

		// Returns a negative step count for goBackOrForward, or 0 when there is no WebView, no
		// list or no earlier product page. E.g. current index 5 with a product at index 3 gives
		// -2.
		int retVal;
		if (webView != null && webView.copyBackForwardList() != null) {
			WebBackForwardList backForwardList = webView.copyBackForwardList();
			retVal = 0;
			// Starts at 1, so the current page is never counted, and stops at the first match
			// going backwards.
			for (int i = 1; i < backForwardList.getSize(); i++) {
				WebHistoryItem item = backForwardList.getItemAtIndex(backForwardList.getCurrentIndex() - i);
				// Null history items are skipped.
				if (item != null && SectionsUtil.isProductDetails(item.getUrl())) {
					retVal = i * -1;
					break;
				}
			}
		}
		else {
			retVal = 0;
		}

		return retVal;
	}

	// Returns the path of the last opened product page from the history
	public static String getLastOpenedProductUrl(WebView webView) {
		// Retrieve the WebView's history
		String productSubStringUrl = null;
		// webView must be non-null here; unlike getLastOpenedProductSteps this method does not
		// check it.
		WebBackForwardList webViewHistory = webView.copyBackForwardList();

		// Loop through the history and retrieve each item
		for (int i = 0; i < webViewHistory.getSize(); i++) {
			WebHistoryItem webHistoryItem = webViewHistory.getItemAtIndex(webViewHistory
					.getCurrentIndex() - i);
			if (webHistoryItem == null) {
				continue;
			}
			String url = webHistoryItem.getUrl();
			
			String urlPath = UrlUtil.getPath(url);

			int start = 0;

			// A page is a product page when the last two path characters are numeric and the path
			// has no "specials". E.g. "/p/shoe-1245" ends in "45". Paths of up to two characters
			// are checked whole.
			if (urlPath.length() > 2) {
				start = urlPath.length() - 2;
			}

			String subString = urlPath.substring(start);

			if (NumberUtil.isNumeric(subString) && !urlPath.contains("specials")) {
				productSubStringUrl = urlPath;
				break;
			}
		}
		
		// E.g. "/customerpicturedisplay/p/12" gives "/p/12". The method returns null when no
		// product page is found.
		if (productSubStringUrl != null && productSubStringUrl.contains(CUSTOMER_PICTURE)){
			productSubStringUrl = productSubStringUrl.replace(CUSTOMER_PICTURE, "");
		}

		return productSubStringUrl;
	}

}
