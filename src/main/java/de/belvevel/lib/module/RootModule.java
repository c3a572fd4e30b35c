/*
 * Root Dagger module that merges the web-service and application modules and supplies the
 * application object and its Context, which the providers in those modules depend on. The injects
 * list names the classes this graph is declared to inject into. Build it with the application
 * before creating the graph, since the no-argument form leaves both bindings empty.
 */
package de.belvevel.lib.module;

import android.content.Context;

import dagger.Provides;

import de.belvevel.lib.BelvevelApp;
import de.belvevel.lib.basket.BasketCountViewController;
import de.belvevel.lib.login.SessionController;
import de.belvevel.lib.login.UserController;
import de.belvevel.lib.photoupload.PhotoUploadActivity;
import de.belvevel.lib.photoupload.PhotoUploadConfirmActivity;
import de.belvevel.lib.photoupload.PhotoUploadHelper;
import de.belvevel.lib.photoupload.PhotoUploadHowToActivity;
import de.belvevel.lib.ui.HomeActivity;
import de.belvevel.lib.ui.SplashActivity;
import de.belvevel.lib.ui.BelvevelFragmentActivity;
import de.belvevel.lib.ui.util.ActionBarItemsController;
import de.belvevel.lib.util.SearchBarController;
import de.belvevel.lib.util.SectionsUtil;
import de.belvevel.lib.util.debug.ViewTracesActivity;
import de.belvevel.lib.util.web.WebViewController;
import de.belvevel.lib.util.web.BelvevelJavaScriptInterface;
import de.belvevel.lib.util.web.BelvevelWebViewClientImpl;

import javax.inject.Singleton;

/**
 * The module to provide everything required at application root level.
 */
@dagger.Module(includes = {WebserviceModule.class, ApplicationModule.class}, injects = {BelvevelApp.class,
        BelvevelWebViewClientImpl.class, HomeActivity.class, SplashActivity.class,
        PhotoUploadActivity.class, PhotoUploadConfirmActivity.class, PhotoUploadHelper.class,
        PhotoUploadHowToActivity.class, BelvevelFragmentActivity.class, ViewTracesActivity.class,
        BelvevelJavaScriptInterface.class, SearchBarController.class, SessionController.class,
        BasketCountViewController.class, UserController.class, WebViewController.class,
        BelvevelWebViewClientImpl.class, SectionsUtil.class, ActionBarItemsController.class})
public class RootModule {

    // Both fields are set only by the one-argument constructor.
    private BelvevelApp application;

    private Context context;

    public RootModule(final BelvevelApp application) {
        super();
        this.application = application;
        // Keeping the application context, not an activity's, lets the singleton Context outlive
        // any screen while the preferences, Picasso and the action bar controller hold on to it.
        this.context = application.getApplicationContext();
    }

    // Needed by the generated adapter's newModule; a graph built from this instance binds Context
    // and BelvevelApp to null.
    public RootModule() {
    }

    // The value handed out is the field as set at construction, so an instance made with no
    // arguments yields null.
    @Provides
    @Singleton
    Context provideContext() {
        return context;
    }

    @Provides
    @Singleton
    BelvevelApp provideBelvevelApplication() {
        return application;
    }
}
