/*
 * Screen that shows web content in a WebView driven by the injected WebViewController. onCreate
 * sets the layout, injects fields, sets the toolbar title, shows a progress bar, hands the WebView
 * to the controller and then triggers loading. onErrorRetry repeats that loading step. The other
 * lifecycle overrides report each callback to the monitoring library before calling the
 * superclass.
 */
package de.belvevel.lib.photoupload;

import android.os.Bundle;
import android.webkit.WebView;

import de.belvevel.R;
import de.belvevel.lib.Injector;
import de.belvevel.lib.ui.BelvevelFragmentActivity;
import de.belvevel.lib.util.web.WebViewController;

import javax.inject.Inject;

public class PhotoUploadHowToActivity extends BelvevelFragmentActivity {
    @Inject
    WebViewController webViewController;

    @Override
    public void onErrorRetry() {
        initHowTo();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        com.dynatrace.android.callback.Callback.onCreate(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        // Injection must happen before webViewController is used below; until then the field is
        // null.
        Injector.inject(this);
        setToolbarTitleAndLogo(getString(R.string.Photoupload));

        showProgressLoadingBarDialog(true);
        final WebView webView = (WebView) findViewById(R.id.webview);
        // The controller must be initialised with this activity and the WebView before initHowTo
        // asks it to load anything.
        webViewController.init(this, webView);
        initHowTo();
    }

    private void initHowTo(){
        // The page choice rests entirely with the controller's showOrderHistory call; both
        // onCreate and the retry path use this method.
        webViewController.showOrderHistory();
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
    public void onResume() {
        com.dynatrace.android.callback.Callback.onResume(this);
        super.onResume();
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
