/*
 * Describes one repayment period choice: a detail id, a period, its low and high bounds, and three
 * float amounts. Nothing here checks that low_period is at most high_period, or relates the floats
 * to the periods.
 */
package com.mirito.wtkt.bean;

public class PeriodAprBean {
	private int period_detail_id;
	private int period;
	private int low_period;
	private int high_period;
	/**
	 * The three amounts are floats, so each keeps about seven significant digits.
	 */
	private float last_amount;
	private float lowFree;
	private float highFree;

	/**
	 * The same detail id is exposed in PeriodBean as getId, so code that copies between the two
	 * beans must map the names by hand.
	 */
	public int getPeriodDetailId() {
		return period_detail_id;
	}

	public void setPeriodDetailId(int period_detail_id) {
		this.period_detail_id = period_detail_id;
	}

	public int getPeriod() {
		return period;
	}

	public void setPeriod(int period) {
		this.period = period;
	}

	public int getLowPeriod() {
		return low_period;
	}

	public void setLowPeriod(int low_period) {
		this.low_period = low_period;
	}

	public int getHighPeriod() {
		return high_period;
	}

	public void setHighPeriod(int high_period) {
		this.high_period = high_period;
	}

	public float getLastAmount() {
		return last_amount;
	}

	public void setLastAmount(float last_amount) {
		this.last_amount = last_amount;
	}

	public float getLowFree() {
		return lowFree;
	}

	public void setLowFree(float lowFree) {
		this.lowFree = lowFree;
	}

	public float getHighFree() {
		return highFree;
	}

	public void setHighFree(float highFree) {
		this.highFree = highFree;
	}

}
