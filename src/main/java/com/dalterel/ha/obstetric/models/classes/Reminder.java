/*
 * Models a reminder with a title, time, Type, seven day flags in dayOfWeeks and an isOn switch. It
 * is stored in and rebuilt from a Cursor row, a JSON string and a Parcel. toString writes the keys
 * the String constructor reads, with the day flags as a JSON array of booleans, and the two Parcel
 * methods share one field order. Reminders sort ascending by time, and equals and hashCode both
 * use only id.
 */
package com.dalterel.ha.obstetric.models.classes;

import android.database.Cursor;
import android.os.Parcel;

import java.io.Serializable;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Reminder implements Comparable<Reminder>, Serializable {
	private long id;
	private String title;
	private Calendar time;
	private Type type;
	private boolean[] dayOfWeeks;
	private boolean isOn;

	/**
	 * Starts switched on at the current time, with all seven day flags false.
	 */
	public Reminder() {
		this.time = Calendar.getInstance();
		this.dayOfWeeks = new boolean[7];
		this.isOn = true;
	}
	
	/**
	 * Columns: 0 id, 1 title, 2 time in milliseconds, 3 type string, 4 to 10 the seven day flags,
	 * 11 isOn. A column value of 1 means true; any other value, such as 0 or 2, means false.
	 */
	public Reminder(Cursor cursor) {
		id = cursor.getLong(0);
		title = cursor.getString(1);
		
		Calendar mCal = Calendar.getInstance();
		mCal.setTimeInMillis(cursor.getLong(2));
		this.time = mCal;
		
		type = new Type(cursor.getString(3));
		
		dayOfWeeks = new boolean[7];
		for (int i = 0; i < 7; i++) {
			dayOfWeeks[i] = (cursor.getInt(4 + i) == 1) ? true : false;
		}

		isOn = (cursor.getInt(11) == 1) ? true : false;
	}
	
	public Reminder(String jsonString) {
		try {
			JSONObject jsonObject = new JSONObject(jsonString);
			
			id = jsonObject.getLong("id");
			
			title = jsonObject.getString("title");
			
			Calendar mCal = Calendar.getInstance();
			mCal.setTimeInMillis(jsonObject.getLong("time"));
			this.time = mCal;
			
			type = new Type(jsonObject.getString("type"));
			
			// The array is allocated before the flags are read, so a JSON array with fewer than
			// seven entries leaves the remaining flags false.
			dayOfWeeks = new boolean[7];
			JSONArray array = jsonObject.getJSONArray("day_of_weeks");
			for (int i = 0; i < array.length(); i++) {
				dayOfWeeks[i] = array.getBoolean(i);
			}

			isOn = jsonObject.getBoolean("is_on");
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reminders built here have all seven day flags set and start switched on; id stays 0.
	 */
	public Reminder(String title, Calendar time, Type type) {
		this.title = title;
		this.time = time;
		this.type = type;
		this.dayOfWeeks = new boolean[] { true, true, true, true, true, true, true };
		this.isOn = true;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public Calendar getTime() {
		return time;
	}

	public void setTime(Calendar time) {
		this.time = time;
	}

	public Type getType() {
		return type;
	}

	public void setType(Type type) {
		this.type = type;
	}

	public boolean[] getDayOfWeeks() {
		return dayOfWeeks;
	}

	public void setDayOfWeeks(boolean[] dayOfWeeks) {
		this.dayOfWeeks = dayOfWeeks;
	}

	public boolean getIsOn() {
		return isOn;
	}

	public void setIsOn(boolean isOn) {
		this.isOn = isOn;
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(id);
		dest.writeString(title);
		dest.writeLong(time.getTimeInMillis());
		dest.writeSerializable(type);	
		// writeBooleanArray records the array's length, and readFromParcel allocates seven slots,
		// so dayOfWeeks must hold exactly seven entries for the read to match.
		dest.writeBooleanArray(dayOfWeeks);
		// isOn is written as 1 or 0 and read back by comparing it with 1.
		dest.writeInt((isOn ? 1 : 0));
	}
	
	private void readFromParcel(Parcel in) {
		id = in.readLong();
		title = in.readString();
		
		Calendar mCal = Calendar.getInstance();
		mCal.setTimeInMillis(in.readLong());
		this.time = mCal;
		
		type = (Type) in.readSerializable();	
		
		dayOfWeeks = new boolean[7];
		in.readBooleanArray(dayOfWeeks);
		
		isOn = (in.readInt() == 1);
	}
	
	@Override
	public boolean equals(Object o) {
		return (this.getId() == ((Reminder) o).getId());
	}

	@Override
	public int hashCode() {
		// Follows equals, so equal reminders share a hash bucket.
		return Long.valueOf(id).hashCode();
	}

	///for asc
	@Override
	public int compareTo(Reminder another) {
		// Compares full Calendar instants, date included: a reminder at 08:00 tomorrow sorts after
		// one at 09:00 today.
		return (this.getTime().compareTo(another.getTime()));
	}
	
	public String toString() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("id", id);
			jsonObject.put("title", title);
			jsonObject.put("time", time.getTimeInMillis());
			// type must be set here; its getJsonString text is what the String constructor passes
			// back to new Type.
			jsonObject.put("type", type.getJsonString());
			
			JSONArray array = new JSONArray();
			for (int i = 0; i < dayOfWeeks.length; i++) {
				array.put(dayOfWeeks[i]);
			}
			jsonObject.put("day_of_weeks", array);

			jsonObject.put("is_on", isOn);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return jsonObject.toString();
	}
}
