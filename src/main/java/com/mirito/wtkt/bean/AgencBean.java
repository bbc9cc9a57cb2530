package com.mirito.wtkt.bean;

/**
 * 机构（id 和名称），存在本地表 AGENC 里供输入提示
 */
public class AgencBean {
	private Long id;
	private String name;

	public AgencBean() {
	}

	public AgencBean(Long id, String name) {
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
