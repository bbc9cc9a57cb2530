/*
 * Adds no code; all behavior is inherited from Umeng's WXCallbackActivity.
 */
package com.mirito.wtkt.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity  {

}
