/*
 * Declares the fluent client contract: header setters that return the client for chaining, plus
 * accessors for the headers, the base and current URIs, and the last response.
 */
package com.lormebex.sdk.rest.client;

import java.net.URI;
import java.util.Date;

import org.apache.http.cookie.Cookie;

public interface IClient {
	// header 的设定，返回本身
	IClient type(MediaType ct);

	IClient type(String type);

	IClient accept(MediaType... types);

	IClient accept(String... types);

	IClient language(String language);

	IClient acceptLanguage(String... languages);

	IClient encoding(String encoding);

	IClient acceptEncoding(String... encodings);

	/**
	 * ifNot chooses the negated conditional header; AbstractClient maps it to the header name.
	 */
	IClient match(String tag, boolean ifNot);

	IClient modified(Date date, boolean ifNot);

	IClient cookie(Cookie cookie);

	IClient header(String name, Object... value);

	IClient headers(MultivaluedMap<String, String> map);

	IClient reset();

	// 请求头信息
	MultivaluedMap<String, String> getHeaders();

	// 基准URL
	URI getBaseURI();

	// 当前请求 uri
	URI getCurrentURI();

	// 响应封装, Response
	Response getResponse();
}
