package com.dalterel.ha.obstetric.models.classes;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An article category, as the web service lists them (article/cat.aspx): {"id", "name", "image",
 * "must_read"}. Texts default to "" because LibraryByCategoryAdapter calls isEmpty() on the image's
 * address.
 */
public class Category {

    private long id;
    private String name = "";
    private String image = "";

    public Category(JSONObject response) {
        try {
            if (!response.isNull("id")) {
                id = response.getLong("id");
            }
            if (!response.isNull("name")) {
                name = response.getString("name");
            }
            if (!response.isNull("image")) {
                image = response.getString("image");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The id that NetWorkWorker.getArticlesByCategory takes.
     */
    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }
}
