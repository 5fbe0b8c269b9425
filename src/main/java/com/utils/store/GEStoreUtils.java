/*
 * Routes the game's store calls to one of two backends. When AppState reports the Google Play
 * store, each call looks up com.utils.store.a by name and invokes one of its static methods
 * through reflection; initStore maps to initGPStore and purgeStore to dispose. Otherwise the call
 * goes to the matching CommonSDK method. Any reflection failure, including an exception thrown
 * inside a, is caught and only printed, so callers get no error and onActivityResult falls back to
 * false. Product and subscription ids must be set before initStore, because a reads its id maps
 * when its store starts.
 */
package com.utils.store;

import android.content.Intent;

import com.zaltalin.allianceatwar.AppActivity;
import com.zaltalin.allianceatwar.AppState;
import com.utils.sdk.CommonSDK;

import java.lang.reflect.Method;

public class GEStoreUtils {
	
	public GEStoreUtils(){
    }

    public static void init(){
		initJNI();
    }
    
    private static native void initJNI();
    /**
     * These are public so that a can call them to report purchases, failures and prices; a posts
     * each of those calls to the GL thread.
     */
    public static native void transactionSuccess(String sku,String receipt,String sign);
	public static native void transactionFailed(boolean cancelled,String msg);
	public static native void productDataReceived(String[] productIds,String[] prices);
	private static native void releaseJNI();

	public static void SetProductID(String product_id){
		if( AppState.isGooglePlayStore() ){

            try {
                Class<?> cls= Class.forName("com.utils.store.a");
                Method m = cls.getMethod("SetProductID",String.class);
				m.invoke(null,product_id);
            }catch (Exception error){
                error.printStackTrace();
            }
		}else{
			CommonSDK.SetProductID(product_id);
		}
	}

	/**
	 * Only the Google Play backend takes subscription ids; on other stores this call has no
	 * effect.
	 */
	public static void SetSubscriptionProductID(String product_id){
		if( AppState.isGooglePlayStore() ){
            try {
                Class<?> cls= Class.forName("com.utils.store.a");
                Method m = cls.getMethod("SetSubscriptionProductID",String.class);
                m.invoke(null,product_id);
            }catch (Exception error){
                error.printStackTrace();
            }
		}
	}


	public static void initStore(){
		if( AppState.isGooglePlayStore() ){
            try {
                Class<?> cls= Class.forName("com.utils.store.a");
                Method m = cls.getMethod("initGPStore");
                m.invoke(null);
            }catch (Exception error){
                error.printStackTrace();
            }
		}else{
			CommonSDK.initStore();
		}

	}
    
    public static void buy(String product_name,String extra_info){
		if( AppState.isGooglePlayStore() ){
            try {
                Class<?> cls= Class.forName("com.utils.store.a");
                Method m = cls.getMethod("buy",String.class,String.class);
                m.invoke(null, product_name, extra_info);
            }catch (Exception error){
                error.printStackTrace();
            }
		}else{
			CommonSDK.buy(product_name,extra_info);	
		}

    }
    
    public static void checkUnfinished(){
		if( AppState.isGooglePlayStore() ){

            try {
                Class<?> cls= Class.forName("com.utils.store.a");
                Method m = cls.getMethod("checkUnfinished");
				m.invoke(null);
            }catch (Exception error){
                error.printStackTrace();
            }
		}else{
			CommonSDK.checkUnfinished();		
		}

    }
    
    public static void consumOrder(String order_id){
    	
		if( AppState.isGooglePlayStore() ){

            try {
                Class<?> cls= Class.forName("com.utils.store.a");
                Method m = cls.getMethod("consumOrder",String.class);
				m.invoke(null, order_id);
            }catch (Exception error){
                error.printStackTrace();
            }
		}else{
			CommonSDK.consumOrder(order_id);
		}
    }
    
    public static void purgeStore(){
		if( AppState.isGooglePlayStore() ){

            try {
                Class<?> cls= Class.forName("com.utils.store.a");
                Method m = cls.getMethod("dispose");
				m.invoke(null);
            }catch (Exception error){
                error.printStackTrace();
            }
		}
		// releaseJNI is queued on the GL thread for both backends, once the Play dispose call has
		// returned.
		AppActivity.instance.glRunner.runOnGlThread(new Runnable() {
            @Override
            public void run() {
				GEStoreUtils.releaseJNI();
            }
        });
    }

	public static boolean  onActivityResult(int requestCode,int resultCode,Intent data){
        if( AppState.isGooglePlayStore() ) {

            try {
                Class<?> cls= Class.forName("com.utils.store.a");
                // Intent is resolved by name here. The parameter list must match
                // a.onActivityResult(int, int, Intent) exactly, or getMethod throws and false is
                // returned.
                Method m = cls.getMethod("onActivityResult", int.class, int.class,Class.forName("android.content.Intent") );
                Object output = m.invoke(null, requestCode, resultCode,data);
                // The boolean returned by a.onActivityResult arrives boxed and is unboxed by this
                // cast.
                return (boolean)output;
            }catch (Exception error){
                error.printStackTrace();
            }
        }
		return false;
	}
}
