/*
 * Mutable holder naming an Enum.Operation, an image name and an int index. The constructor stores
 * all three unchecked, and each has its own getter and setter. The index is kept as given, so
 * negative or out-of-range values pass through unchanged.
 */
package com.dalterel.ha.obstetric.models.events;

import com.dalterel.ha.obstetric.models.classes.Enum;

public class UpdateMyJourneyPhotoEvent {

    private Enum.Operation operation;
    private String imageName;
    private int index;

    public UpdateMyJourneyPhotoEvent(Enum.Operation operation, String imageName, int index) {
        this.operation = operation;
        this.imageName = imageName;
        this.index = index;
    }

    public Enum.Operation getOperation() {
        return operation;
    }

    public void setOperation(Enum.Operation operation) {
        this.operation = operation;
    }

    public String getImageName() {
        return imageName;
    }

    public void setImageName(String imageName) {
        this.imageName = imageName;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
