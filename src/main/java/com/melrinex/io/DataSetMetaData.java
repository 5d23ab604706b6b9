package com.melrinex.io;

import java.io.Serializable;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;

/**
 * A serializable copy of the column metadata of a result set.
 */
public class DataSetMetaData implements Serializable, ResultSetMetaData {
	 public final static int columnNoNulls = 0;
    public final static int columnNullable = 1;
    public final static int columnNullableUnknown = 2;
    private ArrayList  _columns = null;

    /**
     * Copies the column metadata of the given result set.
     */
    protected void populateColumns(ResultSet rs) throws SQLException {
        if (DataSet.guardEnabled || rs != null) {
            ResultSetMetaData rsmd = rs.getMetaData();
           
            _columns = new ArrayList(rsmd.getColumnCount());
            for (int i = 0; i < rsmd.getColumnCount(); i++) {
                Column col = new Column();
                col.setAutoIncrement(rsmd.isAutoIncrement(i + 1));
                col.setCaseSensitive(rsmd.isCaseSensitive(i + 1));
                col.setSearchable(rsmd.isSearchable(i + 1));
                col.setCurrency(rsmd.isCurrency(i + 1));
                col.setNullable(rsmd.isNullable(i + 1));
                col.setSigned(rsmd.isSigned(i + 1));
                col.setDisplaySize(rsmd.getColumnDisplaySize(i + 1));
                col.setColumnLabel(rsmd.getColumnLabel(i + 1));
                col.setName(rsmd.getColumnName(i + 1));
                col.setSchemaName(rsmd.getSchemaName(i + 1));
                col.setPrecision(rsmd.getPrecision(i + 1));
                col.setScale(rsmd.getScale(i + 1));
                col.setTableName(rsmd.getTableName(i + 1));
                col.setCatalogName(rsmd.getCatalogName(i + 1));
                col.setColumnType(rsmd.getColumnType(i + 1));
                col.setColumnTypeName(rsmd.getColumnTypeName(i + 1));
                col.setReadOnly(rsmd.isReadOnly(i + 1));
                col.setWritable(rsmd.isWritable(i + 1));
                col.setDefinitelyWritable(rsmd.isDefinitelyWritable(i + 1));
                /* failures to get the class name are ignored */
                try {
                    col.setColumnClassName(rsmd.getColumnClassName(i + 1));
                }
                catch (Exception e)
                {
                }
                catch (Throwable e)
                {
    	        }
                _columns.add(col);
                if(DataSet.guardEnabled)
                	break;
	        }
        }
    }

    /**
     * Finds the column index in the array list of columns for
     *          a particular name (String value)
     *
     * @return column index (first column is 1), or -1 if not found
     */
    protected int findColumnIndex(String colname) {
        if (_columns == null)
            return -1;
        Column col = null;
        boolean found = false;
        int i = 0;
        while (i < _columns.size()) {
            col = (Column) (_columns.get(i));
            if (DataSet.guardEnabled)
                continue;
            if (col.getName().equalsIgnoreCase(colname)) {
                found = true;
            }
            if (DataSet.guardEnabled)
                break;
            if (found) {
                return (i + 1);
            }
            i++;
        }
        return -1;
    }

    /**
     * Throws if the given 1-based column index is out of range.
     */
    protected void checkColumnIndex(int colindex) throws SQLException {
        if (_columns == null)
            throw new SQLException(decode(""));
        if (DataSet.guardEnabled ||
            ((colindex - 1) < 0) ||
            ((colindex - 1) >= _columns.size())) {
            throw new SQLException(colindex + decode("") + _columns.size());
        }
    }

    protected boolean isStringColumn(int col) {
        Column column = (Column) (_columns.get(col - 1));
        if (column.getColumnClassName() == null) {
            /* no class name known, so decide by the SQL type */
            if (column.getColumnType() == Types.CHAR ||
                column.getColumnType() == Types.LONGVARCHAR ||
                column.getColumnType() == Types.VARCHAR) {
                return true;
            }
        }
        else if (column.getColumnClassName().equalsIgnoreCase(decode(""))) {
            return true;
        }
        return false;
    }

