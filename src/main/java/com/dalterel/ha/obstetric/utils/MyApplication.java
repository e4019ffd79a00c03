/*
 * Holds the app-wide user profile and the pregnancy and baby timeline as a single process object,
 * reachable through getInstance once onCreate has run. onCreate reads each value from the default
 * SharedPreferences into fields. It derives the pregnancy week and day from the stored due date
 * and the baby's age from the stored birthday, then applies the saved language. Each persisting
 * setter updates its field and then commits the same preference key that onCreate reads, so the
 * cache and the store agree across restarts. The week and day setters only change memory;
 * setDueDate and setBirthday recompute those values, and onCreate recomputes them on every launch.
 */
package com.dalterel.ha.obstetric.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;

import com.crashlytics.android.Crashlytics;
import com.dalterel.ha.obstetric.R;

import io.fabric.sdk.android.Fabric;

import java.util.Calendar;
import java.util.Locale;

public class MyApplication extends MultiDexApplication{

    private static final String DATABASE_NAME = "ha_obstetric";
    /**
     * 280 days, exactly 40 weeks of 7 days; it is only exposed through getAddDaysToLmp, and
     * nothing in this class does arithmetic with it.
     */
    private static final int ADD_DAYS_TO_LMP = 280;
    private static final String PROFILE_PICTURE_NAME = "profile_picture";
    /**
     * Pattern for String.format with one integer, e.g. index 3 gives "pregnant_image_3"; the baby
     * pattern below works the same way.
     */
    private static final String PREGNANT_IMAGE_STANDARD_NAME = "pregnant_image_%d";
    private static final String BABY_IMAGE_STANDARD_NAME = "baby_image_%d";

    /**
     * In-memory copies of preference values, loaded in onCreate and kept in step by their setters,
     * except where a setter notes otherwise.
     */
    private String language;
    private Calendar dueDate;
    private int weekOfPregnant;
    private int dayOfWeek;
    private int status;
    private long myHospitalId;
    private int weekOfBaby;
    private int dayOfBaby;
    private int gender;
    private float weight;
    private Calendar birthday;
    private int allArticlesCount;
    private int mustReadArticlesCount;
    private int allArticlesPopUpCount;
    private int mustReadArticlesPopUpCount;
    private int tipShowDay;
    private boolean isTutorial;
    private boolean isFirstView;
    private boolean isFirstReview;


    /**
     * Assigned in onCreate, so getInstance returns null to any code that runs before this
     * Application's onCreate, such as a content provider's onCreate.
     */
    private static MyApplication ourInstance;

    public static MyApplication getInstance(){
        return ourInstance;
    }


