/*
 * Wraps a millisecond timestamp in a Serializable object so it can nest inside the other
 * Serializable beans.
 */
package com.mirito.wtkt.bean;

import java.io.Serializable;

/**
 * 服务器返回的时间：毫秒时间戳
 */
public class Time implements Serializable {
	private static final long serialVersionUID = 1L;
	private long time;

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}
}
