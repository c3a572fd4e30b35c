/*
 * Classifies the URL currently in the WebView into a Section by substring tests applied in a fixed
 * priority order, and offers static URL checks, including the payment-page check. The constructor
 * calls Injector.inject, so the WebViewController and SessionController fields are set before
 * getSection reads the current URL and the login URL.
 */
package de.belvevel.lib.util;

import de.belvevel.lib.Injector;
import de.belvevel.lib.api.UrlUtil;
import de.belvevel.lib.login.SessionController;
import de.belvevel.lib.util.web.WebViewController;

import javax.inject.Inject;

public class SectionsUtil {

	public enum Section {
		HOME, SHOP, CHECKOUT, CHECKOUT_OVERVIEW, CHECKOUT_FINISH, ACCOUNT, SEARCH, SPECIAL_OFFERS, BONUS, SERVICE, DEFAULT, UPLOAD_PHOTO, PRODUCT_DETAILS, LOGIN, UPLOAD_HOWTO, REORDER
	}

	/**
	 * These constants are matched with contains against the whole URL, so each can match anywhere
	 * in it, host included.
	 */
	private static final String ACCOUNT = "account";

	private static final String BONUSPOINTS = "bonuspoints";

	private static final String CHECKOUT = "checkout";

	private static final String CHECKOUT_FINISH = "checkout/finish";

	private static final String CHECKOUT_OVERVIEW = "checkout/overview";

	private static final String CHECKOUT_PAYMENT_BELVEVEL = "payments.belvevel.com";

	private static final String CHECKOUT_PAYPAL = "paypal.com";

	private static final String IDEAL = "ideal";

	private static final String DOT_PAY = "dotpay";

	private static final String CONTENT = "content";

	private static final String CUSTOMER_PICTURES = "customerpicturedisplay";

	private static final String REORDERS_PRODUCT = "reOrderProducts.htm";

	private static final String REORDERS_ACCOUNT = "account/orders/reorder";

	private static final String REORDER_APP = "reorderapp";

	private static final String SEARCH = "search";

	private static final String APP_PAYMENT_ROUTER = "checkout/apppaymentrouter";

	private static final String PAYMENT_ROUTER = "paymentrouter";

	private static final String PREVIEW = "preview";

	private static final String RETRY_PAYMENT = "/account/orders/detail/";

	private static final String SHOP = "shop";

	private static final String SPECIAL = "special";

	private static final String SPECIALS = "specials";

	private static final String SPECIAL_OFFERS = "specialoffers";

	public static boolean isHome(final String url) {
		return UrlUtil.isHome(url);
	}

	public static boolean isPaymentPageThatRequiresNativeBrowser(final String lastUrl, final String url) {

		// A null on either side gives false; a new URL containing checkout/apppaymentrouter gives
		// true whatever came before; otherwise the previous URL must contain paymentrouter,
		// preview or /account/orders/detail/ and the new one ideal or dotpay.
		if ((lastUrl == null) || (url == null)) {
			return false;
		}

		if (url.contains(APP_PAYMENT_ROUTER)) {
			return true;
		}

		final boolean isPaymentRouter = lastUrl.contains(PAYMENT_ROUTER) || lastUrl.contains(PREVIEW) || lastUrl.contains(RETRY_PAYMENT);
		final boolean isSupportedPaymentProvider = url.contains(IDEAL) || url.contains(DOT_PAY);

		return isPaymentRouter && isSupportedPaymentProvider;
	}

	public static boolean isProductDetails(final String url) {
		boolean isProductDetailsUrl = false;
		if (!isCustomerPictures(url)) {
			final String path = UrlUtil.getPath(url);
			// Tests the last two characters of the path, or the whole path if it is two characters
			// or shorter: for "/p/123" the tail "23" parses as a number, so it counts as product
			// details unless the path contains "specials".
			int startIndex = 0;
			if (path.length() > 2) {
				startIndex = path.length() - 2;
			}
			isProductDetailsUrl = (NumberUtil.isNumeric(path.substring(startIndex)))
					&& (!path.contains(SPECIALS));
		}
		return isProductDetailsUrl;
	}

