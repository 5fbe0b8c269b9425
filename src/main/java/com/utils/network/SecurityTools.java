package com.utils.network;

import android.util.Base64;

import com.utils.tools.DebugTools;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class SecurityTools {
	/**
	 * @note Decrypt Base64 result to String
	 * @param data: Encrypted bytes
	 * @return A string of decrypted result.
	 */	
	public static String decryptToString(byte[] data)
	{
		String retStr = "";
		try {			
			byte[] binBuf =  Base64.decode(data, Base64.DEFAULT);
			retStr =  new String(aesDecrypt(binBuf,NetTools.tempKey().getBytes(),"gamever933445527".getBytes()),"UTF-8");			
			
		} catch (UnsupportedEncodingException e) {
			DebugTools.logException("SecurityTools", e);		
			retStr =  "";
		} catch (NullPointerException e) {
			DebugTools.logException("SecurityTools", e);		
			retStr =  "";
		} catch (Exception e) {
			DebugTools.logException("SecurityTools", e);			
			retStr =  "";
		}
		
		if(retStr.equals("null"))
		{
			retStr = "";
		}
		
		return retStr;
	}
	
	/**
	 * @note Decrypt Base64 result to binary data
	 * @param data: Encrypted bytes
	 * @return Bytes of the decrypted result.
	 */
	public static byte[] decryptBytes(byte[] data)
	{
		try {
			byte[] binBuf =  Base64.decode(data, Base64.DEFAULT);
			return aesDecrypt(binBuf,NetTools.tempKey().getBytes(),"gamever933445527".getBytes());			
		} catch (NullPointerException e) {
			DebugTools.logException("SecurityTools", e);			
		} catch (Exception e) {
			DebugTools.logException("SecurityTools", e);			
		}		
		
		return null;
	}
	
	/**
     *	 @note Decrypt an AES-variant expression with specified key and initial vector buffer.
	 *  @param data: Data bytes
	 * 	@param key: The key values for decrpyt operation. Only 16, 24, 32 bytes supported
	 *	@param initVectorBytes initial vector byte array used for the algorithm.
	 *  @return A bytes-array of decrypted result.
     */
	public static byte[] aesDecrypt(byte[] data,byte[] key,byte[] initVectorBytes) {  
		if(key == null || !(key.length == 16 || key.length == 24 || key.length == 32)) {
			DebugTools.logInfo("SecurityTools", "key's bit length is not 128/192/256");
			return null;
		}

		if (initVectorBytes != null && initVectorBytes.length != 16)  {
			DebugTools.logInfo("SecurityTools", "iv's bit length is not 16");
			return null;
		}
		
		try {
			// Simple check to depict if init vector is specified
			Cipher cipher = null;
			if (initVectorBytes != null) {
				
				SecretKeySpec keySpec = new SecretKeySpec(key, "AES/CBC/PKCS7Padding");
				cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
				cipher.init(Cipher.DECRYPT_MODE, keySpec, new IvParameterSpec(initVectorBytes));		
			} else {
				
				SecretKeySpec keySpec = new SecretKeySpec(key, "AES/ECB/PKCS7Padding");
				cipher = Cipher.getInstance("AES/ECB/PKCS7Padding");
				cipher.init(Cipher.DECRYPT_MODE, keySpec);	
			}		
			return cipher.doFinal(data);
		} catch (Exception e) {
			DebugTools.logException("SecurityTools", e);
		}
		
		return null;
    }
	 
	/**
	 * @note Encrypt an AES-variant expression, encode it with base64 and then url-encode it
	 * @param text: String to be encrypted
	 * @param key: Key to use; the temporary key is used when empty
	 * @return Encrypted, base64 and url encoded string
	 */
	public static String encryptAndUrlEncode(String text, String key) {		
		String retStr = "";
		String useKey = (key != null && key.length() != 0) ? key : NetTools.tempKey();
		try {			
			retStr =  urlEncode(Base64.encodeToString(aesEncrypt(text.getBytes(),useKey.getBytes(),"gamever933445527".getBytes()), Base64.NO_WRAP));		
		} catch (NullPointerException e) {
			DebugTools.logException("SecurityTools", e);		
			retStr =  "";
		} catch (Exception e) {
			DebugTools.logException("SecurityTools", e);			
			retStr =  "";
		}
		
		if(retStr.equals("null"))
		{
			retStr = "";
		}	
		
		return retStr;
	}
	
	/**
	 * @note Encrypt an AES-variant expression and re-encode using base64 encoding in the end
	 * @param str: String to be encrypted
	 * @param tempKey: Key to use; the temporary key is used when empty
	 * @return Encrypted base64 encoded string
	 */
	public static String encryptToBase64(String str, String tempKey)
	{
		String retStr = "";
		String useKey = (tempKey != null && tempKey.length() != 0) ? tempKey : NetTools.tempKey();
		try {
			retStr =  Base64.encodeToString(aesEncrypt(str.getBytes(),useKey.getBytes(),"gamever933445527".getBytes()), Base64.NO_WRAP);		
		} catch (NullPointerException e) {
			DebugTools.logException("SecurityTools", e);		
			retStr =  "";
		} catch (Exception e) {
			DebugTools.logException("SecurityTools", e);			
			retStr =  "";
		}
		
		if(retStr.equals("null"))
		{
			retStr = "";
		}	
		
		return retStr;
	}
	
	/**
     *	 @note Encrypt an AES-variant expression with specified key and initial vector buffer.
	 *  @param data: Data bytes
	 * 	@param key: The key values for encrypt operation. Only 16, 24, 32 bytes supported
	 *	@param initVectorBytes initial vector byte array used for the algorithm.
	 *  @return A bytes-array of encrypted result.
     */
	public static byte[] aesEncrypt(byte[] data,byte[] key,byte[] initVectorBytes) {				
		if(key == null || !(key.length == 16 || key.length == 24 || key.length == 32)) {
			return null;
		}

		if (initVectorBytes != null && initVectorBytes.length != 16) {
			return null;
		}
		
		byte[] encrypted = null;
					
		// Simple check to depict if init vector is specified
		Cipher cipher = null;
		try {
			if (initVectorBytes != null) {
				
				SecretKeySpec keySpec = new SecretKeySpec(key, "AES/CBC/PKCS7Padding");
				cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
				cipher.init(Cipher.ENCRYPT_MODE, keySpec, new IvParameterSpec(initVectorBytes));	
				
				
			} else {
				
				SecretKeySpec keySpec = new SecretKeySpec(key, "AES/ECB/PKCS7Padding");
				cipher = Cipher.getInstance("AES/ECB/PKCS7Padding");
				cipher.init(Cipher.ENCRYPT_MODE, keySpec);				
			}				
			
			encrypted = cipher.doFinal(data);						
		} catch (Exception e) {
			DebugTools.logException("SecurityTools", e);
		}
		
		return encrypted;
	 }
	
	/**
	 * @note UrlEncode a text, important applied while doing some network requests
	 * @param text: Information to encode
	 */
	public static String urlEncode(String text) {
		try {
			text = URLEncoder.encode(text);
		} catch (Exception e) {
			DebugTools.logException("SecurityTools", e);
		}
		
		// URLEncoder turns spaces into '+'; send them as %20 instead
		text = text.replaceAll("\\+", "%20");		
		return text;
	}
	
	/**
	 * @note Decode a text with urlEncode methodology
	 * @param text: Information to decode
	 */
	public static String urlDecode(String text) {
		try {
			text = URLDecoder.decode(text);
		} catch (Exception e) {
			DebugTools.logException("SecurityTools", e);
		}
		
		return text;
	}
	
	/**
	 * @note Returns the md5 hash of a string
	 * @param message: The string to be handled.
	 * @retval Hash as upper-case hex digits
	 */  
	public static String md5(String message) {  
	    MessageDigest md = null;  
	    try {  
	        md = MessageDigest.getInstance("MD5");
	    } catch (Exception e) {  
	        DebugTools.logException("SecurityTools", e);
	        return "";  
	    }  
	    char[] charArray = message.toCharArray();  
	    byte[] byteArray = new byte[charArray.length];  
	  
	    for (int i = 0; i < charArray.length; i++) {  
	        byteArray[i] = (byte) charArray[i];  
	    }  
	    byte[] md5Bytes = md.digest(byteArray);  
	    StringBuffer hexValue = new StringBuffer();  
	    for (int i = 0; i < md5Bytes.length; i++) {
	        int val = (md5Bytes[i]) & 0xff;  
	        if (val < 16) {  
	            hexValue.append("0");  
	        }  
	        hexValue.append(Integer.toHexString(val));
	    }  
	    return hexValue.toString().toUpperCase();
	}
}
