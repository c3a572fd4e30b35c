/*
 * Base WebView client that ties page loading to the activity's progress and error dialogs and to
 * the search bar and web view controllers. It watches each navigation with a 30-second timeout.
 * shouldOverrideUrlLoading records the URL as pending and schedules a timer, and a page finish or
 * an overridden load clears both. The timer task shows a timeout notice only if that same URL is
 * still pending. The timer and pending URL are static, so all instances share one timeout.
 */
package de.belvevel.lib.util.web;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.support.annotation.NonNull;
import android.util.Log;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import de.belvevel.R;
import de.belvevel.lib.ErrorCode;
import de.belvevel.lib.Injector;
import de.belvevel.lib.ui.BelvevelFragmentActivity;
import de.belvevel.lib.util.SearchBarController;
import de.belvevel.lib.util.SectionsUtil;
import de.belvevel.lib.util.debug.TraceWriter;

import java.util.Timer;
import java.util.TimerTask;

import javax.inject.Inject;

public abstract class BelvevelWebViewClient extends WebViewClient {
    private static final String TAG = BelvevelWebViewClientImpl.class.getName();

    /**
     * Milliseconds before a pending navigation counts as timed out: 30000 ms is 30 seconds.
     */
    private static final int TIMEOUT = 30000;
    /**
     * Static, so all clients share at most one running timer.
     */
    private static Timer timer;
    /**
     * Holds the last URL passed to shouldOverrideUrlLoading until a page finishes or the load is
     * overridden.
     */
    private static String pendingUrl = null;

    private final BelvevelFragmentActivity mainActivity;

    @Inject
    SearchBarController searchBarController;
    @Inject
    WebViewController webViewController;

    public BelvevelWebViewClient(BelvevelFragmentActivity mainActivity) {
        this.mainActivity = mainActivity;
        // Sets searchBarController and webViewController before any callback can use them.
        Injector.inject(this);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // With the pending URL cleared, a timer task that still runs finds no match and only logs.
        pendingUrl = null;
        stopTimeout();
        super.onPageFinished(view, url);
        mainActivity.onLoadFinished();
        webViewController.onPageFinished();
        searchBarController.onPageFinished(url);

        Thread thread = new Thread(new TraceWriter(mainActivity));
        thread.run();
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);

