package com.melrinex.grid.interfaces;

/**
 * This is the listener interface used by the Grid UI controls.
 * <p>
 * This interface provides methods that handle the application events not covered by the IGridListener interface 
 * such as doSublist and getColumnSummaryTotal.
 * </p>
 */
public interface IGridListener2 extends IGridListener {
	
    /**
     * This event is triggered so that the developer can provide 
     * the data for the grid.
     * <p>
     * This event let the application customize the list of records to be displayed.
     * </p>
     */
    public boolean doSublist(ISublistContext context);
    
    /** 
     * Returns a value for a column summary for the current column in the current grid. 
     * <p> 
     * This event is generated to collect a summary value for the column. This is helpful
     * when the total summary for an entire column is desired. 
     * </p>
     * @return the summary value for the column.
     */
    public String getColumnSummaryTotal(String columnname, IColumnTag column);
}
