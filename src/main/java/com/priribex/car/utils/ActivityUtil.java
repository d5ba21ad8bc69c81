/*
 * Keeps a static list of activities in the order they were added, so the last one counts as the
 * top and finishAll can close them all.
 */
package com.priribex.car.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 管理打开的Activity
 */
public class ActivityUtil {

    private static final List<Activity> sActivities = new ArrayList<>();

    public static void addActivity(Activity activity) {
        sActivities.add(activity);
    }

    public static void removeActivity(Activity activity) {
        sActivities.remove(activity);
    }

    //最后打开的Activity，没有时为null
    public static Activity getTopActivity() {
        return sActivities.isEmpty() ? null : sActivities.get(sActivities.size() - 1);
    }

    public static void finishAll() {
        // Loops over a copy, so removeActivity calls made while finishing cannot disturb the
        // iteration.
        for (Activity activity : new ArrayList<>(sActivities)) {
            activity.finish();
        }
        sActivities.clear();
    }
}
