/*
 * Stand-in for the JPush SDK's JPushMessageReceiver (cn.jiguang.sdk:jpush, not served). The JPush
 * service that would call it cannot run here; the receiver takes the broadcast and does nothing.
 */
package cn.jpush.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class JPushMessageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
