/*
 * Shows a progress dialog while the login chosen by the "actionType" argument runs, and closes the
 * whole host activity once Passport signals a UI change. The ProgressDialog is built in onCreate
 * and returned from onCreateDialog, and onActivityCreated then dispatches the login with this
 * fragment as the callback.
 */
package com.lormebex.sdk.fragment.passport;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;

import com.lormebex.sdk.passport.Passport;
import com.lormebex.sdk.passport.UICallback;

public class LogingDialogFragment extends DialogFragment implements UICallback {

    private Passport passport;

    private ProgressDialog dialog;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        passport = Passport.getInstance(getActivity());
        if (dialog == null) {
            dialog = new ProgressDialog(getActivity());
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (dialog == null) {
            setShowsDialog(false);
        }
        return dialog;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        int actionType = getArguments().getInt("actionType");
        passport.dispatchLogin(this, actionType, this);
    }

    @Override
    public void onDestroyView() {
        // For a retained instance, clearing the dismiss message stops the dialog's teardown during
        // view destruction from sending the dismiss callback to this fragment.
        if (getDialog() != null && getRetainInstance())
            getDialog().setDismissMessage(null);
        super.onDestroyView();
    }

    @Override
    public void onNeedUIChange(boolean isNeed, Object... params) {
        if (isNeed) {
            dismiss();
            getActivity().finish();
        }
    }
}
