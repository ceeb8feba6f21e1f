/*
 * Expires Facebook cookies in the shared WebView CookieManager. For each listed domain form it
 * reads the cookie string and rewrites every cookie name with an empty value and a past expiry,
 * then purges the expired cookies.
 */
package com.lormebex.sdk.web;

import android.content.Context;
import android.webkit.CookieManager;

public class CookiesUtility {

	private static final String[] FACEBOOK_DOMAINS = { "facebook.com", ".facebook.com",
			"https://facebook.com", "https://.facebook.com" };

	/**
	 * Expires every cookie that the web views keep for Facebook, so the next web login asks again.
	 */
	public static void clearFacebookCookies(Context context) {
		CookieManager cookieManager = CookieManager.getInstance();
		for (String domain : FACEBOOK_DOMAINS) {
			String cookies = cookieManager.getCookie(domain);
			if (cookies == null) {
				continue;
			}
			for (String cookie : cookies.split(";")) {
				// Pairs after the first one keep a leading space, so " b=2" gives the name "b"
				// only after the trim.
				String name = cookie.split("=")[0].trim();
				cookieManager.setCookie(domain, name + "=; Expires=Sat, 01 Jan 2000 00:00:01 GMT");
			}
		}
		cookieManager.removeExpiredCookie();
	}
}
