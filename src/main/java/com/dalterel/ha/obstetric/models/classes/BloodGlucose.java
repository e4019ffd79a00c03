/*
 * Models blood glucose in two shapes. One is a single reading with a value, a period and a time,
 * from the three-argument constructor. The other is a day row of seven meal-slot values, from
 * pre-breakfast to bedtime, read from a cursor. toString and the String constructor round-trip
 * JSON with snake_case slot keys and the time as epoch milliseconds. compareTo sorts by time, and
 * equals and hashCode go by id.
 */
package com.dalterel.ha.obstetric.models.classes;

import android.database.Cursor;
import android.os.Parcel;

import java.io.Serializable;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class BloodGlucose implements Comparable<BloodGlucose>, Serializable {
    private long id;
    /**
     * Used by the single-reading form; the cursor constructor sets it and period to 0.
     */
    private double value;
    private int period;
    /**
     * Stored everywhere as epoch milliseconds: in JSON, in the parcel and in cursor column 1.
     */
    private Calendar calendar;

    private double preBreakfast;
    private double postBreakfast;
    private double preLunch;
    private double postLunch;
    private double preDinner;
    private double postDinner;
    private double bedtime;

    public BloodGlucose() {

    }

    /**
     * id stays 0 until setId is called.
     */
    public BloodGlucose(double value, Calendar calendar, int period) {
        this.value = value;
        this.period = period;
        this.calendar = calendar;

        this.preBreakfast = 0.0;
        this.postBreakfast = 0.0;
        this.preLunch = 0.0;
        this.postLunch = 0.0;
        this.preDinner = 0.0;
        this.postDinner = 0.0;
        this.bedtime = 0.0;
    }

    public BloodGlucose(String jsonData) {
        try {
            JSONObject jsonObject = new JSONObject(jsonData);
            this.id = jsonObject.getLong("id");
            this.value = jsonObject.getDouble("value");
            this.period = jsonObject.getInt("period");
            // A new Calendar in the default time zone is built, and only the instant from
            // "calendar" is copied into it.
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(jsonObject.getLong("calendar"));
            this.calendar = calendar;
            this.preBreakfast = jsonObject.getDouble("pre_breakfast");
            this.postBreakfast = jsonObject.getDouble("post_breakfast");
            this.preLunch = jsonObject.getDouble("pre_lunch");
            this.postLunch = jsonObject.getDouble("post_lunch");
            this.preDinner = jsonObject.getDouble("pre_dinner");
            this.postDinner = jsonObject.getDouble("post_dinner");
            this.bedtime = jsonObject.getDouble("bedtime");
        }
        catch (JSONException e) {
            // If id, value, period or calendar fails to parse, calendar stays null, and any
            // failure leaves the slots after it at 0.
            e.printStackTrace();
        }
    }

    /**
     * Column order is 0 id, 1 time in milliseconds, then 2 to 8 for the slots from preBreakfast to
     * bedtime.
     */
    public BloodGlucose(Cursor cursor) {
        this.id = cursor.getLong(0);
        this.value = 0.0;
        this.period = 0;
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(cursor.getLong(1));
        this.calendar = calendar;
        this.preBreakfast = cursor.getDouble(2);
        this.postBreakfast = cursor.getDouble(3);
        this.preLunch = cursor.getDouble(4);
        this.postLunch = cursor.getDouble(5);
        this.preDinner = cursor.getDouble(6);
        this.postDinner = cursor.getDouble(7);
        this.bedtime = cursor.getDouble(8);
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public double getValue() {
        return value;
    }

    public void setValue(double value) {
        this.value = value;
    }

    public int getPeriod() {
        return period;
    }

    public void setPeriod(int period) {
        this.period = period;
    }

    public Calendar getCalendar() {
        return calendar;
    }

    public void setCalendar(Calendar calendar) {
        this.calendar = calendar;
    }

    public double getPreBreakfast() {
        return preBreakfast;
    }

    public void setPreBreakfast(double preBreakfast) {
        this.preBreakfast = preBreakfast;
    }

    public double getPostBreakfast() {
        return postBreakfast;
    }

    public void setPostBreakfast(double postBreakfast) {
        this.postBreakfast = postBreakfast;
    }

    public double getPreLunch() {
        return preLunch;
    }

    public void setPreLunch(double preLunch) {
        this.preLunch = preLunch;
    }

    public double getPostLunch() {
        return postLunch;
    }

    public void setPostLunch(double postLunch) {
        this.postLunch = postLunch;
    }

    public double getPreDinner() {
        return preDinner;
    }

    public void setPreDinner(double preDinner) {
        this.preDinner = preDinner;
    }

    public double getPostDinner() {
        return postDinner;
    }

    public void setPostDinner(double postDinner) {
        this.postDinner = postDinner;
    }

    public double getBedtime() {
        return bedtime;
    }

    public void setBedtime(double bedtime) {
        this.bedtime = bedtime;
    }

    // Newest first
    @Override
    public int compareTo(BloodGlucose bloodGlucose) {
        // The operands are swapped; for example, with this at 9:00 and the other at 10:00 the
        // result is positive, so this sorts after the later reading.
        return bloodGlucose.getCalendar().compareTo(this.getCalendar());
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel out, int flags) {
        out.writeLong(this.id);
        out.writeDouble(this.value);
        out.writeInt(this.period);
        // Reads calendar directly, so it must be set before parcelling.
        out.writeLong(this.calendar.getTimeInMillis());
        out.writeDouble(this.preBreakfast);
        out.writeDouble(this.postBreakfast);
        out.writeDouble(this.preLunch);
        out.writeDouble(this.postLunch);
        out.writeDouble(this.preDinner);
        out.writeDouble(this.postDinner);
        out.writeDouble(this.bedtime);
    }

    private void readFromParcel(Parcel in) {
        this.id = in.readLong();
        this.value = in.readDouble();
        this.period = in.readInt();
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(in.readLong());
        this.calendar = calendar;
        this.preBreakfast = in.readDouble();
        this.postBreakfast = in.readDouble();
        this.preLunch = in.readDouble();
        this.postLunch = in.readDouble();
        this.preDinner = in.readDouble();
        this.postDinner = in.readDouble();
        this.bedtime = in.readDouble();
    }

    @Override
    public boolean equals(Object obj) {
        BloodGlucose bloodGlucose = (BloodGlucose)obj;
        return this.getId() == bloodGlucose.getId();
    }

    // By id, as equals is, so equal readings hash alike.
    @Override
    public int hashCode() {
        // The cast keeps the low 32 bits, so id 4294967297 hashes to 1, the same as id 1.
        return (int) id;
    }

    @Override
    public String toString() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("id", this.id);
            // put(String, double) throws for NaN or infinite values, and the catch then leaves
            // every later key out.
            jsonObject.put("value", this.value);
            jsonObject.put("period", this.period);
            jsonObject.put("calendar", this.calendar.getTimeInMillis());
            jsonObject.put("pre_breakfast", this.preBreakfast);
            jsonObject.put("post_breakfast", this.postBreakfast);
            jsonObject.put("pre_lunch", this.preLunch);
            jsonObject.put("post_lunch", this.postLunch);
            jsonObject.put("pre_dinner", this.preDinner);
            jsonObject.put("post_dinner", this.postDinner);
            jsonObject.put("bedtime", this.bedtime);
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }
}
