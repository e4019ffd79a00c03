/*
 * Models a calendar entry with a title, location, Type, time, Alert, notes and systemId, and
 * converts it between a Cursor row, a JSON string and a Parcel. In JSON, Type and Alert travel as
 * their getJsonString text and are rebuilt through their String constructors. In a Parcel they are
 * written as Serializable objects. toString shares its keys with the String constructor, and
 * writeToParcel shares its field order with readFromParcel. Entries sort newest first by time and
 * are equal when their ids match.
 */
package com.dalterel.ha.obstetric.models.classes;

import android.database.Cursor;
import android.os.Parcel;

import java.io.Serializable;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class Event implements Comparable<Event>, Serializable {
	private long id;
	private String title;
	private String location;
	private Type type;
	private Calendar calendar;
	private Alert alert;
	private String notes;
	private long systemId;

	public Event() {
	}
	
	/**
	 * Column order: id, title, location, type string, time in epoch milliseconds, alert string,
	 * notes, systemId.
	 */
	public Event(Cursor cursor) {
		id = cursor.getLong(0);
		title = cursor.getString(1);	
		location = cursor.getString(2);
		type = new Type(cursor.getString(3));
		
		Calendar mCal = Calendar.getInstance();
		mCal.setTimeInMillis(cursor.getLong(4));
		this.calendar = mCal;
		
		alert = new Alert(cursor.getString(5));
		notes = cursor.getString(6);	
		systemId = cursor.getLong(7);
	}
	
	/**
	 * Mirrors toString. Type and alert arrive as strings and are rebuilt through their String
	 * constructors. systemId is read from the key "system_id". Title, location and notes may be
	 * absent, since toString drops a null value's key, and are read back as null. On a parse
	 * failure the stack trace is printed and the later fields stay null or 0.
	 */
	public Event(String jsonString) {
		try {
			JSONObject jsonObject = new JSONObject(jsonString);

			id = jsonObject.getLong("id");
			title = jsonObject.optString("title", null);
			location = jsonObject.optString("location", null);
			type = new Type(jsonObject.getString("type"));
			
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(jsonObject.getLong("calendar"));
			calendar = cal;
			
			alert = new Alert(jsonObject.getString("alert"));
			notes = jsonObject.optString("notes", null);
			systemId = jsonObject.getLong("system_id");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * id and systemId stay 0 until their setters are called.
	 */
	public Event(String title, String location, Type type, Calendar calendar, Alert alert, String notes) {
		this.title = title;
		this.location = location;
		this.type = type;
		this.calendar = calendar;
		this.alert = alert;
		this.notes = notes;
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

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public Type getType() {
		return type;
	}

	public void setType(Type type) {
		this.type = type;
	}

	public Calendar getCalendar() {
		return calendar;
	}

	public void setCalendar(Calendar calendar) {
		this.calendar = calendar;
	}

	public Alert getAlert() {
		return alert;
	}

	public void setAlert(Alert alert) {
		this.alert = alert;
	}

	public String getNotes() {
		return notes;
	}

	public void setNotes(String notes) {
		this.notes = notes;
	}

	public long getSystemId() {
		return systemId;
	}

	public void setSystemId(long systemId) {
		this.systemId = systemId;
	}

	///for desc
	@Override
	public int compareTo(Event another) {
		// The arguments are reversed, so a 10:00 event sorts before a 09:00 one.
		return another.getCalendar().compareTo(this.getCalendar());
	}
	
	public int describeContents() {
		return 0;
	}

	/**
	 * writeSerializable requires Type and Alert to be Serializable; the order written here is the
	 * order readFromParcel reads.
	 */
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(id);
		dest.writeString(title);
		dest.writeString(location);
		dest.writeSerializable(type);
		dest.writeLong(calendar.getTimeInMillis());
		dest.writeSerializable(alert);
		dest.writeString(notes);		
		dest.writeLong(systemId);
	}
	
	private void readFromParcel(Parcel in) {
		id = in.readLong();
		title = in.readString();
		location = in.readString();
		// The cast depends on writeToParcel having written a Type at this position in the stream.
		type = (Type) in.readSerializable();
		
		Calendar mCal = Calendar.getInstance();
		mCal.setTimeInMillis(in.readLong());
		this.calendar = mCal;
		
		alert = (Alert) in.readSerializable();
		notes = in.readString();				
		systemId = in.readLong();
	}
	
	@Override
	public boolean equals(Object o) {
	    // Equality uses only id, so two events that both still have id 0 compare equal.
	    return (this.getId() == ((Event) o).getId());
	}
	
	/**
	 * type, alert and calendar are dereferenced here, so all three must be set before this is
	 * called.
	 */
	public String toString() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("id", id);
			jsonObject.put("title", title);
			jsonObject.put("location", location);
			jsonObject.put("type", type.getJsonString());
			jsonObject.put("calendar", calendar.getTimeInMillis());
			jsonObject.put("alert", alert.getJsonString());
			jsonObject.put("notes", notes);			
			jsonObject.put("system_id", systemId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return jsonObject.toString();
	}
}
