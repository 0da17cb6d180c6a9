/*
 * Writes to Android's log at warn level while debug output is enabled and at debug level
 * otherwise; the switch is one static flag shared by all callers.
 */
package com.drataza;

import android.util.Log;

public final class Logger {
	/*
		Functions.
	*/
	
	public static final void log(String className, String text) {
		if(true == debugEnabled) {
			Log.w(className, text);
			return;
		}
		Log.d(className, text);
	}
	
	public static final void logCall(String className, String methodName, Object ...args) {
		// For example, logCall(tag, "play", 1, "a") logs play(1, a, ), with a comma after each
		// argument.
		String text = new String(methodName+"(");
		for(int i = 0; i < args.length; i++)
			text += (args[i]+", ");
		text += ")";
		if(true == debugEnabled) {
			Log.w(className, text);
			return;
		}
		Log.d(className, text);
	}
	
	/*
		Variables.
	*/
	
	private static boolean debugEnabled = false;
	
	/*
		Methodes.
	*/
	
	public static void setDebugEnabled(boolean debugEnabled) {
		Logger.debugEnabled = debugEnabled;
	}
}
