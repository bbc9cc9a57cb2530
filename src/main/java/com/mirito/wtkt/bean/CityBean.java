/*
 * Getters only; whichever pair the source did not supply stays null, and id stays 0.
 */
package com.mirito.wtkt.bean;

/**
 * 城市：省市数据里用 id、name，筛选的城市列表用 cityName、cityCode
 */
public class CityBean {
	private long id;
	private String name;
	private String cityName;
	private String cityCode;

	public long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getCityName() {
		return cityName;
	}

	public String getCityCode() {
		return cityCode;
	}
}
