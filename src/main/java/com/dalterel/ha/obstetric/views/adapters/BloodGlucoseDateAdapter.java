/*
 * Feeds a ViewPager one page per calendar day, from the day of the earliest stored blood glucose
 * reading through today, and supplies a styled date title for each page. getItem returns an empty
 * Fragment for every position, so pages carry no content of their own. The earliest reading is
 * loaded from the blood_glucoses table at construction and can later be replaced or re-read; each
 * change calls notifyDataSetChanged so the count and titles are recomputed. The current page's
 * title is larger, in the primary colour and framed by arrows, while the others are smaller and
 * grey.
 */
package com.dalterel.ha.obstetric.views.adapters;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.TypefaceSpan;

import com.dalterel.ha.obstetric.R;
import com.dalterel.ha.obstetric.models.classes.BloodGlucose;
import com.dalterel.ha.obstetric.utils.MyApplication;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Locale;

public class BloodGlucoseDateAdapter extends FragmentStatePagerAdapter {

    private Context mContext;
    /**
     * Earliest reading dated before the moment it was loaded, or null when there is none; page 0
     * is its day.
     */
    private BloodGlucose mFirstBloodGlucose;
    /**
     * Read in getPageTitle to decide which title gets the selected style.
     */
    private ViewPager mViewPager;

    public BloodGlucoseDateAdapter(FragmentManager fm, Context context, ViewPager viewPager) {
        super(fm);
        mContext = context;
        mViewPager = viewPager;
        // mContext must already be set here, since the query opens the database through it.
        mFirstBloodGlucose = getFirstBloodGlucoseFromDB();
    }

    @Override
    public Fragment getItem(int position) {
        return new Fragment();
    }

    @Override
    public int getCount() {
        // Example: a first reading on the 3rd with today the 5th gives 3 pages, for the 3rd, 4th
        // and 5th.
        if (mFirstBloodGlucose != null) {
            return calculateDateDifferenceInDays(mFirstBloodGlucose.getCalendar(), Calendar.getInstance());
        }
        // With no reading there is one page, and getPageTitle starts from now, so its title is
        // today.
        return 1;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        Calendar calendar = Calendar.getInstance();
        if (mFirstBloodGlucose != null) {
            calendar.setTimeInMillis(mFirstBloodGlucose.getCalendar().getTimeInMillis());
        }
        // The page position counts days forward from the first reading's date, matching the range
        // getCount gives.
        calendar.add(Calendar.DATE, position);
        String date = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault()).format(calendar.getTime()).toUpperCase();
        // Four spaces on each side give the arrow ImageSpans a character to replace at each end
        // without covering the date.
        String title = "    " + date + "    ";
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(title);

