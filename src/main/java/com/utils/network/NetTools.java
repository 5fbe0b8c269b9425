/*
 * Static facade that forwards the native side's crypto, URL-encoding, hashing and gunzip requests
 * to CryptoUtils and DBTools. init() and release() bracket the native registration, and release
 * runs on the GL thread.
 */
package com.utils.network;

import com.zaltalin.allianceatwar.AppActivity;
import com.utils.tools.DBTools;

import java.io.UnsupportedEncodingException;

public class NetTools {
	private static final String LOG_TAG = "NetTools";

	public static void init() {
		initJNI();
	}

	public static String aesDefaultDecrypt(byte[] content) {
		return CryptoUtils.decryptString(content);
	}

	/**
	 * The UTF-8 bytes of src are passed to CryptoUtils.decryptBytes.
	 */
	public static byte[] aesDefaultDecryptC(String src) {
		byte[] srcBytes = null;
		try {
			srcBytes = src.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return CryptoUtils.decryptBytes(srcBytes);
	}

	public static byte[] aesEncryptWithKeys(byte[] content, byte[] key, byte[] iv) {
		return CryptoUtils.aesEncrypt(content, key, iv);
	}

	/**
	 * Takes each char of data as one byte (ISO-8859-1), gunzips them, and decodes the result as
	 * UTF-8. It returns null only if an encoding is unsupported.
	 */
	public final static String UnGZIP(String data, int nLen) {
		byte[] compressed;
		String text=null;
		try {
			// ISO-8859-1 maps each char 0–255 to the byte of the same value, so a string holding
			// raw bytes converts back to them unchanged.
			compressed=data.getBytes("ISO-8859-1");
			byte[] unzipped = DBTools.gunzip(compressed);
			text = new String(unzipped,"UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}   
		return text;
	}

	public static String aesDefaultEncrypt(String src, String key) {
		return CryptoUtils.encryptUrlSafe(src, key);
	}

	public static String aesDefaultEncryptNoURL(String src, String key) {
		return CryptoUtils.encryptToBase64(src, key);
	}

	public static byte[] aesDecryptWithKeys(byte[] content, byte[] key, byte[] iv) {
		return CryptoUtils.aesDecrypt(content, key, iv);
	}

	public static String urlEncode(String text) {
		return CryptoUtils.urlEncode(text);
	}
	
	public static String urlDecode(String text) {
		return CryptoUtils.urlDecode(text);
	}

	public static String md5Encode(String text) {
		return CryptoUtils.md5Hex(text);
	}

	public static void release() {
		// Posted to the GL thread like CustomHttpConnection.release(), so native teardown happens
		// on that thread rather than the caller's.
		AppActivity.instance.glRunner.runOnGlThread(new Runnable() {

			@Override
			public void run() {
				releaseJNI();
			}
		});
	}

	private static native void initJNI();
	private static native void releaseJNI();
	public static native String tempKey();
}
