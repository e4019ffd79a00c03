package com.dalterel.ha.obstetric.utils;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.dalterel.ha.obstetric.R;
import com.dalterel.ha.obstetric.models.classes.Enum;
import com.dalterel.ha.obstetric.models.classes.Event;
import com.dalterel.ha.obstetric.models.classes.Reminder;
import com.dalterel.ha.obstetric.models.events.HandleMilestonePopUpEvent;
import org.greenrobot.eventbus.EventBus;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;
import com.dalterel.ha.obstetric.models.classes.Contraction;
import android.database.Cursor;
import com.dalterel.ha.obstetric.models.classes.BloodGlucose;
import com.dalterel.ha.obstetric.models.classes.BloodPressure;
import com.dalterel.ha.obstetric.models.classes.Hospital;
import com.dalterel.ha.obstetric.models.classes.Article;
import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Helpers shared by the screens: the database, the pregnancy and baby dates, the language and the
 * app's dialogs.
 */
public class Utilities {

    /**
     * A pregnancy is shown up to its 42nd week, the longest it runs; a due date further back (the
     * epoch, when none was stored) stays there.
     */
    private static final int MAX_WEEKS_OF_PREGNANT = 42;

    /*
     * START + DATABASE
     */
    /**
     * Every screen and receiver reads its table with SELECT * and positional columns, so the column
     * order here is binding. MyApplication runs this before any of them.
     */
    public static void createTables(Context context) {
        SQLiteDatabase db = context.openOrCreateDatabase(MyApplication.getDatabaseName(), Context.MODE_PRIVATE, null);
        db.execSQL("CREATE TABLE IF NOT EXISTS reminders (id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, time INTEGER, type TEXT, "
                + "monday INTEGER, tuesday INTEGER, wednesday INTEGER, thursday INTEGER, friday INTEGER, saturday INTEGER, sunday INTEGER, is_on INTEGER)");
        db.execSQL("CREATE TABLE IF NOT EXISTS events (id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, location TEXT, type TEXT, time INTEGER, "
                + "alert TEXT, notes TEXT, system_id INTEGER)");
        db.execSQL("CREATE TABLE IF NOT EXISTS contractions (id INTEGER PRIMARY KEY AUTOINCREMENT, calendar INTEGER, duration INTEGER)");
        db.execSQL("CREATE TABLE IF NOT EXISTS blood_pressures (id INTEGER PRIMARY KEY AUTOINCREMENT, systolic INTEGER, diastolic INTEGER, calendar INTEGER)");
        db.execSQL("CREATE TABLE IF NOT EXISTS blood_glucoses (id INTEGER PRIMARY KEY AUTOINCREMENT, calendar INTEGER, pre_breakfast REAL, post_breakfast REAL, "
                + "pre_lunch REAL, post_lunch REAL, pre_dinner REAL, post_dinner REAL, bedtime REAL)");
        db.execSQL("CREATE TABLE IF NOT EXISTS hospitals (id INTEGER PRIMARY KEY, name TEXT, address TEXT, phone TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS articles (id INTEGER PRIMARY KEY, week INTEGER, day INTEGER, title TEXT, content TEXT, detail TEXT, "
                + "share_url TEXT, category_image_url TEXT, category_name TEXT, image_url TEXT, star INTEGER, is_must_read INTEGER, is_read INTEGER)");
        db.close();
    }
    /*
     * END - DATABASE
     */

    /*
     * START + DATES
     */
    /**
     * Whole days from the given date to today, counted by calendar date in the local time zone, so
     * that the time of day and a daylight saving change do not move it. Never below 0.
     */
    private static int daysSince(Calendar calendar) {
        long day = TimeUnit.DAYS.toMillis(1);
        TimeZone timeZone = TimeZone.getDefault();
        long from = calendar.getTimeInMillis();
        long today = System.currentTimeMillis();
        long days = Math.floorDiv(today + timeZone.getOffset(today), day) - Math.floorDiv(from + timeZone.getOffset(from), day);
        return (int) Math.max(0, days);
    }

