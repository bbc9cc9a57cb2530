/*
 * Id and name pair shared by the local name tables and the option lists built from them.
 */
package com.mirito.wtkt.bean;

/**
 * 申请资料里的选项（婚姻、学历、单位性质、联系人关系、收入、省市、银行等）：id 和名称
 */
public class ApplyBasicBean {
	/**
	 * Boxed so it can be null before the row is inserted; the DAO then writes the row id back.
	 */
	private Long id;
	private String name;

	public ApplyBasicBean() {
	}

	public ApplyBasicBean(long id, String name) {
		this.id = id;
		this.name = name;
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
}
