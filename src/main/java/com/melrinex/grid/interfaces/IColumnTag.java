package com.melrinex.grid.interfaces;

/**
 * Interface describing methods every column tag must implement.
 */
public interface IColumnTag {
    /**
	 * Gets the column type for this column.
	 * @return the column type.
	 */
    public short getColumnType();
    
    /**
	 * Gets the column number, which tells the index of the column within the <grid:grid> tag.
	 * Column numbers start with 1.
	 */
    public int getColumnNumber();
    
    /**
	 * Gets the classname of this column.
	 * @return the extended tag classname of this column.
	 */
    public String getClassName();
    
    /**
	 * Gets the name of the field, or recordset column that 
	 * contains the value for this column.
	 * @return the name of the field that holds the value of this column.
	 */
    public String getDatafield();
    
    /**
	 * Returns whether this column is a key or not. 
	 * <p>
	 * Key fields allow you to identify particular rows in a collection of data.
	 * </p>
	 */
    public boolean getKeyfield();
    
    /**
	 * The format string that determines how data in the selected datafield 
	 * should be formatted.
	 */
    public String getDatafieldformat();
    
    /**
	 * This parameter is the name of a map contained in the grid - the text
	 * representation of a value will be searched for in the map and then the
	 * contents of the map will be rendered instead. If it doesn't find an 
	 * item in the map - then the text representation of the datafield value
	 * will be rendered.
	 */
    public String getDatamap();
    
    /**
	 *  Indicates if the value of the column should be available for downloading
	 *  or written to an html table cell.
	 */
    public boolean getDownload();
    
    /**
	 * Gets the label for this column.
	 * @return the label of this column.
	 */
    public String getLabel();
    
    /**
     * Gets the width parameter for this column. 
     * @return the width parameter for this column.
     */
    public String getWidth();

    /**
     * Gets the horizontal alignment for the column's header cell.
     */
    public String getHeaderalign();

    /**
     * Gets the horizontal alignment for data cells in this column.
     */
    public String getAlign();

    /**
     * Gets the format string for this column.
     */
    public String getFormat();
    
    /**
	 * Indicates if the column is sortable or not.
	 * @return the sortability flag.
	 */
    public boolean getSort();
    
    /**
     * Describes the action to be taken when computing the column value summary 
     * during a control break event. 
     * @return the summary action description.
     */
    public String getSummary();
    
    /**
     * Gets a string describing the display type of the current column.
     * Display types describe how a column will show it's details in the final
     * rendered table.
     * @return the column's display type.
     */
    public String getDisplaytype();
    
    /**
     * Indicates if the column will be monitored and summary actions taken place on control breaks.
     * @return the control break flag.
     */
    public boolean getControlbreak();

}
