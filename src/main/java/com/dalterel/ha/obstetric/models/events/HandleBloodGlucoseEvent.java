/*
 * Mutable holder pairing an Enum.Operation with the BloodGlucose record it applies to. The
 * constructor stores both as given, with no null checks, and each getter and setter reads or
 * replaces one field on its own.
 */
package com.dalterel.ha.obstetric.models.events;

import com.dalterel.ha.obstetric.models.classes.BloodGlucose;
import com.dalterel.ha.obstetric.models.classes.Enum;

public class HandleBloodGlucoseEvent {

    private Enum.Operation operation;
    private BloodGlucose bloodGlucose;

    public HandleBloodGlucoseEvent(Enum.Operation operation, BloodGlucose bloodGlucose) {
        this.operation = operation;
        this.bloodGlucose = bloodGlucose;
    }

    public Enum.Operation getOperation() {
        return operation;
    }

    public void setOperation(Enum.Operation operation) {
        this.operation = operation;
    }

    public BloodGlucose getBloodGlucose() {
        return bloodGlucose;
    }

    public void setBloodGlucose(BloodGlucose bloodGlucose) {
        this.bloodGlucose = bloodGlucose;
    }
}
