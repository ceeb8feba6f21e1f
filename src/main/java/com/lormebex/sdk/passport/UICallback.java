/*
 * Passport only ever passes true and no params.
 */
package com.lormebex.sdk.passport;

/**
 * Tells the screen that started a passport call whether it has to give way (isNeed true).
 */
public interface UICallback {
    void onNeedUIChange(boolean isNeed, Object... params);
}
