/*
 * Collects playback-session statistics into two maps: values holds quality metrics keyed by the
 * public constants, and deviceInfo holds device and decoder details. Callers report events by name
 * through newValue, and bracket playback with startSession and pauseSession, which run the session
 * clock. Session and rebuffering times build up in milliseconds and are folded into values by
 * updateTimers. The getters and the summary call updateTimers first, so a read includes time that
 * is still running. Bandwidth samples are thinned before averaging, and the network type is
 * refreshed when a session starts and again after a fixed number of served bandwidth samples.
 */
package com.drataza.lvmediaplayer;

import android.content.Context;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.view.Display;
import android.view.WindowManager;

import java.util.HashMap;
import java.util.Map;

public class LVPlaybackSessionReport {

	public static final String NETWORK_TYPE = "network_type";
	public static final String NETWORK_TYPE_WIFI = "WIFI";
	public static final String NETWORK_TYPE_CELLULAR = "CELLULAR";
	public static final String NETWORK_TYPE_OFFLINE = "OFFLINE";
	public static final String NETWORK_TYPE_MIXED = "MIXED";
    public static final String AVERAGE_BANDWIDTH = "average_bandwidth"; //kbps
    public static final String AVERAGE_BITRATE = "average_bitrate"; //kbps 
	public static final String SESSION_TYPE = "session_type";
	public static final String SESSION_TYPE_LIVE = "LIVE";
	public static final String SESSION_TYPE_VOD = "VOD";
	public static final String SESSION_TYPE_EVENT = "EVENT";
    public static final String SESSION_DURATION = "session_duration"; //seconds
    public static final String CONTENT_DURATION = "content_duration"; //seconds
    public static final String NB_ALTERNATE_SWITCH_UP = "nb_alternate_switch_up"; //total number 
    public static final String NB_ALTERNATE_SWITCH_DN = "nb_alternate_switch_dn"; //total number
    public static final String REBUFFERING_COUNT = "rebuffering_count";
    public static final String AVERAGE_TIME_IN_REBUFFERING = "average_time_in_rebuffering"; //seconds per rebuffering
	public static final String ROOTED_DEVICE = "rooted_device";
    
	/**
	 * Placeholder for a text value that has not been reported yet; for the network type newValue
	 * treats it as unset, so the first real type replaces it instead of producing MIXED.
	 */
	public static final String UNKNOWN_SVALUE = "Unknown";

	private Context context = null;
    private Map values = null;
    private Map deviceInfo = null;
	
	/**
	 * Running sums and sample counts for the two averages; each sample is truncated to kbps before
	 * it is added, and the average uses integer division.
	 */
	private Integer bandwidthSamples = 0;
	private Integer bandwidthSum = 0;
	private Integer bitrateSamples = 0;
	private Integer bitrateSum = 0;
	
	/**
	 * Active session time only, in milliseconds; values receives it as whole seconds.
	 */
	private long sessionDurationMs = 0;
	private long rebufferingTimeMs = 0;
	private Integer rebufferingCount = 0;
	
	private int currentBitrate = 0;

	private int spareCounter = 0;
	/**
	 * Bandwidth callbacks still to skip before the next one is served; it starts at 0, so the
	 * first callback is served.
	 */
	private int bandwidthCountdown = 0;
	/**
	 * Served bandwidth samples left before the network type is checked again.
	 */
	private int networkCountdown = 0;
	
	/**
	 * Guarded by sessionLock; sessionStartTimeMs marks the start of the interval not yet added to
	 * sessionDurationMs.
	 */
	private Boolean sessionActive = false;
	private long sessionStartTimeMs = 0;;
	
	/**
	 * Guarded by rebufferingLock; rebufferStartTimeMs marks the start of the interval not yet
	 * added to rebufferingTimeMs.
	 */
	private Boolean rebuffering = false;
	private long rebufferStartTimeMs = 0;;
	
	/**
	 * Separate locks, so session timing and rebuffering updates do not wait on each other.
	 */
	private final Object sessionLock = new Object();
	private final Object rebufferingLock = new Object();

