/*
 * Share data for a web page: title, text, link and icon address, plus a bitmap attached later
 * through the only setter.
 */
package com.mirito.wtkt.bean;

import android.graphics.Bitmap;

/**
 * 网页要分享的内容
 */
public class ShareContentBean {
	private String shareTitle;
	private String shareContent;
	private String shareUrlString;
	private String shareIconUrlString;
	/**
	 * transient keeps the bitmap out of Java serialization and out of Gson output.
	 */
	private transient Bitmap imgBitmap;

	public String getShareTitle() {
		return shareTitle;
	}

	public String getShareContent() {
		return shareContent;
	}

	public String getShareUrlString() {
		return shareUrlString;
	}

	public String getShareIconUrlString() {
		return shareIconUrlString;
	}

	public void setImgBitmap(Bitmap imgBitmap) {
		this.imgBitmap = imgBitmap;
	}
}
