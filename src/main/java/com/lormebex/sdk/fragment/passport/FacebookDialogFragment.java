/*
 * Shows the server's Facebook login page in a WebView and waits for the page to call onFBToken
 * through the "sdk" JavaScript object. The token text is parsed on the UI thread and stored as the
 * current token. It is then exchanged for a Gump login by FBLoginHandler, after which the dialog
 * and its activity close.
 */
package com.lormebex.sdk.fragment.passport;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.lormebex.sdk.Constants;
import com.lormebex.sdk.Constants.Keys;
import com.lormebex.sdk.GumpSDK;
import com.lormebex.sdk.passport.fb.FBAccessToken;
import com.lormebex.sdk.passport.fb.FBLoginHandler;
import com.lormebex.sdk.passport.fb.FacebookException;
import com.lormebex.sdk.utils.ResUtil;

/**
 * Facebook web login. The login page hands back "<token>_<seconds>" through sdk.onFBToken; the
 * token is kept and logged in with FBLoginHandler.
 */
public class FacebookDialogFragment extends DialogFragment {

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(ResUtil.getLayoutId(getActivity(), "fragment_facebook"), container, false);
        WebView web = (WebView) contentView.findViewById(ResUtil.getId(getActivity(), "fb_web"));
        web.getSettings().setJavaScriptEnabled(true);
        web.setWebViewClient(new WebViewClient());
        // Only methods marked @JavascriptInterface, here onFBToken, can be reached from the page.
        web.addJavascriptInterface(this, "sdk");
        web.loadUrl(Constants.getServerUri() + Constants.MODEL_FB_WEB + "?" + Keys.APPID + "=" + GumpSDK.appId
                + "&fbId=" + GumpSDK.FBID);
        return contentView;
    }

    @JavascriptInterface
    public void onFBToken(final String tokenText) {
        // The WebView calls interface methods on its own thread, so all handling is posted to the
        // UI thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                FBAccessToken token;
                try {
                    token = FBAccessToken.createAccessTokenFromString(tokenText, GumpSDK.FBID);
                } catch (FacebookException | IllegalArgumentException e) {
                    // Malformed text leaves the dialog open and the stored token unchanged, so the
                    // page can call again.
                    Toast.makeText(getActivity(), ResUtil.getString(getActivity(), "fb_login_error"), Toast.LENGTH_SHORT).show();
                    return;
                }
                // Stored before the login call, so Passport.loginWithFBToken can reuse it later
                // for auto login.
                FBAccessToken.setCurrentAccessToken(token);
                new FBLoginHandler(getActivity()).loginGumpWithFBAccessToken(token.getToken(),
                        new FBLoginHandler.HandleCallback() {
                            @Override
                            public void onFinished() {
                                // Runs whatever the login result was, since the callback carries
                                // none.
                                dismiss();
                                getActivity().finish();
                            }
                        });
            }
        });
    }
}
