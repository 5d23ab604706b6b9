package com.melrinex.grid.interfaces;

/**
 *	This context interface is given to the doCustomSort event. 
 */
 
public interface ISortContext {
	
	/**
	 * Gets the column number that the grid is currently attempting to sort.
	 * <p>Column numbers start with 1.</p>
	 */
	public int getSortColumnNumber();  

	/**
	 * Sets the column number that the grid will be sorting for.
	 * <p>Column numbers start with 1.</p>
	 */
	public void setSortColumnNumber(int value);

	/**
	 * Returns the type of sort the Datagrid will attempt to perform.
	 */
	public int getSortType();  
	
	/**
	 * Sets the type of sort the Datagrid will attempt to perform.
	 */
	public void setSortType(int type);  

}
