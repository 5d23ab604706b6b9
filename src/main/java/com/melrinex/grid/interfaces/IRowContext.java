package com.melrinex.grid.interfaces;

/**
 * A rowcontext interface that allows the developer get row properties and
 * cell values, and also allows them to be modified.
 */
public interface IRowContext {
    /**
	 * Gets the current rowNumber. The first row in this grid has a rownumber of
	 * 1.
	 */
    public int getRowNumber();
    
    /**
	 * A string with the column names that are part of
	 * the current record declared as keyfields in the output list.
	 */
    public String getRowKeyFields();
    
    /**
	 * A boolean flag that indicates if the current row will be visible in the
	 * final rendering or not.
	 */
    public boolean isRowVisible();
    
    /**
	 * A boolean flag to indicate if the selectable row is selected or not.
	 */
    public boolean isSelected();
    
    /**
	 * Gets the css class definition for the current row.
	 */
    public String getRowStyleClass();
    
    /**
	 * Gets the page number to which the current row corresponds.
	 */
    public int getPageNumber();
    
    /**
	 * Gets the raw value for the given column number.
	 */
    public Object getCellRawValue(int ColIndex);
    
    /**
	 * Gets the raw value for the given column name.
	 */
    public Object getCellRawValue(String ColName);
    
    /**
	 * Sets the css class definition for the current row.
	 */
    public void setRowStyleClass(String classname);
    
    /**
	 * A boolean flag to indicate if the selectable row is selected or not.
	 */
    public void setRowSelected(boolean flag);
    
    /**
     * A boolean flag to indicate if the row will be selectable or not.
     */
    public void setRowSelectable(boolean flag);
    
    /**
	 * Sets whether the current row will be visible in the final rendering.
	 */
    public void setRowVisible(boolean flag);
}
