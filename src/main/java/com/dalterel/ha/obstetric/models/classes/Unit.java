package com.dalterel.ha.obstetric.models.classes;

import java.io.Serializable;

/**
 * A titled value of a hospital: a photo (name = caption, info = image address), a phone (name =
 * title, info = number) or an additional information entry (name = title, info = text).
 * Serializable because it travels inside Hospital, in the "photos" extra and in Bundles.
 */
public class Unit implements Serializable {

    private String name;
    private String info;

    public Unit(String name, String info) {
        this.name = name;
        this.info = info;
    }

    public String getName() {
        return name;
    }

    public String getInfo() {
        return info;
    }
}
