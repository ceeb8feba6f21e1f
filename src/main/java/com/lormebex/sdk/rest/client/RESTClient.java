/*
 * Adds path, query and send methods to AbstractClient to form the public entry point. path and
 * query accumulate in the inherited UriBuilder, header setters are re-declared to return
 * RESTClient so chains keep these methods, and get, post, put and delete each hand the current
 * state to a new HttpExecutor and keep the returned Response. Defaults are a string request entity
 * and a JSON entity reader, both replaceable.
 */
package com.lormebex.sdk.rest.client;

import java.net.URI;
import java.util.Date;

import org.apache.http.cookie.Cookie;

public class RESTClient extends AbstractClient {
	public static boolean DEBUG = false;

	// http 执行器
	HttpExecutor httpExecutor;

	// 最近一次请求的响应
	Response response;

	// 外部主动设置的实体，Post&Put 请求时使用
	RequestEntity requestEntity = new RequestEntityImplString();

	// 外部主动设置的实体读取器，读取响应数据
	EntityReader<?> entityReader = new EntityReaderImplJSON();

	protected RESTClient(String baseUri) {
		super(URI.create(baseUri));
	}

	protected RESTClient(URI baseUri) {
		super(baseUri);
	}

	/**
	 * 创建rest客户端
	 * 
	 * @param baseUri
	 *            基准URI
	 * @return
	 */
	public static RESTClient create(String baseUri) {
		return new RESTClient(baseUri);
	}

	/**
	 * 创建rest客户端
	 * 
	 * @param baseUri
	 *            基准URI
	 * @return
	 */
	public static RESTClient create(URI baseUri) {
		return new RESTClient(baseUri);
	}

	/**
	 * Segments accumulate for the life of the client and reset clears headers only, so path("a")
	 * then path("b") gives base/a/b even across requests.
	 */
	public RESTClient path(String path) {
		uriBuilder.addPath(path);
		return this;
	}

	/**
	 * A repeated key replaces the earlier value but keeps its original position in the query
	 * string.
	 */
	public RESTClient query(String key, Object value) {
		uriBuilder.addQuery(key, value);
		return this;
	}

	public Response get() {
		handle(HttpExecutor.HTTP_METHOD.GET);
		// Network and IO failures come back as a Response with a negative error code rather than
		// as an exception.
		return getResponse();
	}

	public Response post() {
		handle(HttpExecutor.HTTP_METHOD.POST);
		return getResponse();
	}

	public Response put() {
		handle(HttpExecutor.HTTP_METHOD.PUT);
		return getResponse();
	}

	public Response delete() {
		handle(HttpExecutor.HTTP_METHOD.DELETE);
		return getResponse();
	}

	/**
	 * 任务执行入口
	 * 
	 * @param method
	 *            Http method.
	 */
	private void handle(HttpExecutor.HTTP_METHOD method) {
		// A new executor per call; the field keeps only the latest so close can reach it.
		httpExecutor = new HttpExecutor();
		response = httpExecutor.execute(uriBuilder, method, headers, requestEntity, entityReader);
	}

	@Override
	public Response getResponse() {
		// null until the first request is sent.
		return response;
	}

	@Override
	public RESTClient type(MediaType ct) {
		// The cast holds because the inherited setter returns this.
		return (RESTClient) super.type(ct);
	}

	@Override
	public RESTClient type(String type) {
		return (RESTClient) super.type(type);
	}

	@Override
	public RESTClient accept(MediaType... types) {
		return (RESTClient) super.accept(types);
	}

	@Override
	public RESTClient accept(String... types) {
		return (RESTClient) super.accept(types);
	}

	@Override
	public RESTClient language(String language) {
		return (RESTClient) super.language(language);
	}

	@Override
	public RESTClient acceptLanguage(String... languages) {
		return (RESTClient) super.acceptLanguage(languages);
	}

	@Override
	public RESTClient encoding(String encoding) {
		return (RESTClient) super.encoding(encoding);
	}

	@Override
	public RESTClient acceptEncoding(String... encodings) {
		return (RESTClient) super.acceptEncoding(encodings);
	}

	@Override
	public RESTClient match(String tag, boolean ifNot) {
		return (RESTClient) super.match(tag, ifNot);
	}

	@Override
	public RESTClient modified(Date date, boolean ifNot) {
		return (RESTClient) super.modified(date, ifNot);
	}

	@Override
	public RESTClient cookie(Cookie cookie) {
		return (RESTClient) super.cookie(cookie);
	}

	@Override
	public RESTClient header(String name, Object... values) {
		return (RESTClient) super.header(name, values);
	}

	@Override
	public RESTClient headers(MultivaluedMap<String, String> map) {
		return (RESTClient) super.headers(map);
	}

	@Override
	public RESTClient reset() {
		return (RESTClient) super.reset();
	}

	/**
	 * 请求实体（请求参数）。提供给 Post 和 Put 请求使用。
	 * 
	 * @param requestEntity
	 * @return
	 */
	public RESTClient setRequestEntity(RequestEntity requestEntity) {
		// Passing null makes post and put send no body.
		this.requestEntity = requestEntity;
		return this;
	}

	/**
	 * 提供响应数据的解析器读取响应，get、delete请求也可以用。
	 * 
	 * @param reader
	 * @return
	 */
	public RESTClient setEntityReader(EntityReader<?> reader) {
		// With a null reader, any response that has a body ends with ERROR_CLIENT_UNKNOWN.
		this.entityReader = reader;
		return this;
	}

	/** 关闭客户端，释放资源 */
	public void close() {
		if (httpExecutor != null) {
			httpExecutor.close();
		}
	}

}
