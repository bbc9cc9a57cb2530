/*
 * Describes one chosen bid: bid, agency, branch, class and repayment-type ids, the amount, the
 * matching display names, and a nested PeriodAprBean for the chosen period. Each setter stores its
 * argument unchanged, and ApplyInfo holds an instance of this class for its form.
 */
package com.mirito.wtkt.bean;

public class BidInfo {
	private int bid_id;
	private int agency_id;
	private int agency_branch_id;
	private int agency_class_id;
	private int repayment_type_id;
	/**
	 * The amount is a float, which keeps about seven significant digits; for example 123456.78 is
	 * stored as 123456.78125.
	 */
	private float amount;
	private String agency_name;
	private String agency_branch_name;
	private String agency_classes_name;
	/**
	 * The field is named apr, but its accessors are getPeriodAprBean and setPeriodAprBean; the
	 * object is held by reference, not copied.
	 */
	private PeriodAprBean apr;

	public int getBidId() {
		return bid_id;
	}

	/**
	 * The int ids default to 0 when unset, and the code here gives 0 no other meaning.
	 */
	public void setBidId(int bid_id) {
		this.bid_id = bid_id;
	}

	public int getAgencyId() {
		return agency_id;
	}

	public void setAgencyId(int agency_id) {
		this.agency_id = agency_id;
	}

	public int getAgencyBranchId() {
		return agency_branch_id;
	}

	public void setAgencyBranchId(int agency_branch_id) {
		this.agency_branch_id = agency_branch_id;
	}

	public int getAgencyClassId() {
		return agency_class_id;
	}

	public void setAgencyClassId(int agency_class_id) {
		this.agency_class_id = agency_class_id;
	}

	public int getRepaymentTypeId() {
		return repayment_type_id;
	}

	public void setRepaymentTypeId(int repayment_type_id) {
		this.repayment_type_id = repayment_type_id;
	}

	public float getAmount() {
		return amount;
	}

	public void setAmount(float amount) {
		this.amount = amount;
	}

	public String getAgencyName() {
		return agency_name;
	}

	public void setAgencyName(String agency_name) {
		this.agency_name = agency_name;
	}

	public String getAgencyBranchName() {
		return agency_branch_name;
	}

	public void setAgencyBranchName(String agency_branch_name) {
		this.agency_branch_name = agency_branch_name;
	}

	public String getAgencyClassesName() {
		return agency_classes_name;
	}

	public void setAgencyClassesName(String agency_classes_name) {
		this.agency_classes_name = agency_classes_name;
	}

	public PeriodAprBean getPeriodAprBean() {
		return apr;
	}

	public void setPeriodAprBean(PeriodAprBean periodApr) {
		this.apr = periodApr;
	}

}
