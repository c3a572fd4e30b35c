/*
 * Tests the monitoring agent the app includes, from the agent's own package, on top of ShopTest's
 * backend, homeIntent and idleUntil. It covers URL filters read from properties, the JavaScript
 * bridge with its actions, cookies and beacons received by the test backend, the web server agent
 * cookies set per domain, HTTPS trust for the beacon endpoint and the averaging of time sync
 * offsets.
 */
package com.dynatrace.android.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.webkit.CookieManager;

import com.dynatrace.android.agent.comm.TimeSyncInfo;
import com.dynatrace.android.agent.data.Session;

import de.belvevel.lib.ShopTest;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.junit.Test;
import org.robolectric.Robolectric;

public class AgentTest extends ShopTest {

    @Test
    public void urlFiltersFromRuntimePropertiesShortenRequestDescriptions() throws Exception {
        Properties properties = new Properties();
        String[][] filters = {{"/img/", "file"}, {"/api/", "server"}, {"broken", "bogus"}, {"/shop/", "server+file"},
                {"/account/", "none"}, {"[", "all"}, {"belvevel", "all"}};
        for (int i = 0; i < filters.length; i++) {
            properties.setProperty("DTXUrlFilter." + i + ".UrlName", filters[i][0]);
            properties.setProperty("DTXUrlFilter." + i + ".Filter", filters[i][1]);
        }
        properties.setProperty("DTXUrlFilter.8.UrlName", "after a gap");
        WebReqUrlFilterManager.start(properties);
        WebReqUrlFilterManager manager = WebReqUrlFilterManager.getInstance();
        // Seven numbered entries and one at index 8 after a gap are given; the manager is expected
        // to keep 6 filters.
        assertEquals(6, manager.getFilterCount());

        // The expected values show each filter type: file keeps the last path segment without its
        // query, server keeps the host, server+file joins host and segment with a slash, none
        // gives null, and a URL matched only by the all filter or by no filter comes back whole.
        // The shop URL also matches the later all filter but gets the server+file form.
        String[][] cases = {
            {"https://www.belvevel.de/img/tulip.jpg?v=2", "tulip.jpg"},
            {"https://www.belvevel.de/api/login", "www.belvevel.de"},
            {"https://www.belvevel.de/shop/garden/list.htm", "www.belvevel.de/list.htm"},
            {"https://www.belvevel.de/account/orders", null},
            {"https://www.belvevel.de/content/service", "https://www.belvevel.de/content/service"},
            {"https://cdn.example.org/x.js", "https://cdn.example.org/x.js"},
        };
        for (String[] c : cases) {
            assertEquals(c[1], manager.getFilteredReqDesc(c[0], new URL(c[0])));
        }
        // Null parses to UNKNOWN, and the mixed-case input shows the parsing ignores case.
        assertEquals(WebReqUrlFilter.FilterType.UNKNOWN, WebReqUrlFilter.FilterType.parseFilterType(null));
        assertEquals(WebReqUrlFilter.FilterType.SERVER_PLUS_FILE, WebReqUrlFilter.FilterType.parseFilterType("Server+File"));
    }

