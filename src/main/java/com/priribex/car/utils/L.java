/*
 * Writes error-level logs under a fixed tag only while the static isDebug switch, initially false,
 * is on.
 */
package com.priribex.car.utils;

import android.util.Log;

public class L {

	private L() {
		throw new UnsupportedOperationException("cannot be instantiated");
	}

	public static boolean isDebug = false;
	private static final String TAG = "-- cool --";

	public static void e(String msg) {
		if (isDebug)
			Log.e(TAG, msg);
	}

}
