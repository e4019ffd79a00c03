package com.dalterel.ha.obstetric;

import static org.junit.Assert.assertEquals;

import com.dalterel.ha.obstetric.utils.Utilities;

import org.junit.Test;

import java.util.Calendar;

/**
 * The date rules of the pregnancy and the baby: the last period lies 280 days before the due date.
 */
public class UtilitiesTest {

    @Test
    public void dueDateTenWeeksAwayIsWeek31Day1() {
        Calendar dueDate = Calendar.getInstance();
        dueDate.add(Calendar.DAY_OF_YEAR, 70);
        assertEquals(31, Utilities.calculateWeekOfPregnantFromDueDate(dueDate));
        assertEquals(1, Utilities.calculateDayOfWeekFromDueDate(dueDate));

        dueDate.add(Calendar.DAY_OF_YEAR, -3);
        assertEquals(4, Utilities.calculateDayOfWeekFromDueDate(dueDate));
    }

    @Test
    public void epochDefaultStaysWithinThePregnancy() {
        Calendar epoch = Calendar.getInstance();
        epoch.setTimeInMillis(0);
        assertEquals(42, Utilities.calculateWeekOfPregnantFromDueDate(epoch));
        assertEquals(7, Utilities.calculateDayOfWeekFromDueDate(epoch));
    }

    @Test
    public void babyBornTenDaysAgoIsWeek2Day4() {
        Calendar birthday = Calendar.getInstance();
        birthday.add(Calendar.DAY_OF_YEAR, -10);
        assertEquals(2, Utilities.calculateWeekOfBabyFromBirthday(birthday));
        assertEquals(4, Utilities.calculateDayOfBabyFromBirthday(birthday));
    }
}
