/*
 * Lets each request choose how its response body is parsed; an IOException from read is left to
 * the caller.
 */
package com.lormebex.sdk.rest.client;

import java.io.IOException;

import org.apache.http.HttpEntity;

/**
 * Turns a response body into the entity that Response.getEntity returns. getDebug gives the raw
 * text of the last body read.
 */
public interface EntityReader<T> {
	T read(HttpEntity entity) throws IOException;

	String getDebug();
}
