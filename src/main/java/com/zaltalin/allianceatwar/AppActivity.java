/*
 * Sets the static instance and handler first, because other classes such as GoogleUtils reach the
 * activity through them. It then starts a separate looper thread behind glRunner, so engine work
 * is posted off the main thread. The game view fills a CustomRelativeLayout, and an IME back key
 * on that layout hides the soft keyboard. Tools are then initialised in a fixed order. onDestroy
 * releases them in the reverse order, purges FacebookTools after CommonSDK, and quits the GL
 * looper last. The other lifecycle calls, permission results and activity results are forwarded to
 * CommonSDK.
 */
package com.zaltalin.allianceatwar;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;

import com.utils.input.TextInput;
import com.utils.network.CustomHttpConnection;
import com.utils.network.NetTools;
import com.utils.sdk.CommonSDK;
import com.utils.sdk.facebook.FacebookTools;
import com.utils.store.GEStoreUtils;
import com.utils.tools.DataTools;
import com.utils.tools.DeviceInfo;
import com.utils.tools.LogUtils;
import com.utils.view.CustomRelativeLayout;
import com.utils.view.WebViewTools;
import com.yanzhenjie.permission.RequestExecutor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The start: sets up the engine's GL thread, the root layout with the game view, and the tools
 * and SDKs, and passes the lifecycle on to them.
 */
public class AppActivity extends Activity {
	private static final String TAG = "AppActivity";
	/**
	 * The one request code used by requestPermission. CommonSDK still receives every result,
	 * whatever its code.
	 */
	private static final int REQUEST_CODE_PERMISSION = 100;

	/**
	 * The most recently created activity, reached statically by other classes.
	 */
	public static AppActivity instance;
	/** Main-thread handler; also takes DataTools' unzip messages 8000-8003. */
	public static Handler handler;

	/** Runs a Runnable on the engine's GL thread. */
	public static class GlRunner extends Handler {
		GlRunner(Looper looper) {
			super(looper);
		}

		/**
		 * Posts to the GL looper, so runnables run one at a time, in the order they were posted.
		 */
		public void runOnGlThread(Runnable runnable) {
			post(runnable);
		}
	}

	/**
	 * Created in onCreate. Once onDestroy quits its looper, further posts are dropped.
	 */
	public GlRunner glRunner;
	/** Where the engine's surface is drawn. */
	public View gameView;
	private CustomRelativeLayout rootLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		// Bound to the main looper explicitly, so messages sent from worker threads are handled on
		// the UI thread.
		handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 8000:
					LogUtils.info(TAG, "Unzip: stale files removed");
					break;
				case 8001:
					LogUtils.error(TAG, "Unzip: failed");
					break;
				case 8002:
					// arg1 carries the progress percentage.
					LogUtils.info(TAG, "Unzip: " + msg.arg1 + "%");
					break;
				case 8003:
					LogUtils.info(TAG, "Unzip: done");
					break;
				default:
					break;
				}
			}
		};
		// Engine work runs on this dedicated looper thread. The tests compare callback threads
		// against its name, "GLThread".
		HandlerThread glThread = new HandlerThread("GLThread");
		glThread.start();
		glRunner = new GlRunner(glThread.getLooper());

		rootLayout = new CustomRelativeLayout(this);
		gameView = new View(this);
		rootLayout.addView(gameView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		// Pressing back while the keyboard is open hides the keyboard attached to TextInput's
		// shared EditText.
		rootLayout.setImeBackKeyListener(new CustomRelativeLayout.ImeBackKeyListener() {
			@Override
			public void onImeBackKey() {
				TextInput.inputMethodManager.hideSoftInputFromWindow(TextInput.editText.getWindowToken(), 0);
			}
		});
		setContentView(rootLayout);

		DeviceInfo.init();
		DataTools.initDefaultSettings();
		// The game data is unzipped only when DataTools reports a changed version, so later starts
		// skip it.
		if (DataTools.hasVersionChanged()) {
			DataTools.unzipGameData();
		}
		NetTools.init();
		CustomHttpConnection.init();
		TextInput.initialize();
		GEStoreUtils.init();
		CommonSDK.init();
		CommonSDK.onCreate(savedInstanceState);
	}

	public CustomRelativeLayout getRootLayout() {
		return rootLayout;
	}

	public void requestPermission(String permission) {
		final String[] permissions = { permission };
		// When the system asks for a rationale, the permission is requested only after the user
		// goes on from that dialog.
		if (shouldShowRequestPermissionRationale(permission)) {
			new DefaultRationale().showRationale(this, Arrays.asList(permissions), new RequestExecutor() {
				@Override
				public void execute() {
					requestPermissions(permissions, REQUEST_CODE_PERMISSION);
				}

				// Declining the rationale requests nothing, so onRequestPermissionsResult does not
				// follow.
				@Override
				public void cancel() {
				}
			});
		} else {
			requestPermissions(permissions, REQUEST_CODE_PERMISSION);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Collects the denied permissions for which the system offers no further rationale. Those
		// are shown in the settings dialog.
		List<String> denied = new ArrayList<String>();
		for (int i = 0; i < permissions.length; i++) {
			if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
				// Once the phone-state permission is granted, DeviceInfo reads the device id right
				// away.
				if (android.Manifest.permission.READ_PHONE_STATE.equals(permissions[i])) {
					DeviceInfo.readDeviceId();
				}
			} else if (!shouldShowRequestPermissionRationale(permissions[i])) {
				denied.add(permissions[i]);
			}
		}
		if (!denied.isEmpty()) {
			new PermissionSetting(this).showSettingDialog(denied);
		}
		// CommonSDK gets every result, including those handled above and those with other request
		// codes.
		CommonSDK.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
	protected void onStart() {
		super.onStart();
		CommonSDK.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		CommonSDK.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		CommonSDK.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		CommonSDK.onStop();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		CommonSDK.onRestart();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		CommonSDK.onNewIntent(intent);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		CommonSDK.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The store gets first claim on the result. CommonSDK sees it only when the store reports
		// that it did not consume it.
		if (!GEStoreUtils.onActivityResult(requestCode, resultCode, data)) {
			CommonSDK.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onBackPressed() {
		// Back first closes an open web view. Only when none was open does it start CommonSDK's
		// exit flow.
		if (!WebViewTools.closeIfOpen()) {
			CommonSDK.Call_Exit();
		}
	}

	@Override
	protected void onDestroy() {
		// Teardown runs in the reverse of onCreate's setup, and super.onDestroy comes last.
		CommonSDK.onDestroy();
		FacebookTools.purge();
		GEStoreUtils.purgeStore();
		TextInput.destroy();
		CustomHttpConnection.release();
		NetTools.release();
		DataTools.releasePreferences();
		DeviceInfo.release();
		// quitSafely lets messages that are already due on the GL thread run before its looper
		// stops.
		glRunner.getLooper().quitSafely();
		super.onDestroy();
	}
}
