/*
 * Sends one request per call through a freshly built Apache HttpClient: a GET when there is no
 * message data, otherwise a POST whose body is gzip-compressed when possible. When HttpConstants
 * enables HTTPS, port 443 is served by a SimpleSSLSocketFactory built from its key managers,
 * keystore and any-certificate flag. An optional TimeSyncInfo is stamped just before and just
 * after execution. The response body is returned only for 2xx statuses, and subclasses are told of
 * 404 replies through handleInvalidBeacon.
 */
package com.dynatrace.android.agent.comm;

import android.net.http.AndroidHttpClient;

import com.dynatrace.android.agent.AdkSettings;
import com.dynatrace.android.agent.Global;
import com.dynatrace.android.agent.util.Utility;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public abstract class ApacheCommHandler {
	private final static String TAG = Global.LOG_PREFIX + ApacheCommHandler.class.getSimpleName();

	private HttpPost generatePostRequest(String url, String messageData) throws UnsupportedEncodingException {
		if (Global.DEBUG) Utility.zlogD(TAG, String.format("aPOST url[%s] data[%s]", url, messageData));
		HttpPost method = new HttpPost(url);

        HttpEntity entity;
        try {
            // The "__tsNow__" placeholder is replaced with the current epoch milliseconds at the
            // moment the request is built.
            String data = messageData.replace("__tsNow__", String.valueOf(System.currentTimeMillis()));
            entity = AndroidHttpClient.getCompressedEntity(data.getBytes(), AdkSettings.getInstance().getContext().getContentResolver());
        } catch (IOException e) {
            if (Global.DEBUG) Utility.zlogD(TAG, e.getMessage(), e);
            // If compression fails, the original messageData is sent as a plain string entity
            // instead.
            entity = new StringEntity(messageData);
        }
        method.setEntity(entity);
        return method;
	}

	/**
	 * timeOut is in seconds; it returns the response body on a 2xx status, otherwise null,
	 * including on any send failure.
	 */
	protected String executeRequest(String url, String messageData, TimeSyncInfo agentTimeSyncInfo, int timeOut) {
		String result = null;
		HttpResponse response = null;

		HttpParams hp = new BasicHttpParams();
		// For example, timeOut 30 gives 30000 ms for both the connect timeout and the socket read
		// timeout.
		HttpConnectionParams.setConnectionTimeout(hp,  timeOut * 1000);//seconds
		HttpConnectionParams.setSoTimeout(hp,  timeOut * 1000);//seconds

		SchemeRegistry sR= new SchemeRegistry();
		sR.register(
				new Scheme("http", SSLSocketFactory.getSocketFactory(),80));

		DefaultHttpClient client;
		// Only in the HTTPS case is the scheme registry passed to the client, through a
		// thread-safe connection manager; otherwise the client is built from the timeout params
		// alone.
		if (HttpConstants.bGHttps) {
			sR.register(new Scheme("https", new SimpleSSLSocketFactory(
					HttpConstants.keyMgrs,
					HttpConstants.keyStore,
					HttpConstants.bGHttpsAnyCert),443));

			ThreadSafeClientConnManager cm = new ThreadSafeClientConnManager(hp, sR);
	        client = new DefaultHttpClient(cm,hp);
		}
		else {
			client = new DefaultHttpClient(hp);
		}

		BufferedInputStream entityStream = null;
		HttpEntity entityResp = null;
		try {
			HttpRequestBase method;
			if (messageData == null) {
				if (Global.DEBUG) Utility.zlogD(TAG, String.format("Send %dbytes ... %s", url.length(), url));
				method =new HttpGet(url);
			} else {
				method = generatePostRequest(url, messageData);
			}
			// Announcing gzip support goes with the getUngzippedContent call below, which expands
			// a compressed reply.
			method.setHeader("Accept-Encoding", "identity, gzip"); // tell Server that the client accepts compressed content.
			if (HttpConstants.CookieString != null) {
				method.setHeader("Cookie",HttpConstants.CookieString);
			}

			// t1 and t2 bracket only client.execute, so t2 - t1 covers connecting, sending and
			// waiting for the response headers.
			if (null != agentTimeSyncInfo) agentTimeSyncInfo.t1 = getSystemTime();
			response = client.execute(method);
			if (null != agentTimeSyncInfo) agentTimeSyncInfo.t2 = getSystemTime();
		} catch (Exception e) {
			if (Global.DEBUG) Utility.zlogE(TAG, e.getMessage(), e);
			// Any exception while building or executing the request ends the call with null.
			return result;
		}

		StatusLine status = response.getStatusLine();
		entityResp = response.getEntity();

		boolean bHttpPutOk = false;

		if (Global.DEBUG) Utility.zlogD(TAG, String.format("Response code: %s msg: %s", status.getStatusCode(), status.getReasonPhrase()) );
		if (entityResp != null) {
			try {
				entityStream = new BufferedInputStream(AndroidHttpClient.getUngzippedContent(entityResp));
				result = new String(Utility.readStream(entityStream));
				int respCode = status.getStatusCode();
				bHttpPutOk = (respCode>=200) && (respCode<=299);
				// The 404 callback fires only when the response has an entity and its body was
				// read without an IOException.
				if (respCode == 404) handleInvalidBeacon();
				if (Global.DEBUG) Utility.zlogD(TAG, String.format("Result: %s Success: %b",result, bHttpPutOk));
			}
			catch (IOException ioe) {
				if (Global.DEBUG) Utility.zlogE(TAG,ioe.getMessage(), ioe);
			}
			finally {
				if (entityStream != null) {
					try {
						entityStream.close();
					} catch (IOException ioe) {
						if (Global.DEBUG) Utility.zlogE(TAG, ioe.getMessage(), ioe);
					}
				}
			}
		} else {
			if (Global.DEBUG) Utility.zlogD(TAG, "Empty response entity, HTTP error occurred");
		}

		// Clears the body for non-2xx statuses, read failures and empty entities, so a 500 reply
		// with text still yields null.
		if (bHttpPutOk==false) result = null;
		return result;
	}

	public static long getSystemTime() {
		return System.currentTimeMillis();
	}
	
	/** Called when an HTTP 404 (not found) response is obtained.
	 */
	protected abstract void handleInvalidBeacon();

}
