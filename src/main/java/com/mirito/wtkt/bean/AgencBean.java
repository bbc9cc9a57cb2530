package com.mirito.wtkt.bean;

/**
 * 机构（id 和名称），存在本地表 AGENC 里供输入提示
 */
public class AgencBean extends ApplyBasicBean {

	public AgencBean() {
	}

	public AgencBean(long id, String name) {
		super(id, name);
	}
}