    @Test
    public void jsBridgeActionsReachTheMonitorThroughTheBackend() throws Exception {
        homeIntent(false);
        JsNativeBridge bridge = JsNativeBridge.getInstance();
        // On the Robolectric platform the singleton is expected to be the JsNativeBridgeAPI17
        // class.
        assertTrue(bridge.getClass().getSimpleName().equals("JsNativeBridgeAPI17"));

        String checkout = bridge.enterAction("Checkout");
        String pay = bridge.enterAction("Pay", checkout);
        // Calls on a known action id are expected to return 2, and calls on an unknown or null id
        // return -4.
        assertEquals(2, bridge.reportEvent("card chosen", pay));
        assertEquals(2, bridge.reportValueInteger("items", 3, pay));
        assertEquals(2, bridge.reportValueDouble("total", 12.5, pay));
        assertEquals(2, bridge.reportValueString("coupon", "TULIP", pay));
        assertEquals(2, bridge.reportErrorInteger("declined", 51, pay));
        assertEquals(-4, bridge.reportEvent("lost", "unknown"));
        assertEquals(-4, bridge.reportValueInteger("lost", 1, null));
        assertEquals(2, bridge.setGpsLocation(13.4, 52.5));

        // The visit key joins the visitor id, the current session id and the app id with
        // underscores; tags and cookies are expected to start from it.
        String visit = Core.getVisitorId() + "_" + Session.currentSession().sessionId + "_de.belvevel";
        assertTrue(bridge.getRequestTag(pay).startsWith("MT_" + visit + "_"));
        // One string is expected to hold two cookies: the tag with two numbers after the visit
        // key, then dtAdk with the visit key and _m.
        assertTrue(bridge.getCookieForAction(pay).matches("dtAdkTag=MT_" + visit + "_\\d+_\\d+; dtAdk=" + visit + "_m"));
        assertEquals(2, bridge.setRequestCookieForAction(pay));

        // an unknown id falls back to the newest action, whose leaving invalidates the cookie
        CookieCreator.addDomainForCookies("https://shop.example.org");
        // The domain is registered first so the cookie is written for it and can be read back from
        // the web view's cookie store.
        assertEquals(2, bridge.setRequestCookieForAction("unknown"));
        String tag = "dtAdkTag=MT_" + visit + "_" + bridge.findAction(pay).getTagId() + "_";
        String cookie = CookieManager.getInstance().getCookie("https://shop.example.org");
        assertTrue(cookie, cookie.contains(tag));
        assertEquals(2, bridge.leaveAction(pay));
        cookie = CookieManager.getInstance().getCookie("https://shop.example.org") + ";";
        // The appended semicolon makes the check match a tag ending in exactly 0, so a longer
        // number that merely starts with 0 would not pass.
        assertTrue(cookie, cookie.contains(tag + "0;"));
        // Leaving the same action a second time is refused with -4.
        assertEquals(-4, bridge.leaveAction(pay));
        assertEquals(2, bridge.leaveAction(checkout));
        bridge.flushEvents();
        // Beacons are sent asynchronously, so the test idles until the backend has recorded one
        // before reading it.
        idleUntil(() -> !backend.getBeacons().isEmpty());
        String beacon = backend.getBeacons().get(0);
        // The gps pair comes out latitude first (13.4 and 52.5 were passed, 52.5,13.4 is sent),
        // and the error appears URL-encoded as error:declined=51.
        assertTrue(beacon, beacon.startsWith("vi=" + Core.getVisitorId() + "&sn="));
        assertTrue(beacon, beacon.contains("&gps=52.5,13.4\n"));
        assertTrue(beacon, beacon.contains("\nna=Pay&"));
        assertTrue(beacon, beacon.contains("error%3Adeclined%3D51"));
        assertTrue(beacon, beacon.contains("\nna=Checkout&"));

        long session = Session.currentSession().sessionId;
        // Ending the visit with null starts a new session, shown by the changed session id.
        assertEquals(2, bridge.endVisit(null));
        assertNotEquals(session, Session.currentSession().sessionId);

        // a monitor that does not know the beacon (404) stops the capturing
        Dynatrace.startup(Robolectric.buildActivity(Activity.class).get(), "Belvevel", backend.getUrl() + "/gone", true, null);
        bridge.leaveAction(bridge.enterAction("Search"));
        bridge.flushEvents();
        // The agent is expected to leave capture status 2 and settle at 1 after the 404.
        idleUntil(() -> Dynatrace.getCaptureStatus() != 2);
        assertEquals(1, Dynatrace.getCaptureStatus());
    }

    @Test
    public void cookiesForTheWebServerAgentAreSetAndInvalidatedPerDomain() {
        // A tag is written for each registered domain; passing null rewrites the previous tag with
        // its last number set to 0, so MT_1_2_3_4_5 becomes MT_1_2_3_4_0.
        CookieCreator.addDomainForCookies("https://shop.example.org");
        CookieCreator.setDtCookieForWsAgent(null, "MT_1_2_3_4_5");
        assertEquals("dtAdkTag=MT_1_2_3_4_5", CookieManager.getInstance().getCookie("https://shop.example.org"));
        CookieCreator.setDtCookieForWsAgent(null, null);
        assertEquals("dtAdkTag=MT_1_2_3_4_0", CookieManager.getInstance().getCookie("https://shop.example.org"));
        // The numbers and the app name are joined with underscores and the space becomes +, so 7,
        // 8 and "app one" give dtAdk=7_8_app+one_m.
        assertEquals("dtAdk=7_8_app+one_m", CookieCreator.setDtCookieForJsAgent(null, 7, 8, "app one"));
    }

    /** Sends one action's beacon to the monitor URL, as the app's startup sets it up. */
    private static void sendBeacon(String monitorUrl, boolean allowAnyCert, KeyStore keyStore, String action) {
        // Each call runs startup again, so each beacon goes to the given URL with that call's
        // trust settings.
        Dynatrace.startup(Robolectric.buildActivity(Activity.class).get(), "Belvevel", monitorUrl, allowAnyCert, keyStore);
        Dynatrace.enterAction(action).leaveAction();
        Dynatrace.flushEvents();
    }

