/*
 * Gives the tools package static logging entry points with empty bodies, so messages and
 * exceptions passed in, as DataTools does, are dropped.
 */
package com.utils.tools;

// Logging hooks; all output is disabled.
public class DebugTools {
	public static void logError(String tag, String msg) {
	}
	
	public static void logWarning(String tag, String msg) {
	}
	
	public static void logDebug(String tag, String msg) {
	}
	
	public static void logInfo(String tag, String msg) {
	}
	
	public static void logVerbose(String tag, String msg) {
	}
	
	public static void logException(String tag, Exception e) {
	}

}
