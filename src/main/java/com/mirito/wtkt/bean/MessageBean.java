/*
 * System message passed between screens through Serializable, with setters so title, content, time
 * and read state can change after parsing.
 */
package com.mirito.wtkt.bean;

import java.io.Serializable;

/**
 * 系统消息；readStatus 为 "未读" 时未读
 */
public class MessageBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private int id;
	private String title;
	private String content;
	private Time time;
	/**
	 * Kept as a text label, so unread is detected by comparing strings, not by a flag.
	 */
	private String readStatus;

	public int getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public Time getTime() {
		return time;
	}

	public void setTime(Time time) {
		this.time = time;
	}

	public String getReadStatus() {
		return readStatus;
	}

	public void setReadStatus(String readStatus) {
		this.readStatus = readStatus;
	}
}
