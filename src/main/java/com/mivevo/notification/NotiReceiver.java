package com.mivevo.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.mivevo.cappuccino.Cappuccino;
import com.mivevo.cappuccino.R;

/**
 * Posts the notification of a cooking alarm set by NotiManager (on the cooking channel); a tap on
 * it opens the game.
 */
public class NotiReceiver extends BroadcastReceiver {

	public static final String ACTION = "com.mivevo.cappuccino.COOK_ALARM";
	public static final String EXTRA_MESSAGE = "message";
	static final String CHANNEL = "cooking";

	@Override
	public void onReceive(Context context, Intent intent) {
		NotificationManager notiMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= 26) {
			notiMgr.createNotificationChannel(new NotificationChannel(CHANNEL,
					context.getString(R.string.noti_03), NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(context, CHANNEL);
		} else {
			builder = new Notification.Builder(context);
		}

		Intent game = new Intent(context, Cappuccino.class);
		game.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);

		builder.setSmallIcon(R.drawable.icon)
				.setContentTitle(context.getString(R.string.app_name))
				.setContentText(intent.getStringExtra(EXTRA_MESSAGE))
				.setAutoCancel(true)
				.setContentIntent(PendingIntent.getActivity(context, 0, game, PendingIntent.FLAG_IMMUTABLE));

		// one notification an alarm: the same chef's same alarm replaces its last one
		notiMgr.notify(intent.getDataString().hashCode(), builder.build());
	}
}
