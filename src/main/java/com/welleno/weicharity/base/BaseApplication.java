/*
 * Keeps a process-wide handle to the application object, set in onCreate, along with whichever
 * activity last registered itself and a network flag. getInstance throws until onCreate has run.
 * onDisconnect clears the flag and then forwards to the current activity, if one is set.
 */
package com.welleno.weicharity.base;

import android.support.multidex.MultiDexApplication;

public class BaseApplication extends MultiDexApplication {

	private static BaseApplication instance;
	private BaseActivity currentActivity;
	private boolean networkAvailable;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	public void onDisconnect() {
		networkAvailable = false;
		if (currentActivity != null)
			currentActivity.onDisconnect();
	}

	public static BaseApplication getInstance() {
		if (instance == null) {
			throw new RuntimeException("BaseApplication cannot registered!");
		} else {
			return instance;
		}
	}

	public BaseActivity getCurrentActivity() {
		return currentActivity;
	}

	public void setCurrentActivity(BaseActivity currentActivity) {
		this.currentActivity = currentActivity;
	}
}
