/*
 * Runs every Gump account request for the login screens. Email, registration and quick-play calls
 * all go through login(), which posts the request in a ProgressAsyncTask. On success it saves the
 * account type, name and password to GumpPreference, sets GumpSDK.uid, tells USER_STATE_LISTENER
 * and finishes the activity. dispatchLogin replays the saved account type as an auto login, and
 * interruptAutoLogin sets a static flag that makes the pending auto-login answer be dropped.
 * Password changes go through changePassword, which updates the saved password when it belongs to
 * the saved account.
 */
package com.lormebex.sdk.passport;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.lormebex.sdk.Constants;
import com.lormebex.sdk.Constants.Keys;
import com.lormebex.sdk.DefaultRESTClient;
import com.lormebex.sdk.GumpPreference;
import com.lormebex.sdk.GumpSDK;
import com.lormebex.sdk.ProgressAsyncTask;
import com.lormebex.sdk.bean.GumpUser;
import com.lormebex.sdk.bean.UserInfo;
import com.lormebex.sdk.bridge.VKLoginBridge;
import com.lormebex.sdk.bridge.impl.VKLoginBridgeImpl;
import com.lormebex.sdk.passport.fb.FBAccessToken;
import com.lormebex.sdk.passport.fb.FBLoginHandler;
import com.lormebex.sdk.rest.client.RESTClient;
import com.lormebex.sdk.rest.client.Response;
import com.lormebex.sdk.service.ApiService;
import com.lormebex.sdk.utils.Logger;
import com.lormebex.sdk.utils.ResUtil;
import com.lormebex.sdk.utils.Utils;

import org.json.JSONObject;

/**
 * Gump账号的登录、注册、快速游戏、VK和Facebook登录，以及修改和重置密码。
 * 每个登录界面的Activity共用一个实例。
 */
public class Passport {

    private static final String TAG = "Gump Passport";

    private static Passport instance;

    /**
     * Set by interruptAutoLogin: the running auto login drops its result.
     */
    private static boolean autoLoginInterrupted = false;

    /**
     * Used for the VK bridge, the preferences and the REST device id of auto logins.
     */
    private final Activity activity;

    private VKLoginBridge vkBridge;

    private Passport(Activity activity) {
        this.activity = activity;
    }

    public static Passport getInstance(Activity activity) {
        // A different activity replaces the instance, and with it any VK bridge, so
        // interruptAutoLogin only reaches the bridge made for the newest activity.
        if (instance == null || instance.activity != activity) {
            instance = new Passport(activity);
        }
        return instance;
    }

    public static void interruptAutoLogin() {
        // Static, so it takes effect even before an instance exists; login() reads it when an auto
        // login's answer arrives.
        autoLoginInterrupted = true;
        if (instance != null && instance.vkBridge != null) {
            instance.vkBridge.interruptAutoLogin(true);
        }
    }

    /**
     * 按保存的登录方式自动登录，失败时取消自动登录并通知界面(onNeedUIChange(true))
     */
    public void dispatchLogin(Fragment fragment, int type, UICallback ui) {
        // Cleared at the start so an interrupt from an earlier screen does not drop this attempt.
        autoLoginInterrupted = false;
        GumpPreference pref = GumpPreference.getPreference(activity);
        switch (type) {
            case GumpPreference.ACCOUNT_TYPE_REG:
                // Email and quick accounts both log in from the saved quick name and password,
                // because login() saves every successful account there. A type that matches no
                // case does nothing and never calls ui.
                login(activity, Constants.MODEL_LOGIN, type, pref.getQuickUName(), pref.getQuickPwd(), ui);
                break;
            case GumpPreference.ACCOUNT_TYPE_QUICK_REG:
                login(activity, Constants.MODEL_QUICK_LOGIN, type, pref.getQuickUName(), pref.getQuickPwd(), ui);
                break;
            case GumpPreference.ACCOUNT_TYPE_VK:
                getVKBridge().interruptAutoLogin(false);
                getVKBridge().login(fragment, false);
                break;
            case GumpPreference.ACCOUNT_TYPE_FB_WEB:
                loginWithFBToken(ui);
                break;
        }
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // False when no VK login was ever started, so the caller handles the result itself.
        return vkBridge != null && vkBridge.handleActivityResult(requestCode, resultCode, data);
    }

    public void doLogin(Activity act, int type, String email, String pwd) {
        // A null autoUi marks a login the user asked for: interrupts never drop it, and a failure
        // does not touch the auto-login type.
        login(act, Constants.MODEL_LOGIN, type, email, pwd, null);
    }

    public void register(Activity act, String email, String pwd) {
        login(act, Constants.MODEL_REG, GumpPreference.ACCOUNT_TYPE_REG, email, pwd, null);
    }

    /**
     * 快速游戏：服务器生成账号和密码，保存后用于自动登录
     */
    public void generateFakeAccount(Activity act) {
        // No name is given, so no email or password is sent, and the password saved afterwards
        // comes from the server's answer.
        login(act, Constants.MODEL_QUICK_REG, GumpPreference.ACCOUNT_TYPE_QUICK_REG, null, null, null);
    }

    public void loginVK(Fragment fragment) {
        getVKBridge().login(fragment, true);
    }

    public void loginWithFBToken(final UICallback ui) {
        new FBLoginHandler(activity).loginGumpWithFBAccessToken(FBAccessToken.getCurrentAccessToken().getToken(),
                new FBLoginHandler.HandleCallback() {
                    @Override
                    public void onFinished() {
                        // Called once the handler finishes, whether or not the login succeeded.
                        ui.onNeedUIChange(true);
                    }
                });
    }

