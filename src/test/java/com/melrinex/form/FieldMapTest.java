/*
 * Checks that an empty FieldMap, built bare or from an empty string, survives a toString round
 * trip with no entries.
 */
package com.melrinex.form;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class FieldMapTest {

    @Test
    public void mapWithoutLocaleEncodesAndDecodes() {
        assertEquals(0, new FieldMap(new FieldMap().toString()).size());
        assertEquals(0, new FieldMap(new FieldMap("").toString()).size());
    }
}