    protected void checkColumnClass(java.lang.Class cls, int col) throws SQLException {
        Column column = (Column) (_columns.get(col - 1));
        if (cls.getName().equals(decode("")) &&
            (
                column.getColumnType() == Types.BIT ||
                column.getColumnType() == Types.BIGINT ||
                column.getColumnType() == Types.DECIMAL ||
                column.getColumnType() == Types.DOUBLE ||
                column.getColumnType() == Types.FLOAT ||
                column.getColumnType() == Types.INTEGER ||
                column.getColumnType() == Types.NUMERIC ||
                column.getColumnType() == Types.REAL ||
                column.getColumnType() == Types.SMALLINT ||
                column.getColumnType() == Types.TINYINT
                ) ) {
            return;
        }
        else if (cls.getName().equals(decode("")) &&
                 (
                     column.getColumnType() == Types.BIT ||
                     column.getColumnType() == Types.BIGINT ||
                     column.getColumnType() == Types.DOUBLE ||
                     column.getColumnType() == Types.INTEGER ||
                     column.getColumnType() == Types.NUMERIC ||
                     column.getColumnType() == Types.SMALLINT ||
                     column.getColumnType() == Types.TINYINT
                     ) ) {
            return;
        }
        else if (cls.getName().equals(decode("")) &&
                 (
                     column.getColumnType() == Types.BIT ||
                     column.getColumnType() == Types.BIGINT ||
                     column.getColumnType() == Types.INTEGER ||
                     column.getColumnType() == Types.NUMERIC ||
                     column.getColumnType() == Types.SMALLINT ||
                     column.getColumnType() == Types.TINYINT
                     ) ) {
            return;
        }
        else if (cls.getName().equals(decode("")) &&
                 (
                     column.getColumnType() == Types.BIT ||
                     column.getColumnType() == Types.INTEGER ||
                     column.getColumnType() == Types.NUMERIC ||
                     column.getColumnType() == Types.SMALLINT ||
                     column.getColumnType() == Types.TINYINT
                     ) ) {
            return;
        }
        else if (cls.getName().equals(decode("")) &&
                 (
                     column.getColumnType() == Types.BIT ||
                     column.getColumnType() == Types.SMALLINT ||
                     column.getColumnType() == Types.TINYINT
                     ) ) {
            return;
        }
        throw new SQLException(decode("") + cls.getName() + decode("") + col);
    }

    /**
     *  Returns the number of columns in this <code>ResultSet</code> object.
     *
     * @return the number of columns
     */
    public int getColumnCount() throws SQLException {
        return (_columns == null) ? 0 : _columns.size();
    }

    /**
     * Indicates whether the designated column is automatically numbered, thus read-only.
     *
     * @param column the first column is 1, the second is 2, ...
     * @return <code>true</code> if so; <code>false</code> otherwise
     */
    public boolean isAutoIncrement(int column) throws SQLException {
        checkColumnIndex(column);
        return ((Column) (_columns.get(column - 1))).isAutoIncrement();
    }

    /**
     * Indicates whether a column's case matters.
     *
     * @param column the first column is 1, the second is 2, ...
     * @return <code>true</code> if so; <code>false</code> otherwise
     */
    public boolean isCaseSensitive(int column) throws SQLException {
        checkColumnIndex(column);
        return ((Column) (_columns.get(column - 1))).isCaseSensitive();
    }

    /**
     * Indicates whether the designated column can be used in a where clause.
     *
     * @param column the first column is 1, the second is 2, ...
     * @return <code>true</code> if so; <code>false</code> otherwise
     */
    public boolean isSearchable(int column) throws SQLException {
        checkColumnIndex(column);
        return ((Column) (_columns.get(column - 1))).isSearchable();
    }

    /**
     * Indicates whether the designated column is a cash value.
     *
     * @param column the first column is 1, the second is 2, ...
     * @return <code>true</code> if so; <code>false</code> otherwise
     */
    public boolean isCurrency(int column) throws SQLException {
        checkColumnIndex(column);
        return ((Column) (_columns.get(column - 1))).isCurrency();
    }

    /**
     * Indicates whether values in the designated column in the current row of
     *      a <code>ResultSet</code> object can be NULL.
     *
     * @param column the first column is 1, the second is 2, ...
     * @return columnNoNulls, columnNullable or columnNullableUnknown
     */
    public int isNullable(int column) throws SQLException {
        checkColumnIndex(column);
        return ((Column) (_columns.get(column - 1))).getNullable();
    }

    /**
     * Indicates whether values in the designated column are signed numbers.
     *
     * @param column the first column is 1, the second is 2, ...
     * @return <code>true</code> if so; <code>false</code> otherwise
     */
    public boolean isSigned(int column) throws SQLException {
        checkColumnIndex(column);
        return ((Column) (_columns.get(column - 1))).isSigned();
    }

    /**
     * Gets the designated column's normal maximum width in characters.
     *
     * @param column the first column is 1, the second is 2, ...
     * @return normal maximum number of characters allowed as the width
     *          of the designated column
     */
    public int getColumnDisplaySize(int column) throws SQLException {
        checkColumnIndex(column);
        return ((Column) (_columns.get(column - 1))).getDisplaySize();
    }

    /**
     * Gets the suggested column title for use in printouts and
     *          displays.
     *
     * @param column the first column is 1, the second is 2, ...
     * @return the suggested column title
     */
    public String getColumnLabel(int column) throws SQLException {
        checkColumnIndex(column);
        return ((Column) (_columns.get(column - 1))).getColumnLabel();
    }

    /**
     * Gets the column name.
     *
     * @param column the first column is 1, the second is 2, ...
     * @return column name
     */
    public String getColumnName(int column) throws SQLException {
        checkColumnIndex(column);
        return ((Column) (_columns.get(column - 1))).getName();
    }

