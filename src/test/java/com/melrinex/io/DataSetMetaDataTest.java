/*
 * Checks that DataSetMetaData follows the JDBC unwrap contract: it returns itself for
 * ResultSetMetaData and throws SQLException for an interface it does not implement.
 */
package com.melrinex.io;

import static org.junit.Assert.assertEquals;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;

import org.junit.Test;

public class DataSetMetaDataTest {

    @Test
    public void dataSetMetaDataUnwrapsOnlyItsOwnInterfaces() throws SQLException {
        DataSetMetaData metaData = new DataSetMetaData();
        assertEquals(metaData, metaData.unwrap(ResultSetMetaData.class));
        try {
            metaData.unwrap(java.sql.Connection.class);
            org.junit.Assert.fail("unwrapped an interface it does not implement");
        } catch (SQLException expected) {
        }
    }
}
