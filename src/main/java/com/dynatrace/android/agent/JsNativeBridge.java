/*
 * Bridges JavaScript in registered WebViews to the native agent. Each WebView gets JavaScript
 * enabled and the singleton attached as DTXAndroidAgent, and the public methods forward script
 * calls to Dynatrace or to an action. Actions entered from script are kept in a map whose key is
 * returned to the script, which passes it back to report events, values or errors, to end the
 * visit, or to leave the action. As a DTXActionListener, the bridge drops left actions from the
 * map and clears the web server agent cookie when the action it was built from is left.
 */
package com.dynatrace.android.agent;

import android.annotation.SuppressLint;
import android.location.Location;
import android.os.Build;
import android.webkit.WebView;

import com.dynatrace.android.agent.data.Session;
import com.dynatrace.android.agent.intf.DTXActionListener;
import com.dynatrace.android.agent.util.Utility;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Serves as the native bridge for the JsNativeInterface
 */
@SuppressWarnings("unused")
public class JsNativeBridge implements DTXActionListener {

	private static final String LOGTAG = Global.LOG_PREFIX + JsNativeBridge.class.getSimpleName(); 
	
	private static JsNativeBridge theInstance = null;
	/**
	 * Keys are the registered WebViews; entries disappear once a WebView is garbage collected, and
	 * only the presence of a key is checked.
	 */
	private WeakHashMap<WebView,Boolean> webViewMap = new WeakHashMap<WebView,Boolean>();
	/**
	 * Insertion order matters: setRequestCookieForAction falls back to the last key as the newest
	 * action.
	 */
	private Map<String, DTXActionImpl> actionMap = Collections.synchronizedMap(new LinkedHashMap<String, DTXActionImpl>());
	/**
	 * Id of the action whose request tag is in the current web server agent cookie; null after
	 * invalidateCookie.
	 */
	private String wsAgentCookieActionId = null;
	
	/**
	 * Each instance registers itself, including the fallback base bridge, so onLeaveAction keeps
	 * actionMap in step.
	 */
	protected JsNativeBridge(){
		// register this instance as a dtactionlistener
        DTXActionImpl.registerActionListener(this);
	}
	
