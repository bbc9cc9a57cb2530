/*
 * Read-only repayment summary for one bid: amount, count, period and its low and high bounds, loan
 * time as text and a repayment type id; nothing here checks that the low bound is at most the high
 * one.
 */
package com.mirito.wtkt.bean;

/**
 * 我的还款（标）
 */
public class RepaymentItemBean {
	private int id;
	private String title;
	private float amount;
	private int count;
	private int period;
	private int lowPeriod;
	private int highPeriod;
	private String loanTime;
	private int repaymentTypeId;

	public int getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public float getAmount() {
		return amount;
	}

	public int getCount() {
		return count;
	}

	public int getPeriod() {
		return period;
	}

	public int getLowPeriod() {
		return lowPeriod;
	}

	public int getHighPeriod() {
		return highPeriod;
	}

	public String getLoanTime() {
		return loanTime;
	}

	public int getRepaymentTypeId() {
		return repaymentTypeId;
	}
}
