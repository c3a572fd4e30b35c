/*
 * Main screen: a WebView driven by WebViewController, with the URL to load chosen on each resume.
 * The START_URL extra is used when its host matches the base URL's host. Otherwise an app-scheme
 * deep link is combined with the base URL, and failing that the base URL itself is used. lastUrl
 * holds what was last loaded, survives saving and restoring state, keeps a resume from reloading
 * the same URL, and is handed to loadHome on error retry.
 */
package de.belvevel.lib.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Window;
import android.webkit.WebView;

import de.belvevel.R;
import de.belvevel.lib.Injector;
import de.belvevel.lib.api.UrlUtil;
import de.belvevel.lib.util.debug.TraceEntry;
import de.belvevel.lib.util.debug.TraceWriter;
import de.belvevel.lib.util.web.WebUtil;
import de.belvevel.lib.util.web.WebViewController;

import javax.inject.Inject;

public class HomeActivity extends BelvevelFragmentActivity implements ErrorRetryDelegate{

    /**
     * Intent extra key for a URL to open; it is ignored unless its host equals the base URL's
     * host.
     */
    public static final String START_URL = "startURL";
    /**
     * Bundle key under which lastUrl is saved and restored.
     */
    private static final String LAST_URL = "lastUrl";

    @Inject
    WebViewController webViewController;

    /**
     * Null until the first load or a restore; compared with the chosen URL on every resume.
     */
    private String lastUrl;

    @Override
    public void onDestroy() {
        super.onDestroy();
        hideProgressLoadingDialog();
    }

    @Override
    public void onErrorRetry() {
        // lastUrl may still be null here if no URL has been loaded yet.
        loadHome(lastUrl);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // requestFeature has to run before setContentView, or the platform throws.
        getWindow().requestFeature(Window.FEATURE_PROGRESS);
        com.dynatrace.android.callback.Callback.onCreate(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        // Injection must come before webViewController is used a few lines below.
        Injector.inject(this);
        setToolbarTitleAndLogo(null);

        final WebView webView = showProgressAndFindWebview();
        webViewController.init(this, webView);

        // The user agent is only written as a start and finish trace pair.
        String userAgent = webView.getSettings().getUserAgentString();

        TraceWriter.addTrace(TraceEntry.TraceStart("USER AGENT" + userAgent));
        TraceWriter.addTrace(TraceEntry.TraceFinish("USER AGENT" + userAgent));
    }

    @Override
    protected void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restore runs after onCreate and before onResume. The restored lastUrl is therefore in
        // place when loadStartUrl compares against it, and an unchanged URL is not loaded again.
        webViewController.restore(savedInstanceState);
        lastUrl = savedInstanceState.getString(LAST_URL);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        webViewController.save(outState);
        outState.putString(LAST_URL, lastUrl);
    }

    @Override
    protected void onResume() {
        com.dynatrace.android.callback.Callback.onResume(this);
        super.onResume();
        // Runs on every resume, including the first; loadStartUrl compares against lastUrl so the
        // same intent loads only once.
        loadStartUrl(getIntent());
    }

    private String getUrlFromDeeplinkOrUseBaseUrl(final Intent intent) {
        final Uri data = intent.getData();

        // parse data, or use as default
        final String url;
        // Only URIs whose scheme equals the app_scheme string resource count as deep links; any
        // other data is ignored.
        if ((data != null) && isUriSchemeAppScheme(data.getScheme())) {
            final String deeplinkUrl = WebUtil.buildUrl(UrlUtil.getBaseUrl(), data.getEncodedSchemeSpecificPart());
            // A deep link that resolves to another host falls back to the base URL, so deep links
            // only open pages on the base host.
            url = isBaseUrlHost(deeplinkUrl) ? deeplinkUrl : UrlUtil.getBaseUrl();
        } else {
            url = UrlUtil.getBaseUrl();
        }
        return url;
    }

    private boolean isBaseUrlHost(final String url) {
        final String host = Uri.parse(url).getHost();
        final String baseHost = Uri.parse(UrlUtil.getBaseUrl()).getHost();
        // The comparison ignores case. A URL with no host Uri can find, such as a relative path,
        // gives false.
        return host != null && host.equalsIgnoreCase(baseHost);
    }

    private boolean isUriSchemeAppScheme(final String uriScheme) {
        // Calling equals on the resource string makes a null scheme simply return false.
        return getResources().getString(R.string.app_scheme).equals(uriScheme);
    }

    private WebView showProgressAndFindWebview() {
        showProgressLoadingBarDialog(true);
        return (WebView) findViewById(R.id.webview);
    }

    private void loadStartUrl(final Intent intent) {
        String startUrl = intent.getStringExtra(START_URL);
        // An empty extra, or one on a different host, falls through to the deep link or base URL.
        // For example, a START_URL on another host is dropped.
        if (TextUtils.isEmpty(startUrl) || !isBaseUrlHost(startUrl)) {
            startUrl = getUrlFromDeeplinkOrUseBaseUrl(intent);
        }
        // The URL is loaded only when it differs from lastUrl, which is updated first so the next
        // resume sees it.
        if (!startUrl.equals(lastUrl)) {
            lastUrl = startUrl;
            webViewController.loadUrl(startUrl);
        }
    }

    @Override
    public void onPause() {
        com.dynatrace.android.callback.Callback.onPause(this);
        super.onPause();
    }

    @Override
    public void onPostCreate(Bundle bundle) {
        com.dynatrace.android.callback.Callback.onPostCreate(this);
        super.onPostCreate(bundle);
    }

    @Override
    public void onPostResume() {
        com.dynatrace.android.callback.Callback.onPostResume(this);
        super.onPostResume();
    }

    @Override
    public void onRestart() {
        com.dynatrace.android.callback.Callback.onRestart(this);
        super.onRestart();
    }

    @Override
    public void onStart() {
        com.dynatrace.android.callback.Callback.onStart(this);
        super.onStart();
    }

    @Override
    public void onStop() {
        com.dynatrace.android.callback.Callback.onStop(this);
        super.onStop();
    }
}
