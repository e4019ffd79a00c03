/*
 * Shows and edits the user's profile in two lists: the top one holds the profile photo and user
 * name, and the lower one holds rows whose set depends on whether the status index is 1 (status,
 * birthday, baby gender, weight, hospital) or not (status, due date, hospital). Each row tap opens
 * a dialog, and the choice goes through an update method that stores the value in MyApplication,
 * refreshes the matching ProfileAdapter and, for status and dates, posts UpdateStatusAndDateEvent.
 * Hospitals load first from the local database, then merge with a server list in a callback that
 * rewrites the database and the adapter's hospital text. Photos come from a gallery pick or a
 * camera capture, gated by runtime permissions, and are downscaled into app-private storage before
 * the adapter reloads the photo. Leaving the screen after switching the status to 1 posts
 * HandleBornPopUpEvent.
 */
package com.dalterel.ha.obstetric.controllers.sidemenu.profile;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TimePicker;

import com.dalterel.ha.obstetric.R;
import com.dalterel.ha.obstetric.models.classes.Alert;
import com.dalterel.ha.obstetric.models.classes.Enum;
import com.dalterel.ha.obstetric.models.classes.Hospital;
import com.dalterel.ha.obstetric.models.events.HandleBornPopUpEvent;
import com.dalterel.ha.obstetric.models.events.UpdateStatusAndDateEvent;
import com.dalterel.ha.obstetric.utils.MyApplication;
import com.dalterel.ha.obstetric.utils.MyContextWrapper;
import com.dalterel.ha.obstetric.utils.NetWorkWorker;
import com.dalterel.ha.obstetric.utils.Utilities;
import com.dalterel.ha.obstetric.views.adapters.ProfileAdapter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds every edited value in its own fields, seeded once from MyApplication in getData, and
 * writes each change back at once, so there is no save step on exit.
 */
public class ProfileActivity extends AppCompatActivity {

    /**
     * Codes for startActivityForResult, matched in onActivityResult. Their values overlap the
     * permission codes below, but the two sets never meet because results and permission grants
     * arrive through different callbacks.
     */
    private static final int                REQUEST_PICK_IMAGE      = 1;
    private static final int                REQUEST_CAMERA          = 2;

    /**
     * Codes for requestPermissions, matched in onRequestPermissionsResult. The middle one marks a
     * storage request that must be followed by a camera request before takePhoto can run.
     */
    public  static final int                EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE = 1;
    public  static final int                EXTERNAL_STORAGE_BEFORE_CAMERA_PERMISSION_REQUEST_CODE = 2;
    public  static final int                CAMERA_PERMISSION_REQUEST_CODE = 3;

    /**
     * Read from the "is_update_status" extra; when true, onCreate opens the status dialog as soon
     * as the screen is built.
     */
    private boolean                         isUpdateStatus;

    protected MyApplication                 myApplication;

    /**
     * Where the camera is told to write its picture; onActivityResult reads the image back from
     * here, not from the returned Intent.
     */
    private Uri                             mCameraImageUri;
    /**
     * Set from MyApplication.getProfilePictureName() each time the photo row is tapped, and used
     * as the file name when the picked or captured image is saved.
     */
    private String                          mImageName;
    private Toolbar                         mToolbar;

    private ListView                        mUserListView;
    private ListView                        mInfoListView;
    private ProfileAdapter                  mUserProfileAdapter;
    private ProfileAdapter                  mInfoProfileAdapter;

    /**
     * Working copies of the profile values. The list views show these through the adapters, and
     * each update method changes the field, MyApplication and the adapter together.
     */
    private String                          mUserName;
    private ArrayList<String>               mStatusList;
    /**
     * Display names kept index-aligned with mMyHospitals; both are rebuilt together, so one index
     * selects the same hospital in each.
     */
    private ArrayList<String>               mMyHospitalList;
    private ArrayList<Hospital>             mMyHospitals;
    private ArrayList<String>               mGenders;
    private Calendar                        mDueDate;
    private Calendar                        mBirthday;
    private float                           mWeight;
    /**
     * Position of the saved hospital id in mMyHospitals, or -1 when it is not in the list; -1
     * makes the adapter show an empty string and the chooser check no item.
     */
    private int                             mMyHospitalIndex;
    /**
     * Index into mGenders, or -1 for none chosen, in which case the adapter gets an empty string.
     */
    private int                             mGender;
    /**
     * Status at the moment the screen opened, kept apart from mStatus so onDestroy can tell
     * whether the status became 1 during this visit.
     */
    private int                             mPreStatus;
    private int                             mStatus;
    /**
     * Scratch date and time fields shared by the birthday and due-date pickers. Each picker flow
     * seeds them first, its callbacks overwrite only accepted values, and updateBirthday or
     * updateDueDate reads them, so a rejected pick leaves the previous value.
     */
    private int                             mYear;
    private int                             mMonthOfYear;
    private int                             mDayOfMonth;
    private int                             mHourOfDay;
    private int                             mMinute;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        //  Views
        super.onCreate(savedInstanceState);
        // Builds the screen. getData must run after myApplication is set and before the adapters
        // are created, because the adapters read the values that getData loads.
        setContentView(R.layout.activity_profile);

        //  Intents
        if (getIntent() != null) {

            isUpdateStatus = getIntent().getBooleanExtra("is_update_status", false);
        }

        //  Objects
        myApplication   = (MyApplication) getApplication();

        // Loads every field the adapters need and starts the asynchronous hospital refresh, whose
        // callback can later change mMyHospitals, mMyHospitalList and mMyHospitalIndex.
        getData();

        //  Views
        mToolbar    = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        // Shows the close icon in place of the up arrow; a tap on it reaches onOptionsItemSelected
        // as android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.icon_close);
        setTitle(getString(R.string.profile));

