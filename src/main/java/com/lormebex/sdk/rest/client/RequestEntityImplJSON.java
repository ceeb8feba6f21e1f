/*
 * Copies each query entry into one JSONObject and sends its text; headers are not used.
 */
package com.lormebex.sdk.rest.client;

import java.util.Map;

import org.apache.http.HttpEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the query parameters as one JSON object.
 */
public class RequestEntityImplJSON extends RequestEntity {
	@Override
	public HttpEntity get(UriBuilder uriBuilder, MultivaluedMap<String, String> headers) {
		JSONObject json = new JSONObject();
		try {
			// Values keep their Java type, so a number is sent as a JSON number, not a string.
			for (Map.Entry<String, Object> entry : uriBuilder.getQuery().entrySet()) {
				json.put(entry.getKey(), entry.getValue());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return getStringEntity(json.toString());
	}
}
