package com.dalterel.ha.obstetric.models.classes;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One of the Hospital Authority's other apps, as the web service lists them (info/app.aspx):
 * {"name", "desc", "icon", "link"}. Texts default to "" because AppAdapter calls isEmpty() on the
 * icon's address.
 */
public class App {

    private String name = "";
    private String desc = "";
    private String iconUrl = "";
    private String link = "";

    public App(JSONObject response) {
        try {
            if (!response.isNull("name")) {
                name = response.getString("name");
            }
            if (!response.isNull("desc")) {
                desc = response.getString("desc");
            }
            if (!response.isNull("icon")) {
                iconUrl = response.getString("icon");
            }
            if (!response.isNull("link")) {
                link = response.getString("link");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getName() {
        return name;
    }

    public String getDesc() {
        return desc;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    /**
     * The app's page (a store address), opened with ACTION_VIEW.
     */
    public String getLink() {
        return link;
    }
}
