/*
 * Robolectric tests of the home screen's WebView wiring: BelvevelWebViewClient's load, error,
 * timeout, SSL and interception callbacks, WebViewController's handling of relative and native
 * URLs, and the JavaScript bridge that reports user data and page titles. Before each test a
 * HomeActivity is started and the client, its controller and the interface registered as "android"
 * are taken from the shadow WebView. Robolectric's WebView loads nothing, so webView.getUrl()
 * gives the last URL handed to loadUrl, including javascript: URLs the client issues, and the
 * client's callbacks are invoked by hand in place of real page events.
 */
package de.belvevel.lib.util.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import de.belvevel.R;
import de.belvevel.lib.ShopTest;
import de.belvevel.lib.login.UserController;
import de.belvevel.lib.photoupload.PhotoUploadHowToActivity;
import de.belvevel.lib.ui.HomeActivity;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

public class WebViewTest extends ShopTest {

    private HomeActivity home;
    private WebView webView;
    private BelvevelWebViewClient client;
    private WebViewController controller;
    private BelvevelJavaScriptInterface javaScript;

    @Before
    public void openHome() throws Exception {
        home = startHome(false);
        webView = webView(home);
        // The client is read back from the shadow and cast, which fails if HomeActivity installs
        // another WebViewClient.
        client = (BelvevelWebViewClient) shadowOf(webView).getWebViewClient();
        controller = client.webViewController;
        // "android" is the name the interface is registered under for page scripts.
        javaScript = (BelvevelJavaScriptInterface) shadowOf(webView).getJavascriptInterface("android");
    }

    private static String latestAlertMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /**
     * Idling the main looper after the click runs whatever the button posted before the test
     * checks its effect.
     */
    private static void click(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pageStartShowsLoadingAndPageFinishRunsPageScriptsAndWritesTraces() throws Exception {
        // The dialog is hidden first so the next assertion shows that onPageStarted opened it.
        home.hideProgressLoadingDialog();
        client.onPageStarted(webView, backend.getUrl() + "/shop", null);
        assertTrue(home.isLoadingDialogShowing());

        // Loading the URL first makes it the WebView's current URL when onPageFinished runs.
        webView.loadUrl(backend.getUrl() + "/shop");
        client.onPageFinished(webView, backend.getUrl() + "/shop");
        assertFalse(home.isLoadingDialogShowing());
        // The last loadUrl is the page script that onPageFinished runs to close the search bar.
        assertEquals("javascript:$('#search').trigger('appCloseSearchBar');", webView.getUrl());
        // Traces are written to zp_traces.txt in the app's files directory.
        String traces = new String(Files.readAllBytes(new File(home.getFilesDir(), "zp_traces.txt").toPath()));
        assertTrue(traces.startsWith("USER AGENT"));
    }

    @Test
    public void loadErrorsShowTheirCodeRetryReloadsCloseKeepsTheScreen() {
        // The code after A3_ is the WebViewClient error number, -2 for ERROR_HOST_LOOKUP and -14
        // for ERROR_FILE_NOT_FOUND, while ERROR_TIMEOUT is spelled out as TIMEOUT.
        client.onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP, "", backend.getUrl());
        assertTrue(latestAlertMessage().endsWith("A3_-2"));
        client.onReceivedError(webView, WebViewClient.ERROR_TIMEOUT, "", backend.getUrl());
        assertTrue(latestAlertMessage().endsWith("A3_TIMEOUT"));
        client.onReceivedError(webView, WebViewClient.ERROR_FILE_NOT_FOUND, "", backend.getUrl());
        assertTrue(latestAlertMessage().endsWith("A3_-14"));

        // The negative button closes the dialog and leaves HomeActivity running.
        click(AlertDialog.BUTTON_NEGATIVE);
        assertFalse(home.isFinishing());
        // Retry opens a new HomeActivity with the failed URL as START_URL.
        click(AlertDialog.BUTTON_NEUTRAL);
        assertEquals(backend.getUrl(), shadowOf(home).getNextStartedActivity().getStringExtra(HomeActivity.START_URL));
    }

