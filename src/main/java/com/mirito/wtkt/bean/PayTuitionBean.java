/*
 * Holds one tuition payment row: a float amount, an agency name, an agency class and a bid id.
 */
package com.mirito.wtkt.bean;

public class PayTuitionBean {
	private float amount;
	private String agencyName = null;
	private int bid_id;
	private String agencyClass = null;

	/**
	 * getId and setId read and write bid_id, so the id here is the bid id, not a separate payment
	 * id.
	 */
	public int getId() {
		return bid_id;
	}
	
	public void setId(int bid_id) {
		this.bid_id = bid_id;
	}

	public float getAmount() {
		return amount;
	}
	public void setAmount(float amount) {
		this.amount=amount;
	}
	public String  getAgencyName() {
		return agencyName;
	}
	
	public void setAgencyName(String agencyName) {
		this.agencyName=agencyName;
	}

	public void setAgencyClass(String agencyClass) {
		this.agencyClass = agencyClass;
	}
	
	public String getAgencyClass () {
		return agencyClass;
	}

}
