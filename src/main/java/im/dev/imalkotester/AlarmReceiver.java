/*
 * Posts a notification saying the level is now under the limit when the alarm set on the result or
 * current screen fires. On API 26 and later a channel is created first, because a notification
 * built there must name an existing channel.
 */
package im.dev.imalkotester;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

/**
 * Fired by the alarm set on the result and current screens: tells the user that the level is now
 * under the limit.
 */
public class AlarmReceiver extends BroadcastReceiver {

	private static final String CHANNEL_ID = "alarm";

	@Override
	public void onReceive(Context context, Intent intent) {
		NotificationManager manager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= 26) {
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
					context.getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH));
			builder = new Notification.Builder(context, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(context);
		}
		builder.setSmallIcon(R.drawable.green)
				.setContentTitle(context.getString(R.string.app_name))
				.setContentText(context.getString(R.string.allRight))
				.setAutoCancel(true);
		// The id is always 0, so a later alarm replaces the earlier notification instead of adding
		// a second one. Auto-cancel removes it when it is tapped.
		manager.notify(0, builder.getNotification());
	}
}
