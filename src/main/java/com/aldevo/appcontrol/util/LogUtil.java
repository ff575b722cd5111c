package com.aldevo.appcontrol.util;

import android.util.Log;

import com.aldevo.iremote.BuildConfig;

public class LogUtil {
	/**
	 * Every entry is filed under this one tag.
	 */
	private static final String TAG = "AppControl";

	/** Writes to the Android log only in debug builds. */
	public static void log(String msg) {
		if (BuildConfig.DEBUG) {
			Log.d(TAG, msg);
		}
	}
}
