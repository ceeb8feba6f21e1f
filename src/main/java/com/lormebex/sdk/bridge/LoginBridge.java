/*
 * Contract for a pluggable login provider: init prepares it, refreshContext supplies the current
 * Activity, and login starts sign-in.
 */
package com.lormebex.sdk.bridge;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

public interface LoginBridge {

    void init(Activity context);

    void refreshContext(Activity context);

    boolean handleActivityResult(int requestCode, int resultCode, Intent data);

    void login(Fragment fragment, boolean showProgress);

    void interruptAutoLogin(boolean interrupt);
}
