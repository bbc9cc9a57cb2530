/*
 * Describes one period option: a detail id, low and high period bounds, a period count and a
 * repayment type id. It repeats the int fields of PeriodAprBean without the float amounts and adds
 * repayment_type_id, and all fields default to 0.
 */
package com.mirito.wtkt.bean;

public class PeriodBean {
	private int period_detail_id;
	private int low_period;
	private int high_period;
	private int period;
	private int repayment_type_id;

	/**
	 * Returns period_detail_id; PeriodAprBean exposes the same field as getPeriodDetailId.
	 */
	public int getId() {
		return period_detail_id;
	}
	
	public void setId(int period_detail_id) {
		this.period_detail_id=period_detail_id;
	}

	public int getLowPeriod() {
		return low_period;
	}
	
	/**
	 * The bounds are stored as given, with no check that low_period does not exceed high_period or
	 * that period falls between them.
	 */
	public void setLowPeriod(int low_period) {
		this.low_period=low_period;
	}

	public int getHighPeriod() {
		return high_period;
	}
	
	public void setHighPeriod(int high_period) {
		this.high_period=high_period;
	}
	
	/**
     * 获取期数
     */
    public int getPeriod() {
        return period;
    }

    /**
     * 设置期数
     * @param period
     *            期数
     */
    public void setPeriod(int period) {
        this.period = period;
    }

    /**
     * 获取还款类型
     */
    public int getRepaymentTypeId() {
        return repayment_type_id;
    }

    /**
     * 设置还款类型
     * @param repayment_type_id
     *            还款类型
     */
    public void setRepaymentTypeId(int repayment_type_id) {
        this.repayment_type_id = repayment_type_id;
    }
}
