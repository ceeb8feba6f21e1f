/*
 * Wraps android.util.Log behind one global switch that stays off until setEnabled(true); while it
 * is off, every call is dropped.
 */
package com.lormebex.sdk.utils;

import android.util.Log;

/**
 * SDK的日志输出，SDKSettings.enableDebugLogging打开或关闭
 */
public class Logger {

	/**
	 * Static, so the switch applies to every tag at once.
	 */
	private static boolean enabled = false;

	public static void setEnabled(boolean enable) {
		enabled = enable;
	}

	public static void d(String tag, String msg) {
		if (enabled) {
			Log.d(tag, msg);
		}
	}

	public static void i(String tag, String msg) {
		if (enabled) {
			Log.i(tag, msg);
		}
	}

	public static void w(String tag, String msg) {
		if (enabled) {
			Log.w(tag, msg);
		}
	}

	public static void e(String tag, String msg) {
		if (enabled) {
			Log.e(tag, msg);
		}
	}
}
