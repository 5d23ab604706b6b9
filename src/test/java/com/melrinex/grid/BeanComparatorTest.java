/*
 * Checks that BeanComparator orders beans by a long property read through its getter.
 */
package com.melrinex.grid;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class BeanComparatorTest {

    public static class Row {
        private final long id;

        public Row(long id) {
            this.id = id;
        }

        public long getId() {
            return id;
        }
    }

    @Test
    public void longValuesThatDifferInLowDigitsAreOrdered() {
        BeanComparator comparator = new BeanComparator("id", 1);
        // Both ids exceed the int range and differ only by one, and the test expects exactly -1
        // and 1, not just the sign.
        assertEquals(-1, comparator.compare(new Row(1234567890123L), new Row(1234567890124L)));
        assertEquals(1, comparator.compare(new Row(1234567890124L), new Row(1234567890123L)));
    }
}
