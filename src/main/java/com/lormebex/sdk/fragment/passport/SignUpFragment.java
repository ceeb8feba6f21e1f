/*
 * Sign-up form. The click handler checks the two fields in order and shows one toast for the first
 * failure. Otherwise it hands them to Passport.register, which posts the sign-up and, on success,
 * saves the account and finishes the activity. When the activity is created, the fragment sets up
 * the parent SignContainerFragment's back button, title and logo.
 */
package com.lormebex.sdk.fragment.passport;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.lormebex.sdk.fragment.base.BasePassportFragment;
import com.lormebex.sdk.passport.Passport;
import com.lormebex.sdk.utils.ResUtil;
import com.lormebex.sdk.utils.Utils;

/**
 * Sign-up form inside SignContainerFragment's "container". A new account is logged in at once.
 */
public class SignUpFragment extends BasePassportFragment {

    /**
     * Set in onCreateView and read when the button is clicked.
     */
    private EditText etUsername, etPassword;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(ResUtil.getLayoutId(getActivity(), "fragment_sign_up"), container, false);
        etUsername = (EditText) contentView.findViewById(ResUtil.getId(getActivity(), "username"));
        etPassword = (EditText) contentView.findViewById(ResUtil.getId(getActivity(), "pwd"));
        contentView.findViewById(ResUtil.getId(getActivity(), "submit")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String uName = etUsername.getText().toString();
                String pwd = etPassword.getText().toString();
                // The same checks as SignChoiceFragment's login.
                if (TextUtils.isEmpty(uName) || uName.length() < 4) {
                    Toast.makeText(getActivity(),
                            ResUtil.getString(getActivity(), "illegal_uname_tip"), Toast.LENGTH_SHORT).show();
                    return;
                }
                // A name of four or more characters must also match Android's email pattern: "abc"
                // gets illegal_uname_tip, while "abcd" gets invalid_email.
                if (!Utils.checkEmail(uName)) {
                    Toast.makeText(getActivity(), ResUtil.getString(getActivity(), "invalid_email"), Toast.LENGTH_SHORT).show();
                    return;
                }
                // Password length must be 6 to 20 inclusive: "abc12" (5 characters) fails and
                // "abc123" passes.
                if (TextUtils.isEmpty(pwd) || pwd.length() < 6 || pwd.length() > 20) {
                    Toast.makeText(getActivity(),
                            ResUtil.getString(getActivity(), "illegal_pwd_tip"), Toast.LENGTH_SHORT).show();
                    return;
                }
                // Registration uses account type REG, so later auto logins take the email login
                // path.
                Passport.getInstance(getActivity()).register(getActivity(), uName, pwd);
            }
        });
        return contentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Throws ClassCastException unless this fragment is nested inside a SignContainerFragment.
        SignContainerFragment container = (SignContainerFragment) getParentFragment();
        container.setBackVisibility(View.VISIBLE);
        container.setTitle(ResUtil.getString(getActivity(), "sign_up"));
        container.setLogoVisibility(View.GONE);
    }
}
