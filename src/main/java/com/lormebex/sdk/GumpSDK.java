/*
 * Serves as the static entry point of the SDK. init stores appId, appKey and channelId in static
 * fields, starts PushService, reloads the saved FB token, sends an activation ping, then fetches
 * the FB and VK parameters and reports the outcome through InitializeCallback. The later calls
 * (start, pay, iap, checkRisk) read those static fields, so init must run first or their requests
 * carry null ids. start opens either the exchange window or ContainerActivity. pay opens
 * PaymentActivity and parks its callback in PURCHASE_LISTENER, while iap fetches a Google Play
 * public key and hands off to GooglePayHelper.
 */
package com.lormebex.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.gump.lib.client.image.ImageFetcher;
import com.lormebex.sdk.Constants.Keys;
import com.lormebex.sdk.callback.InitializeCallback;
import com.lormebex.sdk.callback.LoginStateListener;
import com.lormebex.sdk.callback.PurchaseCallback;
import com.lormebex.sdk.callback.ResultCallback;
import com.lormebex.sdk.passport.fb.AccessTokenManager;
import com.lormebex.sdk.passport.fb.FBAccessToken;
import com.lormebex.sdk.passport.fb.FBLoginHandler;
import com.lormebex.sdk.pay.GooglePayHelper;
import com.lormebex.sdk.rest.client.RequestEntityImplJSON;
import com.lormebex.sdk.rest.client.Response;
import com.lormebex.sdk.service.ApiService;
import com.lormebex.sdk.utils.Logger;
import com.lormebex.sdk.utils.Utils;

import java.io.File;

import org.json.JSONObject;

public class GumpSDK {
	public static final String VERSION = "4.1.5";
	public static final int VERSIONCODE = 37;
	/**
	 * Gump API 的返回状态码
	 */
	public static final class CODE {
		/**
		 * Result codes passed to InitializeCallback.initComplete; this class only ever reports OK
		 * or ERR_FETCH_INIT_PARAMS.
		 */
		public static final int OK = 0;
		/**
		 * 登录失败
		 */
		public static final int ERR_LOGIN_FAILED = 100;
		/**
		 * 登录取消
		 */
		public static final int ERR_LOGIN_CANCELED = 110;
		/**
		 * 获取SDK-Config失败
		 */
		public static final int ERR_FETCH_INIT_PARAMS = 130;
	}

	/**
	 * Single global listener: setUserStateListener replaces it, and logout calls its onLogout only
	 * when it is set.
	 */
	public static LoginStateListener USER_STATE_LISTENER = null;

	/**
	 * Assigned by every pay call and read by PaymentActivity, which calls onPurchaseCanceled on
	 * it; a later pay overwrites the earlier callback.
	 */
	public static PurchaseCallback PURCHASE_LISTENER = null;
	/**
	 * Set only by the four-argument pay overload and sent as the uid query of the payment page.
	 */
	public static String uid;
	public static String appId;
	public static String appKey;
	/**
	 * Overwritten by every init; the three-argument init passes "1000".
	 */
	public static String channelId = "1000";
	/**
	 * Filled from the init response's data object; FBID also decides whether a restored FB token
	 * is kept.
	 */
	public static int VKID;// Vk登录参数
	public static String FBID;// FB登录参数

	private static final String TAG = "GumpSDK";

	/**
	 * Set in init from ctx.getApplicationContext(), so the static field never holds an Activity;
	 * it stays null until init runs.
	 */
	private static Context applicationContext;

	/**
	 * One shared settings instance; PaymentActivity reads its orientation flag and payment
	 * version.
	 */
	private static final SDKSettings currentConfig = new SDKSettings();

	/**
	 * 当前渠道ID默认是1000
	 * 
	 * @param ctx       Context
	 * @param appid     应用的appid
	 * @param appKey    应用的key
	 * @param callback  初始化回调
	 */
	public static void init(final Context ctx, final String appid,
			final String appKey, final InitializeCallback callback) {
		init(ctx, appid, appKey, "1000", callback);
	}

