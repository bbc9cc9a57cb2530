/*
 * Carries one loan application form as a plain mutable holder: job and income, home and current
 * addresses, education and marital ids, contact handles, seven audit flags, three fixed contact
 * slots, a second borrower's details, an error and message string, and the chosen BidInfo. Nothing
 * is validated or derived; each setter stores its argument as given and each getter returns it.
 * Accessor names use camelCase while the fields use underscores, and a few pairs differ more than
 * that, so renaming one side never renames the other. Fields left unset read back as 0, false or
 * null.
 */
package com.mirito.wtkt.bean;

public class ApplyInfo {
	/**
	 * The job and company fields are free text; income and company_type are plain ints, so an
	 * unset form reports an income of 0 rather than "unknown".
	 */
	private String jobs;
	private String company_name;
	private int income;
	private int company_type;
	private int family_city;
	private String family_addr;
	/**
	 * City fields hold numeric ids, while the matching address fields hold free text.
	 */
	private int live_city;
	private String live_addr;
	/**
	 * Education and marital status are stored only as ids; the text behind each id is not held
	 * here.
	 */
	private int education_id;
	private int marital_id;
	private String graduate;
	private String weixin;
	private String qq;
	private String email;
	/**
	 * Seven separate flags rather than an array, so adding an eighth item means a new field plus
	 * an isAuditItem8/setAuditItem8 pair.
	 */
	private boolean audit_item1;
	private boolean audit_item2;
	private boolean audit_item3;
	private boolean audit_item4;
	private boolean audit_item5;
	private boolean audit_item6;
	private boolean audit_item7;
	
	/**
	 * Exactly three contact slots, each a name, a mobile string and an int relation id; an unused
	 * slot keeps null strings and relation 0.
	 */
	private String contact_name1;
	private String contact_mobile1;
	private int contact_relation1;
	private String contact_name2;
	private String contact_mobile2;
	private int contact_relation2;
	private String contact_name3;
	private String contact_mobile3;
	private int contact_relation3;
	
	/**
	 * Text fields carried alongside the form data; this class only stores them through setError
	 * and setMsg.
	 */
	private String error;

	private String msg;

	/**
	 * Holds a reference to the BidInfo passed to setBidInfo, not a copy, so later changes to that
	 * object show through getBidInfo.
	 */
	private BidInfo bids;

	/**
	 * The getter is getSelfLoanState rather than isSelfLoan, unlike the audit flags, which use the
	 * "is" prefix.
	 */
	private boolean isSelfLoan;
	
	/**
	 * The second borrower fields are stored as strings with no format checks, and they are kept
	 * whatever value isSelfLoan holds.
	 */
	private String secondLoanName;
	
	private String secondLoanIdNumber;
	
	private String secondLoanMobile;
	
	private String secondLoanEmail;
	
	public String getError() {
		return error;
	}

