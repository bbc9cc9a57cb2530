/*
 * Wraps a form field name and an image file path, and on request yields that image as
 * Base64-encoded PNG text together with the constant MIME type "image/png".
 */
package com.mirito.wtkt.bean;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

public class FileForm {
	private String name;

	private String fileName;

	public FileForm(String name, String fileName) {
		this.name = name;
		this.fileName = fileName;
	}

	/**
	 * Reads and re-encodes the file on every call, and nothing is cached. The quality of 100 has
	 * no effect on PNG, which is lossless. If BitmapFactory cannot decode the file it returns
	 * null, and the compress call then throws NullPointerException. Base64.DEFAULT inserts line
	 * breaks into long output.
	 */
	public String getValue() {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		Bitmap bitmap = BitmapFactory.decodeFile(fileName);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
		return Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
	}

	/**
	 * Returns the same value whatever the file holds, because getValue always re-encodes to PNG.
	 */
	public String getMineType() {
		return "image/png";
	}

	public String getName() {
		return name;
	}

	public String getFileName() {
		return fileName;
	}

}
