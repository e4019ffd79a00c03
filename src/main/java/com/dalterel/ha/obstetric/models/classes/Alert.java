/*
 * Holds one alert choice: an id, a display name and a lead time, timeBefore. getJsonString and the
 * String constructor convert it to and from JSON with the keys id, name and timeBefore. equals
 * compares ids only, and toString gives the bare name.
 */
package com.dalterel.ha.obstetric.models.classes;

import android.os.Parcel;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Alert implements Serializable {
    private long id;
    private String name;
    private long timeBefore;

    public Alert() {

    }

    public Alert(long id, String name, long timeBefore) {
        this.id = id;
        this.name = name;
        this.timeBefore = timeBefore;
    }

    /**
     * A JSONException is caught here and not rethrown; fields read before the failure keep their
     * values, and later ones stay 0 or null.
     */
    public Alert(String jsonData) {
        try {
            JSONObject jsonObject = new JSONObject(jsonData);
            this.id = jsonObject.getLong("id");
            this.name = jsonObject.getString("name");
            this.timeBefore = jsonObject.getLong("timeBefore");
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getTimeBefore() {
        return timeBefore;
    }

    public void setTimeBefore(long timeBefore) {
        this.timeBefore = timeBefore;
    }

    /**
     * org.json drops a key whose value is null, so a null name is left out, and reading it back
     * stops at "name" and leaves timeBefore at 0.
     */
    public String getJsonString() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("id", this.id);
            jsonObject.put("name", this.name);
            jsonObject.put("timeBefore", this.timeBefore);
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }


    public int describeContents() {
        return 0;
    }

    /**
     * The write order id, name, timeBefore must match readFromParcel.
     */
    public void writeToParcel(Parcel out, int flags) {
        out.writeLong(this.id);
        out.writeString(this.name);
        out.writeLong(this.timeBefore);
    }

    private void readFromParcel(Parcel in) {
        this.id         = in.readLong();
        this.name       = in.readString();
        this.timeBefore  = in.readLong();
    }


    @Override
    public boolean equals(Object obj) {
        Alert alert = (Alert)obj;
        return this.getId() == alert.getId();
    }

    @Override
    public String toString() {
        // Returns the name alone, not JSON; getJsonString gives the stored form.
        return this.getName();
    }
}
