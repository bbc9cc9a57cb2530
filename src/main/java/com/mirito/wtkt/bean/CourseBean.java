/*
 * Holds one course listing: agency, city, class and school names, a long id, two image URLs, learn
 * and minimum learn amounts, a monthly installment and a rank. toString prints every field for
 * logging.
 */
package com.mirito.wtkt.bean;

public class CourseBean {
	private String agencyName;
	private String cityName;
	private String className;
	private long id;
	/**
	 * The image fields are named imageUrl and imageUrlPc, but their accessors are
	 * getImgUrl/setImgUrl and getImgUrlPc/setImgUrlPc.
	 */
	private String imageUrl;
	private String imageUrlPc;
	/**
	 * Both learn amounts are kept as strings exactly as supplied, while monthlyInstallmentPay and
	 * rank are doubles, so comparing amounts means parsing these strings first.
	 */
	private String learnAmount;
	private String minLearnAmount;
	private double monthlyInstallmentPay;
	private double rank;
	private String schoolName;
	
	public String getAgencyName() {
		return agencyName;
	}
	public void setAgencyName(String agencyName) {
		this.agencyName = agencyName;
	}
	public String getCityName() {
		return cityName;
	}
	public void setCityName(String cityName) {
		this.cityName = cityName;
	}
	public String getClassName() {
		return className;
	}
	public void setClassName(String className) {
		this.className = className;
	}
	/**
	 * The id is a long, unlike the int ids used in BidInfo and PayTuitionBean.
	 */
	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	public String getImgUrl() {
		return imageUrl;
	}
	public void setImgUrl(String imgUrl) {
		this.imageUrl = imgUrl;
	}
	public String getImgUrlPc() {
		return imageUrlPc;
	}
	public void setImgUrlPc(String imgUrlPc) {
		this.imageUrlPc = imgUrlPc;
	}
	public String getLearnAmount() {
		return learnAmount;
	}
	public void setLearnAmount(String learnAmount) {
		this.learnAmount = learnAmount;
	}
	public double getMonthlyInstallmentPay() {
		return monthlyInstallmentPay;
	}
	public void setMonthlyInstallmentPay(double monthlyInstallmentPay) {
		this.monthlyInstallmentPay = monthlyInstallmentPay;
	}
	public double getRank() {
		return rank;
	}
	public void setRank(double rank) {
		this.rank = rank;
	}
	public String getSchoolName() {
		return schoolName;
	}
	public void setSchoolName(String schoolName) {
		this.schoolName = schoolName;
	}
	public String getMinLearnAmount() {
		return minLearnAmount;
	}
	public void setMinLearnAmount(String minLearnAmount) {
		this.minLearnAmount = minLearnAmount;
	}
	/**
	 * Prints all eleven fields, labelling the image fields imgUrl and imgUrlPc after their
	 * accessors, not after the field names. String concatenation writes a null field as "null", so
	 * an unset course prints, for example, "agencyName=null".
	 */
	@Override
	public String toString() {
		return "CourseBean [agencyName=" + agencyName + ", cityName="
				+ cityName + ", className=" + className + ", id=" + id
				+ ", imgUrl=" + imageUrl + ", imgUrlPc=" + imageUrlPc
				+ ", learnAmount=" + learnAmount + ", minLearnAmount="
				+ minLearnAmount + ", monthlyInstallmentPay="
				+ monthlyInstallmentPay + ", rank=" + rank + ", schoolName="
				+ schoolName + "]";
	}
	
	
}
