/*
 * Drives the shared WebView. init stores the activity and, for a non-null WebView, configures it
 * with JavaScript, the "android" JavaScript interface, a web view client, progress reporting and a
 * download handler. loadRelativeUrl routes in-app navigation: empty or "/" goes home, URLs
 * containing the logout URL run the logout, loadNative turns native and app links into intents or
 * activities, and anything else loads as an absolute URL. Login-gated targets pass through
 * doLoginOrLoadRelative, which parks the target in redirectUrl until redirectIfPossible loads it.
 * Several methods use webView and activity without a null check, so init must come first.
 */
package de.belvevel.lib.util.web;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.ConsoleMessage;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import de.belvevel.lib.Injector;
import de.belvevel.lib.api.UrlUtil;
import de.belvevel.lib.login.SessionController;
import de.belvevel.lib.ui.BelvevelFragmentActivity;
import de.belvevel.lib.util.IntentUtil;
import de.belvevel.lib.util.PermissionUtil;

import javax.inject.Inject;

/**
 * Controller for the shared WebView.
 */
public class WebViewController {

	private static final String TAG = WebViewController.class.getName();

	/**
	 * This URL triggers a native image upload.
	 */
	public static final String NATIVE_PHOTO_UPLOAD_URL = "native://photoupload";

	/**
	 * This URL triggers the barcode scanning.
	 */
	public static final String NATIVE_BARCODE_URL = "native://barcode";

	/**
	 * This URL opens the camera to take a photo.
	 */
	private static final String NATIVE_TAKE_PHOTO_URL = "native://take_photo";

	/**
	 * This URL opens the gallery to choose a picture.
	 */
	private static final String NATIVE_CHOOSE_GALLERY_URL = "native://choose_gallery";

	/**
	 * Request codes passed with startActivityForResult so the returned results can be told apart.
	 */
	public static final int CAMERA_PICTURE = 1;
	public static final int GALLERY_PICTURE = 2;
	public static final int DO_UPLOAD = 3;
	public static final int SHOW_UPLOAD_HOWTO = 4;

	private BelvevelFragmentActivity activity;

	/**
	 * Stored by startCamera and handed to the camera intent by startCameraIntent, so it survives a
	 * login detour before the camera opens.
	 */
	private Uri imageUri;

	private WebView webView;

	/**
	 * Non-null while a login-gated URL waits for redirectIfPossible; hasRedirectUrl exposes this
	 * state to the JavaScript interface.
	 */
	private String redirectUrl;

	@Inject
	SessionController sessionController;

	public WebViewController() {
		super();
		Injector.inject(this);
	}

	public boolean canGoBack() {
		return webView.canGoBack();
	}

	public String getUrl() {
		return webView == null ? null : webView.getUrl();
	}

	public void goBackToProduct() {
		if (webView != null) {
			// The step count is negative, giving the distance back to the nearest product page in
			// the history, or 0 when none is found.
			webView.goBackOrForward(WebUtil.getLastOpenedProductSteps(webView));
		}
	}

	public boolean handleBackSteps() {
		boolean success;
		// Go back in the web history if there is any
		if (webView != null && webView.canGoBack()) {
			webView.goBack();
			success = true;
		} else {
			// No web page history, let the caller handle the back step
			success = false;
		}
		return success;
	}

	public boolean hasRedirectUrl() {
		return redirectUrl != null;
	}

	public void hideSearchBar() {
		webView.loadUrl("javascript:$('#search').trigger('appCloseSearchBar');");
	}

	public void init(BelvevelFragmentActivity activity, WebView webView) {
		this.activity = activity;
		// A null WebView keeps the previous view and its settings, while the activity is still
		// replaced.
		if (webView != null) {
			this.webView = webView;
			initWebView(); // init every time activity is created again
		}
	}

	public boolean loadNative(String relativeUrl) {
		boolean success = true;
		if (relativeUrl.startsWith(NATIVE_PHOTO_UPLOAD_URL)) {
			showUploadGuide();
		} else if (relativeUrl.startsWith(NATIVE_BARCODE_URL)) {
			startScan();
		} else if (relativeUrl.startsWith(NATIVE_TAKE_PHOTO_URL)) {
			startCameraIntent();
		} else if (relativeUrl.startsWith(NATIVE_CHOOSE_GALLERY_URL)) {
			startGalleryIntent();
		} else if (relativeUrl.startsWith("app://open-dialog/?id=")) {
			int pos = relativeUrl.indexOf('=');
			loadRelativeUrl(relativeUrl.substring(pos + 1));
		} else if (relativeUrl.contains("tel:")) {
			activity.startActivity(IntentUtil.buildDialIntent(Uri
					.parse(relativeUrl)));
		} else if (relativeUrl.contains("mailto:")) {
			activity.startActivity(Intent.createChooser(
					IntentUtil.buildMailIntent(relativeUrl), ""));
		} else {
			success = false;
		}
		return success;
	}

	public void loadRelativeUrl(String relativeUrl) {
		if (TextUtils.isEmpty(relativeUrl) || "/".equals(relativeUrl)) {
			activity.loadHome();
		} else {

			// The logout check runs before native handling, so a URL containing the logout URL
			// never reaches the WebView.
			if (relativeUrl.contains(sessionController.getLogoutUrl())) {
				doLogout();
			} else if (loadNative(relativeUrl)) {
			} else {
				webView.loadUrl(UrlUtil.getAbsoluteUrl(relativeUrl));
				activity.scrollToTop();
			}
		}
	}

