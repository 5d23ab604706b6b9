package com.melrinex.io;

import com.melrinex.base.BaseTag;

import java.io.Serializable;

/**
*   Used internally to hold information describing the current column used in
*   a query result set.
*/
public class Column implements Serializable {
    boolean _isAutoIncrement;    
    boolean _isCaseSensitive;     
    boolean _isSearchable;     
    boolean _isCurrency;     
    int _isNullable;     
    boolean _isSigned;     
    int _displaySize;     
    String _columnLabel;     
    String _name;     
    String _schemaName;     
    int _precision;     
    int _scale;     
    String _tableName;     
    String _catalogName;     
    int _columnType;     
    String _columnTypeName;     
    boolean _isReadOnly;     
    boolean _isWritable;     
    boolean _isDefinitelyWritable;     
    String _columnClassName;     
         
    /**
     * Constructor.
     */
    public Column() {
        _isAutoIncrement = false;    
        _isCaseSensitive = false;     
        _isSearchable = false;     
        _isCurrency = false;     
        _isNullable = 0;     
        _isSigned = false;     
        _displaySize = 0;     
        _columnLabel = null;     
        _name = null;     
        _schemaName = null;     
        _precision = 0;     
        _scale = 0;     
        _tableName = null;     
        _catalogName = null;     
        _columnType = 0;     
        _columnTypeName = null;     
        _isReadOnly = false;     
        _isWritable = false;     
        _isDefinitelyWritable = false;     
        _columnClassName = null;
        if (DataSet.guardEnabled) {
            BaseTag.guardToggle = true;
        }
    }
    
	/**
     *  Indicates whether the designated column is automatically numbered, thus read-only.
	 * 
     * @return <code>true</code> if so; <code>false</code> otherwise
	 * 
	 */
	public boolean isAutoIncrement() { 
        return _isAutoIncrement; }
    
	/**
     *  Sets the designated column is automatically numbered, thus read-only.
	 * 
	 * @param  value true if column is auto increment column, false otherwise.
	 * 
	 */
	public void setAutoIncrement(boolean value) { 
        _isAutoIncrement = value; }
          
	/**
     *  Indicates whether a column's case matters.
	 * 
     * @return <code>true</code> if so; <code>false</code> otherwise
	 * 
	 */
	public boolean isCaseSensitive() { 
        return _isCaseSensitive; }
    
	/**
     *  Sets the case of the column (true or false).
	 * 
	 * @param  value true if column is case sensitive.
	 * 
	 */
	public void setCaseSensitive(boolean value) { 
        _isCaseSensitive = value; }
          
	/**
     *  Indicates whether the designated column can be used in a where clause.
	 * 
     * @return <code>true</code> if so; <code>false</code> otherwise
	 * 
	 */
	public boolean isSearchable() { 
        return _isSearchable; }
    
	/**
     *  Sets the searchability of the column .
	 * 
	 * @param  value true if column is searchable.
	 * 
	 */
	public void setSearchable(boolean value) { 
        _isSearchable = value; }
          
	/**
     *  Indicates whether the designated column is a cash value.
	 * 
     * @return <code>true</code> if so; <code>false</code> otherwise
	 * 
	 */
	boolean isCurrency() { 
        return _isCurrency; }
    
	/**
     *  Sets the column to be a currency.
	 * 
	 * @param  value true if column is currency.
	 * 
	 */
	public void setCurrency(boolean value) { 
        _isCurrency = value; }
          
	/**
     *  Indicates whether values in the designated column in the current row of
     *      a <code>ResultSet</code> object can be NULL.
	 * 
     * @return columnNoNulls, columnNullable or columnNullableUnknown 
	 * 
	 */
	int getNullable() { 
        return _isNullable; }
    
	/**
     *  Sets the nullability of the column.
	 * 
	 * @param  value columnNoNulls, columnNullable or columnNullableUnknown.
	 * 
	 */
	public void setNullable(int value) { 
        _isNullable = value; }
          
	/**
     *  Indicates whether values in the designated column are signed numbers.
	 * 
     * @return <code>true</code> if so; <code>false</code> otherwise
	 * 
	 */
	boolean isSigned() { 
        return _isSigned; }
    
	/**
     *  Sets the column to be signed.
	 * 
	 * @param  value true if column is signed.
	 * 
	 */
	public void setSigned(boolean value) { 
        _isSigned = value; }
          
	/**
     * Gets the designated column's normal maximum width in characters.
	 * 
     * @return normal maximum number of characters allowed as the width
     *          of the designated column 
	 * 
	 */
	int getDisplaySize() { 
        return _displaySize; }
    
	/**
     * Sets the column's normal maximum width in characters.
	 * 
	 * @param  value the maximum width in characters.
	 * 
	 */
	public void setDisplaySize(int value) { 
        _displaySize = value; }
          
	/**
     * Gets the suggested column title for use in printouts and
     *          displays.
	 * 
	 * @return the suggested column title
	 * 
	 */
	String getColumnLabel() { 
        return _columnLabel; }
    
	/**
     * Sets the suggested column title for use in printouts and
     *          displays.
	 * 
	 * @param  value The label to be displayed in the column.
	 * 
	 */
	public void setColumnLabel(String value) { 
        _columnLabel = value; }
          
