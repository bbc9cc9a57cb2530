/*
 * Keeps one shared static list of activities so the whole group can be finished at once; each
 * activity must be added explicitly.
 */
package com.mirito.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 注销账户流程的页面栈，注销成功后一起关闭
 */
public class CacheActivity {

    public static List<Activity> activityList = new ArrayList<>();

    public static void addActivity(Activity activity) {
        activityList.add(activity);
    }

    public static void finishActivity() {
        for (Activity activity : activityList) {
            activity.finish();
        }
        // Cleared after finishing so a later call doesn't finish the same activities again.
        activityList.clear();
    }
}
