/*
 * Gives callers a one-argument form of the logging calls that uses a shared tag.
 */
package com.rennonix.dunkeng.utils;

import android.util.Log;

import com.rennonix.dunkeng.Config;

/**
 * Logs only while Config.DEBUG is on.
 */
public class LogUtil {
	private static final String TAG = "dunkeng";

	public static void i(String msg) {
		// Delegates, so the Config.DEBUG check for info logs lives in one place.
		i(TAG, msg);
	}

	public static void i(String tag, String msg) {
		if (Config.DEBUG) {
			Log.i(tag, msg);
		}
	}

	public static void v(String msg) {
		if (Config.DEBUG) {
			Log.v(TAG, msg);
		}
	}
}
