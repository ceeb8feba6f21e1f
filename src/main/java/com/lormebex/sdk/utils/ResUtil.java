/*
 * Looks up resources by type and name in the host app's package at run time.
 */
package com.lormebex.sdk.utils;

import android.content.Context;

/**
 * 按名称查找应用包中的资源，SDK以源码或jar接入时没有自己的R类
 */
public class ResUtil {

	private static int getIdentifier(Context context, String name, String type) {
		// Returns 0 when no such resource exists.
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	public static int getLayoutId(Context context, String name) {
		return getIdentifier(context, name, "layout");
	}

	public static int getId(Context context, String name) {
		return getIdentifier(context, name, "id");
	}

	public static int getDrawableId(Context context, String name) {
		return getIdentifier(context, name, "drawable");
	}

	public static String getString(Context context, String name) {
		// A missing string name gives id 0, which getString rejects with
		// Resources.NotFoundException.
		return context.getString(getIdentifier(context, name, "string"));
	}
}
