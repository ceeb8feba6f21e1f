/*
 * Keeps the request state that concrete clients send: a header map filled by fluent setters and a
 * UriBuilder seeded with the base URI. Every setter writes into the same headers map and returns
 * this, so calls chain before a request. Content and conditional headers are written with
 * putSingle, while Accept, Accept-Language, Accept-Encoding, Cookie and custom headers go through
 * addNoDuplicateValue. Subclasses implement getResponse and read headers and uriBuilder when they
 * send.
 */
package com.lormebex.sdk.rest.client;

import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.cookie.Cookie;

public abstract class AbstractClient implements IClient {
	// 头信息
	MultivaluedMap<String, String> headers = new MetadataMap<String, String>();

	// uri构造器
	UriBuilder uriBuilder;

	protected AbstractClient(URI baseUri) {
		this.uriBuilder = new UriBuilder(baseUri);
	}

	@Override
	public IClient type(MediaType ct) {
		return type(ct.getTypeName());
	}

	@Override
	public IClient type(String type) {
		headers.putSingle("Content-Type", type);
		return this;
	}

	@Override
	public IClient accept(MediaType... types) {
		for (MediaType type : types) {
			headers.addNoDuplicateValue("Accept", type.getTypeName());
		}
		return this;
	}

	@Override
	public IClient accept(String... types) {
		for (String type : types) {
			headers.addNoDuplicateValue("Accept", type);
		}
		return this;
	}

	@Override
	public IClient language(String language) {
		headers.putSingle("Content-Language", language);
		return this;
	}

	@Override
	public IClient acceptLanguage(String... languages) {
		for (String s : languages) {
			headers.addNoDuplicateValue("Accept-Language", s);
		}
		return this;
	}

	@Override
	public IClient encoding(String encoding) {
		headers.putSingle("Content-Encoding", encoding);
		return this;
	}

	@Override
	public IClient acceptEncoding(String... encodings) {
		for (String s : encodings) {
			headers.addNoDuplicateValue("Accept-Encoding", s);
		}
		return this;
	}

	@Override
	public IClient match(String tag, boolean ifNot) {
		// Only the selected name is written, so calls with both flag values leave both If-Match
		// and If-None-Match set until reset.
		String s = ifNot ? "If-None-Match" : "If-Match";
		headers.putSingle(s, tag);
		return this;
	}

	@Override
	public IClient modified(Date date, boolean ifNot) {
		SimpleDateFormat dateFormat = Utils.getHttpDateFormat();
		// ifNot true picks If-Unmodified-Since and false picks If-Modified-Since; the date is
		// formatted with the shared HTTP date format from Utils.
		String s = ifNot ? "If-Unmodified-Since" : "If-Modified-Since";
		headers.putSingle(s, dateFormat.format(date));
		return this;
	}

	@Override
	public IClient cookie(Cookie cookie) {
		// Only name=value goes out; the cookie's domain, path and expiry are not sent.
		headers.addNoDuplicateValue("Cookie", cookie.getName() + "=" + cookie.getValue());
		return this;
	}

	@Override
	public IClient header(String name, Object... values) {
		// A null array is rejected up front; each element is sent as its toString text.
		if (values == null) {
			throw new IllegalArgumentException();
		}
		for (Object o : values) {
			headers.addNoDuplicateValue(name, o.toString());
		}
		return this;
	}

	@Override
	public IClient headers(MultivaluedMap<String, String> map) {
		headers.putAll(map);
		return this;
	}

	@Override
	public IClient reset() {
		// Only headers are cleared; paths and query parameters held in uriBuilder stay.
		headers.clear();
		return this;
	}

	@Override
	public MultivaluedMap<String, String> getHeaders() {
		return headers;
	}

	@Override
	public URI getBaseURI() {
		return uriBuilder.getBaseUri();
	}

	@Override
	public URI getCurrentURI() {
		// Uses build, so the query string is left out; only buildIncludeParams adds it.
		return uriBuilder.build();
	}

	@Override
	public abstract Response getResponse();

}
