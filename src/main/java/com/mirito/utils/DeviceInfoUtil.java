/*
 * Returns the app's version name, or an empty string when the package lookup throws.
 */
package com.mirito.utils;

import android.content.Context;

public class DeviceInfoUtil {

    /** 应用的版本名 */
    public static String getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }
}
