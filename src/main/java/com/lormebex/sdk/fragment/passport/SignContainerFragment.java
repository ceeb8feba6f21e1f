/*
 * Provides the shared sign-in frame: a title bar with a back button, a title and a logo, plus a
 * child container that first holds SignChoiceFragment. Children adjust the frame through the
 * public setters and push screens onto this fragment's child back stack, which the back button
 * pops. Activity results reaching this fragment are passed to the sign-choice child.
 */
package com.lormebex.sdk.fragment.passport;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lormebex.sdk.fragment.base.BasePassportFragment;
import com.lormebex.sdk.utils.ResUtil;

public class SignContainerFragment extends BasePassportFragment {

    public static final String FRAGMENT_TAG = "sign_container";

    private TextView tvTitle;
    private ImageView btnBack, imLog;
    private SignChoiceFragment signChoiceFragment;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View contentView = inflater.inflate(ResUtil.getLayoutId(getActivity(), "fragment_container"), container, false);
        btnBack = (ImageView) contentView.findViewById(ResUtil.getId(getActivity(), "btn_back"));
        tvTitle = (TextView) contentView.findViewById(ResUtil.getId(getActivity(), "title"));
        imLog = (ImageView) contentView.findViewById(ResUtil.getId(getActivity(), "log"));
        return contentView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Popping the child back stack undoes the last pushed screen, such as sign-up or password
        // change; with nothing pushed, the pop does nothing.
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getChildFragmentManager().popBackStack();
            }
        });
        // Added only on first creation. After a restore, the child fragment manager re-adds its
        // saved child, and adding here again would stack a duplicate, so it is found by its tag.
        if (savedInstanceState == null) {
            signChoiceFragment = new SignChoiceFragment();
            getChildFragmentManager().beginTransaction().add(ResUtil.getId(getActivity(), "container"), signChoiceFragment, "sign_choice").commit();
        } else {
            signChoiceFragment = (SignChoiceFragment) getChildFragmentManager().findFragmentByTag("sign_choice");
        }
    }

    /**
     * The setters touch views bound in onCreateView, so they only work once the view exists;
     * SignChoiceFragment calls them from its own onActivityCreated.
     */
    public void setBackVisibility(int visible) {
        btnBack.setVisibility(visible);
    }

    public void setLogoVisibility(int visible) {
        imLog.setVisibility(visible);
    }

    public void setLogo(int drawableId) {
        imLog.setImageResource(drawableId);
    }

    public void setTitle(String title) {
        tvTitle.setText(title);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results go only to the sign-choice child, not to super; the field is set on first
        // creation or found again by its tag after a restore.
        signChoiceFragment.onActivityResult(requestCode, resultCode, data);
    }
}
