package com.welleno.weicharity.utils;

import android.app.Activity;

import java.util.Iterator;
import java.util.Stack;

/**
 * The app's stack of open activities: each activity is added when created and removed when
 * destroyed, the top one is the current activity.
 */
public class ActivityManager {

    private static final Stack<Activity> activityStack = new Stack<>();

    public void addActivity(Activity activity) {
        activityStack.add(activity);
    }

    public void removeActivity(Activity activity) {
        activityStack.remove(activity);
    }

    /**
     * The activity on top of the stack, or null when none is open.
     */
    public Activity currentActivity() {
        return activityStack.isEmpty() ? null : activityStack.lastElement();
    }

    /**
     * Finishes every activity below the current one, leaving only the current activity open.
     */
    public static void finishOtherActivity() {
        if (activityStack.isEmpty()) {
            return;
        }
        Activity current = activityStack.lastElement();
        Iterator<Activity> iterator = activityStack.iterator();
        while (iterator.hasNext()) {
            Activity activity = iterator.next();
            if (activity != current) {
                iterator.remove();
                activity.finish();
            }
        }
    }

    /**
     * Finishes every open activity of the given class.
     */
    public static void finishSingleActivityByClass(Class<?> cls) {
        Iterator<Activity> iterator = activityStack.iterator();
        while (iterator.hasNext()) {
            Activity activity = iterator.next();
            if (activity.getClass().equals(cls)) {
                iterator.remove();
                activity.finish();
            }
        }
    }
}
