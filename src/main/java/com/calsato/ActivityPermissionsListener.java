/*
 * Two callbacks, one for granted and one for denied, each receiving the Activity.
 */
package com.calsato;

import android.app.Activity;

public interface ActivityPermissionsListener {

    void onGranted(Activity activity);

    void onDenied(Activity activity);
}
