/*
 * Read-only question with a title and HTML content to render.
 */
package com.mirito.wtkt.bean;

/**
 * 常见问题：标题和 HTML 内容
 */
public class QuestionBean {
	private String title;
	private String content;

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}
}
