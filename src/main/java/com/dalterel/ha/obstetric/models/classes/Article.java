/*
 * Holds one article tied to a pregnancy week and day, which can be built from three sources. These
 * are server JSON with snake_case keys, a database row read by column position, or the camelCase
 * JSON that toString writes. star and isRead are only set locally: the server constructor resets
 * them to 0 and false. writeToParcel and readFromParcel share one field order, and equals compares
 * ids only.
 */
package com.dalterel.ha.obstetric.models.classes;

import android.database.Cursor;
import android.os.Parcel;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Article implements Serializable {
    private long id;
    private int week;
    private int day;
    private String title;
    private String content;
    private String detail;
    private String shareUrl;
    private String categoryImageUrl;
    private String categoryName;
    private String imageUrl;
    /**
     * Local rating; no server key feeds it.
     */
    private int star;
    private boolean isMustRead;
    private boolean isRead;

    public Article() {

    }

    /**
     * Parses the JSON written by toString, and the keys must match it. toString leaves out a null
     * text, so a missing text key reads back as null. Otherwise parsing stops at the first missing
     * or mistyped key, and later fields keep their defaults.
     */
    public Article(String jsonData) {
        try {
            JSONObject jsonObject = new JSONObject(jsonData);
            this.id = jsonObject.getLong("id");
            this.week = jsonObject.getInt("week");
            this.day = jsonObject.getInt("day");
            this.title = jsonObject.optString("title", null);
            this.content = jsonObject.optString("content", null);
            this.detail = jsonObject.optString("detail", null);
            this.shareUrl = jsonObject.optString("shareUrl", null);
            this.categoryImageUrl = jsonObject.optString("categoryImageUrl", null);
            this.categoryName = jsonObject.optString("categoryName", null);
            this.imageUrl = jsonObject.optString("imageUrl", null);
            this.star = jsonObject.getInt("star");
            this.isMustRead = jsonObject.getBoolean("isMustRead");
            this.isRead = jsonObject.getBoolean("isRead");
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps server keys onto fields: desc to content, desc_url to detail, share_url to shareUrl,
     * cat_name to categoryName, cat_icon to categoryImageUrl, photo to imageUrl, and must_read_cat
     * to isMustRead.
     */
    public Article(JSONObject jsonObject) {
        try {
            // isNull is true both for a missing key and for a JSON null, so either case leaves the
            // field at its default; for example, {"id":5,"title":null} gives id 5 and a null
            // title.
            if (!jsonObject.isNull("id")) {
                this.id = jsonObject.getLong("id");
            }

            if (!jsonObject.isNull("title")) {
                this.title = jsonObject.getString("title");
            }

            if (!jsonObject.isNull("desc")) {
                this.content = jsonObject.getString("desc");
            }

            if (!jsonObject.isNull("desc_url")) {
                this.detail = jsonObject.getString("desc_url");
            }

            if (!jsonObject.isNull("share_url")) {
                this.shareUrl = jsonObject.getString("share_url");
            }

            if (!jsonObject.isNull("week")) {
                // A value that cannot be read as an int, such as "week":"abc", throws and skips
                // every later key.
                this.week = jsonObject.getInt("week");
            }

            if (!jsonObject.isNull("day")) {
                this.day = jsonObject.getInt("day");
            }

            if (!jsonObject.isNull("cat_name")) {
                this.categoryName = jsonObject.getString("cat_name");
            }

            if (!jsonObject.isNull("cat_icon")) {
                this.categoryImageUrl = jsonObject.getString("cat_icon");
            }

            if (!jsonObject.isNull("photo")) {
                this.imageUrl = jsonObject.getString("photo");
            }

            if (!jsonObject.isNull("must_read_cat")) {
                // getBoolean accepts true or false, or the strings "true" and "false"; any other
                // value throws.
                this.isMustRead = jsonObject.getBoolean("must_read_cat");
            }
        }
        catch (JSONException e) {
            e.printStackTrace();
        }

        // Set after the try block, so they hold even when parsing stopped early.
        this.star = 0;
        this.isRead = false;
    }

    /**
     * Expects columns in the order id, week, day, title, content, detail, shareUrl,
     * categoryImageUrl, categoryName, imageUrl, star, isMustRead, isRead.
     */
    public Article(Cursor cursor) {
        this.id = cursor.getLong(0);
        this.week = cursor.getInt(1);
        this.day = cursor.getInt(2);
        this.title = cursor.getString(3);
        this.content = cursor.getString(4);
        this.detail = cursor.getString(5);
        this.shareUrl = cursor.getString(6);
        this.categoryImageUrl = cursor.getString(7);
        this.categoryName = cursor.getString(8);
        this.imageUrl = cursor.getString(9);
        this.star = cursor.getInt(10);
        // Only exactly 1 counts as true, so a stored 2 reads as false.
        this.isMustRead = cursor.getInt(11) == 1 ? true : false;
        this.isRead = cursor.getInt(12) == 1 ? true : false;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getWeek() {
        return week;
    }

    public void setWeek(int week) {
        this.week = week;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public String getCategoryImageUrl() {
        return categoryImageUrl;
    }

    public void setCategoryImageUrl(String categoryImageUrl) {
        this.categoryImageUrl = categoryImageUrl;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public int getStar() {
        return star;
    }

    public void setStar(int star) {
        this.star = star;
    }

    public boolean getIsMustRead() {
        return isMustRead;
    }

    public void setIsMustRead(boolean isMustRead) {
        this.isMustRead = isMustRead;
    }

    public boolean getIsRead() {
        return isRead;
    }

    public void setIsRead(boolean isRead) {
        this.isRead = isRead;
    }


    public int describeContents() {
        return 0;
    }

    /**
     * Fields are written in the same order readFromParcel reads them, with booleans as 1 or 0.
     */
    public void writeToParcel(Parcel out, int flags) {
        out.writeLong(this.id);

        out.writeInt(this.week);

        out.writeInt(this.day);

        out.writeString(this.title);

        out.writeString(this.content);

        out.writeString(this.detail);

        out.writeString(this.shareUrl);

        out.writeString(this.categoryImageUrl);

        out.writeString(this.categoryName);

        out.writeString(this.imageUrl);

        out.writeInt(this.star);

        out.writeInt(isMustRead ? 1 : 0);

        out.writeInt(isRead ? 1 : 0);
    }

    private void readFromParcel(Parcel in) {
        this.id                 = in.readLong();
        this.week               = in.readInt();
        this.day                = in.readInt();
        this.title              = in.readString();
        this.content            = in.readString();
        this.detail             = in.readString();
        this.shareUrl           = in.readString();
        this.categoryImageUrl   = in.readString();
        this.categoryName       = in.readString();
        this.imageUrl           = in.readString();
        this.star               = in.readInt();

        this.isMustRead         = in.readInt() == 1 ? true : false;

        this.isRead             = in.readInt() == 1 ? true : false;
    }


    @Override
    public boolean equals(Object obj) {
        // Only ids are compared, so two copies that differ in star or read state are equal.
        Article article = (Article)obj;
        return this.getId() == article.getId();
    }

    @Override
    public String toString() {
        // Uses the camelCase keys that Article(String) reads back; the server form uses other
        // names, such as desc for content.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("id", this.id);
            jsonObject.put("week", this.week);
            jsonObject.put("day", this.day);
            jsonObject.put("title", this.title);
            jsonObject.put("content", this.content);
            jsonObject.put("detail", this.detail);
            jsonObject.put("shareUrl", this.shareUrl);
            jsonObject.put("categoryImageUrl", this.categoryImageUrl);
            jsonObject.put("categoryName", this.categoryName);
            jsonObject.put("imageUrl", this.imageUrl);
            jsonObject.put("star", this.star);
            jsonObject.put("isMustRead", this.isMustRead);
            jsonObject.put("isRead", this.isRead);
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }
}
