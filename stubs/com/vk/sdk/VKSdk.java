// Stand-in for the VK sign-in SDK (the served 1.6.x takes android.app.Fragment, not the support
// Fragment this project passes): only the members that VKLoginBridgeImpl calls.
package com.vk.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.vk.sdk.api.VKError;

/**
 * login starts VK's login screen for a result; onActivityResult turns that result into the
 * current token. The result carries the extras "access_token" and "user_id".
 */
public class VKSdk {

    public enum LoginState {
        Unknown, LoggedOut, LoggedIn
    }

    public static final int VK_SDK_REQUEST_CODE = 0xf228;

    public static final String ACTION_LOGIN = "com.vk.sdk.action.LOGIN";

    private static int sCurrentAppId;

    private static String sCurrentApiVersion;

    private static LoginState sCurrentLoginState = LoginState.Unknown;

    public static boolean wakeUpSession(Context context) {
        // Only the in-memory token counts here, expired or not, whereas VK's restores a saved
        // token and rejects expired ones.
        sCurrentLoginState = VKAccessToken.currentToken() != null ? LoginState.LoggedIn : LoginState.LoggedOut;
        return sCurrentLoginState == LoginState.LoggedIn;
    }

    public static void login(Fragment fragment, String... scope) {
        Intent intent = new Intent(ACTION_LOGIN)
                .putExtra("client_id", sCurrentAppId)
                .putExtra("version", sCurrentApiVersion)
                .putExtra("scope", scope);
        fragment.startActivityForResult(intent, VK_SDK_REQUEST_CODE);
    }

    public static boolean onActivityResult(int requestCode, int resultCode, Intent data, VKCallback<VKAccessToken> callback) {
        if (requestCode != VK_SDK_REQUEST_CODE) {
            return false;
        }
        String token = data == null ? null : data.getStringExtra("access_token");
        String userId = data == null ? null : data.getStringExtra("user_id");
        if (resultCode == Activity.RESULT_OK && token != null && userId != null) {
            VKAccessToken.current = new VKAccessToken(token, userId);
            sCurrentLoginState = LoginState.LoggedIn;
            callback.onResult(VKAccessToken.current);
        } else {
            // Failures carry only a message here, whereas VK's marks cancellation with an error
            // code.
            callback.onError(new VKError(resultCode == Activity.RESULT_OK ? "no access token" : "login canceled"));
        }
        return true;
    }

    public static void logout() {
        VKAccessToken.current = null;
        sCurrentLoginState = LoginState.LoggedOut;
    }
}
