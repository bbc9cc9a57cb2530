/*
 * Stand-in for the face SDK's licence check (com.dormenix.CloudVerification), which asks its
 * maker's licence server. That server cannot be had here, so the check always refuses (1001) and
 * the face check ends as the SDK's caller handles a refused account.
 */
package com.dormenix.CloudVerification;

import android.content.Context;
import android.content.SharedPreferences;

public class CloudVerifier {

    public static final int REFUSED = 1001;

    private static String userName;

    /** 读出 FaceSwipingFragment 存下的 SDK 账号 */
    public static void getAccountSettings(Context context) {
        SharedPreferences settings = context.getSharedPreferences("dormenixAccountSettings", Context.MODE_PRIVATE);
        userName = settings.getString("userName", "");
    }

    public int checkValidity() {
        return REFUSED;
    }
}
