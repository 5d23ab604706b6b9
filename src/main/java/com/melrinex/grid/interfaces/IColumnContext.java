package com.melrinex.grid.interfaces;

/**
 * A column context interface that allows the developer get column properties
 * and contents and also allows them to be modified
 */
public interface IColumnContext {
    /**
	 * Returns the current column number. Column numbers start with 1.
	 */
    public int getColumnNumber();
    
    /**
	 * Indicates if the column is visible
	 */
    public boolean isColumnVisible();
    
    /**
	 * Returns the raw value of the cell.
	 */
    public Object getCellRawValue();
    
    /**
	 * Returns the formatted and presentation-ready value of the cell.
	 */
    public Object getCellFormattedValue();
    
    /**
	 * Returns the html representation of the cell's value.
	 */
    public String getCellInnerHTML();
    
    /**
	 * Returns the html representation of the cell's value, including cell's 
	 * html container <td> tags.
	 */
    public String getCellOuterHTML();
    
    /**
	 * Returns the column's type.
	 */
    public short getColumnType();
    
    /**
	 * Returns the html style class name for the current column.
	 */
    public String getColumnStyleClass();
    
    /**
	 * Sets the html style class name for the current column.
	 */
    public void setColumnStyleClass(String classname);
    
    /**
	 * Sets the column value using the object passed.
	 */
    public void setColumnRawValue(Object cellvalue, boolean readonly);
    
    /**
	 * Sets the column overlay value using the string passed.
	 */
    public void overlayColumnValue(String cellvalue);
    
    /**
	 * Sets the column overlay value using the string passed.
	 */
    public void overlayColumnValue(String cellvalue, boolean readonly);

}
