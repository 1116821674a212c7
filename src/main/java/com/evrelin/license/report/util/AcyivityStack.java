package com.evrelin.license.report.util;

import android.app.Activity;

import java.util.Stack;

/**
 * Activity栈：登录、注册页面打开时压入
 */
public class AcyivityStack {

	private static AcyivityStack instance;
	private Stack<Activity> activityStack = new Stack<Activity>();

	private AcyivityStack() {
	}

	public static synchronized AcyivityStack getInstance() {
		if (instance == null) {
			instance = new AcyivityStack();
		}
		return instance;
	}

	public void pushActivity(Activity activity) {
		activityStack.push(activity);
	}
}
