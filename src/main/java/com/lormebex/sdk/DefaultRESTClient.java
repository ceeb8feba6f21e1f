/*
 * Builds REST clients preset for the SDK's server: form-encoded requests, JSON responses, gzip and
 * a fixed SDK version header. It also builds a device token from the Android id and device id and
 * caches it for later requests.
 */
package com.lormebex.sdk;

import android.content.Context;
import android.util.Base64;

import com.lormebex.sdk.rest.client.EntityReaderImplJSON;
import com.lormebex.sdk.rest.client.MediaType;
import com.lormebex.sdk.rest.client.RESTClient;
import com.lormebex.sdk.rest.client.RequestEntityImplString;
import com.lormebex.sdk.utils.Logger;
import com.lormebex.sdk.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class DefaultRESTClient extends RESTClient {

	private static final String DEV_BASE_URI = "https://dev.sdk-service.example";
	public static String BASE_URI = "https://api.sdk-service.example";
	private static String token = "";

	protected DefaultRESTClient(String baseUri) {
		super(baseUri);
	}
	
	/**
	 * 按调试设置选择服务器地址并创建客户端
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public static DefaultRESTClient create() {
		// Once debug is seen, BASE_URI is overwritten with the dev root, and it stays that way for
		// every later create call in the process.
		if (GumpSDK.getSettings().isDebug) {
			BASE_URI = DEV_BASE_URI;
		}
		Logger.d("DefaultRestclient", "baseUri:" + BASE_URI);
		return create(BASE_URI);
	}

	@SuppressWarnings("unchecked")
	public static DefaultRESTClient create(String baseUri) {
		DefaultRESTClient rc = new DefaultRESTClient(baseUri);
		// DEBUG is a static field of RESTClient, so setting it affects all clients, not only rc.
		DEBUG = true;
		rc.setRequestEntity(new RequestEntityImplString());
		rc.setEntityReader(new EntityReaderImplJSON());
		rc.type(MediaType.APPLICATION_FORM_URLENCODED);
		rc.accept(MediaType.TEXT_JSON);
		rc.acceptEncoding("gzip");
		rc.header("X-SDK-VER", "4.1.5");
		return rc;
	}

	//设置http请求的token信息
	public static String generateAppInfo(Context context) {
		// The token is built once and cached. If building the JSON throws, the token stays empty
		// and the next call tries again.
		if (token == null || token.length() <= 0) {
			try {
				//设置http申请验证token
				JSONObject jsonData = new JSONObject();
				jsonData.put("androidId", Utils.getAndroidId(context));
				jsonData.put("deviceId", Utils.getDeviceId(context));
				// NO_WRAP keeps the Base64 text on one line, with no line breaks inside it.
				token = Base64.encodeToString(jsonData.toString().getBytes(),
						Base64.NO_WRAP);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return token;
	}
}
