package com.dynatrace.android.agent;

import android.content.Context;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.dynatrace.android.agent.util.Utility;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashSet;
import java.util.Set;

/**
 * Creates cookies for web server agent and js agent
 */
public final class CookieCreator {	
	private static final String LOGTAG = Global.LOG_PREFIX + CookieCreator.class.getSimpleName();
		
	public static final String COOKIE_NAME_JSA = "dtAdk";
	public static final String COOKIE_NAME_WSA = "dtAdkTag";
		
	public static final String COOKIE_DELIMTER = "; ";

	/**
	 * Keeps every domain of a dtrum request to store the cookie in the CookeManager
	 */
	public static Set<String> domains = new HashSet<String>();
	
	private CookieCreator(){};
		
	/**
	 * Builds "dtAdk=<visitorId>_<sessionId>_<applicationId>_m" with the value URL-encoded, stores
	 * it for every known domain and returns it. For example, 7, 3 and "abc" give
	 * "dtAdk=7_3_abc_m".
	 */
	static String setDtCookieForJsAgent(Context context, long visitorId, long sessionId, String applicationId){
		String visitor = visitorId + "_";
		String session = sessionId + "_";
		String application = applicationId + "_m";
		String cookie = makeCookie(COOKIE_NAME_JSA, visitor + session + application);
		setCookie(context, cookie);
		return cookie;
	}	

	/**
	 * With a null eSeq the cookie defaults to "dtAdkTag=". If a stored dtAdkTag cookie is found,
	 * its text up to the last '_' is kept and "_0" is appended, so "dtAdkTag=abc_5" becomes
	 * "dtAdkTag=abc_0". The break only leaves the inner loop, so a later domain's match overwrites
	 * an earlier one. Failures are logged and never thrown.
	 */
	static void setDtCookieForWsAgent(Context context, String eSeq){
		try{
			String cookie = makeCookie(COOKIE_NAME_WSA, eSeq);
			CookieManager cm = getCookieMgr(context);
			if ((eSeq==null) && (cm != null)){
				for (String domain : domains){
					String storedCookie = cm.getCookie(domain);
					if ((storedCookie != null) && (storedCookie.contains(COOKIE_NAME_WSA))){
						String[] cookieValues = storedCookie.split(COOKIE_DELIMTER);
						for (String cookieValue : cookieValues){
							if (cookieValue.startsWith(COOKIE_NAME_WSA)){
								int pos = cookieValue.lastIndexOf("_");
								if (pos>0){
									cookie = cookieValue.substring(0, pos) + "_0";
								}
								break;
							} 
						}
					}
				}
			}
			setCookie(context, cookie);
		} catch (Exception e){
			Utility.zlogE(LOGTAG, "Failed to set cookie for ws agent", e);
		}
	}

    /**
     * Get CookieManager to set / get cookies
     *
     * @param context android context
     * @return cookie manager if any
     */
	@SuppressWarnings("deprecation")
	public static CookieManager getCookieMgr(Context context){
		// Returns null when any step throws, so every caller has to handle null.
		CookieManager result = null;				
		try {			
			// no cookie sync manager ... create one
			if (context != null){
		    	// CookieSyncManager.getInstance throws until createInstance has run once. With a
		    	// null context this relies on an earlier call, otherwise the exception is caught
		    	// and null is returned.
		    	CookieSyncManager.createInstance(context);	
			}
			CookieSyncManager.getInstance();
			// Turns on app-wide cookie acceptance; without it, the cookies set below would not be
			// stored.
			if (!CookieManager.getInstance().acceptCookie()){
				CookieManager.getInstance().setAcceptCookie(true);
			}
			result = CookieManager.getInstance();				
		} catch (Exception e){ 
			Utility.zlogE(LOGTAG, e.toString());
		}
		return result;
	}
	
    /**
     * Sets the 'cookie' in the CookieManager.
     *
     * @param context android context
     * @param cookie cookie string
     */
	public static void setCookie(Context context, String cookie){
		CookieManager cm = getCookieMgr(context);
		
		// Nothing is stored while no domain has been registered.
		if (cm != null && cookie != null) {
			for (String domain : domains){
				
				if (Global.DEBUG){
					Utility.zlogI(LOGTAG, String.format("acceptCookie:%s cookie:%s domain: %s", cm.acceptCookie(), cookie, domain));
				}
		    	
				cm.setCookie(domain, cookie);
			}
			// Flushes the cookies just set to persistent storage.
			CookieSyncManager.getInstance().sync();
		}		
	}
		
	private static String makeCookie(String name, String value){		
		String result = name + "=";		
		if (value != null)
			result += utf8Encode(value);
		return result;		
	}
	
	private static String utf8Encode(final String charData){
		// If encoding fails, the raw value is used unencoded.
		String result = charData;		
		try {
			result = URLEncoder.encode(charData, "UTF-8");
		} catch (UnsupportedEncodingException usee){
			Utility.zlogW(LOGTAG, "unable to UTF-8 encode cookie: " + usee.getMessage());
		}
		return result;
	}

    /**
     * Stores a domain for which the cookies are set.
     *
     * @param cfgString the domain
     * @return true if the domain was not yet stored
     */
	protected static boolean addDomainForCookies(String cfgString) {
		// Duplicates are ignored and return false.
		return domains.add(cfgString);
	}
}