	public void loadUrl(String url) {
		webView.loadUrl(url);
	}

	public void onPageFinished() {
		// It is necessary to always focus the web view, otherwise the keyboard
		// is not always opened on text field click (search field especially).
		webView.requestFocus();
		// ask the page to send the user data to the JavaScript interface
		webView.loadUrl("javascript:if(typeof belvevel != 'undefined') belvevel.hybrid.getUserData()");

		// The trimmed inner HTML of mobilePageTitle reaches
		// BelvevelJavaScriptInterface.setActivityTitle through the "android" name registered in
		// initWebView.
		webView.loadUrl("javascript:window.android.setActivityTitle(document.getElementById('mobilePageTitle').innerHTML.trim())");
	}

	public void redirectIfPossible() {
		if (redirectUrl != null) {
			// The stored URL loads without another login check and is then cleared, so the
			// redirect happens once.
			loadRelativeUrl(redirectUrl);
			redirectUrl = null;
		}
	}

	public void restore(Bundle savedInstanceState) {
		webView.restoreState(savedInstanceState);
	}

	public void save(Bundle outState) {
		webView.saveState(outState);
	}

	public void showCart() {
		loadRelativeUrl(sessionController.getBasketUrl());
	}

	public void showKeyboard() {
		activity.showKeyboard(webView);
	}

	public void showOrderHistory() {
		doLoginOrLoadRelative(sessionController.getOrderHistoryUrl());
	}

	public void showSearchBar() {
		webView.loadUrl("javascript:$('#search').trigger('appOpenSearchBar');");
		activity.scrollToTop();
	}

	/**
	 * The Uri must be stored first: after a login, redirectIfPossible reaches startCameraIntent
	 * through loadNative and reads it there.
	 */
	public void startCamera(Uri imageUri) {
		this.imageUri = imageUri;
		doLoginOrLoadRelative(NATIVE_TAKE_PHOTO_URL);
	}

	public void startEANSearch(String contents) {
		// The scanned contents are appended directly to the session's scan URL and routed like any
		// relative URL.
		loadRelativeUrl(sessionController.getApiScanUrl().concat(contents));
	}

	public void startGallery() {
		doLoginOrLoadRelative(NATIVE_CHOOSE_GALLERY_URL);
	}

	public void startPhotoUpload() {
		showUploadGuide();
	}

	public void startPhotoUpload(String imagePath) {

		// The path comes from the WebView history, and it is null when no history entry qualifies
		// as a product page.
		String productPath = WebUtil.getLastOpenedProductUrl(webView);
		activity.startActivityForResult(IntentUtil.buildPhotoUploadIntent(activity, productPath,
				imagePath), DO_UPLOAD);
	}

	private void doLoginOrLoadRelative(String url) {
		if (sessionController.isLoggedIn()) {
			loadRelativeUrl(url);
		} else {
			// A logged-out user gets the login page, with the target kept in redirectUrl for
			// redirectIfPossible.
			redirectUrl = url;
			loadRelativeUrl(sessionController.getLoginUrl());
		}
	}

	private void doLogout() {
		// The progress dialog goes up before the logout call; the callback then shows a server
		// error or loads the home URL it is given.
		activity.showProgressLoadingBarDialog(true);
		sessionController.doLogout(new SessionController.LogoutCallback() {

			@Override
			public void failure(String errorCode) {
				Log.e("connection error", "logout, error code:" + errorCode);
				activity.showServerError(errorCode);
			}

			@Override
			public void success(String url) {
				activity.loadHome(url);
			}

		});
	}

	@SuppressLint({ "AddJavascriptInterface", "SetJavaScriptEnabled" })
	private void initWebView() {

		webView.getSettings().setJavaScriptEnabled(true);

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			webView.getSettings().setSavePassword(false);
		}

		// LOAD_NO_CACHE makes every load use the network, not the WebView cache.
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);

		// The "android" name is what the javascript: URLs in onPageFinished call as
		// window.android.
		webView.addJavascriptInterface(new BelvevelJavaScriptInterface(activity),
				"android");
		webView.setWebViewClient(new BelvevelWebViewClientImpl(activity));

		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onConsoleMessage(@NonNull ConsoleMessage consoleMessage) {
				// Returning true marks console messages as handled, so the WebView does not log
				// them itself.
				return true;
			}

			@Override
			public void onProgressChanged(WebView view, int progress) {
				Log.d(TAG, "prog=" + progress);
				activity.setLoadingProgress(progress);
			}

		});

		webView.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype,
					long contentLength) {
				activity.startActivity(IntentUtil.buildDownloadIntent(Uri.parse(url)));
			}
		});

		// Initial scale 1 with overview mode and a wide viewport shows pages zoomed out to the
		// screen width.
		webView.setInitialScale(1);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setUseWideViewPort(true);
	}

	private void showUploadGuide() {
		activity.startActivityForResult(IntentUtil.buildUploadGuideIntent(activity),
				SHOW_UPLOAD_HOWTO);
	}

	private void startCameraIntent() {
		activity.startActivityForResult(IntentUtil.buildCameraIntent(imageUri),
				CAMERA_PICTURE);
	}

	private void startGalleryIntent() {
		activity.startActivityForResult(IntentUtil.buildGalleryIntent(),
				GALLERY_PICTURE);
	}

	private void startScan() {
		if (PermissionUtil.requestPermissionsForScanner(activity)) {
			activity.startScan();
		}
	}

}
