/*
 * Drives My Journey under Robolectric: each test sets the due date, birthday or status on
 * MyApplication's singleton, builds MainActivity first and then the screen under test, and checks
 * files in the app's private images folder, started intents, dialogs and alarms. Work that ends
 * off the main thread (thumbnail loading, video making, feedback sending) is awaited by the
 * polling waitFor, which both sleeps and moves the main looper's clock on. Photos are one-colour
 * JPEGs, so a thumbnail's centre pixel tells which file it shows. Broadcasts are sent directly and
 * the main looper idled, so receivers run before the assertions.
 */
package com.dalterel.ha.obstetric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.dalterel.ha.obstetric.controllers.main.MainActivity;
import com.dalterel.ha.obstetric.controllers.main.home.MyJourneyActivity;
import com.dalterel.ha.obstetric.controllers.main.home.ViewMyJourneyPhotoActivity;
import com.dalterel.ha.obstetric.controllers.main.home.ViewVideoActivity;
import com.dalterel.ha.obstetric.models.classes.Alert;
import com.dalterel.ha.obstetric.models.classes.Enum;
import com.dalterel.ha.obstetric.models.classes.Event;
import com.dalterel.ha.obstetric.models.classes.Reminder;
import com.dalterel.ha.obstetric.models.classes.Type;
import com.dalterel.ha.obstetric.utils.MyApplication;
import com.dalterel.ha.obstetric.utils.PhotoNotificationReceiver;
import com.dalterel.ha.obstetric.utils.Utilities;

