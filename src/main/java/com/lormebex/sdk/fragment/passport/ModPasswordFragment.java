/*
 * Lets the user either change a password using the old one or reset it to a new one, checking the
 * input locally before passing it to Passport with this fragment as the callback. onCreateView
 * binds the fields, and onActivityCreated prefills the username from stored preferences and
 * attaches both button handlers. When Passport signals a UI change, the hideTitleBar flag decides
 * where the user goes next: back down the back stack when the screen was pushed from the sign-in
 * choice screen, otherwise to a fresh sign-in container.
 */
package com.lormebex.sdk.fragment.passport;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.lormebex.sdk.GumpPreference;
import com.lormebex.sdk.fragment.base.BasePassportFragment;
import com.lormebex.sdk.passport.Passport;
import com.lormebex.sdk.passport.UICallback;
import com.lormebex.sdk.utils.ResUtil;
import com.lormebex.sdk.utils.Utils;

public class ModPasswordFragment extends BasePassportFragment implements UICallback {


    private EditText etUser, etOldPwd, etNewPwd;
    private Button btnSubmit, btnReset;

    private View titleBar;

    /**
     * Set by the creator before the fragment is attached; SignChoiceFragment sets it to true when
     * pushing this screen onto its back stack, which both hides the title bar and makes
     * onNeedUIChange pop instead of replace.
     */
    public boolean hideTitleBar = false;


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        int autoLoginType = GumpPreference.getPreference(getActivity()).getAutoLoginType();
        // The username is prefilled only when the stored auto-login type is ACCOUNT_TYPE_REG;
        // otherwise the field starts empty.
        if (autoLoginType == GumpPreference.ACCOUNT_TYPE_REG) {
            String username = GumpPreference.getPreference(getActivity()).getQuickUName();
            etUser.setText(username);
        }

        titleBar.setVisibility(hideTitleBar ? View.GONE : View.VISIBLE);
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String uName = etUser.getText().toString();
                String oldPwd = etOldPwd.getText().toString();
                String newPwd = etNewPwd.getText().toString();
                // Checks run in order and stop at the first failure with a toast: username of at
                // least 4 characters, then a valid email per Utils.checkEmail, then both passwords
                // 6 to 20 characters long.
                if (TextUtils.isEmpty(uName) || uName.length() < 4) {
                    Toast.makeText(getActivity(),
                            ResUtil.getString(getActivity(), "illegal_uname_tip"), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!Utils.checkEmail(uName)) {
                    Toast.makeText(getActivity(), ResUtil.getString(getActivity(), "invalid_email"), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!checkPwd(oldPwd) || !checkPwd(newPwd)) {
                    Toast.makeText(getActivity(),
                            ResUtil.getString(getActivity(), "illegal_pwd_tip"), Toast.LENGTH_SHORT).show();
                    return;
                }
                Passport.getInstance(getActivity()).modPassword(getActivity(), uName, oldPwd, newPwd, ModPasswordFragment.this);
            }
        });
        btnReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reset needs no old password, so only the username and the new password are
                // checked, with the same rules and order as submit.
                String uName = etUser.getText().toString(), newPwd = etNewPwd.getText().toString();
                if (TextUtils.isEmpty(uName) || uName.length() < 4) {
                    Toast.makeText(getActivity(),
                            ResUtil.getString(getActivity(), "illegal_uname_tip"), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!Utils.checkEmail(uName)) {
                    Toast.makeText(getActivity(), ResUtil.getString(getActivity(), "invalid_email"), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!checkPwd(newPwd)) {
                    Toast.makeText(getActivity(),
                            ResUtil.getString(getActivity(), "illegal_pwd_tip"), Toast.LENGTH_SHORT).show();
                    return;
                }
                Passport.getInstance(getActivity()).resetPwd(getActivity(), uName, newPwd, ModPasswordFragment.this);
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View contentView = inflater.inflate(ResUtil.getLayoutId(getActivity(), "fragment_mod_password"), container, false);
        etUser = (EditText) contentView.findViewById(ResUtil.getId(getActivity(), "username"));
        etOldPwd = (EditText) contentView.findViewById(ResUtil.getId(getActivity(), "old_pwd"));
        etNewPwd = (EditText) contentView.findViewById(ResUtil.getId(getActivity(), "new_pwd"));
        btnSubmit = (Button) contentView.findViewById(ResUtil.getId(getActivity(), "submit"));
        btnReset = (Button) contentView.findViewById(ResUtil.getId(getActivity(), "reset"));
        titleBar = contentView.findViewById(ResUtil.getId(getActivity(), "title_bar"));
        // The title bar's back button is always hidden, whatever hideTitleBar says.
        titleBar.findViewById(ResUtil.getId(getActivity(), "btn_back")).setVisibility(View.GONE);
        return contentView;
    }

    /**
     * Accepts lengths 6 to 20 inclusive: "abc12" (5) fails, "abc123" (6) passes, and a
     * 21-character string fails; null or empty fails first.
     */
    private boolean checkPwd(String pwd) {
        return !(TextUtils.isEmpty(pwd) || pwd.length() < 6 || pwd.length() > 20);
    }

    @Override
    public void onNeedUIChange(boolean isNeed, Object... params) {
        if (isNeed) {
            // When pushed from SignChoiceFragment the previous screen sits on the back stack, so
            // popping returns to it; otherwise, as when opened from AutoLoginFragment, login_root
            // is replaced with a new sign-in container.
            if(hideTitleBar){
                getFragmentManager().popBackStack();
            }else {
                getFragmentManager().beginTransaction().replace(ResUtil.getId(getActivity(), "login_root"),
                        new SignContainerFragment())
                        .commit();
            }
        }
    }
}
