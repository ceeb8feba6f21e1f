/*
 * Each constant carries its header text, read with getTypeName; for example, TEXT_JSON gives
 * "text/json".
 */
package com.lormebex.sdk.rest.client;

/**
 * Content types used in Content-Type and Accept headers.
 */
public enum MediaType {
	APPLICATION_FORM_URLENCODED("application/x-www-form-urlencoded"),
	TEXT_JSON("text/json");

	private final String typeName;

	MediaType(String typeName) {
		this.typeName = typeName;
	}

	public String getTypeName() {
		return typeName;
	}
}
