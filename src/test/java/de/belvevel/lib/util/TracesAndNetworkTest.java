/*
 * Tests that a page finish writes traces which ViewTracesActivity lists, and that NetworkUtil's
 * reachability check reports success for the live base URL and failure for a missing path or a
 * stopped server.
 */
package de.belvevel.lib.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;

import de.belvevel.R;
import de.belvevel.lib.ShopTest;
import de.belvevel.lib.api.UrlUtil;
import de.belvevel.lib.ui.HomeActivity;
import de.belvevel.lib.util.debug.ViewTracesActivity;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class TracesAndNetworkTest extends ShopTest {

    @Test
    public void tracesWrittenOnPageFinishAreListed() throws Exception {
        HomeActivity home = startHome(false);
        WebView webView = webView(home);
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // onPageFinished is called directly; no page is actually loaded.
        client.onPageFinished(webView, backend.getUrl());

        ListView traces = (ListView) Robolectric.buildActivity(ViewTracesActivity.class).setup().get()
                .findViewById(R.id.traces_list_view);
        assertTrue(traces.getAdapter().getCount() > 0);
        // The first entry starts with USER AGENT and ends with a number of seconds.
        assertTrue(traces.getAdapter().getItem(0).toString().matches("USER AGENT.* [0-9.]+s"));
    }

    /**
     * Turns the asynchronous callback into a return value: poll waits up to 10 seconds and gives
     * null if neither callback fired, which fails the assertion instead of hanging.
     */
    private static String reachability() throws InterruptedException {
        final LinkedBlockingQueue<String> answer = new LinkedBlockingQueue<>();
        NetworkUtil.isBelvevelReachable(new NetworkUtil.ReachabilityCallback() {
            @Override
            public void success() {
                answer.add("success");
            }

            @Override
            public void failure() {
                answer.add("failure");
            }
        });
        return answer.poll(10, TimeUnit.SECONDS);
    }

    @Test
    public void onlyHttp200FromTheBaseUrlCountsAsReachable() throws Exception {
        assertTrue(NetworkUtil.isOnline(RuntimeEnvironment.getApplication()));
        assertEquals("success", reachability());
        UrlUtil.setUrl(backend.getUrl() + "/missing");
        assertEquals("failure", reachability());
        // Once the backend is stopped its base URL refuses connections, which also counts as
        // failure.
        backend.stop();
        UrlUtil.setUrl(backend.getUrl());
        assertEquals("failure", reachability());
    }
}
