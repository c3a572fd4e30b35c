/*
 * Produces TLS sockets for Apache HttpClient from one lazily built SSLContext that combines the
 * given key managers with a LocalX509TrustManager over the given keystore. connectSocket
 * optionally binds locally, connects and sets the read timeout from the HTTP params, then checks
 * the host name unless any certificate is allowed. Layered sockets are host-checked whenever the
 * created socket is an SSLSocket. Every instance is equal to every other, with a matching
 * hashCode.
 */
package com.dynatrace.android.agent.comm;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyStore;

import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;

import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.scheme.LayeredSocketFactory;
import org.apache.http.conn.ssl.BrowserCompatHostnameVerifier;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/** SSL socket factory that checks certificates with a LocalX509TrustManager
 * and verifies host names of layered sockets.
 */
class SimpleSSLSocketFactory implements LayeredSocketFactory {

	private SSLContext context = null;
	private KeyStore keyStore = null;
	private boolean allowAnyCert = false;
	private KeyManager[] keyMgrs = null;

	SimpleSSLSocketFactory(KeyManager[] keyMgrs, KeyStore keyStore, boolean useAnyCert) {
		super();
		this.keyMgrs = keyMgrs;
		this.keyStore = keyStore;
		this.allowAnyCert = useAnyCert;
	}
  
	private SSLContext createSimpleSSLContext() throws IOException { 
		try {
			SSLContext sslcontext = SSLContext.getInstance("TLS");
			sslcontext.init(keyMgrs, new TrustManager[] { new LocalX509TrustManager(keyStore, allowAnyCert)}, null); 
			return sslcontext;
		} catch (Exception e) {
			// Any failure to create or initialize the context is rethrown as an IOException that
			// keeps only the message.
			throw new IOException(e.getMessage());
		}
	}
  
	private SSLContext getContext() throws IOException { 
		// Built on the first socket request and reused for every later socket from this factory.
		if(context == null) context = createSimpleSSLContext(); 
		return context;
	} 
  
	@Override
	public Socket connectSocket(Socket sok, String rHost, int rPort, InetAddress lHost, int lport, HttpParams httpParms) 
			throws IOException, UnknownHostException, ConnectTimeoutException { 

		SSLSocket sslSok = sok!=null ? (SSLSocket)sok : (SSLSocket) createSocket();
		
		if(lHost != null || lport > 0) {
			// A negative local port becomes 0 (any free port); with lHost null and lport 5000 the
			// socket binds to the wildcard address on 5000.
			int localPort = lport < 0 ? 0 : lport;
			sslSok.bind(new InetSocketAddress(lHost, localPort));
		}
		
		sslSok.connect(new InetSocketAddress(rHost, rPort), HttpConnectionParams.getConnectionTimeout(httpParms));
		sslSok.setSoTimeout( HttpConnectionParams.getSoTimeout(httpParms) );
		if (!allowAnyCert) {
			try {
				new BrowserCompatHostnameVerifier().verify(rHost, sslSok);
			} catch (IOException e) {
				try {
					// The socket is closed before the verification error is rethrown, so a failed
					// check leaves no open connection.
					sslSok.close();
				} catch (IOException ignored) {
				}
				throw e;
			}
		}
		return sslSok; 
	}

	@Override
	public Socket createSocket() throws IOException {
		return getContext().getSocketFactory().createSocket();
	}

	@Override
	public boolean isSecure(Socket socket) throws IllegalArgumentException {
		return true;
	}

	@Override
	public Socket createSocket(Socket socket, String host, int port, boolean autoClose)
			throws IOException, UnknownHostException {
		Socket created =  getContext().getSocketFactory().createSocket(socket, host, port, autoClose);
		if (created instanceof SSLSocket) {
			// This check does not depend on allowAnyCert.
			new BrowserCompatHostnameVerifier().verify(host, (SSLSocket) created);
		}
			
		return created;
	}
  
	@Override
	public boolean equals(Object arg0) { 
		// Any two SimpleSSLSocketFactory objects compare equal, whatever key managers, keystore or
		// flag they hold.
		return (arg0 == null)? false : arg0.getClass().equals(SimpleSSLSocketFactory.class);
	}

	@Override
	public int hashCode() {
		return SimpleSSLSocketFactory.class.hashCode();
	} 
}
