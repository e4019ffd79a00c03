/*
 * Mutable holder pairing an Enum.Operation with the Reminder it applies to. The constructor stores
 * both without checks, so either may be null, and each field has its own getter and setter.
 */
package com.dalterel.ha.obstetric.models.events;

import com.dalterel.ha.obstetric.models.classes.Enum;
import com.dalterel.ha.obstetric.models.classes.Reminder;

public class HandleReminderEvent {

    private Enum.Operation operation;
    private Reminder reminder;

    public HandleReminderEvent(Enum.Operation operation, Reminder reminder) {
        this.operation = operation;
        this.reminder = reminder;
    }

    public Enum.Operation getOperation() {
        return operation;
    }

    public void setOperation(Enum.Operation operation) {
        this.operation = operation;
    }

    public Reminder getReminder() {
        return reminder;
    }

    public void setReminder(Reminder reminder) {
        this.reminder = reminder;
    }
}
