/*
 * Read-only view of a request outcome: body, headers, HTTP status, client error code and getters
 * for common response headers.
 */
package com.lormebex.sdk.rest.client;

public abstract class Response {
	// 客户端错误定义
	public static final int ERROR_CLIENT_NETWORK = -100;
	/**
	 * Negative values keep these apart from HTTP status codes; ResponseImpl leaves the code at 0
	 * when none of them applies.
	 */
	public static final int ERROR_CLIENT_IO = -200;
	public static final int ERROR_CLIENT_UNKNOWN = -300;

	public abstract Object getEntity();

	public abstract MultivaluedMap<String, Object> getHeaderMetadata();

	public abstract int getHttpStatus();

	public abstract int getErrorCode();

	public abstract long getExpiresTime();

	public abstract String getContentType();

	public abstract String getContentEncoding();

	public abstract String getContentLanguage();

	public abstract String getLocation();

	public abstract String getContentLocation();

	public abstract String getETag();

	public abstract String getLastModified();

	public abstract String getCacheControl();

	public abstract String getExpires();

	public abstract String getCookie();
	
	public abstract String getDebug();
}
