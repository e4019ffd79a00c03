/*
 * Empty marker class with no fields, so an instance carries only its type.
 */
package com.dalterel.ha.obstetric.models.events;

public class HandleMilestonePopUpEvent {
    public HandleMilestonePopUpEvent() {
    }
}
