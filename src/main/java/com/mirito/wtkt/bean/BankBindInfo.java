/*
 * Describes one bank account bound to the user: bank name, account id, account number, holder
 * name, description and logo id. It implements Serializable, and every field is a String or an
 * int, so instances can be passed through Java serialization as they are.
 */
package com.mirito.wtkt.bean;

import java.io.Serializable;

/**
 * A field added here must also be serializable, or writing the object throws
 * NotSerializableException.
 */
public class BankBindInfo implements Serializable {
	private String bank_name = null;
	private int bank_account_id ;
	private String bank_account = null;
	private String account_name = null;
	private String description = null;
	private int logo_id;

	/**
	 * getId returns logo_id, not bank_account_id, which has its own pair of accessors.
	 */
	public int getId() {
		return logo_id;
	}
	
	public void setId(int logo_id) {
		this.logo_id=logo_id;
	}
	public int getBankAccountId() {
		return bank_account_id;
	}
	
	public void setBankAccountId(int bankAccountId) {
		this.bank_account_id = bankAccountId;
	}
	
	public String getBankName() {
		return bank_name;
	}
	
	public void setBankName(String bankName) {
		this.bank_name =  bankName;
	}

	public void setBankAccount(String bankAccount) {
		this.bank_account = bankAccount;
	}
	
	public String getBankAccount() {
		return bank_account;
	}
	
	public void setAccountName(String accountName) {
		this.account_name = accountName;
	}
	
	public String getAccountName() {
		return account_name;
	}

	public void setDescription(String description) {
		this.description = description;
	}
	
	public String getDescription() {
		return description;
	}
}
