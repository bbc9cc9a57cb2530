/*
 * Receives the answer to one bridge message: either a native handler's result or the page's reply
 * to callHandler.
 */
package com.mirito.wtkt.view;

/**
 * 桥上一次调用的回复
 */
public interface WVJBResponseCallback {
	void callback(Object data);
}
