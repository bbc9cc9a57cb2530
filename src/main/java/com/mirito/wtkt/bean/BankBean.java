/*
 * Describes one bank for selection: an int logo id exposed as getId, a name, a branch flag, a
 * description and a bank code, none of them validated.
 */
package com.mirito.wtkt.bean;

public class BankBean {
	private int logoId;
	private String name = null;
	/**
	 * Defaults to false; the setter is named setIsNotUseBranch while the getter is isNotUseBranch,
	 * so the pair does not follow the usual bean naming.
	 */
	private boolean isNotUseBranch = false;
	private String description = null;
	private String bankCode = null;
	
	public int getId() {
		return logoId;
	}
	
	public void setId(int logoId) {
		this.logoId=logoId;
	}

	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name=name;
	}
	
	public boolean isNotUseBranch() {
		return isNotUseBranch;
	}
	
	public void setIsNotUseBranch(boolean isNotUseBranch) {
		this.isNotUseBranch=isNotUseBranch;
	}

	public void setDescription(String description) {
		this.description = description;
	}
	
	public String getDescription() {
		return description;
	}

	public void setBankCode(String bankCode) {
		this.bankCode = bankCode;
	}
	
	public String getBankCode() {
		return bankCode;
	}
}
