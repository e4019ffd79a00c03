package com.dalterel.ha.obstetric.models.classes;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A kind of reminder or event: an id (its index in the type array it was built from), a display
 * name, a colour (an ARGB int) and a drawable resource. Serializable and not Parcelable, so that
 * putExtra("type", type) resolves for a null type too. Equality compares ids only.
 */
public class Type implements Serializable {
    private long id;
    private String name;
    private int color;
    private int drawable;

    public Type(long id, String name, int color, int drawable) {
        this.id = id;
        this.name = name;
        this.color = color;
        this.drawable = drawable;
    }

    /**
     * Reads the form produced by getJsonString, as stored in the reminders and events tables.
     */
    public Type(String jsonData) {
        try {
            JSONObject jsonObject = new JSONObject(jsonData);
            this.id = jsonObject.getLong("id");
            this.name = jsonObject.getString("name");
            this.color = jsonObject.getInt("color");
            this.drawable = jsonObject.getInt("drawable");
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getColor() {
        return color;
    }

    public int getDrawable() {
        return drawable;
    }

    public String getJsonString() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("id", this.id);
            jsonObject.put("name", this.name);
            jsonObject.put("color", this.color);
            jsonObject.put("drawable", this.drawable);
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * By id, so a type read back from a row matches the entry of the type array it came from,
     * whatever language its name was stored in.
     */
    @Override
    public boolean equals(Object obj) {
        Type type = (Type) obj;
        return this.getId() == type.getId();
    }

    @Override
    public int hashCode() {
        return (int) id;
    }

    /**
     * The name, as the choosers list it (Utilities.getCharSequencesFromArrayList).
     */
    @Override
    public String toString() {
        return this.getName();
    }
}
