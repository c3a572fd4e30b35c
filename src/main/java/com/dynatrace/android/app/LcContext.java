/*
 * Tracks lifecycle actions for activities and app start: a map from activity id to open LcAction,
 * and a Vector of open actions in opening order whose last element is the current action. The
 * public constructor resets all static tracking, configures settings, auto-instrumentation
 * properties and URL filtering, and, if callbacks are wanted, starts a session and registers two
 * app-state listeners. The package-private enter methods open actions and pause the enclosing auto
 * action's timer; the leave methods close them and restart that timer. Going to the background
 * sets a force-closing flag and closes all actions; returning to the foreground clears the flag.
 */
package com.dynatrace.android.app;

import android.app.Activity;
import android.content.Context;

import com.dynatrace.android.agent.ActionThreadLocal;
import com.dynatrace.android.agent.AdkSettings;
import com.dynatrace.android.agent.AppFgBgStateListener;
import com.dynatrace.android.agent.DTXActionImpl;
import com.dynatrace.android.agent.DTXAutoAction;
import com.dynatrace.android.agent.Global;
import com.dynatrace.android.agent.LcAction;
import com.dynatrace.android.agent.WebReqUrlFilterManager;
import com.dynatrace.android.agent.data.LcDataConstants;
import com.dynatrace.android.agent.data.Session;
import com.dynatrace.android.agent.intf.AppStateListener;
import com.dynatrace.android.agent.util.Utility;

import java.util.HashMap;
import java.util.Properties;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

public final class LcContext {

	private static final String LOGTAG = Global.LOG_PREFIX + LcContext.class.getSimpleName();
	private static final String LOADING = "Loading ";
	private static final String APPSTART_ACTION = "AppStartAction";
	
	private static LcContext theInstance = null;
	/**
	 * The session number is appended to every activity id, so bumping it makes old ids miss in
	 * actionMap.
	 */
	private static AtomicLong sessionIdentifier = null;
	private static Properties autoInstrRuntimeProps = null;
	/**
	 * These collections are static but recreated by each init, so building a new LcContext
	 * discards all tracked actions.
	 */
	private static HashMap<String,LcAction> actionMap;
	private static Vector<LcAction> actionVector;
	
	private LcCallbacks lifecycleCB = null;
	/**
	 * Gates only opening actions and adding events; the leave methods still close actions opened
	 * earlier.
	 */
	private AtomicBoolean captureMode = new AtomicBoolean(true);
	private AtomicBoolean isForceClosing = new AtomicBoolean(false);
	
	private LcContext() {
		// Used only by getInstance, which assigns the result; it has no context and no lifecycle
		// callbacks.
		init(null, false);
	}
	
	public LcContext(Context appContext, boolean needLifecycleCB) {
		init(appContext, needLifecycleCB);
		theInstance = this;
	}
	
	private void init(Context appContext, boolean needLifecycleCB) {
		sessionIdentifier = new AtomicLong(0);
		// Clearing the cache forces getRuntimeProperties below to reload from the given context.
		autoInstrRuntimeProps = null;
		actionMap = new HashMap<>();
		actionVector = new Vector<>();

		AdkSettings.getInstance().setContext(appContext);
		Properties prop = getRuntimeProperties(appContext);
		DTXAutoAction.setAutoInstrProperties(prop);
		
		initUrlFiltering(prop);

		if (needLifecycleCB) {
			lifecycleCB = new LcCallbacks();

			Session.startNewSessionIfNeeded();
			LcUtility.getInstance().registerAppStateListener(new AppStateTracker());
			LcUtility.getInstance().registerAppStateListener(new AppFgBgStateListener());
		}
		else {
			Utility.zlogW(LOGTAG, "Lifecycle data collection is NOT in effect");
		}
	}

	private void initUrlFiltering(Properties prop) {
		WebReqUrlFilterManager.start(prop);
	}
	
