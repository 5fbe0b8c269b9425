/*
 * Static facade linking the app activity and its native side to the third-party SDK helpers. init
 * calls native initJNI first and then starts each SDK. Several helpers receive
 * AppActivity.instance, so the activity must exist before init runs. Activity lifecycle and result
 * hooks forward to the helpers that need them, and many hooks and payment or login entry points
 * have empty bodies. Calls back into native code are posted to the GL thread through
 * AppActivity.instance.glRunner.
 */
package com.utils.sdk;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;

import com.zaltalin.allianceatwar.AppActivity;
import com.zaltalin.allianceatwar.AppState;
import com.utils.sdk.Adjust.AdjustTrack;
import com.utils.sdk.GameAnalytics.GameAnalyticsHelp;
import com.utils.sdk.aihelp.AIHelpTrack;
import com.utils.sdk.facebook.FacebookTools;
import com.utils.sdk.google.FirebaseEventTrack;
import com.utils.sdk.google.GoogleUtils;
import com.utils.sdk.googleplus.GooglePlusTrack;
import com.utils.sdk.helpshift.helpshiftTrack;
import com.utils.tools.CommonTools;

public class CommonSDK {
	public static void SDK_Login() {
		
	}

	public static void checkUnfinished() {

	}

	public static void init() {
		initJNI();
		FacebookTools.init();
		GooglePlusTrack.init();
        GoogleUtils.init();
        AdjustTrack.init();
        helpshiftTrack.init();
        // AppActivity.instance must already be set here, and likewise for the next call.
        FirebaseEventTrack.init(AppActivity.instance);
        GameAnalyticsHelp.InitGameAnalytics(AppActivity.instance);
        AIHelpTrack.init();
	}

	public static void initStore() {
		
	}
	
	public static void onStart() {
	}

	public static void onResume() {
		FacebookTools.onResume();
	}

	public static void onPause() {
	}

	public static void onStop() {
	}

	public static void onRestart() {
	}

	public static void onDestroy() {
	}

	public static void onCreate(Bundle savedInstanceState) {
		FacebookTools.onCreate();
	}
	
	public static void onConfigurationChanged(Configuration newConfig) {
	}
	
	/**
	 * Offers the result first to Facebook and then to Google Plus. The first helper that claims it
	 * stops the chain. False tells the caller that no SDK handled it.
	 */
	public static boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		if (FacebookTools.onActivityResult(requestCode, resultCode, data)) {
			return true;
		}
		
		if (GooglePlusTrack.onActivityResult(requestCode, resultCode, data)) {
			return true;
		}
		
		return false;
	}
	
	public static void onNewIntent(Intent intent) {
	}
	
	public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

	/**
	 * Returns "" when Google services are disabled in AppState.
	 */
	public static String GetGoogleADID() {
        if (AppState.isGoogleEnabled()) {
            return GoogleUtils.GetGoogleADID();
        }

        return "";
    }

    /**
     * Holds the last token fetched. When Google is disabled, GetPushToken returns this cached
     * value, initially "", without refreshing it.
     */
    public static String m_PushToken = "";
	public static String GetPushToken() {
        if (AppState.isGoogleEnabled()) {
            m_PushToken = GoogleUtils.GetGcmToken();
            // A null token from GoogleUtils is stored as "", so callers never receive null.
            if (m_PushToken == null) {
                m_PushToken = "";
            }
        }

        return m_PushToken;
    }

    public static void SetAdjustToken(String data) {
        // The call is ignored unless Adjust is enabled.
        if (AppState.isAdjustEnabled()) {
            AdjustTrack.SetAdjustToken(data);
        }
    }
	
	public static void buy(String id, String money) {
		
	}
	
	public static void GP_GetAccountPermissionCallback(boolean bSucc) {
		if (AppState.isGooglePlusEnabled()) {
            GooglePlusTrack.GetAccountPermissionCallback(bSucc);
        }
	}
	
	public static void SetProductID(String data) {
		
	}
	
	public static void SDK_CheckCertificationInfo() {
		
	}
	
	public static void SDK_LoginCallback(String name, String token, String app_env, String platform, String uid, String udid, String referee) {
		
	}
	
	public static void consumOrder(String orderId) {
		
	}
	
	public static void CallPhone(String phoneNum) {
		// ACTION_DIAL opens the dialer with the number filled in; it does not place the call.
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNum));
		// Allows the dial activity to be started outside the normal activity stack.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		AppActivity.instance.startActivity(intent);
	}
	
	public static void AliPay(String sign) {
		
	}
	
	public static void WechatPay(String partnerId, String prepayId, String nonceStr, String timeStamp, String sign, String packageValue) {
		
	}

	public static void ChinaPayCallback(final String str) {
		// Posts the native PayCallback to the GL thread instead of running it on the calling
		// thread.
		AppActivity.instance.glRunner.runOnGlThread(new Runnable() {
			@Override
			public void run() {
				PayCallback(str);
			}
		});
	}

	public static void Call_Exit() {
		// The back-press handler is likewise posted to the GL thread before it reaches
		// CommonTools.
		AppActivity.instance.glRunner.runOnGlThread(new Runnable() {
			@Override
			public void run() {
				CommonTools.callLuaPressBack();
			}
		});
    }

	//JNI
	private native static void initJNI();
	private native static void releaseJNI();
	/**
	 * Invoked only from ChinaPayCallback, always on the GL thread.
	 */
	private native static void PayCallback(String str);
}
