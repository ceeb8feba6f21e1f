/*
 * Drains the whole body into memory, decodes it as UTF-8 and keeps that text for logging before
 * trying to parse it.
 */
package com.lormebex.sdk.rest.client;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the body as a JSONObject, gunzipping a gzipped answer. A body that is no JSON object gives
 * null; its text stays available from getDebug.
 */
public class EntityReaderImplJSON implements EntityReader<JSONObject> {

	/**
	 * Overwritten by each read, and holds the text even when parsing failed.
	 */
	private String debug;

	@Override
	public JSONObject read(HttpEntity entity) throws IOException {
		InputStream in = entity.getContent();
		Header encoding = entity.getContentEncoding();
		// Matches in any case, so "GZIP" also counts; other encodings are read as they are.
		if (encoding != null && "gzip".equalsIgnoreCase(encoding.getValue())) {
			in = new GZIPInputStream(in);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) != -1;) {
			out.write(buf, 0, n);
		}
		in.close();
		// Always decoded as UTF-8, whatever charset the response declares.
		debug = out.toString("UTF-8");
		try {
			return new JSONObject(debug);
		} catch (JSONException e) {
			// A JSON array or plain text ends up here.
			return null;
		}
	}

	@Override
	public String getDebug() {
		return debug;
	}
}
