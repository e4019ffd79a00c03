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
import com.dalterel.ha.obstetric.models.classes.Hospital;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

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
        SQLiteDatabase db = context.openOrCreateDatabase(MyApplication.getXml(), Context.MODE_PRIVATE, null);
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
    public static CharSequence[] getCharSequencesFromArrayList(ArrayList<String> strings) {
        return strings.toArray(new CharSequence[strings.size()]);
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
        dialog.setContentView(R.layout.alert_dialog_title_content_one_button);
        ((TextView) dialog.findViewById(R.id.title)).setText(title);
        ((TextView) dialog.findViewById(R.id.content)).setText(content);
        Button positiveButton = dialog.findViewById(R.id.positive_button);
        positiveButton.setText(button);
        positiveButton.setOnClickListener(onButton);
        dialog.show();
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
        dialog.setContentView(R.layout.alert_dialog_title_content_two_button);
        ((TextView) dialog.findViewById(R.id.title)).setText(title);
        ((TextView) dialog.findViewById(R.id.content)).setText(content);
        Button positiveButton = dialog.findViewById(R.id.positive_button);
        positiveButton.setText(positive);
        positiveButton.setOnClickListener(onPositive);
        Button negativeButton = dialog.findViewById(R.id.negative_button);
        negativeButton.setText(negative);
        negativeButton.setOnClickListener(onNegative);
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
        SQLiteDatabase db = context.openOrCreateDatabase(MyApplication.getXml(), Context.MODE_PRIVATE, null);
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
}