    /**
     * Days from the last period, 280 days before the due date, within the 42 weeks shown.
     */
    private static int daysOfPregnant(Calendar dueDate) {
        Calendar lmp = (Calendar) dueDate.clone();
        lmp.add(Calendar.DAY_OF_YEAR, -MyApplication.getAddDaysToLmp());
        return Math.min(daysSince(lmp), MAX_WEEKS_OF_PREGNANT * 7 - 1);
    }

    /**
     * 1 in the week of the last period, 41 from the due date on, 42 at most.
     */
    public static int calculateWeekOfPregnantFromDueDate(Calendar dueDate) {
        return daysOfPregnant(dueDate) / 7 + 1;
    }

    /**
     * 1 to 7: 1 on the first day of each pregnancy week.
     */
    public static int calculateDayOfWeekFromDueDate(Calendar dueDate) {
        return daysOfPregnant(dueDate) % 7 + 1;
    }

    /**
     * 1 in the week of the birthday.
     */
    public static int calculateWeekOfBabyFromBirthday(Calendar birthday) {
        return daysSince(birthday) / 7 + 1;
    }

    /**
     * 1 to 7: 1 on the birthday's weekday.
     */
    public static int calculateDayOfBabyFromBirthday(Calendar birthday) {
        return daysSince(birthday) % 7 + 1;
    }
    /*
     * END - DATES
     */

    /*
     * START + LANGUAGE
     */
    /**
     * code is a value of language_list_values ("en", "zh").
     */
    public static Locale getLocale(String code) {
        return new Locale(code);
    }

    /**
     * Switches the context's resources, and the default locale that dates are formatted in, to the
     * locale, so that the next getString answers in it.
     */
    public static void setLanguage(Context context, Locale locale) {
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }
    /*
     * END - LANGUAGE
     */

    /*
     * START + DIALOGS
     */
    /**
     * Each element's toString (a Type's or an Alert's is its name), for a dialog's choices.
     */
    public static CharSequence[] getCharSequencesFromArrayList(ArrayList<?> items) {
        CharSequence[] result = new CharSequence[items.size()];
        for (int i = 0; i < items.size(); i++) {
            result[i] = items.get(i).toString();
        }
        return result;
    }

    /**
     * Called after show(): tints the title divider where the dialog's theme draws one.
     */
    public static void setDialogDividerColor(Context context, Dialog dialog, int colorRes) {
        View divider = dialog.findViewById(context.getResources().getIdentifier("titleDivider", "id", "android"));
        if (divider != null) {
            divider.setBackgroundColor(ContextCompat.getColor(context, colorRes));
        }
    }

    /**
     * A date or time picker dialog, after show(): its title divider and the dividers of its
     * spinners.
     */
    public static void setDatePickerDialogDividerColor(Context context, Dialog dialog, int colorRes) {
        setDialogDividerColor(context, dialog, colorRes);
        setNumberPickersDividerColor(context, dialog.getWindow().getDecorView(), colorRes);
    }

    public static void setTimePickerDividerColor(Context context, TimePicker timePicker, int colorRes) {
        setNumberPickersDividerColor(context, timePicker, colorRes);
    }