import org.bytedeco.javacv.FFmpegFrameGrabber;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * J39-J43: My Journey's photos, video and rating (the screen is started by its own intent until
 * the home section comes in), the weekly photo notification and the alarms set again on boot.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyJourneyTest {

    /**
     * RED and BLUE differ by 190 in both the red and blue channels, the two channels near()
     * compares, so a JPEG's small colour shifts never make one pass for the other.
     */
    private static final int RED = Color.rgb(220, 30, 30);
    private static final int BLUE = Color.rgb(30, 30, 220);

    /**
     * The Robolectric application, used for files, permissions, broadcasts and system services.
     */
    private Application mApp;
    /**
     * The app's singleton, whose due date, birthday and status setters pick the pregnancy or baby
     * weeks shown.
     */
    private MyApplication myApplication;

    @Before
    public void startStandIn() throws Exception {
        // StandIn.start() runs before any activity is built in every test.
        StandIn.start();
        mApp = RuntimeEnvironment.getApplication();
        myApplication = MyApplication.getInstance();
    }

    /** A due date that makes today day 1 of pregnancy week `week`. */
    private static Calendar dueDateForWeek(int week) {
        Calendar dueDate = Calendar.getInstance();
        // For week 3 the offset is getAddDaysToLmp() minus 14, so the due date lies two whole
        // weeks less ahead than that offset; week 1 adds the offset unchanged.
        dueDate.add(Calendar.DAY_OF_YEAR, MyApplication.getAddDaysToLmp() - (week - 1) * 7);
        return dueDate;
    }

    /** The app's start, then My Journey. */
    private MyJourneyActivity openMyJourney() {
        // MainActivity is built first so the app's start work runs, and it serves as the context
        // of My Journey's intent.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        return Robolectric.buildActivity(MyJourneyActivity.class, new Intent(main, MyJourneyActivity.class)).setup().get();
    }

    private static <T extends android.view.View> T view(Activity activity, String name) {
        // Views are found by resource name, e.g. "layout_2" or "photo_3"; the result is cast to
        // whatever view type the caller assigns it to.
        return activity.findViewById(activity.getResources().getIdentifier(name, "id", activity.getPackageName()));
    }

    private static String text(Activity activity, String name) {
        // The caller must name a TextView, or the cast fails.
        return ((TextView) view(activity, name)).getText().toString();
    }

    /** A small one-colour JPEG, as a photo picker or camera hands it over. */
    private File photo(File file, int color) throws Exception {
        // 64 by 48 pixels, filled with one colour, so any pixel of the decoded thumbnail gives
        // that colour back.
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // JPEG at quality 90 shifts colours slightly, which near() allows for.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The file is returned so it can be passed straight into a Uri.
        return file;
    }

    /**
     * Picasso, OkHttp and AsyncTask answer on their own threads, Picasso after a delay of the
     * looper's clock: runs the main looper and moves its clock on with the time until done.
     */
    private static void waitFor(Callable<Boolean> done) throws Exception {
        // Up to 3000 rounds of 20 ms, about 60 seconds of real time and 60 seconds of looper
        // clock, before giving up.
        for (int i = 0; i < 3000; i++) {
            if (done.call()) {
                return;
            }
            // idleFor runs due main-looper tasks and moves its clock 20 ms on, so delayed posts
            // come due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            // The real sleep gives worker threads time to finish and post back.
            Thread.sleep(20);
        }
        throw new AssertionError("not done in time");
    }

    /** The centre colour of a slot's thumbnail, or null while it shows none. */
    private static Integer thumbnailColor(Activity activity, int slot) {
        ImageView photo = view(activity, "photo_" + slot);
        // A thumbnail that is still loading or was cleared holds no BitmapDrawable, which gives
        // null.
        if (!(photo.getDrawable() instanceof BitmapDrawable)) {
            return null;
        }
        Bitmap bitmap = ((BitmapDrawable) photo.getDrawable()).getBitmap();
        // The centre pixel, so any edges or scaling of the image do not matter.
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    private static boolean near(Integer color, int expected) {
        // Green is not compared; red and blue must each be within 23 of the expected value, and
        // null never matches.
        return color != null && Math.abs(Color.red(color) - Color.red(expected)) < 24 && Math.abs(Color.blue(color) - Color.blue(expected)) < 24;
    }

    private static int holder(Activity activity, int slot) {
        // The shadow tells which drawable resource the holder image was made from, so the test
        // compares resource ids, not pixels.
        return shadowOf(((ImageView) view(activity, "photo_holder_" + slot)).getDrawable()).getCreatedFromResId();
    }

    /** Picks "Photo library" in the slot's or the viewer's picker and answers with the photo. */
    private void pickFromLibrary(Activity activity, File photo) {
        // Item 0 of the picker dialog is the photo library.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // The picker starts a chooser whose EXTRA_INTENT carries the GET_CONTENT request.
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        Intent pick = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // The result is delivered against the chooser intent, the one started for a result, with
        // the photo's file Uri as its data.
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
    }

    @Test
    public void j39WeekPhotoAddedReplacedAndDeleted() throws Exception {
        // Today is day 1 of week 3, so slots 1 to 3 are pregnancy weeks.
        myApplication.setDueDate(dueDateForWeek(3));
        MyJourneyActivity journey = openMyJourney();

        // The three pregnancy weeks so far; the next slot is not in use yet.
        assertEquals("Week 1", text(journey, "week_1"));
        // Slot numbers match week numbers while only pregnancy weeks are shown.
        assertEquals("Week 3", text(journey, "week_3"));
        // Only slots up to the current week take taps.
        assertTrue(view(journey, "layout_3").hasOnClickListeners());
        assertFalse(view(journey, "layout_4").hasOnClickListeners());

        // An empty week: photo library, after the storage permission.
        view(journey, "layout_2").performClick();
        // Without the storage permission, choosing the library asks for it instead of opening the
        // picker.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // The first permission in the last request must be storage.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(journey).getLastRequestedPermission().requestedPermissions[0]);
        // The permission is granted on the shadow application before the callback is called by
        // hand.
        shadowOf(mApp).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Robolectric does not answer the request itself, so the activity's callback is called
        // directly with a grant.
        journey.onRequestPermissionsResult(MyJourneyActivity.EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        // Once granted, the library choice goes on to start the chooser.
        ShadowActivity.IntentForResult chooser = shadowOf(journey).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        shadowOf(journey).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo(new File(mApp.getCacheDir(), "red.jpg"), RED))));

        // Each week's photo is copied into the app's private images folder, named after its slot
        // number.
        File saved = new File(mApp.getDir("images", Context.MODE_PRIVATE), "pregnant_image_2.jpg");
        assertTrue(saved.exists());
        // Loading is asynchronous, so the red colour is polled for.
        waitFor(() -> near(thumbnailColor(journey, 2), RED));
        // A filled slot's holder shows the week's own illustration.
        assertEquals(R.drawable.illustration_photoholder2, holder(journey, 2));

        // The filled week opens its photo; Replace puts another in, and the thumbnail follows.
        view(journey, "layout_2").performClick();
        // Tapping a filled slot starts the photo viewer instead of the picker.
        Intent intent = shadowOf(journey).getNextStartedActivity();
        assertEquals(ViewMyJourneyPhotoActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("Week 2", intent.getStringExtra("title"));
        // The extra index is zero-based: week 2 sends 1.
        assertEquals(1, intent.getIntExtra("index", -1));
        ViewMyJourneyPhotoActivity viewer = Robolectric.buildActivity(ViewMyJourneyPhotoActivity.class, intent).setup().get();
        assertEquals("Week 2", viewer.getSupportActionBar().getTitle());
        // Replace opens the same picker as an empty slot, handled by pickFromLibrary.
        shadowOf(viewer).clickMenuItem(R.id.action_replace);
        pickFromLibrary(viewer, photo(new File(mApp.getCacheDir(), "blue.jpg"), BLUE));
        // The thumbnail on My Journey, which stays alive behind the viewer, changes to blue.
        waitFor(() -> near(thumbnailColor(journey, 2), BLUE));

        // Delete: the week is empty again and offers the picker.
        shadowOf(viewer).clickMenuItem(R.id.action_delete);
        // Delete asks first; the positive button confirms.
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_button).performClick();
        assertFalse(saved.exists());
        assertTrue(viewer.isFinishing());
        // After deletion the slot shows no bitmap thumbnail.
        assertNull(thumbnailColor(journey, 2));
        // The empty slot's holder shows the camera illustration.
        assertEquals(R.drawable.illustration_photocamera, holder(journey, 2));
        view(journey, "layout_2").performClick();
        // An empty slot's tap shows the picker dialog again, with two items.
        assertEquals(2, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems().length);

        // Deleted, then added again under the same name: the new photo, not the old one.
        pickFromLibrary(journey, photo(new File(mApp.getCacheDir(), "red.jpg"), RED));
        // The file of this name last held a blue photo, so reaching red shows the thumbnail was
        // loaded from the new file.
        waitFor(() -> near(thumbnailColor(journey, 2), RED));
    }

    @Test
    public void j39PickedPhotoKeepsItsWeekWhenTheScreenIsRemade() throws Exception {
        // Week 3 makes slot 3 usable.
        myApplication.setDueDate(dueDateForWeek(3));
        // Granting first makes the library choice open the chooser at once.
        shadowOf(mApp).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The controller is kept so the same activity can be recreated later.
        ActivityController<MyJourneyActivity> controller = Robolectric.buildActivity(MyJourneyActivity.class, new Intent(main, MyJourneyActivity.class)).setup();
        view(controller.get(), "layout_3").performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // The chooser intent is captured from the first instance, before it is remade.
        Intent chooser = shadowOf(controller.get()).getNextStartedActivityForResult().intent;

        // My Journey is remade (a rotation, reclaimed memory) while the picker is open.
        MyJourneyActivity remade = controller.recreate().get();
        // The result goes to the remade instance, which must still know that slot 3 asked for it.
        shadowOf(remade).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo(new File(mApp.getCacheDir(), "red.jpg"), RED))));
        File images = mApp.getDir("images", Context.MODE_PRIVATE);
        assertTrue(new File(images, "pregnant_image_3.jpg").exists());
        // No file for week 1 shows the result was not put into the first slot.
        assertFalse(new File(images, "pregnant_image_1.jpg").exists());
        waitFor(() -> near(thumbnailColor(remade, 3), RED));
    }

    @Test
    public void j40VideoOfThePhotosAfterBirth() throws Exception {
        // Before the birth the button only explains.
        myApplication.setDueDate(dueDateForWeek(2));
        MyJourneyActivity journey = openMyJourney();
        // Before birth the video button only opens an explaining dialog.
        view(journey, "generate_video").performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(journey.getString(R.string.not_activated_yet), ((TextView) dialog.findViewById(R.id.title)).getText().toString());

        // Born a week ago: the baby's weeks follow the pregnancy's.
        Calendar birthday = Calendar.getInstance();
        birthday.add(Calendar.DAY_OF_YEAR, -7);
        myApplication.setBirthday(birthday);
        // Status 1 together with a birthday puts baby weeks after the pregnancy weeks.
        myApplication.setStatus(1);
        File images = mApp.getDir("images", Context.MODE_PRIVATE);
        // Files are written straight into the images folder under the names My Journey reads.
        photo(new File(images, "pregnant_image_1.jpg"), RED);
        photo(new File(images, "baby_image_1.jpg"), BLUE);
        journey = openMyJourney();
        // With the due date at week 2, slots 1 and 2 are pregnancy weeks, so slot 3 is baby week
        // 1.
        assertEquals("Week 1", text(journey, "week_3"));
        assertEquals(journey.getString(R.string.baby), text(journey, "text_view_3"));
        // Baby slots show a visible label.
        assertEquals(android.view.View.VISIBLE, view(journey, "text_view_3").getVisibility());

        // The first visit's prompt: Generate video, which asks for the storage permission first.
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_button).performClick();
        // Answering the first-visit prompt clears the first-view flag.
        assertFalse(myApplication.getIsFirstView());
        // The video path uses its own request code, so the callback knows to make the video after
        // the grant.
        assertEquals(MyJourneyActivity.EXTERNAL_STORAGE_BEFORE_VIDEO_PERMISSION_REQUEST_CODE, shadowOf(journey).getLastRequestedPermission().requestCode);
        shadowOf(mApp).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Called by hand, as Robolectric sends no permission results.
        journey.onRequestPermissionsResult(MyJourneyActivity.EXTERNAL_STORAGE_BEFORE_VIDEO_PERMISSION_REQUEST_CODE,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        // The system's permission screen was started before.
        shadowOf(journey).clearNextStartedActivities();
        // A progress dialog is shown while the video is being made.
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());

        // Final copies let the lambda read the activity and store the started intent in the
        // one-element array.
        final MyJourneyActivity generating = journey;
        final Intent[] started = new Intent[1];
        // Polls until the player screen is started, which only happens after the video is done.
        waitFor(() -> (started[0] = shadowOf(generating).getNextStartedActivity()) != null);
        // The progress dialog is dismissed once the video is ready.
        assertFalse(progress.isShowing());
        assertEquals(ViewVideoActivity.class.getName(), started[0].getComponent().getClassName());
        // The player gets the video's path as the file_path extra.
        String path = started[0].getStringExtra("file_path");

        // A real mp4: the photos' 3 s each and the ending page's, with the music under them.
        FFmpegFrameGrabber grabber = new FFmpegFrameGrabber(path);
        grabber.start();
        // Length is in microseconds: more than 8 seconds, while the two photos alone give 6.
        assertTrue(grabber.getLengthInTime() > 8000000L);
        assertTrue(grabber.getLengthInVideoFrames() > 0);
        // Audio channels show the music is in the file.
        assertTrue(grabber.getAudioChannels() > 0);
        assertNotNull(grabber.grabImage());
        grabber.stop();
        // Only the video is left in the folder.
        assertEquals(1, new File(path).getParentFile().list().length);

        ViewVideoActivity player = Robolectric.buildActivity(ViewVideoActivity.class, started[0]).setup().get();
        // The player's VideoView must be given that same path.
        assertEquals(path, shadowOf((VideoView) player.findViewById(R.id.video_view)).getVideoPath());
    }

    @Test
    public void j41SkipTheVideoThenRateAndSendFeedback() throws Exception {
        Calendar birthday = Calendar.getInstance();
        myApplication.setBirthday(birthday);
        // Birthday today with status 1 puts the first visit after birth, which brings the prompt.
        myApplication.setStatus(1);
        MyJourneyActivity journey = openMyJourney();

        Dialog prompt = ShadowDialog.getLatestDialog();
        assertEquals(journey.getString(R.string.generate_video_content), ((TextView) prompt.findViewById(R.id.content)).getText().toString());
        // Skipping the video still clears the first-view flag.
        prompt.findViewById(R.id.negative_button).performClick();
        assertFalse(myApplication.getIsFirstView());

        // The rating dialog follows the skipped prompt.
        Dialog rating = ShadowDialog.getLatestDialog();
        assertEquals(journey.getString(R.string.enjoying_the_app), ((TextView) rating.findViewById(R.id.title)).getText().toString());
        ((RatingBar) rating.findViewById(R.id.rating_bar)).setRating(4);
        ((EditText) rating.findViewById(R.id.edit_text)).setText("Lovely & useful");

        // The stand-in prints each feedback it keeps.
        PrintStream console = System.out;
        final ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // System.out is replaced by a stream that collects what is printed while still copying it
        // to the original console.
        System.setOut(new PrintStream(printed, true) {
            @Override
            public void write(byte[] buf, int off, int len) {
                // The collecting stream keeps the bytes, so contains() can find the feedback line
                // later.
                super.write(buf, off, len);
                // Copies to the original console, so output is still visible.
                console.write(buf, off, len);
            }
        });
        try {
            // Sending with rating 4 and the text closes the dialog and sends the feedback off the
            // main thread.
            rating.findViewById(R.id.positive_button).performClick();
            assertFalse(rating.isShowing());
            // Polls until the printed output holds the rating and text.
            waitFor(() -> printed.toString().contains("feedback 4: Lovely & useful"));
        } finally {
            // The original stream is restored even when an assertion fails.
            System.setOut(console);
        }
    }

    @Test
    public void j42WeeklyPhotoNotificationOnAWeeksFirstDay() {
        // Week 12 puts the pregnancy on a week's first day, the only day the check notifies.
        myApplication.setDueDate(dueDateForWeek(12));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        // The app's start set the daily check: 09:00 tomorrow, then every day.
        ShadowAlarmManager alarms = shadowOf((AlarmManager) main.getSystemService(Context.ALARM_SERVICE));
        // The app's start schedules exactly one alarm.
        assertEquals(1, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getScheduledAlarms().get(0);
        // The alarm's PendingIntent targets the photo receiver.
        assertEquals(PhotoNotificationReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        // It repeats daily.
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.triggerAtTime);
        // It goes off at 09 o'clock.
        assertEquals(9, at.get(Calendar.HOUR_OF_DAY));

        NotificationManager notifications = (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);
        // Firing sends the broadcast; idling the main looper runs the receiver.
        alarms.fireAlarm(alarm);
        shadowOf(Looper.getMainLooper()).idle();
        // The weekly notification is posted under id Integer.MAX_VALUE.
        Notification notification = shadowOf(notifications).getNotification(Integer.MAX_VALUE);
        assertEquals(mApp.getString(R.string.weekly_notification), notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // Not with the notifications off, nor after a termination, nor on another day.
        notifications.cancelAll();
        // Each case turns off a single condition, so each check can fail only for its own reason.
        PreferenceManager.getDefaultSharedPreferences(mApp).edit().putBoolean("is_notifications", false).commit();
        sendPhotoCheck();
        // Notifications are switched on again before the next case.
        PreferenceManager.getDefaultSharedPreferences(mApp).edit().putBoolean("is_notifications", true).commit();
        // Status 2 blocks the notification.
        myApplication.setStatus(2);
        sendPhotoCheck();
        // Status 0 again, so only the date differs next.
        myApplication.setStatus(0);
        Calendar dueDate = dueDateForWeek(12);
        // One day earlier moves today to day 2 of week 12.
        dueDate.add(Calendar.DAY_OF_YEAR, -1);
        myApplication.setDueDate(dueDate);
        sendPhotoCheck();
        // None of the three checks posted a notification.
        assertEquals(0, shadowOf(notifications).size());
    }

    private void sendPhotoCheck() {
        // An explicit broadcast to the receiver with ACTION_VIEW, the same as a fired alarm,
        // without going through the alarm.
        mApp.sendBroadcast(new Intent(mApp, PhotoNotificationReceiver.class).setAction(Intent.ACTION_VIEW));
        // Idling runs the receiver before anything is asserted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private long reminder(boolean isOn) {
        Calendar time = Calendar.getInstance();
        // 08 o'clock today, repeating on every day of the week.
        time.set(Calendar.HOUR_OF_DAY, 8);
        Reminder reminder = new Reminder("Vitamins", time, new Type(0, "General", 0, 0));
        reminder.setDayOfWeeks(new boolean[]{true, true, true, true, true, true, true});
        reminder.setIsOn(isOn);
        // The insert's returned id is what the test later matches against alarm request codes.
        return Utilities.handleReminder(mApp, Enum.Operation.INSERT, reminder);
    }

    private long event(int daysFromNow, long minutesBefore) {
        Calendar time = Calendar.getInstance();
        // A negative daysFromNow puts the event in the past.
        time.add(Calendar.DAY_OF_YEAR, daysFromNow);
        // An alert of 0 minutes stands for an event without an alert in j43.
        return Utilities.handleEvent(mApp, Enum.Operation.INSERT,
                new Event("Checkup", "Clinic", new Type(0, "Checkup", 0, 0), time, new Alert(1, "Alert", minutesBefore), ""));
    }

    @Test
    public void j43BootSetsTheAlarmsAgain() {
        // Five records: an active and a switched-off reminder, a coming event with an alert, a
        // past event and a coming event with 0 minutes.
        long on = reminder(true);
        reminder(false);
        long coming = event(2, 30);
        event(-2, 30);
        event(3, 0);

        // The boot broadcast makes the app set its alarms again.
        mApp.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();

        // The reminder that is on, the coming event's alert and the photo check; not the reminder
        // switched off, the past event or the event without an alert.
        List<Integer> requestCodes = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) mApp.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            // Alarms are identified by their PendingIntent's request code.
            requestCodes.add(shadowOf(alarm.operation).getRequestCode());
        }
        // A null comparator sorts in natural order, so the list no longer depends on scheduling
        // order.
        requestCodes.sort(null);
        List<Integer> expected = new ArrayList<>();
        // The reminder's id is its request code.
        expected.add((int) on);
        // The cast applies to the id before the int multiplication: the expected code is the event
        // id times 100000.
        expected.add((int) coming * 100000);
        // Integer.MAX_VALUE is the photo check's request code.
        expected.add(Integer.MAX_VALUE);
        // The expected list is built in ascending order so it can equal the sorted list exactly.
        assertEquals(expected, requestCodes);
    }
}
