/*
 * Keeps a list of the live activities by registering lifecycle callbacks in onCreate: each
 * activity is added when it is created and removed when it is destroyed. The static instance, also
 * set in onCreate, lets any code reach this list and finish every open screen at once.
 */
package com.galrinix.distribution.application;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用入口，记录所有打开的界面，用于退出与修改密码后统一关闭
 */
public class AnftPassDistributionApplication extends Application {

	public static final String PACKAGENAME = "com.galrinix.distribution.";

	private static AnftPassDistributionApplication instance;

	private List<Activity> activities = new ArrayList<Activity>();

	/**
	 * Returns null until onCreate has run.
	 */
	public static AnftPassDistributionApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {

			@Override
			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
				activities.add(activity);
			}

			@Override
			public void onActivityDestroyed(Activity activity) {
				activities.remove(activity);
			}

			@Override
			public void onActivityStarted(Activity activity) {
			}

			@Override
			public void onActivityResumed(Activity activity) {
			}

			@Override
			public void onActivityPaused(Activity activity) {
			}

			@Override
			public void onActivityStopped(Activity activity) {
			}

			@Override
			public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
			}
		});
	}

	/**
	 * 关闭所有界面
	 */
	public void finishAllActivity() {
		// The loop runs over a copy, so removals made by onActivityDestroyed cannot disturb it;
		// activities that are already finishing are skipped.
		for (Activity activity : new ArrayList<Activity>(activities)) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
	}

	/**
	 * 退出程序
	 */
	public void exitApp() {
		finishAllActivity();
	}
}
