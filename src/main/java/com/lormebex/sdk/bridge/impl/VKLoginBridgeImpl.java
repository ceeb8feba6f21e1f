/*
 * Signs a user in with a VK account and exchanges the VK token for a session on the SDK's own
 * server. init configures the VK SDK's static state before anything else runs. login either starts
 * VK's own sign-in, whose outcome arrives later through handleActivityResult, or reuses a stored
 * valid token straight away. Both paths end in a VKLoginTask, which posts the token to the server
 * off the main thread. On success it saves VK as the login type, publishes the user and finishes
 * the Activity; otherwise it logs out of VK. refreshContext must be called before login or
 * handleActivityResult, because each task takes the stored Activity for its dialog and
 * preferences.
 */
package com.lormebex.sdk.bridge.impl;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.lormebex.sdk.DefaultRESTClient;
import com.lormebex.sdk.GumpPreference;
import com.lormebex.sdk.GumpSDK;
import com.lormebex.sdk.bean.GumpUser;
import com.lormebex.sdk.bean.UserInfo;
import com.lormebex.sdk.bridge.VKLoginBridge;
import com.lormebex.sdk.rest.client.RESTClient;
import com.lormebex.sdk.rest.client.Response;
import com.lormebex.sdk.service.ApiService;
import com.lormebex.sdk.utils.Logger;
import com.lormebex.sdk.utils.ResUtil;
import com.lormebex.sdk.utils.Utils;
import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKCallback;
import com.vk.sdk.VKSdk;
import com.vk.sdk.api.VKError;

import java.lang.reflect.Field;

import org.json.JSONObject;

public class VKLoginBridgeImpl implements VKLoginBridge {

    private static final String TAG = "VKLoginBridgeImpl";

    /**
     * The most recently started task; only the activity-result path checks it to avoid starting a
     * second upload while one is running.
     */
    private VKLoginTask vkLoginTask;

    /**
     * Read and reset by VKLoginTask.onPostExecute; it only affects tasks started without a
     * progress dialog.
     */
    private boolean interruptAutoLogin = false;

