/*
 * Bridges an Adobe AIR extension context to GumpSDK. initSDK stores the FREContext, registers a
 * login listener and starts SDK initialization. Every later SDK outcome comes back to the AIR side
 * as an asynchronous status event: the event code names the outcome, and the level carries its
 * data or "yes". initSDK must run before the other calls, because login, logout and pay do nothing
 * while no context is stored, and checkRisk reads the context directly. All state lives in one
 * lazily created shared instance.
 */
package com.gm.ane.func;

import android.os.Bundle;
import android.util.Log;

import com.adobe.fre.FREContext;
import com.lormebex.sdk.GumpSDK;
import com.lormebex.sdk.SDKSettings;
import com.lormebex.sdk.bean.GumpUser;
import com.lormebex.sdk.bean.PurchaseResult;
import com.lormebex.sdk.callback.InitializeCallback;
import com.lormebex.sdk.callback.LoginStateListener;
import com.lormebex.sdk.callback.PurchaseCallback;
import com.lormebex.sdk.callback.ResultCallback;

//SDK处理类
public class LormeBexSDK {

  /**
   * Returns the shared instance, creating it on the first call; every later caller gets the same
   * object and so the same stored context.
   */
  public static LormeBexSDK getIntance()
  {
    if (instance == null)
      instance = new LormeBexSDK();
    return instance;
  }

  private static final String TAG = "LormeBexSDK";
  private static LormeBexSDK instance = null;
  private FREContext mContext;
  private String facebookId;
  /**
   * Settings and the login listener are set before GumpSDK.init is called, so they are in place
   * when initialization completes. The screen is always set to landscape, and the SDK's own
   * activities read that flag to pick their orientation.
   */
  public void initSDK(FREContext context, String appId, String appKey, String FBid,String platform, Boolean isDebug, Boolean isFaceBook, Boolean isforceFBWithWeb)
  {
    mContext = context;
    facebookId = FBid;

    SDKSettings.enableDebugLogging(isDebug);
    GumpSDK.getSettings().setFBEnable(isFaceBook);

    GumpSDK.getSettings().setScreenLandscape(true);

    GumpSDK.setUserStateListener(new LoginStateListener() {
      @Override
      public void onLoginSuccess(GumpUser user) {
        String session = user.getSessionKey();
        String uid = user.getUid();
        int type = user.getAccountType();
        // The level packs three fields joined by "|": session "s1", uid "42" and type 5 give
        // "s1|42|5".
        mContext.dispatchStatusEventAsync("login_done", session + "|" + uid + "|" + type);
      }

      @Override
      public void onLoginFailed(int errorCode, String msg) {
        mContext.dispatchStatusEventAsync("login_fail", "yes");
      }

      @Override
      public void onLoginCanceled() {
        mContext.dispatchStatusEventAsync("login_cancel", "yes");
      }

      @Override
      public void onLogout() {
        mContext.dispatchStatusEventAsync("logout_done", "yes");
      }
    });

    InitializeCallback initCallBack = new InitializeCallback()
    {
      @Override
      public void initComplete(int stateCode)
      {
        if (stateCode == 0) {
          // The Facebook id is handed to GumpSDK only when init reports state code 0; any other
          // code fires init_fail and leaves it unset.
          GumpSDK.FBID = facebookId;
          mContext.dispatchStatusEventAsync("init_done", "yes");
        } else {
          mContext.dispatchStatusEventAsync("init_fail", "yes");
        }
      }
    };

    // A null or empty platform selects the init overload that takes no platform argument.
    if ((platform != null) && (!platform.equals("")))
      GumpSDK.init(mContext.getActivity().getApplicationContext(), appId, appKey, platform, initCallBack);
    else
      GumpSDK.init(mContext.getActivity().getApplicationContext(), appId, appKey, initCallBack);
  }

  public void login()
  {
    if (mContext != null)
      GumpSDK.start(mContext.getActivity());
  }

  public void logout()
  {
    if (mContext != null)
      GumpSDK.logout(mContext.getActivity());
  }

  public void  pay(String sessionKey, String roleId, String nick, String productName, double money, String attach, String serverId)
  {
    if (mContext != null) {
      Bundle params = new Bundle();
      params.putString("nick", nick);
      params.putString("product", productName);
      // The amount is narrowed from double to float, so a value like 19.99 is sent as the nearest
      // float.
      params.putFloat("amount", (float) money);
      params.putString("extraInfo", attach);
      params.putString("serverId", serverId);
      params.putString("roleId", roleId);
      params.putString("sessionKey", sessionKey);
      GumpSDK.pay(mContext.getActivity(), params, new PurchaseCallback() {
        @Override
        public void onPurchaseCompleted(PurchaseResult result) {
          Log.i(TAG, "purchase completed");
          mContext.dispatchStatusEventAsync("pay_done", "yes");
        }
        @Override
        public void onPurchaseError(int code, String message) {
          Log.i(TAG, "purchase error");
          // Unlike the other outcomes, the error event carries the SDK's message as its level.
          mContext.dispatchStatusEventAsync("pay_error", message);
        }
        @Override
        public void onPurchaseCanceled() {
          Log.i(TAG, "purchase canceled");
          mContext.dispatchStatusEventAsync("pay_cancel", "yes");
        }
      });
    }
  }

  /**
   * Reports the risk check as "1" when the callback's status is true and as "0" otherwise.
   */
  public void checkRisk() {
    GumpSDK.checkRisk(mContext.getActivity().getApplicationContext(), new ResultCallback() {
      @Override
      public void onResult(boolean status) {
        mContext.dispatchStatusEventAsync("checkRisk", status ? "1" : "0");
        Log.i("LormeBexSDK", status ? "There is some risks" : "Nothing is risk");
      }
    });
  }
}