    public void modPassword(Activity act, String email, String oldPwd, String newPwd, UICallback ui) {
        changePassword(act, Constants.MODEL_MOD_PWD, email, oldPwd, newPwd, ui);
    }

    public void resetPwd(Activity act, String email, String newPwd, UICallback ui) {
        changePassword(act, Constants.MODEL_RESET_PWD, email, null, newPwd, ui);
    }

    private VKLoginBridge getVKBridge() {
        // Made once per Passport, on first VK use.
        if (vkBridge == null) {
            vkBridge = new VKLoginBridgeImpl();
            vkBridge.init(activity);
            vkBridge.refreshContext(activity);
        }
        return vkBridge;
    }

    private static RESTClient client(Activity act, String path) {
        // Every request carries the app id, app key, device id and from=android as query
        // parameters.
        return DefaultRESTClient.create().path(path)
                .query(Keys.APPID, GumpSDK.appId)
                .query(Keys.APPKEY, GumpSDK.appKey)
                .query(Keys.DEVICE_ID, Utils.getDeviceId(act))
                .query(Keys.FROM, "android");
    }

    /**
     * The server's msg, or net_error when no answer came.
     */
    private static String failMessage(Activity act, JSONObject root) {
        // A null root, meaning no JSON answer was read, gives the local net_error text instead.
        return root != null ? root.optString(Keys.MSG) : ResUtil.getString(act, "net_error");
    }

    /**
     * @param autoUi null for a login the user asked for; the screen to tell for an auto login
     */
    private void login(final Activity act, final String path, final int type, final String name,
                       final String pwd, final UICallback autoUi) {
        new ProgressAsyncTask<Response>(act, autoUi == null) {
            @Override
            protected Response doInBackground(Void... params) {
                RESTClient client = client(act, path);
                // name is null only for quick registration.
                if (name != null) {
                    client.query(Keys.EMAIL, name).query(Keys.PWD, pwd);
                }
                return client.post();
            }

            @Override
            protected void onPostExecute(Response response) {
                super.onPostExecute(response);
                Logger.d(TAG, path + " response:" + response.getDebug());
                // Only auto logins are dropped. The flag is cleared so the next auto login counts,
                // and nothing is saved, shown or reported for this one.
                if (autoUi != null && autoLoginInterrupted) {
                    autoLoginInterrupted = false;
                    return;
                }
                JSONObject root = (JSONObject) response.getEntity();
                UserInfo user = ApiService.parse(root);
                GumpPreference pref = GumpPreference.getPreference(act);
                if (user != null) {
                    // Saving this as the auto-login type makes the next dispatchLogin repeat the
                    // same path.
                    pref.setAutoLoginType(type);
                    pref.setLastPassportType(type);
                    pref.setQuickUName(user.nick);
                    // Example: after generateFakeAccount, pwd is null, so user.passwd is saved and
                    // later sent by dispatchLogin.
                    pref.setQuickPwd(pwd != null ? pwd : user.passwd);
                    GumpSDK.uid = user.userId;
                    if (GumpSDK.USER_STATE_LISTENER != null) {
                        GumpUser gpUser = new GumpUser();
                        gpUser.setAccountType(type);
                        gpUser.setSessionKey(user.sessionKey);
                        gpUser.setUid(user.userId);
                        GumpSDK.USER_STATE_LISTENER.onLoginSuccess(gpUser);
                    }
                    // The activity finishes only after the listener has been told.
                    act.finish();
                } else {
                    String msg = failMessage(act, root);
                    Toast.makeText(act, msg, Toast.LENGTH_SHORT).show();
                    if (GumpSDK.USER_STATE_LISTENER != null) {
                        GumpSDK.USER_STATE_LISTENER.onLoginFailed(GumpSDK.CODE.ERR_LOGIN_FAILED, msg);
                    }
                    if (autoUi != null) {
                        // -1 matches no case in dispatchLogin, so no auto login is tried again;
                        // the screen is then told to change.
                        pref.setAutoLoginType(-1);
                        autoUi.onNeedUIChange(true);
                    }
                }
            }
        }.executeIfNetOk();
    }

    /**
     * 修改(oldPwd不为null)或重置密码，成功后更新保存的密码
     */
    private void changePassword(final Activity act, final String path, final String email,
                                final String oldPwd, final String newPwd, final UICallback ui) {
        new ProgressAsyncTask<Response>(act) {
            @Override
            protected Response doInBackground(Void... params) {
                // Email and new password are always sent; the old password only when modifying.
                RESTClient client = client(act, path).query(Keys.EMAIL, email).query(Keys.NEW_PWD, newPwd);
                if (oldPwd != null) {
                    client.query(Keys.OLD_PWD, oldPwd);
                }
                return client.post();
            }

            @Override
            protected void onPostExecute(Response response) {
                super.onPostExecute(response);
                JSONObject root = (JSONObject) response.getEntity();
                // Success needs a JSON answer whose code equals CODE_OK; on failure ui is never
                // called.
                if (root != null && root.optInt(Keys.CODE) == ApiService.CODE_OK) {
                    Toast.makeText(act, ResUtil.getString(act, "pwd_changed"), Toast.LENGTH_SHORT).show();
                    GumpPreference pref = GumpPreference.getPreference(act);
                    // Only the saved account's password is updated, so auto login keeps working
                    // after that account's password changes.
                    if (email.equals(pref.getQuickUName())) {
                        pref.setQuickPwd(newPwd);
                    }
                    ui.onNeedUIChange(true);
                } else {
                    Toast.makeText(act, failMessage(act, root), Toast.LENGTH_SHORT).show();
                }
            }
        }.executeIfNetOk();
    }
}