	public static void init(final Context ctx, final String appid,
			final String appKey, final String channelId,
			final InitializeCallback callback) {
		Logger.i(TAG, "GumpSDK " + VERSION + " initializing...");
		Logger.i(TAG, "appId=" + appid);
		GumpSDK.appId = appid;
		GumpSDK.appKey = appKey;
		GumpSDK.channelId = channelId;

		// Only the application context is kept, so callers may pass an Activity without it being
		// retained here.
		applicationContext = ctx.getApplicationContext();

		GumpPreference.getPreference(ctx).setAppId(appid);

		//start push service
		ctx.startService(new Intent(ctx, PushService.class));

		// 加载保存的FB Token
		AccessTokenManager.getInstance().loadCurrentAccessToken();

		// trackActive reads GumpSDK.appId on its own thread, which is why the static fields are
		// assigned before this call.
		trackActive(ctx);

		// The parameter fetch runs in the background, so init returns at once and the outcome
		// reaches the caller only through callback, on the main thread.
		new AsyncTask<Void, Void, Response>() {
			@Override
			protected Response doInBackground(Void... params) {
				return DefaultRESTClient.create()
						.path("/v1/facebookparam.do")
						.query(Keys.APPID, appid).query(Keys.APPKEY, appKey)
						.query("isAndroid", 1).post();
			}

			protected void onPostExecute(Response response) {
				// A null entity, meaning no JSON body came back, takes the ERR_FETCH_INIT_PARAMS
				// branch below.
				JSONObject root = (JSONObject) response.getEntity();
				Logger.d(TAG, "Init sdk result:" + response.getDebug());

				if(root != null) {
					if (root.optInt(Keys.CODE) == ApiService.CODE_OK) {
						JSONObject data = root.optJSONObject("data");

						GumpSDK.FBID = data.optString("fbId");
						GumpSDK.VKID = data.optInt("vkId");

						// A token restored from storage is dropped when its application id differs
						// from the server's fbId, e.g. token app "A" with fbId "B" clears it; with
						// no saved token nothing changes.
						if(FBAccessToken.getCurrentAccessToken() != null) {
							if (!GumpSDK.FBID.equals(FBAccessToken.getCurrentAccessToken().getApplicationId())) {
								FBAccessToken.setCurrentAccessToken(null);
							}
						}

						// The callback is optional; a null callback just skips the report.
						if (callback != null) {
							callback.initComplete(CODE.OK);
						}
					}
					else {
						if (callback != null) {
							callback.initComplete(CODE.ERR_FETCH_INIT_PARAMS);
						}
					}
				}
				else {
					if (callback != null) {
						callback.initComplete(CODE.ERR_FETCH_INIT_PARAMS);
					}
				}
				super.onPostExecute(response);
			}
		}.execute();
	}

	public static Context getApplicationContext() {
		return applicationContext;
	}

	/**
	 * Fire-and-forget activation ping on a raw thread with a JSON request body; the status is only
	 * logged and nothing reaches the caller.
	 */
	private static void trackActive(final Context ctx) {
		new Thread() {
			public void run() {
				DefaultRESTClient client = DefaultRESTClient
						.create("https://ad.sdkvendor.example");
				client.setRequestEntity(new RequestEntityImplJSON());
				Response resp = client
						.path("/v1/record_active.do")
						.query("timestamp", System.currentTimeMillis())
						.query("sdk_app_id", GumpSDK.appId)
						.query("event", "active")
						.query("device_id", Utils.getDeviceId(ctx))
						.query("sdk_ver", VERSION).post();
				Logger.d("basepay", "/v1/record_active.do,"
						+ resp.getHttpStatus());
			}
		}.start();
	}

	public static String getVersion() {
		return VERSION;
	}

	/**
	 * 获取当前的配置参数
	 * 
	 * @return SDK的参数
	 */
	public static SDKSettings getSettings() {
		return currentConfig;
	}

	/**
	 * @param listener
	 *            注册一个登录状态的监听器
	 */
	public static void setUserStateListener(final LoginStateListener listener) {
		GumpSDK.USER_STATE_LISTENER = listener;
	}