	public static boolean isSearch(final String url) {
		return url.contains(SEARCH);
	}

	public static boolean isUploadHowTo(final boolean showsPhotoActivity, final boolean canGoBack, final String url) {
		// True only with the photo activity shown and a non-null URL, and then only when the
		// WebView has no back history or the URL is a reorder upload URL, which needs both a
		// reorder path and "reorderapp".
		return showsPhotoActivity && (url != null) && (!canGoBack || isReorderUploadUrl(url));
	}

	private static boolean isCheckoutUrl(final String url) {
		return url.contains(CHECKOUT) || url.contains(CHECKOUT_PAYMENT_BELVEVEL)
				|| url.contains(CHECKOUT_PAYPAL);
	}

	private static boolean isCustomerPictures(final String url) {
		return url.contains(CUSTOMER_PICTURES);
	}

	private static boolean isReorderUploadUrl(final String url) {
		return isReorderUrl(url) && url.contains(REORDER_APP);
	}

	private static boolean isReorderUrl(final String url) {
		return url.contains(REORDERS_ACCOUNT) || url.contains(REORDERS_PRODUCT);
	}

	@Inject
	SessionController sessionController;

	@Inject
	WebViewController webViewController;

	public SectionsUtil() {
		Injector.inject(this);
	}

	public Section getSection(final boolean showsPhotoUpload) {
		final String url = webViewController.getUrl();
		Section section;
		// Order decides overlaps: a null URL or path gives DEFAULT, customer pictures come first,
		// product details precede shop, and the checkout overview and finish tests must precede
		// the general checkout test, since they also contain "checkout".
		if ((url == null) || (UrlUtil.getPath(url) == null)) {
			section = Section.DEFAULT;
		} else if (isCustomerPictures(url)) {
			section = Section.UPLOAD_PHOTO;
		} else if (isProductDetails(url)) {
			section = Section.PRODUCT_DETAILS;
		} else if (url.contains(CHECKOUT_OVERVIEW)) {
			section = Section.CHECKOUT_OVERVIEW;
		} else if (url.contains(CHECKOUT_FINISH)) {
			section = Section.CHECKOUT_FINISH;
		} else if (isCheckoutUrl(url)) {
			section = Section.CHECKOUT;
		} else if (url.contains(SHOP)) {
			section = Section.SHOP;
		} else if (url.contains(SPECIAL_OFFERS) || url.contains(SPECIAL)) {
			// A numeric path containing "specials", excluded from product details, lands here
			// unless an earlier test matched, because "specials" contains "special".
			section = Section.SPECIAL_OFFERS;
		} else if (isUploadHowTo(showsPhotoUpload, webViewController.canGoBack(), url)) {
			// Tried before REORDER because a reorder upload URL is also a reorder URL.
			section = Section.UPLOAD_HOWTO;
		} else if (isReorderUrl(url)) {
			// Checked before ACCOUNT because "account/orders/reorder" also contains "account".
			section = Section.REORDER;
		} else if (url.contains(ACCOUNT)) {
			section = Section.ACCOUNT;
		} else if (isSearch(url)) {
			section = Section.SEARCH;
		} else if (url.contains(BONUSPOINTS)) {
			section = Section.BONUS;
		} else if (url.contains(CONTENT)) {
			section = Section.SERVICE;
		} else if (url.equals(sessionController.getLoginUrl())) {
			// The login page matches only on exact equality with the session's login URL, and home
			// is tried last before the DEFAULT fallback.
			section = Section.LOGIN;
		} else if (isHome(url)) {
			section = Section.HOME;
		} else {
			section = Section.DEFAULT;
		}
		return section;
	}

}
