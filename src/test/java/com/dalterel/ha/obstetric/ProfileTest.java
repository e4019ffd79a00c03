/*
 * Robolectric tests that reach the profile screen through the main screen's side menu and check
 * what its rows and dialogs save and show. Every test builds MainActivity, taps the Profile menu
 * item and builds ProfileActivity from the intent that tap recorded, then acts on the user list
 * (photo, name) or the info list (status, dates, gender, weight, hospital). Results are read from
 * three places: the default shared preferences and the app's SQLite database, fresh row views from
 * the lists' adapters, and main's side menu header. The helpers keep the lifecycle order of a real
 * trip: main pauses and stops before Profile is built, and on return main resumes before Profile
 * is destroyed. The photo tests register content providers of their own and step the main looper's
 * clock so Picasso's delayed results arrive.
 */
package com.dalterel.ha.obstetric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.dalterel.ha.obstetric.controllers.main.MainActivity;
import com.dalterel.ha.obstetric.controllers.sidemenu.profile.ProfileActivity;
import com.dalterel.ha.obstetric.models.classes.Alert;
import com.dalterel.ha.obstetric.utils.MyApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Calendar;
import java.util.Locale;

/**
 * J35-J38: side menu → Profile, its photo, user name, status with its dates and my hospital, and
 * the side menu's header that shows them.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    /**
     * Null until openProfile builds it; back() restarts it and the after-test step destroys it.
     */
    private ActivityController<MainActivity> mMain;
    /**
     * Set by openProfile; back() pauses it and then stops and destroys it.
     */
    private ActivityController<ProfileActivity> mProfile;

    @Before
    public void startStandIn() throws Exception {
        // Called before each test, ahead of any activity being built.
        StandIn.start();
    }

    @After
    public void closeMain() {
        // MainActivity stays subscribed to the app-wide EventBus until it is destroyed.
        if (mMain != null) {
            mMain.destroy();
        }
    }

    /** The app's start, then the side menu's Profile; the main screen goes to the background. */
    private ProfileActivity openProfile() {
        // setup() takes the activity through create, start and resume and makes it visible, so the
        // side menu's views can be found.
        mMain = Robolectric.buildActivity(MainActivity.class).setup();
        NavigationView navigationView = mMain.get().findViewById(R.id.navigation_view);
        // Acts as a tap on the Profile item; the shadow records the startActivity instead of
        // carrying it out, and the next line reads it back.
        navigationView.getMenu().performIdentifierAction(R.id.nav_profile, 0);
        Intent intent = shadowOf(mMain.get()).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), intent.getComponent().getClassName());
        // Main is paused and stopped before Profile is built, the order a real launch takes, so
        // back() can restart it as a real return would.
        mMain.pause().stop();
        // Built from the recorded intent, so it gets whatever extras the menu put on it.
        mProfile = Robolectric.buildActivity(ProfileActivity.class, intent).setup();
        return mProfile.get();
    }

    /** Back from Profile to the main screen. */
    private void back() {
        // Profile pauses first, then main restarts and resumes, and only after that is Profile
        // stopped and destroyed, the order Android uses when going back.
        mProfile.pause();
        mMain.restart().start().resume();
        mProfile.stop().destroy();
        // Runs whatever was posted to the main looper during the switch, so header updates and
        // pop-ups exist before the test checks them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private View header() {
        // The first header of main's navigation view, where the photo, name and status are
        // checked.
        return ((NavigationView) mMain.get().findViewById(R.id.navigation_view)).getHeaderView(0);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static View row(ListView listView, int position) {
        // Builds a fresh row from the adapter's current data instead of reading a laid-out child,
        // so rows can be read without any layout pass.
        return listView.getAdapter().getView(position, null, listView);
    }

    private static void clickRow(ListView listView, int position) {
        // Hands that fresh row in as the clicked view, with id 0, as a tap on the given position.
        listView.performItemClick(row(listView, position), position, 0);
    }

    /** Picks a choice of the latest list dialog (photo source, status, gender, hospital). */
    private static void choose(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, which, which);
    }

    /** A dialog's OK, whose click the dialog hands on through the main looper. */
    private static void press(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static SharedPreferences prefs() {
        // The same default preferences the app writes user_name, status, due_date, weight and the
        // rest to.
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    private static SQLiteDatabase database() {
        // Opened by the app's database name; callers close it, and the tests close it before
        // building any activity.
        return RuntimeEnvironment.getApplication().openOrCreateDatabase(MyApplication.getDatabaseName(), Context.MODE_PRIVATE, null);
    }

    /** A photo as a camera stores it: width x height pixels, and the turn it needs in its EXIF. */
    private static Uri writePhoto(File file, int width, int height, int orientation) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFFE86A92);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Written as JPEG at quality 90; the orientation is added afterwards, because
            // ExifInterface saves its attributes into an existing JPEG file.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ExifInterface exif = new ExifInterface(file.getPath());
        // The tag alone says how to turn the photo; the pixels stay width x height, so any turn
        // seen later comes from the app reading this tag.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
        exif.saveAttributes();
        // A file: URI; the tests keep its path for the providers' sPath.
        return Uri.fromFile(file);
    }

    /**
     * Picasso hands its results on in batches after a delay of the looper's clock, which stands
     * still unless moved: this moves it on as the time passes, about 20 ms a step.
     */
    private static void passTime(int steps) throws Exception {
        for (int i = 0; i < steps; i++) {
            // Moves the looper's clock and runs what falls due by then; the sleep lets the same
            // time pass for work on other threads, so 50 steps are about a second of both clocks.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }

    /** Waits for Picasso to put a width x height picture into the view. */
    private static void waitForPhoto(ImageView imageView, int width, int height) throws Exception {
        // At most 500 steps, about 10 seconds of both clocks, before the test fails.
        for (int i = 0; i < 500; i++) {
            passTime(1);
            Drawable drawable = imageView.getDrawable();
            // Matches on size as well as type, so an older picture still in the view doesn't end
            // the wait; the camera case depends on this, as the saved file keeps its name.
            if (drawable instanceof BitmapDrawable
                    && ((BitmapDrawable) drawable).getBitmap().getWidth() == width
                    && ((BitmapDrawable) drawable).getBitmap().getHeight() == height) {
                return;
            }
        }
        throw new AssertionError("no " + width + " x " + height + " picture");
    }

    private static Bitmap savedPhoto(Activity activity) throws Exception {
        // The profile's private images directory and the fixed name profile_picture.jpg;
        // decodeStream returns null if the bytes are no image, and the caller's getWidth would
        // then fail.
        try (FileInputStream in = new FileInputStream(new File(activity.getDir("images", Context.MODE_PRIVATE), "profile_picture.jpg"))) {
            return BitmapFactory.decodeStream(in);
        }
    }

    /**
     * The media store: it knows where the photo library's image 7 lies, and it is told of the file
     * that a camera is handed (MediaStore.scanFile, for apps of this target), which keeps its
     * address here.
     */
    public static class MediaStoreStandIn extends ContentProvider {
        /**
         * Static because Robolectric builds the provider itself; the test sets it before
         * registering the provider, and query, the subclass's query and the input stream supplier
         * read it.
         */
        static String sPath;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Whatever the URI, projection or selection, the answer is one row with a single DATA
            // column holding sPath.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{sPath});
            return cursor;
        }

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle answer = new Bundle();
            // Any method is answered with the file at the path passed as arg, as a file: URI under
            // EXTRA_STREAM.
            answer.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return answer;
        }

        @Override
        public String getType(Uri uri) {
            // JPEG for every URI.
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void photoFromLibraryOrCameraBecomesTheProfilePicture() throws Exception {
        // Both permissions are granted before the profile opens; the test then expects a started
        // activity right after each photo source choice.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        ProfileActivity profile = openProfile();
        ListView userList = profile.findViewById(R.id.user_list_view);

        // Photo library: a 40 x 20 photo whose EXIF says to turn it by 90 degrees.
        MediaStoreStandIn.sPath = writePhoto(new File(profile.getCacheDir(), "library.jpg"), 40, 20, ExifInterface.ORIENTATION_ROTATE_90).getPath();
        // Registered under the authority media, which the result URI below names, so the
        // resolver's query for it reaches MediaStoreStandIn.
        Robolectric.setupContentProvider(MediaStoreStandIn.class, "media");
        // The first user row opens the photo source list, and choice 0 is the library.
        clickRow(userList, 0);
        choose(0);
        ShadowActivity.IntentForResult pick = shadowOf(profile).getNextStartedActivityForResult();
        // The started intent wraps the request: its EXTRA_INTENT holds the GET_CONTENT intent.
        assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) pick.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        // A second in the photo library, in which the header and the rows find no picture yet.
        passTime(50);
        // The result names image 7; the provider answers its query with sPath, whatever id the URI
        // carries.
        shadowOf(profile).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        // 40 x 20 tagged for a 90 degree turn is saved upright as 20 wide and 40 high.
        assertEquals(20, savedPhoto(profile).getWidth());
        assertEquals(40, savedPhoto(profile).getHeight());
        // Both Profile's photo row and main's header, which stayed in the background, must end up
        // showing the turned 20 x 40 picture.
        waitForPhoto((ImageView) row(userList, 0).findViewById(R.id.profile_photo), 20, 40);
        waitForPhoto((ImageView) header().findViewById(R.id.profile_photo), 20, 40);

        // Camera: it writes an upright 40 x 20 photo where the app told it; the same file name
        // now shows the new picture.
        clickRow(userList, 0);
        // Choice 1 of the photo source list is the camera.
        choose(1);
        ShadowActivity.IntentForResult shot = shadowOf(profile).getNextStartedActivityForResult();
        Intent camera = shot.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The test does the camera's part: it writes the photo into the file at the output URI's
        // path before the result comes back.
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        writePhoto(new File(output.getPath()), 40, 20, ExifInterface.ORIENTATION_NORMAL);
        passTime(50);
        // The camera's result carries no data, so the new picture can only come from the file
        // handed out in EXTRA_OUTPUT.
        shadowOf(profile).receiveResult(shot.intent, Activity.RESULT_OK, null);
        // ORIENTATION_NORMAL keeps 40 x 20, so the saved file is 40 wide and the header waits for
        // the wider picture.
        assertEquals(40, savedPhoto(profile).getWidth());
        waitForPhoto((ImageView) header().findViewById(R.id.profile_photo), 40, 20);
    }

    /**
     * A documents picker or a photo app: it names no file (only the openable columns) and serves
     * the image's bytes, which the test hands the resolver as a stream (a ParcelFileDescriptor
     * from openFile can't be closed under Robolectric on Java 17).
     */
    public static class PickerStandIn extends MediaStoreStandIn {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Only a display name and a size, the latter the served file's length, so no DATA path
            // is offered and the photo has to be read as bytes.
            MatrixCursor cursor = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
            cursor.addRow(new Object[]{"photo.jpg", new File(sPath).length()});
            return cursor;
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void photoFromAProviderWithoutFileBecomesTheProfilePicture() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        ProfileActivity profile = openProfile();
        ListView userList = profile.findViewById(R.id.user_list_view);
        // Tagged for a 90 degree turn again, so the check below shows that the EXIF is read from
        // the streamed bytes as well.
        PickerStandIn.sPath = writePhoto(new File(profile.getFilesDir(), "served.jpg"), 40, 20, ExifInterface.ORIENTATION_ROTATE_90).getPath();
        // The picker authority matches the host of the URI below, so the resolver's queries for it
        // reach PickerStandIn.
        Robolectric.setupContentProvider(PickerStandIn.class, "picker");
        Uri picked = Uri.parse("content://picker/document/image%3A7");
        // Each open of that URI gets a new stream over the file, since a stream read once can't be
        // read again.
        shadowOf(profile.getContentResolver()).registerInputStreamSupplier(picked, () -> {
            try {
                return new FileInputStream(PickerStandIn.sPath);
            } catch (FileNotFoundException e) {
                // A missing file fails the test at once.
                throw new AssertionError(e);
            }
        });

        clickRow(userList, 0);
        choose(0);
        ShadowActivity.IntentForResult pick = shadowOf(profile).getNextStartedActivityForResult();
        // Passes about a second in the picker, as the library case does, before the result comes
        // back.
        passTime(50);
        shadowOf(profile).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));

        // Read through the provider, then turned by its EXIF as a file's would be.
        assertEquals(20, savedPhoto(profile).getWidth());
        assertEquals(40, savedPhoto(profile).getHeight());
        // The same 20 x 40 upright picture in the row and in main's header as for a library file.
        waitForPhoto((ImageView) row(userList, 0).findViewById(R.id.profile_photo), 20, 40);
        waitForPhoto((ImageView) header().findViewById(R.id.profile_photo), 20, 40);
    }

    @Test
    public void userNameIsSavedAndShownInTheHeader() {
        ProfileActivity profile = openProfile();
        ListView userList = profile.findViewById(R.id.user_list_view);
        // Mummy is what the name row shows before any name is saved.
        assertEquals("Mummy", text(row(userList, 1), R.id.detail));

        clickRow(userList, 1);
        // The name row's dialog; its EditText is found by the app's edit_view id.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edit_view)).setText("Mei");
        press(dialog);
        // OK saves the text under user_name and refreshes the row.
        assertEquals("Mei", prefs().getString("user_name", null));
        assertEquals("Mei", text(row(userList, 1), R.id.detail));

        back();
        // Main's header, shown again after back(), picks up the saved name.
        assertEquals("Mei", text(header(), R.id.name));
    }

    @Test
    public void dueDateGivesTheWeekOfPregnancy() {
        ProfileActivity profile = openProfile();
        ListView infoList = profile.findViewById(R.id.info_list_view);
        // Row 0 of the info list is the status, Pregnant before anything is chosen; row 1 is the
        // due date.
        assertEquals("Pregnant", text(row(infoList, 0), R.id.detail));

        // Due in 70 days: the 211th day since the last period, the first of week 31.
        Calendar due = Calendar.getInstance();
        // 70 days before the due date, 210 days have passed, exactly 30 weeks, which is why the
        // next day is day 1 of week 31.
        due.add(Calendar.DAY_OF_MONTH, 70);
        clickRow(infoList, 1);
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are 0-based like Calendar's, so the fields pass straight through.
        dialog.getDatePicker().updateDate(due.get(Calendar.YEAR), due.get(Calendar.MONTH), due.get(Calendar.DAY_OF_MONTH));
        press(dialog);

        Calendar saved = Calendar.getInstance();
        // 0 is read only if no due date was saved.
        saved.setTimeInMillis(prefs().getLong("due_date", 0));
        // Same day of the year at hour 0: the saved due date is the start of that day, whatever
        // the time the test runs at.
        assertEquals(due.get(Calendar.DAY_OF_YEAR), saved.get(Calendar.DAY_OF_YEAR));
        assertEquals(0, saved.get(Calendar.HOUR_OF_DAY));
        assertEquals(31, MyApplication.getInstance().getWeekOfPregnant());
        // Main's header shows the week and day straight away, without back().
        assertEquals("Week 31, day 1 of pregnancy", text(header(), R.id.status));
    }

    @Test
    public void bornAsksGenderAndWeightAndTheMainScreenCongratulates() {
        ProfileActivity profile = openProfile();
        ListView infoList = profile.findViewById(R.id.info_list_view);

        // Choice 1 of the status list is born, saved as status 1.
        clickRow(infoList, 0);
        choose(1);
        assertEquals(1, prefs().getInt("status", 0));
        // Status, birthday (now), gender, weight and my hospital.
        assertEquals(5, infoList.getAdapter().getCount());
        assertEquals("Baby's birthday", text(row(infoList, 1), R.id.title));
        // A birthday of now is the baby's week 1, day 1.
        assertEquals("Baby's week 1, day 1", text(header(), R.id.status));

        // Row 2 becomes gender once the baby is born; choice 1 saves gender 1, shown as Girl.
        clickRow(infoList, 2);
        choose(1);
        assertEquals(1, prefs().getInt("gender", -1));
        assertEquals("Girl", text(row(infoList, 2), R.id.detail));

        clickRow(infoList, 3);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((NumberPicker) dialog.findViewById(R.id.digital_number_picker)).setValue(3);
        ((NumberPicker) dialog.findViewById(R.id.decimal_number_picker)).setValue(40);
        // Pickers at 3 and 40 give 3.40 kg; 3.4 x 2.2046 is 7.4956, shown rounded as 7.50 lb.
        press(dialog);
        // Floats are compared within 0.001, as 3.4 has no exact float value.
        assertEquals(3.4f, prefs().getFloat("weight", 0), 0.001f);
        assertEquals("3.40 kg (7.50 lb)", text(row(infoList, 3), R.id.detail));

        // A turn of the phone gives the process the phone's locale again, here one with other
        // digits and decimal sign: the weight still opens and is saved.
        Locale.setDefault(new Locale("ar", "EG"));
        // Reopening under the Arabic (Egypt) locale must read the saved 3.40 back into the
        // pickers, 40 after the decimal sign.
        clickRow(infoList, 3);
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(40, ((NumberPicker) dialog.findViewById(R.id.decimal_number_picker)).getValue());
        ((NumberPicker) dialog.findViewById(R.id.digital_number_picker)).setValue(2);
        press(dialog);
        // Only the whole part changes, so 2 and 40 give 2.4.
        assertEquals(2.4f, prefs().getFloat("weight", 0), 0.001f);
        // The default locale goes back to English before main's pop-up is checked.
        Locale.setDefault(Locale.ENGLISH);

        back();
        // The latest dialog after back() is main's congratulations pop-up, shown on return.
        Dialog popUp = ShadowDialog.getLatestDialog();
        assertTrue(popUp.isShowing());
        assertEquals("Congratulations!", text(popUp.findViewById(android.R.id.content), R.id.title));
        // The pop-up's own positive button closes it.
        popUp.findViewById(R.id.positive_button).performClick();
        assertFalse(popUp.isShowing());
    }

    /** Slip 3: the time picker starts at the birthday's saved time, which OK then keeps. */
    @Test
    public void birthdayTimeStartsAtTheSavedTime() {
        // Three days ago at 14:30, saved with status born before the profile opens, so the rows
        // are built from these values.
        Calendar birthday = Calendar.getInstance();
        birthday.add(Calendar.DAY_OF_MONTH, -3);
        birthday.set(Calendar.HOUR_OF_DAY, 14);
        birthday.set(Calendar.MINUTE, 30);
        MyApplication.getInstance().setStatus(1);
        MyApplication.getInstance().setBirthday(birthday);
        ProfileActivity profile = openProfile();
        ListView infoList = profile.findViewById(R.id.info_list_view);

        clickRow(infoList, 1);
        // OK on the date picker keeps the saved date and opens the time picker.
        press((DatePickerDialog) ShadowDialog.getLatestDialog());
        TimePickerDialog timePickerDialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // The platform's own timePicker id, looked up by name, since the TimePickerDialog's layout
        // isn't the app's.
        TimePicker timePicker = timePickerDialog.findViewById(profile.getResources().getIdentifier("timePicker", "id", "android"));
        assertEquals(14, timePicker.getHour());
        assertEquals(30, timePicker.getMinute());
        press(timePickerDialog);

        Calendar saved = Calendar.getInstance();
        saved.setTimeInMillis(prefs().getLong("birthday", 0));
        // The day stays the saved one and the time stays 14:30.
        assertEquals(birthday.get(Calendar.DAY_OF_YEAR), saved.get(Calendar.DAY_OF_YEAR));
        assertEquals(14, saved.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, saved.get(Calendar.MINUTE));
    }

    @Test
    public void terminationTurnsRemindersAndEventAlertsOffOnlyOnConfirm() {
        // Seeds a reminder that is on and an event with an alert, before the profile opens, and
        // closes the connection again.
        SQLiteDatabase database = database();
        ContentValues reminder = new ContentValues();
        reminder.put("title", "Vitamins");
        reminder.put("is_on", 1);
        database.insert("reminders", null, reminder);
        ContentValues event = new ContentValues();
        event.put("title", "Checkup");
        // Alert 2, one day before, 86400000 ms being 24 hours, stored in the event as its JSON
        // string.
        event.put("alert", new Alert(2L, "1 day before", 86400000L).getJsonString());
        database.insert("events", null, event);
        database.close();

        ProfileActivity profile = openProfile();
        ListView infoList = profile.findViewById(R.id.info_list_view);

        // Choice 2 of the status list ends the pregnancy, and it asks for confirmation first.
        clickRow(infoList, 0);
        choose(2);
        // Cancel changes nothing: status stays 0, and notifications read with a default of true
        // are still on.
        ShadowDialog.getLatestDialog().findViewById(R.id.negative_button).performClick();
        assertEquals(0, prefs().getInt("status", 0));
        assertTrue(prefs().getBoolean("is_notifications", true));

        clickRow(infoList, 0);
        choose(2);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("Pregnancy ended", text(confirm.findViewById(android.R.id.content), R.id.title));
        // Only this positive button applies the change.
        confirm.findViewById(R.id.positive_button).performClick();

        // Status 2 is saved and notifications are off; with the default of true in the read, false
        // must have been written.
        assertEquals(2, prefs().getInt("status", 0));
        assertFalse(prefs().getBoolean("is_notifications", true));
        database = database();
        // The seeded reminder is switched off in the table.
        Cursor reminders = database.rawQuery("SELECT is_on FROM reminders", null);
        assertTrue(reminders.moveToFirst());
        assertEquals(0, reminders.getInt(0));
        reminders.close();
        Cursor events = database.rawQuery("SELECT alert FROM events", null);
        assertTrue(events.moveToFirst());
        // The event's alert, rebuilt from its stored JSON, is id 0, None, 0 ms before.
        Alert alert = new Alert(events.getString(0));
        assertEquals(0, alert.getId());
        assertEquals("None", alert.getName());
        assertEquals(0, alert.getTimeBefore());
        events.close();
        database.close();
        // The status row and main's header both show the ended pregnancy.
        assertEquals("Pregnancy ended", text(row(infoList, 0), R.id.detail));
        assertEquals("Pregnancy ended", text(header(), R.id.status));
    }

    @Test
    public void myHospitalIsChosenAmongTheServicesHospitals() throws Exception {
        // Kept from an earlier list under an older name, and chosen then.
        SQLiteDatabase database = database();
        ContentValues hospital = new ContentValues();
        // Id 2 with empty address and phone, then set as my hospital before the profile opens.
        hospital.put("id", 2);
        hospital.put("name", "Kowloon Hospital");
        hospital.put("address", "");
        hospital.put("phone", "");
        database.insert("hospitals", null, hospital);
        database.close();
        MyApplication.getInstance().setMyHospitalId(2);

        ProfileActivity profile = openProfile();
        final ListView infoList = profile.findViewById(R.id.info_list_view);
        // Row 2 is my hospital here; this waits until it shows the name id 2 now goes by, so the
        // hospital list has been loaded.
        StandIn.waitFor(() -> "Kowloon Garden Hospital".equals(text(row(infoList, 2), R.id.detail)));

        clickRow(infoList, 2);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Four hospitals to choose from; the second is Island Bay Clinic.
        assertEquals(4, dialog.getListView().getAdapter().getCount());
        assertEquals("Island Bay Clinic", dialog.getListView().getAdapter().getItem(1).toString());
        choose(1);
        // Choosing it saves its id 4 as my_hospital_id and shows its name in the row.
        assertEquals(4, prefs().getLong("my_hospital_id", 0));
        assertEquals("Island Bay Clinic", text(row(infoList, 2), R.id.detail));

        database = database();
        // The table holds the four hospitals, and the second by id carries the new name instead of
        // the seeded one.
        Cursor cursor = database.rawQuery("SELECT name FROM hospitals ORDER BY id", null);
        assertEquals(4, cursor.getCount());
        cursor.moveToPosition(1);
        assertEquals("Kowloon Garden Hospital", cursor.getString(0));
        cursor.close();
        database.close();
    }

    /** Slip 7: the app's language, not the phone's, decides the baby's rows and their titles. */
    @Test
    public void inChineseTheBabysRowsShowInChinese() {
        // The app's language and the born status are set before the profile opens; the phone's
        // locale is left as it is.
        MyApplication.getInstance().setLanguage("zh");
        MyApplication.getInstance().setStatus(1);
        ProfileActivity profile = openProfile();
        ListView infoList = profile.findViewById(R.id.info_list_view);

        // Five rows, as for born; the status title, its detail and the gender title come in the
        // app's language set above.
        assertEquals(5, infoList.getAdapter().getCount());
        assertEquals("狀態", text(row(infoList, 0), R.id.title));
        assertEquals("寶寶已出生", text(row(infoList, 0), R.id.detail));
        assertEquals("寶寶性別", text(row(infoList, 2), R.id.title));
    }
}
