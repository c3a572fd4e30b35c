/*
 * Keeps the app's session state in memory (the last login Result, a login flag and the basket
 * count) and talks to the backend through a SessionApi built fresh for each call. Login sends the
 * credentials UserController holds, and the answer only takes effect once the caller passes it to
 * setSessionResultFromResponse. A successful logout takes its state from the answer, then drops
 * the session cookies and the stored credentials. Shop pages can update the same state through
 * handleUpdateUserData, while init and onResume copy the backend session cookie into the web view.
 */
package de.belvevel.lib.login;

import android.text.TextUtils;
import android.util.Log;

import de.belvevel.lib.ErrorCode;
import de.belvevel.lib.Injector;
import de.belvevel.lib.api.HttpClientHelper;
import de.belvevel.lib.api.UrlUtil;
import de.belvevel.lib.api.model.NavigationItem;
import de.belvevel.lib.api.model.Response;
import de.belvevel.lib.api.model.Result;
import de.belvevel.lib.ui.BelvevelFragmentActivity;

import java.util.List;

import javax.inject.Inject;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.OkClient;

/**
 * The app's session with the shop backend: login and logout, the navigation the backend hands out,
 * the login state and the basket count.
 */
public class SessionController {

    private static final String TAG = SessionController.class.getName();

    private static final String LOGIN_URL = "/login";
    private static final String LOGOUT_URL = "/logout";
    private static final String ORDER_HISTORY_URL = "/account/orders/reorder/reorderapp";

    public interface LogoutCallback {
        void failure(String errorCode);

        void success(String url);
    }

    /**
     * Set by Injector.inject in the constructor, which uses the static graph, so Injector.init
     * must have run before any SessionController is built.
     */
    @Inject
    UserController userController;

    /**
     * Null before the first login answer and again after performInitialLogin; getNavigationItems
     * then returns null.
     */
    private Result sessionResult;
    private boolean loggedIn;
    private int basketCount;

    public SessionController() {
        Injector.inject(this);
    }

    public void init(final BelvevelFragmentActivity activity) {
        CookieUtil.syncSessionCookie();
    }

    /**
     * A screen coming back may show pages of a session renewed meanwhile.
     */
    public void onResume(final BelvevelFragmentActivity activity) {
        CookieUtil.syncSessionCookie();
    }

    /**
     * Starts the app's session from scratch: with the stored credentials, or as guest without.
     */
    public void performInitialLogin(final Callback<Response> callback) {
        // Clearing first means a login that fails leaves the controller logged out with no
        // navigation, instead of keeping the previous session's data.
        sessionResult = null;
        loggedIn = false;
        performLogin(callback);
    }

    public void performLogin(final Callback<Response> callback) {
        // With nothing stored, both values are empty strings, the defaults of UserController. This
        // call does not touch the state; the callback has to apply the answer.
        createApi().login(userController.getUserName(), userController.getPassword(), callback);
    }

    public void setSessionResultFromResponse(final Response response) {
        sessionResult = response.getResult();
        // A missing result counts as logged out with a basket count of 0, so an answer without a
        // result resets the state instead of throwing.
        loggedIn = sessionResult != null && sessionResult.isLoggedIn();
        basketCount = sessionResult == null ? 0 : sessionResult.getBasketCount();
    }

    public void doLogout(final LogoutCallback callback) {
        createApi().logout(new Callback<Response>() {
            @Override
            public void success(final Response response, final retrofit.client.Response r2) {
                // An answer that parses but flags an error is reported as a server error, and the
                // state, cookies and credentials stay untouched.
                if (response.isError()) {
                    callback.failure(ErrorCode.ACTION_LOGOUT + ErrorCode.ERROR_RETROFIT_SERVER);
                } else {
                    setSessionResultFromResponse(response);
                    // The order matters: state comes from the logout answer first, then the
                    // session cookie is dropped so the next request starts a new session, then the
                    // credentials go so a later initial login runs as guest.
                    CookieUtil.deleteSessionCookies();
                    userController.clearUserCredentials();
                    callback.success(UrlUtil.getBaseUrl());
                }
            }

            @Override
            public void failure(final RetrofitError error) {
                // Only the NETWORK kind (no connection, timeout) maps to the network code; HTTP
                // error statuses, conversion errors and unexpected errors all map to the server
                // code.
                callback.failure(ErrorCode.ACTION_LOGOUT + (error.getKind() == RetrofitError.Kind.NETWORK
                        ? ErrorCode.ERROR_RETROFIT_NETWORK : ErrorCode.ERROR_RETROFIT_SERVER));
            }
        });
    }

    /**
     * Takes the user data a shop page reports: a name with a password is stored, no name forgets
     * the stored credentials. Once logged in, a redirect waiting for the login is run.
     */
    public void handleUpdateUserData(final String userName, final String password,
                                     final BelvevelFragmentActivity activity, final int basketCount,
                                     final String url, final boolean hasRedirectUrl) {
        Log.d(TAG, "user data of " + url);
        // A null or empty name means logged out. A name with an empty password keeps whatever
        // credentials are already stored.
        loggedIn = !TextUtils.isEmpty(userName);
        if (!loggedIn) {
            userController.clearUserCredentials();
        } else if (!TextUtils.isEmpty(password)) {
            userController.storeUserCredentials(userName, password);
        }
        // The page's count replaces the one from the last login answer.
        this.basketCount = basketCount;
        if (loggedIn && hasRedirectUrl) {
            activity.onSessionCompleted();
        }
    }

    public List<NavigationItem> getNavigationItems() {
        // Callers must handle null, which is returned before any login answer has been applied.
        return sessionResult == null ? null : sessionResult.getNavigation();
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }

    public int getBasketCount() {
        return basketCount;
    }

    /**
     * Resolved against the backend in use at call time, so /login becomes the base URL followed by
     * /login; the basket, order history and scan URLs below stay relative.
     */
    public String getLoginUrl() {
        return UrlUtil.getAbsoluteUrl(LOGIN_URL);
    }

    public String getLogoutUrl() {
        return UrlUtil.getAbsoluteUrl(LOGOUT_URL);
    }

    public String getBasketUrl() {
        return UrlUtil.CART;
    }

    public String getOrderHistoryUrl() {
        return ORDER_HISTORY_URL;
    }

    public String getApiScanUrl() {
        return UrlUtil.SEARCH;
    }

    private SessionApi createApi() {
        // Building the adapter per call picks up a backend switched with UrlUtil.setUrl on the
        // next login or logout, and the shared client keeps one cookie session across calls.
        return new RestAdapter.Builder()
                .setEndpoint(UrlUtil.getUrl())
                .setClient(new OkClient(HttpClientHelper.getOkHttpClient()))
                .build()
                .create(SessionApi.class);
    }
}
