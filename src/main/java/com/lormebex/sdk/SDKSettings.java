/*
 * Holds the SDK's display and login switches; the logging switch is global in Logger rather than
 * per instance.
 */
package com.lormebex.sdk;

import com.lormebex.sdk.utils.Logger;

/**
 * SDK的配置参数，通过GumpSDK.getSettings()获取
 */
public class SDKSettings {
	/** 使用测试服务器 */
	public boolean isDebug = false;
	/** 横屏显示登录和支付界面 */
	public boolean isScreenLandscape = false;

	private boolean fbEnable = true;
	/**
	 * No setter exists for vkEnable or showLogo, so both stay true.
	 */
	private boolean vkEnable = true;
	private boolean showLogo = true;

	/**
	 * 打开或关闭SDK的日志输出
	 */
	public static void enableDebugLogging(boolean enable) {
		Logger.setEnabled(enable);
	}

	public void setFBEnable(boolean enable) {
		this.fbEnable = enable;
	}

	public boolean isFbEnable() {
		return fbEnable;
	}

	public void setScreenLandscape(boolean landscape) {
		this.isScreenLandscape = landscape;
	}

	public boolean isVkEnable() {
		return vkEnable;
	}

	public boolean isShowLogo() {
		return showLogo;
	}

	/**
	 * 支付页面的版本路径
	 */
	public String getPaymentVersion() {
		// A constant, so every instance and mode gets the same path.
		return "/v2";
	}
}
