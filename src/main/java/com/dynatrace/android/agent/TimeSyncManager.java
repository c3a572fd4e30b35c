package com.dynatrace.android.agent;

import com.dynatrace.android.agent.comm.TimeSyncInfo;
import com.dynatrace.android.agent.data.Session;
import com.dynatrace.android.agent.util.Utility;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Collects TS_REQUEST_COUNT clock offsets, drops outliers around their median and stores the mean
 * as the session's server time offset.
 */
public class TimeSyncManager {
    /**
     * Five samples, so after sorting the median sits at index 2.
     */
    private static final int TS_REQUEST_COUNT = 5;
    /**
     * Milliseconds between wake-ups of the event sender.
     */
    private static final int TS_REQUEST_RATE = 200;

    private static final String TAG = Global.LOG_PREFIX + TimeSyncManager.class.getSimpleName();

    private AtomicBoolean mForceTimeSync = new AtomicBoolean(false); // if timesync is required in the current session to successful complete the process

    private AtomicBoolean mTimeSyncRunning = new AtomicBoolean(false); // if there's an update pending, we don't force another one

    private AtomicBoolean mInitBeaconDone = new AtomicBoolean(false);

    private List<Long> timeSyncOffsets = new ArrayList<Long>();

    private Timer mtTimerTimeSync; // timer which will notify our eventSender thread to send timesync requests

    private Thread eventSender;

    TimeSyncManager(Thread eventSender) {
        this.eventSender = eventSender;
    }

    /**
     * A null response discards all samples and stops the timer but keeps mForceTimeSync set, so
     * sync is retried later. Returns true only once an offset has been stored.
     */
    boolean updateTimeSyncProcess(TimeSyncInfo response, TimeSyncInfo agentTimeSyncInfo){
        boolean bTimeSyncSuccessful = false;

        if (response == null){
            // no response
            resetTimeSyncProcess(false);
            mTimeSyncRunning.set(false);
        } else {
            Session currentSession = Session.currentSession();

            // Both values -1 end the sync at once with offset 0, passing true instead of false to
            // setServerTimeOffset.
            if (response.t1 == -1 && response.t2 == -1) {
                bTimeSyncSuccessful = true;
                currentSession.setServerTimeOffset(0, true);
            } else {

                // calculate offset
                long offset = (long) (((response.t1 - agentTimeSyncInfo.t1) + (response.t2 - agentTimeSyncInfo.t2)) / 2.0);

                synchronized(this) {
                    timeSyncOffsets.add(offset);

                    // If more than five samples have accumulated, only the first five after
                    // sorting are used.
                    bTimeSyncSuccessful = timeSyncOffsets.size() >= TS_REQUEST_COUNT;
                    if (bTimeSyncSuccessful){
                        //sort
                        Collections.sort(timeSyncOffsets);

                        long median = timeSyncOffsets.get(TS_REQUEST_COUNT/2);
                        long meanDiffSquare = 0;
                        for (int ii = 0; ii < TS_REQUEST_COUNT; ii++) {
                            long diff = timeSyncOffsets.get(ii) - median;
                            meanDiffSquare += diff * diff;
                        }
                        // Integer division: this is the mean squared deviation from the median.
                        meanDiffSquare /= TS_REQUEST_COUNT;

                        // filter outliers
                        long countValues = 0;
                        long mean = 0;
                        for (int ii = 0; ii < TS_REQUEST_COUNT; ii++) {
                            long diff = timeSyncOffsets.get(ii) - median;
                            // Keeps samples no further from the median than the root-mean-square
                            // deviation. The median itself always passes, so countValues is at
                            // least 1. For 10, 12, 13, 14, 100: the median is 13, the squares are
                            // 9, 1, 0, 1, 7569 and the limit is 7580/5 = 1516, so 100 is dropped
                            // and the mean is 49/4 = 12.25, rounded to 12.
                            if (diff * diff <= meanDiffSquare) {
                                countValues++;
                                mean += timeSyncOffsets.get(ii);
                            }
                        }

                        mean = Math.round((double)mean / (double)countValues);

                        currentSession.setServerTimeOffset(mean, false);
                    }
                }
            }

            if (bTimeSyncSuccessful){
                // we're done here
                resetTimeSyncProcess(true);
            }
            mTimeSyncRunning.set(false);
        }
        return bTimeSyncSuccessful;
    }

    // marks a time sync update as running, unless one is already pending
    boolean prepareTimeSyncUpdate() {
        boolean bOK = true;

        // The atomic swap guarantees that only one caller wins when several race.
        if (!mTimeSyncRunning.compareAndSet(false,true)) {
            // there is already a update within progress
            bOK = false;
            if (Global.DEBUG){
                Utility.zlogD(TAG, "forceTimeSync: there's an update pending, we do not force another one");
            }
        }
        return bOK;
    }

    /**
     * Start a timer that wakes up the event sender thread every #TS_REQUEST_RATE milliseconds.
     */
    synchronized void startTimeSyncTimer(){
     		// Does nothing while a timer exists; the first wake-up fires immediately.
     		if (mtTimerTimeSync==null) {
     			mtTimerTimeSync = new Timer();     			
     			mtTimerTimeSync.scheduleAtFixedRate(new TimerTask() {

                    @Override
                    public void run() {
     					// notify requires holding the monitor of eventSender, otherwise it throws
     					// IllegalMonitorStateException.
     					synchronized(eventSender) {
     						// resume timesync send process
     						eventSender.notify();
     					}
                    }
                }, 0, TS_REQUEST_RATE);
     		}    			
     	}    	    

	/**
	 * mForceTimeSync is cleared only on completion; after a failure it stays set so a later start
	 * retries.
	 */
	synchronized void resetTimeSyncProcess(boolean bTimeSyncComplete){        
		timeSyncOffsets.clear();		
		mInitBeaconDone.set(false);		
		if (mtTimerTimeSync!=null){
            mtTimerTimeSync.cancel();
            mtTimerTimeSync.purge();
            mtTimerTimeSync = null;            
		}

		if (bTimeSyncComplete) {
            mForceTimeSync.set(false);
        }
	}

    /*
       * Initiate timesync process if the current session has no server time offset yet.
       *
       * @param bInitRequest - if this is the request, for which timesync has to initialized
    */
    void handleTimesyncStart(boolean bInitRequest) {
        // Sync is forced only while the current session has no server time offset.
        mForceTimeSync.set(!Session.currentSession().hasServerTimeOffset);
        if (mForceTimeSync.get()) {
            mInitBeaconDone.set(bInitRequest);
            if (mInitBeaconDone.get()) {
                // else handled in initBeaconCompleted
                startTimeSyncTimer();
            }
            if (Global.DEBUG) {
                Utility.zlogD(TAG, String.format("TimeSync started: mForceTimeSync=%b, mInitBeaconDone=%b", mForceTimeSync.get(), mInitBeaconDone.get()));
            }
        }
    }

    boolean needTimeSync() {
        return mForceTimeSync.get();
    }

    /*
     *    Check if time synchronization is requested and the init beacon is done
     */
    boolean isTimeSyncRunning() {
        return mInitBeaconDone.get() && mForceTimeSync.get();
    }


    /*
     *  Should be called as soon as the beacon request has been sent, giving basis for 'timesync should be available' assumption
     */
    void initBeaconCompleted(boolean beaconUpdateSuccessful) {
        // An unsuccessful beacon leaves the timer stopped until the next successful one.
        if (mForceTimeSync.get()) {
            mInitBeaconDone.set(beaconUpdateSuccessful);
            if (mInitBeaconDone.get()) {
                startTimeSyncTimer();
            }
        }
    }
}