    /**
     * Seeds every reported key with a default. This keeps reads of known keys from returning null,
     * and keeps the String and Integer casts and unboxing in newValue from failing. The context
     * must provide the window and connectivity services.
     */
    LVPlaybackSessionReport(Context context) {
    	this.context = context;
        values = new HashMap<String ,Object>();
        values.put(NETWORK_TYPE, UNKNOWN_SVALUE);
        values.put(AVERAGE_BANDWIDTH, 0);
        values.put(AVERAGE_BITRATE, 0);
        values.put(NB_ALTERNATE_SWITCH_UP, 0);
        values.put(NB_ALTERNATE_SWITCH_DN, 0);
        values.put(SESSION_TYPE, UNKNOWN_SVALUE);   //live / on-demand / event
        values.put(SESSION_DURATION, 0);
        values.put(CONTENT_DURATION, 0);
        values.put(ROOTED_DEVICE, 0);
        values.put(REBUFFERING_COUNT, 0);
        values.put(AVERAGE_TIME_IN_REBUFFERING, 0);
        
        deviceInfo = new HashMap<String ,Object>();
        deviceInfo.put("decoder_type", UNKNOWN_SVALUE);
        deviceInfo.put("terminated_code", "");
        deviceInfo.put("android_version", Build.VERSION.RELEASE);
        deviceInfo.put("chipset", Build.HARDWARE);
        deviceInfo.put("device_model", Build.MODEL);
        deviceInfo.put("videoShield", LVPlaybackSessionReport.UNKNOWN_SVALUE);
        
        // The screen size is read once here; later rotation does not change it.
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        
        //get the screen size in both the portrait and landscape mode
        int w;
        int h;
        // Display.getSize exists from API 13; older devices fall back to the deprecated width and
        // height getters.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            Point point = new Point();
            display.getSize(point);
            w = point.x;
            h = point.y;
        } else {
            w = display.getWidth();  // deprecated
            h = display.getHeight();  // deprecated
        }
        // The larger side goes first, so the result does not depend on orientation: 1080x1920 in
        // portrait and 1920x1080 in landscape both give "1920x1080".
        String value = new String( Math.max(w,h) + "x" + Math.min(w,h) );
        deviceInfo.put("screen_size", value);
    }
    
    /**
     * Wi-Fi is checked first, so it wins when both networks are connected. When neither is
     * connected nothing is written and the previous type stays. The value goes through newValue,
     * so the MIXED rule applies.
     */
    private void updateNetworkType() {
    	ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo mobNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

        if (activeNetInfo != null && activeNetInfo.isAvailable() && activeNetInfo.isConnected() ) {
        	newValue(NETWORK_TYPE, NETWORK_TYPE_WIFI);
        }

        else if (mobNetInfo != null && mobNetInfo.isAvailable() && mobNetInfo.isConnected() ) {
        	newValue(NETWORK_TYPE, NETWORK_TYPE_CELLULAR);
        }
    }
    
    /**
     * Adds the time elapsed since the last fold to each running total and restarts that interval,
     * so repeated calls do not count time twice. Example: a session starts at t=0 and is read at
     * 4500 ms, giving sessionDurationMs 4500 and SESSION_DURATION 4. A read at 6000 ms adds 1500,
     * giving 6000 and 6.
     */
    private void updateTimers() {
        // The lock is taken on a dedicated object that is never replaced.
        synchronized (sessionLock) {
            if (sessionActive) {
            	long now = System.currentTimeMillis();
            	long elapsed = now - sessionStartTimeMs;
            	sessionStartTimeMs = System.currentTimeMillis();
            	sessionDurationMs += elapsed;
            	values.put(SESSION_DURATION, (int)(sessionDurationMs/1000));
            }          
        }
        
        synchronized (rebufferingLock) {
        	if (rebuffering) {
        		long now = System.currentTimeMillis();
        		rebufferingTimeMs += now - rebufferStartTimeMs;
        		rebufferStartTimeMs = System.currentTimeMillis();
        		// Whole seconds of rebuffering divided by the count, both integers.
        		// rebufferingCount is at least 1 here because rebuffering only becomes true after
        		// new_buffering has incremented it. Example: 7300 ms over 2 events gives 7/2 = 3.
        		values.put(AVERAGE_TIME_IN_REBUFFERING, ( (int)(rebufferingTimeMs/1000) )/rebufferingCount);
        	}
        }
    }

    /**
     * Returns null for a name that was never stored.
     */
    final Object getValue(String name) {
    	updateTimers();
    	return values.get(name);
    }
    
    /**
     * Returns the live map itself, so later newValue calls show up in it.
     */
    final Map getDeviceInfo() {
    	updateTimers();
    	return deviceInfo;
    }
    
    /**
     * Builds a three-line text: network and session type, then the metrics, then the root flag and
     * device details. The text begins with a comma.
     */
    final String toSummaryString() {
    	updateTimers();
    	
    	StringBuffer stringBuf = new StringBuffer("");
    	stringBuf.append(","+values.get(NETWORK_TYPE));
    	stringBuf.append("," + values.get(SESSION_TYPE));
    	stringBuf.append("\navgBw:"+values.get(AVERAGE_BANDWIDTH)+"kbps");
    	stringBuf.append(",avgBr:"+values.get(AVERAGE_BITRATE)+"kbps");
    	stringBuf.append(",sDur:"+values.get(SESSION_DURATION)+"s");
    	stringBuf.append(",cDur:"+values.get(CONTENT_DURATION)+"s");
    	stringBuf.append(",nbSwUp:"+values.get(NB_ALTERNATE_SWITCH_UP));
    	stringBuf.append(",nbSwDown:"+values.get(NB_ALTERNATE_SWITCH_DN));
    	stringBuf.append(",nbRebuf"+values.get(REBUFFERING_COUNT));
    	stringBuf.append(",avgBufDur:"+values.get(AVERAGE_TIME_IN_REBUFFERING));
    	stringBuf.append("s\nroot:"+values.get(ROOTED_DEVICE));
    	
    	stringBuf.append(",api:"+deviceInfo.get("android_version"));
    	stringBuf.append(",chips:"+deviceInfo.get("chipset"));
    	stringBuf.append(",scrSize:"+deviceInfo.get("screen_size"));
    	stringBuf.append(",mod:"+deviceInfo.get("device_model"));
    	return stringBuf.toString();
    }
    
    /**
     * Only folds the running timers into values.
     */
    void displayCurrentData() {
    	updateTimers();
    }
    
    public final Map getValues() {
    	updateTimers();
    	return values;
    }

    /**
     * Dispatches on the name and returns false only for an unrecognised name. It returns true even
     * when the value is ignored, such as a session type after EVENT or a network type after
     * OFFLINE. Each branch casts val to the type it stores, so a value of the wrong type throws
     * ClassCastException.
     */
    boolean newValue(String valueName, Object val) {
    	boolean result = true;
    	
    	//set network type
    	if (valueName.equals(NETWORK_TYPE)) {
    		String value = (String)values.get(NETWORK_TYPE);
    		// Once the type is OFFLINE, it no longer changes.
    		if ( (!value.equalsIgnoreCase(LVPlaybackSessionReport.NETWORK_TYPE_OFFLINE)) ) {
            	// A known type that differs from the new one (case-insensitive) becomes MIXED.
            	// Example: WIFI then CELLULAR gives MIXED; a later WIFI still differs from MIXED,
            	// so it stays MIXED.
            	if (!value.equalsIgnoreCase(LVPlaybackSessionReport.UNKNOWN_SVALUE) &&
            			!value.equalsIgnoreCase(LVPlaybackSessionReport.NETWORK_TYPE_OFFLINE) &&
            			!value.equalsIgnoreCase((String)val) ) {
            		values.put(NETWORK_TYPE, LVPlaybackSessionReport.NETWORK_TYPE_MIXED);
            	} else {
            		values.put(NETWORK_TYPE, val);
            	}
    		}
        }
    	
    	//set content duration
    	else if (valueName.equals(CONTENT_DURATION)) {
        	values.put(CONTENT_DURATION, (Integer)val);
        }
    	
    	//set rooted
        else if (valueName.equals(LVPlaybackSessionReport.ROOTED_DEVICE)) {
        	values.put(LVPlaybackSessionReport.ROOTED_DEVICE, (Integer)val);
        }
    	
    	//set bandwidth and (if bitrate has been set) update average bitrate. This is performed every 10 samples 
    	else if (valueName.equals("bandwidth")) {
        	// One callback in ten is served. Call 1 is served and sets 10, and the decrement below
        	// leaves 9. Calls 2 to 10 count down to 0, so call 11 is served next.
        	if (bandwidthCountdown == 0) {
	        	bandwidthSamples++;
	        	//val is in bps while we want to store kbps
	        	bandwidthSum += (Integer)val/1000;
	        	// A cumulative mean over every served sample, not a moving window.
	        	Integer averageBandwidth = bandwidthSum/bandwidthSamples;
	        	values.put(AVERAGE_BANDWIDTH, averageBandwidth);
	        	
	        	//update bitrate as well
	        	if (currentBitrate > 0) {
		        	bitrateSamples++;
		        	bitrateSum += currentBitrate/1000;
		        	Integer averageBitrate = bitrateSum/bitrateSamples;
		        	values.put(AVERAGE_BITRATE, averageBitrate);
	        	}    
	        	
	        	//next "bandwidth" callback to serve is in 10 callbacks from now
	        	bandwidthCountdown = 10;
	        	
	        	//update network type every 12 served bandwidth samples
	        	if (networkCountdown == 0) {
	            	updateNetworkType();
	            	networkCountdown = 12;
	        	}
	        	networkCountdown--;
        	}
        	bandwidthCountdown--;
        }
    	
    	//session_type (once EVENT has been detected, the session type is no longer changed)
    	else if (valueName.equals(SESSION_TYPE)) {
    		// EVENT is sticky: later session types are ignored.
    		if (!values.get(valueName).equals(LVPlaybackSessionReport.SESSION_TYPE_EVENT))
    			values.put(LVPlaybackSessionReport.SESSION_TYPE, (String)val);
        }
    	
    	//count number of alternate switches up
    	else if (valueName.equals(NB_ALTERNATE_SWITCH_UP)) {
    		// val is ignored; each call adds one to the stored count.
    		Integer count = (Integer)values.get(valueName);
        	count++;
        	values.put(valueName, count);
        }
    	
    	//count number of alternate switches down
    	else if (valueName.equals(NB_ALTERNATE_SWITCH_DN)) {
    		Integer count = (Integer)values.get(valueName);
        	count++;
        	values.put(valueName, count);
        }
    	
    	else if (valueName.equals("new_buffering")) {
    		//a new rebuffering is only counted if none is in progress
    		synchronized (rebufferingLock) {
    			// A second new_buffering while one is running is ignored, so nested reports count
    			// once.
    			if (!rebuffering) {
	    			rebufferingCount++;
	    			rebuffering = true;
	    			rebufferStartTimeMs = System.currentTimeMillis();
	    			values.put(LVPlaybackSessionReport.REBUFFERING_COUNT, rebufferingCount);
	    		}
    		}
    	}
    	
    	else if (valueName.equals("end_buffering")) {
    		synchronized (rebufferingLock) {
        		// An end with no matching start is ignored.
        		if (rebuffering) {
        			rebuffering = false;
        			rebufferingTimeMs += ((int)(System.currentTimeMillis() - rebufferStartTimeMs));
        			values.put(AVERAGE_TIME_IN_REBUFFERING, ((int)(rebufferingTimeMs/1000))/rebufferingCount);
        		}
    		}
    	}
    	
    	else if (valueName.equals("new_alt_bitrate")) {
    		int bitrate = ((Integer)val).intValue();
    		// The first bitrate is only recorded and counts no switch; a repeat of the same
    		// bitrate counts nothing.
    		if (currentBitrate > 0) {
    			if (bitrate > currentBitrate)
    				newValue(NB_ALTERNATE_SWITCH_UP, null);
    			else if (bitrate < currentBitrate)
    				newValue(NB_ALTERNATE_SWITCH_DN, null);
    		}
    		currentBitrate = bitrate;
    	}
    	
    	else if (valueName.equals("decoder_type")) {
    		// These three entries overwrite deviceInfo directly, and each val must be a String.
    		deviceInfo.put("decoder_type", (String)val);
    	}
    	else if (valueName.equals("terminated_code")) {
    		deviceInfo.put("terminated_code", (String)val);
    	}
    	else if (valueName.equals("videoShield")) {
    		deviceInfo.put("videoShield", (String)val);
    	}
    	else result = false;

    	return result;
    }

    /**
     * Folds the running interval and stops the clock; it does nothing if already paused. Start and
     * pause may alternate, and the reported duration is the sum of the active intervals.
     */
    void pauseSession() {
        synchronized (sessionLock) {
            if (sessionActive) {
            	long now = System.currentTimeMillis();
            	long elapsed = now - sessionStartTimeMs;
            	sessionDurationMs += elapsed;
            	values.put(SESSION_DURATION, (int)(sessionDurationMs/1000));
            	sessionActive = false;
            }          
        }
    }
    
    /**
     * Does nothing while a session is active, so the network refresh and the new start time happen
     * only on a paused-to-active transition.
     */
    void startSession() {
        synchronized (sessionLock) {
        	if (!sessionActive) {
        		//refresh the network type at the start of each session
        		updateNetworkType();
            	sessionStartTimeMs = System.currentTimeMillis();
            	sessionActive = true;
        	}          
        }
    }

	/**
	 * Does not call updateTimers, so durations show the last fold, not time still running.
	 */
	@Override
	public String toString() {
    	StringBuffer stringBuf = new StringBuffer("");
    	stringBuf.append("NETWORK_TYPE = " + values.get(NETWORK_TYPE));
    	stringBuf.append(", AVERAGE_BANDWIDTH = " + values.get(AVERAGE_BANDWIDTH));
    	stringBuf.append(", AVERAGE_BITRATE = " + values.get(AVERAGE_BITRATE));
    	stringBuf.append(", SESSION_TYPE = " + values.get(SESSION_TYPE));
    	stringBuf.append(", SESSION_DURATION = " + values.get(SESSION_DURATION));
    	stringBuf.append(", CONTENT_DURATION = " + values.get(CONTENT_DURATION));
    	stringBuf.append(", NB_ALTERNATE_SWITCH_UP = " + values.get(NB_ALTERNATE_SWITCH_UP));
    	stringBuf.append(", NB_ALTERNATE_SWITCH_DN = " + values.get(NB_ALTERNATE_SWITCH_DN));
    	stringBuf.append(", REBUFFERING_COUNT = " + values.get(REBUFFERING_COUNT));
    	stringBuf.append(", AVERAGE_TIME_IN_REBUFFERING = " + values.get(AVERAGE_TIME_IN_REBUFFERING));
    	stringBuf.append(", ROOTED_DEVICE = " + values.get(ROOTED_DEVICE));
    	return stringBuf.toString();
    }
    
	/**
	 * Same fields as toString plus every deviceInfo entry; it also reads the timers without
	 * folding them.
	 */
	String toStringWithInternalValues()
    {
    	StringBuffer stringBuf = new StringBuffer("");
    	stringBuf.append("NETWORK_TYPE = " + values.get(NETWORK_TYPE));
    	stringBuf.append(", AVERAGE_BANDWIDTH = " + values.get(AVERAGE_BANDWIDTH));
    	stringBuf.append(", AVERAGE_BITRATE = " + values.get(AVERAGE_BITRATE));
    	stringBuf.append(", SESSION_TYPE = " + values.get(SESSION_TYPE));
    	stringBuf.append(", SESSION_DURATION = " + values.get(SESSION_DURATION));
    	stringBuf.append(", CONTENT_DURATION = " + values.get(CONTENT_DURATION));
    	stringBuf.append(", NB_ALTERNATE_SWITCH_UP = " + values.get(NB_ALTERNATE_SWITCH_UP));
    	stringBuf.append(", NB_ALTERNATE_SWITCH_DN = " + values.get(NB_ALTERNATE_SWITCH_DN));
    	stringBuf.append(", REBUFFERING_COUNT = " + values.get(REBUFFERING_COUNT));
    	stringBuf.append(", AVERAGE_TIME_IN_REBUFFERING = " + values.get(AVERAGE_TIME_IN_REBUFFERING));
    	stringBuf.append(", ROOTED_DEVICE = " + values.get(ROOTED_DEVICE));
    	
    	stringBuf.append(", int - TERMINATED_CODE = " + deviceInfo.get("terminated_code"));
    	stringBuf.append(", int - DECODER_TYPE = " + deviceInfo.get("decoder_type"));
    	stringBuf.append(", int - ANDROID_VERSION = " + deviceInfo.get("android_version"));
    	stringBuf.append(", int - CHIPSET = " + deviceInfo.get("chipset"));
    	stringBuf.append(", int - SCREEN_SIZE = " + deviceInfo.get("screen_size"));
    	stringBuf.append(", int - DEVICE_MODEL = " + deviceInfo.get("device_model"));
    	stringBuf.append(", int - VIDEOSHIELD_STATUS = " + deviceInfo.get("videoShield"));
    	    	
    	return stringBuf.toString();
    }

}
