/*
 * Mutable holder pairing an Enum.Operation with the Event it applies to. The constructor stores
 * both unchecked, and each getter and setter reads or replaces one field independently.
 */
package com.dalterel.ha.obstetric.models.events;

import com.dalterel.ha.obstetric.models.classes.Enum;
import com.dalterel.ha.obstetric.models.classes.Event;

public class HandleEventEvent {

    private Enum.Operation operation;
    private Event event;

    public HandleEventEvent(Enum.Operation operation, Event event) {
        this.operation = operation;
        this.event = event;
    }

    public Enum.Operation getOperation() {
        return operation;
    }

    public void setOperation(Enum.Operation operation) {
        this.operation = operation;
    }

    public Event getEvent() {
        return event;
    }

    public void setEvent(Event event) {
        this.event = event;
    }
}
