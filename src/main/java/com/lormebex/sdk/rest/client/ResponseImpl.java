/*
 * Mutable result filled by HttpExecutor: response headers go into a metadata map, and the entity,
 * HTTP status, error code and debug text are set through setters. Every header getter reads the
 * first stored value for its name and returns an empty string when the header is absent, never
 * null.
 */
package com.lormebex.sdk.rest.client;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 客户端 http 连接响应封装
 */
public final class ResponseImpl extends Response {
	private MultivaluedMap<String, Object> metadata;

	private Object entity; // entity

	// http 响应状态
	private int httpStatus;

	// 客户端错误编码
	private int errorCode;

	// --------------- debug
	private String debug;

	public ResponseImpl() {
		this.metadata = new MetadataMap<String, Object>();
	}

	public void setDebug(String debug) {
		this.debug = debug;
	}

	public String getDebug() {
		return debug;
	}

	public Object getEntity() {
		return entity;
	}

	public int getHttpStatus() {
		return httpStatus;
	}

	public MultivaluedMap<String, Object> getHeaderMetadata() {
		return metadata;
	}

	public int getErrorCode() {
		return errorCode;
	}

	protected void setHttpStatus(int status) {
		httpStatus = status;
	}

	public void setErrorCode(int code) {
		errorCode = code;
	}

	protected void setEntity(Object entity) {
		this.entity = entity;
	}

	@Override
	public String getContentType() {
		return getHeaderValue("Content-Type").toString();
	}

	@Override
	public String getContentEncoding() {
		return getHeaderValue("Content-Encoding").toString();
	}

	@Override
	public String getContentLanguage() {
		return getHeaderValue("Content-Language").toString();
	}

	@Override
	public String getLocation() {
		return getHeaderValue("Location").toString();
	}

	@Override
	public String getContentLocation() {
		return getHeaderValue("Content-Location").toString();
	}

	@Override
	public String getETag() {
		return getHeaderValue("ETag").toString();
	}

	@Override
	public String getLastModified() {
		return getHeaderValue("Last-Modified").toString();
	}

	@Override
	public String getCacheControl() {
		return getHeaderValue("Cache-Control").toString();
	}

	@Override
	public long getExpiresTime() {
		long expiresTime = 0l;
		// 定制缓存的过期时间（秒）
		String expires = getHeaderValue("Cache-Expires").toString();
		if (expires != null && expires.length() != 0) {
			// if Cache-Expires has value, then use it
			try {
				// Cache-Expires holds seconds: "60" gives 60000 ms, while a missing or non-numeric
				// value leaves 0.
				expiresTime = Long.valueOf(expires) * 1000;
			} catch (Exception e) {
			}
		}
		return expiresTime;
	}

	@Override
	public String getExpires() {
		return getHeaderValue("Expires").toString();
	}

	@Override
	public String getCookie() {
		return getHeaderValue("Set-Cookie").toString();
	}

	// ---------------------- helper methods ---------------------------

	public void setHeader(String name, String value) {
		// A null value removes any stored entry for the name; other values are stored with
		// putSingle.
		if (value == null) {
			metadata.remove(name);
		} else {
			metadata.putSingle(name, value.toString());
		}
	}

	private Object getHeaderValue(String name) {
		// Absent headers become "" so the getters can call toString without a null check.
		Object value = metadata.getFirst(name);
		if (value == null) {
			return "";
		}
		return value;
	}

	public String toHttpDate(Date date) {
		// Uses the shared HTTP date format from Utils, the same one used for conditional request
		// headers.
		SimpleDateFormat format = Utils.getHttpDateFormat();
		return format.format(date);
	}

	public Date toDate(String dateOfGMT) {
		SimpleDateFormat format = Utils.getHttpDateFormat();
		Date date = null;
		try {
			// Returns null when the text does not match the HTTP date format.
			date = format.parse(dateOfGMT);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date;
	}

}