	public static Properties getRuntimeProperties(Context context) {
		// Loaded once and cached; a null result is retried on the next call.
		if (autoInstrRuntimeProps == null) {
			autoInstrRuntimeProps = LcUtility.loadRuntimeProp(context);
		}
		Properties copy = null;
		if (autoInstrRuntimeProps != null) {
			// The cache becomes the defaults of an empty Properties, so getProperty still finds
			// its values while writes go only to the copy.
			copy = new Properties(autoInstrRuntimeProps);
		}
		return copy;
	}
	
	public static LcContext getInstance() {
		// The lazily built instance reports isLifecycleInEffect false.
		if (theInstance == null) {
			theInstance = new LcContext();
		}
		return theInstance;
	}
	
	public boolean isLifecycleInEffect() {
		return lifecycleCB != null;
	}
	
	/**
	 * If false, no further Lifecycle data will be collected.
	 * <br>Lifecycle data collection is turned on by default.
	 * @param mode
	 */
	public void setCaptureMode(boolean mode) {
		captureMode.set(mode);
	}
	
	/**
	 * Return current Lifecycle state indicator
	 * @return true if Lifecycle data is being collected.  Otherwise, returns false.
	 */
	public boolean getCaptureMode() {
		return captureMode.get();
	}
	
	/**
	 * Returns the Lifecycle callbacks used to tie the app in with
	 * Lifecycle instrumentation.
	 * @return instance of LcCallbacks.  Returns null if Lifecycle data
	 * collection is not in effect.
	 */
	public LcCallbacks getActivityLcCallbacks() {
		return lifecycleCB;
	}
	
	/**
	 * Resets the Lifecycle state for the App: force closes active actions and drops them,
	 * resets the event sequence number and starts a new session identifier.
	 */
	public synchronized void resetLifecycleData() {
		// Actions are force closed before being dropped; the session bump then changes every id,
		// e.g. "MainActivity12340" becomes "MainActivity12341".
		forceCloseActiveActions("resetLifecycle");
		actionMap.clear();
		actionVector.clear();
		
		Utility.resetEventSeqNum();
		
		sessionIdentifier.incrementAndGet();
	}

	public DTXActionImpl getCurrentAction() {
		DTXActionImpl impl = null;
		try {
			// lastElement throws on an empty Vector; that case returns null.
			impl = actionVector.lastElement();
		}
		catch (Exception e) {}
		return impl;
	}
	
	void enterAppStartAction() {
		if (getCaptureMode()) {
			// Reuses the current auto action or creates "Loading " plus the app name with start
			// time 0, and pauses its timer until leaveLcAction restarts it.
			DTXAutoAction autoAction = getAutoUserAction(LOADING+AdkSettings.applName, 0);
			if (autoAction != null) {
				autoAction.cancelTimer();
			} 
			LcAction action = LcAction.createAction(AdkSettings.applName, autoAction);
			// app start event type
			action.setLcEventType(5);
			action.setApplicationName(AdkSettings.applName);			
			// The fixed key holds one app start action; a second enter replaces the map entry,
			// while both stay in the Vector.
			actionMap.put(APPSTART_ACTION, action);
			actionVector.add(action);
		}
	}
	
	void updateAppStartAction() {
		if (getCaptureMode()) {
			LcAction appstart = actionMap.get(APPSTART_ACTION);
			if (appstart != null) {
				// Once the start time is updated, the current auto action is discarded.
				boolean timeUpdated = appstart.updateStartTime();
				if (timeUpdated) {
					DTXAutoAction autoAction = DTXAutoAction.getAutoAction();
					if (autoAction != null) {
						autoAction.discardAction();
					}
				}
			}
		}
	}
	
	void leaveAppStartAction(Activity activity) {
		// Removal ignores capture mode, and the app start action is named after the activity that
		// ends it.
		LcAction lcAction = actionMap.remove(APPSTART_ACTION);
		if (lcAction != null) {
			lcAction.setActivityName(activity.getClass().getSimpleName());
			leaveLcAction(lcAction);
		}
	}
	
