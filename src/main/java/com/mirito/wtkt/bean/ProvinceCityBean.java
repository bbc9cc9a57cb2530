/*
 * One type serves both as a city row in the local PROVINCE_CITY table, built by the four-argument
 * constructor, and as a province parsed with its city list.
 */
package com.mirito.wtkt.bean;

import java.util.ArrayList;

/**
 * 城市和它所在的省；省市数据（area_list）里是省和它的城市
 */
public class ProvinceCityBean {
	/**
	 * Boxed so it can be null before insert; ProvinceCityDao sets it through setId afterwards.
	 */
	private Long id;
	private String name;
	private long province_id;
	private String province_name;
	/**
	 * Neither constructor sets it and it has no setter, so it is null for rows read from the
	 * database.
	 */
	private ArrayList<CityBean> cities;

	public ProvinceCityBean() {
	}

	public ProvinceCityBean(long id, String name, long provinceId, String provinceName) {
		this.id = id;
		this.name = name;
		this.province_id = provinceId;
		this.province_name = provinceName;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public long getProvinceId() {
		return province_id;
	}

	public String getProvinceName() {
		return province_name;
	}

	public ArrayList<CityBean> getCities() {
		return cities;
	}
}
