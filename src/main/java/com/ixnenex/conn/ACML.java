/*
 * Writes tagged Android log lines that are off unless a static switch is set. d, e and i each
 * check SHOW_LOGS_ALL or their own flag, then show finds the calling class and method from the
 * stack. getTextLog builds a line holding memory use, local time, caller and text, and the second
 * show sends it to Log.i, Log.e or Log.d under LOG_TAG.
 */
package com.ixnenex.conn;

import android.os.Debug;
import android.util.Log;

import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Locale;

public class ACML {
	public static String LOG_TAG = "ACM";	
	/**
	 * When true, all three levels log whatever the per-level flags say; every flag starts false,
	 * so nothing is logged until one is set.
	 */
	public static boolean SHOW_LOGS_ALL = false;	
	public static boolean SHOW_LOGS_ERROR = false;
	public static boolean SHOW_LOGS_DEBUG = false;
	public static boolean SHOW_LOGS_INFO = false;	
	
	private static String sLog = "";
	private static final int TYPE_ERROR = 0;
	private static final int TYPE_DEBUG = 1;
	private static final int TYPE_INFO = 2;
	
	public static void d(String text) {
		if(SHOW_LOGS_ALL || SHOW_LOGS_DEBUG) {
			show(text, TYPE_DEBUG);
		}
	}
	public static void e(String text) {
		if(SHOW_LOGS_ALL || SHOW_LOGS_ERROR) {
			show(text, TYPE_ERROR);
		}
	}
	public static void i(String text) {
		if(SHOW_LOGS_ALL || SHOW_LOGS_INFO) {
			show(text, TYPE_INFO);
		}
	}
	/**
	 * Index 2 of a new stack trace is the code that called d, e or i: 0 is this method and 1 is
	 * the level method, so calling show from anywhere else would name the wrong frame. The package
	 * is cut at the last dot, e.g. com.ixnenex.conn.DefaultHttpTask becomes DefaultHttpTask.
	 */
	private static void show(String text, int type) {
		String sClass = "";
		String sMethod = "";
		StackTraceElement[] stackTraceElements = new Throwable().getStackTrace();
        if (stackTraceElements.length > 2) {           
            sClass = stackTraceElements[2].getClassName();
        	int pos = sClass.lastIndexOf(".");
        	if(pos != -1) {
        		sClass = sClass.substring(pos+1);
        	}
            sMethod = stackTraceElements[2].getMethodName();                      
        }
        
		show(sClass, sMethod, text, type);
	}
	/**
	 * Any type other than TYPE_INFO or TYPE_ERROR goes to Log.d, and an exception while building
	 * or writing the line is swallowed so it does not reach the caller.
	 */
	private static void show(String sClass, String sMethod, String text, int type) {
		try {			
			String logText = getTextLog(sClass, sMethod, text);
			if(type == TYPE_INFO) { 
				Log.i(LOG_TAG, logText);
			}
			else if(type == TYPE_ERROR) {
				Log.e(LOG_TAG, logText);
			}
			else {
				Log.d(LOG_TAG, logText);
			}
		} catch (Exception e) {
		}		
	}
		
	private static String getTextLog(String sClass, String sMethod, String text) {		
		try {
			Debug.MemoryInfo memoryInfo = new Debug.MemoryInfo();
			Debug.getMemoryInfo(memoryInfo);
			// Total PSS is in kilobytes, so dividing by 1024.0 gives megabytes: 51200 becomes
			// T(50.00), with the decimal mark of the default locale.
			String memMessageShort = String.format(Locale.getDefault(),"T(%.2f)", memoryInfo.getTotalPss() / 1024.0);	
			
			Calendar c = Calendar.getInstance();
			DecimalFormat df = new DecimalFormat("00");
			// Calendar.MONTH counts from zero, hence the +1; the month is not padded, while day,
			// hour, minute and second are padded to two digits by the "00" pattern.
			String sDate = String.valueOf(c.get(Calendar.YEAR)) + "/" + (c.get(Calendar.MONTH)+1) + "/" + df.format(c.get(Calendar.DAY_OF_MONTH)) + " " + df.format(c.get(Calendar.HOUR_OF_DAY)) + ":" + df.format(c.get(Calendar.MINUTE)) + ":" + df.format(c.get(Calendar.SECOND));		
			return "[" + sDate + "] [" + memMessageShort + "] [" + sClass + "] [" + sMethod + "] " + " : " + text + "\n";
		} catch (Exception e) {
			// On failure the message is empty, and show still passes it to Log.
			return "";
		}				
	}	
	
}
