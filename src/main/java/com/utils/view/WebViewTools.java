/*
 * Keeps at most one WebView, held in a static field, on top of the activity's root layout. openUrl
 * replaces any open view with a new one placed by pixel margins and loads the URL with an
 * Accept-Language header from LocaleTools. setVisible toggles the current view, and close blanks,
 * detaches and destroys it. setVisible, close and closeIfOpen do nothing when no view is open.
 */
package com.utils.view;

import android.graphics.Paint;
import android.os.Build;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.zaltalin.GameApplication;
import com.zaltalin.allianceatwar.AppActivity;
import com.utils.tools.DeviceInfo;
import com.utils.tools.LocaleTools;
import com.utils.tools.LogUtils;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class WebViewTools {
	private static final String TAG = "WebViewTools";
	private static final boolean DEBUG = false;

	static private WebView webView  = null;
	static private ImageButton toolbarButton  = null;

	public static void openUrl(String url, int posX, int posY, int width, int height) {
		// Any earlier view is removed and destroyed first, so repeated opens never stack views.
		if (webView != null) {
			AppActivity.instance.getRootLayout().removeView(webView);
			webView.destroy();
			webView = null;
		}

		webView = new WebView(GameApplication.instance);

		float widthScale = DeviceInfo.getWidthScale();
		float heightScale = DeviceInfo.getHeightScale();
		float baseScale = Math.min(widthScale, heightScale);

		// Default to 90% of the screen, centered
		if(width <= 0) {
			// For example, a 1080 px wide screen gives width 972 and posX (1080 - 972) / 2 = 54;
			// in this case any posX from the caller is ignored.
			width = DeviceInfo.getScreenWidthPx() * 90 / 100;
			posX = (DeviceInfo.getScreenWidthPx() - width) / 2;
		}
		if(height <= 0) {
			height = DeviceInfo.getScreenHeightPx() * 90 / 100;
			posY = (DeviceInfo.getScreenHeightPx() - height) / 2;
		}


        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				width, height);
		// With no layout rules the view sits at the root's top-left, so these margins act as its x
		// and y in pixels.
		params.leftMargin = posX;
		params.topMargin = posY;
        webView.setHorizontalScrollBarEnabled(false);
		webView.setWebViewClient(new WebViewClient(){
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				// Load errors are only logged; the view is not closed.
				LogUtils.error(TAG, String.format("WebView onReceivedError, errorCode: %d, description: %s, failingUrl: %s", errorCode, description, failingUrl));
			}
		});

		AppActivity.instance.getRootLayout().addView(webView, params);

		Map<String, String> extraHeaders = new HashMap<String, String>();
		extraHeaders.put("Accept-Language", LocaleTools.getAcceptLanguage());

		// The header is sent with this initial load.
		webView.loadUrl(url, extraHeaders);
	}

	/**
	 * Switches the current view to a software layer through reflection, only on API 11 and later;
	 * any failure, including having no open view, is only logged.
	 */
	private static void enableSoftwareLayer() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			try {
				// Disable HW Acceleration for this view
				Class<?>[] layerTypeArgsClass = new Class[] {
						int.class, Paint.class
				};
				Method setLayerType = webView.getClass().getMethod(
						"setLayerType", layerTypeArgsClass);
				Object[] argsForLayerType = new Object[] {
						View.LAYER_TYPE_SOFTWARE,
						null
				};
				setLayerType.invoke(webView, argsForLayerType);
			} catch (Exception e) {
				LogUtils.error(TAG, e);
			}
		}
	}

	public static void setVisible(boolean visible) {
		if(webView == null) return;
		if (visible) {
			webView.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE hides the page but keeps its space in the layout.
			webView.setVisibility(View.INVISIBLE);
		}
	}

	public static void close() {
		if (webView != null) {
			// Loads an empty page and clears the history before the view is removed and destroyed.
			webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
			webView.clearHistory();
			AppActivity.instance.getRootLayout().removeView(webView);
			webView.destroy();
			webView = null;
		}
	}

	/**
	 * Returns true only if a view was open and has now been closed.
	 */
	public static boolean closeIfOpen() {
	    if(webView != null){
	        close();
	        return true;
        }
        else{
	        return false;
        }
	}
}
