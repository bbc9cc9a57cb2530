/*
 * Two callbacks, one for granted and one for denied, each receiving the support Fragment.
 */
package com.calsato;

import android.support.v4.app.Fragment;

public interface FragmentPermissionsListener {

    void onGranted(Fragment fragment);

    void onDenied(Fragment fragment);
}
