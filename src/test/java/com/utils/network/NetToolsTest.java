/*
 * Checks that NetTools and SecurityTools give the same AES-CBC ciphertexts, URL escapes,
 * upper-case MD5 digests and gzip results as a reference built here with javax.crypto. The helper
 * cbc makes the expected base64 text, and each test compares both classes against it, so the two
 * classes are held to identical output. The default-key methods read the static Engine.tempKey, so
 * defaultKeyFromEngineRoundTrips sets it before calling them.
 */
package com.utils.network;

import com.utils.tools.DBTools;
import com.zaltalin.allianceatwar.StartedApp;

import engine.Engine;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.util.Base64;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import static org.junit.Assert.*;

public class NetToolsTest extends StartedApp {
	/**
	 * KEY is 16 bytes, an AES-128 key; the tests build 24- and 32-byte keys from it and a 15-byte
	 * key that no AES size accepts.
	 */
	static final String KEY = "0123456789abcdef", TEXT = "hello world";

	/** The game server's format: base64 of AES-CBC under key with IV "gamever933445527". */
	static String cbc(String key, String text) {
		// PKCS5 padding turns the 11 bytes of TEXT into one 16-byte block, whose base64 is 24
		// characters. Any exception becomes an AssertionError, so a setup problem fails the test
		// instead of needing a throws clause.
		try {
			Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
			c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(), "AES"), new IvParameterSpec("gamever933445527".getBytes()));
			return Base64.getEncoder().encodeToString(c.doFinal(text.getBytes()));
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	@Test
	public void defaultKeyFromEngineRoundTrips() {
		Engine.tempKey = KEY;
		String sealed = cbc(KEY, TEXT);
		// Passing "" here and null below both fall back to Engine.tempKey, which is why the result
		// equals cbc(KEY, TEXT).
		assertEquals(sealed, NetTools.aesDefaultEncryptNoURL(TEXT, ""));
		// aesDefaultEncrypt URL-encodes the base64, which can contain '+', '/' and '=', so the
		// text must be URL-decoded before it can be decrypted.
		assertEquals(TEXT, NetTools.aesDefaultDecrypt(NetTools.urlDecode(NetTools.aesDefaultEncrypt(TEXT, null)).getBytes()));
		assertArrayEquals(TEXT.getBytes(), NetTools.aesDefaultDecryptC(sealed));
		assertEquals(sealed, SecurityTools.encryptToBase64(TEXT, null));
		assertEquals(TEXT, SecurityTools.decryptToString(SecurityTools.urlDecode(SecurityTools.encryptAndUrlEncode(TEXT, "")).getBytes()));
		assertArrayEquals(TEXT.getBytes(), SecurityTools.decryptBytes(sealed.getBytes()));
	}

	@Test
	public void givenKeysAndIvsRoundTripAndWrongLengthsAreRefused() {
		String key32 = KEY + KEY;
		byte[] key24 = (KEY + "01234567").getBytes(), iv = "fedcba9876543210".getBytes(), text = TEXT.getBytes();
		assertEquals(cbc(key32, TEXT), NetTools.aesDefaultEncryptNoURL(TEXT, key32));
		assertEquals(cbc(key32, TEXT), SecurityTools.urlDecode(SecurityTools.encryptAndUrlEncode(TEXT, key32)));
		// Each pass runs with the 16-byte vector and then with null, and both classes must produce
		// and accept the same bytes in both cases.
		for (byte[] vector : new byte[][] { iv, null }) {
			byte[] sealed = NetTools.aesEncryptWithKeys(text, key24, vector);
			assertArrayEquals(sealed, SecurityTools.aesEncrypt(text, key24, vector));
			assertArrayEquals(text, NetTools.aesDecryptWithKeys(sealed, key24, vector));
			assertArrayEquals(text, SecurityTools.aesDecrypt(sealed, key24, vector));
		}
		byte[] key15 = "0123456789abcde".getBytes(), sealed = NetTools.aesEncryptWithKeys(text, key24, iv);
		// A refused key or IV gives null from the byte-array methods and "" from the string ones,
		// as the asserts down to the end show.
		assertNull(NetTools.aesEncryptWithKeys(text, key15, iv));
		assertNull(NetTools.aesDecryptWithKeys(sealed, key15, iv));
		// key15 is passed in the IV slot here; CBC needs a 16-byte IV, so 15 bytes is refused.
		assertNull(NetTools.aesEncryptWithKeys(text, key24, key15));
		assertNull(SecurityTools.aesEncrypt(text, key15, iv));
		assertNull(SecurityTools.aesDecrypt(sealed, key15, iv));
		assertNull(SecurityTools.aesDecrypt(sealed, key24, key15));
		assertEquals("", NetTools.aesDefaultEncrypt(TEXT, "short"));
		assertEquals("", SecurityTools.encryptToBase64(TEXT, "short"));
		assertEquals("", NetTools.aesDefaultDecrypt(cbc(KEY, TEXT).getBytes()));
	}

	@Test
	public void urlCodingAndUpperCaseMd5() {
		// Space becomes %20, not '+', and '+', '/' and '=' are escaped, so base64 survives the
		// round trip.
		assertEquals("a%20b%2Bc%2F%3D", NetTools.urlEncode("a b+c/="));
		assertEquals("a%20b%2Bc%2F%3D", SecurityTools.urlEncode("a b+c/="));
		assertEquals("a b+c/=", NetTools.urlDecode("a%20b%2Bc%2F%3D"));
		assertEquals("a b+c/=", SecurityTools.urlDecode("a%20b%2Bc%2F%3D"));
		assertEquals("900150983CD24FB0D6963F7D28E17F72", NetTools.md5Encode("abc"));
		assertEquals("900150983CD24FB0D6963F7D28E17F72", SecurityTools.md5("abc"));
	}

	@Test
	public void gunzipBytesAndUnGzipOfOneCharPerByte() throws Exception {
		String text = "h\u00e9llo \u4e16\u754c";
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		GZIPOutputStream gzip = new GZIPOutputStream(out);
		gzip.write(text.getBytes("UTF-8"));
		gzip.close();
		byte[] gz = out.toByteArray();
		assertArrayEquals(text.getBytes("UTF-8"), DBTools.gunzip(gz));
		// UnGZIP takes the gzip data as a String holding one char per byte; ISO-8859-1 maps each
		// byte 0 to 255 to the char with the same value, so no byte is lost.
		assertEquals(text, NetTools.UnGZIP(new String(gz, "ISO-8859-1"), gz.length));
		// Bytes that are not gzip data give null instead of an exception.
		assertNull(DBTools.gunzip(TEXT.getBytes()));
	}
}
