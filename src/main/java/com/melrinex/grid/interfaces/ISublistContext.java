package com.melrinex.grid.interfaces;

/**
 * This context interface is given to the doSublist event. 
 */
public interface ISublistContext {

	/**
	 * Returns the page the Datagrid will attempt to display.
	 */
	public int getCurrentPage();   
	
	/**
	 * Sets the page the Datagrid will display.
	 */
	public void setCurrentPage(int value);   
	
	/**
	 * Returns the total number of rows in the underlying data source.
	 */
	public int getRowCount();  

	/**
	 * Specifies the total number of rows in the underlying 
	 * data source.
	 */
	public void setRowCount(int value); 

	/**
	 * Returns the pagecount or the total number of pages the Datagrid will display.
	 */
	public int getPageCount();   
	
	/**
	 * Sets the pagecount or the total number of pages the Datagrid will display.
	 */
	public void setPageCount(int value);   

	/**
	 * When true, only the records that are visible on the current page are processed.
	 */
	public void setProcessVisibleRowsOnly(boolean value); 

	/**
	 * Gets the number of rows that will be visible during the current grid request.
	 */
	public int getPageSize();  
	
}
