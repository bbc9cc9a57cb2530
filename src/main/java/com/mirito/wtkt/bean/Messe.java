/*
 * Holds a single reality_content string, null until it is set, with plain accessors.
 */
package com.mirito.wtkt.bean;

public class Messe {
	private String reality_content;

	public String getReality_content() {
		return reality_content;
	}

	public void setReality_content(String reality_content) {
		this.reality_content = reality_content;
	}
}
