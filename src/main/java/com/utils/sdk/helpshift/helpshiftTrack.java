/*
 * The HelpShift entry points here take their arguments and return without any effect.
 * GetHelpShiftNewResponseCount always reports 0, and init does nothing but call the native
 * initJNI.
 */
package com.utils.sdk.helpshift;

import android.os.Handler;
import android.os.Message;

public class helpshiftTrack {
	private static String TAG = "helpshiftTrack";
	public static  Handler countHandler = new Handler(){
    };
    /**
     * handleMessage is overridden with an empty body, so any message sent to this handler is
     * dropped.
     */
    public static  Handler failHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
        }
    };
    public static int m_HelpNews = 0;

	public helpshiftTrack(){
	}
	
	public static void InitHelpShift(){
	}

    public static void showHelpShift(){

    }
    
    public static void showHelpShiftContantUs(String[] customData){
    	
    }
    public static void SetUserInHelpShift(String name){
    	
    }
    public static int GetHelpShiftNewResponseCount( ){
    	return 0;
    }
    public static void init(){
		initJNI();
    }

	private static native void initJNI();

	private static native void releaseJNI();
}
