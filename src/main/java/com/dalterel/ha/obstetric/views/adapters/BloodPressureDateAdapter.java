/*
 * Drives a ViewPager whose pages are empty Fragments, with the dates carried only by the page
 * titles. The earliest blood pressure reading before now is read from the database and sets how
 * many pages exist. In daily mode there is one page per calendar day up to today, in weekly mode
 * one per 7-day block ending today, and there is a single page when no reading exists. Titles are
 * rebuilt on each call: the pager's current page is larger, in the primary colour and with arrows,
 * and other pages are smaller and grey. The setters replace the first reading or the mode and call
 * notifyDataSetChanged, so that the page count and titles are computed again.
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
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.TypefaceSpan;

import com.dalterel.ha.obstetric.R;
import com.dalterel.ha.obstetric.models.classes.BloodPressure;
import com.dalterel.ha.obstetric.utils.MyApplication;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Locale;

public class BloodPressureDateAdapter extends FragmentStatePagerAdapter {

    private Context mContext;
    /**
     * Read only to find the current page, which decides how each title is styled.
     */
    private ViewPager mViewPager;
    /**
     * Earliest stored reading before the time it was loaded, or null when none exists. The page
     * count and the daily titles are measured from it.
     */
    private BloodPressure mFirstBloodPressure;
    /**
     * True for one page per day, false for one page per 7-day block.
     */
    private boolean mIsDaily;

    public BloodPressureDateAdapter(FragmentManager fm, Context context, ViewPager viewPager, boolean isDaily) {
        super(fm);
        mContext = context;
        mViewPager = viewPager;
        mFirstBloodPressure = getFirstBloodPressureFromDB();
        mIsDaily = isDaily;
    }

    @Override
    public Fragment getItem(int position) {
        // Pages carry no content; a new empty Fragment is returned for every position.
        return new Fragment();
    }

    @Override
    public int getCount() {
        if (mFirstBloodPressure != null) {
            if (mIsDaily) {
                // Both counts run from the first reading's day to today and include both end
                // pages, so a reading taken earlier today gives 1.
                return calculateDateDifferenceInDays(mFirstBloodPressure.getCalendar(), Calendar.getInstance());
            } else {
                return calculateDateDifferenceInWeeks(mFirstBloodPressure.getCalendar(), Calendar.getInstance());
            }
        }
        // With no reading there is a single page. In daily mode its title is today, and in weekly
        // mode it is the 7 days ending today.
        return 1;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        if (mIsDaily) {
            Calendar cal = Calendar.getInstance();
            // With no reading the start stays at now, so position 0 is today.
            if (mFirstBloodPressure != null) {
                cal.setTimeInMillis(mFirstBloodPressure.getCalendar().getTimeInMillis());
            }
            // Daily page n is n days after the first reading's day. With a first reading on the
            // 3rd, position 2 is the 5th.
            cal.add(Calendar.DATE, position);

            DateFormat df = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault());
            String date = df.format(cal.getTime()).toUpperCase();

            // Four spaces on each side leave room for the arrows, which replace the first and last
            // space on the current page.
            SpannableStringBuilder ssb = new SpannableStringBuilder("    " + date + "    ");
            // The highlight depends on the current item at the time of this call, so a title must
            // be asked for again after the page changes for the style to move.
            if (mViewPager.getCurrentItem() == position) {
                ssb.setSpan(new AbsoluteSizeSpan(19, true), 0, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                ssb.setSpan(new ForegroundColorSpan(ContextCompat.getColor(mContext, R.color.colorPrimary)), 0, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                ssb.setSpan(new TypefaceSpan("sans-serif-medium"), 0, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                Drawable arrowLeft = ContextCompat.getDrawable(mContext, R.drawable.arrow_left);
                // Arrows are drawn at 1.4 times their intrinsic size, so a 20 by 20 drawable spans
                // 28 by 28.
                arrowLeft.setBounds(0, 0, (int) (arrowLeft.getIntrinsicWidth() * 1.4), (int) (arrowLeft.getIntrinsicHeight() * 1.4));
                ImageSpan imageSpanLeft = new ImageSpan(arrowLeft, ImageSpan.ALIGN_BASELINE);
                Drawable arrowRight = ContextCompat.getDrawable(mContext, R.drawable.arrow_right);
                arrowRight.setBounds(0, 0, (int) (arrowRight.getIntrinsicWidth() * 1.4), (int) (arrowRight.getIntrinsicHeight() * 1.4));
                ImageSpan imageSpanRight = new ImageSpan(arrowRight, ImageSpan.ALIGN_BASELINE);
                // There is no left arrow on the first page and no right arrow on the last, since
                // there is no page further in that direction.
                if (position != 0) {
                    ssb.setSpan(imageSpanLeft, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                if (position != getCount() - 1) {
                    ssb.setSpan(imageSpanRight, ssb.length() - 1, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            } else {
                ssb.setSpan(new AbsoluteSizeSpan(15, true), 0, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                ssb.setSpan(new ForegroundColorSpan(ContextCompat.getColor(mContext, R.color.colorTextAlphaGrey)), 0, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                ssb.setSpan(new TypefaceSpan("sans-serif-medium"), 0, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            return ssb;
        } else {
            // Weekly pages are counted back from today rather than forward from the first reading.
            // The last page has index 0 and covers today and the 6 days before it, the page before
            // covers 13 to 7 days ago, and so on.
            int index = getCount() - 1 - position;
            Calendar from = Calendar.getInstance();
            // from is 7*index+6 days ago at midnight. With index 1 and today the 20th, from is the
            // 7th and to is the 13th.
            from.add(Calendar.DATE, -index * 7 - 6);
            from.set(Calendar.HOUR_OF_DAY, 0);
            from.set(Calendar.MINUTE, 0);
            from.set(Calendar.SECOND, 0);
            from.set(Calendar.MILLISECOND, 0);

            Calendar to = Calendar.getInstance();
            to.add(Calendar.DATE, -index * 7);
            to.set(Calendar.HOUR_OF_DAY, 0);
            to.set(Calendar.MINUTE, 0);
            to.set(Calendar.SECOND, 0);
            to.set(Calendar.MILLISECOND, 0);

            DateFormat df = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault());
            // Both ends of the range are shown, joined by " - " and upper-cased like the daily
            // title.
            String date = df.format(from.getTime()).toUpperCase() + " - " + df.format(to.getTime()).toUpperCase();

            SpannableStringBuilder ssb = new SpannableStringBuilder("    " + date + "    ");
            if (mViewPager.getCurrentItem() == position) {
                ssb.setSpan(new AbsoluteSizeSpan(19, true), 0, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                ssb.setSpan(new ForegroundColorSpan(ContextCompat.getColor(mContext, R.color.colorPrimary)), 0, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                ssb.setSpan(new TypefaceSpan("sans-serif-medium"), 0, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                Drawable arrowLeft = ContextCompat.getDrawable(mContext, R.drawable.arrow_left);
                arrowLeft.setBounds(0, 0, (int) (arrowLeft.getIntrinsicWidth() * 1.4), (int) (arrowLeft.getIntrinsicHeight() * 1.4));
                ImageSpan imageSpanLeft = new ImageSpan(arrowLeft, ImageSpan.ALIGN_BASELINE);
                Drawable arrowRight = ContextCompat.getDrawable(mContext, R.drawable.arrow_right);
                arrowRight.setBounds(0, 0, (int) (arrowRight.getIntrinsicWidth() * 1.4), (int) (arrowRight.getIntrinsicHeight() * 1.4));
                ImageSpan imageSpanRight = new ImageSpan(arrowRight, ImageSpan.ALIGN_BASELINE);
                if (position != 0) {
                    ssb.setSpan(imageSpanLeft, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                if (position != getCount() - 1) {
                    ssb.setSpan(imageSpanRight, ssb.length() - 1, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            } else {
                ssb.setSpan(new AbsoluteSizeSpan(15, true), 0, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                ssb.setSpan(new ForegroundColorSpan(ContextCompat.getColor(mContext, R.color.colorTextAlphaGrey)), 0, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                ssb.setSpan(new TypefaceSpan("sans-serif-medium"), 0, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            return ssb;
        }
    }

    private BloodPressure getFirstBloodPressureFromDB() {
        // Opens the database by its app-wide name on each call and closes it before returning.
        SQLiteDatabase db = mContext.openOrCreateDatabase(MyApplication.getDatabaseName(), Context.MODE_PRIVATE, null);
        // The current time in ms is bound as the parameter, so only readings before now count, and
        // ascending order puts the earliest first.
        Cursor cursor = db.rawQuery("SELECT * FROM blood_pressures WHERE calendar < ? ORDER BY calendar ASC", new String[]{String.valueOf(Calendar.getInstance().getTimeInMillis())});
        BloodPressure bp = null;
        // Only the first row is read; with no rows, bp stays null.
        while (cursor.moveToNext()) {
            bp = new BloodPressure(cursor);
            break;
        }
        cursor.close();
        db.close();

        return bp;
    }

    /**
     * Both ends are copied before truncation, so the callers' Calendar objects are not changed.
     */
    private int calculateDateDifferenceInDays(Calendar from, Calendar to) {
        Calendar fromDate = Calendar.getInstance();
        Calendar toDate = Calendar.getInstance();

        fromDate.setTimeInMillis(from.getTimeInMillis());
        fromDate.set(Calendar.HOUR_OF_DAY, 0);
        fromDate.set(Calendar.MINUTE, 0);
        fromDate.set(Calendar.SECOND, 0);
        fromDate.set(Calendar.MILLISECOND, 0);

        toDate.setTimeInMillis(to.getTimeInMillis());
        toDate.set(Calendar.HOUR_OF_DAY, 0);
        toDate.set(Calendar.MINUTE, 0);
        toDate.set(Calendar.SECOND, 0);
        toDate.set(Calendar.MILLISECOND, 0);

        // Both ends are truncated to local midnight before dividing by a day in ms. For example,
        // 3rd 10:00 to 5th 08:00 is 2 days, which gives 3. Half a day is added first, as a
        // daylight-saving change between the ends makes the span an hour short or long.
        return (int) ((toDate.getTimeInMillis() - fromDate.getTimeInMillis() + 1000 * 60 * 60 * 12) / (1000 * 60 * 60 * 24)) + 1;
    }

    /**
     * Weeks are counted from the first reading's day, while the weekly titles are anchored to
     * today. With a first reading 10 days ago, (10 days + 12 h) / 7 days gives 1, plus 1 gives 2
     * pages covering the last 14 days.
     */
    private int calculateDateDifferenceInWeeks(Calendar from, Calendar to) {
        Calendar fromDate = Calendar.getInstance();
        Calendar toDate = Calendar.getInstance();

        fromDate.setTimeInMillis(from.getTimeInMillis());
        fromDate.set(Calendar.HOUR_OF_DAY, 0);
        fromDate.set(Calendar.MINUTE, 0);
        fromDate.set(Calendar.SECOND, 0);
        fromDate.set(Calendar.MILLISECOND, 0);

        toDate.setTimeInMillis(to.getTimeInMillis());
        toDate.set(Calendar.HOUR_OF_DAY, 0);
        toDate.set(Calendar.MINUTE, 0);
        toDate.set(Calendar.SECOND, 0);
        toDate.set(Calendar.MILLISECOND, 0);

        // A 7-day block is 604,800,000 ms, which fits in an int. A gap of 0 to 6 days gives 1 and
        // 7 to 13 days gives 2. Half a day is added first, as for the days above.
        return (int) ((toDate.getTimeInMillis() - fromDate.getTimeInMillis() + 1000 * 60 * 60 * 12) / (1000 * 60 * 60 * 24 * 7)) + 1;
    }

    public BloodPressure getFirstBloodPressure() {
        return mFirstBloodPressure;
    }

    /**
     * Takes the given reading as it is, without the database's before-now rule, and refreshes the
     * count and titles.
     */
    public void setFirstBloodPressure(BloodPressure first) {
        mFirstBloodPressure = first;
        notifyDataSetChanged();
    }

    /**
     * Reloads the earliest reading before the current time from the database, then refreshes the
     * count and titles.
     */
    public void resetFirstBloodPressure() {
        mFirstBloodPressure = getFirstBloodPressureFromDB();
        notifyDataSetChanged();
    }

    /**
     * Switching mode changes both the page count and the title format.
     */
    public void setIsDaily(boolean isDaily) {
        mIsDaily = isDaily;
        notifyDataSetChanged();
    }

}
