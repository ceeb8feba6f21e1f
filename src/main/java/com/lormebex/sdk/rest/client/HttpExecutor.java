/*
 * Turns the client state into one Apache HttpClient request and packs the outcome into a
 * ResponseImpl. execute makes a fresh DefaultHttpClient with the timeouts below, has
 * getHttpRequest build the method-specific request from the UriBuilder, headers and optional
 * RequestEntity, then runs it, copies response headers, reads the body with the EntityReader and
 * records the status. Failures while running become negative client error codes instead of
 * exceptions, and the connection manager is shut down before execute returns, so each call owns
 * its own client.
 */
package com.lormebex.sdk.rest.client;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpOptions;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class HttpExecutor {
	/** 连接超时 ms */
	public static final int TIMEOUT_CONNECTION = 15 * 1000;

	/** 套接字超时 ms */
	public static final int TIMEOUT_SOCKET = 10 * 1000;

	private DefaultHttpClient client;

	public Response execute(UriBuilder uriBuilder, HTTP_METHOD method, MultivaluedMap<String, String> headers,
			RequestEntity requestEntity, EntityReader<?> entityReader) {
		// The field keeps only the latest client so close can reach it; execute shuts it down in
		// finally anyway.
		client = getHttpClient();
		// Request building runs before the try block, so an exception from building the URI
		// reaches the caller instead of becoming an error code.
		HttpUriRequest httpRequest = getHttpRequest(uriBuilder, method, headers, requestEntity);

		ResponseImpl response = new ResponseImpl();
		try {
			HttpResponse httpResponse = client.execute(httpRequest);
			// 赋值response头信息
			Header[] responseHeaders = httpResponse.getAllHeaders();
			for (Header header : responseHeaders) {
				response.setHeader(header.getName(), header.getValue());
			}

			// 封装 entity
			HttpEntity e = httpResponse.getEntity();
			// The body is read only when the response carries an entity; any exception from the
			// reader, including a null reader, lands in the generic catch and yields
			// ERROR_CLIENT_UNKNOWN.
			if (e != null) {
				response.setEntity(entityReader.read(e)); // 数据读取
				response.setDebug(entityReader.getDebug());
			}

			// set http status
			int status = httpResponse.getStatusLine().getStatusCode();
			// Status is set after the body is read, so if reading fails the response keeps status
			// 0 together with the error code; on success errorCode stays 0.
			response.setHttpStatus(status);

		} catch (ClientProtocolException e) {
			e.printStackTrace();
			// ClientProtocolException is an IOException, so it must be caught first to get the
			// network code instead of the IO code.
			response.setErrorCode(Response.ERROR_CLIENT_NETWORK);
		} catch (IOException e) {
			e.printStackTrace();
			response.setErrorCode(Response.ERROR_CLIENT_IO);
		} catch (Exception e) {
			e.printStackTrace();
			response.setErrorCode(Response.ERROR_CLIENT_UNKNOWN);
		} finally {
			try {
				// Releases the connections of this per-call client; a later execute builds a new
				// one.
				client.getConnectionManager().shutdown();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
		return response;
	}

	public DefaultHttpClient getHttpClient() {
		HttpParams httpParams = new BasicHttpParams();
		// 15 seconds to connect and 10 seconds of socket inactivity before a read times out.
		HttpConnectionParams.setConnectionTimeout(httpParams, TIMEOUT_CONNECTION);
		HttpConnectionParams.setSoTimeout(httpParams, TIMEOUT_SOCKET);

		return new DefaultHttpClient(httpParams);
	}

	public HttpUriRequest getHttpRequest(UriBuilder uriBuilder, HTTP_METHOD method,
			MultivaluedMap<String, String> headers, RequestEntity requestEntity) {
		HttpUriRequest request = null;
		// A null method throws here; every enum constant has a case, so request is not left null
		// for a non-null method.
		switch (method) {
		case GET:
			request = getRequest_GET(uriBuilder, headers);
			break;
		case POST:
			request = getRequest_POST(uriBuilder, headers, requestEntity);
			break;
		case PUT:
			request = getRequest_PUT(uriBuilder, headers, requestEntity);
			break;
		case DELETE:
			request = getRequest_DELETE(uriBuilder, headers);
			break;
		case OPTIONS:
			request = getRequest_OPTIONS(uriBuilder, headers);
			break;
		}
		return request;
	}

	/* GET */

	public HttpUriRequest getRequest_GET(UriBuilder uriBuilder, MultivaluedMap<String, String> headers) {
		// GET, DELETE and OPTIONS put the query parameters into the URL via buildIncludeParams;
		// POST and PUT use build and pass the UriBuilder and headers to the RequestEntity instead.
		HttpGet get = new HttpGet(uriBuilder.buildIncludeParams());
		addToHeader(get, headers);
		return get;
	}

	/* POST */

	public HttpUriRequest getRequest_POST(UriBuilder uriBuilder, MultivaluedMap<String, String> headers,
			RequestEntity requestEntity) {
		HttpPost post = new HttpPost(uriBuilder.build());
		addToHeader(post, headers);
		if (requestEntity != null) {
			// A missing RequestEntity or a null entity from it sends the POST without a body.
			HttpEntity entity = requestEntity.get(uriBuilder, headers);
			if (entity != null) {
				post.setEntity(entity);
			}
		}
		return post;
	}

	/* PUT */

	public HttpUriRequest getRequest_PUT(UriBuilder uriBuilder, MultivaluedMap<String, String> headers,
			RequestEntity requestEntity) {
		HttpPut put = new HttpPut(uriBuilder.build());
		addToHeader(put, headers);
		if (requestEntity != null) {
			HttpEntity entity = requestEntity.get(uriBuilder, headers);
			if (entity != null) {
				put.setEntity(entity);
			}
		}
		return put;
	}

	/* DELETE */

	public HttpUriRequest getRequest_DELETE(UriBuilder uriBuilder, MultivaluedMap<String, String> headers) {
		HttpDelete del = new HttpDelete(uriBuilder.buildIncludeParams());
		addToHeader(del, headers);
		return del;
	}

	/* OPTIONS */

	public HttpUriRequest getRequest_OPTIONS(UriBuilder uriBuilder, MultivaluedMap<String, String> headers) {
		HttpOptions opt = new HttpOptions(uriBuilder.buildIncludeParams());
		addToHeader(opt, headers);
		return opt;
	}

	/** 关闭连接 */
	public void close() {
		// Does nothing before the first execute, when client is still null.
		if (client != null) {
			try {
				ClientConnectionManager connMgr = client.getConnectionManager();
				if (connMgr != null) {
					connMgr.shutdown();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	// 添加header
	private void addToHeader(HttpUriRequest r, MultivaluedMap<String, String> headers) {
		if (headers != null && headers.size() > 0) {
			for (Map.Entry<String, List<String>> e : headers.entrySet()) {
				String k = e.getKey();
				List<String> values = e.getValue();
				// Each value becomes its own addHeader call, so a key with values a and b is sent
				// as two header lines.
				for (String v : values) {
					r.addHeader(k, v);
				}
			}
		}
	}

	public static enum HTTP_METHOD {
		GET, POST, PUT, DELETE, OPTIONS
	}
}
