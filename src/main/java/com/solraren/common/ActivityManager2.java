/*
 * Tracks open activities in a static stack: pushActivity creates the stack on first use and
 * appends to it, getTopActivity returns the latest entry or null, and finishActivity finishes one
 * activity and drops it. finishActivity expects an earlier pushActivity, since only that call
 * creates the stack.
 */
package com.solraren.common;

import android.app.Activity;
import android.util.Log;

import java.util.Stack;

public final class ActivityManager2  {
	private static ActivityManager2 instance = null;
	private static Stack activities;

	public static ActivityManager2 getInstance() {
		if (instance == null) {
			instance = new ActivityManager2();
		}
		return instance;
	}

	private ActivityManager2() {
	}

	public static void finishActivity(Activity activity) {
		if (activity != null) {
			activity.finish();
			activities.remove(activity);
		}
		Log.d("ActivityManager", "Activity Numbuer : " + activities.size());
	}

	public static Activity getTopActivity() {
		return activities == null || activities.isEmpty() ? null : (Activity) activities.lastElement();
	}

	public static void pushActivity(Activity activity) {
		if (activities == null) {
			activities = new Stack();
		}
		activities.add(activity);
		Log.d("ActivityManager", "Activity Numbuer : " + activities.size());
	}
}