        mUserListView       = (ListView) findViewById(R.id.user_list_view);
        mInfoListView       = (ListView) findViewById(R.id.info_list_view);

        // Type 0 builds the top list of photo and user name. Both adapters receive the same
        // values, and the -1 checks turn a missing hospital or gender into an empty string instead
        // of an out-of-range get.
        mUserProfileAdapter = new ProfileAdapter(ProfileActivity.this, 0, mUserName, mStatusList.get(mStatus), mDueDate, mMyHospitalIndex==-1?"":mMyHospitalList.get(mMyHospitalIndex), mBirthday, (mGender==-1)?"":mGenders.get(mGender), mWeight);
        mUserListView.setAdapter(mUserProfileAdapter);

        // Type 1 builds the info list, whose rows are the ones the click handler below switches
        // on.
        mInfoProfileAdapter = new ProfileAdapter(ProfileActivity.this, 1, mUserName, mStatusList.get(mStatus), mDueDate, mMyHospitalIndex==-1?"":mMyHospitalList.get(mMyHospitalIndex), mBirthday, (mGender==-1)?"":mGenders.get(mGender), mWeight);
        mInfoListView.setAdapter(mInfoProfileAdapter);

        // Sizes each list view to its rows, presumably so both lists show fully one after the
        // other; updateStatus repeats this for the info list because a status change alters its
        // rows.
        Utilities.setListViewHeight(mUserListView, 0);
        Utilities.setListViewHeight(mInfoListView, 0);

