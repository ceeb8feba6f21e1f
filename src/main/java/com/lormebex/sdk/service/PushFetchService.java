/*
 * Fetches pending push messages by posting the app id, device id, stored push ids and locale
 * language to a fixed path, then turns an accepted JSON reply into PushMessage objects. getData
 * drives the flow in order: request, then handleReponse as a gate, then parseResponse. Any failure
 * along the way comes back as a null list rather than an exception.
 */
package com.lormebex.sdk.service;

import android.content.Context;

import com.lormebex.sdk.DefaultRESTClient;
import com.lormebex.sdk.GumpPreference;
import com.lormebex.sdk.bean.PushMessage;
import com.lormebex.sdk.rest.client.Response;
import com.lormebex.sdk.utils.Logger;
import com.lormebex.sdk.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class PushFetchService  {

	private static final String TAG = "PushFetchService";
	private Context context;
	
	private String wholePath = "/v2/message/getMessage.do";
	
	public PushFetchService(Context context) {
		this.context = context;
	}

	/**
	 * A reply counts as usable only when the client reported no negative error code, it carried a
	 * body, and the HTTP status is 200.
	 */
	protected boolean handleReponse(Response resp) {
		if(resp.getErrorCode() <0  || resp.getEntity() == null){
			return false;
		}else{
			return resp.getHttpStatus() == 200;
		}
	}

	public List<PushMessage> getData(String... params){
		Response resp = request(null, wholePath, params);
		if(handleReponse(resp)){
			return parseResponse(resp, wholePath, params);
		}else{
			return null;
		}
	}

	/**
	 * The etag and params arguments are not read; every query value comes from stored preferences,
	 * the device or the default locale.
	 */
	protected Response request(String etag, String uriPath, String... params) {
		DefaultRESTClient client = DefaultRESTClient.create("https://ad.push-host.example");
		String ids = GumpPreference.getPreference(context).getPushIds();
		return client.path(uriPath)
					.query("appId", GumpPreference.getPreference(context).getAppId())
					.query("deviceId", Utils.getDeviceId(context))
					.query("ids", ids)
					.query("lang", Locale.getDefault().getLanguage())
					.query("version", "4.1.5")
					.post();
	}

	/**
	 * Every message gets the same timeInterval, taken from the top-level interval field. A missing
	 * data array or entry throws inside the try, which turns the whole result into null; a code
	 * other than CODE_OK gives null without throwing.
	 */
	protected List<PushMessage> parseResponse(Response response, String uriPath, String... params) {
		List<PushMessage> result = null;
		try{
		    Logger.d(TAG, uriPath + "==>" + response.getDebug());
		    final JSONObject json = (JSONObject)response.getEntity();
		    if(json != null && json.optInt("code") == ApiService.CODE_OK){
		        long interval = json.optLong("interval");
		        final JSONArray array = json.optJSONArray("data");
		        result = new ArrayList<PushMessage>();
		        JSONObject msg;
		        PushMessage pushMessage ;
		        for(int i = 0;i< array.length();i++){
		            msg = array.optJSONObject(i);
		            pushMessage = new PushMessage();
		            pushMessage.id = msg.optInt("id");
		            pushMessage.viewType = msg.optInt("type");
		            pushMessage.title = msg.optString("title");
		            pushMessage.body = msg.optString("message");
		            pushMessage.timeInterval = interval;
		            result.add(pushMessage);
		        }
		    }
		}catch(Exception e){
		    e.printStackTrace();
		    result = null;
		}
		
		return result;
	}


}
