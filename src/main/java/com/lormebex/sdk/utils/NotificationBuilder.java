/*
 * Turns a PushMessage into an Android Notification with a custom layout that opens the host app
 * when tapped. build creates the base notification, buildStyle sets the icon, auto-cancel and
 * RemoteViews content, and getPendingIntent attaches the launch intent. Only the common view type
 * is handled, so any other type gives null. Layout and view ids are looked up by name at runtime
 * through ResUtil.
 */
package com.lormebex.sdk.utils;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.gump.lib.client.image.ImageFetcher;
import com.lormebex.sdk.bean.PushMessage;

public class NotificationBuilder {

    private static final String TAG = "NotificationBuilder";
	public static final int NOTIFY_STYLE_TYPE_COMMON = 1;
	public static final int NOTIFY_STYLE_TYPE_BANNER = 2;
	public static final int NOTIFY_ACTION_TYPE_WEB = 1;
	public static final int NOTIFY_ACTION_TYPE_ENTER = 2;
	
	/**
	 * Created lazily on the first getInstance call, without synchronization; the builder keeps no
	 * state of its own.
	 */
	private static NotificationBuilder instance = null;
    
    public static NotificationBuilder getInstance() {
		if (instance == null) {
			instance = new NotificationBuilder();
		}
		return instance;
	}
	
	@SuppressLint("NewApi")
	public Notification build(Context context, PushMessage message){
	    Notification notification = null;
		switch(message.viewType){
			case NOTIFY_STYLE_TYPE_COMMON:
			{
				NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
				notification = builder.build();
				buildStyle(context, notification, message);
				notification.contentIntent = getPendingIntent(context, message);
			}
			break;
		}
		return notification;
	}
	
	private PendingIntent getPendingIntent(Context context, PushMessage message){
	    Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
	    // The message id serves as the request code, so messages with different ids get distinct
	    // pending intents, and FLAG_ONE_SHOT lets each one fire once.
	    return PendingIntent.getActivity(context, message.id, intent, PendingIntent.FLAG_ONE_SHOT);
	}
	
	@SuppressLint("NewApi")
    private void buildStyle(Context context, Notification notification, PushMessage message){
        ImageFetcher fetcher = new ImageFetcher(context);
        fetcher.setStrictMode(true);
	    ApplicationInfo applicationInfo = context.getApplicationInfo();
        
	    // from API 21 on, prefer a dedicated push icon and fall back to the app icon
	    if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP){
           notification.icon = applicationInfo.icon;
	    } else {
	        notification.icon = ResUtil.getDrawableId(context, "gump_push_icon");
	        // A result of 0 is taken to mean no such drawable, so the app icon is used instead.
	        if(notification.icon == 0){
	            notification.icon = applicationInfo.icon;
	        }
	    }
        
        // Plain assignment replaces any flags set before, leaving only auto-cancel so the
        // notification is dismissed once tapped.
        notification.flags = Notification.FLAG_AUTO_CANCEL ;
        
		switch(message.viewType){
			case NOTIFY_STYLE_TYPE_COMMON:
			{
				RemoteViews view = new RemoteViews(context.getPackageName(), ResUtil.getLayoutId(context, "custom_notification"));
				notification.contentView = view;
				fillContentView(context, message, view);
			}
			break;
		}
	}
	
    private void fillContentView(Context context, PushMessage message, RemoteViews view){
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        // The icon, title and desc views of custom_notification are found by name; the icon slot
        // always shows the app icon, not the push icon.
        view.setImageViewResource(ResUtil.getId(context, "icon"), applicationInfo.icon);
        view.setTextViewText(ResUtil.getId(context, "title"), message.title);
        view.setTextViewText(ResUtil.getId(context, "desc"), message.body);
    }

}
