/*
 * Inflates a whole gzip byte array in memory by reading it in 1 KB chunks into a growing output
 * buffer and returning the collected bytes.
 */
package com.utils.tools;

import android.database.sqlite.SQLiteDatabase;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.zip.GZIPInputStream;

public class DBTools {

	/**
	 * Any exception, including input that is not gzip, is caught and printed, so the method
	 * returns null instead of partial data.
	 */
	public static byte[] gunzip(byte[] compressed) {
		byte[] decompressed = null;
		try {
			ByteArrayInputStream bais = new ByteArrayInputStream(compressed);
			GZIPInputStream gzis = new GZIPInputStream(bais);
			byte[] buf = new byte[1024];
			int length;

			ByteArrayOutputStream baos = new ByteArrayOutputStream();

			while ((length = gzis.read(buf, 0, buf.length)) != -1) {

				baos.write(buf, 0, length);
			}
			decompressed = baos.toByteArray();
			baos.flush();
			baos.close();
			gzis.close();
			bais.close();
		} catch (Exception e) {
			e.printStackTrace();
		}


		return decompressed;
	}
	private static SQLiteDatabase database = null;
}
