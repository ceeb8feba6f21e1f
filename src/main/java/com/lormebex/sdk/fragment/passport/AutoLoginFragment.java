/*
 * Shows the automatic-login screen and starts the login passed in by the host, giving the user two
 * ways out. onCreate fetches the shared Passport, onCreateView inflates the layout and wires the
 * switch-user and change-password links, and onActivityCreated, which Android runs after both,
 * reads the action type and dispatches the login with this fragment as its UI callback. Either
 * link first calls Passport.interruptAutoLogin and then swaps the login_root container for the
 * sign-in or password screen. onNeedUIChange swaps in the sign-in screen when Passport asks for
 * it.
 */
package com.lormebex.sdk.fragment.passport;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lormebex.sdk.fragment.base.BasePassportFragment;
import com.lormebex.sdk.passport.Passport;
import com.lormebex.sdk.passport.UICallback;
import com.lormebex.sdk.utils.ResUtil;

public class AutoLoginFragment extends BasePassportFragment implements UICallback {

    private Passport passport;

    private TextView tvChgePwd;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // 拉起自动登录
        int actionType = getArguments().getInt("actionType");
        tvChgePwd.setVisibility(View.VISIBLE);
        passport.dispatchLogin(this, actionType, this);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        passport = Passport.getInstance(getActivity());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View contentView = inflater.inflate(ResUtil.getLayoutId(getActivity(), "fragment_loging"), container, false);

        TextView tvChgeUser = (TextView) contentView.findViewById(ResUtil.getId(getActivity(), "switch_user"));
        tvChgePwd = (TextView) contentView.findViewById(ResUtil.getId(getActivity(), "change_pwd"));
        tvChgeUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Passport.interruptAutoLogin();
                getFragmentManager().beginTransaction().
                        replace(ResUtil.getId(getActivity(), "login_root"),
                                Fragment.instantiate(getActivity(), SignContainerFragment.class.getName()))
                        .commit();
            }
        });
        tvChgePwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Passport.interruptAutoLogin();
                getFragmentManager().beginTransaction().
                        replace(ResUtil.getId(getActivity(), "login_root"),
                                Fragment.instantiate(getActivity(), ModPasswordFragment.class.getName()))
                        .commit();
            }
        });
        return contentView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Passport gets the first chance at the result; only results it reports as not handled
        // reach the default Fragment handling.
        if (!passport.onActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onNeedUIChange(boolean isNeed, Object... params) {
        // The isVisible check skips the swap when this fragment is not added and shown, for
        // example after a link has already replaced it, so no transaction is started from a
        // fragment that has left the screen.
        if (isNeed && isVisible()) {
            getFragmentManager().beginTransaction().
                    replace(ResUtil.getId(getActivity(), "login_root"),
                            Fragment.instantiate(getActivity(), SignContainerFragment.class.getName()))
                    .commit();
        }
    }
}
