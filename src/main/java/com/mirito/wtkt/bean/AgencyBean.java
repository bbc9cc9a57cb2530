/*
 * Read-only list item for one agency campus, holding ids, names, an image address, a city and a
 * rating.
 */
package com.mirito.wtkt.bean;

/**
 * 机构（校区）列表项
 */
public class AgencyBean {
	private long id;
	private String agencyName;
	private long agencySchoolId;
	private String agencySchoolName;
	private String imageUrl;
	private String cityName;
	private double rank;

	public long getId() {
		return id;
	}

	public String getAgencyName() {
		return agencyName;
	}

	public long getAgencySchoolId() {
		return agencySchoolId;
	}

	public String getAgencySchoolName() {
		return agencySchoolName;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public String getCityName() {
		return cityName;
	}

	public double getRank() {
		return rank;
	}

	@Override
	public String toString() {
		// Prints only the three identifying fields and leaves out the image, city and rank.
		return "AgencyBean{id=" + id + ", agencyName=" + agencyName + ", agencySchoolId=" + agencySchoolId + "}";
	}
}
