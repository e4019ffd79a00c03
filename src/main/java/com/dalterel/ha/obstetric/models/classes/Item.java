package com.dalterel.ha.obstetric.models.classes;

/**
 * One entry of the hospital bag checklist. Its id is its index in the checklist array, which is
 * also the order the lists are sorted in.
 */
public class Item implements Comparable<Item> {
    private int id;
    private String name;
    private boolean isChecked;

    public Item(int id, String name, boolean isChecked) {
        this.id = id;
        this.name = name;
        this.isChecked = isChecked;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean getIsChecked() {
        return isChecked;
    }

    public void setChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }

    @Override
    public int compareTo(Item another) {
        return Integer.compare(id, another.id);
    }
}
