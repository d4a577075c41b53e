package android.frame.http;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the open activities so they can all be finished at once (exit, log-out). Nothing removes
 * an activity when it closes, so they are held weakly.
 */
public class ActivityManager {
	private static ActivityManager activityManager;
	private List<WeakReference<Activity>> activityList = new ArrayList<WeakReference<Activity>>();

	public static ActivityManager getInstance() {
		if (activityManager == null) {
			activityManager = new ActivityManager();
		}
		return activityManager;
	}

	public void pushOneActivity(Activity activity) {
		activityList.add(new WeakReference<Activity>(activity));
	}

	public void finishAllActivity() {
		for (WeakReference<Activity> reference : activityList) {
			Activity activity = reference.get();
			// A collected activity gives null and is skipped, as is one already finishing.
			if (activity != null && !activity.isFinishing()) {
				activity.finish();
			}
		}
		// The list is emptied even of collected entries, so each call starts a fresh list.
		activityList.clear();
	}
}
