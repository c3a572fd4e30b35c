/*
 * Covers the home screen, which shows the shop site from the test backend in a WebView. The tests
 * check the WebView setup and start URL, loading progress and downloads, and the toolbar menu and
 * how it changes with the page shown. They also cover the toolbar logo and back navigation, the
 * search bar, the basket counter and logout. Most tests reach home through ShopTest's splash
 * login. showPage loads a URL and rebuilds the menu, because the menu depends on the current page.
 */
package de.belvevel.lib.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.view.menu.MenuItemImpl;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import de.belvevel.R;
import de.belvevel.lib.ShopTest;
import de.belvevel.lib.login.UserController;
import de.belvevel.lib.util.web.BelvevelJavaScriptInterface;
import de.belvevel.lib.util.web.BelvevelWebViewClientImpl;

import java.net.CookieHandler;
import java.net.CookieManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class HomeActivityTest extends ShopTest {

    /**
     * Joins the item titles with commas in menu order for a one-string comparison; an empty menu
     * gives an empty string.
     */
    private static String titles(Menu menu) {
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < menu.size(); i++) {
            titles.append(titles.length() == 0 ? "" : ",").append(menu.getItem(i).getTitle());
        }
        return titles.toString();
    }

    /**
     * Rebuilds the options menu after loading, since its items depend on the WebView's current
     * URL.
     */
    private static void showPage(HomeActivity home, String url) {
        webView(home).loadUrl(url);
        home.supportInvalidateOptionsMenu();
    }

    @Test
    public void webViewIsSetUpAndStartUrlLoadedOnlyWhenItChanges() throws Exception {
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class, homeIntent(false)).setup();
        WebView webView = webView(controller.get());
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        assertTrue(shadowOf(webView).getJavascriptInterface("android") instanceof BelvevelJavaScriptInterface);
        assertTrue(shadowOf(webView).getWebViewClient() instanceof BelvevelWebViewClientImpl);
        // Without a start URL extra, the base URL is loaded.
        assertEquals(backend.getUrl(), webView.getUrl());

        webView.loadUrl(backend.getUrl() + "/shop");
        // Pausing and resuming keeps the page the user went to instead of reloading the start URL.
        controller.pause().resume();
        assertEquals(backend.getUrl() + "/shop", webView.getUrl());
        // After recreation the page is restored from WebView history, which is why a history entry
        // is pushed first.
        shadowOf(webView).pushEntryToHistory(backend.getUrl() + "/shop");
        controller.recreate();
        assertEquals(backend.getUrl() + "/shop", webView(controller.get()).getUrl());

        // Retry after an error restarts home at the base URL and finishes the current instance.
        controller.get().onErrorRetry();
        Intent retry = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(backend.getUrl(), retry.getStringExtra(HomeActivity.START_URL));
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void startUrlComesFromExtraOnBaseHostElseDeepLinkElseBaseUrl() {
        // An extra on the backend's own host is loaded as given.
        Intent intent = new Intent().putExtra(HomeActivity.START_URL, backend.getUrl() + "/specials");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        assertEquals(backend.getUrl() + "/specials", webView(home).getUrl());

        // A deep link in the app's own scheme wins over an extra on a foreign host; its part
        // shop/garden becomes the base URL plus /shop/garden.
        intent = new Intent(Intent.ACTION_VIEW, Uri.parse("belvevel:shop/garden"))
                .putExtra(HomeActivity.START_URL, "https://elsewhere.example.org/shop");
        home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        assertEquals(backend.getUrl() + "/shop/garden", webView(home).getUrl());

        // An https link to a foreign host, with no extra, falls back to the base URL.
        intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://elsewhere.example.org/shop"));
        home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        assertEquals(backend.getUrl(), webView(home).getUrl());
    }

    @Test
    public void progressFeedsTheLoadingDialogAndDownloadsOpenAViewIntent() throws Exception {
        HomeActivity home = startHome(false);
        home.showProgressLoadingBarDialog(true);
        // Chrome client progress feeds the dialog's bar; 55 and then 10 keep it determinate, while
        // 5 switches it to indeterminate.
        shadowOf(webView(home)).getWebChromeClient().onProgressChanged(webView(home), 55);
        ProgressBar progressBar = (ProgressBar) ShadowDialog.getLatestDialog().findViewById(R.id.progressBarLoadingDialog);
        assertEquals(55, progressBar.getProgress());
        assertFalse(progressBar.isIndeterminate());
        home.setLoadingProgress(10);
        assertFalse(progressBar.isIndeterminate());
        home.setLoadingProgress(5);
        assertTrue(progressBar.isIndeterminate());

        // A download is handed on as a VIEW intent for the file's URL.
        shadowOf(webView(home)).getDownloadListener().onDownloadStart(backend.getUrl() + "/invoice.pdf", "", "", "", 1);
        Intent download = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals(backend.getUrl() + "/invoice.pdf", download.getDataString());
    }

    @Test
    public void menuShowsSortedNavigationWithLoginOrLogoutAndFixedIds() throws Exception {
        HomeActivity home = startHome(false);
        Menu menu = menu(home);
        // The guest menu has a fixed order that ends with Login.
        assertEquals("Home,Search,Cart,Scanner,Photo upload,My Belvevel,Bonus program,Phone,Login", titles(menu));
        assertNotNull(menu.findItem(R.id.action_basket));
        assertNotNull(menu.findItem(R.id.action_search));
        assertNotNull(menu.findItem(R.id.action_photo));
        // The tint is set on the menu's cart icon; a freshly loaded cart drawable has no color
        // filter.
        assertNotNull(menu.findItem(R.id.action_basket).getIcon().getColorFilter());
        assertNull(home.getDrawable(R.drawable.ic_cart).getColorFilter());
        // Cart is always an action button. Items without a fixed id take their position from 0 as
        // id, so 3 is Scanner, 5 is the account item and 8 is the last item.
        assertTrue(((MenuItemImpl) menu.findItem(R.id.action_basket)).requiresActionButton());
        assertFalse(((MenuItemImpl) menu.findItem(3)).requiresActionButton());

        home = startHome(true);
        // With stored credentials the last item becomes Logout.
        assertTrue(titles(menu(home)).endsWith("Phone,Logout"));

        // a position id loads its item's URL
        home.onOptionsItemSelected(menu(home).findItem(5));
        assertEquals(backend.getUrl() + "/account", webView(home).getUrl());
    }

    @Test
    public void menuFollowsTheSection() throws Exception {
        HomeActivity home = startHome(false);
        // On a checkout page the menu shrinks to Home only.
        showPage(home, backend.getUrl() + "/checkout/payment");
        assertEquals("Home", titles(menu(home)));

        // On the search page, item 3 (Scanner) takes the action-button slot and Search gives it
        // up.
        showPage(home, backend.getUrl() + "/esearch.htm#q=tulip");
        assertTrue(((MenuItemImpl) menu(home).findItem(3)).requiresActionButton());
        assertFalse(((MenuItemImpl) menu(home).findItem(R.id.action_search)).requiresActionButton());

        // On a photo display page, the photo item gets a camera and gallery submenu.
        showPage(home, backend.getUrl() + "/customerpicturedisplay/shop/tulips/12345");
        MenuItem photo = menu(home).findItem(R.id.action_photo);
        assertTrue(photo.hasSubMenu());
        assertNotNull(photo.getSubMenu().findItem(R.id.action_photo_camera));
        assertNotNull(photo.getSubMenu().findItem(R.id.action_photo_gallery));
    }

    @Test
    public void toolbarShowsLogoAtHomeAndUpArrowGoesBackInHistory() throws Exception {
        HomeActivity home = startHome(false);
        Toolbar toolbar = (Toolbar) home.findViewById(R.id.toolbar);
        // At home the toolbar shows the logo.
        assertEquals(View.VISIBLE, toolbar.findViewById(R.id.logo_toolbar).getVisibility());

        showPage(home, backend.getUrl() + "/bonuspoints");
        home.setToolbarTitleAndLogo(null);
        // Clicking the logo starts HomeActivity anew.
        toolbar.findViewById(R.id.logo_toolbar).performClick();
        assertEquals(HomeActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        // With a title set the logo is hidden; Up goes back in the WebView history when it can.
        home.setToolbarTitleAndLogo("Bonus");
        assertEquals(View.GONE, toolbar.findViewById(R.id.logo_toolbar).getVisibility());
        shadowOf(webView(home)).setCanGoBack(true);
        home.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(android.R.id.home));
        assertEquals(1, shadowOf(webView(home)).getGoBackInvocations());
    }

    @Test
    public void searchItemTogglesTheSearchBarAndOtherPagesHideIt() throws Exception {
        HomeActivity home = startHome(false);
        // Search toggles the bar by loading a JavaScript trigger as a URL: the first click opens
        // it and the second closes it.
        home.onOptionsItemSelected(menu(home).findItem(R.id.action_search));
        assertEquals("javascript:$('#search').trigger('appOpenSearchBar');", webView(home).getUrl());
        home.onOptionsItemSelected(menu(home).findItem(R.id.action_search));
        assertEquals("javascript:$('#search').trigger('appCloseSearchBar');", webView(home).getUrl());

        // After opening through the controller, finishing a non-search page closes the bar.
        home.searchBarController.onOptionsItemSelected(R.id.action_search);
        home.searchBarController.onPageFinished(backend.getUrl() + "/shop/garden");
        assertEquals("javascript:$('#search').trigger('appCloseSearchBar');", webView(home).getUrl());
    }

    @Test
    public void basketCountIsShownOnTheCart() throws Exception {
        HomeActivity home = startHome(false);
        MenuItem cart = menu(home).findItem(R.id.action_basket);
        // With no basket count yet, the cart has no action view.
        assertNull(cart.getActionView());

        BelvevelJavaScriptInterface javaScript = (BelvevelJavaScriptInterface) shadowOf(webView(home)).getJavascriptInterface("android");
        // The page's JavaScript user data sets the count shown on the cart; it survives a menu
        // rebuild, and a count of 0 removes the view.
        javaScript.updateUserData("{\"result\": {\"basketCount\": 3}}");
        assertEquals("3", ((TextView) cart.getActionView()).getText().toString());
        home.supportInvalidateOptionsMenu();
        cart = menu(home).findItem(R.id.action_basket);
        assertEquals("3", ((TextView) cart.getActionView()).getText().toString());
        javaScript.updateUserData("{\"result\": {\"basketCount\": 0}}");
        assertNull(cart.getActionView());
    }

    @Test
    public void logoutEndsTheSessionAndLoadsHome() throws Exception {
        HomeActivity home = startHome(true);
        // Id 8 is the ninth item, which is Logout for a logged-in user.
        home.onOptionsItemSelected(menu(home).findItem(8));
        Intent next = nextStartedActivity(home);

        // Logout restarts home at the base URL and clears the session, the stored user name and
        // every cookie in the process-wide handler.
        assertEquals(backend.getUrl(), next.getStringExtra(HomeActivity.START_URL));
        assertFalse(home.sessionController.isLoggedIn());
        assertEquals("", new UserController().getUserName());
        assertTrue(((CookieManager) CookieHandler.getDefault()).getCookieStore().getCookies().isEmpty());

        // without a session the backend refuses: server error, and Close keeps the screen
        home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
        // Loads the logout URL again, now without a session.
        home.webViewController.loadRelativeUrl(home.sessionController.getLogoutUrl());
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().endsWith("A2_R2"));
        // The negative button is Close, and pressing it must not finish the screen.
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
        assertFalse(home.isFinishing());
    }
}