    @Test
    public void httpsBeaconsTrustTheMonitorByKeyStoreOrAnyCertificateIfAllowed() throws Exception {
        // The JDK keytool writes a new RSA key with a self-signed localhost certificate into a
        // temporary PKCS12 file; a non-zero exit fails the test.
        File file = new File(Files.createTempDirectory("monitor").toFile(), "monitor.p12");
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-alias", "monitor", "-keyalg", "RSA", "-dname", "CN=localhost", "-validity", "2",
                "-keystore", file.getPath(), "-storetype", "PKCS12", "-storepass", "monitor").start();
        assertEquals(0, keytool.waitFor());
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(file)) {
            keys.load(in, "monitor".toCharArray());
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, "monitor".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        // The server only needs its own key; null trust managers and random source take the
        // defaults.
        ssl.init(keyManagers.getKeyManagers(), null, null);
        HttpsServer monitor = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        monitor.setHttpsConfigurator(new HttpsConfigurator(ssl));
        List<String> beacons = new CopyOnWriteArrayList<>();
        monitor.createContext("/", exchange -> {
            beacons.add(new String(exchange.getRequestBody().readAllBytes()));
            // The length 2 matches the two-byte OK body that follows.
            exchange.sendResponseHeaders(200, 2);
            exchange.getResponseBody().write("OK".getBytes());
            exchange.close();
        });
        monitor.start();
        String url = "https://localhost:" + monitor.getAddress().getPort() + "/";
        // A store holding only the monitor's own certificate serves as the trust store for the
        // first beacon.
        KeyStore trusted = KeyStore.getInstance("PKCS12");
        trusted.load(null, null);
        trusted.setCertificateEntry("monitor", keys.getCertificate("monitor"));
        // Only the key store and allowAnyCert beacons are expected to arrive; the untrusted one
        // gets a fixed second, since a beacon that never comes cannot be waited for.
        try {
            sendBeacon(url, false, trusted, "Trusted");
            idleUntil(() -> beacons.toString().contains("na=Trusted"));
            sendBeacon(url, true, null, "AnyCert");
            idleUntil(() -> beacons.toString().contains("na=AnyCert"));
            sendBeacon(url, false, null, "Untrusted");
            Thread.sleep(1000);
        } finally {
            // Stopping in finally frees the port even when a wait fails.
            monitor.stop(0);
        }
        assertEquals(2, beacons.size());
    }

    /**
     * Both server times are shifted by the same offset from the agent's times.
     */
    private static TimeSyncInfo sample(TimeSyncInfo agent, long offset) {
        TimeSyncInfo server = new TimeSyncInfo();
        server.t1 = agent.t1 + offset;
        server.t2 = agent.t2 + offset;
        return server;
    }

    @Test
    public void timeSyncTakesTheMeanOfFiveOffsetsWithoutOutliers() {
        Session.startNewSession();
        TimeSyncManager manager = new TimeSyncManager(new Thread());
        manager.handleTimesyncStart(true);
        assertTrue(manager.needTimeSync());
        assertTrue(manager.isTimeSyncRunning());

        TimeSyncInfo agent = new TimeSyncInfo();
        agent.t1 = 1000;
        agent.t2 = 1040;
        // Leaving out 5000, the other four offsets average to 100.25, and 100 is the offset
        // expected to be stored.
        long[] offsets = {100, 102, 5000, 98, 101};
        for (int i = 0; i < offsets.length; i++) {
            // Each round is prepared once, and a second prepare before the update is refused; the
            // update returns true only on the fifth sample, which completes the sync.
            assertTrue(manager.prepareTimeSyncUpdate());
            assertFalse(manager.prepareTimeSyncUpdate());
            assertEquals(i == offsets.length - 1, manager.updateTimeSyncProcess(sample(agent, offsets[i]), agent));
        }
        assertEquals(100, Session.currentSession().serverTimeOffset);
        assertFalse(manager.needTimeSync());

        TimeSyncInfo noSync = new TimeSyncInfo();
        noSync.t1 = -1;
        noSync.t2 = -1;
        // A sample with both times at -1 ends the sync and resets the offset to 0.
        assertTrue(manager.updateTimeSyncProcess(noSync, agent));
        assertEquals(0, Session.currentSession().serverTimeOffset);
        // A null server sample is rejected with false.
        assertFalse(manager.updateTimeSyncProcess(null, agent));
    }
}
