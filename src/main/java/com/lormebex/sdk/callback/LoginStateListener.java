/*
 * Login outcomes for the game; Passport reports failures with GumpSDK.CODE.ERR_LOGIN_FAILED and a
 * readable message.
 */
package com.lormebex.sdk.callback;

import com.lormebex.sdk.bean.GumpUser;

/**
 * 登录状态的监听器，通过GumpSDK.setUserStateListener注册
 */
public interface LoginStateListener {
	void onLoginSuccess(GumpUser user);

	void onLoginFailed(int errorCode, String msg);

	void onLoginCanceled();

	void onLogout();
}
