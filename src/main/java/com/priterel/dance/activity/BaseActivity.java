/*
 * Keeps one shared list of open activities. Screens add themselves in onCreate and remove
 * themselves in onDestroy, and finishAll calls finish on each one still listed. getInstance
 * creates the single holder lazily under the class lock.
 */
package com.priterel.dance.activity;

import android.app.Activity;

import java.util.LinkedList;
import java.util.List;

public class BaseActivity extends Activity {
    public List<Activity> activities = new LinkedList<Activity>();
    public static BaseActivity instance;

    public static synchronized BaseActivity getInstance() {
        if (null == instance) {
            instance = new BaseActivity();
        }
        return instance;

    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    public void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    public void finishAll() {
        for (Activity activity : activities) {
            activity.finish();
        }
    }
}
