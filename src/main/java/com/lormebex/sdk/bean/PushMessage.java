/*
 * Plain mutable data holder with public fields and no behaviour; id starts at 0.
 */
package com.lormebex.sdk.bean;

public class PushMessage {

    public int id = 0;

    public String title;

    public String body;

    public String banner;

    public String link;

    public int action;

    public long timeInterval;

    public int viewType;
}
