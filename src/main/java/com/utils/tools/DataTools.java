/*
 * Keeps game settings in shared preferences, detects an app upgrade and unpacks the bundled
 * gamedata.zip onto internal storage, reporting progress through AppActivity.handler messages.
 * initDefaultSettings creates the preferences and editor, so it must run before the put methods,
 * getPreferences, getUserLanguage or hasVersionChanged; releasePreferences nulls both again.
 * hasVersionChanged caches the installed version code, which unzipGameData stores only after a
 * successful extraction, so the check has to come first. unzipGameData clears the completion flag,
 * deletes stale files under the documents folder and extracts the archive on a background thread,
 * and only then marks the data as unpacked.
 */
package com.utils.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.Message;

import com.zaltalin.allianceatwar.AppActivity;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.zip.Adler32;
import java.util.zip.CheckedInputStream;
import java.util.zip.CheckedOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class DataTools {
	private static SharedPreferences preferences;
	private static SharedPreferences.Editor preferencesEditor;
	/**
	 * Evaluated when the class loads, so AppActivity.instance must already be set or class
	 * initialisation fails.
	 */
	public final static String originalDataPath = AppActivity.instance.getFilesDir().getAbsolutePath() + "/gamestudio/aow/en/AppOriginalData";
	public final static String documentsPath = AppActivity.instance.getFilesDir().getAbsolutePath() + "/gamestudio/aow/en/Documents";
	/**
	 * Stays 0 if the package lookup fails; hasVersionChanged then reports a change only while no
	 * version code has been stored yet (-1).
	 */
	private static int versionCode = 0;
	private static void initPreferences() {
		preferences = AppActivity.instance.getSharedPreferences("ageofwarriors_config", Context.MODE_PRIVATE);
		preferencesEditor = preferences.edit();
	}
	public static SharedPreferences getPreferences() {
        return preferences;
    }
	public static void putBoolean(String key, boolean value) {
		preferencesEditor.putBoolean(key, value);
		// commit writes synchronously, so each put blocks the calling thread until the preferences
		// file is written.
		preferencesEditor.commit();
    }
	public static void putInt(String key, int value) {
		preferencesEditor.putInt(key, value);
		preferencesEditor.commit();
    }
	public static void putString(String key, String value) {
		preferencesEditor.putString(key, value);
		preferencesEditor.commit();
    }
	
	public static void initDefaultSettings(){
		initPreferences();
		
		boolean hasUnzipData = preferences.getBoolean("KEY_HAS_UNZIP_DATA", false);
		// The flag stays false until an extraction finishes, so each launch before that rewrites
		// BUILD, COMBAT and the language, replacing any language the user chose.
		if(!hasUnzipData){
			preferencesEditor.putBoolean("BUILD", true);
			preferencesEditor.putBoolean("COMBAT", true);
			preferencesEditor.putString("KEY_USER_SET_LANGUAGE", getDefaultLanguage());
			preferencesEditor.commit();
		}
	}
	public static String formatSize(long size){	
		return formatSize(size, false);
	}
	/**
	 * Uses 900 rather than 1024 as the step-up threshold, so a value shown in a unit stays below
	 * 900. For example, 1000000 bytes becomes 976.56 KB and then 0.95 MB, giving "0.95MB". Raw
	 * mode trims decimals between 1 and 100, so 5.5 gives "5.5" rather than "5.50". String.format
	 * uses the default locale, so the decimal separator can be a comma.
	 */
	public static String formatSize(long size,boolean raw){
		float sizeFloat = size;
		String unitStr = "B";
		
		if (sizeFloat > 900) {
			sizeFloat /= 1024;
			unitStr = "KB";
		}
		if (sizeFloat > 900) {
			sizeFloat /= 1024;
			unitStr = "MB";
		}
		if (sizeFloat > 900) {
			sizeFloat /= 1024;
			unitStr = "GB";
		}
		if (sizeFloat > 900) {
			sizeFloat /= 1024;
			unitStr = "TB";
		}
		if (sizeFloat > 900) {
			sizeFloat /= 1024;
			unitStr = "PB";
		}

		String sizeStr;
		if (sizeFloat < 1) {
			sizeStr = String.format("%.2f", sizeFloat);
		} else if (sizeFloat < 10) {
			if(raw)
				sizeStr = String.format("%.1f", sizeFloat);
			else
				sizeStr = String.format("%.2f", sizeFloat);
		} else if (sizeFloat < 100) {
			if(raw)
				sizeStr = String.format("%.0f", sizeFloat);
			else
				sizeStr = String.format("%.2f", sizeFloat);
		} else {
			sizeStr = String.format("%.0f", sizeFloat);
		}
		return (sizeStr + unitStr);
	}
	public static boolean hasVersionChanged() {
		PackageManager pm = AppActivity.instance.getPackageManager();
		try {
			DataTools.versionCode = pm.getPackageInfo(AppActivity.instance.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) 
		{
			DebugTools.logException("DataTools", e);
		}
		
		int currentCode = getPreferences().getInt("KEY_CURRENT_VERSION_CODE", -1);
		
		// Strict less-than means a reinstall of the same version or a downgrade does not count as
		// changed.
		return (currentCode < DataTools.versionCode);
	}
	// Removes extension-less and cached .gec files, then the folders themselves
	private static void deleteStaleFiles(File folder) {
		if (folder.exists()) {
			if (folder.isFile()) {
				if (folder.getName().indexOf(".")==-1||"glv.gec".equals(folder.getName())||"gv.gec".equals(folder.getName())||"rc.gec".equals(folder.getName()))
					folder.delete();
			}
			else if (folder.isDirectory()) {
				File subFolders[] = folder.listFiles();
				for (int i=0; i<subFolders.length; i++) {
					deleteStaleFiles(subFolders[i]);
				}
				// delete on a directory fails while it still holds files, so folders that contain
				// kept files survive.
				folder.delete();
			}
		}
	}
	public static void unzipGameData() {
		// Cleared before the thread starts, so an extraction that fails or is interrupted leaves
		// the flag false and the data is unpacked again later.
		putBoolean("KEY_HAS_UNZIP_DATA", false);
		Thread t = new Thread() {
			public void run() {
				try {
					// The engine's Documents folder itself stays; only what is stale inside it goes.
					File documents[] = new File(DeviceInfo.getDocumentsPath()).listFiles();
					for (int i=0; documents != null && i<documents.length; i++) {
						deleteStaleFiles(documents[i]);
					}
					// 8000 is sent before extraction, 8001 on failure, 8002 with the percentage in
					// arg1 during the copy, and 8003 after the flags are saved.
					AppActivity.handler.sendEmptyMessage(8000);
					unzipAssets(AppActivity.instance, "gamedata.zip", AppActivity.instance.getFilesDir().getAbsolutePath(), true);
				} catch (Exception e) {
					DebugTools.logException("DataTools", e);
					AppActivity.handler.sendEmptyMessage(8001);
					return;
				}
				// Reached only if deletion and extraction both finished without an exception.
				DataTools.putBoolean("KEY_HAS_UNZIP_DATA", true);
				DataTools.putInt("KEY_CURRENT_VERSION_CODE", versionCode);
				AppActivity.handler.sendEmptyMessage(8003);
			}
		};
		t.start();
	}
	/**
	 * Streams the asset archive entry by entry into location. With overwrite false, existing
	 * directories and files are skipped; otherwise each file is truncated and rewritten.
	 */
	public static void unzipAssets(Context context, final String zipFile, final String location, final boolean overwrite)
	throws IOException {
		final boolean NO_OVERWRITE = false;

		// expected total unpacked size, used for the progress percentage
		final float expandedZipLimit = 75780370;
		
		final int MAX_BUFFER_SIZE = 20 * 1024;
		
		File locationDir = new File(location);
		if(!locationDir.exists()) {
			locationDir.mkdirs();
		}
		AssetManager am = context.getAssets();
		InputStream is = am.open(zipFile);
		CheckedInputStream checksum = new CheckedInputStream(is, new Adler32());
		BufferedInputStream bis = new BufferedInputStream(checksum);
		
		ZipInputStream zis = new ZipInputStream(bis);
		ZipEntry ze;
		byte buffer[] = new byte[MAX_BUFFER_SIZE];
		float length = 0;
		int readBytes;
		int progress = 0;
		while ((ze = zis.getNextEntry()) != null) {
			String fileName = ze.getName();
			if (ze.isDirectory()) {
				File dir = new File(location + File.separator + fileName);
				if (overwrite == NO_OVERWRITE && dir.exists()) {
					continue;
				}
				else {
					// mkdir creates only the last path segment, so a directory entry whose parent
					// does not yet exist is not created here.
					dir.mkdir();
					continue;
				}
			}
			File outFile = new File(location + File.separator + fileName);
			if (overwrite == NO_OVERWRITE && outFile.exists()) {
				continue;
			}
			else {
				outFile.createNewFile();
			}
			FileOutputStream fout = new FileOutputStream(outFile);
			CheckedOutputStream checksumOut = new CheckedOutputStream(fout, new Adler32());
			BufferedOutputStream bos = new BufferedOutputStream(checksumOut);
			
			try {
				while ((readBytes = zis.read(buffer)) > 0) {
					bos.write(buffer, 0, readBytes);
					length += readBytes;
					// For example, after 37890185 bytes the result is 50. It is capped at 100 if
					// the archive unpacks to more than the expected size, and a message is sent
					// only when the whole percentage changes.
					int newProgress = (int) Math.min(100, length*100/expandedZipLimit);
					
					if (progress != newProgress) {
						Message msg = AppActivity.handler.obtainMessage(8002, newProgress, 0);
		        		AppActivity.handler.sendMessage(msg);
		        		progress = newProgress;
					}
					
				}
			} finally {
				// Closing the buffered stream also closes the file stream under it, while the zip
				// stream stays open for the next entry.
				bos.close();
			}
		}
		zis.close();
	}
	public static String getDefaultLanguage() {
		// LocaleTools maps the device's ISO language code to the key stored under
		// KEY_USER_SET_LANGUAGE.
		return LocaleTools.getLanguageKey(Locale.getDefault().getLanguage());
	}
	public static String getUserLanguage() {
		// Falls back to the device language when no choice has been stored.
		return preferences.getString("KEY_USER_SET_LANGUAGE", getDefaultLanguage());
	}
	/**
	 * After this, the put methods and getUserLanguage throw NullPointerException until
	 * initDefaultSettings runs again.
	 */
	public static void releasePreferences() {
		preferences = null;
		preferencesEditor = null;
	}
}
