package com.utils.tools;

/**
 * Calls into the game engine.
 */
public class CommonTools {
	public static native void setKeyboardSize(int width, int height);

	public static native void callLuaPressBack();

	public static native String GetValue(int key);
}
