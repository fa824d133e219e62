/*
 * Holds one lazily created instance that collects every Activity passed to addActivity, so that
 * AppExit can finish them all at once and empty the stack.
 */
package com.zaltefen.ydzf.henan.jysb.utils;

import android.app.Activity;
import android.content.Context;

import java.util.Stack;

/**
 * 画面管理：退出时关闭所有画面
 */
public class AppManager {

	private static AppManager instance;
	private final Stack<Activity> activityStack = new Stack<Activity>();

	public static AppManager getAppManager() {
		if (instance == null) {
			instance = new AppManager();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		activityStack.add(activity);
	}

	/**
	 * 退出应用：关闭所有画面
	 */
	public void AppExit(Context context) {
		for (Activity activity : activityStack) {
			// Activities that are already finishing are skipped, so finish is not called on them
			// twice.
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		activityStack.clear();
	}
}
