/*
 * Models one blood pressure reading: a systolic value, a diastolic value and a time, plus a
 * database id. It converts the reading to and from a Cursor row, a JSON string and a Parcel.
 * toString writes the JSON keys that the String constructor reads, so a reading survives a round
 * trip through text. writeToParcel and readFromParcel use the same field order. Readings sort
 * newest first and are equal when their ids match.
 */
package com.dalterel.ha.obstetric.models.classes;

import android.database.Cursor;
import android.os.Parcel;

import java.io.Serializable;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class BloodPressure implements Comparable<BloodPressure>, Serializable {
	private long id;
	private Calendar calendar;
	private int systolic;
	private int diastolic;

	public BloodPressure(){
	}
	
	/**
	 * Expects the row's columns in the order id, systolic, diastolic, then time in epoch
	 * milliseconds.
	 */
	public BloodPressure(Cursor cursor){
		id = cursor.getLong(0);
		systolic = cursor.getInt(1);
		diastolic = cursor.getInt(2);
		
		Calendar mCal = Calendar.getInstance();
		mCal.setTimeInMillis(cursor.getLong(3));
		this.calendar = mCal;
	}
	
	/**
	 * On a JSONException the stack trace is printed and any field not yet read keeps its default,
	 * so calendar can stay null.
	 */
	public BloodPressure(String jsonString) {
		try {
			JSONObject jsonObject = new JSONObject(jsonString);
			
			id = jsonObject.getLong("id");
			systolic = jsonObject.getInt("systolic");
			diastolic = jsonObject.getInt("diastolic");
			
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(jsonObject.getLong("calendar"));
			calendar = cal;
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * id stays 0 until setId is called.
	 */
	public BloodPressure(int systolic, int diastolic, Calendar calendar) {
		this.systolic = systolic;
		this.diastolic = diastolic;
		this.calendar = calendar;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public int getSystolic() {
		return systolic;
	}

	public void setSystolic(int systolic) {
		this.systolic = systolic;
	}

	public int getDiastolic() {
		return diastolic;
	}

	public void setDiastolic(int diastolic) {
		this.diastolic = diastolic;
	}

	public Calendar getCalendar() {
		return calendar;
	}

	public void setCalendar(Calendar calendar) {
		this.calendar = calendar;
	}
	
	///for desc
	@Override
	public int compareTo(BloodPressure another) {
		// The arguments are reversed so newer readings come first: with this at 09:00 and another
		// at 10:00 the result is positive, so this sorts after another.
		return another.getCalendar().compareTo(this.getCalendar());
	}
	
		public int describeContents() {
			return 0;
		}

		/**
		 * Writes id, systolic, diastolic, then time in milliseconds, the order readFromParcel
		 * reads; calendar must be set.
		 */
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeLong(id);
			dest.writeInt(systolic);
			dest.writeInt(diastolic);
			dest.writeLong(calendar.getTimeInMillis());
		}
		
	    private void readFromParcel(Parcel in) {
	        id = in.readLong();
	        systolic = in.readInt();
	        diastolic = in.readInt();
	        
			Calendar mCal = Calendar.getInstance();
			mCal.setTimeInMillis(in.readLong());
			this.calendar = mCal;
	    }
	    
	@Override
	public boolean equals(Object o) {
		return (this.getId() == ((BloodPressure) o).getId());
	}

	// By id, as equals is, so equal readings hash alike.
	@Override
	public int hashCode() {
		return (int) id;
	}
	
	public String toString() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("id", id);
			jsonObject.put("systolic", systolic);
			jsonObject.put("diastolic", diastolic);
			jsonObject.put("calendar", calendar.getTimeInMillis());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return jsonObject.toString();
	}
}
