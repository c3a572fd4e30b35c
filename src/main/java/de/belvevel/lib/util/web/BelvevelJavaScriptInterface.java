/*
 * Bridges page JavaScript to the app. WebViewController registers an instance under the name
 * "android", and its @JavascriptInterface methods are called off the UI thread, so each one posts
 * a Runnable to the activity's UI thread. setActivityTitle shows the page title either in the
 * product title view or in the toolbar. updateUserData parses a JSON user-data result and hands
 * the user name, password and basket count to the session and basket controllers.
 */
package de.belvevel.lib.util.web;

import android.text.Html;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import de.belvevel.R;
import de.belvevel.lib.Injector;
import de.belvevel.lib.api.model.JavaScriptResult;
import de.belvevel.lib.basket.BasketCountViewController;
import de.belvevel.lib.login.CookieUtil;
import de.belvevel.lib.login.SessionController;
import de.belvevel.lib.ui.BelvevelFragmentActivity;
import de.belvevel.lib.ui.util.TitleUtil;

import javax.inject.Inject;

/**
 * Interface implementation for all JavaScript calls.
 */

public class BelvevelJavaScriptInterface {

	private final BelvevelFragmentActivity activity;

	@Inject
	BasketCountViewController basketCountViewController;

	@Inject
	SessionController sessionController;

	private static final String TAG = BelvevelJavaScriptInterface.class.getName();

	@Inject
	WebViewController webViewController;

	public BelvevelJavaScriptInterface(BelvevelFragmentActivity activity) {
		super();
		// Injection fills the three @Inject fields, which only UpdateUserDataRunnable uses.
		Injector.inject(this);
		this.activity = activity;
	}

	@JavascriptInterface
	public void setActivityTitle(String title) {
		// The view is null when the activity's layout has no product_title, and the runnable
		// handles that case.
		TextView articleTitleView = (TextView) activity
				.findViewById(R.id.product_title);
		activity.runOnUiThread(new SetActivityTitleRunnable(title, articleTitleView));
	}

	@JavascriptInterface
	public void updateUserData(String result) {
		activity.runOnUiThread(new UpdateUserDataRunnable(result));
	}

	private class SetActivityTitleRunnable implements Runnable {
		private String title;
		private TextView productTitleView;

		public SetActivityTitleRunnable(String title, TextView productTitleView) {
			this.title = title;
			this.productTitleView = productTitleView;
		}

		@Override
		public void run() {
			String formattedTitle = title;
			if (title != null) {
				// Html.fromHtml decodes entities and drops tags, e.g. "A &amp; B" becomes "A & B";
				// a null title stays null.
				formattedTitle = Html.fromHtml(title).toString();
			}

			// The title goes into the view only when the view exists and TitleUtil allows it for
			// the current section, with the toolbar title cleared; otherwise the toolbar shows the
			// title and any view is hidden.
			if (productTitleView != null
					&& TitleUtil.shouldShowTitle(activity.getCurrentSection())) {
				activity.setToolbarTitleAndLogo(null);
				productTitleView.setText(formattedTitle);
				productTitleView.setVisibility(View.VISIBLE);
			} else {
				activity.setToolbarTitleAndLogo(formattedTitle);
				if (productTitleView != null) {
					productTitleView.setVisibility(View.GONE);
				}
			}

		}
	}

	private class UpdateUserDataRunnable implements Runnable {
		private String json;

		public UpdateUserDataRunnable(String result) {
			this.json = result;
		}

		@Override
		public void run() {
			// The literal string "undefined" is skipped entirely, including the cookie sync.
			if (!"undefined".equals(json)) {

				CookieUtil.syncSessionCookie();

				JavaScriptResult.Wrapper jsonWrapper = null;
				try {
					jsonWrapper = new Gson().fromJson(json, JavaScriptResult.Wrapper.class);
				} catch (JsonSyntaxException e) {
					Log.e(TAG, "unreadable user data", e);
				}
				// Gson gives null for a null or empty string.
				JavaScriptResult result = jsonWrapper == null ? null : jsonWrapper.getResult();
				if (result != null) {
					String username = result.getUserName();
					String password = result.getPassword();
					int newBasketCount = result.getBasketCount();

					sessionController.handleUpdateUserData(username, password, activity,
							newBasketCount, webViewController.getUrl(), webViewController
									.hasRedirectUrl());

					basketCountViewController.updateBasketCount(activity, newBasketCount);

					activity.scrollToTop();
				}
			}
		}
	}
}
