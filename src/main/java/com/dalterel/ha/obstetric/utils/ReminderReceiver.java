/*
 * Posts a reminder notification when an ACTION_VIEW broadcast arrives carrying a serialized
 * Reminder under the "reminder" extra, and switches off reminders that do not repeat once they
 * have fired. The "is_notifications" preference, read with a default of true, picks the path. When
 * it is on, today's weekday is checked against the reminder's seven day flags before notifying.
 * When it is off, nothing is shown, but a one-time reminder is still turned off. Turning a
 * reminder off goes through Utilities.handleReminder with Operation.UPDATE.
 */
package com.dalterel.ha.obstetric.utils;

import android.app.Notification;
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
import com.dalterel.ha.obstetric.models.classes.Enum.Operation;
import com.dalterel.ha.obstetric.models.classes.Reminder;

import java.util.Calendar;

public class ReminderReceiver extends BroadcastReceiver {

    /**
     * Working state for a single onReceive call; each path sets these before reading them, so no
     * value from an earlier broadcast is relied on.
     */
    private boolean mIsNotification;
    private Reminder mReminder;
    private int mDayOfWeek;
    private boolean mIsRepeat;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts with any other action, or with no action, are ignored.
        if (intent.getAction() != null && intent.getAction().equals(Intent.ACTION_VIEW)) {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

            // Check if the user turn on the notification
            mIsNotification = sharedPreferences.getBoolean("is_notifications", true);

            if (mIsNotification) {

                if (intent.getExtras() != null) {
                    mReminder = (Reminder) intent.getSerializableExtra("reminder");
                    // Calendar numbers Sunday as 1 through Saturday as 7, while the flags array
                    // runs from Monday at index 0 to Sunday at index 6, hence the explicit switch
                    // below.
                    mDayOfWeek = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);

                    // A reminder repeats if any weekday flag is set; with every flag false it is a
                    // one-time reminder. Example: flags with only index 2 true make mIsRepeat
                    // true.
                    mIsRepeat = false;
                    for (int i = 0; i < mReminder.getDayOfWeeks().length; i++) {
                        mIsRepeat |= mReminder.getDayOfWeeks()[i];
                    }

                    // From here mIsNotification means "today is a flagged day". Example: a
                    // reminder flagged only for Wednesday (index 2) that fires on a Thursday reads
                    // index 3, gets false, and posts nothing.
                    switch (mDayOfWeek) {
                        case Calendar.MONDAY:
                            mIsNotification = mReminder.getDayOfWeeks()[0];
                            break;
                        case Calendar.TUESDAY:
                            mIsNotification = mReminder.getDayOfWeeks()[1];
                            break;
                        case Calendar.WEDNESDAY:
                            mIsNotification = mReminder.getDayOfWeeks()[2];
                            break;
                        case Calendar.THURSDAY:
                            mIsNotification = mReminder.getDayOfWeeks()[3];
                            break;
                        case Calendar.FRIDAY:
                            mIsNotification = mReminder.getDayOfWeeks()[4];
                            break;
                        case Calendar.SATURDAY:
                            mIsNotification = mReminder.getDayOfWeeks()[5];
                            break;
                        case Calendar.SUNDAY:
                            mIsNotification = mReminder.getDayOfWeeks()[6];
                            break;
                        default:
                            break;
                    }

                    // A one-time reminder always notifies; a repeating one notifies only on its
                    // flagged days. The single | evaluates both operands but gives the same result
                    // as ||.
                    if (!mIsRepeat | mIsNotification) {
                        // Send to notification
                        Intent resultIntent = new Intent(context, MainActivity.class);
                        // CLEAR_TOP with SINGLE_TOP brings an existing MainActivity forward,
                        // dropping activities above it, rather than starting another instance.
                        resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        // The reminder's own request code, as its alarm has: one shared one-shot
                        // intent would be used up by the first tap.
                        PendingIntent resultPendingIntent = PendingIntent.getActivity(context, (int) mReminder.getId(), resultIntent, PendingIntent.FLAG_ONE_SHOT);
                        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context);
                        notificationBuilder.setContentTitle(context.getString(R.string.app_name));
                        notificationBuilder.setContentText(mReminder.getTitle());
                        notificationBuilder.setTicker(mReminder.getTitle());
                        notificationBuilder.setColor(ActivityCompat.getColor(context, R.color.colorNotificationBg));
                        // The icon depends on the platform level; see getNotificationIcon.
                        notificationBuilder.setSmallIcon(getNotificationIcon());
                        notificationBuilder.setDefaults(Notification.DEFAULT_ALL);
                        notificationBuilder.setStyle(new NotificationCompat.BigTextStyle()
                                .bigText(mReminder.getTitle()));
                        notificationBuilder.setCategory(Notification.CATEGORY_ALARM);
                        notificationBuilder.setAutoCancel(true);
                        notificationBuilder.setPriority(Notification.PRIORITY_HIGH);
                        notificationBuilder.setVisibility(Notification.VISIBILITY_PUBLIC);
                        // setDefaults replaces the DEFAULT_ALL set above, so only the default
                        // sound stays; vibration comes from the explicit pattern on the next line:
                        // no delay, then 2000 ms.
                        notificationBuilder.setDefaults(Notification.DEFAULT_SOUND);
                        notificationBuilder.setVibrate(new long[]{0, 2000});
                        notificationBuilder.setContentIntent(resultPendingIntent);
                        NotificationManager notificationManager = (NotificationManager)
                                context.getSystemService(Context.NOTIFICATION_SERVICE);
                        // Using the reminder id as the notification id means a later firing of the
                        // same reminder replaces its earlier notification rather than adding a
                        // second one.
                        notificationManager.notify((int) mReminder.getId(), notificationBuilder.build());

                        // A one-time reminder is saved as off only after its notification is
                        // posted, so it is no longer treated as active.
                        if (!mIsRepeat) {
                            mReminder.setIsOn(false);
                            Utilities.handleReminder(context, Operation.UPDATE, mReminder);
                        }

                    }

                }

            } else {
                // With notifications disabled nothing is shown, but a one-time reminder is still
                // switched off, just as if it had notified.
                mReminder = (Reminder) intent.getSerializableExtra("reminder");
                mDayOfWeek = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);

                mIsRepeat = false;
                for (int i = 0; i < mReminder.getDayOfWeeks().length; i++) {
                    mIsRepeat |= mReminder.getDayOfWeeks()[i];
                }

                if (!mIsRepeat) {
                    mReminder.setIsOn(false);
                    Utilities.handleReminder(context, Operation.UPDATE, mReminder);
                }

            }

        }
    }

    /**
     * Returns notification_icon on API 21 (Lollipop) and later, and ic_launcher on older versions.
     */
    private int getNotificationIcon() {
        boolean useWhiteIcon = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
        return useWhiteIcon ? R.drawable.notification_icon : R.drawable.ic_launcher;
    }

}
