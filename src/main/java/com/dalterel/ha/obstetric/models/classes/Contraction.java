/*
 * Models one timed contraction record with an id, a Calendar time, a duration and an interval. It
 * converts the record to and from a Cursor row, a JSON string and a Parcel. toString emits the
 * keys that the String constructor reads, and the two Parcel methods share one field order.
 * Records sort newest first and are equal when their ids match.
 */
package com.dalterel.ha.obstetric.models.classes;

import android.database.Cursor;
import android.os.Parcel;

import java.io.Serializable;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class Contraction implements Comparable<Contraction>, Serializable {
	private long id;
	private Calendar calendar;
	private long duration;
	private long interval;
	
	public Contraction() {
	}
	
	/**
	 * The row carries only id, time in epoch milliseconds and duration, so interval starts at 0
	 * here.
	 */
	public Contraction(Cursor cursor) {
		id = cursor.getLong(0);

		Calendar mCal = Calendar.getInstance();
		mCal.setTimeInMillis(cursor.getLong(1));
		this.calendar = mCal;
		
		duration = cursor.getLong(2);
		
		interval = 0;
	}
	
	/**
	 * A parse failure prints the stack trace and leaves every field not yet read at its default.
	 */
	public Contraction(String jsonString) {
		try {
			JSONObject jsonObject = new JSONObject(jsonString);
			
			id = jsonObject.getLong("id");
			
			Calendar mCal = Calendar.getInstance();
			mCal.setTimeInMillis(jsonObject.getLong("calendar"));
			calendar = mCal;
			
			duration = jsonObject.getInt("duration");
			interval = jsonObject.getInt("interval");
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public Contraction(Calendar calendar, long duration, long interval) {
		this.calendar = calendar;
		this.duration = duration;
		this.interval = interval;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public Calendar getCalendar() {
		return calendar;
	}

	public void setCalendar(Calendar calendar) {
		this.calendar = calendar;
	}

	public long getDuration() {
		return duration;
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

	public long getInterval() {
		return interval;
	}

	public void setInterval(long interval) {
		this.interval = interval;
	}

	///for desc
	@Override
	public int compareTo(Contraction another) {
		// The order is reversed so that a later contraction yields a positive result for the
		// earlier one, putting the latest first.
		return another.getCalendar().compareTo(this.getCalendar());
	}
	
	public int describeContents() {
		return 0;
	}

	/**
	 * Writes id, time in milliseconds, duration, then interval; readFromParcel reads them in the
	 * same order, so the two must change together.
	 */
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(id);
		dest.writeLong(calendar.getTimeInMillis());
		dest.writeLong(duration);
		dest.writeLong(interval);
	}
	
	private void readFromParcel(Parcel in) {
		id = in.readLong();
		
		Calendar mCal = Calendar.getInstance();
		mCal.setTimeInMillis(in.readLong());
		calendar = mCal;
		
		duration = in.readLong();
		
		interval = in.readLong();
	}
	
	@Override
	public boolean equals(Object o) {
		return (this.getId() == ((Contraction) o).getId());
	}
	
	public String toString() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("id", id);
			jsonObject.put("calendar", calendar.getTimeInMillis());
			jsonObject.put("duration", duration);
			jsonObject.put("interval", interval);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return jsonObject.toString();
	}
}
