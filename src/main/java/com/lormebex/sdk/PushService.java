/*
 * Polls for push messages on one scheduled thread. Each run fetches messages through
 * PushFetchService, posts a notification for each one that can be built, records its id, sends an
 * ack ping and then schedules itself again. The delay starts at 15 minutes and takes the
 * timeInterval of the last message in each batch. START_STICKY asks the system to recreate the
 * service after it is killed, and onDestroy stops the executor.
 */
package com.lormebex.sdk;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.lormebex.sdk.bean.PushMessage;
import com.lormebex.sdk.rest.client.RequestEntityImplJSON;
import com.lormebex.sdk.rest.client.Response;
import com.lormebex.sdk.service.PushFetchService;
import com.lormebex.sdk.utils.Logger;
import com.lormebex.sdk.utils.NotificationBuilder;
import com.lormebex.sdk.utils.Utils;

import java.util.List;
import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class PushService extends Service {

	private NotificationManager nm;

	private ScheduledExecutorService ses = Executors.newSingleThreadScheduledExecutor();

	/**
	 * Milliseconds: 15 * 60 * 1000 = 900000, i.e. 15 minutes.
	 */
	private long timeInterval = 15 * 60 * 1000l;

	/**
	 * The task schedules itself again at its end instead of running at a fixed rate, so the delay
	 * can change between runs.
	 */
	TimerTask pushTask = new TimerTask() {
		@Override
		public void run() {
			PushFetchService fetchService = new PushFetchService(getApplicationContext());
			List<PushMessage> messages = fetchService.getData();
			if (messages != null) {
				NotificationBuilder builder = new NotificationBuilder();
				for (PushMessage msg : messages) {
					// only the last message's timeInterval will take effect, normally the frequency of notification request will be the same
					timeInterval = msg.timeInterval;
					// only built notifications will be sent
					Notification notification = builder.build(getApplicationContext(), msg);
					if (notification != null) {
						try {
							// The notification id is msg.id + 1, so a later message with the same
							// id replaces the earlier notification.
							nm.notify(msg.id + 1, notification);
							// record msg id
							GumpPreference.getPreference(getApplicationContext()).updatePushIds(msg.id + "");
							// track the push notification is receiving by your device
							pushTrack();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
			ses.schedule(pushTask, timeInterval, TimeUnit.MILLISECONDS);
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		// The first poll runs after one full interval, not at once; nm is set long before it
		// fires.
		ses.schedule(pushTask, timeInterval, TimeUnit.MILLISECONDS);
		nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@Override
	public void onDestroy() {
		// shutdownNow drops the pending run, which ends the self-rescheduling loop.
		ses.shutdownNow();
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The intent is ignored; all work comes from the schedule set in onCreate.
		return Service.START_STICKY;
	}

	/**
	 * track the push notification is receiving by your device
	 */
	private void pushTrack() {
		// Fire-and-forget ack on a new thread; the path carries its own query string, and the
		// status is only logged.
		new Thread() {
			@Override
			public void run() {
				DefaultRESTClient client = DefaultRESTClient.create("https://pb.tracking.example");
				client.setRequestEntity(new RequestEntityImplJSON());
				Response resp = client
						.path("ping?app=sdk&stream=sce")
						.query("sdk_app_id", GumpSDK.appId)
						.query("event", "push_ack")
						.query("device_id", Utils.getDeviceId(getApplicationContext()))
						.post();
				Logger.d("Gump PushService", "ping?app=sdk&stream=sce," + resp.getHttpStatus());
			}
		}.start();
	}
}
