/*
 * Assembles request URIs by string concatenation: the base URI, then each path segment prefixed
 * with a slash, then optionally a query string from the insertion-ordered parameters. build leaves
 * parameters out and buildIncludeParams appends them after a question mark.
 */
package com.lormebex.sdk.rest.client;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * URI 帮助类
 */
public class UriBuilder {
	/** 基准uri */
	private URI baseUri;

	/** 路径集合 */
	private List<String> paths = new ArrayList<String>();

	/** 参数query集合，保持插入顺序 */
	private LinkedHashMap<String, Object> query = new LinkedHashMap<String, Object>();

	/**
	 * 构造方法
	 * 
	 * @param uri
	 */
	public UriBuilder(URI uri) {
		this.baseUri = uri;
	}

	public void addPath(String path) {
		paths.add(path);
	}

	public void addQuery(String key, Object value) {
		query.put(key, value);
	}

	public URI getBaseUri() {
		return baseUri;
	}

	public URI build() {
		// Segments are appended as given, not encoded, so a base of .../api with paths users and 7
		// gives .../api/users/7; a base ending in a slash yields a double slash.
		return URI.create(baseUri.toString() + assamblePath());
	}

	public URI buildIncludeParams() {
		return URI.create(baseUri.toString() + assamblePathAndParams());
	}

	private String assamblePathAndParams() {
		StringBuilder strBuilder = new StringBuilder(assamblePath());
		String params = assambleParams();
		if (params != null && params.length() > 0) {
			strBuilder.append("?").append(params);
		}
		return strBuilder.toString();
	}

	private String assamblePath() {
		String s;
		if (paths != null && paths.size() > 0) {
			StringBuilder strBuilder = new StringBuilder();

			Iterator<String> iter = paths.iterator();
			while (iter.hasNext()) {
				strBuilder.append("/").append(iter.next());
			}

			s = strBuilder.toString();

		} else {
			s = "";
		}
		return s;
	}

	public String assambleParams() {
		String s;
		if (query != null && query.size() > 0) {
			StringBuilder strBuilder = new StringBuilder();
			int i = 0;
			for (Map.Entry<String, Object> entry : query.entrySet()) {
				if (i > 0) {
					strBuilder.append("&");
				}
				try {
					Object v = entry.getValue();

					// Only the value is URL-encoded as UTF-8 and the key goes in as is; a null
					// value becomes an empty string, so q="a b" and n=null yield q=a+b&n=.
					strBuilder.append(entry.getKey()).append("=").append(URLEncoder.encode(v == null ? "" : v.toString(), "utf-8"));

				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				i++;

			}

			s = strBuilder.toString();

		} else {
			s = "";
		}
		return s;
	}
	
	public LinkedHashMap<String, Object> getQuery() {
		return query;
	}

}
