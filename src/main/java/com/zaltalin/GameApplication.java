package com.zaltalin;

import android.app.Application;

public class GameApplication extends Application {
	/** The running application, set before any activity is created. */
	public static GameApplication instance;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}
}
