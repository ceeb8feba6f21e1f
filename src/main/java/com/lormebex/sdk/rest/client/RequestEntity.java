/*
 * Base for request bodies: subclasses build an HttpEntity from the URI builder and headers, and
 * getStringEntity wraps text as UTF-8.
 */
package com.lormebex.sdk.rest.client;

import java.io.UnsupportedEncodingException;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;

public abstract class RequestEntity {
	public abstract HttpEntity get(UriBuilder uriBuilder, MultivaluedMap<String, String> headers);

	protected StringEntity getStringEntity(String params) {
		StringEntity sentity = null;
		try {
			sentity = new StringEntity(params, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return sentity;
	}
}
