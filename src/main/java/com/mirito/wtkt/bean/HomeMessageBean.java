/*
 * Read-only announcement entry that keeps the amount as display text and the time as a Time
 * timestamp.
 */
package com.mirito.wtkt.bean;

/**
 * 首页滚动公告：谁在什么时候分期了多少
 */
public class HomeMessageBean {
	private String userName;
	private String amount;
	private Time time;

	public String getUserName() {
		return userName;
	}

	public String getAmount() {
		return amount;
	}

	public Time getTime() {
		return time;
	}
}