    @Test
    public void sslErrorShowsItsCodeAndCancelsTheLoad() {
        // A one-element array lets the anonymous handler record the call.
        final boolean[] cancelled = {false};
        SslErrorHandler handler = new SslErrorHandler() {
            @Override
            public void cancel() {
                cancelled[0] = true;
            }
        };
        // SSL_UNTRUSTED is 3, which gives A3_S_3; no certificate is needed for the message.
        client.onReceivedSslError(webView, handler, new SslError(SslError.SSL_UNTRUSTED, (SslCertificate) null, backend.getUrl()));
        assertTrue(latestAlertMessage().endsWith("A3_S_3"));
        assertTrue(cancelled[0]);
    }

    @Test
    public void timeoutShowsInfoOnlyWhileTheUrlIsStillLoading() {
        String url = backend.getUrl() + "/shop";
        // shouldOverrideUrlLoading records the URL as loading, and the timeout task is run at once
        // instead of waiting for its timer.
        client.shouldOverrideUrlLoading(webView, url);
        client.new LoadingWithTimeoutTask(url).run();
        AlertDialog info = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(info).getMessage().toString().endsWith("TIMEOUT"));

        // After onPageFinished for the same URL the task shows nothing, so the earlier dialog
        // stays the latest.
        client.shouldOverrideUrlLoading(webView, url);
        client.onPageFinished(webView, url);
        client.new LoadingWithTimeoutTask(url).run();
        assertSame(info, ShadowAlertDialog.getLatestAlertDialog());

        // the WebView loads no URL that is handled natively, so none times out
        client.shouldOverrideUrlLoading(webView, "tel:+493012345678");
        client.new LoadingWithTimeoutTask("tel:+493012345678").run();
        assertSame(info, ShadowAlertDialog.getLatestAlertDialog());

