/*
 * Thin wrappers over android.util.Log at the info, debug, warn and error levels. The e, logError
 * and logException aliases all end in one of the two error methods, and the Throwable variant logs
 * the exception's string together with its stack trace.
 */
package com.utils.tools;

import android.util.Log;

public class LogUtils {
	public static void info(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void debug(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void warn(String tag, String msg) {
		Log.w(tag, msg);
	}

	public static void error(String tag, String msg) {
		Log.e(tag, msg);
	}

	public static void error(String tag, Throwable e) {
		Log.e(tag, String.valueOf(e), e);
	}

	public static void e(String tag, Throwable e) {
		error(tag, e);
	}

	public static void logError(String tag, String msg) {
		error(tag, msg);
	}

	public static void logException(String tag, Throwable e) {
		error(tag, e);
	}
}
