package com.sytazo.plumberconnect;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the reminder alarm that MainMenu sets and posts the reminder notification. Tapping it
 * opens MainMenu marked as coming from the notification, which grants the bonus coins.
 */
public class ReminderReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Intent openMenu = new Intent(context, MainMenu.class);
		openMenu.putExtra("com.waterpipe.plumber.isfromnotification", true);
		// NEW_TASK lets the menu start from outside an activity. CLEAR_TOP closes whatever sits
		// above an existing MainMenu in that task.
		openMenu.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent and refreshes its
		// extras, so repeated reminders do not each add one.
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, openMenu, PendingIntent.FLAG_UPDATE_CURRENT);

		Notification notification = new Notification.Builder(context)
				.setSmallIcon(R.drawable.coin1)
				.setContentTitle(context.getString(R.string.app_name))
				.setContentText(context.getString(R.string.reminder_text))
				.setContentIntent(contentIntent)
				.setAutoCancel(true)
				.build();

		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// MainMenu cancels the notification by this id once the reward is granted.
		manager.notify(11101001, notification);
	}
}