        //  Events
        mUserListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // Top list: position 0 opens the photo source chooser, position 1 the user name
            // editor.
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                switch (position) {

                    case 0:

                        // Captures the target file name now, so the name is fixed before the
                        // picker or camera activity returns.
                        mImageName = MyApplication.getProfilePictureName();

                        // Item 0 picks from the gallery and item 1 takes a photo. On API 23 and
                        // later each path checks its runtime permissions first; a missing grant
                        // requests it and the action resumes in onRequestPermissionsResult.
                        final AlertDialog alertDialog = new AlertDialog.Builder(ProfileActivity.this, R.style.MyDialogTheme)
                                .setItems(new CharSequence[]{getString(R.string.photo_library), getString(R.string.take_photo)}, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int item) {

                                        switch (item) {

                                            case 0:

                                                if (Build.VERSION.SDK_INT >= 23) {

                                                    // Gallery access needs only the storage permission.
                                                    if (ContextCompat.checkSelfPermission(ProfileActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

                                                        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE);
                                                    } else {

                                                        choosePhotoFromPhotoLibrary();
                                                    }
                                                } else {

                                                    choosePhotoFromPhotoLibrary();
                                                }
                                                break;

                                            case 1:

                                                if (Build.VERSION.SDK_INT >= 23) {

                                                    // The camera path needs storage and then camera. A
                                                    // missing storage grant uses the chained code, so
                                                    // onRequestPermissionsResult asks for the camera
                                                    // next, while a missing camera grant alone asks for
                                                    // the camera directly.
                                                    if (ContextCompat.checkSelfPermission(ProfileActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

                                                        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, EXTERNAL_STORAGE_BEFORE_CAMERA_PERMISSION_REQUEST_CODE);
                                                    } else if (ContextCompat.checkSelfPermission(ProfileActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {

                                                        requestPermissions(new String[]{Manifest.permission.CAMERA}, CAMERA_PERMISSION_REQUEST_CODE);
                                                    } else {

                                                        takePhoto();
                                                    }
                                                } else {

                                                    takePhoto();
                                                }

                                                break;
                                        }
                                    }
                                })
                                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {

                                        //  Do nothing

                                    }
                                }).create();
                        alertDialog.show();
                        // Recolors the divider after show(), presumably because the dialog's views
                        // are not ready before then.
                        Utilities.setDialogDividerColor(ProfileActivity.this, alertDialog, R.color.colorPrimary);

                        break;

                    case 1:

                        // Inflated with a null parent, since the AlertDialog gives it its place
                        // through setView.
                        View editView = LayoutInflater.from(ProfileActivity.this).inflate(R.layout.custom_edit, null, false);

                        final EditText editText = (EditText)editView.findViewById(R.id.edit_view);
                        editText.setText(mUserName);
                        // Puts the cursor after the current name so typing appends to it.
                        editText.setSelection(editText.getText().length());

                        final AlertDialog userNameDialog = new AlertDialog.Builder(ProfileActivity.this, R.style.MyDialogTheme)
                                .setTitle(R.string.user_name)
                                .setView(editView)
                                .setNegativeButton(R.string.cancel, null)
                                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {

                                        // Passes the text unchecked, so an empty entry becomes the
                                        // stored name.
                                        updateUserName(editText.getText().toString());
                                    }
                                }).create();

                        userNameDialog.show();
                        Utilities.setDialogDividerColor(ProfileActivity.this, userNameDialog, R.color.colorPrimary);

                        break;
                }
            }
        });
        // Info list. When mStatus is 1 the rows are status, birthday, gender, weight and hospital;
        // otherwise they are status, due date and hospital.
        mInfoListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

                // The branch follows mStatus at tap time. After a status change, updateStatus
                // refreshes the adapter and list height so the rows match this switch.
                if (mStatus == 1) {

                    switch (position) {

                        case 0:

                            // The current status is preselected. A single-choice AlertDialog stays
                            // open after a tap, which is why the handler dismisses it first.
                            final AlertDialog alertDialog = new AlertDialog.Builder(ProfileActivity.this, R.style.MyDialogTheme)
                                    .setTitle(R.string.status)
                                    .setSingleChoiceItems(Utilities.getCharSequencesFromArrayList(mStatusList), mStatus, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, final int which) {

                                            dialog.dismiss();

                                            // Choosing index 2 goes through a confirmation.
                                            // Confirming switches off the notification preference,
                                            // every reminder and every event alert before storing
                                            // the status, and cancelling leaves everything, status
                                            // included, as it was.
                                            if (which == 2) {

                                                final Dialog confirmDialog = new Dialog(ProfileActivity.this, R.style.MyAlertDialogTheme);

                                                Utilities.popUpAlertDialog(confirmDialog, getString(R.string.termination), getString(R.string.turn_off_all_notifications_content), getString(R.string.confirm), getString(R.string.cancel), new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {

                                                        turnOffNotification();
                                                        turnOffReminder();
                                                        turnOffEvent();
                                                        updateStatus(which);

                                                        confirmDialog.dismiss();
                                                    }
                                                }, new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {

                                                        confirmDialog.dismiss();
                                                    }
                                                });
                                            } else {

                                                // Every other index, 0 and 1 alike, is stored at
                                                // once without touching the birthday.
                                                updateStatus(which);
                                            }
                                        }
                                    })
                                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int id) {

                                            //  Do nothing
                                        }
                                    }).create();

                            alertDialog.show();
                            Utilities.setDialogDividerColor(ProfileActivity.this, alertDialog, R.color.colorPrimary);

                            break;

                        case 1:

                            // Seeds the scratch fields from the stored birthday. The picker opens
                            // on it, and any part the callbacks reject falls back to these values.
                            mYear = mBirthday.get(Calendar.YEAR);
                            mMonthOfYear = mBirthday.get(Calendar.MONTH);
                            mDayOfMonth = mBirthday.get(Calendar.DAY_OF_MONTH);
                            mHourOfDay = mBirthday.get(Calendar.HOUR_OF_DAY);
                            mMinute = mBirthday.get(Calendar.MINUTE);

                            final DatePickerDialog datePickerDialog = new DatePickerDialog(ProfileActivity.this, R.style.MyDialogTheme, new DatePickerDialog.OnDateSetListener() {
                                @Override
                                public void onDateSet(final DatePicker view, final int year, final int monthOfYear, final int dayOfMonth) {

                                    // The selection is acted on only while the picker view is
                                    // still shown.
                                    if (view.isShown()) {

                                        final Calendar nowCalendar = Calendar.getInstance();
                                        int nowYear = nowCalendar.get(Calendar.YEAR);
                                        int nowMonthOfYear = nowCalendar.get(Calendar.MONTH);
                                        int nowDayOfMonth = nowCalendar.get(Calendar.DAY_OF_MONTH);

                                        // Three tests accept the picked date only if it is not
                                        // after today: an earlier year, an earlier month of this
                                        // year, or a day up to today in this month. A pick one day
                                        // after today in the current month passes none, so the
                                        // stored birthday's date stays in the scratch fields.
                                        if (year < nowYear) {

                                            mYear = year;
                                            mMonthOfYear = monthOfYear;
                                            mDayOfMonth = dayOfMonth;
                                        }
                                        if (monthOfYear < nowMonthOfYear && year == nowYear) {

                                            mYear = year;
                                            mMonthOfYear = monthOfYear;
                                            mDayOfMonth = dayOfMonth;
                                        }
                                        if (dayOfMonth <= nowDayOfMonth && year == nowYear && monthOfYear == nowMonthOfYear) {

                                            mYear = year;
                                            mMonthOfYear = monthOfYear;
                                            mDayOfMonth = dayOfMonth;
                                        }

                                        // The time picker opens only after a date is set, in
                                        // 24-hour mode, starting at the stored birthday's hour and
                                        // minute.
                                        TimePickerDialog timePickerDialog = new TimePickerDialog(ProfileActivity.this, R.style.MyDialogTheme, new TimePickerDialog.OnTimeSetListener() {
                                            @Override
                                            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

                                                Calendar nowCalendar = Calendar.getInstance();
                                                int nowYear = nowCalendar.get(Calendar.YEAR);
                                                int nowMonth = nowCalendar.get(Calendar.MONTH);
                                                int nowDay = nowCalendar.get(Calendar.DAY_OF_MONTH);
                                                int nowHour = nowCalendar.get(Calendar.HOUR_OF_DAY);
                                                int nowMinute = nowCalendar.get(Calendar.MINUTE);

                                                // When the picked date is today, only a time not
                                                // after now is taken: an earlier hour, or the
                                                // current hour with a minute up to now. Otherwise
                                                // the stored time stays. Any other date takes the
                                                // picked time as is.
                                                if (nowYear == year && nowMonth == monthOfYear && nowDay == dayOfMonth) {

                                                    if (hourOfDay < nowHour) {

                                                        mHourOfDay = hourOfDay;
                                                        mMinute = minute;
                                                    }
                                                    if (minute <= nowMinute && hourOfDay == nowHour) {

                                                        mHourOfDay = hourOfDay;
                                                        mMinute = minute;
                                                    }
                                                } else {

                                                    mHourOfDay = hourOfDay;
                                                    mMinute = minute;
                                                }

                                                // Runs whether or not the time was accepted, storing
                                                // the scratch fields as they stand.
                                                updateBirthday();
                                            }
                                        }, mHourOfDay, mMinute, true);
                                        // TimePickerDialog is itself the click listener, so
                                        // relabelling its buttons keeps its own handling and OK
                                        // still delivers onTimeSet.
                                        timePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), timePickerDialog);
                                        timePickerDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok), timePickerDialog);
                                        timePickerDialog.show();
                                        Utilities.setDatePickerDialogDividerColor(ProfileActivity.this, timePickerDialog, R.color.colorPrimary);
                                    }
                                }
                            }, mYear, mMonthOfYear, mDayOfMonth);
                            // Stops the calendar at the current moment, matching the
                            // not-after-today tests in the callback.
                            datePickerDialog.getDatePicker().setMaxDate(Calendar.getInstance().getTimeInMillis());
                            datePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), datePickerDialog);
                            datePickerDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok), datePickerDialog);
                            datePickerDialog.setTitle("");
                            datePickerDialog.show();
                            Utilities.setDatePickerDialogDividerColor(ProfileActivity.this, datePickerDialog, R.color.colorPrimary);

                            break;

                        case 2:

                            // mGender -1 means no item is checked on opening. A tap stores the
                            // gender and closes the dialog.
                            final AlertDialog genderDialog = new AlertDialog.Builder(ProfileActivity.this, R.style.MyDialogTheme)
                                    .setTitle(R.string.baby_gender)
                                    .setSingleChoiceItems(Utilities.getCharSequencesFromArrayList(mGenders), mGender, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                            updateGender(which);
                                            dialog.dismiss();
                                        }
                                    })
                                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int id) {

                                            //  Do nothing
                                        }
                                    }).create();

                            genderDialog.show();
                            Utilities.setDialogDividerColor(ProfileActivity.this, genderDialog, R.color.colorPrimary);

                            break;

                        case 3:

                            // Two pickers build the weight: a whole part from 0 to 10 and two
                            // hundredths digits from 0 to 99.
                            View pickerView = LayoutInflater.from(ProfileActivity.this).inflate(R.layout.custom_number_picker, null, false);

                            final NumberPicker digitalNumberPicker = (NumberPicker)pickerView.findViewById(R.id.digital_number_picker);
                            final NumberPicker decimalNumberPicker = (NumberPicker)pickerView.findViewById(R.id.decimal_number_picker);

                            // Blocking descendant focus keeps the pickers' inner text fields from
                            // taking focus, so values change only by scrolling.
                            digitalNumberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
                            digitalNumberPicker.setMinValue(0);
                            digitalNumberPicker.setMaxValue(10);
                            // The cast drops the fraction, so a stored weight of 3.07 starts this
                            // picker at 3.
                            digitalNumberPicker.setValue((int)mWeight);
                            Utilities.setNumberPickerDividerColor(ProfileActivity.this, digitalNumberPicker, R.color.colorPrimary);

                            decimalNumberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
                            decimalNumberPicker.setMinValue(0);
                            decimalNumberPicker.setMaxValue(99);
                            // "%2f" sets a minimum width of two and keeps six decimals, so the
                            // fraction is rounded to six places before it is scaled and truncated.
                            // For 3.07 the float remainder is about 0.0699999. Rounding turns it
                            // into 0.07, times 100 is about 7, and the cast yields 7. Truncating
                            // the raw remainder would give 6. Locale.ROOT keeps the point that the
                            // parse reads, whatever the phone's locale writes.
                            decimalNumberPicker.setValue((int)(Float.valueOf(String.format(Locale.ROOT, "%2f", (mWeight%1)))*100));
                            decimalNumberPicker.setFormatter(new NumberPicker.Formatter() {
                                @Override
                                public String format(int i) {
                                    // Pads single digits, so 5 shows as "05", matching the
                                    // hundredths the OK handler writes.
                                    return String.format("%02d", i);
                                }
                            });
                            Utilities.setNumberPickerDividerColor(ProfileActivity.this, decimalNumberPicker, R.color.colorPrimary);

                            final AlertDialog weightDialog = new AlertDialog.Builder(ProfileActivity.this, R.style.MyDialogTheme)
                                    .setTitle(R.string.baby_weight)
                                    .setView(pickerView)
                                    .setNegativeButton(R.string.cancel, null)
                                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int id) {

                                            // The whole part and the two-digit hundredths form the
                                            // weight, so 3 and 5 give "3.05", which parses to
                                            // 3.05. The pickers allow 0.00 up to 10.99. Locale.ROOT
                                            // keeps the digits that the parse reads.
                                            String weightText = String.format(Locale.ROOT, "%d.%02d", digitalNumberPicker.getValue(), decimalNumberPicker.getValue());
                                            updateWeight(Float.valueOf(weightText));
                                        }
                                    }).create();

                            weightDialog.show();
                            Utilities.setDialogDividerColor(ProfileActivity.this, weightDialog, R.color.colorPrimary);

                            break;

                        case 4:

                            // mMyHospitalIndex -1 leaves every item unchecked. The list used is
                            // whatever mMyHospitalList holds at tap time, which the server refresh
                            // may already have replaced.
                            final AlertDialog hospitalDialog = new AlertDialog.Builder(ProfileActivity.this, R.style.MyDialogTheme)
                                    .setTitle(R.string.my_hospital)
                                    .setSingleChoiceItems(Utilities.getCharSequencesFromArrayList(mMyHospitalList), mMyHospitalIndex, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                            updateMyHospital(which);
                                            dialog.dismiss();
                                        }
                                    })
                                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int id) {

                                            //  Do nothing
                                        }
                                    }).create();

                            hospitalDialog.show();
                            Utilities.setDialogDividerColor(ProfileActivity.this, hospitalDialog, R.color.colorPrimary);

                            break;
                    }

                } else {

                    // Branch for any status other than 1.
                    switch (position) {

                        case 0:

                            final AlertDialog alertDialog = new AlertDialog.Builder(ProfileActivity.this, R.style.MyDialogTheme)
                                    .setTitle(R.string.status)
                                    .setSingleChoiceItems(Utilities.getCharSequencesFromArrayList(mStatusList), mStatus, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, final int which) {
                                            dialog.dismiss();
                                            // Only indexes 0, 1 and 2 are handled; any other index
                                            // closes the dialog without a change.
                                            switch (which) {

                                                case 0:

                                                    updateStatus(which);
                                                    break;

                                                case 1:

                                                    // Switching to status 1 also stamps the birthday
                                                    // with the current date and time, so the birthday
                                                    // row that status 1 shows starts with a value.
                                                    updateStatus(which);

                                                    final Calendar nowCalendar = Calendar.getInstance();
                                                    mYear = nowCalendar.get(Calendar.YEAR);
                                                    mMonthOfYear = nowCalendar.get(Calendar.MONTH);
                                                    mDayOfMonth = nowCalendar.get(Calendar.DAY_OF_MONTH);
                                                    mHourOfDay = nowCalendar.get(Calendar.HOUR_OF_DAY);
                                                    mMinute = nowCalendar.get(Calendar.MINUTE);
                                                    updateBirthday();

                                                    break;

                                                case 2:

                                                    final Dialog confirmDialog = new Dialog(ProfileActivity.this, R.style.MyAlertDialogTheme);

                                                    Utilities.popUpAlertDialog(confirmDialog, getString(R.string.termination), getString(R.string.turn_off_all_notifications_content), getString(R.string.confirm), getString(R.string.cancel), new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {

                                                            turnOffNotification();
                                                            turnOffReminder();
                                                            turnOffEvent();
                                                            updateStatus(which);

                                                            confirmDialog.dismiss();
                                                        }
                                                    }, new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {

                                                            confirmDialog.dismiss();
                                                        }
                                                    });

                                                    break;
                                            }
                                        }
                                    })
                                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int id) {

                                            //  Do nothing

                                        }
                                    }).create();
                            alertDialog.show();
                            Utilities.setDialogDividerColor(ProfileActivity.this, alertDialog, R.color.colorPrimary);

                            break;

                        case 1:

                            // Only the date part is seeded; updateDueDate sets the time to
                            // midnight and never reads the hour or minute.
                            mYear = mDueDate.get(Calendar.YEAR);
                            mMonthOfYear = mDueDate.get(Calendar.MONTH);
                            mDayOfMonth = mDueDate.get(Calendar.DAY_OF_MONTH);

                            // The earliest selectable date is now. The latest is now plus
                            // getAddDaysToLmp() minus 28 days; if that returned 300, the calendar
                            // would stop 272 days ahead.
                            Calendar minDate = Calendar.getInstance();
                            final Calendar maxDate = Calendar.getInstance();
                            maxDate.add(Calendar.DAY_OF_MONTH, MyApplication.getAddDaysToLmp() - 28);

                            final DatePickerDialog datePickerDialog = new DatePickerDialog(ProfileActivity.this, R.style.MyDialogTheme, new DatePickerDialog.OnDateSetListener() {
                                @Override
                                public void onDateSet(final DatePicker view, final int year, final int monthOfYear, final int dayOfMonth) {

                                    Calendar nowCalendar = Calendar.getInstance();
                                    int nowYear = nowCalendar.get(Calendar.YEAR);
                                    int nowMonthOfYear = nowCalendar.get(Calendar.MONTH);
                                    int nowDayOfMonth = nowCalendar.get(Calendar.DAY_OF_MONTH);

                                    // Rebuilds the same upper bound at selection time, so the
                                    // tests below use the bound as it is when the date is set.
                                    Calendar maxCalendar = Calendar.getInstance();
                                    maxCalendar.add(Calendar.DAY_OF_MONTH, MyApplication.getAddDaysToLmp() - 28);
                                    int maxYear = maxCalendar.get(Calendar.YEAR);
                                    int maxMonthOfYear = maxCalendar.get(Calendar.MONTH);
                                    int maxDayOfMonth = maxCalendar.get(Calendar.DAY_OF_MONTH);

                                    // A pick is copied only if one of three tests passes: a year
                                    // strictly between this year and the bound's year, a month
                                    // within the bound's year before its month or within this year
                                    // after this month, or a day in the bound's month up to its
                                    // day or in this month from today on. If all fail, the
                                    // previous due date stays in the scratch fields.
                                    if (year < maxYear && year > nowYear) {

                                        mYear = year;
                                        mMonthOfYear = monthOfYear;
                                        mDayOfMonth = dayOfMonth;
                                    }
                                    if ((monthOfYear < maxMonthOfYear && year == maxYear) || (monthOfYear > nowMonthOfYear && year == nowYear)) {

                                        mYear = year;
                                        mMonthOfYear = monthOfYear;
                                        mDayOfMonth = dayOfMonth;
                                    }
                                    if ((dayOfMonth <= maxDayOfMonth && year == maxYear && monthOfYear == maxMonthOfYear) || (dayOfMonth >= nowDayOfMonth && year == nowYear && monthOfYear == nowMonthOfYear)) {

                                        mYear = year;
                                        mMonthOfYear = monthOfYear;
                                        mDayOfMonth = dayOfMonth;
                                    }

                                    // Always called, so a pick that fails the tests still rewrites
                                    // the due date with its previous value and posts the update
                                    // event.
                                    updateDueDate();
                                }
                            }, mYear, mMonthOfYear, mDayOfMonth);
                            datePickerDialog.getDatePicker().setMinDate(minDate.getTimeInMillis());
                            datePickerDialog.getDatePicker().setMaxDate(maxDate.getTimeInMillis());
                            datePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), datePickerDialog);
                            datePickerDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok), datePickerDialog);
                            datePickerDialog.setTitle("");
                            datePickerDialog.show();
                            Utilities.setDatePickerDialogDividerColor(ProfileActivity.this, datePickerDialog, R.color.colorPrimary);

                            break;

                        case 2:

                            // Same hospital chooser as in the status-1 branch, here at position 2.
                            final AlertDialog hospitalDialog = new AlertDialog.Builder(ProfileActivity.this, R.style.MyDialogTheme)
                                    .setTitle(R.string.my_hospital)
                                    .setSingleChoiceItems(Utilities.getCharSequencesFromArrayList(mMyHospitalList), mMyHospitalIndex, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                            updateMyHospital(which);
                                            dialog.dismiss();
                                        }
                                    })
                                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int id) {

                                            //  Do nothing
                                        }
                                    }).create();

                            hospitalDialog.show();
                            Utilities.setDialogDividerColor(ProfileActivity.this, hospitalDialog, R.color.colorPrimary);

                            break;
                    }
                }
            }
        });

        if (isUpdateStatus) {

            // Simulates a tap on row 0 to open the status dialog immediately. The view comes
            // straight from the adapter, since the list may not have laid out its children yet.
            mInfoListView.performItemClick(mInfoProfileAdapter.getView(0, null, null), 0, mInfoListView.getItemIdAtPosition(0));
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {

        // Wraps the base context through MyContextWrapper with the language MyApplication reports,
        // before the activity loads any resources. The static getInstance is used because the
        // activity's own fields are not set this early.
        super.attachBaseContext(MyContextWrapper.wrap(newBase, MyApplication.getInstance().getLanguage()));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful result is handled. The adapter reloads the photo after any OK result,
        // including request codes this switch ignores.
        if (resultCode == RESULT_OK) {

            switch (requestCode) {

                case REQUEST_PICK_IMAGE:

                    // A gallery pick returns its content URI in the Intent; Utilities.getPath
                    // inside saveToInternalStorage resolves it to a file.
                    saveToInternalStorage(data.getData(), mImageName);
                    break;

                case REQUEST_CAMERA:

                    saveToInternalStorage(mCameraImageUri, mImageName);
                    break;
            }

            updateProfilePhoto();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The close icon behaves like Back. The call still falls through to super, whose result is
        // returned.
        if (item.getItemId() == android.R.id.home) {

            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        // Only the first grant result is read, since each request here asks for a single
        // permission. A denial or an empty result ends the flow without any action.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

            switch (requestCode) {

                case EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE:

                    choosePhotoFromPhotoLibrary();
                    break;

                case EXTERNAL_STORAGE_BEFORE_CAMERA_PERMISSION_REQUEST_CODE:

                    // Storage was granted on the camera path, so the camera permission is
                    // requested next; its grant then reaches takePhoto.
                    requestPermissions(new String[]{Manifest.permission.CAMERA}, CAMERA_PERMISSION_REQUEST_CODE);
                    break;

                case CAMERA_PERMISSION_REQUEST_CODE:

                    takePhoto();
                    break;
            }
        }
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();

        // Runs only when the status moved from something else to 1 during this visit. It resets
        // the first-view flags and posts HandleBornPopUpEvent; a status already 1 on entry, or
        // changed and then changed back, posts nothing.
        if (mPreStatus != 1 && mStatus == 1) {

            myApplication.setIsFirstView(true);
            myApplication.setIsFirstReview(true);

            EventBus.getDefault().post(new HandleBornPopUpEvent());

        }

        // Cancels work on the shared NetWorkWorker, the same instance that getHospitalsFromApi
        // uses.
        NetWorkWorker.getInstance().cancel();
    }

    /**
     * Fills every working field from MyApplication and the resources. The status list and gender
     * list come from string arrays, so stored status and gender values are indexes into them.
     */
    private void getData() {

        mUserName       = myApplication.getUserName();
        mStatusList     = new ArrayList<>();
        String[] stringArray = getResources().getStringArray(R.array.status_list_array);
        for (int i=0; i<stringArray.length; i++) {

            mStatusList.add(stringArray[i]);
        }

        mMyHospitals = getHospitals();
        mMyHospitalList = new ArrayList<>();
        for (int i=0; i<mMyHospitals.size(); i++) {

            mMyHospitalList.add(mMyHospitals.get(i).getName());
        }
        // Looks up a Hospital built from only the saved id, so the match depends on how Hospital
        // defines equality; no match gives -1.
        mMyHospitalIndex = mMyHospitals.indexOf(new Hospital(myApplication.getMyHospitalId()));
        // Starts the server fetch now, so its callback may replace the hospital fields at any
        // later time while the screen is open.
        getHospitalsFromApi();

        mGenders = new ArrayList<>();
        stringArray = getResources().getStringArray(R.array.gender_list_array);
        for (int i=0; i<stringArray.length; i++) {

            mGenders.add(stringArray[i]);
        }

        mDueDate = Calendar.getInstance();
        // Copies the milliseconds into a new Calendar, so later set calls on mDueDate do not
        // change MyApplication's Calendar object.
        mDueDate.setTimeInMillis(myApplication.getDueDate().getTimeInMillis());

        // Both fields start from the same stored status; only mStatus changes afterwards.
        mPreStatus  = myApplication.getStatus();
        mStatus     = myApplication.getStatus();

        mBirthday = Calendar.getInstance();
        mBirthday.setTimeInMillis(myApplication.getBirthday().getTimeInMillis());

        mGender = myApplication.getGender();
        mWeight = myApplication.getWeight();
    }

    /**
     * Reads every row of the hospitals table into Hospital objects, in whatever order the query
     * returns since it has no ORDER BY. An empty table yields an empty list, which leaves the
     * chooser with no items.
     */
    private ArrayList<Hospital> getHospitals() {

        ArrayList<Hospital> hospitals = new ArrayList<>();

        SQLiteDatabase database = getApplicationContext().openOrCreateDatabase(MyApplication.getDatabaseName(), Context.MODE_PRIVATE, null);
        Cursor cursor = database.rawQuery("SELECT * FROM hospitals", new String[]{});

        while (cursor.moveToNext()) {

            Hospital hospital = new Hospital(cursor);

            hospitals.add(hospital);
        }

        // Closes the cursor before the database that produced it.
        cursor.close();
        database.close();

        return hospitals;
    }

    /**
     * Fetches the server hospital list in the chosen language and merges it into the local data.
     * Failures are ignored, so the screen keeps the database list.
     */
    private void getHospitalsFromApi() {

        try {

            NetWorkWorker.getInstance().getHospitals(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {

                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {

                    try {

                        // Reads the response body as one JSON array. A parse error skips the rest
                        // of the merge, but the adapter refresh below still runs with the fields
                        // as they stand.
                        JSONArray jsonArray = new JSONArray(response.body().string());
                        for (int i=0; i<jsonArray.length(); i++) {

                            JSONObject hospitalJsonObject = jsonArray.getJSONObject(i);
                            Hospital hospital = new Hospital(hospitalJsonObject);

                            // A hospital not yet in the list, by Hospital equality, is appended
                            // and inserted into the database; a known one replaces the list entry
                            // and updates its row. The server list therefore adds and updates
                            // entries but never removes local ones.
                            if (mMyHospitals.indexOf(hospital) == -1) {

                                mMyHospitals.add(hospital);
                                Utilities.handleHospital(ProfileActivity.this, Enum.Operation.INSERT, hospital);
                            } else {

                                mMyHospitals.set(mMyHospitals.indexOf(hospital), hospital);
                                Utilities.handleHospital(ProfileActivity.this, Enum.Operation.UPDATE, hospital);
                            }
                        }
                        // Sorts by name with String.compareTo, which orders by character code and
                        // so puts every uppercase letter before any lowercase one.
                        Collections.sort(mMyHospitals, new Comparator<Hospital>() {
                            @Override
                            public int compare(Hospital lhs, Hospital rhs) {
                                return lhs.getName().compareTo(rhs.getName());
                            }
                        });

                        // The sort moves entries, so the saved hospital's index and the name list
                        // are both rebuilt to stay aligned with mMyHospitals.
                        mMyHospitalIndex = mMyHospitals.indexOf(new Hospital(myApplication.getMyHospitalId()));

                        mMyHospitalList = new ArrayList<>();
                        for (int i=0; i<mMyHospitals.size(); i++) {

                            mMyHospitalList.add(mMyHospitals.get(i).getName());
                        }
                    } catch (JSONException e) {

                        e.printStackTrace();
                    }

                    if (ProfileActivity.this != null) {

                        // The adapter is changed through runOnUiThread, which posts to the main
                        // thread or runs at once if already there.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                mInfoProfileAdapter.updateMyHospital(mMyHospitalIndex==-1?"":mMyHospitalList.get(mMyHospitalIndex));
                            }
                        });
                    }
                }
            }, myApplication.getLanguage());
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    /**
     * Opens any app that can return an image. The empty chooser title leaves the chooser's default
     * text, and the result returns as REQUEST_PICK_IMAGE.
     */
    private void choosePhotoFromPhotoLibrary() {

        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(Intent.createChooser(intent, ""), REQUEST_PICK_IMAGE);
    }

    private void takePhoto() {

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The capture target is created and remembered before launch, because onActivityResult
        // needs this URI to find the picture.
        mCameraImageUri = Uri.fromFile(getOutputMediaFile());
        intent.putExtra(MediaStore.EXTRA_OUTPUT, mCameraImageUri);
        startActivityForResult(Intent.createChooser(intent, ""), REQUEST_CAMERA);
    }

    private File getOutputMediaFile(){

        // The folder is created on first use; if creating it fails the method returns null.
        File mediaStorageDir = new File(Environment.getExternalStorageDirectory()
                + "/HA_Obstetric");
        if (!mediaStorageDir.exists()) {

            if (!mediaStorageDir.mkdirs()) {

                return null;
            }
        }

        // Names follow the second the photo was requested, as "IMG_" plus year, month, day, an
        // underscore and time, with ".jpg". Two requests in the same second get the same name.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());

        return new File(mediaStorageDir.getPath() + File.separator + "IMG_"+ timeStamp + ".jpg");
    }

    /**
     * Copies the image at uri into the app's private "images" directory as imageName plus ".jpg",
     * downscaled and rotated. Any failure is only printed, so the old picture may already be gone
     * and the new file may be empty.
     */
    private void saveToInternalStorage(Uri uri, final String imageName){

        ContextWrapper cw = new ContextWrapper(this);
        File directory = cw.getDir("images", Context.MODE_PRIVATE);

        // Utilities.getPath turns the URI, from either the gallery or the camera file, into a file
        // path to read from.
        File sourceFile = new File(Utilities.getPath(ProfileActivity.this, uri));
        File myPath = new File(directory + File.separator + imageName + ".jpg");

        // Any earlier picture with this name is deleted first, so a new photo replaces the old
        // one.
        if (myPath.exists()) {

            myPath.delete();
        }

        try {

            myPath.createNewFile();
        } catch (Exception e) {

            e.printStackTrace();
        }

        try {

            FileOutputStream fileOutputStream = new FileOutputStream(myPath);
            BitmapFactory.Options options = new BitmapFactory.Options();
            // First pass reads only the image size into options without decoding pixels.
            options.inJustDecodeBounds = true;
            FileInputStream boundsStream = new FileInputStream(sourceFile);
            BitmapFactory.decodeStream(boundsStream, null, options);
            // decodeStream consumes its stream, so the second pass opens a fresh one on the same
            // file.
            boundsStream.close();

            // The sample size is worked out from the size found above, so the pixel decode loads a
            // reduced image instead of the full one.
            options.inSampleSize = calculateInSampleSize(options, 512, 512);
            options.inJustDecodeBounds = false;
            FileInputStream pixelStream = new FileInputStream(sourceFile);
            Bitmap bitmap = BitmapFactory.decodeStream(pixelStream, null, options);
            pixelStream.close();
            // Utilities.rotateBitmap is given the source file path alongside the bitmap, and its
            // result replaces the bitmap before compression.
            bitmap = Utilities.rotateBitmap(sourceFile.getAbsolutePath(), bitmap);
            // Writes JPEG at quality 80 into the private file opened above.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fileOutputStream);

            fileOutputStream.flush();
            fileOutputStream.close();
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    /**
     * Returns the largest power of two that keeps both halved dimensions above the requested size.
     * For 4000 by 3000 with 512 the halves are 2000 and 1500: the factor becomes 2 (2000, 1500
     * still above), then 4 (1000, 750 still above), and stops at 4 because 500 is not above 512,
     * decoding about 1000 by 750.
     */
    private int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {

        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // An image already within the requested size keeps factor 1 and decodes at full size.
        if (height > reqHeight || width > reqWidth) {

            final int halfHeight = height / 2;
            final int halfWidth = width / 2;
            // Both halved sides must stay above the target, so the decoded image is never smaller
            // than the target on either side.
            while ((halfHeight / inSampleSize) > reqHeight && (halfWidth / inSampleSize) > reqWidth) {

                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    /**
     * The adapter reloads the picture, which saveToInternalStorage has already written.
     */
    private void updateProfilePhoto() {

        mUserProfileAdapter.updateProfilePhoto();
    }

    private void updateUserName(String userName) {

        mUserName = userName;

        myApplication.setUserName(mUserName);
        mUserProfileAdapter.updateUserName(mUserName);
    }

    /**
     * Status, due date and birthday changes each post UpdateStatusAndDateEvent after storing the
     * value; name, gender, weight and hospital changes post nothing.
     */
    private void updateStatus(int status) {

        mStatus = status;

        myApplication.setStatus(mStatus);
        // status must be a valid index into mStatusList. The info list height is recomputed
        // because its rows depend on the status.
        mInfoProfileAdapter.updateStatus(mStatusList.get(mStatus));
        Utilities.setListViewHeight(mInfoListView, 0);

        EventBus.getDefault().post(new UpdateStatusAndDateEvent());
    }

    private void updateDueDate() {

        // Keeps the date and sets hour, minute and second to zero, taking the date from the
        // scratch fields.
        mDueDate.set(mYear, mMonthOfYear, mDayOfMonth, 0, 0, 0);

        myApplication.setDueDate(mDueDate);
        mInfoProfileAdapter.updateDueDate(mDueDate);

        EventBus.getDefault().post(new UpdateStatusAndDateEvent());
    }

    private void updateMyHospital(int myHospitalIndex) {

        mMyHospitalIndex = myHospitalIndex;

        // The index comes from the chooser built on mMyHospitalList, so it also selects the
        // matching entry in mMyHospitals; the stored value is that hospital's id, not its
        // position.
        myApplication.setMyHospitalId(mMyHospitals.get(mMyHospitalIndex).getId());
        mInfoProfileAdapter.updateMyHospital(mMyHospitalList.get(mMyHospitalIndex));
    }

    private void updateBirthday() {

        // Builds the birthday from all five scratch fields, with seconds set to zero.
        mBirthday.set(mYear, mMonthOfYear, mDayOfMonth, mHourOfDay, mMinute, 0);
        myApplication.setBirthday(mBirthday);
        mInfoProfileAdapter.updateBirthday(mBirthday);

        EventBus.getDefault().post(new UpdateStatusAndDateEvent());
    }

    private void updateGender(int gender) {

        mGender = gender;

        myApplication.setGender(mGender);
        // gender is an index into mGenders; the adapter receives the label, not the number.
        mInfoProfileAdapter.updateGender(mGenders.get(mGender));
    }

    private void updateWeight(float weight) {

        mWeight = weight;

        // The adapter receives the float directly; its display format is decided there.
        myApplication.setWeight(mWeight);
        mInfoProfileAdapter.updateWeight(mWeight);
    }

    /**
     * Switches the "is_notifications" preference off. commit writes synchronously, so the change
     * is saved before the status is stored.
     */
    private void turnOffNotification() {

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("is_notifications", false);
        editor.commit();
    }

    private void turnOffReminder() {

        SQLiteDatabase database = getApplicationContext().openOrCreateDatabase(MyApplication.getDatabaseName(), Context.MODE_PRIVATE, null);
        ContentValues contentValues = new ContentValues();
        contentValues.put("is_on", 0);
        // A null where clause updates every row, so all reminders are marked off.
        database.update("reminders", contentValues, null, null);
        database.close();
    }

    private void turnOffEvent() {

        SQLiteDatabase database = getApplicationContext().openOrCreateDatabase(MyApplication.getDatabaseName(), Context.MODE_PRIVATE, null);
        ContentValues contentValues = new ContentValues();
        // Every event row's alert column is overwritten with the JSON of a single Alert built from
        // two zero values and the "none" string.
        contentValues.put("alert", new Alert(0L, getString(R.string.none), 0L).getJsonString());
        database.update("events", contentValues, null, null);
        database.close();
    }
}
