/*
 * Answers two connectivity questions: isOnline checks synchronously whether the device has an
 * active network, and isBelvevelReachable probes the server base URL on a new thread and reports
 * the outcome through ReachabilityCallback.
 */
package de.belvevel.lib.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.dynatrace.android.callback.Callback;

import de.belvevel.lib.api.UrlUtil;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class NetworkUtil {

	public static interface ReachabilityCallback {
		public void success();

		public void failure();
	}

	public static boolean isOnline(final Context context) {
		final ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		final NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		// A network that is still connecting counts as online; no active network gives false.
		return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
	}

	public static void isBelvevelReachable(final ReachabilityCallback rcb) {
		// The probe runs on its own thread, so the method returns at once and success or failure
		// is called on that thread, not the caller's.
		final Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					final URL urlServer = new URL(UrlUtil.getBaseUrl());

					final URLConnection connection = urlServer.openConnection();
					Callback.openConnection(connection);
					final HttpURLConnection urlConn = (HttpURLConnection) connection;
					// Only the connect phase is limited, to 3000 ms; afterwards only HTTP 200
					// counts as reachable, and any other code or an IOException reports failure.
					urlConn.setConnectTimeout(3000);
					urlConn.connect();
					if (Callback.getResponseCode(urlConn) == HttpURLConnection.HTTP_OK) {
						rcb.success();
					} else {
						rcb.failure();
					}
				} catch (final MalformedURLException e1) {
					rcb.failure();
				} catch (final IOException e) {
					rcb.failure();
				}
			}
		});
		thread.start();
	}

}
