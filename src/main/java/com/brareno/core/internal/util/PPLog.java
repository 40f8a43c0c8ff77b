/*
 * Forwards log lines to android.util.Log under the tag "pplus" unless a tag is given. The level
 * starts at ERROR and is only compared with DEBUG, so warnings and errors are written at every
 * level.
 */
package com.brareno.core.internal.util;

import android.util.Log;

import com.brareno.core.LogLevel;

/**
 * SDK log on android.util.Log. Debug and info lines are written only at LogLevel.DEBUG.
 */
public class PPLog {
	private static final String TAG = "pplus";
	private static LogLevel level = LogLevel.ERROR;

	public static void setLevel(LogLevel logLevel) {
		level = logLevel;
	}

	public static void d(String msg) {
		d(TAG, msg);
	}

	public static void d(String tag, String msg) {
		if (level == LogLevel.DEBUG) {
			// String.valueOf turns a null message into "null" instead of passing null to Log.
			Log.d(tag, String.valueOf(msg));
		}
	}

	public static void i(String msg) {
		i(TAG, msg);
	}

	public static void i(String tag, String msg) {
		if (level == LogLevel.DEBUG) {
			Log.i(tag, String.valueOf(msg));
		}
	}

	public static void w(String msg) {
		w(TAG, msg);
	}

	public static void w(String tag, String msg) {
		Log.w(tag, String.valueOf(msg));
	}

	public static void e(String msg) {
		e(TAG, msg);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}

	public static void e(String msg, Throwable t) {
		Log.e(TAG, msg, t);
	}
}
