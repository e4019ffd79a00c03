package com.dalterel.ha.obstetric.models.events;

import com.dalterel.ha.obstetric.models.classes.Reminder;

/**
 * Asks the reminders list to open the detail screen for a reminder (a row tap or a row's edit
 * button).
 */
public class EditReminderEvent {

    private Reminder reminder;

    public EditReminderEvent(Reminder reminder) {
        this.reminder = reminder;
    }

    public Reminder getReminder() {
        return reminder;
    }
}
