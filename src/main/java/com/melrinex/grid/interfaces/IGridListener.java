package com.melrinex.grid.interfaces;

/**
 * This is the listener interface used by the Grid UI controls.
 * <p>
 * This interface provides methods that handle the application events such as 
 * rowBegin, rowEnd, columnBegin, columnEnd and custom sorting.
 * </p>
 * @see IGridListener2
 */
public interface IGridListener {
    /** 
     * Handles a Grid row rendering event. 
     *  
     * <p>
     * This event occurs before the opening tag for the row is rendered. The
     * application can use this event to modify the way this row is rendered.
     * </p>
     * <p>
     * The application <b>MUST NOT</b> attempt any modification of the 
     * rowcontext's rowNumber value - this value is a critical for the correct
     * rendering of this row.
     * </p>
     */
    public void rowBegin(IGridCommandEventArgs args, IRowContext rowcontext);

    /** 
     * Handles a rowEnd rendering event 
     * 
     * <p>
     * This event occurs before the closing tag for the row is rendered. The
     * application's last opportunity to provide html for this row.
     * </p>
     * <p>
     * The application <b>MUST NOT</b> attempt any modification of the 
     * rowcontext's rowNumber value - this value is a critical for the correct
     * rendering of this row.
     * </p>
     */
    public void rowEnd(IGridCommandEventArgs args, IRowContext rowcontext);

    /** 
     *  Handles a columnBegin rendering event. 
     * 
     * <p>
     * Before the start of the content of a column - the columnBegin event is 
     * generated. This is your opportunity to modify the contents of the 
     * column and/or some of it's attributes. 
     * </p>
     */
    public void columnBegin(IRowContext rowcontext, IColumnContext columncontext, IColumnTag columntag);
    
    /** 
     * Handles a columnEnd rendering event. 
     * <p>
     * The columnEnd event is generated after the rendering is applied to the cell.
     * </p>
     */
    public void columnEnd(IRowContext rowcontext, IColumnContext columncontext, IColumnTag columntag);

    /**
     * Handles a custom sort request for the grid.
     */
    public boolean doCustomSort(ISortContext context);
}
