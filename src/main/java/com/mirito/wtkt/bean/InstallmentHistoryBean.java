/*
 * Read-only history entry; start and end times are plain strings rather than the Time timestamps
 * used elsewhere, the period is an int and the amount a float.
 */
package com.mirito.wtkt.bean;

/**
 * 分期历史记录
 */
public class InstallmentHistoryBean {
	private float amountNum;
	private String startTime;
	private String endTime;
	private int period;
	private long repaymentId;
	private int status;

	public float getAmountNum() {
		return amountNum;
	}

	public String getStartTime() {
		return startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public int getPeriod() {
		return period;
	}

	public long getRepaymentId() {
		return repaymentId;
	}

	public int getStatus() {
		return status;
	}
}
