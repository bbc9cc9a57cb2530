/*
 * Holds three version strings for the agencies, area and user base settings. Accessors named
 * *Version read and write fields named *_conf, and each reads null until it is set.
 */
package com.mirito.wtkt.bean;

public class LocalVersionBean {
	private String agencies_conf;
	private String area_conf;
	private String user_base_conf;

	public String getAgenciesVersion() {
		return agencies_conf;
	}

	public void setAgenciesVersion(String agencies_conf) {
		this.agencies_conf = agencies_conf;
	}

	public String getAreaVersion() {
		return area_conf;
	}

	public void setAreaVersion(String area_conf) {
		this.area_conf = area_conf;
	}

	public String getUserBaseVersion() {
		return user_base_conf;
	}

	public void setUserBaseVersion(String user_base_conf) {
		this.user_base_conf = user_base_conf;
	}
}
