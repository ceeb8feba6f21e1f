/*
 * Hosts the web checkout in a WebView. On create it either builds the payment page URL from the
 * pay bundle and SDK statics, or, for a deep link with host com.gump.sdk, loads the result page
 * for the order id in the link path. A JSPay bridge named "sdk" is exposed to page script only on
 * payment server pages, and sms and line pay URLs are passed to other apps. Activity results go to
 * GooglePayHelper's static helper, which onDestroy releases. Backing out of the first page reports
 * a cancel to GumpSDK.PURCHASE_LISTENER.
 */
package com.lormebex.sdk;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.lormebex.sdk.Constants.Keys;
import com.lormebex.sdk.pay.LanreVanHelper;
import com.lormebex.sdk.pay.GooglePayHelper;
import com.lormebex.sdk.utils.Logger;
import com.lormebex.sdk.utils.ResUtil;
import com.lormebex.sdk.utils.Utils;
import com.lormebex.sdk.web.JSPay;

import java.net.URLEncoder;
import java.util.Locale;

public class PaymentActivity extends Activity {

	private static final String TAG = "Gump Payment in PaymentActivity";

	private WebView webView;

	private ProgressBar loading;

	/**
	 * Recreated by showWebPay or queryForBlueLinePay; shouldOverrideUrlLoading re-attaches
	 * whichever instance is current.
	 */
	private JSPay jsPay;