        mainActivity.showProgressLoadingBarDialog(true);
        //disable HW Acceleration
        final boolean enableHWAcceleration = view.getResources().getBoolean(R.bool.enable_hw_acceleration);
        // Switches to a software layer only when the resource flag turns acceleration off and the
        // view is currently accelerated; otherwise the layer type is left unchanged.
        if (!enableHWAcceleration && view.isHardwareAccelerated()) {
            view.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
        }
    }

    @Override
    public void onReceivedError(final WebView view, final int errorCode, final String description, final String failingUrl) {
        Log.e("connection error", "onReceivedError old");
        handleError(errorCode);
    }

    /**
     * The body is empty, so super isn't called and the handler gets neither a proceed nor a cancel
     * call here.
     */
    @Override
    public void onReceivedHttpAuthRequest(WebView view, @NonNull HttpAuthHandler handler, String host, String realm) {
    }

    @Override
    public void onReceivedSslError(WebView view, @NonNull SslErrorHandler handler, SslError error) {
        mainActivity.hideProgressLoadingDialog();
        Log.e("connection error", "webview, code:" + error.getPrimaryError());
        // Builds the code from the webview action, the SSL marker and the primary error; show is
        // false here, unlike the true that handleError passes.
        showErrorActionOnMainThread(ErrorCode.ACTION_WEBVIEW + ErrorCode.ERROR_SSL + error.getPrimaryError(), false);
        // Cancelling the handler stops the load instead of accepting the certificate.
        handler.cancel();
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        boolean shouldOverride = false;

        pendingUrl = url;
        // Each navigation restarts the shared timer for this URL, replacing any earlier one.
        startTimeout(url);

        String href = WebUtil.makeHttpsScheme(view, url);

        // A page for which the payment check holds is opened through an ACTION_VIEW intent and
        // kept out of the WebView; otherwise WebViewController decides whether to take over the
        // load.
        if (SectionsUtil.isPaymentPageThatRequiresNativeBrowser(view.getUrl(), href)) {
            mainActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(href)));
            shouldOverride = true;
        } else {
            shouldOverride = webViewController.loadNative(href);
        }
        if (shouldOverride) {
            // The WebView does not load an overridden URL, so no page finish ends its timeout.
            pendingUrl = null;
            stopTimeout();
        }
        return shouldOverride;
    }

    void showErrorActionOnMainThread(final String errorCode, final boolean show) {
        // Stopping the timer first keeps a timer task from adding a timeout notice on top of the
        // error; runOnUiThread lets callbacks from any thread update the UI.
        stopTimeout();
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mainActivity.showConnectionError(errorCode, show);
            }
        });
    }

    /**
     * Unlike the error variant, this leaves the timer running.
     */
    void showInfoOnMainThread(final String errorCode) {
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mainActivity.showInfo(errorCode);
            }
        });
    }

    @SuppressWarnings("deprecation")
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {

        // True means the requests are blocked; the matching URLs get an empty CSS response.
        final boolean disableOptimizely = view.getContext().getResources().getBoolean(R.bool.disable_optimizely);

        // This is a substring match, so the domain anywhere in the URL, path or query included,
        // blocks the request; the null data stream gives an empty body.
        if (disableOptimizely && url.contains("optimizely.com")) {
            return new WebResourceResponse("text/css", "UTF-8", null);
        } else {
            return super.shouldInterceptRequest(view, url);
        }
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        return super.shouldInterceptRequest(view, request);
    }

    public BelvevelFragmentActivity getMainActivity() {
        return mainActivity;
    }

    private synchronized void startTimeout(String url) {
        if (timer != null) {
            // A cancelled Timer discards its scheduled task and cannot schedule again, so a new
            // Timer is created each time.
            timer.cancel();
        }
        timer = new Timer();
        timer.schedule(new LoadingWithTimeoutTask(url), TIMEOUT);
    }

    private synchronized void stopTimeout() {
        // Nulling the field tells startTimeout that no timer is running; calling this with no
        // timer does nothing.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    private void handleError(int errorCode) {
        Log.e("connection error", "webview, code:" + errorCode);
        /*
        WebViewClient.ERROR_AUTHENTICATION User authentication failed on server
        WebViewClient.ERROR_BAD_URL Malformed URL
        WebViewClient.ERROR_CONNECT Failed to connect to the server
        WebViewClient.ERROR_FAILED_SSL_HANDSHAKE Failed to perform SSL handshake
        WebViewClient.ERROR_FILE Generic file error
        WebViewClient.ERROR_FILE_NOT_FOUND File not found
        WebViewClient.ERROR_HOST_LOOKUP Server or proxy hostname lookup failed
        WebViewClient.ERROR_IO Failed to read or write to the server
        WebViewClient.ERROR_PROXY_AUTHENTICATION User authentication failed on proxy
        WebViewClient.ERROR_REDIRECT_LOOP Too many redirects
        WebViewClient.ERROR_TIMEOUT Connection timed out
        WebViewClient.ERROR_UNKNOWN Generic error
        WebViewClient.ERROR_UNSUPPORTED_AUTH_SCHEME Unsupported authentication scheme (not basic or digest)
        WebViewClient.ERROR_UNSUPPORTED_SCHEME
        */
        if (errorCode >= WebViewClient.ERROR_IO) {
            // WebViewClient error codes are negative and ERROR_TIMEOUT (-8) lies below ERROR_IO
            // (-7), so -1 to -7 land here; only the timeout gets HTTP_TIMEOUT, and every other
            // code is appended as it is.
            showErrorActionOnMainThread(ErrorCode.ACTION_WEBVIEW + errorCode, true);
        } else if (errorCode == WebViewClient.ERROR_TIMEOUT) {
            // Uses the same HTTP_TIMEOUT code that the timer task shows.
            showErrorActionOnMainThread(ErrorCode.ACTION_WEBVIEW + ErrorCode.HTTP_TIMEOUT, true);
        } else {
            showErrorActionOnMainThread(ErrorCode.ACTION_WEBVIEW + errorCode, true);
        }
    }

    /**
     * Inner class, so it can read the static pendingUrl and call the outer client's helpers.
     */
    class LoadingWithTimeoutTask extends TimerTask {
        private String url = null;

        public LoadingWithTimeoutTask(String url) {
            this.url = url;
            Log.d(TAG, "connection: started timer for " + url);
        }

        @Override
        public void run() {
            Log.d(TAG, "connection: load timeout for");
            // Runs on the timer thread and acts only if no finish or newer navigation has changed
            // pendingUrl. Example: load A, then B within 30 s; B's startTimeout cancels A's timer,
            // and if A's task runs anyway, pendingUrl is B, so only the log below runs.
            if (pendingUrl != null && pendingUrl.equals(url)) {
                Log.d(TAG, "connection: showing dialog for url: " + url);
                showInfoOnMainThread(ErrorCode.HTTP_TIMEOUT);
                this.cancel();
                // Drops the shared timer so the next navigation starts a fresh one.
                stopTimeout();
            } else {
                Log.d(TAG, "connection: different urls for timer! url= " + url + " pageload= " + pendingUrl);
            }
        }
    }
}