        if (mViewPager.getCurrentItem() == position) {
            // true sizes the text in dip, so the 19 here and the 15 for other pages scale with
            // screen density.
            spannableStringBuilder.setSpan(new AbsoluteSizeSpan(19, true), 0, spannableStringBuilder.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableStringBuilder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(mContext,
                    R.color.colorPrimary)), 0, spannableStringBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableStringBuilder.setSpan(new TypefaceSpan("sans-serif-medium"), 0, spannableStringBuilder.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            // The arrow drawables are drawn 1.4 times their intrinsic size, truncated to int; for
            // example 24 px becomes 33.
            double scale = 1.4;

            Drawable leftArrowDrawable = ContextCompat.getDrawable(mContext, R.drawable.arrow_left);
            leftArrowDrawable.setBounds(0, 0, (int) (leftArrowDrawable.getIntrinsicWidth() * scale),
                    (int) (leftArrowDrawable.getIntrinsicHeight() * scale));
            ImageSpan leftImageSpan = new ImageSpan(leftArrowDrawable, ImageSpan.ALIGN_BASELINE);
            Drawable rightArrowDrawable = ContextCompat.getDrawable(mContext, R.drawable.arrow_right);
            rightArrowDrawable.setBounds(0, 0, (int) (rightArrowDrawable.getIntrinsicWidth() * scale),
                    (int) (rightArrowDrawable.getIntrinsicHeight() * scale));
            ImageSpan rightImageSpan = new ImageSpan(rightArrowDrawable, ImageSpan.ALIGN_BASELINE);

            // The first page gets no left arrow and the last page (today) no right arrow, since
            // there is no page beyond them.
            if (position != 0) {
                spannableStringBuilder.setSpan(leftImageSpan, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            // getCount recomputes the day span on each call, so the last page is judged against
            // the current date.
            if (position != getCount() - 1) {
                spannableStringBuilder.setSpan(rightImageSpan, spannableStringBuilder.length() - 1,
                        spannableStringBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

        } else {
            spannableStringBuilder.setSpan(new AbsoluteSizeSpan(15, true), 0, spannableStringBuilder.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableStringBuilder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(mContext,
                    R.color.colorTextAlphaGrey)), 0, spannableStringBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableStringBuilder.setSpan(new TypefaceSpan("sans-serif-medium"), 0, spannableStringBuilder.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannableStringBuilder;
    }

    /**
     * Opens the app database on every call and closes it before returning. Rows with a calendar
     * earlier than now are ordered oldest first, so the first row is the earliest past reading.
     * Future-dated rows are excluded, and having no matching row gives null.
     */
    private BloodGlucose getFirstBloodGlucoseFromDB() {
        SQLiteDatabase db = mContext.openOrCreateDatabase(MyApplication.getDatabaseName(), Context.MODE_PRIVATE, null);
        Cursor cursor = db.rawQuery("SELECT * FROM blood_glucoses WHERE calendar < ? ORDER BY calendar ASC",
                new String[]{String.valueOf(Calendar.getInstance().getTimeInMillis())});

        BloodGlucose bloodGlucose = null;
        if (cursor.moveToNext())
            bloodGlucose = new BloodGlucose(cursor);

        cursor.close();
        db.close();
        return bloodGlucose;
    }

    /**
     * Counts calendar days from start to end with both ends included. Copies of both are set to
     * local midnight first, so the time of day plays no part. Example: across a spring-forward
     * change, two days span 47 hours, or 169200000 ms; adding 43200000 gives 212400000, which
     * divides to 2, and the +1 makes 3.
     */
    private int calculateDateDifferenceInDays(Calendar calendarStart, Calendar calendarEnd) {
        Calendar calendar1 = Calendar.getInstance();
        Calendar calendar2 = Calendar.getInstance();
        calendar1.setTimeInMillis(calendarStart.getTimeInMillis());
        calendar1.set(Calendar.HOUR_OF_DAY, 0);
        calendar1.set(Calendar.MINUTE, 0);
        calendar1.set(Calendar.SECOND, 0);
        calendar1.set(Calendar.MILLISECOND, 0);
        calendar2.setTimeInMillis(calendarEnd.getTimeInMillis());
        calendar2.set(Calendar.HOUR_OF_DAY, 0);
        calendar2.set(Calendar.MINUTE, 0);
        calendar2.set(Calendar.SECOND, 0);
        calendar2.set(Calendar.MILLISECOND, 0);

        // 86400000 ms is 24 hours, and the +1 makes the end date inclusive. Half a day is added
        // first, as a daylight-saving change between the ends makes the span an hour short or long.
        return (int) ((calendar2.getTimeInMillis() - calendar1.getTimeInMillis() + 43200000L) / 86400000L) + 1;
    }

    public BloodGlucose getFirstBloodGlucose() {
        return mFirstBloodGlucose;
    }

    /**
     * Replaces the first reading without querying the database; notifyDataSetChanged makes the
     * pager recompute the count and titles.
     */
    public void setFirstBloodGlucose(BloodGlucose firstBloodGlucose) {
        mFirstBloodGlucose = firstBloodGlucose;
        notifyDataSetChanged();
    }

    /**
     * Re-queries the database, for when the stored readings have changed; notifyDataSetChanged
     * then refreshes the pages.
     */
    public void resetFirstBloodGlucose() {
        mFirstBloodGlucose = getFirstBloodGlucoseFromDB();
        notifyDataSetChanged();
    }

}
