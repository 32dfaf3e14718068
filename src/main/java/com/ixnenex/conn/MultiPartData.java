/*
 * Holds one non-JSON part of a multipart/mixed answer as plain bean fields, its content ID,
 * content type, file name and raw bytes, filled through setters and read back through getters.
 */
package com.ixnenex.conn;

import java.io.Serializable;

/**
 * One part of a multipart/mixed answer that is not JSON, kept as raw bytes.
 */
public class MultiPartData implements Serializable {
	/**
	 * Fixed so that a serialized Response holding these parts can be read back while this class
	 * keeps the same fields.
	 */
	private static final long serialVersionUID = 1L;

	private String contentId;
	private String contentType;
	private String fileName;
	/**
	 * The getter and setter hand out this array itself, not a copy.
	 */
	private byte[] data;

	public String getContentId() {
		return contentId;
	}
	public void setContentId(String contentId) {
		this.contentId = contentId;
	}
	public String getContentType() {
		return contentType;
	}
	public void setContentType(String contentType) {
		this.contentType = contentType;
	}
	public String getFileName() {
		return fileName;
	}
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
	public byte[] getData() {
		return data;
	}
	public void setData(byte[] data) {
		this.data = data;
	}
}
