/*
 * Checks what application start-up sets up before any test code runs: the process-wide cookie
 * handler, WebView cookie acceptance, the default base URL and lifecycle monitoring. It also
 * checks that a UserController built without arguments writes into the application's private
 * preferences file.
 */
package de.belvevel.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.webkit.CookieManager;

import org.robolectric.RuntimeEnvironment;

import com.dynatrace.android.app.LcContext;

import de.belvevel.lib.api.UrlUtil;
import de.belvevel.lib.login.CookieUtil;
import de.belvevel.lib.login.UserController;

import java.net.CookieHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BelvevelAppTest {

    @Test
    public void appStartWiresGraphCookiesUrlsAndMonitoring() {
        assertTrue(CookieHandler.getDefault() instanceof CookieUtil);
        assertTrue(CookieManager.getInstance().acceptCookie());
        // This class does not extend ShopTest, so the base URL is not replaced by a test
        // backend's.
        assertEquals("https://www.belvevel.de", UrlUtil.getBaseUrl());
        assertTrue(LcContext.getInstance().isLifecycleInEffect());

        // the graph hands UserController the app's preferences
        new UserController().storeUserCredentials("jan", "pw");
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("jan", context.getSharedPreferences("BelvevelPreferences", Context.MODE_PRIVATE)
                .getString("userName", null));
    }
}
