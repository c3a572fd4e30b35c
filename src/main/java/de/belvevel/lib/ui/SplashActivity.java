/*
 * Startup screen that performs the initial login before moving on. Each resume and each error
 * retry calls start. Unless the debug backend dialog is open, start shows a progress bar and asks
 * SessionController for the initial login. LoginCallback then either stores the session, starts
 * the home intent and finishes, or clears stored credentials and session cookies and calls start
 * again. Debug builds also show the version and backend domain; tapping that text opens backend
 * selection, and choosing a backend schedules a delayed start of a new splash screen.
 */
package de.belvevel.lib.ui;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.dynatrace.android.agent.Dynatrace;

import de.belvevel.BuildConfig;
import de.belvevel.R;
import de.belvevel.lib.ErrorCode;
import de.belvevel.lib.Injector;
import de.belvevel.lib.api.UrlUtil;
import de.belvevel.lib.api.model.Status;
import de.belvevel.lib.login.CookieUtil;
import de.belvevel.lib.login.SessionController;
import de.belvevel.lib.login.UserController;
import de.belvevel.lib.ui.util.BackendDialogController;
import de.belvevel.lib.util.IntentUtil;

import javax.inject.Inject;

import retrofit.RetrofitError;

public class SplashActivity extends BelvevelFragmentActivity {

    private static final String TAG = SplashActivity.class.getName();
    /**
     * Wait in milliseconds before a new splash is started after a backend is chosen.
     */
    private static final int DELAY_MILLIS = 2000;
    @Inject
    SessionController sessionController;
    @Inject
    UserController userController;
    /**
     * Created only in debug builds and null otherwise; every check treats null as no backend
     * dialog shown.
     */
    BackendDialogController backendDialogController;

    @Override
    public void onErrorRetry() {
        start();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // The window feature has to be requested before any content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        com.dynatrace.android.callback.Callback.onCreate(this);
        super.onCreate(savedInstanceState);

        // Injection happens here, before onResume calls start, which needs sessionController.
        Injector.inject(this);
        setContentView(R.layout.activity_splash);
        if (BuildConfig.DEBUG) {
            showDebugInfo();
            backendDialogController = new BackendDialogController(this, new SplashRestartCallback(this));
            // Tapping the debug text opens backend selection through backendDialogController,
            // which exists only in this branch.
            findViewById(R.id.debug_info).setOnClickListener(new SplashBackendClickListener(this));
        }

        Dynatrace.enableCrashReporting(true);
        Dynatrace.startup(this, getString(R.string.app_name), UrlUtil.getUrl(), true, null);
    }

    @Override
    protected void onResume() {
        com.dynatrace.android.callback.Callback.onResume(this);
        super.onResume();
        start();
    }

    @NonNull
    private String getVersionNumber() {
        // Gives text such as the version name after "v. ", then a newline, then the domain of the
        // current backend URL.
        return "v. " + BuildConfig.VERSION_NAME + "\n" + UrlUtil.getURLDomain(UrlUtil.getUrl());
    }

    private boolean isUsernameCredentialOrSessionError(final Status status) {
        // Status error codes 1 and -1 count as credential or session errors; a null status does
        // not.
        return status != null && (status.getErrorCode() == 1 || status.getErrorCode() == -1);
    }

    private void proceed() {
        hideProgressLoadingDialog();
        // finish removes the splash from the back stack once home is started.
        startActivity(IntentUtil.buildHomeIntent(this, null));
        finish();
    }

    final void restartActivityDelayed() {
        // new Handler() binds to the calling thread's looper, so this must run on a thread that
        // has one, such as the main thread.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startActivity(IntentUtil.buildSplashIntent(getApplicationContext()));
            }
        }, DELAY_MILLIS);
    }

    private void showDebugInfo() {
        final TextView textViewVersionNumber = ButterKnife.findById(this, R.id.debug_info);
        textViewVersionNumber.setVisibility(View.VISIBLE);
        textViewVersionNumber.setText(getVersionNumber());
    }

    final void start() {
        // While the backend dialog is open no login starts; choosing a backend starts a new splash
        // instead.
        if (backendDialogController == null || !backendDialogController.isBackendDialogShown()) {

            showProgressLoadingBarDialog(false);
            // Each call creates a new LoginCallback, and the login result arrives later through
            // it.
            sessionController.performInitialLogin(new LoginCallback());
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

    private class LoginCallback implements retrofit.Callback<de.belvevel.lib.api.model.Response> {
        @Override
        public void failure(final RetrofitError retrofitError) {
            // Results arriving while the backend dialog is open are dropped.
            if (backendDialogController == null || !backendDialogController.isBackendDialogShown()) {
                hideProgressLoadingDialog();
                // The shown code combines the login action code with the network error code;
                // retrying from that error calls start again.
                showConnectionError(ErrorCode.ACTION_LOGIN + ErrorCode.ERROR_RETROFIT_NETWORK, false);
            }
        }

        @Override
        public void success(final de.belvevel.lib.api.model.Response response, final retrofit.client.Response r2) {
            if (backendDialogController == null || !backendDialogController.isBackendDialogShown()) {
                // Success needs a result, no error flag, navigation data and no credential or
                // session error in the status.
                if ((response.getResult() != null)
                        && !response.isError()
                        && (response.getResult().getNavigation() != null)
                        && !isUsernameCredentialOrSessionError(response.getStatus())) {
                    sessionController.setSessionResultFromResponse(response);
                    proceed();
                } else {
                    hideProgressLoadingDialog();
                    Log.e(TAG, "load error: " + response.getStatus());
                    userController.clearUserCredentials();
                    CookieUtil.deleteSessionCookies();
                    start();
                }
            }
        }
    }
}
