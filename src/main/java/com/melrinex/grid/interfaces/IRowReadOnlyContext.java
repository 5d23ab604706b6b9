package com.melrinex.grid.interfaces;

/**
 * A rowcontext interface that allows the developer get row
 * properties and cell values, but don't allow them to be
 * modified.
 */
public interface IRowReadOnlyContext {
    /**
     * Gets the current rowNumber. The first row in this grid has a rownumber of 1.
     */
    public int getRowNumber();
    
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
}
