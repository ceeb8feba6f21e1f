/*
 * Exchanges a Facebook access token for a session on the SDK's own server in a background
 * AsyncTask. On success it records the account type and nickname in GumpPreference, sets
 * GumpSDK.uid, notifies GumpSDK.USER_STATE_LISTENER and runs the caller's callback on the UI
 * thread. One handler keeps at most one running login task. logout clears the stored current
 * FBAccessToken and the Facebook cookies.
 */
package com.lormebex.sdk.passport.fb;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.lormebex.sdk.Constants;
import com.lormebex.sdk.DefaultRESTClient;
import com.lormebex.sdk.GumpPreference;
import com.lormebex.sdk.GumpSDK;
import com.lormebex.sdk.bean.GumpUser;
import com.lormebex.sdk.bean.UserInfo;
import com.lormebex.sdk.rest.client.Response;
import com.lormebex.sdk.service.ApiService;
import com.lormebex.sdk.utils.Logger;
import com.lormebex.sdk.utils.ResUtil;
import com.lormebex.sdk.utils.Utils;
import com.lormebex.sdk.web.CookiesUtility;

import org.json.JSONObject;

public class FBLoginHandler {
	public interface HandleCallback {
		/**
		 * the call back was been called in a ui thread. do not do some time-consuming work here.
		 */
		public void onFinished();
	}

	private static final String TAG = "FBLoginHandler";
	private Activity currentActivity;
	private FBLoginTask thirdLoginTask = null;

	public FBLoginHandler(Activity activity) {
		this.currentActivity = activity;
	}

	public void loginGumpWithFBAccessToken(String token, HandleCallback callback) {
		// A second call while the previous task is RUNNING is only logged, so its callback is
		// never invoked. Once the task has finished, a new one is created, since an AsyncTask can
		// execute only once.
		if (thirdLoginTask != null && thirdLoginTask.getStatus() == AsyncTask.Status.RUNNING) {
			Logger.d(TAG, "FB login result is being uploaded,the task is duplicated.");
		} else {
			thirdLoginTask = new FBLoginTask(currentActivity, token, callback);
			thirdLoginTask.execute();
		}
	}

	public class FBLoginTask extends AsyncTask<Void, Void, Response> {
		ProgressDialog pd;
		private boolean showProgress = false;
		private Activity activity;
		private String token;
		private HandleCallback callback;

		public FBLoginTask(Activity activity, String token, HandleCallback callback) {
			this.token = token;
			this.activity = activity;
			this.callback = callback;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (!activity.isFinishing()) {
				// showProgress starts false and is not set elsewhere in this class, so pd stays
				// null and the cancel in onPostExecute is skipped.
				if (this.showProgress) {
					pd = ProgressDialog.show(activity, "", ResUtil.getString(activity, "loading"));
				}
			}
		}

		@Override
		protected void onPostExecute(Response result) {
			if (pd != null && pd.isShowing()) {
				pd.cancel();
			}
			// The callback runs only when the response parses into a UserInfo; a null response or
			// an unparsable one ends silently after super.onPostExecute.
			if (result != null) {
				Logger.i(TAG, "/facebook/loginsdk.do response:" + result.getDebug());
				JSONObject root = (JSONObject) result.getEntity();
				UserInfo user = ApiService.parse(root);
				if (user != null) {
					// record the last user info
					GumpPreference.getPreference(activity).setAutoLoginType(GumpPreference.ACCOUNT_TYPE_FB_WEB);
					GumpPreference.getPreference(activity).setLastPassportType(GumpPreference.ACCOUNT_TYPE_FB_WEB);
					GumpPreference.getPreference(activity).setQuickUName(user.nick);

					// record the login user id for pay
					GumpSDK.uid = user.userId;

					// notify the user state listener
					if (GumpSDK.USER_STATE_LISTENER != null) {
						GumpUser gpUser = new GumpUser();
						gpUser.setAccountType(GumpPreference.ACCOUNT_TYPE_FB);
						gpUser.setSessionKey(user.sessionKey);
						gpUser.setUid(user.userId);

						GumpSDK.USER_STATE_LISTENER.onLoginSuccess(gpUser);
					}
					Logger.d(TAG, "activity is " + ((activity == null) ? "" : "not ") + "null");
					if (callback != null) {
						callback.onFinished();
					}
					return;
				}
			}
			super.onPostExecute(result);
		}

		@Override
		protected Response doInBackground(Void... params) {
			DefaultRESTClient client = DefaultRESTClient.create();
			String deviceId = Utils.getDeviceId(activity);
			// Without a device id no request is sent, and the null that reaches onPostExecute
			// skips every success step.
			if (TextUtils.isEmpty(deviceId)) {
				return null;
			}
			// The token is sent as a query parameter of a POST, together with the device id and
			// the app id and app key read from GumpSDK's static fields.
			return client.path("/facebook2/checklogin.do")
					.query(Constants.Keys.DEVICE_ID, deviceId)
					.query(Constants.Keys.APPID, GumpSDK.appId)
					.query(Constants.Keys.APPKEY, GumpSDK.appKey)
					.query("token", token)
					.query("from", "android").post();
		}

	}

	/**
	 * clean user information of facebook.this does not call facebook sdk logout
	 * method.
	 * 
	 * @param act
	 */
	public static void logout(Activity act) {
		FBAccessToken.setCurrentAccessToken(null);
		CookiesUtility.clearFacebookCookies(act.getApplicationContext());
	}

}
