package de.belvevel.lib;

import android.app.Application;
import android.os.Build;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.dynatrace.android.callback.Callback;

import de.belvevel.lib.api.UrlUtil;
import de.belvevel.lib.login.CookieUtil;
import de.belvevel.lib.module.RootModule;

import java.net.CookieHandler;
import java.net.CookiePolicy;

/**
 * Class to start the Application with injection
 */
public class BelvevelApp extends Application {
    // log tag for this class
    private static final String TAG = BelvevelApp.class.getName();

    @Override
    public void onCreate() {

        // for monitoring with Dynatrace
        Callback.onCreate(this);

        super.onCreate();

        // inject dependencies
        Injector.init(getInjectionModule(), this);
        // Before Lollipop, CookieSyncManager must be created before CookieManager is used. From
        // Lollipop on it is deprecated and not needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().setAcceptCookie(true);
        } else {
            CookieSyncManager.createInstance(this);
        }
        // install own cookie handler accepting all cookies
        CookieHandler.setDefault(new CookieUtil(CookiePolicy.ACCEPT_ALL));
        // init all static urls
        UrlUtil.init(getBaseContext());
    }

    /**
     * Gets the module used for injection
     *
     * @return module contains rootmodule
     */
    private Object getInjectionModule() {
        return new RootModule(this);
    }

}
