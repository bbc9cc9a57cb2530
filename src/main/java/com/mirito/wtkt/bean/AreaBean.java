/*
 * Holds one province's Long id and name together with the list of its CityBean entries, all
 * supplied through the constructor.
 */
package com.mirito.wtkt.bean;

import java.util.ArrayList;

public class AreaBean {
	private String province_name = null;
	private Long province_id;
	private ArrayList<CityBean> cities;
	
	/**
	 * Stores the caller's list itself, not a copy, so later edits to that ArrayList appear in
	 * getCities.
	 */
	public AreaBean(Long id, String name, ArrayList<CityBean> cities) {
		this.province_id = id;
		this.province_name = name;
		this.cities = cities;
	}

	public Long getId() {
		return province_id;
	}

	public void setId(Long id) {
		this.province_id = id;
	}

	public String getName() {
		return province_name;
	}

	public void setName(String name) {
		this.province_name = name;
	}

	public ArrayList<CityBean> getCities() {
		return cities;
	}

	public void setCities(ArrayList<CityBean> cities) {
		this.cities = cities;
	}

}
