/*
 * Mutable holder pairing an Enum.Operation with the BloodPressure reading it applies to. The
 * constructor stores both values as given, without null or consistency checks, and each getter and
 * setter reads or replaces one of them independently.
 */
package com.dalterel.ha.obstetric.models.events;

import com.dalterel.ha.obstetric.models.classes.BloodPressure;
import com.dalterel.ha.obstetric.models.classes.Enum;

public class HandleBloodPressureEvent {

    private Enum.Operation operation;
    private BloodPressure bloodPressure;

    public HandleBloodPressureEvent(Enum.Operation operation, BloodPressure bloodPressure) {
        this.operation = operation;
        this.bloodPressure = bloodPressure;
    }

    public Enum.Operation getOperation() {
        return operation;
    }

    public void setOperation(Enum.Operation operation) {
        this.operation = operation;
    }

    public BloodPressure getBloodPressure() {
        return bloodPressure;
    }

    public void setBloodPressure(BloodPressure bloodPressure) {
        this.bloodPressure = bloodPressure;
    }
}