	void enterAction(Activity activity, LcDataConstants.LcState state) {
		if (activity != null) {
			if (getCaptureMode()) {
				String id = getId(activity);
				LcAction action = actionMap.get(id);
				// Only the first enter for an activity instance in a session creates an action;
				// later calls do nothing.
				if (action == null) {
					DTXAutoAction autoAction = getAutoUserAction(LOADING+activity.getClass().getSimpleName(),-1);
					if (autoAction != null) {
						autoAction.cancelTimer();
					}
					action = LcAction.createAction(getActionName(activity, state), autoAction);
					action.setActivityName(activity.getClass().getSimpleName());
					// event type depends on the lifecycle state that opened the action
					switch (state) {
					case onActivityCreate:
						action.setLcEventType(6);
						break;
					case onActivityStart: case onActivityResume: case onActivityRestart:
						action.setLcEventType(26);
						break;
					}
					actionMap.put(id, action);
					actionVector.add(action);
				}
			}
		}
	}

	void leaveAction(Activity activity, LcDataConstants.LcState state) {
		if (activity != null) {
			// An unknown id yields null, which leaveLcAction ignores.
			LcAction action = actionMap.remove(getId(activity));
			leaveLcAction(action);
		}
	}
    
	private void leaveLcAction(LcAction action) {
		if (action != null) {
			action.leaveAction();
			// The parent's timer restarts only after the action has left, and removal from the
			// Vector makes the previously opened action current again.
			startAutoUserActionTimer(action);
			actionVector.remove(action);				
		}
	}
	
	void addEvent(Activity activity, LcDataConstants.LcState state) {
		if (activity != null) {
			if (getCaptureMode()) {
				String id = getId(activity);
				LcAction action = actionMap.get(id);
				if (action == null) {
					// Falls back to the most recently opened action when this activity has none.
					action = (LcAction) getCurrentAction(); 
				}
				if (action != null) {
					action.addChildEvent(state.toString());
				}
			}
		}
	}
	
    String getId(Activity activity) {
    	// Concatenates simple class name, identity hash and session number.
    	return activity.getClass().getSimpleName() + activity.hashCode() + sessionIdentifier.get();
    }      

    private String getActionName(Activity activity, LcDataConstants.LcState state) {
    	return activity.getClass().getSimpleName();
    }
    
	private DTXAutoAction getAutoUserAction(String name, long startTime) {
		DTXAutoAction autoAction = DTXAutoAction.getAutoAction();
		if (autoAction == null) {
			autoAction = DTXAutoAction.createAutoAction(name, startTime);
		}
		return autoAction;
	}
	
	private void startAutoUserActionTimer(LcAction action) {
		if (action != null) {
			DTXActionImpl parentAction = action.getParentAction();
			// Only an internal auto action parent has its timer restarted.
			if (parentAction != null && parentAction.isInternalAutoAction()) {
				((DTXAutoAction)parentAction).startTimer();
			}
		}
	}
	
	/**
	 * Force closing all active actions
	 * @param reason
	 */
	public void forceCloseActiveActions(String reason) {
		if (Global.DEBUG) {
			Utility.zlogD(LOGTAG, 
					String.format("%s ... force closed actions due to %s",
							Thread.currentThread().getName(), reason));
		}
		
		// Thread-local actions close before auto actions; actionMap and actionVector are left
		// untouched here.
		ActionThreadLocal.closeAll();
		DTXAutoAction.closeAll();	
	}
	
	/**
	 * True from going to the background until the next return to the foreground.
	 */
	public boolean isForceClosingActions() {
		return isForceClosing.get();
	}
	
	private static class AppStateTracker implements AppStateListener {

		@Override
		public void onAppGoesFg() {
			if (Global.DEBUG) {
				Utility.zlogD(LOGTAG, AdkSettings.applName+" returns to fg");
			}
			// The flag is set on whichever instance getInstance returns now.
			LcContext.getInstance().isForceClosing.set(false);
		}

		@Override
		public void onAppGoesBg() {
			if (Global.DEBUG) {
				Utility.zlogD(LOGTAG, AdkSettings.applName+" goes into bg");
			}
			LcContext lc = LcContext.getInstance();
			lc.isForceClosing.set(true);
			lc.forceCloseActiveActions("GoingBg");
		}		
	}
}
