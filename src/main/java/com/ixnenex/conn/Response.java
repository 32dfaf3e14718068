package com.ixnenex.conn;

import java.io.Serializable;
import java.util.List;

/**
 * Result of a task: the HTTP status (or a negative error code), the objects made by the converters,
 * the raw data or the multipart data. Serializable, as the cache stores it.
 */
public class Response implements Serializable {
	private static final long serialVersionUID = 1L;

	private String tag;
	private int errorCode;
	private String errorText;
	private List<Object> objects;
	private byte[] data;
	private List<MultiPartData> multiPartData;
	private boolean fromCache = false;

	/**
	 * Copies the answer of a cached Response into this one. The tag stays this Response's own.
	 */
	public void fillResponse(Response cached) {
		errorCode = cached.errorCode;
		errorText = cached.errorText;
		objects = cached.objects;
		data = cached.data;
		multiPartData = cached.multiPartData;
	}

	public String getTag() {
		return tag;
	}
	public void setTag(String tag) {
		this.tag = tag;
	}
	public int getErrorCode() {
		return errorCode;
	}
	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}
	public String getErrorText() {
		return errorText;
	}
	public void setErrorText(String errorText) {
		this.errorText = errorText;
	}
	public List<Object> getObjects() {
		return objects;
	}
	public void setObjects(List<Object> objects) {
		this.objects = objects;
	}
	public byte[] getData() {
		return data;
	}
	public void setData(byte[] data) {
		this.data = data;
	}
	public List<MultiPartData> getMultiPartData() {
		return multiPartData;
	}
	public void setMultiPartData(List<MultiPartData> multiPartData) {
		this.multiPartData = multiPartData;
	}
	public boolean isFromCache() {
		return fromCache;
	}
	public void setFromCache(boolean fromCache) {
		this.fromCache = fromCache;
	}
}
