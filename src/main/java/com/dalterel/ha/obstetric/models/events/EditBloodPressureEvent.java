package com.dalterel.ha.obstetric.models.events;

import com.dalterel.ha.obstetric.models.classes.BloodPressure;

/**
 * Asks the list screen to open the given reading for editing.
 */
public class EditBloodPressureEvent {

    private BloodPressure bloodPressure;

    public EditBloodPressureEvent(BloodPressure bloodPressure) {
        this.bloodPressure = bloodPressure;
    }

    public BloodPressure getBloodPressure() {
        return bloodPressure;
    }
}
