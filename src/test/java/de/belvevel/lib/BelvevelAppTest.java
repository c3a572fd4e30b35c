package de.belvevel.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.webkit.CookieManager;

import de.belvevel.lib.api.UrlUtil;
import de.belvevel.lib.login.CookieUtil;
import de.belvevel.lib.login.SessionController;
import de.belvevel.lib.util.web.WebViewController;

import java.net.CookieHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BelvevelAppTest {

    @Test
    public void appStartWiresGraphCookiesAndUrls() {
        assertTrue(CookieHandler.getDefault() instanceof CookieUtil);
        assertTrue(CookieManager.getInstance().acceptCookie());
        assertEquals("https://www.belvevel.de", UrlUtil.getBaseUrl());
        WebViewController webViewController = new WebViewController();
        assertNotNull(webViewController.getUrl() == null ? webViewController : null);
    }
}
