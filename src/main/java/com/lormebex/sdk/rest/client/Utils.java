/*
 * Gives HTTP date formatters.
 */
package com.lormebex.sdk.rest.client;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

public class Utils {
	/**
	 * HTTP date format (RFC 1123) in GMT, e.g. "Sun, 06 Nov 1994 08:49:37 GMT".
	 */
	public static SimpleDateFormat getHttpDateFormat() {
		// Builds a new instance on every call, since SimpleDateFormat is not thread-safe;
		// Locale.US keeps the day and month names in English.
		SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("GMT"));
		return format;
	}
}
