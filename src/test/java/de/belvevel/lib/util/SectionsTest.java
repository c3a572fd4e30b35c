/*
 * Tests for the URL helpers of the util package: the section HomeActivity reports for each loaded
 * path, upload how-to and payment-page detection, URL joining in WebUtil and the choice of
 * permission-denied message in PermissionUtil. The section checks load backend paths into the home
 * WebView and read getCurrentSection after each; the others call the static helpers directly.
 */
package de.belvevel.lib.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import de.belvevel.R;
import de.belvevel.lib.ShopTest;
import de.belvevel.lib.ui.HomeActivity;
import de.belvevel.lib.util.SectionsUtil.Section;
import de.belvevel.lib.util.web.WebUtil;

import org.junit.Test;

public class SectionsTest extends ShopTest {

    @Test
    public void sectionsFollowTheOrderOfTheirChecks() throws Exception {
        HomeActivity home = startHome(false);
        // Paths that share a segment or prefix sit side by side, such as an upload path containing
        // /shop/ and the reorder path under /account/orders, so each pair shows the more specific
        // section winning.
        Object[][] cases = {
            {"/customerpicturedisplay/shop/tulips/12345", Section.UPLOAD_PHOTO},
            {"/shop/tulips/12345", Section.PRODUCT_DETAILS},
            {"/specials/week12", Section.SPECIAL_OFFERS},
            {"/checkout/overview", Section.CHECKOUT_OVERVIEW},
            {"/checkout/finish", Section.CHECKOUT_FINISH},
            {"/checkout/address", Section.CHECKOUT},
            {"/shop/garden", Section.SHOP},
            {"/account/orders/reorder", Section.REORDER},
            {"/account/orders", Section.ACCOUNT},
            {"/esearch.htm#q=tulip", Section.SEARCH},
            {"/bonuspoints", Section.BONUS},
            {"/content/service", Section.SERVICE},
            {"/login", Section.LOGIN},
            {"/", Section.HOME},
            {"/imprint", Section.DEFAULT},
        };
        for (Object[] c : cases) {
            webView(home).loadUrl(backend.getUrl() + c[0]);
            // The path is the assertion message, so a failure names the case that broke.
            assertEquals((String) c[0], c[1], home.getCurrentSection());
        }
        // A page outside the backend falls back to DEFAULT.
        webView(home).loadUrl("about:blank");
        assertEquals(Section.DEFAULT, home.getCurrentSection());

        // With the first flag false /shop is no upload how-to; with both flags true the reorderapp
        // page is one and the bare reorder page is not.
        assertTrue(SectionsUtil.isUploadHowTo(true, false, backend.getUrl() + "/shop"));
        assertTrue(SectionsUtil.isUploadHowTo(true, true, backend.getUrl() + "/account/orders/reorder/reorderapp"));
        assertFalse(SectionsUtil.isUploadHowTo(true, true, backend.getUrl() + "/account/orders/reorder"));
        assertFalse(SectionsUtil.isUploadHowTo(false, false, backend.getUrl() + "/shop"));
    }

    @Test
    public void paymentPagesNeedTheExternalBrowserAfterARouterPreviewOrRetry() {
        String base = "https://www.belvevel.de";
        // An apppaymentrouter URL as second argument needs the browser after any non-null first
        // URL; an external payment URL needs it only after the paymentrouter, preview or
        // order-detail pages.
        assertTrue(SectionsUtil.isPaymentPageThatRequiresNativeBrowser(base + "/shop", base + "/checkout/apppaymentrouter?o=1"));
        assertTrue(SectionsUtil.isPaymentPageThatRequiresNativeBrowser(base + "/checkout/paymentrouter", "https://pay.example.org/ideal"));
        assertTrue(SectionsUtil.isPaymentPageThatRequiresNativeBrowser(base + "/checkout/preview", "https://dotpay.example.org/"));
        assertTrue(SectionsUtil.isPaymentPageThatRequiresNativeBrowser(base + "/account/orders/detail/7", "https://pay.example.org/ideal"));
        assertFalse(SectionsUtil.isPaymentPageThatRequiresNativeBrowser(base + "/shop", "https://pay.example.org/ideal"));
        assertFalse(SectionsUtil.isPaymentPageThatRequiresNativeBrowser(base + "/checkout/paymentrouter", base + "/shop"));
        // A null first URL gives false even for the apppaymentrouter.
        assertFalse(SectionsUtil.isPaymentPageThatRequiresNativeBrowser(null, base + "/checkout/apppaymentrouter"));
    }

    @Test
    public void urlsJoinWithOneSlashAndPermissionMessagesNameTheOneMissing() {
        // One slash is kept between parts whether they carry leading or trailing slashes, and a
        // trailing slash on the last part stays.
        assertEquals("https://www.belvevel.de/pictureupload/shop/tulips/",
                WebUtil.buildUrl("https://www.belvevel.de", "pictureupload", "/shop/tulips/"));
        assertEquals("https://www.belvevel.de/a/b", WebUtil.buildUrl("https://www.belvevel.de/", "a/", "b"));

        String camera = "android.permission.CAMERA";
        String storage = "android.permission.WRITE_EXTERNAL_STORAGE";
        // Grant results 0 and -1 are Android's PERMISSION_GRANTED and PERMISSION_DENIED; only
        // storage denied picks the external-memory text, both denied the general one.
        assertEquals(R.string.permissionDeniedExternalMemory,
                PermissionUtil.getStringIdForPermissions(new String[] {camera, storage}, new int[] {0, -1}));
        assertEquals(R.string.permissionDeniedGeneral,
                PermissionUtil.getStringIdForPermissions(new String[] {camera, storage}, new int[] {-1, -1}));
        // An empty result array does not count as all granted.
        assertFalse(PermissionUtil.verifyPermissions(new int[0]));
        assertFalse(PermissionUtil.verifyPermissions(new int[] {0, -1}));
        assertTrue(PermissionUtil.verifyPermissions(new int[] {0, 0}));
    }
}
