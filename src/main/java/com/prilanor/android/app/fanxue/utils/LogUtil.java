/*
 * Sends debug, error and info messages to android.util.Log, and drops all of them while the static
 * isWriteLog flag is false; the one-argument forms use the tag "applog".
 */
package com.prilanor.android.app.fanxue.utils;

import android.util.Log;

public class LogUtil {
	
	private static final String TAG = "applog";
	
	/**
	 * Public and mutable, so any code can turn all logging through this class on or off at
	 * runtime.
	 */
	public static boolean isWriteLog = true;
	
	public static void printLogD(final String tag, final String msg){
		if(isWriteLog){
			// Concatenating with "" turns a null message into the text "null" before it reaches
			// Log.
			Log.d(tag, ""+msg);
		}
		
	}
	
	public static void printLogD(final String msg){
		printLogD(TAG, msg);
	}
	
	public static void printLogE(final String tag, final String msg){
		if(isWriteLog){
			Log.e(tag, ""+msg);
		}
		
	}
	
	public static void printLogE(final String msg){
		printLogE(TAG, msg);
	}
	
	public static void printLogI(final String tag, final String msg){
		if(isWriteLog){
			Log.i(tag, ""+msg);
		}
		
	}
	
	public static void printLogI(final String msg){
		printLogI(TAG, msg);
	}
}