	private WebViewClient webClient = new WebViewClient() {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Logger.d(TAG, "The webview is going to load url:" + url);
			// If the url starts with sms:, system call the
			// messaging app
			if (url.startsWith("sms:")) {
				Intent intent = new Intent("android.intent.action.SENDTO");
				intent.setData(Uri.parse(url));
				startActivity(intent);
			} else if(url.startsWith("https://web-pay.line.me")){
				//open new page to deal with line pay
				Intent sendIntent = new Intent(Intent.ACTION_VIEW);
				sendIntent.setData(Uri.parse(url));
				view.getContext().startActivity(sendIntent);
			} else {
				// only the payment server's own pages get the "sdk" bridge
				if (url.startsWith(Constants.getServerUri() + "/")) {
					view.addJavascriptInterface(jsPay, "sdk");
				} else {
					view.removeJavascriptInterface("sdk");
				}
				view.loadUrl(url);
			}

			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			loading.setVisibility(View.VISIBLE);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			loading.setVisibility(View.GONE);
		}

	};

	private WebChromeClient chromeClient = new WebChromeClient() {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// WebChromeClient reports progress from 0 to 100, which fills the bar directly.
			loading.setProgress(newProgress);
			super.onProgressChanged(view, newProgress);
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation((GumpSDK.getSettings().isScreenLandscape) ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
				: ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// initView must come first because both branches below use webView.
		initView();
		String dataPath = checkIntentFromLine(getIntent());
		if(dataPath != null){
			queryForBlueLinePay(dataPath);
		}else{
			showWebPay();
		}
	}
	/**
	 * Returns the path of a link whose host is com.gump.sdk, e.g. "/123" for order 123; any other
	 * host or no data returns null.
	 */
	private String checkIntentFromLine(Intent intent) {
		Uri data = intent.getData();
		if(data != null){
			if("com.gump.sdk".equals(data.getHost())){
				return data.getPath();//if it's the web uri it will be "/oid"
			}
		}
		return null;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		String dataPath = checkIntentFromLine(intent);
		if(dataPath != null){
			queryForBlueLinePay(dataPath);
		}
	}
	private void queryForBlueLinePay(String dataPath) {
		// A path of only "/" has no order id and loads nothing; otherwise the leading slash is
		// cut, so "/123" becomes oid=123.
		if(dataPath.length() > 1){
			// No query string is given to this JSPay, unlike the one built in showWebPay.
			jsPay = new JSPay(this, webView, null);
			webView.addJavascriptInterface(jsPay, "sdk");
			String ver = GumpSDK.getSettings().getPaymentVersion().toString();
			webView.loadUrl(Constants.getServerUri() + ver
					+ "/p/result.do?oid="+ dataPath.substring(1));
		}
	}
	private void showWebPay() {
		// The base URL is the server URI, then the payment version, then "/wide" in landscape,
		// then "/p/index.do".
		String ver = GumpSDK.getSettings().getPaymentVersion().toString();
		StringBuilder webPayUrl = new StringBuilder(Constants.getServerUri());
		webPayUrl.append(ver
				+ (GumpSDK.getSettings().isScreenLandscape ? "/wide" : "")
				+ "/p/index.do");

		// urlQuery is kept apart because JSPay receives it; it ends at "amount=" without a value.
		StringBuilder urlQuery = new StringBuilder("?");
		urlQuery.append(Keys.APPID + "=" + GumpSDK.appId);
		urlQuery.append("&" + Keys.APPKEY + "=" + GumpSDK.appKey);
		urlQuery.append("&" + Keys.UID + "=" + GumpSDK.uid);

		// This is the bundle GumpSDK.pay stored under Keys.PAYINFO.
		Bundle intentArgs = getIntent().getBundleExtra(Constants.Keys.PAYINFO);
		String serverId = intentArgs.getString(Keys.SERVERID);
		String roleId = intentArgs.getString(Keys.ROLEID);
		String productName = intentArgs.getString(Keys.PRODUCT);
		String extraInfo = intentArgs.getString(Keys.EXTRAINFO);
		String sessionKey = intentArgs.getString(Keys.SESSION_KEY);

		// Bundle.getFloat gives 0 when the amount key is absent.
		float amount = intentArgs.getFloat(Keys.AMOUNT);

		urlQuery.append("&" + Keys.CHANNELID + "=");
		urlQuery.append(GumpSDK.channelId);

		urlQuery.append("&" + Keys.SERVERID + "=");
		urlQuery.append(serverId);

		urlQuery.append("&" + Keys.ROLEID + "=");
		urlQuery.append(roleId);

		urlQuery.append("&" + Keys.PRODUCT + "=");
		// Product name and extra info go through the single-argument URLEncoder.encode, which uses
		// the platform default charset.
		urlQuery.append(URLEncoder.encode(productName));

		urlQuery.append("&" + Keys.EXTRAINFO + "=");
		urlQuery.append(URLEncoder.encode(extraInfo));

		urlQuery.append("&sdk_ver=");
		urlQuery.append(GumpSDK.getVersion());

		urlQuery.append("&operator=");
		urlQuery.append(Utils.getOperatorParam(getApplicationContext()));

		urlQuery.append("&" + Keys.AMOUNT + "=");
		webPayUrl.append(urlQuery);
		// Completes the parameter, e.g. amount 6.0f appends "6.0" after "amount="; the later
		// parameters are added only to webPayUrl.
		webPayUrl.append(amount);

		// add isgp

		webPayUrl.append("&isgp=");
		webPayUrl.append(Utils.hasGP(getApplicationContext()));

		webPayUrl.append("&sessionKey=");
		webPayUrl.append(sessionKey);
		// locale: lang_country

		webPayUrl.append("&locale=");
		String country = Locale.getDefault().getCountry();
		String lang = Locale.getDefault().getLanguage();
		// Sent as lang_country, e.g. "en_US"; a locale without a country gives "en_".
		webPayUrl.append(lang + "_" + country);

		// 设置JS的接口
		jsPay = new JSPay(this, webView, urlQuery.toString());
		// The bridge is attached before loadUrl so the first page can already call it.
		webView.addJavascriptInterface(jsPay, "sdk");
		Logger.d(TAG, "payment url:" + webPayUrl.toString());
		webView.loadUrl(webPayUrl.toString());
	}

	private void initView() {
		setContentView(ResUtil.getLayoutId(getApplicationContext(),
				"pay_container"));

		webView = (WebView) findViewById(ResUtil.getId(this, "payment_web"));
		loading = (ProgressBar) findViewById(ResUtil.getId(this, "loading_prog"));

		webView.setWebViewClient(webClient);
		webView.setWebChromeClient(chromeClient);
		WebSettings ws = webView.getSettings();
		// JavaScript must be on for the page to reach the "sdk" bridge; LOAD_NO_CACHE makes every
		// page load come from the network.
		ws.setJavaScriptEnabled(true);
		ws.setDomStorageEnabled(true);
		ws.setCacheMode(WebSettings.LOAD_NO_CACHE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Without an active Google Play helper the result is dropped entirely, super included.
		if (GooglePayHelper.mHelper == null) {
			return;
		}
		// Pass on the activity result to the helper for
		// handling
		if (!GooglePayHelper.mHelper.handleActivityResult(requestCode, resultCode, data)) {
			// not handled, so handle it ourselves (here's where you'd
			// perform any handling of activity results not related to
			// in-app
			// billing...
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onBackPressed() {
		// Back walks the WebView history first; only on the first page is a cancel reported and
		// the activity finished.
		if (webView.canGoBack()) {
			webView.goBack();

		} else {
			if (GumpSDK.PURCHASE_LISTENER != null) {
				// Cancel the purchased notification
				GumpSDK.PURCHASE_LISTENER.onPurchaseCanceled();
			}
			super.onBackPressed();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		//析构Google Pay相关被占用的资源
		if(GooglePayHelper.mHelper != null){
			GooglePayHelper.mHelper.disposeWhenFinished();
			// Clearing the static helper makes onActivityResult ignore later results until a new
			// helper is set.
			GooglePayHelper.mHelper = null;
		}
		//注销Google Pay广播
		if(GooglePayHelper.mBroadcastReceiver != null){
			unregisterReceiver(GooglePayHelper.mBroadcastReceiver);
			// The static reference is cleared after unregistering, so a later onDestroy skips it.
			GooglePayHelper.mBroadcastReceiver = null;
		}

		LanreVanHelper.exit();
	}

}