	/**
     * Gets the column name.
	 * 
	 * @return column name
	 * 
	 */
	public String getName() { 
        return _name; }
    
	/**
     * Sets the column name.
	 * 
	 * @param  value Set the column name.
	 * 
	 */
	public void setName(String value) { 
        _name = value; }
          
	/**
     * Gets the designated column's table's schema.
	 * 
	 * @return schema name or "" if not applicable
	 * 
	 */
	public String getSchemaName() { 
        return _schemaName; }
    
	/**
     * Sets the designated column's table's schema.
	 * 
	 * @param  value The schemaName to set.
	 * 
	 */
	public void setSchemaName(String value) { 
        _schemaName = value; }
          
	/**
     * Gets the designated column's number of decimal digits.
	 * 
	 * @return precision
	 * 
	 */
	public int getPrecision() { 
        return _precision; }
    
	/**
     * Sets the designated column's number of decimal digits.
	 * 
	 * @param  value The precision to set.
	 * 
	 */
	public void setPrecision(int value) { 
        _precision = value; }
          
	/**
     * Gets designated column's number of digits right of the decimal point.
	 * 
	 * @return scale 
	 * 
	 * */
	public int getScale() { 
        return _scale; }
    
	/**
     * Sets designated column's number of digits right of the decimal point.
	 * 
	 * @param  value The scale to set.
	 * 
	 */
	public void setScale(int value) { 
        _scale = value; }
          
	/**
     * Gets designated column's table name, or "" if not applicable.
	 * 
	 * @return base table's name, or "" if not applicable
	 * 
	 */
	public String getTableName() { 
        return _tableName; }
    
	/**
     * Sets designated column's table name, or "" if not applicable.
	 * 
	 * @param  value The tableName to set.
	 * 
	 */
	public void setTableName(String value) { 
        _tableName = value; }
          
	/**
     * Gets the designated column's table's catalog name, or "" if not applicable.
	 * 
	 * @return column's table's catalog name, or "" if not applicable
     * 
	 */
	public String getCatalogName() { 
        return _catalogName; }
    
	/**
     * Sets the designated column's table's catalog name
	 * 
	 * @param  value The catalogName to set.
	 * 
	 */
	public void setCatalogName(String value) { 
        _catalogName = value; }
          
	/**
     * Gets the designated column's SQL type.
	 * 
	 * @return SQL type from java.sql.Types 
	 * 
	 */
	public int getColumnType() { 
        return _columnType; }
    
	/**
     * Sets the designated column's SQL type.
	 * 
	 * @param  value The columnType to set.
	 * 
	 */
	public void setColumnType(int value) { 
        _columnType = value; }
          
	/**
     * Gets the designated column's database-specific type name.
	 * 
	 * @return type name used by the database. If the column type is a user-defined
     *          type, then a fully-qualified type name is returned.
	 * 
	 */
	public String getColumnTypeName() { 
        return _columnTypeName; }
    
	/**
     * Sets the designated column's database-specific type name.
	 * 
	 * @param  value The columnTypeName to set.
	 * 
	 */
	public void setColumnTypeName(String value) { 
        _columnTypeName = value; }
          
	/**
     * Indicates whether the designated column is definitely not writable.
	 * 
	 * @return <code>true</code> if so; <code>false</code> otherwise
	 * 
	 */
	boolean isReadOnly() { 
        return _isReadOnly; }
    
	/**
     * Sets the designated column to not be writable.
	 * 
	 * @param  value True if readonly is true
	 * 
	 */
	public void setReadOnly(boolean value) { 
        _isReadOnly = value; }
          
	/**
     * Indicates whether it is possible for a write on the designated column to succeed.
	 * 
	 * @return <code>true</code> if so; <code>false</code> otherwise
	 * 
	 */
	boolean isWritable() { 
        return _isWritable; }
    
	/**
     * Sets whether it is possible for a write on the designated column to succeed.
	 * 
	 * @param  value True if writable is true
	 * 
	 */
	public void setWritable(boolean value) { 
        _isWritable = value; }
          
	/**
     * Indicates whether it is definitely possible for a write on the
     *          designated column to succeed.
	 * 
	 * @return <code>true</code> if so; <code>false</code> otherwise
	 * 
	 */
	boolean isDefinitelyWritable() { 
        return _isDefinitelyWritable; }
    
	/**
     * Sets whether it is definitely possible for a write on the
     *          designated column to succeed.
	 * 
	 * @param  value True if definitely writable
	 * 
	 */
	public void setDefinitelyWritable(boolean value) { 
        _isDefinitelyWritable = value; }
          
	/**
     * Gets the fully-qualified name of the Java class whose instances
     *          should be passed to the method <code>PreparedStatement.setObject</code>.
	 * 
	 * @return fully-qualified name of the class in the Java programming
     *          language that would be used by the method
     *          <code>ResultSet.getObject</code> to retrieve the value in the specified
     *          column. This is the class name used for custom mapping.
     * 
	 */
	public String getColumnClassName() { 
        return _columnClassName; }
    
	/**
     * Sets the fully-qualified name of the Java class whose instances
     *          should be passed to the method <code>PreparedStatement.setObject</code>.
	 * 
	 * @param  value The columnClassName to set.
	 * 
	 */
	public void setColumnClassName(String value) { 
        _columnClassName = value; }
	
}
