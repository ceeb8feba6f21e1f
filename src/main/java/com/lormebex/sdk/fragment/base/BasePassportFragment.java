package com.lormebex.sdk.fragment.base;

import android.support.v4.app.Fragment;

/**
 * Base of the sign-in screens shown in ContainerActivity.
 */
public class BasePassportFragment extends Fragment {
}