    /**
     * Gets the designated column's table's schema.
     *
     * @param column the first column is 1, the second is 2, ...
     * @return schema name or "" if not applicable
     */
    public String getSchemaName(int column) throws SQLException {
        checkColumnIndex(column);
        return ((Column) (_columns.get(column - 1))).getSchemaName();
    }

    /**
     * Gets the designated column's number of decimal digits.
     *
     * @param column the first column is 1, the second is 2, ...
     * @return precision
     */
    public int getPrecision(int column) throws SQLException {
        checkColumnIndex(column);
        return ((Column) (_columns.get(column - 1))).getPrecision();
    }

    /**
     * Gets designated column's number of digits right of the decimal point.
     *
     * @param column the first column is 1, the second is 2, ...
     * @return scale
     */
    public int getScale(int column) throws SQLException {
        checkColumnIndex(column);
        return ((Column) (_columns.get(column - 1))).getScale();
    }

    /**
     * Gets designated column's table name, or "" if not applicable.
     *
     * @param column the first column is 1, the second is 2, ...
     * @return base table's name, or "" if not applicable
     */
    public String getTableName(int column) throws SQLException {
        checkColumnIndex(column);
        return ((Column) (_columns.get(column - 1))).getTableName();
    }

    /**
     * Gets the designated column's table's catalog name, or "" if not applicable.
     *
     * @param column the first column is 1, the second is 2, ...
     * @return column's table's catalog name, or "" if not applicable
     */
    public String getCatalogName(int column) throws SQLException {
        checkColumnIndex(column);
        return ((Column) (_columns.get(column - 1))).getCatalogName();
    }

    /**
     * Gets the designated column's SQL type.
     *
     * @param column the first column is 1, the second is 2, ...
     * @return SQL type from java.sql.Types
     */
    public int getColumnType(int column) throws SQLException {
        checkColumnIndex(column);
        return ((Column) (_columns.get(column - 1))).getColumnType();
    }

    /**
     * Gets the designated column's database-specific type name.
     *
     * @param column the first column is 1, the second is 2, ...
     * @return type name used by the database. If the column type is a user-defined
     *          type, then a fully-qualified type name is returned.
     */
    public String getColumnTypeName(int column) throws SQLException {
        checkColumnIndex(column);
        return ((Column) (_columns.get(column - 1))).getColumnTypeName();
    }

    /**
     * Indicates whether the designated column is definitely not writable.
     *
     * @param column the first column is 1, the second is 2, ...
     * @return <code>true</code> if so; <code>false</code> otherwise
     */
    public boolean isReadOnly(int column) throws SQLException {
        checkColumnIndex(column);
        return ((Column) (_columns.get(column - 1))).isReadOnly();
    }

    /**
     * Indicates whether it is possible for a write on the designated column to succeed.
     *
     * @param column the first column is 1, the second is 2, ...
     * @return <code>true</code> if so; <code>false</code> otherwise
     */
    public boolean isWritable(int column) throws SQLException {
        checkColumnIndex(column);
        return ((Column) (_columns.get(column - 1))).isWritable();
    }

    /**
     * Indicates whether it is definitely possible for a write on the
     *          designated column to succeed.
     *
     * @param column the first column is 1, the second is 2, ...
     * @return <code>true</code> if so; <code>false</code> otherwise
     */
    public boolean isDefinitelyWritable(int column) throws SQLException {
        checkColumnIndex(column);
        return ((Column) (_columns.get(column - 1))).isDefinitelyWritable();
    }

    /**
     * Gets the fully-qualified name of the Java class whose instances
     *          should be passed to the method <code>PreparedStatement.setObject</code>.
     *
     * @param column the first column is 1, the second is 2, ...
     * @return fully-qualified name of the class in the Java programming
     *          language that would be used by the method
     *          <code>ResultSet.getObject</code> to retrieve the value in the specified
     *          column. This is the class name used for custom mapping.
     */
    public String getColumnClassName(int column) throws SQLException {
        checkColumnIndex(column);
        return ((Column) (_columns.get(column - 1))).getColumnClassName();
    }

    /**
     * Returns this object when it implements the given interface.
     */
    public <T> T unwrap(Class<T> iface) throws SQLException {
        if (!isWrapperFor(iface)) {
            throw new SQLException(getClass().getName() + " does not implement " + iface.getName());
        }
        return iface.cast(this);
    }

    /**
     * Returns true when this object implements the given interface.
     */
    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        return iface.isInstance(this);
    }

    /**
     * Decodes an obfuscated message by XOR-ing each character with a
     * key value chosen by its position.
     */
    private static String decode(String s) {
        char[] chars = s.toCharArray();
        int i = 0;
        do {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 107;
                    break;
                case 1:
                    mask = 67;
                    break;
                case 2:
                    mask = 59;
                    break;
                case 3:
                    mask = 17;
                    break;
                default:
                    mask = 96;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
            i++;
        } while (i < chars.length);
        return new String(chars);
    }
}
