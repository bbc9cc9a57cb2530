/*
 * Read-only bid summary with id, title, status code and amount as a float.
 */
package com.mirito.wtkt.bean;

/**
 * 我的分期（标）
 */
public class InstallmentBidBean {
	private int id;
	private String title;
	private int status;
	private float amountNum;

	public int getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public int getStatus() {
		return status;
	}

	public float getAmountNum() {
		return amountNum;
	}
}
