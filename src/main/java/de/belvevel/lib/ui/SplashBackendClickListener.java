/*
 * Click handler for the debug info text: it opens backend selection through the splash activity's
 * controller, wrapped in enter and exit calls to the monitoring library.
 */
package de.belvevel.lib.ui;

import android.view.View;

import com.dynatrace.android.callback.Callback;

class SplashBackendClickListener implements View.OnClickListener {
    final SplashActivity splashActivity;

    SplashBackendClickListener(final SplashActivity splashActivity) {
        this.splashActivity = splashActivity;
    }

    @Override
    public void onClick(View v) {
        Callback.onClick_ENTER(v);
        // backendDialogController is set only in debug builds, which are also the only builds
        // where this listener is attached.
        splashActivity.backendDialogController.startBackendSelection();
        Callback.onClick_EXIT();
    }
}