	public void setError(String error) {
		this.error = error;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public int getEducationId() {
		return education_id;
	}

	public void setEducationId(int education_id) {
		this.education_id = education_id;
	}

	public int getMaritalId() {
		return marital_id;
	}

	public void setMaritalId(int marital_id) {
		this.marital_id = marital_id;
	}

	public String getGraduate() {
		return graduate;
	}

	public void setGraduate(String graduate) {
		this.graduate = graduate;
	}

	public String getWeixin() {
		return weixin;
	}

	public void setWeixin(String weixin) {
		this.weixin = weixin;
	}

	/**
	 * QQ is written in capitals here, so the accessors are getQQ and setQQ, not getQq.
	 */
	public String getQQ() {
		return qq;
	}

	public void setQQ(String qq) {
		this.qq = qq;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public int getFamilyCity() {
		return family_city;
	}

	public void setFamilyCity(int family_city) {
		this.family_city = family_city;
	}

	public int getLiveCity() {
		return live_city;
	}

	public void setLiveCity(int live_city) {
		this.live_city = live_city;
	}

	public String getFamilyAddr() {
		return family_addr;
	}

	public void setFamilyAddr(String family_addr) {
		this.family_addr = family_addr;
	}

	public String getLiveAddr() {
		return live_addr;
	}

	public void setLiveAddr(String live_addr) {
		this.live_addr = live_addr;
	}

	public String getCompanyName() {
		return company_name;
	}

	public void setCompanyName(String company_name) {
		this.company_name = company_name;
	}

	public String getJobs() {
		return jobs;
	}

	public void setJobs(String jobs) {
		this.jobs = jobs;
	}

	public void setIncome(int income) {
		this.income = income;
	}

	public int getIncome() {
		return income;
	}

	public void setCompanyType(int company_type) {
		this.company_type = company_type;
	}

	public int getCompanyType() {
		return company_type;
	}
	
	public String getContactName1() {
		return contact_name1;
	}

	public void setContactName1(String contact_name1) {
		this.contact_name1 = contact_name1;
	}

	public String getContactMobile1() {
		return contact_mobile1;
	}

	public void setContactMobile1(String contact_mobile1) {
		this.contact_mobile1 = contact_mobile1;
	}

	public int getContactRelation1() {
		return contact_relation1;
	}

	public void setContactRelation1(int contact_relation1) {
		this.contact_relation1 = contact_relation1;
	}

	public String getContactName2() {
		return contact_name2;
	}

	public void setContactName2(String contact_name2) {
		this.contact_name2 = contact_name2;
	}

	public String getContactMobile2() {
		return contact_mobile2;
	}

	public void setContactMobile2(String contact_mobile2) {
		this.contact_mobile2 = contact_mobile2;
	}

	public int getContactRelation2() {
		return contact_relation2;
	}

	public void setContactRelation2(int contact_relation2) {
		this.contact_relation2 = contact_relation2;
	}

	public String getContactName3() {
		return contact_name3;
	}

	public void setContactName3(String contact_name3) {
		this.contact_name3 = contact_name3;
	}

	public String getContactMobile3() {
		return contact_mobile3;
	}

	public void setContactMobile3(String contact_mobile3) {
		this.contact_mobile3 = contact_mobile3;
	}

	public int getContactRelation3() {
		return contact_relation3;
	}

	public void setContactRelation3(int contact_relation3) {
		this.contact_relation3 = contact_relation3;
	}

	public BidInfo getBidInfo() {
		return bids;
	}

	public void setBidInfo(BidInfo bids) {
		this.bids = bids;
	}
	
	public boolean getSelfLoanState(){
		return isSelfLoan;
	}
	
	public void setSelfLoanState(boolean isSelfLoan){
		this.isSelfLoan = isSelfLoan;
	}
	
	public void  setSecondLoanName(String secondLoanName){
		this.secondLoanName = secondLoanName;
	}
	
	public String getSecondLoanName(){
		return secondLoanName;
	}
	
	/**
	 * The name drops "Id": setSecondLoanNumber and getSecondLoanNumber read and write
	 * secondLoanIdNumber.
	 */
	public void setSecondLoanNumber(String secondLoanIdNumber){
		this.secondLoanIdNumber = secondLoanIdNumber;
	}
	
	public String getSecondLoanNumber(){
		return secondLoanIdNumber;
	}
	
	public void setSecondLoanMobile(String secondLoanMobile){
		this.secondLoanMobile = secondLoanMobile;
	}
	
	public String getSecondLoanMobile(){
		return secondLoanMobile;
	}
	
	public void setSecondLoanEmail(String secondLoanEmail){
		this.secondLoanEmail = secondLoanEmail;
	}
	
	public String getSecondLoanEmail(){
		return secondLoanEmail;
	}

	public boolean isAuditItem1() {
		return audit_item1;
	}

	public void setAuditItem1(boolean audit_item1) {
		this.audit_item1 = audit_item1;
	}

	public boolean isAuditItem2() {
		return audit_item2;
	}

	public void setAuditItem2(boolean audit_item2) {
		this.audit_item2 = audit_item2;
	}

	public boolean isAuditItem3() {
		return audit_item3;
	}

	public void setAuditItem3(boolean audit_item3) {
		this.audit_item3 = audit_item3;
	}

	public boolean isAuditItem4() {
		return audit_item4;
	}

	public void setAuditItem4(boolean audit_item4) {
		this.audit_item4 = audit_item4;
	}

	public boolean isAuditItem5() {
		return audit_item5;
	}

	public void setAuditItem5(boolean audit_item5) {
		this.audit_item5 = audit_item5;
	}

	public boolean isAuditItem6() {
		return audit_item6;
	}

	public void setAuditItem6(boolean audit_item6) {
		this.audit_item6 = audit_item6;
	}

	public boolean isAuditItem7() {
		return audit_item7;
	}

	public void setAuditItem7(boolean audit_item7) {
		this.audit_item7 = audit_item7;
	}
	
	
}
