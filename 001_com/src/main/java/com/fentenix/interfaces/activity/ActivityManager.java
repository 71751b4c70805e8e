package com.fentenix.interfaces.activity;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 收银台打开的界面，退出收银台时一并关闭
 */
public class ActivityManager {
	private static final ActivityManager INSTANCE = new ActivityManager();

	// 另一份界面列表，供外部记录与查看
	public static List listActivity = new ArrayList();

	private final List<Activity> activities = new ArrayList<Activity>();

	private ActivityManager() {
	}

	public static ActivityManager getInstance() {
		return INSTANCE;
	}

	public synchronized void addActivity(Activity activity) {
		// null and already-listed activities are ignored, so each one appears at most once.
		if (activity != null && !activities.contains(activity)) {
			activities.add(activity);
		}
	}

	public synchronized void removeActivity(Activity activity) {
		activities.remove(activity);
	}

	/**
	 * Activities already finishing are not finished again, but they are still dropped from the
	 * list.
	 */
	public synchronized void finishAllActivity() {
		for (Activity activity : activities) {
			if (activity != null && !activity.isFinishing()) {
				activity.finish();
			}
		}
		activities.clear();
		if (listActivity != null) {
			// The outside list is emptied as well.
			listActivity.clear();
		}
	}
}
