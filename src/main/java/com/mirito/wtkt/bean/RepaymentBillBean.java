/*
 * Holds one repayment bill: its id, status, overdue mark, period number, due and actual repayment
 * times, and the amount split into principal, interest, fee and penalty. Every value passes
 * through getters and setters with no checks, so a fresh instance holds zero or null until set.
 * Several accessors are named differently from the fields they touch.
 */
package com.mirito.wtkt.bean;

import java.io.Serializable;

public class RepaymentBillBean implements Serializable{

	private int bill_id;//账单id
	private int status;//账单状态
	private int overdue_mark;
	/**
	 * int	期数
	 */
	private int periods;
	private String repayment_time;//应还时间
	private float paymoney;//还款金额
	private float repayment_corpus;//还款本金
	private float repayment_interest;//还款利息
	private float repayment_service;//还款手续费
	private float overdue_fine;//还款罚息
	private String real_repayment_time;//实际还款时间

	/**
	 * getId and setId read and write bill_id.
	 */
	public int getId()
	{
		return bill_id;
	}
	public void setId(int bill_id)
	{
		this.bill_id = bill_id;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public int getOverdueMark() {
		return overdue_mark;
	}
	public void setOverdueMark(int overdue_mark) {
		this.overdue_mark = overdue_mark;
	}
	/**
	 * getTitle and setTitle read and write periods, the period number, which is not a separate
	 * title field.
	 */
	public int getTitle() {
		return periods;
	}
	public void setTitle(int title) {
		this.periods = title;
	}
	/**
	 * getBillTime and setBillTime map to repayment_time, the due time.
	 */
	public String getBillTime() {
		return repayment_time;
	}
	public void setBillTime(String bill_time) {
		this.repayment_time = bill_time;
	}
	/**
	 * getSettleTime and setSettleTime map to real_repayment_time, the time the bill was actually
	 * repaid.
	 */
	public String getSettleTime() {
		return real_repayment_time;
	}
	public void setSettleTime(String settle_time) {
		this.real_repayment_time = settle_time;
	}

    /**
     * Money values are float and are stored exactly as given, so no sum is checked against the
     * principal, interest, fee and penalty parts.
     */
    public float getPaymoney() {
        return paymoney;
    }

    public void setPaymoney(float paymoney) {
        this.paymoney = paymoney;
    }

    public float getRepaymentCorpus() {
        return repayment_corpus;
    }

    public void setRepaymentCorpus(float repayment_corpus) {
        this.repayment_corpus = repayment_corpus;
    }

    public float getRepaymentInterest() {
        return repayment_interest;
    }

    public void setRepaymentInterest(float repayment_interest) {
        this.repayment_interest = repayment_interest;
    }

    public float getRepaymentService() {
        return repayment_service;
    }

    public void setRepaymentService(float repayment_service) {
        this.repayment_service = repayment_service;
    }

    public float getOverdueFine() {
        return overdue_fine;
    }

    public void setOverdueFine(float overdue_fine) {
        this.overdue_fine = overdue_fine;
    }
}