    @Override
    public void init(Activity context) {

        try {
            // Writes private static fields of VKSdk by reflection, so the field names must match
            // the bundled VK SDK. A missing name throws NoSuchFieldException, and because every
            // step shares one try block, the remaining fields and wakeUpSession are then skipped.
            Field appId = VKSdk.class.getDeclaredField("sCurrentAppId");
            appId.setAccessible(true);
            appId.set(VKSdk.class, GumpSDK.VKID);
            Field apiVersion = VKSdk.class.getDeclaredField("sCurrentApiVersion");
            apiVersion.setAccessible(true);
            apiVersion.set(VKSdk.class, "5.21");
            Field loginStatus = VKSdk.class.getDeclaredField("sCurrentLoginState");
            loginStatus.setAccessible(true);
            loginStatus.set(VKSdk.class, VKSdk.LoginState.Unknown);
            // Runs last so the session is restored with the app id, API version and reset login
            // state already in place.
            VKSdk.wakeUpSession(context.getApplicationContext());
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Set only by refreshContext and null before that; passed to every VKLoginTask as its
     * activity.
     */
    private Activity context;

    @Override
    public void refreshContext(Activity context) {

        this.context = context;
    }

    @Override
    public void login(Fragment fragment, boolean showProgress) {
        VKAccessToken token = VKAccessToken.currentToken();
        // With no stored token, or an expired one, the user must go through VK sign-in; otherwise
        // the stored token is sent to the server directly.
        if (token == null || token.isExpired()) {
            VKSdk.login(fragment, "friends", "wall", "photos", "messages", "docs");
        } else {
            // Unlike the activity-result path, this one starts a task without checking whether one
            // is still running.
            vkLoginTask = new VKLoginTask(context, token.accessToken, token.userId, showProgress);
            vkLoginTask.execute();
        }
    }

    @Override
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Returns VK's own verdict so the caller can tell whether this activity result belonged to
        // VK.
        return VKSdk.onActivityResult(requestCode, resultCode, data, new VKCallback<VKAccessToken>() {

            @Override
            public void onResult(VKAccessToken res) {

                String token = res.accessToken;
                String uid = res.userId;
                // Only a RUNNING task blocks a new one; a PENDING or FINISHED task is replaced.
                if (vkLoginTask != null && vkLoginTask.getStatus() == AsyncTask.Status.RUNNING) {
                    Logger.d(TAG, "VK login result is being uploaded.The task is duplicated.");
                } else {
                    // Always shows progress, so a result from an explicit VK sign-in is never
                    // dropped by interruptAutoLogin.
                    vkLoginTask = new VKLoginTask(context, token, uid, true);
                    vkLoginTask.execute();
                }

            }

            @Override
            public void onError(VKError error) {

                // Errors are only logged: no task starts and the VK session is left as it is.
                Logger.w(TAG, "Vk login error:" + error.errorMessage);

            }
        });
    }

    @Override
    public void interruptAutoLogin(boolean interrupt) {
        this.interruptAutoLogin = interrupt;
    }

    class VKLoginTask extends AsyncTask<Void, Void, Response> {

        private String token;

        private String uid;

        private Activity activity;

        private boolean showProgress;

        /**
         * Created only when showProgress is true, so it may stay null.
         */
        ProgressDialog pd;

        public VKLoginTask(Activity activity,
                           String token, String uid, boolean showProgress) {
            this.token = token;
            this.uid = uid;
            this.activity = activity;
            this.showProgress = showProgress;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (showProgress) {
                pd = ProgressDialog.show(activity, "", ResUtil.getString(activity, "loading"));
            }
        }

        @Override
        protected void onPostExecute(Response result) {
            // The dialog is closed first, so it is dismissed on both the success and the failure
            // path.
            if (pd != null && pd.isShowing()) {
                pd.cancel();
            }
            if (result != null) {
                Logger.i(TAG,"/v1/sdk/vk_login.do response:" + result.getDebug());
                JSONObject root = (JSONObject) result.getEntity();
                // A null result from parse, like a null response, falls through to the VK logout
                // below.
                UserInfo user = ApiService.parse(root);
                if (user != null) {
                    // A silent auto-login may be cancelled while its request is running
                    if (showProgress || !interruptAutoLogin) {
                        // Runs when a progress dialog was shown, or when a silent task was not
                        // interrupted; for example, showProgress false with interruptAutoLogin
                        // true takes the else branch instead.
                        GumpPreference.getPreference(activity).setAutoLoginType(
                                GumpPreference.ACCOUNT_TYPE_VK);
                        GumpPreference.getPreference(activity).setLastPassportType(
                                GumpPreference.ACCOUNT_TYPE_VK);
                        GumpPreference.getPreference(activity).setQuickUName(
                                user.nick);
                        // Stored in a static field of GumpSDK, so it stays visible to the rest of
                        // the SDK after this Activity is finished.
                        GumpSDK.uid = user.userId;
                        if (GumpSDK.USER_STATE_LISTENER != null) {
                            GumpUser gpUser = new GumpUser();
                            gpUser.setAccountType(GumpPreference.ACCOUNT_TYPE_VK);
                            gpUser.setSessionKey(user.sessionKey);
                            gpUser.setUid(user.userId);
                            GumpSDK.USER_STATE_LISTENER.onLoginSuccess(gpUser);
                        }
                        if (activity != null) {
                            // Closes the hosting Activity once the login has been published.
                            activity.finish();
                        }
                    } else {
                        Logger.i(TAG,"VK task interrupt");
                        // Cleared once used, so only the one pending silent login is dropped, not
                        // later ones.
                        interruptAutoLogin = false;
                    }
                    // A successful login returns here whether or not it was interrupted, so the VK
                    // session is kept in both cases.
                    return;
                }
            }
            // Reached only on a null response or an unparsable user, and clears the VK session.
            VKSdk.logout();
            super.onPostExecute(result);
        }

        @Override
        protected Response doInBackground(Void... params) {
            RESTClient client = DefaultRESTClient.create();
            String deviceId = Utils.getDeviceId(activity);
            // Without a device id no request is made; the null result takes the logout path in
            // onPostExecute.
            if (TextUtils.isEmpty(deviceId)) {
                return null;
            }
            // Runs on the background thread and posts the device id, app credentials, VK token and
            // VK user id as query parameters.
            return client.path("/v1/sdk/vk_login.do")
                    .query("deviceId", deviceId).query("appId", GumpSDK.appId)
                    .query("appkey", GumpSDK.appKey).query("token", token)
                    .query("vkId", uid).post();
        }
    }
}
