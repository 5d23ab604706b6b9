/*
 * Checks UDate parsing against patterns, formatting with and without a locale, rebuilding from a
 * Calendar, a Date and another UDate, strict rejection of an impossible date, and that a License
 * with no expiry is not valid.
 */
package com.melrinex.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Locale;

import org.junit.Test;

public class UDateTest {

    @Test
    public void parsesAndFormatsWithPatterns() throws ParseException {
        // 2024 is a leap year, so February 29 parses.
        UDate date = UDate.newInstance("yyyy-MM-dd", "2024-02-29");
        assertEquals("29/02/2024", date.getDate("dd/MM/yyyy"));
        assertEquals("February 2024", date.getDate("MMMM yyyy", Locale.US));

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date.getDateAsDate());
        assertEquals("2024-02-29", UDate.newInstance(calendar).getDate("yyyy-MM-dd"));
        assertEquals("2024-02-29", UDate.newInstance(UDate.newInstance(date.getDateAsDate())).getDate("yyyy-MM-dd"));
    }

    @Test(expected = ParseException.class)
    public void rejectsADateThatDoesNotExist() throws ParseException {
        // 2023 is not a leap year, so the test expects parsing to fail rather than roll over to
        // March.
        UDate.newInstance("yyyy-MM-dd", "2023-02-29");
    }

    @Test
    public void licenceWithoutExpiryIsNotValid() {
        assertFalse(License.getInstance().isValid());
    }
}
