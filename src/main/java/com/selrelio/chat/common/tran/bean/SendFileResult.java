/*
 * A plain holder for upload reply values, filled and read through setters and getters. The image
 * width and height are kept as text, while the size is a long.
 */
package com.selrelio.chat.common.tran.bean;

/**
 * Reply of a chat attachment upload: the file's URL, size and name, and for images the pixel
 * size as text.
 */
public class SendFileResult {

	private long fileSize;
	private String fileName;
	/**
	 * These are strings, so parse them before doing arithmetic with them.
	 */
	private String width;
	private String height;
	private int code;
	private String urlPath;

	public long getFileSize() {
		return fileSize;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getWidth() {
		return width;
	}

	public void setWidth(String width) {
		this.width = width;
	}

	public String getHeight() {
		return height;
	}

	public void setHeight(String height) {
		this.height = height;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getUrlPath() {
		return urlPath;
	}

	public void setUrlPath(String urlPath) {
		this.urlPath = urlPath;
	}
}
