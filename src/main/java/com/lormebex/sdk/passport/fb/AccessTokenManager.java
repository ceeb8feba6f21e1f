/*
 * Keeps one current Facebook token in memory and mirrors it as JSON into the gump_fb_token
 * preferences. setCurrentAccessToken writes both copies, and loadCurrentAccessToken refills memory
 * from the saved JSON. After a restart, the load must run before getCurrentAccessToken returns
 * anything.
 */
package com.lormebex.sdk.passport.fb;

import android.content.Context;
import android.content.SharedPreferences;

import com.lormebex.sdk.GumpSDK;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the current Facebook token and keeps it in the preferences, so it outlives the process.
 */
public final class AccessTokenManager {

	private static final String PREFERENCE_NAME = "gump_fb_token";
	private static final String KEY_TOKEN = "current_token";
	private static AccessTokenManager instance;
	private FBAccessToken currentAccessToken;

	public static AccessTokenManager getInstance() {
		if (instance == null) {
			instance = new AccessTokenManager();
		}
		return instance;
	}

	private SharedPreferences getPreferences() {
		// Needs GumpSDK's application context to be set before any set or load.
		return GumpSDK.getApplicationContext().getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
	}

	public FBAccessToken getCurrentAccessToken() {
		return currentAccessToken;
	}

	public void setCurrentAccessToken(FBAccessToken token) {
		currentAccessToken = token;
		SharedPreferences.Editor editor = getPreferences().edit();
		try {
			if (token == null) {
				// A null token deletes the saved entry as well.
				editor.remove(KEY_TOKEN);
			} else {
				editor.putString(KEY_TOKEN, token.toJSONObject().toString());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// commit writes synchronously, so a load right after it sees the new value.
		editor.commit();
	}

	/**
	 * Reads the token saved by setCurrentAccessToken; an unreadable one counts as none.
	 */
	public void loadCurrentAccessToken() {
		String saved = getPreferences().getString(KEY_TOKEN, null);
		// Cleared first, so a parse failure leaves null rather than the previous token.
		currentAccessToken = null;
		if (saved != null) {
			try {
				currentAccessToken = FBAccessToken.createFromJSONObject(new JSONObject(saved));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