	/**
	 * Chooses the API17 subclass only when both the device and the app's target SDK are 17 or
	 * higher; otherwise it creates the base class.
	 */
	public static JsNativeBridge getInstance(){
		if (theInstance == null){			
			boolean isAPI17 = false;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
				// the API17 bridge is used only if the app's target sdk is 17 or higher as well
				isAPI17 = (Utility.getAppTargetSdk(AdkSettings.getInstance().getContext()) >= Build.VERSION_CODES.JELLY_BEAN_MR1);				
			}
			
			if (isAPI17){
				try {
					// Any failure here (class not found, instantiation or cast) is caught and
					// falls back to the base bridge.
					Class<?> apiClass = Class.forName("com.dynatrace.android.ext.jsi.JsNativeBridgeAPI17");
					theInstance = (JsNativeBridge) apiClass.newInstance();
				} catch (Exception e){
					// fallback to old interface
					theInstance = new JsNativeBridge();
					Utility.zlogW(LOGTAG, e.toString());
				}			
			} else {
				theInstance =  new JsNativeBridge();
			}
		}
		return theInstance;
	}

	/**
	 * Returns true if the WebView is registered now or was before, and false for null or on 2.3.x
	 * releases. The object attached to JavaScript is always getInstance(), not necessarily this.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	boolean registerWebView(WebView webView){
		boolean result = false;
		
		if (webView != null){			
			// check if we already know this WebView
			Boolean wasRegistered = webViewMap.get(webView);
			if (wasRegistered != null){
				// all set
				result = true;
			} else {
				// not yet registered ... check android version
				if (android.os.Build.VERSION.RELEASE.startsWith("2.3")){
					// log error
					Utility.zlogE(LOGTAG, "WebView not registered due to broken javascript-interface on Android");
				} else {
				
					// enable javascript
					webView.getSettings().setJavaScriptEnabled(true);
								
					// register our native interface for this WebView
					webView.addJavascriptInterface(getInstance(), "DTXAndroidAgent");
									
					// put it in the map WeakHashMap will take care of removing it
					webViewMap.put(webView, true);					
				
					// theInstance is non-null here because getInstance() was just called.
					Utility.zlogI(LOGTAG, String.format("WebView %s registered ... using %s", webView, theInstance.getClass().getSimpleName()));
					result = true;	
				}
			}			
		}
		return result;
	}
	
	/**
	 * Returns null for an unknown or null id.
	 */
	protected DTXActionImpl findAction(String actionId){
		return actionMap.get(actionId);
	}	
	
	/**
	 * The returned key is the only handle the script has to this action.
	 */
	public String enterAction(String actionName){
		DTXActionImpl action = (DTXActionImpl) Dynatrace.enterAction(actionName);		
		return addToMap(action);
	}	
	
	public String enterAction(String actionName, String parentActionId){		
		// a missing parent action is only logged; the action is then entered with a null parent
		DTXActionImpl parentAction = actionMap.get(parentActionId);
		if (parentAction == null){
			Utility.zlogE(LOGTAG, String.format("Parent action with id=%s does not exist", parentActionId));
		}		
		DTXActionImpl action = (DTXActionImpl) Dynatrace.enterAction(actionName, parentAction);
		return addToMap(action);
	}

	/**
	 * An unknown id returns -4 without touching any action; otherwise the action's own leaveAction
	 * code is returned.
	 */
	public int leaveAction(String actionId){
		int rc;
		DTXActionImpl action = actionMap.remove(actionId);
		if (action != null){
			rc = action.leaveAction();			
		} else {
			rc = -4;
		}			
		return rc;
	}
	
	public void flushEvents(){
		Dynatrace.flushEvents();
	}
		
	/**
	 * Unlike reportEvent and reportValue*, a null or unknown id falls back to a session-level
	 * error instead of returning -4.
	 */
	public int reportErrorInteger(String errorName, int errorCode, String actionId){
		int rc;
		
		DTXActionImpl action = this.actionMap.get(actionId);
		if (action != null)
			rc =  action.reportError(errorName, errorCode);  
		else 
			rc =  Dynatrace.reportError(errorName, errorCode); 
		return rc;
	}
	
	public int reportErrorInteger(String errorName, int errorCode){
		return reportErrorInteger(errorName, errorCode, null);
	}	
	
	/**
	 * Returns -4 for a null or unknown id.
	 */
	public int reportEvent(String eventName, String actionId){
		int rc = -4;		
		if (actionId != null){
			DTXActionImpl action = this.actionMap.get(actionId);
			if (action != null){
				rc =  action.reportEvent(eventName);	
			}		
		}		
		return rc;
	}
	
	public int reportValueDouble(String valueName, double value, String actionId){
		int rc = -4;		
		if (actionId != null){
			DTXActionImpl action = this.actionMap.get(actionId);
			if (action != null){
				rc =  action.reportValue(valueName, value);	
			}
		}
		return rc;
	}
		
	public int reportValueInteger(String valueName, int value, String actionId){
		int rc = -4;		
		if (actionId != null){
			DTXActionImpl action = this.actionMap.get(actionId);
			if (action != null){
				rc =  action.reportValue(valueName, value);	
			}
		}
		return rc;
	}
	
	public int reportValueString(String valueName, String value, String actionId){
		int rc = -4;		
		if (actionId != null){
			DTXActionImpl action = this.actionMap.get(actionId);
			if (action != null){
				rc =  action.reportValue(valueName, value);	
			}
		}
		return rc;
	}
	
	/**
	 * Only longitude and latitude are set on a Location with provider "gps".
	 */
	public int setGpsLocation(double longitude, double latitude){
		Location loc = new Location("gps");
		loc.setLongitude(longitude);
		loc.setLatitude(latitude);
		return Dynatrace.setGpsLocation(loc);
	}
	
	/**
	 * Returns the request tag for this action
	 */
	public String getRequestTag(String actionId){
		String result = null;
		DTXActionImpl action = actionMap.get(actionId);
		if (action == null){
			// no action found ... use the request tag without an action
			result = Core.getRequestTag();
		} else {
			result = Core.getRequestTag(action.getTagId());
		}
		return result;
	}
	
	/**
	 * Returns the capture status, or -4 when no action can be found. Any status other than 2 just
	 * clears the cookie.
	 */
	public int setRequestCookieForAction(String actionId){
		int result = Dynatrace.getCaptureStatus();
		if (result != 2){
			invalidateCookie();
		} else {					
			DTXActionImpl action = actionMap.get(actionId);
			if (action == null){
				// fall back to the most recently added action
				if (Global.DEBUG){
					Utility.zlogD(LOGTAG, "No action found for actionId=" + actionId);
				}
				Set<String> keySet = actionMap.keySet();
				// toArray on the synchronized key set runs under the map's lock, and its last
				// element is the newest key.
				Object[] keys = keySet.toArray();
				if (keys.length>0){
					action = actionMap.get(keys[keys.length-1]);
				}
				
			}
			
			if (action == null){
				if (Global.DEBUG){
					Utility.zlogD(LOGTAG, "An action is needed for this operation but none were found");
				}
				invalidateCookie();
				result =  -4;
			} else {
				// The id is rebuilt from the action so it matches the key onLeaveAction computes,
				// even when the fallback chose a different action than requested.
				wsAgentCookieActionId = getActionId(action);
				// Semicolons separate cookie pairs, so each is turned into "_", e.g. "a;b" becomes
				// "a_b".
				String rqTag = getRequestTag(wsAgentCookieActionId).replaceAll(";", "_");
				if (Global.DEBUG){
					Utility.zlogD(LOGTAG, String.format("Cookie for web server agent using %s from action %s", rqTag, action.getName()));
				}

				// With a null context, getCookieMgr skips creating a CookieSyncManager; the cookie
				// is set for every stored domain.
				CookieCreator.setDtCookieForWsAgent(null, rqTag);
			}
		}				
		return result;
	}
	
	/**
	 * Builds "dtAdkTag=<tag>; <js cookie>", storing the JS agent cookie in the cookie manager as a
	 * side effect. Example: visitor 12, session 3, application "x" gives js cookie
	 * "dtAdk=12_3_x_m". With no tag, it returns "".
	 */
	public String getCookieForAction(String actionId){
		String rqTag = getRequestTag(actionId);
		String result;
		if ((rqTag != null) && (rqTag.length()>=1)){
			// create cookie for the web server agent
			String wsCookie = CookieCreator.COOKIE_NAME_WSA + "=" + rqTag.replaceAll(";", "_");

			// create cookie for the js agent
			String jsCookie = CookieCreator.setDtCookieForJsAgent(AdkSettings.getInstance().getContext(), Core.getVisitorId(),
																  Session.currentSession().sessionId, AdkSettings.applId);
			result = wsCookie + CookieCreator.COOKIE_DELIMTER + jsCookie;
		} else {
			result = "";
		}
		return result;
	}
	
	/**
	 * A null id ends the whole visit; an unknown id returns -4.
	 */
	public int endVisit(String actionId){
		int result = -4;
		if (actionId == null){
			// end visit full
			result = Dynatrace.endVisit();
		} else {
			DTXActionImpl action = actionMap.get(actionId);
			if (action != null){
				result =  action.endVisit();
			}
		}		
		return result;
	}
	
	/**
	 * A null value makes setDtCookieForWsAgent rewrite a stored dtAdkTag cookie so its last "_"
	 * segment becomes "_0". If none is found, it sets "dtAdkTag=".
	 */
	@SuppressWarnings("deprecation")
	private void invalidateCookie(){
		CookieCreator.setDtCookieForWsAgent(null, null);
		wsAgentCookieActionId = null;		
	}
	
	/**
	 * A later action with the same key replaces the earlier entry.
	 */
	private String addToMap(DTXActionImpl action){
		String id = getActionId(action);		
		actionMap.put(id, action);
		return id;
	}
	
	private String getActionId(DTXActionImpl action){
		// Key is name, dot, hash code, e.g. "load.12345"; lookups need hashCode to stay the same
		// while the action lives.
		return action.getName() + '.' + action.hashCode();
	}

	// interface DTXActionListener:
	@Override
	public void onLeaveAction(DTXActionImpl action) {		
		// Recomputes the same key used in addToMap, so actions entered from script leave the map
		// even when left natively.
		String id = getActionId(action);
		actionMap.remove(id);
		if ((wsAgentCookieActionId != null) && (wsAgentCookieActionId.equals(id))){
			invalidateCookie();
		}		
	}
	// end interface DTXActionListener
}