    private static void setNumberPickersDividerColor(Context context, View view, int colorRes) {
        if (view instanceof NumberPicker) {
            setNumberPickerDividerColor(context, (NumberPicker) view, colorRes);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                setNumberPickersDividerColor(context, ((ViewGroup) view).getChildAt(i), colorRes);
            }
        }
    }

    /**
     * NumberPicker keeps its divider in a private field; where a platform hides it, the divider
     * keeps the theme's colour.
     */
    public static void setNumberPickerDividerColor(Context context, NumberPicker numberPicker, int colorRes) {
        try {
            Field field = NumberPicker.class.getDeclaredField("mSelectionDivider");
            field.setAccessible(true);
            field.set(numberPicker, new ColorDrawable(ContextCompat.getColor(context, colorRes)));
            numberPicker.invalidate();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the dialog with a title, a message and one button, and shows it. The listener
     * dismisses the dialog itself.
     */
    public static void popUpAlertDialog(Dialog dialog, String title, String content, String button, View.OnClickListener onButton) {
        fillDialog(dialog, R.layout.alert_dialog_title_content_one_button, title, content, button, onButton);
        dialog.show();
    }

    /**
     * Sets the layout (none when 0: the caller has set it), the title, the message (none when
     * null) and the positive button of a popUpAlertDialog.
     */
    private static void fillDialog(Dialog dialog, int layoutRes, String title, String content, String positive,
                                   View.OnClickListener onPositive) {
        if (layoutRes != 0) {
            dialog.setContentView(layoutRes);
        }
        ((TextView) dialog.findViewById(R.id.title)).setText(title);
        if (content != null) {
            ((TextView) dialog.findViewById(R.id.content)).setText(content);
        }
        Button positiveButton = dialog.findViewById(R.id.positive_button);
        positiveButton.setText(positive);
        positiveButton.setOnClickListener(onPositive);
    }

    private static void setNegativeButton(Dialog dialog, String negative, View.OnClickListener onNegative) {
        Button negativeButton = dialog.findViewById(R.id.negative_button);
        negativeButton.setText(negative);
        negativeButton.setOnClickListener(onNegative);
    }

    /**
     * The one-button dialog with a picture and a second message under the first.
     */
    public static void popUpAlertDialog(Dialog dialog, String title, String content, int imageRes, String content2, String button,
                                        View.OnClickListener onButton) {
        popUpAlertDialog(dialog, title, content, button, onButton);
        ImageView imageView = dialog.findViewById(R.id.image);
        imageView.setImageResource(imageRes);
        imageView.setVisibility(View.VISIBLE);
        TextView content2TextView = dialog.findViewById(R.id.content_2);
        content2TextView.setText(content2);
        content2TextView.setVisibility(View.VISIBLE);
    }

    /**
     * Fills the dialog with a title, a message and two buttons, and shows it. The listeners
     * dismiss the dialog themselves.
     */
    public static void popUpAlertDialog(Dialog dialog, String title, String content, String positive, String negative,
                                        View.OnClickListener onPositive, View.OnClickListener onNegative) {
        fillDialog(dialog, R.layout.alert_dialog_title_content_two_button, title, content, positive, onPositive);
        setNegativeButton(dialog, negative, onNegative);
        dialog.show();
    }
    /*
     * END - DIALOGS
     */

    /*
     * START + VIEWS
     */
    public static int dpToPx(Context context, float dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
    }

    /**
     * A list inside a scroll view shows all its rows: its height becomes theirs, with the dividers
     * and extra pixels.
     */
    public static void setListViewHeight(ListView listView, int extra) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            return;
        }
        int height = extra;
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, listView);
            row.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            height += row.getMeasuredHeight();
        }
        height += listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1);
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = height;
        listView.setLayoutParams(params);
    }

    /**
     * The same for a list with a header: the list's adapter then wraps the rows with the header,
     * so the header is counted with them.
     */
    public static void setListViewHeightHasHeader(ListView listView, int extra) {
        setListViewHeight(listView, extra);
    }
    /*
     * END - VIEWS
     */

    /*
     * START + REMINDERS
     */
    /**
     * Writes one row of reminders, in the column order of createTables. INSERT returns the new
     * row's id; UPDATE and DELETE go by the reminder's id and return it.
     */
    public static long handleReminder(Context context, Enum.Operation operation, Reminder reminder) {
        SQLiteDatabase db = context.openOrCreateDatabase(MyApplication.getDatabaseName(), Context.MODE_PRIVATE, null);
        long id = reminder.getId();
        String[] whereArgs = new String[]{String.valueOf(id)};
        if (operation == Enum.Operation.DELETE) {
            db.delete("reminders", "id = ?", whereArgs);
        } else {
            ContentValues values = new ContentValues();
            values.put("title", reminder.getTitle());
            values.put("time", reminder.getTime().getTimeInMillis());
            values.put("type", reminder.getType().getJsonString());
            String[] days = {"monday", "tuesday", "wednesday", "thursday", "friday", "saturday", "sunday"};
            for (int i = 0; i < days.length; i++) {
                values.put(days[i], reminder.getDayOfWeeks()[i] ? 1 : 0);
            }
            values.put("is_on", reminder.getIsOn() ? 1 : 0);
            if (operation == Enum.Operation.INSERT) {
                id = db.insert("reminders", null, values);
            } else {
                db.update("reminders", values, "id = ?", whereArgs);
            }
        }
        db.close();
        return id;
    }
    /*
     * END - REMINDERS
     */

    /*
     * START + CONTRACTIONS
     */
    /**
     * Writes table contractions: INSERT returns the new row's id, DELETE goes by the contraction's
     * id. The interval is not stored; the timer works it out from the starts.
     */
    public static long handleContraction(Context context, Enum.Operation operation, Contraction contraction) {
        SQLiteDatabase db = context.openOrCreateDatabase(MyApplication.getDatabaseName(), Context.MODE_PRIVATE, null);
        long id = contraction.getId();
        switch (operation) {
            case INSERT:
                ContentValues values = new ContentValues();
                values.put("calendar", contraction.getCalendar().getTimeInMillis());
                values.put("duration", contraction.getDuration());
                id = db.insert("contractions", null, values);
                break;
            case DELETE:
                db.delete("contractions", "id = ?", new String[] { String.valueOf(id) });
                break;
        }
        db.close();
        return id;
    }
    /*
     * END - CONTRACTIONS
     */

    /*
     * START + BLOOD GLUCOSE
     */
    /**
     * The slot columns of blood_glucoses, in the order of period_list_values: a reading's period
     * is its index here.
     */
    private static final String[] BLOOD_GLUCOSE_PERIODS = {"pre_breakfast", "post_breakfast", "pre_lunch",
            "post_lunch", "pre_dinner", "post_dinner", "bedtime"};

    /**
     * blood_glucoses holds one row per day. INSERT takes a single reading (value, period, the day
     * at midnight) and writes it into that day's row, making the row when there is none, and
     * returns the row id; a reading in a filled slot replaces it. UPDATE and DELETE take a whole
     * day row by id.
     */
    public static long handleBloodGlucose(Context context, Enum.Operation operation, BloodGlucose bloodGlucose) {
        SQLiteDatabase db = context.openOrCreateDatabase(MyApplication.getDatabaseName(), Context.MODE_PRIVATE, null);
        long id = bloodGlucose.getId();
        String calendar = String.valueOf(bloodGlucose.getCalendar().getTimeInMillis());
        switch (operation) {
            case INSERT:
                ContentValues reading = new ContentValues();
                reading.put(BLOOD_GLUCOSE_PERIODS[bloodGlucose.getPeriod()], bloodGlucose.getValue());
                Cursor cursor = db.rawQuery("SELECT id FROM blood_glucoses WHERE calendar = ?", new String[]{calendar});
                if (cursor.moveToFirst()) {
                    id = cursor.getLong(0);
                    db.update("blood_glucoses", reading, "id = ?", new String[]{String.valueOf(id)});
                } else {
                    // A new day: its other slots are 0, "no reading"
                    for (String period : BLOOD_GLUCOSE_PERIODS) {
                        if (!reading.containsKey(period)) {
                            reading.put(period, 0.0);
                        }
                    }
                    reading.put("calendar", bloodGlucose.getCalendar().getTimeInMillis());
                    id = db.insert("blood_glucoses", null, reading);
                }
                cursor.close();
                break;
            case UPDATE:
                double[] slots = {bloodGlucose.getPreBreakfast(), bloodGlucose.getPostBreakfast(), bloodGlucose.getPreLunch(),
                        bloodGlucose.getPostLunch(), bloodGlucose.getPreDinner(), bloodGlucose.getPostDinner(), bloodGlucose.getBedtime()};
                ContentValues row = new ContentValues();
                row.put("calendar", bloodGlucose.getCalendar().getTimeInMillis());
                for (int i = 0; i < slots.length; i++) {
                    row.put(BLOOD_GLUCOSE_PERIODS[i], slots[i]);
                }
                db.update("blood_glucoses", row, "id = ?", new String[]{String.valueOf(id)});
                break;
            case DELETE:
                db.delete("blood_glucoses", "id = ?", new String[]{String.valueOf(id)});
                break;
        }
        db.close();
        return id;
    }
    /*
     * END - BLOOD GLUCOSE
     */

    /*
     * START + BLOOD PRESSURE
     */
    /**
     * Writes one reading to blood_pressures. UPDATE and DELETE go by id. INSERT returns the new
     * row id; a time holds one reading, so a row at the same time goes (the screens' "replace"
     * choice is an INSERT).
     */
    public static long handleBloodPressure(Context context, Enum.Operation operation, BloodPressure bloodPressure) {
        SQLiteDatabase db = context.openOrCreateDatabase(MyApplication.getDatabaseName(), Context.MODE_PRIVATE, null);
        String[] idArgs = new String[]{String.valueOf(bloodPressure.getId())};
        ContentValues values = new ContentValues();
        values.put("systolic", bloodPressure.getSystolic());
        values.put("diastolic", bloodPressure.getDiastolic());
        values.put("calendar", bloodPressure.getCalendar().getTimeInMillis());
        long result = 0;
        switch (operation) {
            case INSERT:
                db.delete("blood_pressures", "calendar = ?", new String[]{String.valueOf(bloodPressure.getCalendar().getTimeInMillis())});
                result = db.insert("blood_pressures", null, values);
                break;
            case UPDATE:
                result = db.update("blood_pressures", values, "id = ?", idArgs);
                break;
            case DELETE:
                result = db.delete("blood_pressures", "id = ?", idArgs);
                break;
        }
        db.close();
        return result;
    }
    /*
     * END - BLOOD PRESSURE
     */

    /*
     * START + HOSPITALS
     */
    /**
     * Keeps a hospital of the service's list in the hospitals table (id, name, address, phone):
     * INSERT adds the row and returns its row id, UPDATE rewrites the row with the hospital's id.
     * The phone is the first of the hospital's phones, or "" when the list gave none.
     */
    public static long handleHospital(Context context, Enum.Operation operation, Hospital hospital) {
        ContentValues values = new ContentValues();
        values.put("id", hospital.getId());
        values.put("name", hospital.getName());
        values.put("address", hospital.getAddress());
        values.put("phone", hospital.getPhones().isEmpty() ? "" : hospital.getPhones().get(0).getInfo());

        long result = 0;
        SQLiteDatabase db = context.openOrCreateDatabase(MyApplication.getDatabaseName(), Context.MODE_PRIVATE, null);
        switch (operation) {
            case INSERT:
                result = db.insert("hospitals", null, values);
                break;
            case UPDATE:
                db.update("hospitals", values, "id = ?", new String[]{String.valueOf(hospital.getId())});
                result = hospital.getId();
                break;
        }
        db.close();
        return result;
    }
    /*
     * END - HOSPITALS
     */

    /*
     * START + EVENTS
     */
    /**
     * Writes one row of events, in the column order of createTables. INSERT returns the new row's
     * id; UPDATE and DELETE go by the event's id and return it.
     */
    public static long handleEvent(Context context, Enum.Operation operation, Event event) {
        SQLiteDatabase db = context.openOrCreateDatabase(MyApplication.getDatabaseName(), Context.MODE_PRIVATE, null);
        long id = event.getId();
        String[] whereArgs = new String[]{String.valueOf(id)};
        if (operation == Enum.Operation.DELETE) {
            db.delete("events", "id = ?", whereArgs);
        } else {
            ContentValues values = new ContentValues();
            values.put("title", event.getTitle());
            values.put("location", event.getLocation());
            values.put("type", event.getType().getJsonString());
            values.put("time", event.getCalendar().getTimeInMillis());
            values.put("alert", event.getAlert().getJsonString());
            values.put("notes", event.getNotes());
            values.put("system_id", event.getSystemId());
            if (operation == Enum.Operation.INSERT) {
                id = db.insert("events", null, values);
            } else {
                db.update("events", values, "id = ?", whereArgs);
            }
        }
        db.close();
        return id;
    }
    /*
     * END - EVENTS
     */

    /*
     * START + ARTICLES
     */
    /**
     * The stored row of an article (its star and read state), or null when it was never opened.
     */
    public static Article getArticle(Context context, long id) {
        SQLiteDatabase db = context.openOrCreateDatabase(MyApplication.getDatabaseName(), Context.MODE_PRIVATE, null);
        Cursor cursor = db.rawQuery("SELECT * FROM articles WHERE id = ?", new String[]{String.valueOf(id)});
        Article article = cursor.moveToFirst() ? new Article(cursor) : null;
        cursor.close();
        db.close();
        return article;
    }

    /**
     * Keeps an article in the articles table, in the column order of createTables, under the
     * service's id: INSERT adds the row, UPDATE rewrites it. Both return the id.
     */
    public static long handleArticle(Context context, Enum.Operation operation, Article article) {
        ContentValues values = new ContentValues();
        values.put("id", article.getId());
        values.put("week", article.getWeek());
        values.put("day", article.getDay());
        values.put("title", article.getTitle());
        values.put("content", article.getContent());
        values.put("detail", article.getDetail());
        values.put("share_url", article.getShareUrl());
        values.put("category_image_url", article.getCategoryImageUrl());
        values.put("category_name", article.getCategoryName());
        values.put("image_url", article.getImageUrl());
        values.put("star", article.getStar());
        values.put("is_must_read", article.getIsMustRead() ? 1 : 0);
        values.put("is_read", article.getIsRead() ? 1 : 0);

        SQLiteDatabase db = context.openOrCreateDatabase(MyApplication.getDatabaseName(), Context.MODE_PRIVATE, null);
        switch (operation) {
            case INSERT:
                db.insert("articles", null, values);
                break;
            case UPDATE:
                db.update("articles", values, "id = ?", new String[]{String.valueOf(article.getId())});
                break;
        }
        db.close();
        return article.getId();
    }
    /*
     * END - ARTICLES
     */

    /*
     * START + PROFILE
     */
    /**
     * The file behind an image's address, for reading it as a file: a file:// Uri (the camera's
     * output) is its own path, a content:// Uri (what a photo picker answers) is looked up in its
     * provider's file column. A provider that names no file (a documents picker, a photo app)
     * serves the image itself: it is copied into the app's cache, and that copy's path is given.
     */
    public static String getPath(Context context, Uri uri) {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        String path = null;
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor != null) {
            int column = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            if (column != -1 && cursor.moveToFirst()) {
                path = cursor.getString(column);
            }
            cursor.close();
        }
        if (path == null) {
            File file = new File(context.getCacheDir(), "picked_image.jpg");
            try {
                InputStream inputStream = context.getContentResolver().openInputStream(uri);
                FileOutputStream fileOutputStream = new FileOutputStream(file);
                byte buf[] = new byte[1024];
                int len;
                while ((len = inputStream.read(buf)) > 0) {
                    fileOutputStream.write(buf, 0, len);
                }
                inputStream.close();
                fileOutputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            path = file.getPath();
        }
        return path;
    }

    /**
     * A camera stores its photos as taken and writes in the file's EXIF orientation how they are
     * to be turned: the bitmap decoded from the file at path, turned upright by it.
     */
    public static Bitmap rotateBitmap(String path, Bitmap bitmap) {
        int degrees = 0;
        try {
            switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degrees = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degrees = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degrees = 270;
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (degrees == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
    /*
     * END - PROFILE
     */

    /*
     * START + MY JOURNEY
     */
    /**
     * The one-button dialog with a picture above its title, and shows it. The listener dismisses
     * the dialog itself.
     */
    public static void popUpAlertDialog(Dialog dialog, int imageRes, String title, String content, String button,
                                        View.OnClickListener onButton) {
        fillDialog(dialog, R.layout.alert_dialog_image_title_content_one_button, title, content, button, onButton);
        ((ImageView) dialog.findViewById(R.id.image)).setImageResource(imageRes);
        dialog.show();
    }

    /**
     * The two-button dialog with a picture above its title, and shows it.
     */
    public static void popUpAlertDialog(Dialog dialog, int imageRes, String title, String content, String positive, String negative,
                                        View.OnClickListener onPositive, View.OnClickListener onNegative) {
        dialog.setContentView(R.layout.alert_dialog_image_title_content_two_button);
        ((TextView) dialog.findViewById(R.id.content)).setText(content);
        popUpAlertDialog(dialog, imageRes, title, positive, negative, onPositive, onNegative);
    }

    /**
     * Sets no content view: fills the picture, the title and the two buttons of the content the
     * caller has set (the rating layout, whose stars and text the caller reads), and shows it.
     */
    public static void popUpAlertDialog(Dialog dialog, int imageRes, String title, String positive, String negative,
                                        View.OnClickListener onPositive, View.OnClickListener onNegative) {
        fillDialog(dialog, 0, title, null, positive, onPositive);
        ((ImageView) dialog.findViewById(R.id.image)).setImageResource(imageRes);
        setNegativeButton(dialog, negative, onNegative);
        dialog.show();
    }
    /*
     * END - MY JOURNEY
     */

    /*
     * START + MILESTONE
     */
    /**
     * The milestone steps are the icons MilestoneActivity draws: one for each full 5% of all
     * articles read and one for each full 20% of the must-read ones, against the web service's
     * counts. When the articles read reach a step that was not announced yet, MyApplication's
     * pop-up counts keep the steps reached and HandleMilestonePopUpEvent asks for the pop-up.
     * Called after an article is stored as read.
     */
    public static void checkMilestone(Context context) {
        MyApplication myApplication = MyApplication.getInstance();
        SQLiteDatabase db = context.openOrCreateDatabase(MyApplication.getDatabaseName(), Context.MODE_PRIVATE, null);
        Cursor allCursor = db.rawQuery("SELECT * FROM articles WHERE is_read = ?", new String[]{"1"});
        Cursor mustReadCursor = db.rawQuery("SELECT * FROM articles WHERE is_must_read = ? AND is_read = ?", new String[]{"1", "1"});
        int allSteps = allCursor.getCount() * 100 / myApplication.getAllArticlesCount() / 5;
        int mustReadSteps = mustReadCursor.getCount() * 100 / myApplication.getMustReadArticlesCount() / 20;
        allCursor.close();
        mustReadCursor.close();
        db.close();

        if (allSteps > myApplication.getAllArticlesPopUpCount() || mustReadSteps > myApplication.getMustReadArticlesPopUpCount()) {
            // A step once announced stays announced, even if a larger count makes it unreached.
            myApplication.setAllArticlesPopUpCount(Math.max(allSteps, myApplication.getAllArticlesPopUpCount()));
            myApplication.setMustReadArticlesPopUpCount(Math.max(mustReadSteps, myApplication.getMustReadArticlesPopUpCount()));
            EventBus.getDefault().post(new HandleMilestonePopUpEvent());
        }
    }
    /*
     * END - MILESTONE
     */
}
