/*
 * A native handler the page calls by name; it answers through callback, which may be called later
 * rather than during request.
 */
package com.mirito.wtkt.view;

/**
 * 网页通过桥调用的本地处理者；callback 把结果回给网页
 */
public interface WVJBHandler {
	void request(Object data, WVJBResponseCallback callback);
}
