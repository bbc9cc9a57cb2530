/*
 * Identifies the phone maker's system from Build.MANUFACTURER and checks whether a named process
 * is running.
 */
package com.mirito.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;

import java.util.List;

public class SystemUtils {

    /** 手机系统：小米、华为、魅族，其他为空串 */
    public static String getSystem() {
        // Matches lower-cased substrings in this order; a null manufacturer yields an empty
        // string.
        String manufacturer = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.toLowerCase();
        if (manufacturer.contains("xiaomi")) {
            return "sys_miui";
        }
        if (manufacturer.contains("huawei")) {
            return "sys_emui";
        }
        if (manufacturer.contains("meizu")) {
            return "sys_flyme";
        }
        return "";
    }

    /** 应用的进程是否在运行 */
    public static boolean isAppaLive(Context context, String packageName) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                // Compares process names exactly, so a secondary process such as "pkg:push"
                // doesn't count. A null process list means false.
                if (process.processName.equals(packageName)) {
                    return true;
                }
            }
        }
        return false;
    }
}
