/*
 * Wraps the private "gump" SharedPreferences file in a single shared object. It stores login
 * choices, quick-account credentials, display flags and push ids. Every setter writes with commit,
 * so the value is on disk when the call returns. The account type constants are the values stored
 * under the login type keys and compared against the action type in the login activity.
 */
package com.lormebex.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.format.DateUtils;

public class GumpPreference {
    public static final int ACCOUNT_TYPE_REG = 1;
    public static final int ACCOUNT_TYPE_QUICK_REG = 4;
    public static final int ACCOUNT_TYPE_FB = 5;
    public static final int ACCOUNT_TYPE_FB_WEB = 7;
    public static final int ACCOUNT_TYPE_VK = 6;
    private static GumpPreference preference = null;
    private static final String preferenceName = "gump";
    private SharedPreferences sp = null;

    /**
     * The context is used only to open the preferences file and is not kept.
     */
    private GumpPreference(Context context) {
        this.sp = context.getSharedPreferences(preferenceName,
                Context.MODE_PRIVATE);
    }

    /**
     * The first caller's context opens the file, and later calls reuse that object whatever
     * context they pass.
     */
    public static GumpPreference getPreference(Context context) {
        if (GumpPreference.preference == null) {
            GumpPreference.preference = new GumpPreference(context);
        }
        return GumpPreference.preference;
    }

    public String getAppId() {
        return this.sp.getString("appId", "No_value");
    }

    /**
     * -1 means no type has been stored.
     */
    public int getAutoLoginType() {
        return this.sp.getInt("login_type", -1);
    }

    public int getLastPassportType() {
        return this.sp.getInt("last_login_type", -1);
    }

    public String getQuickUName() {
        return this.sp.getString("quick_uname", "");
    }

    public String getQuickPwd() {
        return this.sp.getString("quick_pwd", "");
    }

    public void setAppId(String appId) {
        this.sp.edit().putString("appId", appId).commit();
    }

    public void setAutoLoginType(int type) {
        this.sp.edit().putInt("login_type", type).commit();
    }

    public void setQuickUName(String uname) {
        this.sp.edit().putString("quick_uname", uname).commit();
    }

    public void setQuickPwd(String pwd) {
        this.sp.edit().putString("quick_pwd", pwd).commit();
    }

    public void setLastPassportType(int type) {
        this.sp.edit().putInt("last_login_type", type).commit();
    }

    /**
     * Removes every key, so the bind flag returns to true and the exchange window becomes showable
     * again.
     */
    public void clear() {
        this.sp.edit().clear().commit();
    }

    public boolean isShowBind() {
        return this.sp.getBoolean("show_bind", true);
    }

    public void setShowBind(boolean showBind) {
        this.sp.edit().putBoolean("show_bind", showBind).commit();
    }

    public boolean isShowExchange() {
        // With no stored time, the default of 0 makes the gap huge, so the first check returns
        // true. After that it is true only once more than DateUtils.DAY_IN_MILLIS has passed.
        return System.currentTimeMillis() - this.sp.getLong("show_exchange_time", 0L) > DateUtils.DAY_IN_MILLIS;
    }

    public void setShowExchangeTime(long showExchangeTime) {
        this.sp.edit().putLong("show_exchange_time", showExchangeTime).commit();
    }

    /**
     * Each id is added after a comma with no duplicate check, so starting from empty, adding "a"
     * then "b" gives ",a,b".
     */
    public void updatePushIds(String newPushId) {
        String strPushIds = getPushIds();
        StringBuilder ss = new StringBuilder(strPushIds);
        ss.append("," + newPushId);

        this.sp.edit().putString("push_ids", ss.toString()).commit();
    }

    public String getPushIds() {
        return this.sp.getString("push_ids", "");
    }
}
