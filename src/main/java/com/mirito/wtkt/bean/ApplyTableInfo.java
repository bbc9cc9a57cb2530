/*
 * Immutable holder that ties a tab's numeric id and title to the Fragment shown for it, all fixed
 * in the constructor.
 */
package com.mirito.wtkt.bean;

import android.support.v4.app.Fragment;

/**
 * 一个标签页：编号、标题和页面
 */
public class ApplyTableInfo {
	private int id;
	private String name;
	private Fragment fragment;

	public ApplyTableInfo(int id, String name, Fragment fragment) {
		this.id = id;
		this.name = name;
		this.fragment = fragment;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public Fragment getFragment() {
		return fragment;
	}
}
