/*
 * Turns a JSON reply into a UserInfo with nick, password, user id and session key, but only when
 * its code equals CODE_OK; any other code or a null reply gives null.
 */
package com.lormebex.sdk.service;

import android.content.Context;

import com.lormebex.sdk.bean.UserInfo;

import org.json.JSONObject;

public class ApiService {
	
	private Context context;
	public static final int CODE_OK = 100000;
    public static final int CODE_USER_EXIST = 100011;
    public static final int CODE_USER_NOT_EXIST = 100012;
    public static final int CODE_INVALID_PWD = 100010;
	public ApiService(Context context) {
		this.context = context;
	}
	
	/**
	 * Fields missing from an accepted reply become empty strings through optString, so a non-null
	 * result can still carry blank values.
	 */
	public static UserInfo parse(JSONObject resp){
		UserInfo userInfo = null;
		if(resp != null){
			int code = resp.optInt("code");
			if(code == CODE_OK){
				userInfo = new UserInfo();
				userInfo.nick = resp.optString("nick");
				userInfo.passwd = resp.optString("passwd");
				userInfo.userId = resp.optString("userId");
				userInfo.sessionKey = resp.optString("sessionKey");
			}
		}
		return userInfo;
	}
}
