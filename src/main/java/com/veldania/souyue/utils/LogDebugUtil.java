/*
 * Logs at verbose and error levels; a null message is printed as "null".
 */
package com.veldania.souyue.utils;

import android.util.Log;

public class LogDebugUtil {

	public static void v(String tag, String msg) {
		Log.v(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}
}
