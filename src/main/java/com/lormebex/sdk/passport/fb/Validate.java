/*
 * Guard that throws IllegalArgumentException, naming the argument, when a string is null or empty.
 */
package com.lormebex.sdk.passport.fb;

import android.text.TextUtils;

final class Validate {

	static void notNullOrEmpty(String arg, String name) {
		if (TextUtils.isEmpty(arg)) {
			throw new IllegalArgumentException("Argument '" + name + "' cannot be null or empty");
		}
	}
}
