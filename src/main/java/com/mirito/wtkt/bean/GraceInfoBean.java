/*
 * Grace application state for one bid: status code, granted period and bid id, all read-only and
 * Serializable so it can sit inside EmploymentInfo.
 */
package com.mirito.wtkt.bean;

import java.io.Serializable;

/**
 * 展期申请：status -1 未申请，0 审核中，1 已拒绝，3 已通过
 */
public class GraceInfoBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private int status;
	private int grace_period;
	private long bid_id;

	public int getStatus() {
		return status;
	}

	public int getGrace_period() {
		return grace_period;
	}

	public long getBid_id() {
		return bid_id;
	}
}