        // a load error stops the timer while its task is already running
        client.shouldOverrideUrlLoading(webView, url);
        client.onReceivedError(webView, WebViewClient.ERROR_CONNECT, "", url);
        // No assertion follows; the task only has to run without failing after the error.
        client.new LoadingWithTimeoutTask(url).run();
    }

    @Test
    public void paymentPagesOpenInTheExternalBrowserAndNativeUrlsAreHandledNatively() {
        // The payment page is loaded first so it is the current page when the router URL is
        // requested.
        webView.loadUrl(backend.getUrl() + "/checkout/payment");
        // True keeps the URL out of the WebView; it goes to an ACTION_VIEW intent for the external
        // browser.
        assertTrue(client.shouldOverrideUrlLoading(webView, backend.getUrl() + "/checkout/apppaymentrouter"));
        Intent browser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(backend.getUrl() + "/checkout/apppaymentrouter", browser.getDataString());

        // An ordinary shop page returns false and stays in the WebView.
        assertFalse(client.shouldOverrideUrlLoading(webView, backend.getUrl() + "/shop"));
        assertTrue(client.shouldOverrideUrlLoading(webView, "native://photoupload"));
        ShadowActivity.IntentForResult howTo = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(PhotoUploadHowToActivity.class.getName(), howTo.intent.getComponent().getClassName());
        assertEquals(WebViewController.SHOW_UPLOAD_HOWTO, howTo.requestCode);
    }

    @Test
    public void optimizelyRequestsAreAnsweredEmpty() {
        // Optimizely requests get an empty text/css response with no data; any other URL gets
        // null, so the WebView fetches it itself.
        WebResourceResponse empty = client.shouldInterceptRequest(webView, "https://cdn.optimizely.com/js/1.js");
        assertEquals("text/css", empty.getMimeType());
        assertNull(empty.getData());
        assertNull(client.shouldInterceptRequest(webView, backend.getUrl() + "/shop"));
    }

    @Test
    public void nativeAndRelativeUrlsLoad() {
        // tel: opens the dialer and mailto: a chooser instead of loading in the WebView.
        controller.loadRelativeUrl("tel:+493012345678");
        assertEquals(Intent.ACTION_DIAL, shadowOf(home).getNextStartedActivity().getAction());
        controller.loadRelativeUrl("mailto:service@belvevel.de");
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(home).getNextStartedActivity().getAction());
        controller.loadRelativeUrl("app://open-dialog/?id=/content/service");
        assertEquals(backend.getUrl() + "/content/service", webView.getUrl());
        controller.loadRelativeUrl("/shop/garden");
        assertEquals(backend.getUrl() + "/shop/garden", webView.getUrl());

        // The root path restarts HomeActivity and finishes the current one rather than loading in
        // place.
        controller.loadRelativeUrl("/");
        assertEquals(HomeActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertTrue(home.isFinishing());
    }

    @Test
    public void cameraWaitsForTheLoginAndRunsOnceUserDataReportsIt() {
        Uri output = Uri.parse("file:///sdcard/Pictures/Belvevel/belvevel_1.jpg");
        // Without a login the camera start loads the login page first and keeps a redirect
        // pending.
        controller.startCamera(output);
        assertEquals(controller.sessionController.getLoginUrl(), webView.getUrl());
        assertTrue(controller.hasRedirectUrl());

        // User data with a user name and password stores the credentials, marks the session logged
        // in and runs the pending camera start: an ACTION_IMAGE_CAPTURE intent with the given
        // output URI and request code CAMERA_PICTURE, after which no redirect remains.
        javaScript.updateUserData("{\"result\": {\"userName\": \"" + USER + "\", \"password\": \"" + PASSWORD
                + "\", \"basketCount\": 2}}");
        assertEquals(USER, new UserController().getUserName());
        assertTrue(controller.sessionController.isLoggedIn());
        ShadowActivity.IntentForResult camera = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        assertEquals(output, camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        assertEquals(WebViewController.CAMERA_PICTURE, camera.requestCode);
        assertFalse(controller.hasRedirectUrl());

        // A result without a user name logs out and clears the stored name to "".
        javaScript.updateUserData("{\"result\": {\"basketCount\": 0}}");
        assertEquals("", new UserController().getUserName());
        assertFalse(controller.sessionController.isLoggedIn());

        // Null, empty and cut-off JSON must not throw and leave the session logged out.
        javaScript.updateUserData(null);
        javaScript.updateUserData("");
        javaScript.updateUserData("{\"result\": ");
        assertFalse(controller.sessionController.isLoggedIn());
    }

    @Test
    public void pageTitleGoesToTheProductTitleOrTheToolbarBySection() {
        // On a product page the title goes to product_title, with the HTML entity &amp; unescaped
        // to &.
        webView.loadUrl(backend.getUrl() + "/shop/tulips/12345");
        javaScript.setActivityTitle("Tulip &amp; Co");
        TextView productTitle = (TextView) home.findViewById(R.id.product_title);
        assertEquals(View.VISIBLE, productTitle.getVisibility());
        assertEquals("Tulip & Co", productTitle.getText().toString());

        // On a service page the product title is hidden and the toolbar shows the title instead.
        webView.loadUrl(backend.getUrl() + "/content/service");
        javaScript.setActivityTitle("Service");
        assertEquals(View.GONE, productTitle.getVisibility());
        assertEquals("Service", ((Toolbar) home.findViewById(R.id.toolbar)).getTitle().toString());
    }

    @Test
    public void barcodeScanAsksForTheCameraWithCodeZeroAndLoadsTheScannedEan() {
        controller.loadRelativeUrl("native://barcode");
        assertEquals(0, shadowOf(home).getLastRequestedPermission().requestCode);
        // Removes any started-for-result intent queued so far, so the next read returns the scan
        // started after the grant.
        shadowOf(home).getNextStartedActivityForResult();

        // A resolver entry for the zxing SCAN intent makes that intent resolve when the permission
        // is granted below.
        ResolveInfo scanner = new ResolveInfo();
        scanner.activityInfo = new ActivityInfo();
        scanner.activityInfo.packageName = "com.google.zxing.client.android";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent("com.google.zxing.client.android.SCAN").addCategory(Intent.CATEGORY_DEFAULT), scanner);
        home.onRequestPermissionsResult(0, new String[] {"android.permission.CAMERA"},
                new int[] {PackageManager.PERMISSION_GRANTED});
        ShadowActivity.IntentForResult scan = shadowOf(home).getNextStartedActivityForResult();
        assertEquals("com.google.zxing.client.android.SCAN", scan.intent.getAction());

        // A successful result carrying SCAN_RESULT loads a search for the scanned EAN.
        home.onActivityResult(scan.requestCode, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "4006381333931"));
        assertEquals(backend.getUrl() + "/esearch.htm#q=4006381333931", webView.getUrl());
    }
}
