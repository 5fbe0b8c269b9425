/*
 * Wraps the Facebook SDK for login, link sharing, opening pages and app-event logging, and reports
 * results to native code. FacebookInit must run first: it creates the callback manager, the hidden
 * login button, the share dialog and the event bundle. init creates the logger used by every
 * FBEvent method. loginFacebook and shareFacebook set fb_state and then either act at once, when a
 * token exists, or click the hidden login button. Login success reaches FacebookLoginCallback,
 * which uses fb_state to send the user id to native code or to open the share dialog. The activity
 * must forward onActivityResult for these callbacks to run.
 */
package com.utils.sdk.facebook;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;
import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.zaltalin.allianceatwar.AppActivity;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Currency;
import java.util.regex.Pattern;

public class FacebookTools {
    protected static final String TAG = FacebookTools.class.getName();
    protected static final boolean DEBUG = true;

    /**
     * One manager is shared by the share dialog and the login button. It is created in
     * FacebookInit, so calling onActivityResult earlier dereferences null.
     */
    private static CallbackManager m_fbCallbackManager;
    private static LoginButton m_fbLoginButton;
    private static ShareDialog shareDialog;
    /**
     * Parameter bundle shared by FBEventDefine. SetEventParam fills it, and it is cleared after
     * each event.
     */
    private static Bundle m_bundle;
    private static String userID = "";
    private static String email = "";
    private static String name = "";
    private static String mShareLink = "";
    private static String mShareDescription = "";
    private static boolean m_isShareDown = false;

    public enum FB_STATE
    {
        FB_STATE_INIT,
        FB_STATE_LOGIN,
        FB_STATE_SHARE,
    }
    /**
     * Selects what FacebookLoginCallback does after login. It is never reset, so each later login
     * success repeats the last flow requested, while FB_STATE_INIT does nothing.
     */
    private static FB_STATE fb_state = FB_STATE.FB_STATE_INIT;

    public static void onCreate() {
        // 初始化：需要在onCreate函数中调用
        FacebookInit();
    }