	/**
	 * ContainerActivity gets actionType under "action_type"; start passes the stored auto-login
	 * type, which logout sets to -1.
	 */
	private static void login(final Activity act, final int actionType) {
		Intent intent = new Intent(act, ContainerActivity.class);
		intent.putExtra("action_type", actionType);
		act.startActivity(intent);
	}

	/**
	 * 执行Gump的登录,登录的结果在UserStatelistener中处理，你需要在初始化的时候设置他
	 * 
	 * 如果本地已经保存用户名和密码，游戏不需要弹出登录窗口，方法内部自动去登录
	 */
	public static void start(final Activity act) {
		// When the exchange flag is set, the exchange window is tried first, and login still
		// starts from its onPostExecute when no exchange data comes back.
		if (GumpPreference.getPreference(act).isShowExchange()) {
			// 显示互推界面
			startExchangeWin(act);
		} else {
			int loginType = GumpPreference.getPreference(act)
					.getAutoLoginType();
			login(act, loginType);
		}
	}

	/**
	 * Downloads the promotion picture and opens ExchangeWindow with its local path and the
	 * download URL. Runs only when executeIfNetOk finds a network, so with no network neither the
	 * window nor login starts.
	 */
	private static void startExchangeWin(final Activity act) {
		new ProgressAsyncTask<String[]>(act) {
			@Override
			protected String[] doInBackground(Void... params) {
				Response res = DefaultRESTClient.create(
						"https://ad.sdkvendor.example")
						.path("/v1/pay/appExchange.do")
						.query(Keys.APPID, GumpSDK.appId).post();
				try {
					Logger.d("Gump Exchange", res.getDebug() + "");
					JSONObject root = (JSONObject) res.getEntity();
					if (root != null && root.optInt("code") == ApiService.CODE_OK) {
						String downloadUrl = root.optJSONObject("data")
								.optJSONObject("app").optString("downloadUrl");
						String picUrl = root.optJSONObject("data")
								.optJSONObject("app").optString("picUrl");
						// Both URLs must be non-empty; if either is empty the method falls through
						// to null and login runs instead.
						if (!TextUtils.isEmpty(picUrl)
								&& !TextUtils.isEmpty(downloadUrl)) {
							File file = ImageFetcher.downloadBitmap(act,
									picUrl);
							// onPostExecute reads these by position: index 0 is the local picture
							// path, index 1 the download URL.
							return new String[] { file.getAbsolutePath(),
									downloadUrl };
						}
					}
				} catch (Exception e) {
					// The catch also covers a missing data or app object, since optJSONObject then
					// returns null and the chained call throws.
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(String[] result) {
				if (result != null) {
					// ExchangeWindow receives the calling activity through this static field, not
					// through the intent.
					ExchangeWindow.receiveAct = act;
					Intent intent = new Intent(act, ExchangeWindow.class);
					intent.putExtra("bitmap", result[0]);
					intent.putExtra("downUrl", result[1]);
					act.startActivity(intent);
				} else {
					int loginType = GumpPreference.getPreference(act)
							.getAutoLoginType();
					login(act, loginType);
				}
				super.onPostExecute(result);
			}

		}.executeIfNetOk();
	}

	/**
	 * 注销，清除用户状态，建议游戏在注销的时候调用
	 */
	public static void logout(final Activity act) {
		// -1 clears auto-login, so the next start passes -1 as the action type.
		GumpPreference.getPreference(act).setAutoLoginType(-1);//注销后自动登录失效
		// The FB web logout runs only when the last passport type was FB web.
		if (GumpPreference.getPreference(act).getLastPassportType() == GumpPreference.ACCOUNT_TYPE_FB_WEB) {
			FBLoginHandler.logout(act);
		}
		if (USER_STATE_LISTENER != null) {
			USER_STATE_LISTENER.onLogout();
		}
	}

	/**
	 * 调用充值界面，在支付完成的时候通过Callback返回结果
	 * 
	 * @param act
	 *            游戏当前的界面
	 * @param payInfo
	 *            支付相关信息
	 * @param callback
	 *            支付完成后的回调
	 */
	public static void pay(final Activity act, final Bundle payInfo,
			String uid, final PurchaseCallback callback) {
		// Stored statically before delegating so PaymentActivity can put it in its payment URL.
		GumpSDK.uid = uid;
		pay(act, payInfo, callback);
	}

	public static void pay(final Activity act, final Bundle payInfo,
			final PurchaseCallback callback) {
		PURCHASE_LISTENER = callback;
		GumpPreference.getPreference(act).getAutoLoginType();
		Intent intent = new Intent(act, PaymentActivity.class);
		// PaymentActivity reads server id, role id, product, extra info, session key and amount
		// from this bundle.
		intent.putExtra(Constants.Keys.PAYINFO, payInfo);
		act.startActivity(intent);
	}

	/**
	 * IAP充值，直接充值金额
	 */
	public static void iap(final Activity act, final Bundle payInfo,
			final PurchaseCallback callback) {
		// Unlike pay, the result of this flow goes to callback through GooglePayHelper and never
		// to PURCHASE_LISTENER.
		new ProgressAsyncTask<Response>(act) {
			
			@Override
			protected Response doInBackground(Void... params) {
				return DefaultRESTClient.create()
						.path("/v1/init_google.do")
						.query(Keys.APPID, GumpSDK.appId)
						.query(Keys.APPKEY, GumpSDK.appKey)
						.query(Keys.CHANNELID, GumpSDK.channelId)
						.post();
			}
			
			@SuppressWarnings("deprecation")
			/**
			 * 执行支付的操作
			 */
			protected void onPostExecute(Response response) {
				// super runs first so the progress dialog closes before Google Play billing
				// starts.
				super.onPostExecute(response);
				JSONObject root = (JSONObject) response.getEntity();
				
				if (root != null) {
					if (root.optInt(Keys.CODE) == ApiService.CODE_OK) {
						//获取公钥
						String gpPubKey = root.optJSONObject("data").optString("google");
						//初始化Google Play支付
						GooglePayHelper google = new GooglePayHelper(act, gpPubKey, payInfo);
						google.setCallback(callback);
						google.setupIAB();
					}
					else {
						if (callback != null) {
							// The same error is reported for a non-OK code and for a missing JSON
							// body.
							callback.onPurchaseError(-1, "Can't fetch the google pubkey from gump.");
						}
					}
				}
				else {
					if (callback != null) {
						callback.onPurchaseError(-1, "Can't fetch the google pubkey from gump.");
					}
				}
			}
		}.executeIfNetOk();
	}

	/**
	 * 网络审核接口
	 * 
	 * @param context
	 * @param callback
	 */
	public static void checkRisk(final Context context, final ResultCallback callback) {
		new AsyncTask<Void, Void, Response>() {
			@Override
			protected Response doInBackground(Void... params) {
				DefaultRESTClient client = DefaultRESTClient.create();
				Response response = null;
				try {
					// A NameNotFoundException here skips the request and leaves response null.
					String gameVer = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES).versionName;
					response = client
							.path("/content_display_switch.do")
							.query(Keys.APPID, GumpSDK.appId)
							.query(Keys.DEVICE_ID, Utils.getDeviceId(context))
							.query(Keys.CHANNELID, GumpSDK.channelId)
							.query(Keys.PACKAGE_NAME, context.getPackageName())
							.query(Keys.GAME_VER, gameVer)
							.query(Keys.OS,Build.VERSION.RELEASE+"/"+Build.MODEL)
							.query(Keys.FROM, "android")
							.post();
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
				return response;
			}

			@Override
			protected void onPostExecute(Response response) {
				super.onPostExecute(response);
				// The callback fires only when a JSON body arrived; otherwise the caller gets no
				// call at all.
				if (response != null) {
					JSONObject root = (JSONObject) response.getEntity();
					if (root != null) {
						Logger.d(TAG,"/content_display_switch.do==>" + root.toString());
						// A missing data field counts as false.
						boolean result = root.optBoolean("data", false);
						if (callback != null) {
							callback.onResult(result);
						}
					}
				}
			}

		}.execute();
	}
	
}
