package com.obsalor;

import cn.jpush.android.service.JPushMessageReceiver;

/**
 * 极光推送广播接收器
 * @Package com.obsalor
 * @className TagJpushReceiver.java
 */
public class TagJpushReceiver extends JPushMessageReceiver {

	
}