    @Override
    public void onCreate() {
        super.onCreate();
        // Crashlytics is started before the rest of startup, so a crash in the steps below can
        // already be captured.
        Fabric.with(this, new Crashlytics());
        // Assigned before Utilities.createTables and the preference reads, so any helper called
        // from this point on can already reach the instance.
        ourInstance = this; // -- Set Instance
        Utilities.createTables(this);

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        // Locale.toString gives forms such as "zh_TW" or "en_US". Any locale containing "zh" falls
        // back to "zh" when no language was saved, and all others fall back to "en". A saved
        // "language" value always wins over the device locale.
        if(String.valueOf(Locale.getDefault()).contains("zh")) {
            language = sp.getString("language", "zh"); // -- Initialize Global Variables
        }else {
            language = sp.getString("language", "en");
        }
        // The application's own strings (the header's default name) follow it too, as on a switch
        // in Setting.
        Utilities.setLanguage(this, Utilities.getLocale(language));

        // A due date that was never saved reads as 0, so the Calendar is set to the epoch and the
        // derived week and day come from that date.
        dueDate = Calendar.getInstance();
        dueDate.setTimeInMillis(sp.getLong("due_date", 0));
        weekOfPregnant = Utilities.calculateWeekOfPregnantFromDueDate(dueDate);
        dayOfWeek = Utilities.calculateDayOfWeekFromDueDate(dueDate);

        // status and myHospitalId read as 0 when never saved; gender below reads as -1 and weight
        // as 0.
        status = sp.getInt("status", 0);
        myHospitalId = sp.getLong("my_hospital_id", 0);

        birthday = Calendar.getInstance();
        birthday.setTimeInMillis(sp.getLong("birthday", 0));
        weekOfBaby =  Utilities.calculateWeekOfBabyFromBirthday(birthday);
        dayOfBaby = Utilities.calculateDayOfBabyFromBirthday(birthday);

        gender = sp.getInt("gender", -1);
        weight = sp.getFloat("weight", 0);

        // The article counts default to Integer.MAX_VALUE rather than 0 when never saved, while
        // the pop-up counts below start at 0.
        this.allArticlesCount = sp.getInt("all_articles_count", Integer.MAX_VALUE);
        this.mustReadArticlesCount = sp.getInt("must_read_articles_count", Integer.MAX_VALUE);

        this.allArticlesPopUpCount = sp.getInt("all_articles_pop_up_count", 0);
        this.mustReadArticlesPopUpCount = sp.getInt("must_read_articles_pop_up_count", 0);

        this.tipShowDay = sp.getInt("tip_show_day", 0);

        // All three flags default to true, so on a fresh install each stays true until its setter
        // stores false.
        this.isTutorial = sp.getBoolean("is_tutorial", true);
        this.isFirstView = sp.getBoolean("is_first_view", true);
        this.isFirstReview = sp.getBoolean("is_first_review", true);
    }


    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex.install has to run here, before onCreate, because classes in secondary dex
        // files cannot load until it has run.
        MultiDex.install(this);
    }

    public String getLanguage() {
        return language;
    }

    /**
     * Only stores the code. Unlike onCreate, it does not call Utilities.setLanguage, so resources
     * follow the new value only if the caller applies it, or at the next process start.
     */
    public void setLanguage(String language) {
        this.language = language;
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
	    SharedPreferences.Editor editor = sp.edit();
	    editor.putString("language", language);
	    // commit writes to disk synchronously before returning, on whichever thread calls the
	    // setter; each persisting setter below does the same.
	    editor.commit();
    }

    public Calendar getDueDate() {
        return dueDate;
    }

    /**
     * Keeps the caller's Calendar object itself, while the preference keeps only its millis. Later
     * edits to that object change what getDueDate returns, but not the stored value or the derived
     * week and day, until setDueDate is called again. A null argument is assigned first and then
     * throws at getTimeInMillis.
     */
    public void setDueDate(Calendar dueDate) {
        this.dueDate = dueDate;
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = sp.edit();
        editor.putLong("due_date", dueDate.getTimeInMillis());
        editor.commit();
        // Recomputed after the commit, so getWeekOfPregnant and getDayOfWeek match the new due
        // date without a restart.
        weekOfPregnant = Utilities.calculateWeekOfPregnantFromDueDate(dueDate);
        dayOfWeek = Utilities.calculateDayOfWeekFromDueDate(dueDate);
    }

    public int getWeekOfPregnant() {
        return weekOfPregnant;
    }

    /**
     * Memory only: the value is not persisted, and it is replaced the next time setDueDate or
     * onCreate derives it from the due date.
     */
    public void setWeekOfPregnant(int weekOfPregnant) {
        this.weekOfPregnant = weekOfPregnant;
    }

    public int getDayOfWeek() {
        return dayOfWeek;
    }

    public void setDayOfWeek(int dayOfWeek) {
        this.dayOfWeek = dayOfWeek;
    }

    /**
     * Read from preferences on each call rather than cached. When no name is saved, it returns the
     * R.string.mummy text resolved under the current resource locale.
     */
    public String getUserName(){
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        return sp.getString("user_name", getString(R.string.mummy));
    }

    public void setUserName(String userName){
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
	    SharedPreferences.Editor editor = sp.edit();
	    editor.putString("user_name", userName);
	    editor.commit();
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
	    SharedPreferences.Editor editor = sp.edit();
	    editor.putInt("status", status);
	    editor.commit();
    }

    public long getMyHospitalId() {
        return myHospitalId;
    }

    public void setMyHospitalId(long myHospitalId) {
        this.myHospitalId = myHospitalId;
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
	    SharedPreferences.Editor editor = sp.edit();
	    editor.putLong("my_hospital_id", myHospitalId);
	    editor.commit();
    }

    public Calendar getBirthday() {
        return birthday;
    }

    /**
     * Handled like setDueDate: the Calendar object is kept, its millis are persisted, and the
     * baby's week and day are recomputed.
     */
    public void setBirthday(Calendar birthday) {
        this.birthday = birthday;
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = sp.edit();
        editor.putLong("birthday", birthday.getTimeInMillis());
        editor.commit();
        weekOfBaby = Utilities.calculateWeekOfBabyFromBirthday(birthday);
        dayOfBaby = Utilities.calculateDayOfBabyFromBirthday(birthday);
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
	    SharedPreferences.Editor editor = sp.edit();
	    editor.putInt("gender", gender);
	    editor.commit();
    }

    public float getWeight() {
        return weight;
    }

    public void setWeight(float weight) {
        this.weight = weight;
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = sp.edit();
        editor.putFloat("weight", weight);
        editor.commit();
    }

    public int getWeekOfBaby() {
        return weekOfBaby;
    }

    /**
     * Memory only, like setWeekOfPregnant; overwritten from the birthday by setBirthday or by the
     * next onCreate.
     */
    public void setWeekOfBaby(int weekOfBaby) {
        this.weekOfBaby = weekOfBaby;
    }

    public int getDayOfBaby() {
        return dayOfBaby;
    }

    public void setDayOfBaby(int dayOfBaby) {
        this.dayOfBaby = dayOfBaby;
    }

    public int getAllArticlesCount() {
        return allArticlesCount;
    }

    public void setAllArticlesCount(int allArticlesCount) {
        this.allArticlesCount = allArticlesCount;
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
	    SharedPreferences.Editor editor = sp.edit();
	    editor.putInt("all_articles_count", allArticlesCount);
	    editor.commit();
    }

    public int getMustReadArticlesCount() {
        return mustReadArticlesCount;
    }

    public void setMustReadArticlesCount(int mustReadArticlesCount) {
        this.mustReadArticlesCount = mustReadArticlesCount;
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
	    SharedPreferences.Editor editor = sp.edit();
	    editor.putInt("must_read_articles_count", mustReadArticlesCount);
	    editor.commit();
    }

    public int getAllArticlesPopUpCount() {
        return allArticlesPopUpCount;
    }

    public void setAllArticlesPopUpCount(int allArticlesPopUpCount) {
        this.allArticlesPopUpCount = allArticlesPopUpCount;
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
	    SharedPreferences.Editor editor = sp.edit();
	    editor.putInt("all_articles_pop_up_count", allArticlesPopUpCount);
	    editor.commit();
    }

    public int getMustReadArticlesPopUpCount() {
        return mustReadArticlesPopUpCount;
    }

    public void setMustReadArticlesPopUpCount(int mustReadArticlesPopUpCount) {
        this.mustReadArticlesPopUpCount = mustReadArticlesPopUpCount;
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
	    SharedPreferences.Editor editor = sp.edit();
	    editor.putInt("must_read_articles_pop_up_count", mustReadArticlesPopUpCount);
	    editor.commit();
    }

    public int getTipShowDay() {
        return tipShowDay;
    }

    public void setTipShowDay(int tipShowDay) {
        this.tipShowDay = tipShowDay;
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
	    SharedPreferences.Editor editor = sp.edit();
	    editor.putInt("tip_show_day", tipShowDay);
	    editor.commit();
    }

    public boolean getIsTutorial() {
        return isTutorial;
    }

    public void setIsTutorial(boolean isTutorial) {
        this.isTutorial = isTutorial;
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
	    SharedPreferences.Editor editor = sp.edit();
	    editor.putBoolean("is_tutorial", isTutorial);
	    editor.commit();
    }

    public boolean getIsFirstView() {
        return isFirstView;
    }

    public void setIsFirstView(boolean isFirstView) {
        this.isFirstView = isFirstView;
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
	    SharedPreferences.Editor editor = sp.edit();
	    editor.putBoolean("is_first_view", isFirstView);
	    editor.commit();
    }

    public boolean getIsFirstReview() {
        return isFirstReview;
    }

    public void setIsFirstReview(boolean isFirstReview) {
        this.isFirstReview = isFirstReview;
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
	    SharedPreferences.Editor editor = sp.edit();
	    editor.putBoolean("is_first_review", isFirstReview);
	    editor.commit();
    }

    /**
     * Static accessors for the constants; they need no instance and work even before onCreate has
     * run.
     */
    public static String getDatabaseName() {
        return DATABASE_NAME;
    }

    public static int getAddDaysToLmp() {
        return ADD_DAYS_TO_LMP;
    }

    public static String getProfilePictureName() {
        return PROFILE_PICTURE_NAME;
    }

    public static String getPregnantImageStandardName() {
        return PREGNANT_IMAGE_STANDARD_NAME;
    }

    public static String getBabyImageStandardName() {
        return BABY_IMAGE_STANDARD_NAME;
    }
}
