/*
 * Builds the main sign-in screen inside SignContainerFragment and routes each button to a login
 * path. Email login is validated here and passed to Passport. Sign-up and password change are
 * pushed as screens onto the parent's child back stack, which the container's back button pops.
 * The play, VK and Facebook buttons are handed to Passport, with Facebook either reusing a live
 * token or opening a retained dialog. The Facebook and VK buttons are hidden per SDK settings in
 * onCreateView, and activity results go to Passport before the default handler.
 */
package com.lormebex.sdk.fragment.passport;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lormebex.sdk.GumpPreference;
import com.lormebex.sdk.GumpSDK;
import com.lormebex.sdk.fragment.base.BasePassportFragment;
import com.lormebex.sdk.passport.Passport;
import com.lormebex.sdk.passport.UICallback;
import com.lormebex.sdk.passport.fb.FBAccessToken;
import com.lormebex.sdk.utils.Logger;
import com.lormebex.sdk.utils.ResUtil;
import com.lormebex.sdk.utils.Utils;

public class SignChoiceFragment extends BasePassportFragment {

    private final static String TAG = "Gump Passport in SignChoiceFragment";

    private Passport passport;

    private EditText etUsername, etPassword;

    private Button btnGumpLogin, btnGumpSignUp, btnPlay;

    private ImageView btnVK, btnFB;

    private TextView btnMod;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.i(TAG, "Feteched fbId:" + GumpSDK.FBID);
        passport = Passport.getInstance(getActivity());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The cast requires this fragment to be a child of SignContainerFragment, whose views
        // already exist here because the parent adds this child in its own onActivityCreated,
        // after its onCreateView.
        SignContainerFragment container = (SignContainerFragment) getParentFragment();
        container.setBackVisibility(View.INVISIBLE);
        container.setTitle("");
        if (GumpSDK.getSettings().isShowLogo()) {
            container.setLogoVisibility(View.VISIBLE);
            container.setLogo(ResUtil.getDrawableId(getActivity(), "logo"));
        }
        // The username field is prefilled only when the last stored passport type is
        // ACCOUNT_TYPE_REG; other types leave it empty.
        int actionType = GumpPreference.getPreference(getActivity()).getLastPassportType();
        if (actionType == GumpPreference.ACCOUNT_TYPE_REG) {
            String lastUName = GumpPreference.getPreference(getActivity()).getQuickUName();
            etUsername.setText("" + lastUName);
        }

        btnGumpLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String uName = etUsername.getText().toString();
                String pwd = etPassword.getText().toString();
                // Same checks as ModPasswordFragment, in the same order: username of at least 4
                // characters, a valid email, then a password of 6 to 20 characters, each failure
                // showing a toast and stopping.
                if (TextUtils.isEmpty(uName) || uName.length() < 4) {
                    Toast.makeText(getActivity(),
                            ResUtil.getString(getActivity(), "illegal_uname_tip"), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!Utils.checkEmail(uName)) {
                    Toast.makeText(getActivity(), ResUtil.getString(getActivity(), "invalid_email"), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (TextUtils.isEmpty(pwd) || pwd.length() < 6 || pwd.length() > 20) {
                    Toast.makeText(getActivity(),
                            ResUtil.getString(getActivity(), "illegal_pwd_tip"), Toast.LENGTH_SHORT).show();
                    return;
                }
                passport.doLogin(getActivity(), GumpPreference.ACCOUNT_TYPE_REG, uName, pwd);
            }
        });

        btnGumpSignUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getFragmentManager() here is the parent's child manager, so the sign-up screen
                // replaces this one inside the container, and the back-stack entry named "login"
                // lets the container's back button return here.
                getFragmentManager().beginTransaction().addToBackStack("login").
                        replace(ResUtil.getId(getActivity(), "container"), new SignUpFragment()).commit();
            }
        });

        btnPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                passport.generateFakeAccount(getActivity());
            }
        });

        btnVK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                passport.loginVK(SignChoiceFragment.this);
            }
        });

        btnFB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A current, unexpired token is reused directly; the callback checks getActivity()
                // because the fragment may no longer be attached when the callback runs.
                if (FBAccessToken.getCurrentAccessToken() != null && !FBAccessToken.getCurrentAccessToken().isExpired()) {
                    passport.loginWithFBToken(new UICallback() {
                        @Override
                        public void onNeedUIChange(boolean isNeed, Object... params) {
                            if (isNeed) {
                                if (getActivity() != null)
                                    getActivity().finish();
                            }
                        }
                    });
                } else {
                    FacebookDialogFragment fbFragment = new FacebookDialogFragment();
                    // The dialog is retained across configuration changes and shown on the
                    // parent's fragment manager, the one holding SignContainerFragment, rather
                    // than inside the container's child manager.
                    fbFragment.setRetainInstance(true);
                    fbFragment.show(getParentFragment().getFragmentManager(), "fb");
                }
            }
        });

        btnMod.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // hideTitleBar is set before the commit so the pushed screen hides its own title
                // bar and, once done, pops back to this screen instead of replacing login_root.
                ModPasswordFragment f = new ModPasswordFragment();
                f.hideTitleBar = true;
                getFragmentManager().beginTransaction().addToBackStack("login").
                        replace(ResUtil.getId(getActivity(), "container"), f).commit();
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(ResUtil.getLayoutId(getActivity(), "fragment_sign_choice"), container, false);
        etUsername = (EditText) contentView.findViewById(ResUtil.getId(getActivity(), "username"));
        etPassword = (EditText) contentView.findViewById(ResUtil.getId(getActivity(), "pwd"));
        btnGumpLogin = (Button) contentView.findViewById(ResUtil.getId(getActivity(), "gump_login"));
        btnGumpSignUp = (Button) contentView.findViewById(ResUtil.getId(getActivity(), "gump_reg"));
        btnPlay = (Button) contentView.findViewById(ResUtil.getId(getActivity(), "play"));
        btnVK = (ImageView) contentView.findViewById(ResUtil.getId(getActivity(), "vk_login"));
        btnFB = (ImageView) contentView.findViewById(ResUtil.getId(getActivity(), "fb_login"));
        btnMod = (TextView) contentView.findViewById(ResUtil.getId(getActivity(), "mod_pwd"));
        ImageView orline = (ImageView) contentView.findViewById(ResUtil.getId(getActivity(), "or_line"));
        // Each social button is hidden when its network is disabled in settings; the or_line
        // divider is hidden only when both are disabled.
        if (!GumpSDK.getSettings().isFbEnable()) {
            btnFB.setVisibility(View.GONE);
        }
        if (!GumpSDK.getSettings().isVkEnable()) {
            btnVK.setVisibility(View.GONE);
        }
        if (!GumpSDK.getSettings().isFbEnable() && !GumpSDK.getSettings().isVkEnable()) {
            orline.setVisibility(View.GONE);
        }
        return contentView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Passport gets the result first; only results it reports as unhandled fall through to the
        // default Fragment handling. SignContainerFragment forwards its results here.
        if (!passport.onActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
