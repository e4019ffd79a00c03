/*
 * Builds and posts a notification when a broadcast with the VIEW action arrives carrying a
 * serialized Event under the "event" extra. Nothing is posted when the "is_notifications"
 * preference is false, the extra is missing or the event has no title. Tapping the notification
 * brings MainActivity to the top, reusing an existing instance and clearing the activities above
 * it. The notification id is derived from the event id.
 */
package com.dalterel.ha.obstetric.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NotificationCompat;

import com.dalterel.ha.obstetric.R;
import com.dalterel.ha.obstetric.controllers.main.MainActivity;
import com.dalterel.ha.obstetric.models.classes.Event;

public class AlertReceiver extends BroadcastReceiver {

    private static final int REQUEST_CODE_MULTIPLIER = 100000;

    private Event mEvent;
    private boolean mIsNotification;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction() != null && intent.getAction().equals(Intent.ACTION_VIEW)) {
            // Defaults to true, so notifications stay on until the preference is stored as false.
            mIsNotification = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("is_notifications", true);
            mEvent = (Event) intent.getSerializableExtra("event");
            if (mIsNotification && mEvent != null && mEvent.getTitle() != null) {
                Intent intentMain = new Intent(context, MainActivity.class);
                intentMain.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                // Each event's tap has its own request code, as its alarm has: one shared one-shot
                // intent would be used up by the first tap.
                PendingIntent pendingIntentMain = PendingIntent.getActivity(context, (int) mEvent.getId() * REQUEST_CODE_MULTIPLIER, intentMain, PendingIntent.FLAG_ONE_SHOT);
                NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
                        .setContentTitle(context.getString(R.string.app_name))
                        .setContentText(mEvent.getTitle())
                        .setTicker(mEvent.getTitle())
                        .setColor(ActivityCompat.getColor(context, R.color.colorNotificationBg))
                        .setSmallIcon(getNotificationIcon())
                        .setDefaults(Notification.DEFAULT_ALL)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(mEvent.getTitle()))
                        .setCategory(NotificationCompat.CATEGORY_ALARM)
                        .setAutoCancel(true);

                // This second setDefaults replaces the DEFAULT_ALL set above, leaving only the
                // default sound; vibration comes from the explicit pattern instead: no delay, then
                // 2000 ms of vibration.
                mBuilder.setPriority(Notification.PRIORITY_HIGH)
                        .setVisibility(Notification.VISIBILITY_PUBLIC)
                        .setDefaults(Notification.DEFAULT_SOUND)
                        .setVibrate(new long[]{0, 2000})
                        .setContentIntent(pendingIntentMain);
                NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                // Uses the same number as the tap's request code, so a second alert for the same
                // event replaces its earlier notification instead of adding another; event 3 gives
                // id 300000.
                mNotificationManager.notify((int) mEvent.getId() * REQUEST_CODE_MULTIPLIER, mBuilder.build());
            }
        }
    }

    // Changing Icon of notification according to device api version
    private int getNotificationIcon() {
        // Lollipop and later get the separate notification_icon drawable; older versions fall back
        // to the launcher icon.
        boolean useWhiteIcon = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
        return useWhiteIcon ? R.drawable.notification_icon : R.drawable.ic_launcher;
    }
}
