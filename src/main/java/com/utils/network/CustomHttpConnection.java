/*
 * Wraps one HttpURLConnection whose setup and results are driven from native Lua code over JNI.
 * The static init() must run before any instance is built, because the constructor reads the
 * shared cookie helper it creates. After construction, the setters configure the request, and
 * start() hands the exchange to a worker thread. That thread connects, sends the body, reads the
 * status and cookies, and either buffers the body in memory or streams it to a file. It posts
 * every result to the GL thread through the native callbacks. An optional daemon timer races the
 * worker, and the two check each other's timedOut and finished flags before reporting.
 */
package com.utils.network;

import android.content.Intent;
import android.net.Uri;

import com.zaltalin.allianceatwar.AppActivity;
import com.zaltalin.allianceatwar.R;
import com.utils.tools.LogUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.security.SecureRandom;
import java.util.Timer;
import java.util.TimerTask;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;

public class CustomHttpConnection {
	private static final  String LOG_TAG = "CustomHttpConnection";

	private static final boolean LOG_ENABLED = true,
			TRACE_ENABLED = true, ERROR_LOG_ENABLED = true, WARN_LOG_ENABLED = true, INFO_LOG_ENABLED = true;

	private static final int NO_TIMEOUT = 0;

	/**
	 * Shared by every connection: created in init(), read by each constructor and worker, and set
	 * to null in release(), so instances must be built between those two calls.
	 */
	private static ConnectionCookies cookieHelper;

	/**
	 * Looks up HttpsURLConnection's default verifier on every check rather than keeping one, so it
	 * follows whatever default is installed when the handshake runs.
	 */
	public static final HostnameVerifier DEFAULT_HOSTNAME_VERIFIER = new HostnameVerifier() {
		@Override
		public boolean verify(String hostname, SSLSession session) {
			return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
		}
	};
	 
	private String connectionName = "", localPath;
	/**
	 * Volatile because the caller thread, the worker thread and the timer thread write and read
	 * these flags; finished is set only by cancelTimeoutTimer().
	 */
	private volatile boolean canceled = false, finished = false;
	private ExtHttpMode requestMode = ExtHttpMode.EXT_HTTP_MODE_NORMAL;
	private ExtHttpContentType responseFormat = ExtHttpContentType.EXT_HTTP_UNKNOWN;
	private int statusCode = 0;
	private HttpURLConnection connection;
	private boolean hasAuthCallBack = false, hasProgressCallBack = false, hasCommonCallBack = false;
	private ByteArrayOutputStream requestBody = null;
	/**
	 * Zero means startTimeoutTimer() schedules nothing; download mode always leaves it at zero.
	 */
	private int timeoutMillis = NO_TIMEOUT;
	private Timer timeoutTimer = null;
	private TimerTask timeoutTask = null;
	/**
	 * Set only by the timer task; once true, the read loops stop and the worker skips its own
	 * success and error callbacks, because the timer has already reported the error.
	 */
	private volatile boolean timedOut = false;

	public CustomHttpConnection(String url, String tag) {
		url = normalizeUrl(url);

		boolean isHttpsConn = false;

		try {
			isHttpsConn = new URL(url).getProtocol().toUpperCase().equals("HTTPS");
			if (isHttpsConn) {
				// Replaces the process-wide default socket factory before the connection is
				// opened, so it affects every HttpsURLConnection opened afterwards.
				useDefaultTrustManagers();

				HttpsURLConnection httpsConn = (HttpsURLConnection) new URL(url).openConnection();
				httpsConn.setHostnameVerifier(DEFAULT_HOSTNAME_VERIFIER);
				connection = httpsConn;
			} else {
				connection = (HttpURLConnection) new URL(url).openConnection();
			}
			connection.setUseCaches(false);

			// Set cookies
			cookieHelper.addCookies(connection);
			connectionName = tag;
			LogUtils.info(LOG_TAG, String.format("Init Connection with URL: %s, Name: %s", url, tag));
		} catch (MalformedURLException e) {
			LogUtils.error(LOG_TAG, e);
			jniLuaLError(e.getMessage());
		} catch (IOException e) {
			LogUtils.error(LOG_TAG, e);
			jniLuaLError(e.getMessage());
		}
	}

