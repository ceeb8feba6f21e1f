/*
 * Holds a Facebook access token string, its application id and an expiry instant, where no expiry
 * means the token never expires. Instances are immutable. They travel as a Parcel, as a versioned
 * JSONObject, or are built from an underscore-joined string whose second part is a lifetime in
 * seconds. The static current-token accessors delegate to the AccessTokenManager singleton, which
 * FBLoginHandler.logout clears by passing null.
 */
package com.lormebex.sdk.passport.fb;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public final class FBAccessToken implements Parcelable {
	private final String token;
	private final String applicationId;
	private final Date expires;
	private static final String VERSION_KEY = "version";
	private static final String EXPIRES_AT_KEY = "expires_at";
	private static final String TOKEN_KEY = "token";
	private static final String APPLICATION_ID_KEY = "application_id";
	private static final int CURRENT_JSON_FORMAT = 1;
	/**
	 * Long.MAX_VALUE milliseconds is the far end of Date's range, so a token with this expiry
	 * never reports isExpired.
	 */
	private static final Date MAX_DATE = new Date(Long.MAX_VALUE);
	private static final Date DEFAULT_EXPIRATION_TIME = MAX_DATE;

	public static final Creator<FBAccessToken> CREATOR = new Creator<FBAccessToken>() {
		public FBAccessToken createFromParcel(Parcel source) {
			return new FBAccessToken(source);
		}

		public FBAccessToken[] newArray(int size) {
			return new FBAccessToken[size];
		}
	};

	public FBAccessToken(String accessToken, String applicationId, @Nullable Date expirationTime) {
		Validate.notNullOrEmpty(accessToken, "accessToken");
		Validate.notNullOrEmpty(applicationId, "applicationId");
		// A null expiry becomes MAX_DATE, so expires is never null afterwards; equals, hashCode,
		// toJSONObject and writeToParcel all dereference it without checking.
		this.expires = expirationTime == null ? DEFAULT_EXPIRATION_TIME : expirationTime;
		this.token = accessToken;
		this.applicationId = applicationId;
	}

	public static FBAccessToken getCurrentAccessToken() {
		return AccessTokenManager.getInstance().getCurrentAccessToken();
	}

	public static void setCurrentAccessToken(FBAccessToken accessToken) {
		AccessTokenManager.getInstance().setCurrentAccessToken(accessToken);
	}

	public String getToken() {
		return this.token;
	}

	public Date getExpires() {
		return this.expires;
	}

	public String getApplicationId() {
		return this.applicationId;
	}

	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("{AccessToken");
		builder.append(" token:").append(this.tokenToString());

		builder.append("}");
		return builder.toString();
	}

	public boolean equals(Object other) {
		boolean equal = true;
		if (this != other) {
			if (!(other instanceof FBAccessToken)) {
				equal = false;
			} else {
				FBAccessToken o = (FBAccessToken) other;
				if (!(this.expires.equals(o.expires) && this.token.equals(o.token) && (this.applicationId != null ? this.applicationId
						.equals(o.applicationId) : o.applicationId == null))) {
					equal = false;
				}
			}
		}

		return equal;
	}

	public int hashCode() {
		// 527 is 17 * 31, so the hash is ((e + 527) * 31 + t) * 31 + a for expiry hash e, token
		// hash t and app id hash a, with a null app id counting as 0.
		int result = (this.expires.hashCode() + 527) * 31;
		result = (result + this.token.hashCode()) * 31;
		return result + (this.applicationId == null ? 0 : this.applicationId.hashCode());
	}

	public boolean isExpired() {
		// Strictly after, so at the exact expiry millisecond the token still counts as valid.
		return (new Date()).after(expires);
	}

	JSONObject toJSONObject() throws JSONException {
		JSONObject jsonObject = new JSONObject();
		jsonObject.put(VERSION_KEY, CURRENT_JSON_FORMAT);
		jsonObject.put(TOKEN_KEY, token);
		jsonObject.put(EXPIRES_AT_KEY, expires.getTime());
		jsonObject.put(APPLICATION_ID_KEY, applicationId);
		return jsonObject;
	}

	static FBAccessToken createFromJSONObject(JSONObject jsonObject) throws JSONException {
		int version = jsonObject.getInt(VERSION_KEY);
		// Only versions above CURRENT_JSON_FORMAT are refused; any lower number is read with the
		// current layout, and a missing key makes getInt, getString or getLong throw
		// JSONException.
		if (version > CURRENT_JSON_FORMAT) {
			throw new FacebookException("Unknown AccessToken serialization format.");
		} else {
			String token = jsonObject.getString(TOKEN_KEY);
			Date expiresAt = new Date(jsonObject.getLong(EXPIRES_AT_KEY));
			String applicationId = jsonObject.getString(APPLICATION_ID_KEY);

			return new FBAccessToken(token, applicationId, expiresAt);
		}
	}

	public static FBAccessToken createAccessTokenFromString(String sourceStr,String appId) throws FacebookException {
		if (TextUtils.isEmpty(sourceStr)) {
			throw new FacebookException();
		}
		
		// Only the first two underscore segments are used: "abc_3600" gives token "abc" expiring
		// one hour from now, while "abc_x" makes getStringAsDate return null, so the constructor
		// falls back to MAX_DATE.
		String[] tokenData = sourceStr.split("_");
		if (tokenData.length <=1) {
			throw new FacebookException();
		}
		String token = tokenData[0];
		Date expires = getStringAsDate(tokenData[1], new Date());

		return new FBAccessToken(token, appId, expires);
	}

	private String tokenToString() {
		return this.token == null ? "null" : this.token;
	}

	public static Date getStringAsDate(String longStr,Date dateBase) {
		Date date = null;
		if(!TextUtils.isEmpty(longStr)){
			long seconds;
			try {
				seconds = Long.parseLong(longStr);
			} catch (NumberFormatException e) {
				return date;
			}

			// Zero seconds means no expiry; otherwise the seconds are added to dateBase as
			// milliseconds, so "60" with a base of 1,000,000 ms gives 1,060,000 ms. Empty or
			// non-numeric input returns null.
			date = seconds == 0L ? new Date(Long.MAX_VALUE) : new Date(dateBase.getTime() + 1000L * seconds);
		}
		return date;
	}

	FBAccessToken(Parcel parcel) {
		// Reads in the same order writeToParcel writes: expiry millis, token, then application id;
		// changing one order without the other swaps the fields.
		this.expires = new Date(parcel.readLong());
		this.token = parcel.readString();
		this.applicationId = parcel.readString();
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(this.expires.getTime());
		dest.writeString(this.token);
		dest.writeString(this.applicationId);
	}
}
