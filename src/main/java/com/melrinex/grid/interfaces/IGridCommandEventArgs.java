package com.melrinex.grid.interfaces;

import com.melrinex.base.interfaces.ICommandEventArgs;
import com.melrinex.grid.SelectedInfo;

/** 
 * Event arguments supplied to the event handler for grid events.
 */
public interface IGridCommandEventArgs extends ICommandEventArgs {
    public final static String COMMAND_EDIT = "";

    public final static String COMMAND_DELETE = "";

    public final static String COMMAND_UPDATE = "";

    public final static String COMMAND_CANCEL = "";

    public final static String COMMAND_REFRESH = "";

    public final static String COMMAND_SELECT = "";
    
    public final static String COMMAND_PAGE = "";

    public final static String COMMAND_SORT = "";

    public final static String COMMAND_CUSTOM = "";

    /**
	 * Indicates if this event is an custom event.
	 * 
	 * @return True if custom command selected.
	 */
    public boolean isCustomCommand();

    /**
	 * Indicates if this event is an edit event.
	 * 
	 * @return True if edit command selected.
	 */
    public boolean isEditCommand();

    /**
	 * Indicates if this event is a delete event.
	 * 
	 * @return True if delete command selected.
	 */
    public boolean isDeleteCommand();

    /**
	 * Indicates if this event is a cancel event.
	 * 
	 * @return True if cancel command selected.
	 */
    public boolean isCancelCommand();

    /**
	 * Indicates if this event is a select event.
	 * 
	 * @return True if select command selected.
	 */
    public boolean isSelectCommand();

    /**
	 * Indicates if this event is a update event.
	 * 
	 * @return True if update command selected.
	 */
    public boolean isUpdateCommand();

    /**
	 * Indicates if this event is a page event.
	 * 
	 * @return True if page command selected.
	 */
    public boolean isPageCommand();

    /**
	 * Indicates if this event is a sort event.
	 * 
	 * @return True if sort command selected.
	 */
    public boolean isSortCommand();

    /**
	 * Gets the grid name.
	 */
    public String getGridName();
    
    /**
	 * Gets the current display page.
	 */
    public int getDisplayPage();
    
    
    /**
     * Gets the first row number to display for this page.
     */
    public int getDisplayFirstRow();
    
    
    /**
     * Gets the last row number to display for this page.
     */
    public int getDisplayLastRow();
    
    /**
	 * Indicates if the selectionmode is a single item selection mode.
	 * 
	 * @return True if the select mode is single item.
	 */
    public boolean isSingleSelect();
    
    /**
	 * Indicates if the selectionmode is a multiple item selection mode.
	 * 
	 * @return True if the select mode is multiple items.
	 */
    public boolean isMultiSelect();
    
    /**
	 * Gets the currently selected item(s) in the selection rows. If the 
	 * selectionmode is "multiple" then there could be more than 1 row 
	 * selected.
	 * 
	 * @return The currently selected item(s) information.
	 */
    
    public SelectedInfo getSelectedInfo();
    
    /**
	 * Gets the current sort type.
	 */
    public int getSortType();
    
    /**
	 * Gets the column number to sort on.
	 * Column numbers start with 1.
	 */
    public int getSortColumnNumber();
    
    
    /**
     * Gets the current pagesize. 
     */
    public int getPageSize();
    
    
    /**
     * Gets the current pagecount for the grid. 
     */
    public int getPageCount();
    
    /**
	 * Gets the column name to sort on next. 
	 */
    public String getSortColumnName();
}