    public static void FacebookInit() {
        m_fbCallbackManager = CallbackManager.Factory.create();
        m_fbLoginButton = new LoginButton(AppActivity.instance);
        m_fbLoginButton.setPermissions(Arrays.asList("email"));

        // 链接分享
        shareDialog = new ShareDialog(AppActivity.instance);
        shareDialog.registerCallback(m_fbCallbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
            	// Posting through AppActivity.handler makes the native success callback run on
            	// that handler's thread, not inside the SDK callback.
            	AppActivity.handler.post(new Runnable() {
					public void run() {
						OnShareFacebookSucc();
					}
				});
            }
            @Override
            public void onCancel() {
                // Cancel and error only show a toast; native code receives no callback for them.
                Toast.makeText(AppActivity.instance, "Cancel", Toast.LENGTH_LONG).show();
            }
            @Override
            public void onError(FacebookException error) {
                Toast.makeText(AppActivity.instance, error.toString(), Toast.LENGTH_LONG).show();
            }
        });

        m_fbLoginButton.registerCallback(m_fbCallbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult result) {
                // Login success resumes the pending login or share through FacebookLoginCallback.
                FacebookLoginCallback();
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(FacebookException error) {
                Toast.makeText(AppActivity.instance, error.toString(), Toast.LENGTH_LONG).show();
            }
        });

        m_bundle = new Bundle();//event bundle
    }

    //正在分享
    public static void FacebookShare(String url, String quote){
        // When the dialog cannot show link content, the call does nothing and no callback fires.
        if (ShareDialog.canShow(ShareLinkContent.class)) {
            ShareLinkContent linkContent = new ShareLinkContent.Builder()
                    .setContentUrl(Uri.parse(url))
                    .setQuote(quote)
                    .build();
            shareDialog.show(linkContent);
        }
    }

    public static boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Returns whether the manager consumed the result. Without this forwarding, the login and
        // share callbacks never run.
        return m_fbCallbackManager.onActivityResult(requestCode, resultCode, data);
    }

    //helper 'native' functions to get callbacks when user do some action
    public static native void OnGetFacebookUserID( String usrID, String usrEmai, String usName );
    public static native void OnShareFacebookSucc( );
    private static native void initJNI();
    private static native void releaseJNI();

    public FacebookTools(){
        init();
    }

    private static AppEventsLogger logger;

    /**
     * If newLogger throws, logger stays null, and every FBEvent method then fails on its first
     * logEvent.
     */
    public static void init(){
        initJNI();
        try {
            logger = AppEventsLogger.newLogger(AppActivity.instance.getApplicationContext());
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    public static void FacebookLoginCallback(){
        if (isLogin()){
            AccessToken at = AccessToken.getCurrentAccessToken();
            // Non-null here because isLogin checked it. The name is empty while the profile of
            // this login is not loaded yet, never the previous login's.
            userID = at.getUserId();
            Profile profile = Profile.getCurrentProfile();
            name = "";
            if (null != profile) {
                name = profile.getName();
             }
        }
        switch(fb_state){
            case FB_STATE_LOGIN:
                AppActivity.handler.post(new Runnable() {
                    public void run() {
                        OnGetFacebookUserID( userID, email, name );
                    }
                });
                break; //登陆返回
            case FB_STATE_SHARE:
                // Shares the link and description stored by shareFacebook, with the description
                // used as the quote.
                FacebookShare(mShareLink, mShareDescription);
                break;
            default:
                break;
        };
    }

    //lazy purge too
    public static void purge() {
        AppActivity.handler.post(new Runnable() {
            public void run() {
                releaseJNI();
            }
        });
    }

    private static boolean isLogin(){
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        // A token counts as logged in only if it exists and has at least one permission.
        return !(accessToken == null || accessToken.getPermissions().isEmpty());
    }

    private static void loginFB(){
        if(isLogin()){//already
            FacebookLoginCallback();
        }else{
            // Clicking the off-screen button starts the login flow; the result comes back through
            // onActivityResult.
            m_fbLoginButton.performClick();
        }
    }

    /**
     * Behaves the same as loginFB; fb_state alone decides whether a share follows login.
     */
    private static void shareFB(){
        if(isLogin()){//already
            FacebookLoginCallback();
        }else{
            m_fbLoginButton.performClick();
        }
    }

    protected static boolean inviteFriends = false;
    protected static boolean share = false;

    /**
     * The two flags are only stored; the login itself goes through loginFB.
     */
    public static void loginFacebook(boolean inviteFriends, boolean share){//login should be used before other interface used
        FacebookTools.inviteFriends = inviteFriends;
        FacebookTools.share = share;
        fb_state = FB_STATE.FB_STATE_LOGIN;
        loginFB();
    }

    public static void shareFacebook(String link, String picUrl,String caption, String appName, String description) {
        mShareLink = link;
        mShareDescription = description;
        fb_state = FB_STATE.FB_STATE_SHARE;
        shareFB();
    }

    public static boolean HasAvailableFacebookAccount(){
        return isLogin();
    }

    public static void FBcloseSession() {
        // Once the token is cleared, isLogin and HasAvailableFacebookAccount return false until
        // the next login.
        AccessToken.setCurrentAccessToken(null);
        AccessToken.refreshCurrentAccessTokenAsync();
    }

    public void FacebookLoginOut() {

    }

    public static void OpenFacebookUrl(String url, String pageId) {
        if (AppActivity.instance == null)
            return;

        PackageManager packageManager = AppActivity.instance.getPackageManager();
        int versionCode = 0;
        try {
            versionCode = packageManager.getPackageInfo("com.facebook.katana", 0).versionCode;

            // open page with facebook mobile app
            if (versionCode >= 3002850) {
                url = "fb://facewebmodal/f?href=" + url;
                AppActivity.instance.startActivity(new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(url)));
            } else {
                url = "fb://page/" + pageId;
                AppActivity.instance.startActivity(new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(url)));
            }

        } catch (PackageManager.NameNotFoundException e) {
            // If Facebook APP is not installed, open in browser
            AppActivity.instance.startActivity(new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(url)));
        }
    }

    public static void FBopenSessionRemoteToken(boolean openBand, String singleName, String contentId) {
    }

    public static void FBEventPurchasePeopleSum(float amount, String contentId) {
        Bundle bundle = new Bundle();
        bundle.putString( AppEventsConstants.EVENT_PARAM_CONTENT_ID, contentId );
        logger.logEvent( AppEventsConstants.EVENT_NAME_PURCHASED,
                amount,
                bundle);
    }

    public static void FBEventLevelUp(int level) {
        logger.logEvent( AppEventsConstants.EVENT_NAME_ACHIEVED_LEVEL,
                level);
    }

    public static void FBEventPurchaseMoneySum(float amount, String currency, String contentId) {
        Bundle bundle = new Bundle();
        bundle.putString( AppEventsConstants.EVENT_PARAM_CONTENT_ID, contentId);
        bundle.putString( AppEventsConstants.EVENT_PARAM_CURRENCY, currency );
        logger.logEvent( AppEventsConstants.EVENT_NAME_SPENT_CREDITS,
                amount,
                bundle);
    }

    public static void FBEventDefine(String eventName, boolean hasValue, float valueToSum, String Key, String Value) {
        // An empty key or value adds nothing, so the event is logged with an empty bundle.
        SetEventParam(Key, Value);
        if (hasValue)
            logger.logEvent(eventName, valueToSum, m_bundle);
        else
            logger.logEvent(eventName, m_bundle);
        // Clearing stops this event's parameter from being attached to the next FBEventDefine
        // call.
        m_bundle.clear();
    }

    public static void FBEventPurchase(float money) {
        // The amount is always logged in USD. The float is widened to double first, so 0.99f is
        // logged as 0.9900000095367432.
        logger.logPurchase(BigDecimal.valueOf(money),
                Currency.getInstance("USD"));
    }

    public static void SetEventParam(String Key, String Val) {
        if( "".equals(Key) || "".equals(Val) )
            return;
        // "42" becomes int 42 and "3.5" becomes double 3.5. "-1", "1e3" and ".5" stay strings,
        // as do digit strings above 2147483647, such as "3000000000".
        if (isInteger(Val)) {
            try {
                // The catch keeps digit strings that are too large for int as strings.
                int intVal = Integer.valueOf(Val);
                m_bundle.putInt(Key, intVal);
            } catch (NumberFormatException e) {
                m_bundle.putString(Key, Val);
            }
        } else if (isNumber(Val)) {
            double doubleVal = Double.valueOf(Val);
            m_bundle.putDouble(Key, doubleVal);
        } else {
            m_bundle.putString(Key, Val);
        }
    }

    public static boolean isInteger(String str) {
        // The whole string must be digits with no sign; the pattern is compiled on every call.
        Pattern pattern = Pattern.compile("[0-9]+");
        return pattern.matcher(str).matches();
    }
    public static boolean isNumber(String str) {
        // Digits are required on both sides of a single dot, so "3." and "3.5.1" do not match.
        Pattern pattern = Pattern.compile("[0-9]+\\.[0-9]+");
        return pattern.matcher(str).matches();
    }
    public static void getFacebookInfo(){
    }

    private static void invite(String id, String content){
    }
    public static void inviteFriends(String arrayId, String content) {
    }

    private static void shareToFriend(final String arrayId, final String link, final String picUrl, final String caption, final String description){

    }

    public static void getFriends(){
    }

    private void getFriendsFB(){
    }

    private void inviteFB(){
    }

    public static void onResume(){
    }

}
