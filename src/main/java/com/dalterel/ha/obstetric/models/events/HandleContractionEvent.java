/*
 * Mutable holder pairing an Enum.Operation with the Contraction it applies to. The constructor
 * stores both unchecked, so either may be null, and each getter and setter reads or replaces one
 * field on its own.
 */
package com.dalterel.ha.obstetric.models.events;

import com.dalterel.ha.obstetric.models.classes.Contraction;
import com.dalterel.ha.obstetric.models.classes.Enum;

public class HandleContractionEvent {

    private Enum.Operation operation;
    private Contraction contraction;

    public HandleContractionEvent(Enum.Operation operation, Contraction contraction) {
        this.operation = operation;
        this.contraction = contraction;
    }

    public Enum.Operation getOperation() {
        return operation;
    }

    public void setOperation(Enum.Operation operation) {
        this.operation = operation;
    }

    public Contraction getContraction() {
        return contraction;
    }

    public void setContraction(Contraction contraction) {
        this.contraction = contraction;
    }
}
