/*
 * Posts a weekly reminder notification when it receives an ACTION_VIEW broadcast. It reads the due
 * date, status and notification switch directly from the default SharedPreferences rather than
 * from MyApplication. It derives the day within the pregnancy week through Utilities, and notifies
 * only when that day is 1, the switch is on and status is not 2. Tapping the notification opens
 * MainActivity.
 */
package com.dalterel.ha.obstetric.utils;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NotificationCompat;

import com.dalterel.ha.obstetric.R;
import com.dalterel.ha.obstetric.controllers.main.MainActivity;

import java.util.Calendar;

public class PhotoNotificationReceiver extends BroadcastReceiver {

    /**
     * Filled again on each onReceive before use, so no value carries over between broadcasts.
     */
    private Calendar dueDate;
    private int dayOfWeek;
    private int status;
    private boolean mIsNotification;

    @Override
    public void onReceive(Context context, Intent intent) {

        // An intent with no action, or any action other than ACTION_VIEW, is ignored.
        if (intent.getAction() != null) {
            if (intent.getAction().equals(Intent.ACTION_VIEW)) {
                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
                dueDate = Calendar.getInstance();
                dueDate.setTimeInMillis(sp.getLong("due_date", 0));
                dayOfWeek = Utilities.calculateDayOfWeekFromDueDate(dueDate);
                status = sp.getInt("status", 0);
                // The switch defaults to true, so reminders keep showing until is_notifications is
                // saved as false.
                mIsNotification = sp.getBoolean("is_notifications", true);
                if (mIsNotification && status != 2 && dayOfWeek == 1) {
                    // Weekly Notification
                    Intent myIntent = new Intent(context, MainActivity.class);
                    // CLEAR_TOP with SINGLE_TOP reuses a running MainActivity and closes the
                    // activities above it, instead of stacking a new copy.
                    myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    // Request code 0 with FLAG_ONE_SHOT, so this PendingIntent can be sent only
                    // once.
                    PendingIntent pendingIntent = PendingIntent
                            .getActivity(context, 0, myIntent, PendingIntent.FLAG_ONE_SHOT);

                    NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
                            .setContentTitle(context.getString(R.string.app_name))
                            .setContentText(context.getString(R.string.weekly_notification))
                            .setTicker(context.getString(R.string.weekly_notification))
                            .setColor(ActivityCompat.getColor(context, R.color.colorNotificationBg))
                            .setSmallIcon(getNotificationIcon())
                            .setDefaults(NotificationCompat.DEFAULT_ALL)
                            .setStyle(new NotificationCompat.BigTextStyle()
                                    .bigText(context.getString(R.string.weekly_notification)))
                            .setCategory(NotificationCompat.CATEGORY_ALARM)
                            .setAutoCancel(true);

                    mBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);
                    mBuilder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);

                    // This replaces the DEFAULT_ALL set above, leaving only the default sound.
                    // Vibration then comes from the explicit pattern: no delay, then 2000 ms.
                    mBuilder.setDefaults(NotificationCompat.DEFAULT_SOUND);
                    long[] pattern = {0, 2000};
                    mBuilder.setVibrate(pattern);
                    mBuilder.setContentIntent(pendingIntent);
                    NotificationManager mNotificationManager =
                            (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    // With a fixed id, a new weekly notification replaces one that is still
                    // showing instead of adding another.
                    mNotificationManager.notify(Integer.MAX_VALUE, mBuilder.build());
                }
            }

        }
    }

    /**
     * From Lollipop on, small icons are drawn as silhouettes, so the separate notification_icon
     * drawable is used there and the launcher icon on older versions.
     */
    private int getNotificationIcon() {
        boolean useWhiteIcon = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
        return useWhiteIcon ? R.drawable.notification_icon : R.drawable.ic_launcher;
    }
}
