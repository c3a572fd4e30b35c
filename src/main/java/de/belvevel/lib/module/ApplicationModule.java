/*
 * Dagger module that hands out the app-wide controllers and the private preferences file; its
 * Context comes from the module it is included with, here RootModule.
 */
package de.belvevel.lib.module;

import android.content.Context;
import android.content.SharedPreferences;

import dagger.Provides;

import de.belvevel.lib.basket.BasketCountViewController;
import de.belvevel.lib.login.SessionController;
import de.belvevel.lib.login.UserController;
import de.belvevel.lib.ui.util.ActionBarItemsController;
import de.belvevel.lib.util.SearchBarController;
import de.belvevel.lib.util.web.WebViewController;

import javax.inject.Singleton;

/**
 * complete = false lets the module take a Context it does not provide, and library = true keeps
 * bindings nobody injects from failing graph validation.
 */
@dagger.Module(library = true, complete = false)
public class ApplicationModule {

    @Provides
    @Singleton
    WebViewController provideWebViewController() {
        return new WebViewController();
    }

    @Provides
    @Singleton
    UserController provideUserController() {
        return new UserController();
    }

    @Provides
    ActionBarItemsController provideActionBarItemsController(final Context context) {
        return new ActionBarItemsController(context);
    }

    /**
     * One shared instance for the whole graph; every caller reads and writes the same private
     * "BelvevelPreferences" file.
     */
    @Provides
    @Singleton
    SharedPreferences provideSharedPreferences(final Context context) {
        return context.getSharedPreferences(
                "BelvevelPreferences", Context.MODE_PRIVATE);
    }

    @Provides
    @Singleton
    SessionController provideSessionController() {
        return new SessionController();
    }

    @Provides
    @Singleton
    BasketCountViewController provideBasketCountViewController() {
        return new BasketCountViewController();
    }

    @Provides
    @Singleton
    SearchBarController provideSearchBarController() {
        return new SearchBarController();
    }

}
