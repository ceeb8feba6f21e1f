/*
 * Device and network lookups for requests, plus an email check used by the sign-up form.
 */
package com.lormebex.sdk.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Patterns;

public class Utils {

	/**
	 * 设备的IMEI，读不到时用ANDROID_ID
	 */
	@SuppressWarnings("deprecation")
	public static String getDeviceId(Context context) {
		String deviceId = null;
		// Any failure, such as a missing permission, leaves deviceId null.
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			deviceId = tm.getDeviceId();
		} catch (Exception e) {
			// 没有READ_PHONE_STATE权限
		}
		// A null or empty IMEI falls back to ANDROID_ID.
		return TextUtils.isEmpty(deviceId) ? getAndroidId(context) : deviceId;
	}

	public static String getAndroidId(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/**
	 * 当前网络运营商(MCC+MNC)
	 */
	public static String getOperatorParam(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getNetworkOperator();
	}

	/**
	 * 是否安装了Google Play商店
	 */
	public static boolean hasGP(Context context) {
		try {
			// Only whether the package exists matters; flags of 0 ask for no extra package
			// details.
			context.getPackageManager().getPackageInfo("com.android.vending", 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	@SuppressWarnings("deprecation")
	public static boolean checkNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// getActiveNetworkInfo is null when there is no network, which counts as offline; a
		// network that is still connecting also counts as offline.
		return info != null && info.isConnected();
	}

	public static boolean checkEmail(String email) {
		return Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}
}