	public static void init() {
		cookieHelper = new ConnectionCookies();
		initJNI();
	}

	private static String normalizeUrl(String url) {
		if (!url.startsWith("http://") && !url.startsWith("https://") && !url.startsWith("market://")) {
			url = String.format("http://%s", url);
		}
		return url;
	}

	public static void useDefaultTrustManagers() {
		// SSLContext backed by the system trust store, so server certificates are validated
		SSLContext sslContext;
		try {
			sslContext = SSLContext.getInstance("TLS");
			// Null key and trust manager arrays make the context use the platform defaults; on any
			// exception the earlier default factory stays in place.
			sslContext.init(null, null, new SecureRandom());

			HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setRequestMode(int extMode) {
		// Values that map to neither case leave requestMode as it was.
		switch (ExtHttpMode.fromValue(extMode)) {
		case EXT_HTTP_MODE_DOWNLOAD:
			requestMode = ExtHttpMode.EXT_HTTP_MODE_DOWNLOAD;
			break;
		case EXT_HTTP_MODE_NORMAL:
			requestMode = ExtHttpMode.EXT_HTTP_MODE_NORMAL;
			break;
		default:
			break;
		}
		LogUtils.info(LOG_TAG, "Connection Set Mode: " + requestMode.name());
	}

	public void setTimeOut(double timeout) {
		// Depends on the current mode, so setRequestMode must be called first. In normal mode 2.5
		// seconds gives 2500 ms; values under 0.001 truncate to 0, and then no timer is started.
		switch (requestMode) {
		case EXT_HTTP_MODE_DOWNLOAD:
			timeoutMillis = NO_TIMEOUT;
			break;
		case EXT_HTTP_MODE_NORMAL:
			timeoutMillis = (int) (timeout * 1000);
			break;
		default:
			break;
		}
		LogUtils.info(LOG_TAG, "Connection Set timeout: " + timeout);
	}

	public void setHeaderValue(String key, String value) {
		LogUtils.info(LOG_TAG, String.format("Connection Set Header: %s, Value: %s", key, value));
		// Must be called before start(), since request properties cannot be changed once the
		// worker has connected.
		connection.setRequestProperty(key, value);
	}

	public void setRequestMethod(String method) {
		try {
			connection.setRequestMethod(method.toUpperCase());
			LogUtils.info(LOG_TAG, "Connection set method: " + method.toUpperCase());
		} catch (ProtocolException e) {
			e.printStackTrace();
			jniLuaLError(e.getMessage());
		}
	}

	public void setRequsetFormat(int format) {
		// Despite the name, this sets how the response is decoded; EXT_HTTP_UNKNOWN makes
		// readResponse choose from the Content-Type header.
		responseFormat = ExtHttpContentType.fromValue(format);
		LogUtils.info(LOG_TAG, "Connection Set Format: " + responseFormat.name());
	}

	public void setLocalPath(String path) {
		localPath = path;
		LogUtils.info(LOG_TAG, "Connection Set LocalPath: " + localPath);
	}

	public void setRequestBody(byte[] postData) {
		// Only acts if the method is already POST, so setRequestMethod("post") must come first;
		// otherwise the data is dropped. The fixed length must match the bytes the worker later
		// writes.
		if (connection.getRequestMethod().equals("POST")) {
			connection.setDoOutput(true);
			connection.setFixedLengthStreamingMode(postData.length);

			try {
				requestBody = new ByteArrayOutputStream(postData.length);
				requestBody.write(postData);
			} catch (IOException e) {
				requestBody = null;
				e.printStackTrace();
			}
		}
	}

	public void cancle() {
		// Closing the connection from the caller's thread makes the worker's pending I/O fail into
		// its catch block. The canceled flag only changes the logging in notifyError.
		connection.disconnect();
		LogUtils.warn(LOG_TAG, String.format("Canceling connection: Method: %s, URL: %s", connection.getRequestMethod(),
				connection.getURL().toExternalForm()));
		canceled = true;
	}

	public boolean isCanceled() {
		return canceled;
	}

	public boolean isFinished() {
		return finished;
	}

	public void setHasAuthCallBack(boolean hasAuthCallBack) {
		this.hasAuthCallBack = hasAuthCallBack;
	}

	public void setHasProgressCallBack(boolean hasProgressCallBack) {
		this.hasProgressCallBack = hasProgressCallBack;
	}

	public void setHasCommonCallBack(boolean hasCommonCallBack) {
		this.hasCommonCallBack = hasCommonCallBack;
	}

	public void start() {
		LogUtils.debug(LOG_TAG, "Start to connnect " + connectionName);
		new Thread(connectionName) {
			public void run() {
				try {
					connection.connect();
					// doOutput is set only by setRequestBody, so GET requests skip this. The
					// buffered body is written once and released.
					if (connection.getDoOutput() && requestBody != null) {
						requestBody.writeTo(connection.getOutputStream());
						requestBody.close();
						requestBody = null;
					}

					// Is -1 when the server sends no length; the progress helpers then report 0.
					int total = connection.getContentLength();
					LogUtils.debug(LOG_TAG, "Connection Content-Length is:" + total);

					if (total <= 0) {
						LogUtils.warn(LOG_TAG, "Connection Content-Lenght Unknown");
					}
					// Read before the body and sent with every later callback.
					statusCode = connection.getResponseCode();

					if (connection.getHeaderField("Set-Cookie") != null) {
						cookieHelper.saveCookies(connection);
					}

					// For error statuses (400 and above), HttpURLConnection throws an IOException
					// here, so those responses reach the error callback instead of a body
					// callback.
					InputStream inStream = connection.getInputStream();
					if (inStream == null) {
						throw new RuntimeException("Connection Content Null");
					} else {
						String contentEncoding = connection.getContentEncoding();
						if (contentEncoding != null && contentEncoding.toLowerCase().contains("gzip")) {
							inStream = new GZIPInputStream(inStream);
						} else if (contentEncoding != null) {
							LogUtils.warn(LOG_TAG, "Connection Content Not Gzipped");
						}

						InputStream is = new BufferedInputStream(inStream);
						switch (requestMode) {
						case EXT_HTTP_MODE_DOWNLOAD :
							downloadFile(total, is);
							break;
						case EXT_HTTP_MODE_NORMAL :
							readResponse(total, is);
							break;
						default:
							break;
						}
					}
				} catch (Exception e) {
					// If the timer already fired, it has sent the error, so only cleanup runs;
					// otherwise finished is set and the error is reported once.
					if (!timedOut) {
						cancelTimeoutTimer();
						if (hasCommonCallBack)
							notifyError(e.getMessage() != null ? e.getMessage() : e.toString());
					}

					if (requestBody != null) {
						try {
							requestBody.close();
						} catch (IOException e1) {
							// ignored, the body is discarded anyway
						}
						requestBody = null;
					}
					LogUtils.error(LOG_TAG, e);
					e.printStackTrace();
					connection.disconnect();
				}
			}
		}.start();
		// Scheduled on the caller's thread just after the worker starts, so the limit covers
		// connecting, writing and reading.
		startTimeoutTimer();
	}

	/**
	 * Holds the whole body in memory. Each progress callback gets a copy of every byte so far,
	 * e.g. full 1024-byte reads of a 3000-byte body report 34, 68, then 100.
	 */
	private void readResponse(int total, InputStream is) throws IOException  {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte[] buf = new byte[1024];
		int bytesRead = 0;
		// The timedOut check comes after each blocking read, which the timer's disconnect ends.
		while (((bytesRead = is.read(buf)) != -1) && (!timedOut)) { 
			baos.write(buf, 0, bytesRead);

			if (hasProgressCallBack) {
				notifyProgress(baos.toByteArray(), total);
			}
		}

		if (!timedOut) {
			cancelTimeoutTimer();
			if (hasCommonCallBack) {
				//Set response format
				if (responseFormat.equals(ExtHttpContentType.EXT_HTTP_UNKNOWN)) {
					// An explicit format set through setRequsetFormat is kept; Content-Type is
					// consulted only when the format is still unknown.
					setFormatFromContentType(connection.getHeaderField("Content-Type"));
				}
				//Handle response
				dispatchResponse(baos.toByteArray());
			}
		} 

		baos.close();
		is.close();
	}

	/**
	 * Writes to localPath + "_temp" and renames the file to localPath after the loop, unless the
	 * loop stopped on timeout.
	 */
	private void downloadFile(int total, InputStream is) throws IOException {
		// Data goes to a sibling temp file, so localPath appears only after the loop ends without
		// a timeout.
		File file = new File(localPath + "_temp");
		File dir = file.getParentFile();

		//Before save the file, check and make the dir
		if (!dir.exists()) {
			dir.mkdirs();
		}

		// FileOutputStream truncates the file anyway, so a leftover temp file from an earlier
		// attempt is overwritten from byte zero.
		if (!file.exists()) {
			file.createNewFile();
		}

		BufferedOutputStream fileOut = new BufferedOutputStream(new FileOutputStream(file));
		int totalRead = 0, bytesRead = 0;
		byte[] buf = new byte[100 * 1024]; //100KB

		try {
			while (((bytesRead = is.read(buf)) != -1) && (!timedOut)) { 
				totalRead += bytesRead;
				fileOut.write(buf, 0, bytesRead);

				if (hasProgressCallBack) {
					notifyProgressByCount(totalRead, total);
				}
			}
		} finally {
			fileOut.close();
			is.close();
		}

		if (!timedOut) {
			File targetFile = new File(localPath);
			file.renameTo(targetFile);
			LogUtils.info(LOG_TAG, String.format("Connection download file finished, file: %s", localPath));
			cancelTimeoutTimer();

			// Re-checks timedOut in case the timer fired during the rename.
			if (hasCommonCallBack && !timedOut) {
				notifyDownload();
			}
		}
	}

	private void startTimeoutTimer() {
		if (timeoutMillis > 0) { //If have timeout limit
			LogUtils.info(LOG_TAG, String.format("%s Start Connection Timout Timer, for milliseconds: %d", connectionName, timeoutMillis));
			// Daemon thread, so a pending timeout never keeps the process alive.
			timeoutTimer = new Timer(connectionName + "_timeroutTimer", true); //Use daemon

			timeoutTask = new TimerTask() {
				@Override
				public void run() {
					// The worker sets finished before its callbacks, so a late tick after success
					// or error does nothing.
					if (finished) {
						return;
					}

					timedOut = true;

					LogUtils.error(LOG_TAG, String.format("Connection Timout for milliseconds: %d, disconnect connection", timeoutMillis));
					// Makes the worker's blocked read or connect fail; its catch sees timedOut and
					// does not report a second error.
					connection.disconnect(); 
					if (hasCommonCallBack) {
						notifyError("Connection Timout");
					}
				}
			};
			timeoutTimer.schedule(timeoutTask, timeoutMillis);
		}
	}

	private void cancelTimeoutTimer() {
		// Set before the timer is cancelled so that a task already running returns at its finished
		// check.
		finished = true;
		LogUtils.info(LOG_TAG, "Cancel TimeOut Timer " + connectionName);
		if (timeoutTask != null) {
			timeoutTask.cancel();
			timeoutTask = null;
		}

		if (timeoutTimer != null) {
			timeoutTimer.cancel();
			timeoutTimer.purge();
			timeoutTimer = null;
		}
	}

	/**
	 * XML is treated as text, and any type that is not recognized, or none, also falls back to text.
	 */
	private void setFormatFromContentType(String contentType) {
		// For example, "application/json; charset=utf-8" gives JSON, "image/png" gives binary, and
		// "text/html" gives text.
		if (contentType == null || contentType.startsWith("application/xml") || contentType.startsWith("text/xml")) {
			responseFormat = ExtHttpContentType.EXT_HTTP_TEXT;
		} else if (contentType.startsWith("application/json") || contentType.startsWith("text/json") || contentType.startsWith("application/javascript") || contentType.startsWith("text/javascript")) {
			responseFormat = ExtHttpContentType.EXT_HTTP_JSON;
		} else if (contentType.startsWith("image/") || contentType.startsWith("audio/") || contentType.startsWith("application/octet-stream")) {
			responseFormat = ExtHttpContentType.EXT_HTTP_BINARY;
		} else {
			responseFormat = ExtHttpContentType.EXT_HTTP_TEXT;
		}
	}

	private void dispatchResponse(byte[] content) {
		// An empty body is reported as an error.
		if (content.length == 0) {
			LogUtils.info(LOG_TAG, "Connection Get Null Content");
			notifyError("Connection Get Null Content");
			return;
		}
		String body = null;
		switch (responseFormat) {
		case EXT_HTTP_JSON :
			// JSON bodies arrive encrypted and are decrypted through NetTools; an empty result is
			// taken as a failed decryption.
			body = NetTools.aesDefaultDecrypt(content);
			LogUtils.info(LOG_TAG, "Connection Get JSON: " + body);
			if (body.length() == 0) {
				notifyError("Connection get null json, maybe AES Decryption Error");
			} else {
				notifyJson(body);
			}
			break;
		case EXT_HTTP_TEXT :
			try {
				body = new String(content, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				LogUtils.warn(LOG_TAG, "UTF-8 encoding is not supported, will use ISO-Latin-1 or ASCII");
				// Falls back to the platform default charset.
				body = new String(content);
			}
			LogUtils.info(LOG_TAG, "Connection Get Text: \n" + body);
			notifyText(body);
			break;
		case EXT_HTTP_BINARY :
			notifyBinary(content);
			break;
		default :
			notifyError("Error format");
			break;
		}
	}

	private void notifyAuthCallback() {
		LogUtils.info(LOG_TAG, "callLuaAuthCallback " + connectionName);
		AppActivity.instance.glRunner.runOnGlThread(new Runnable(){
			public void run() {
				jniCallLuaAuthCallback();
			}
		});
	}

	private void notifyProgress(final byte[] data, int total) {
		final float progressPercent;
		if (total > 0) {
			// The long product avoids int overflow for bodies over about 21 MB. The int cast
			// truncates, e.g. 2047 of 2048 bytes gives 99.0, not 99.95.
			progressPercent = (int) ((long) data.length * 100 / total);
		} else {
			progressPercent = 0;
		}
		LogUtils.info(LOG_TAG, String.format("callLuaProgressCallback, progressPercent: %f", progressPercent));

		AppActivity.instance.glRunner.runOnGlThread(new Runnable(){
			public void run() {
				jniCallLuaProgressCallback(progressPercent, data);
			}
		});
	}

	private void notifyProgressByCount(int totalRead, int total) {
		final float progressPercent;
		if (total > 0) {
			progressPercent = (int) ((long) totalRead * 100 / total);
		} else {
			progressPercent = 0;
		}
		LogUtils.info(LOG_TAG, String.format("callLuaProgressCallback, progressPercent: %f", progressPercent));

		AppActivity.instance.glRunner.runOnGlThread(new Runnable(){
			public void run() {
				// Downloads report progress only, so an empty array takes the place of the data.
				jniCallLuaProgressCallback(progressPercent, new byte[]{});
			}
		});
	}

	private void notifyJson(final String json) {
		LogUtils.info(LOG_TAG, String.format("%s callLuaJsonCallback, statusCode: %d", connectionName, statusCode));

		AppActivity.instance.glRunner.runOnGlThread(new Runnable(){
			public void run() {
				jniCallLuaJsonCallback(statusCode, json);
			}
		});
	}

	private void notifyText(final String text) {
		LogUtils.info(LOG_TAG, String.format("%s callLuaTextCallback, statusCode: %d", connectionName, statusCode));

		AppActivity.instance.glRunner.runOnGlThread(new Runnable(){
			public void run() {
				jniCallLuaTextCallback(statusCode, text);
			}
		});
	}

	private void notifyBinary(final byte[] data) {
		LogUtils.info(LOG_TAG, String.format("%s callLuaBinaryCallback, statusCode: %d", connectionName, statusCode));

		AppActivity.instance.glRunner.runOnGlThread(new Runnable(){
			public void run() {
				jniCallLuaBinaryCallback(statusCode, data);
			}
		});
	}

	private void notifyDownload() {
		LogUtils.info(LOG_TAG, String.format("%s callLuaDownloadCallback, statusCode: %d", connectionName, statusCode));

		AppActivity.instance.glRunner.runOnGlThread(new Runnable(){
			public void run() {
				jniCallLuaDownloadCallback(statusCode, localPath);
			}
		});
	}

	private void notifyError(final String errorMsg) {
		LogUtils.info(LOG_TAG, String.format("%s callLuaErrorCallback, statusCode: %d", connectionName, statusCode));

		// canceled only picks the log line; the error callback is posted either way.
		if (!canceled) {
			LogUtils.error(LOG_TAG, "Connection failed without initiative cancellation, errorMsg: " + errorMsg);
		}

		AppActivity.instance.glRunner.runOnGlThread(new Runnable(){
			public void run() {
				// The worker passes an exception's name when it carries no message.
				if (errorMsg != null) {
					jniCallLuaErrorCallback(statusCode, errorMsg);
				}
			}
		});
	}

	public static void openURL(final String url) {
		LogUtils.debug(LOG_TAG, "openURL: " + url);
		final String finalURL = normalizeUrl(url);

		// Runs on the activity's handler because starting an activity needs the UI thread.
		AppActivity.handler.post(new Runnable() {

			@Override
			public void run() {
				try {
					final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(finalURL));
					if (finalURL.indexOf("market://") != -1) {
						AppActivity.instance.startActivity(intent);
					} else {
						AppActivity.instance.startActivity(Intent.createChooser(intent, AppActivity.instance.getString(R.string.open_url_tip)));
					}
				} catch (Exception e) {
					if (finalURL.indexOf("market://") != -1) {
						String changedURL = "http://play.google.com/store/apps/details?"+finalURL.substring("market://details?".length());
						final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(changedURL));
						AppActivity.instance.startActivity(Intent.createChooser(intent, AppActivity.instance.getString(R.string.open_url_tip)));
					} else {
						LogUtils.error(LOG_TAG, e);
					}
				}
			}
		});
	}

	public static void release() {
		// Native release runs later on the GL thread, but the cookie helper is cleared at once, so
		// connections built after this point fail.
		AppActivity.instance.glRunner.runOnGlThread(new Runnable() {
			public void run() {
				releaseJNI();
			}
		});
		cookieHelper = null;
	}

	private static native void initJNI();
	private static native void releaseJNI();
	public native void jniLuaLError(String errorMsg);
	public native void jniCallLuaAuthCallback();
	public native void jniCallLuaProgressCallback(float progressPercent, byte[] data);
	public native void jniCallLuaJsonCallback(int statusCode, String json);
	public native void jniCallLuaTextCallback(int statusCode, String text);
	public native void jniCallLuaBinaryCallback(int statusCode, byte[] data);
	public native void jniCallLuaDownloadCallback(int statusCode, String localPath);
	public native void jniCallLuaErrorCallback(int statusCode, String errorMessage);
}
