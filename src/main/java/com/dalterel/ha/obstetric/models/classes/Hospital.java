/*
 * Holds a hospital profile: name, address, phones, photos, website, fax, delivery ward name and
 * photos, titled descriptions kept in introduces, and an isSelected flag. Field initializers give
 * every string an empty value and every list an empty ArrayList. The constructors build a short
 * record with at most one phone. update replaces all four lists and fills the other fields from a
 * fuller JSON response. writeToParcel and readFromParcel share one field order, and hospitals are
 * equal when their ids match.
 */
package com.dalterel.ha.obstetric.models.classes;

import android.database.Cursor;
import android.os.Parcel;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Hospital implements Serializable {
	/**
	 * The initializers run before any constructor body, so fields a constructor does not set keep
	 * these empty defaults.
	 */
	private long id = 0;
	private ArrayList<Unit> photos = new ArrayList<Unit>();
	private String name = "";
	private String address = "";
	private ArrayList<Unit> phones = new ArrayList<Unit>();
	private String websiteUrl = "";
	private String fax = "";
	private String deliveryName = "";
	private ArrayList<Unit> deliveryPhotos = new ArrayList<Unit>();
	private ArrayList<Unit> introduces = new ArrayList<Unit>();

	private boolean isSelected = false;

	/**
	 * Sets the same empty defaults as the initializers, with the given id.
	 */
	public Hospital(long id) {
		this.id = id;
		this.photos = new ArrayList<Unit>();
		this.name = "";
		this.address = "";
		this.phones = new ArrayList<Unit>();
		this.websiteUrl = "";
		this.fax = "";
		this.deliveryName = "";
		this.deliveryPhotos = new ArrayList<Unit>();
		this.introduces = new ArrayList<Unit>();
		this.isSelected = false;
	}
	
	public Hospital() {
		this.id = 0;
		this.photos = new ArrayList<Unit>();
		this.name = "";
		this.address = "";
		this.phones = new ArrayList<Unit>();
		this.websiteUrl = "";
		this.fax = "";
		this.deliveryName = "";
		this.deliveryPhotos = new ArrayList<Unit>();
		this.introduces = new ArrayList<Unit>();
		this.isSelected = false;
	}
	
	/**
	 * Columns: 0 id, 1 name, 2 address, 3 a phone string, stored as one Unit with an empty title.
	 * Fields not in the row keep their empty defaults, and isSelected stays false.
	 */
	public Hospital(Cursor cursor) {
		id = cursor.getLong(0);
		name = cursor.getString(1);
		address = cursor.getString(2);
		phones = new ArrayList<Unit>();
		phones.add(new Unit("", cursor.getString(3)));
		photos = new ArrayList<Unit>();
		deliveryPhotos = new ArrayList<Unit>();
		introduces = new ArrayList<Unit>();
	}

	/**
	 * Reads only id, title as name, desc as address and one phone pair. isNull is true for a
	 * missing key or a JSON null, so absent keys keep their defaults. A phone is added only when
	 * both tel_1_title and tel_1 are present. A JSONException prints its trace and leaves the
	 * later fields at their defaults.
	 */
	public Hospital(JSONObject response) {
		try {
			if (!response.isNull("id")) {
				id = response.getLong("id");
			}

			if (!response.isNull("title")) {
				name = response.getString("title");
			}

			if (!response.isNull("desc")) {
				address = response.getString("desc");
			}

			if (!response.isNull("tel_1_title") && !response.isNull("tel_1")) {
				phones.add(new Unit(response.getString("tel_1_title"), response
						.getString("tel_1")));
			}

		} catch (JSONException e) {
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

	public ArrayList<Unit> getPhotos() {
		return photos;
	}

	public void setPhotos(ArrayList<Unit> photos) {
		this.photos = photos;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public ArrayList<Unit> getPhones() {
		return phones;
	}

	public void setPhones(ArrayList<Unit> phones) {
		this.phones = phones;
	}

	public String getWebsiteUrl() {
		return websiteUrl;
	}

	public void setWebsiteUrl(String websiteUrl) {
		this.websiteUrl = websiteUrl;
	}

	public String getFax() {
		return fax;
	}

	public void setFax(String fax) {
		this.fax = fax;
	}

	public String getDeliveryName() {
		return deliveryName;
	}

	public void setDeliveryName(String deliveryName) {
		this.deliveryName = deliveryName;
	}

	public ArrayList<Unit> getDeliveryPhotos() {
		return deliveryPhotos;
	}

	public void setDeliveryPhotos(ArrayList<Unit> deliveryPhotos) {
		this.deliveryPhotos = deliveryPhotos;
	}

	public boolean getIsSelected() {
		return isSelected;
	}

	public void setIsSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

	public ArrayList<Unit> getIntroduces() {
		return introduces;
	}

	public void setIntroduces(ArrayList<Unit> introduces) {
		this.introduces = introduces;
	}

	/**
	 * isSelected is not written. The order here is the order readFromParcel reads, and every list
	 * must hold Serializable elements.
	 */
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(id);
		dest.writeSerializable(photos);
		dest.writeString(name);
		dest.writeString(address);
		dest.writeSerializable(phones);
		dest.writeString(websiteUrl);
		dest.writeString(fax);
		dest.writeString(deliveryName);
		dest.writeSerializable(deliveryPhotos);
		dest.writeSerializable(introduces);
	}
	
	private void readFromParcel(Parcel in) {
		id = in.readLong();
		// This unchecked cast depends on writeToParcel having written an ArrayList of Unit at this
		// slot.
		photos = (ArrayList<Unit>) in.readSerializable();
		name = in.readString();				
		address = in.readString();
		phones = (ArrayList<Unit>) in.readSerializable();
		websiteUrl = in.readString();
		fax = in.readString();
		deliveryName = in.readString();
		deliveryPhotos = (ArrayList<Unit>) in.readSerializable();
		introduces = (ArrayList<Unit>) in.readSerializable();
	}
	    
	@Override
	public boolean equals(Object o) {
		return (this.getId() == ((Hospital) o).getId());
	}

	/**
	 * Merges a fuller JSON record into this hospital. The four lists are replaced first, so a
	 * second call does not duplicate entries, and a list missing from the response ends up empty
	 * rather than keeping its old items. id, name, address, websiteUrl, fax and deliveryName
	 * change only when their key is present and non-null; otherwise they keep their current value.
	 * isSelected is not touched.
	 */
	public void update(JSONObject response) {
		this.phones = new ArrayList<Unit>();
		this.photos = new ArrayList<Unit>();
		this.deliveryPhotos = new ArrayList<Unit>();
		this.introduces = new ArrayList<Unit>();
		try {
			if (!response.isNull("id")) {
				id = response.getLong("id");
			}
			if (!response.isNull("photos")) {
				// Each photo object must have both title and photo strings. A missing one throws,
				// which ends parsing but keeps the entries already added.
				JSONArray array = response.getJSONArray("photos");
				for (int i = 0; i < array.length(); i++) {
					JSONObject objectPhoto = array.getJSONObject(i);
					this.photos.add(new Unit(objectPhoto.getString("title"),
							objectPhoto.getString("photo")));
				}
			}
			if (!response.isNull("title")) {
				name = response.getString("title");
			}

			if (!response.isNull("desc")) {
				address = response.getString("desc");
			}

			if (!response.isNull("tels")) {
				// Unlike the constructor's single tel_1 pair, tels is an array of objects, and
				// each object's title and tel become one phone Unit.
				JSONArray arrayPhone = response.getJSONArray("tels");
				for (int i = 0; i < arrayPhone.length(); i++) {
					JSONObject objectPhone = arrayPhone.getJSONObject(i);
					this.phones.add(new Unit(objectPhone.getString("title"),
							objectPhone.getString("tel")));
				}
			}

			if (!response.isNull("website")) {
				this.websiteUrl = response.getString("website");
			}

			if (!response.isNull("fax")) {
				this.fax = response.getString("fax");
			}

			if (!response.isNull("delivery_ward_title")) {
				this.deliveryName = response.getString("delivery_ward_title");
			}

			if (!response.isNull("delivery_ward_photos")) {
				JSONArray array = response.getJSONArray("delivery_ward_photos");
				for (int i = 0; i < array.length(); i++) {
					JSONObject objectPhoto = array.getJSONObject(i);
					this.deliveryPhotos.add(new Unit(objectPhoto
							.getString("title"), objectPhoto.getString("photo")));
				}
			}

			if (!response.isNull("additional_info")) {
				// Each additional_info entry pairs a title with a desc and becomes one Unit in
				// introduces.
				JSONArray array = response.getJSONArray("additional_info");
				for (int i = 0; i < array.length(); i++) {
					JSONObject object = array.getJSONObject(i);
					this.introduces.add(new Unit(object.getString("title"),
							object.getString("desc")));
				}
			}

		} catch (JSONException e) {
			// Fields after the failing key keep their current or freshly emptied values, and the
			// caller gets no sign that anything failed.
			e.printStackTrace();
		}
	}
}
