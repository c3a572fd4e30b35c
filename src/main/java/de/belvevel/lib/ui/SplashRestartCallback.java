/*
 * Backend-choice callback that schedules a delayed start of a new splash activity once a backend
 * has been chosen in the debug dialog.
 */
package de.belvevel.lib.ui;

import de.belvevel.lib.ui.util.BackendDialogController;

class SplashRestartCallback implements BackendDialogController.BackendChosenCallback {
    final SplashActivity splashActivity;

    SplashRestartCallback(final SplashActivity splashActivity) {
        this.splashActivity = splashActivity;
    }

    @Override
    public void onBackendChosen() {
        splashActivity.restartActivityDelayed();
    }
}
