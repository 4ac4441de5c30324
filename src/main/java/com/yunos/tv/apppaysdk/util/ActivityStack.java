/*
 * Keeps a static list of activities. push adds an activity unless it is already listed, remove
 * drops one, and popAndFinish finishes and unlists the first listed activity of a given class.
 */
package com.yunos.tv.apppaysdk.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class ActivityStack {

    public static List<Activity> activities = new ArrayList<>();

    public static void push(Activity context) {
        if (!activities.contains(context)) {
            activities.add(context);
        } else {
            PayLog.logInfo("app_pay_sdk", "add activity,but already exist!" + context.getLocalClassName());
            // A repeated push leaves the list unchanged and finishes the activity that was pushed
            // again.
            context.finish();
        }
    }

    public static boolean remove(Activity context) {
        if (activities.contains(context)) {
            return activities.remove(context);
        } else {
            return false;
        }
    }

    public static boolean popAndFinish(Class clazz) {
        Activity activity = null;
        int removeId = -1;
        for (int i = 0; i < activities.size(); i++) {
            Activity tempActivity = activities.get(i);
            // This is an exact class match, so a subclass of clazz is skipped, and only the first
            // match is handled.
            if (tempActivity.getClass() == clazz) {
                activity = tempActivity;
                removeId = i;
                break;
            }
        }
        PayLog.logInfo("app_pay_sdk", "popAndFinish removeId:" + removeId);
        if (removeId != -1) {
            activities.get(removeId).finish();
            // finish() runs first, and the index is removed only if the activity is still listed
            // afterwards.
            if (activities.contains(activity)) {
                activities.remove(removeId);
            }
            return true;
        } else {
            return false;
        }
    }
}
