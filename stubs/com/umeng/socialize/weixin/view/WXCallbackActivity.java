/*
 * Stand-in for the Umeng WeChat share callback activity (com.umeng.umsdk:share-wx, not served).
 * WeChat is not on this machine: the activity starts, has nothing to hand on, and finishes.
 */
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

public class WXCallbackActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
