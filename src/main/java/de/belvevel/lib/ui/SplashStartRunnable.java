/*
 * Runnable that calls start on the given splash activity, beginning its login flow.
 */
package de.belvevel.lib.ui;

class SplashStartRunnable implements Runnable {
    final SplashActivity splashActivity;

    SplashStartRunnable(final SplashActivity splashActivity) {
        this.splashActivity = splashActivity;
    }

    @Override
    public void run() {
        splashActivity.start();
    }
}
