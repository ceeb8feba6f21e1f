/*
 * Hands the text built by assambleParams to getStringEntity; headers are not used.
 */
package com.lormebex.sdk.rest.client;

import org.apache.http.HttpEntity;

/**
 * Sends the query parameters as a form body: a=1&b=x+y.
 */
public class RequestEntityImplString extends RequestEntity {
	@Override
	public HttpEntity get(UriBuilder uriBuilder, MultivaluedMap<String, String> headers) {
		return getStringEntity(uriBuilder.assambleParams());
	}
}
