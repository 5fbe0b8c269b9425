/*
 * Carries cookies between connections. saveCookies hands a response's header fields to a
 * CookieManager that accepts every cookie, and addCookies asks that manager for the headers that
 * match a request's URI and sets them on the connection. Save once the headers have arrived and
 * add before the request is sent. Any failure is only logged.
 */
package com.utils.network;

import android.text.TextUtils;

import com.utils.tools.LogUtils;

import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the cookies of each response's Set-Cookie headers and sends them back as Cookie on later
 * connections to the same host.
 */
public class ConnectionCookies {
	private static final String TAG = "ConnectionCookies";

	/**
	 * Passing a null store makes the manager use its default in-memory store, which lasts as long
	 * as this instance.
	 */
	private final CookieManager cookieManager = new CookieManager(null, CookiePolicy.ACCEPT_ALL);

	public void saveCookies(HttpURLConnection connection) {
		try {
			cookieManager.put(connection.getURL().toURI(), connection.getHeaderFields());
		} catch (Exception e) {
			LogUtils.error(TAG, e);
		}
	}

	public void addCookies(HttpURLConnection connection) {
		try {
			Map<String, List<String>> cookies = cookieManager.get(connection.getURL().toURI(), new HashMap<String, List<String>>());
			for (Map.Entry<String, List<String>> entry : cookies.entrySet()) {
				// A key whose list is empty is skipped, so no empty header value is set.
				if (!entry.getValue().isEmpty()) {
					connection.setRequestProperty(entry.getKey(), TextUtils.join("; ", entry.getValue()));
				}
			}
		} catch (Exception e) {
			LogUtils.error(TAG, e);
		}
	}
}
