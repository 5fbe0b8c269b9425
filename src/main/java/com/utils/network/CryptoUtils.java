/*
 * Encrypts and decrypts strings and byte arrays with AES in CBC or ECB mode and PKCS7 padding, and
 * provides URL escaping and MD5 hex helpers. Decryption runs Base64 decoding and then aesDecrypt
 * with NetTools.tempKey() and a fixed 16-character IV. Encryption runs aesEncrypt, then Base64
 * with NO_WRAP, and encryptUrlSafe also applies urlEncode. Exceptions inside the try blocks are
 * logged through LogUtils under TAG and come back as an empty string or null instead of being
 * thrown.
 */
package com.utils.network;

import android.util.Base64;

import com.utils.tools.LogUtils;

import java.io.UnsupportedEncodingException;
import java.security.Key;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CryptoUtils {
	/**
	 * Expects Base64 text as bytes. If decoding, decryption or UTF-8 conversion fails, strResult
	 * keeps its initial empty value. A null from aesDecrypt makes the String constructor throw,
	 * and that is caught below.
	 */
	public static String decryptString(byte []data) {
    	String strResult = "";
    	try {
    		byte[] base64Data = Base64.decode(data, Base64.DEFAULT);
    		strResult = new String(aesDecrypt(base64Data, NetTools.tempKey().getBytes(), "gamever933445527".getBytes()), "UTF-8");
		} 
    	catch (UnsupportedEncodingException e) {
    		LogUtils.logException(TAG, e);
		} 
    	catch (NullPointerException e) {
    		LogUtils.logException(TAG, e);
    	}
    	catch (Exception e) {
    		LogUtils.logException(TAG, e);
		}
    	
    	// A payload that decrypts to the literal text "null" is also returned as empty.
    	if (strResult.equals("null")) {
    		return "";
    	}
		
		return strResult;
	}
	
	/**
	 * Follows the same path as decryptString but returns the raw plaintext bytes. The result is
	 * null on any failure, including the key or IV size checks in aesDecrypt.
	 */
	public static byte[] decryptBytes(byte []data) {
    	byte[] result = null;
    	try {
    		byte[] base64Data = Base64.decode(data, Base64.DEFAULT);
    		result = aesDecrypt(base64Data, NetTools.tempKey().getBytes(), "gamever933445527".getBytes());
    	}
    	catch (NullPointerException e) {
    		LogUtils.logException(TAG, e);
    	}
    	catch (Exception e) {
    		LogUtils.logException(TAG, e);
		}
		return result;
	}
	
	/**
	 * The key must be 16, 24 or 32 bytes. A null iv selects ECB; otherwise the iv must be exactly
	 * 16 bytes for CBC. Bad sizes are logged and return null.
	 */
	public static byte[] aesDecrypt(byte[] cipherText, byte[] keyBytes, byte[] iv) {
		int keyLength = keyBytes == null ? 0 : keyBytes.length;// 1 byte = 8 bit
		if(!(keyLength == 16 || keyLength == 24 || keyLength == 32)){
			LogUtils.logError(TAG, "key's bit length is not 128/192/256");
			return null;
		}
		if (iv != null && iv.length != 16){
			LogUtils.logError(TAG, "iv's bit length is not 16");
			return null;
		}
		byte[] result = null;
		Cipher cipher = null;
		try {
			if(iv != null){
				Key key = new SecretKeySpec(keyBytes, "AES/CBC/PKCS7Padding");
				IvParameterSpec ivspec = new IvParameterSpec(iv);
				cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
				cipher.init(Cipher.DECRYPT_MODE, key, ivspec);
			}
			else {
				Key key = new SecretKeySpec(keyBytes, "AES/ECB/PKCS7Padding");
				cipher = Cipher.getInstance("AES/ECB/PKCS7Padding");
				cipher.init(Cipher.DECRYPT_MODE, key);
			}
			// A wrong key or corrupted input usually fails here during padding removal. The
			// exception is caught and null is returned.
			result = cipher.doFinal(cipherText);
		} catch (Exception e) {
			LogUtils.logException(TAG, e);
		}
		return result;
	}
	
	/**
	 * A null or empty strKey falls back to NetTools.tempKey(). Its byte length must be 16, 24 or
	 * 32, or aesEncrypt returns null. Base64 encoding then throws on the null, which is caught,
	 * and the method returns "".
	 */
	public static String encryptUrlSafe(String strData, String strKey) {
		String key = (strKey == null || strKey.length() == 0) ? NetTools.tempKey() : strKey;
		String encryptedData = "";
		try {
			encryptedData = Base64.encodeToString(aesEncrypt(strData.getBytes(), key.getBytes(), "gamever933445527".getBytes()), Base64.NO_WRAP);
			// Escapes the '+', '/' and '=' characters that Base64 can produce, so the result can
			// travel in a URL.
			encryptedData = urlEncode(encryptedData);
		}
		catch (NullPointerException e) {
			LogUtils.logException(TAG, e);
		}
		catch (Exception e) {
			LogUtils.logException(TAG, e);
		}

		if (encryptedData.equals("null")) {
			return "";
		}
		
		return encryptedData;
	}
	
	/**
	 * Same as encryptUrlSafe but without URL escaping.
	 */
	public static String encryptToBase64(String strData, String strKey) {
		
		String key = (strKey == null || strKey.length() == 0) ? NetTools.tempKey() : strKey;
		String encryptedData = "";
		try {
			encryptedData = Base64.encodeToString(aesEncrypt(strData.getBytes(), key.getBytes(), "gamever933445527".getBytes()), Base64.NO_WRAP);
		}
		catch (NullPointerException e) {
			LogUtils.logException(TAG, e);
		}
		catch (Exception e) {
			LogUtils.logException(TAG, e);
		}
		
		if (encryptedData.equals("null")) {
			return "";
		}
		
		return encryptedData;
	}
	
    /** 
     * AES加密，如果iv不为空就用CBC模式，如果iv为空就用ECB模式 
     *  
     * @param clearText 需要进行加密的字节数组 
     * @param keyBytes 密钥字节数组 
     * @param iv 初始化向量 
     * @return 返回用AES算法（CBC or ECB）加密后的字节数组，如果初始化向量不正确就返回null 
     * */  
    public static byte[] aesEncrypt(byte[] clearText, byte[] keyBytes, byte[] iv) {  
        int keyLength = keyBytes == null ? 0 : keyBytes.length;// 1 byte = 8 bit  
        // Unlike aesDecrypt, a bad key or IV size returns null here without logging.
        if (!(keyLength == 16 || keyLength == 24 || keyLength == 32))  
            return null;  
  
        if (iv != null && iv.length != 16)  
            return null;  
  
        byte[] result = null;  
        Cipher cipher = null;  
        try {  
            if (iv != null) {// CBC model  
                Key key = new SecretKeySpec(keyBytes, "AES/CBC/PKCS7Padding");  
                IvParameterSpec ivspec = new IvParameterSpec(iv);  
                cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");  
                cipher.init(Cipher.ENCRYPT_MODE, key, ivspec);  
            } else {// ECB model.
                Key key = new SecretKeySpec(keyBytes, "AES/ECB/PKCS7Padding");  
                cipher = Cipher.getInstance("AES/ECB/PKCS7Padding");  
                cipher.init(Cipher.ENCRYPT_MODE, key);  
            }  
            // The output is padded up to the next multiple of 16 bytes. For example, 5 input bytes
            // give 16 output bytes, and 16 input bytes give 32 because a full padding block is
            // added.
            result = cipher.doFinal(clearText);  
        } catch (Exception e) {  
            LogUtils.logException(TAG, e);  
        }  
        return result;  
    }  
	
    public static String urlEncode(String str) {  
		try {
			// The charset-less overload uses the platform default encoding and turns spaces into
			// '+'.
			str = java.net.URLEncoder.encode(str);
		} 
		catch (Exception e) {
			LogUtils.logException(TAG, e);
		}  
        // A literal '+' in the input was already escaped to %2B, so only spaces are changed here.
        // For example, "a b+c" becomes "a+b%2Bc" and then "a%20b%2Bc".
        return str.replaceAll("\\+", "%20");  
	}
    
    public static String urlDecode(String str) {  
		try {
			// Turns '+' into a space and decodes %XX escapes. On a malformed escape the exception
			// is logged and the input is returned unchanged.
			str = java.net.URLDecoder.decode(str);
		} 
		catch (Exception e) {
			LogUtils.logException(TAG, e);
		}
        return str;  
	}
    
	public static String md5Hex(String str) {
		MessageDigest messagedigest;
		String result = "";
		try {
			messagedigest = MessageDigest.getInstance("MD5"); 
		}
		catch (Exception e) {
			LogUtils.logException(TAG, e);
			return result;
		}
		
		char[] chars = str.toCharArray();
		byte bytes[] = new byte[chars.length];
		for (int i = 0; i < chars.length; i++) {
			// Keeps only the low 8 bits of each char, so characters above U+00FF do not hash as
			// their UTF-8 bytes.
			bytes[i] = (byte)chars[i];
		}

		bytes = messagedigest.digest(bytes);
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < bytes.length; i++) {
			// The mask turns the signed byte into 0–255. Values below 16 get a leading zero, so
			// byte 0x0A becomes "0a" and then "0A", and the digest always gives 32 uppercase hex
			// characters.
			int digit = bytes[i] & 0x00FF;
			if (digit < 16) {
				sb.append("0");
			}
			sb.append(Integer.toHexString(digit));
		}
		
		result = sb.toString().toUpperCase();
		return result;
	}
    
	private static final String TAG = "SecurityTools";  
}
