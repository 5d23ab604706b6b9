package com.melrinex.grid;

import com.melrinex.base.CommandEventArgs;
import com.melrinex.base.SerializedProperties;
import com.melrinex.base.Util;
import com.melrinex.grid.interfaces.IGridCommandEventArgs;
import com.melrinex.grid.interfaces.ISortContext;
import com.melrinex.grid.interfaces.ISublistContext;
import com.melrinex.io.Codecs;
import com.melrinex.io.DataSet;
import com.melrinex.util.BaseLogging;
import com.melrinex.util.Sniffer;

import javax.servlet.http.HttpServletRequest;

/**
 * Represents a user interaction that occurred in an HTTP request
 * to the server in context of some Grid tag.  It can be used to detect the type
 * of user interaction and to read the state of the grid that was posted with it.<br><p>
 */
public final class GridCommandEventArgs
            extends CommandEventArgs
            implements IGridCommandEventArgs, ISublistContext, ISortContext {
    public static final String KEY_GRID_NAME = "";
    private int displayPage = 1;
    private int rowCount = 0;
    private int pageCount = 1;
    private int pageSize = 0;
    private String gridName = "";                // Name of the grid tag that caused this command to be posted

    /*
      Values passed back from the browser to describe selected rows.
    */
    private boolean multiSelect = false;
    private boolean postOnselect = false;

    private SelectedInfo selectedInfo = null;

    private int sortColumnNumber = -1;           // Column being sorted, -1 if none
    private String sortColumnName = null;        // Name of the Column bound to the sorted column
    private int sortType = 0;                    // Sort order, one of 0, 1 or 2
    private String sortBehavior = decodeString("");
    private boolean clearSelectedRows = false;
    private Grid grid = null;
    protected static final String defaultStringC = "";
    protected static final String defaultStringD = "";
    protected static final String defaultStringE = "";
    protected static final String defaultStringF = "";
    protected static final String defaultStringG = "";
    protected static final String defaultStringH = "";
    protected static final String defaultStringI = "";
    protected static final String defaultStringJ = "";
    protected static final String defaultStringK = "";
    protected static final String defaultStringL = "";
    protected static final String defaultStringM = "";
    protected static final String defaultStringN = "";
    protected static final String defaultStringO = "";
    protected static final String defaultStringP = "";

    public String getSerializedValue(boolean compress) {
        SerializedProperties data = new SerializedProperties();
        data.addValue(decodeString(""), getDisplayPage());
        data.addValue(decodeString(""), getPageCount());
        data.addValue(decodeString(""), getPageSize());
        data.addValue(decodeString(""), getGridName());
        data.addValue(decodeString(""), new StringBuffer().append("").append(isMultiSelect()).toString());
        data.addValue(decodeString(""), new StringBuffer().append("").append(isPostOnselect()).toString());
        data.addValue(decodeString(""), getSortBehavior());
        data.addValue(decodeString(""), new StringBuffer().append("").append(getClearSelectedRows()).toString());
        data.addValue(decodeString(""), getSelectedKeyFields());
        data.addValue(decodeString(""), getSortColumnNumber());
        data.addValue(decodeString(""), getSortColumnName());
        data.addValue(decodeString(""), getSortType());

        String value = new StringBuffer().append(super.getSerializedValue()).append(SerializedProperties.PAIR_DELIMITER).append(data.serialize(false)).toString();
        return (compress ? Codecs.encode(value.getBytes()) : value);
    }

    public GridCommandEventArgs() {
    }

    public GridCommandEventArgs(Grid grid) {
        this.grid = grid;
    }

    protected GridCommandEventArgs(
            GridCommandEventArgs e) {
        super(e);
        this.displayPage = e.getDisplayPage();
        this.rowCount = e.getRowCount();
        this.pageCount = e.getPageCount();
        this.pageSize = e.getPageSize();
        this.gridName = e.getGridName();
        this.multiSelect = e.isMultiSelect();
        this.postOnselect = e.isPostOnselect();
        this.selectedInfo = e.getSelectedInfo();
        this.sortColumnNumber = e.getSortColumnNumber();
        this.sortColumnName = e.getSortColumnName();
        this.sortType = e.getSortType();
        this.sortBehavior = e.getSortBehavior();
        this.clearSelectedRows = e.getClearSelectedRows();
        this.grid = e.grid;
    }

    public String getObjectName() {
        if (grid == null) {
            return super.getObjectName();
        } else {
            return grid.getName();
        }
    }

    /**
     * Returns true if there is a command in this request that is processed by the
     * current recipient of the request.
     */
    public static boolean isYourCommand(HttpServletRequest req) {
        int maxSeq = computeStamp(req,decodeString(""));
        String serializedData = req.getParameter(new StringBuffer().append(decodeString("")).append(maxSeq -1).toString());
        SerializedProperties data = new SerializedProperties(serializedData,false);

        String gridName = data.getValue(decodeString(""),"");

        if (gridName.equals(decodeString("")) ||
            gridName.equals(decodeString("")) ||
            gridName.equals(decodeString("")) ||
            gridName.equals(decodeString("")) ||
            gridName.equals(decodeString("")) ||
            gridName.equals(decodeString("")) ||
            gridName.equals(decodeString("")) ||
            gridName.equals(decodeString("")) ||
            gridName.equals(decodeString("")) ||
            gridName.equals(decodeString("")) ||
            gridName.startsWith(decodeString(""))
            ) {
            return true;
        }
        return false;
    }

    public void handleCommand(HttpServletRequest req, Boolean clearSelectedRowsOverride) {
        int maxSeq = computeStamp(req,decodeString("")); 
        String serializedData = req.getParameter(new StringBuffer().append(decodeString("")).append(maxSeq -1).toString());
               
        SerializedProperties data = new SerializedProperties(serializedData,false);
        
        String gridName = data.getValue(decodeString(""),this.gridName);

        BaseLogging log = BaseLogging.getLogging(req);
        if (log.isDebugEnabled()) {
            log.debug(new StringBuffer().append(decodeString("")).append(gridName).append(decodeString("")).append(maxSeq).toString());
        }

        processCommand(req,gridName,clearSelectedRowsOverride);
    }

    protected void processCommand(HttpServletRequest req, String name, Boolean clearSelectedRowsOverride) {
        int maxSeq = computeStamp(req,decodeString(""));

        BaseLogging log = BaseLogging.getLogging(req);
        if (log.isDebugEnabled()) {
            log.debug("\n");
            log.debug(decodeString(""));
            log.debug(decodeString(""));
            log.debug(new StringBuffer().append(decodeString("")).append(name).append(decodeString("")).append(maxSeq).toString());
            log.debug(decodeString(""));
        }

        /*
         Get the post data.
        */
        String serializedData = req.getParameter(getCommandEventFieldName(name, decodeString(""),maxSeq-1));
        SerializedProperties data = new SerializedProperties(serializedData,false);
        if (log.isDebugEnabled()) {
            log.debug(new StringBuffer().append(decodeString("")).append(serializedData).append("").toString());
        }

        /*
         Get the Grid Data.
        */
        serializedData = req.getParameter(getCommandEventFieldName(name, decodeString(""),maxSeq-1));
        SerializedProperties gridData = new SerializedProperties(serializedData,true);
        if (log.isDebugEnabled()) { 
            log.debug(new StringBuffer().append(decodeString("")).append(gridData.serialize(false)).append("").toString());
        }

        applyPostedValue(gridData.getValue(decodeString(""),""));

        boolean bDelete = isDeleteCommand();
        boolean isMultiselect = (grid == null)
                ? false
                : grid.getMultiselect();
        multiSelect = Util.parseBoolean(gridData.getValue(decodeString(""), String.valueOf(isMultiselect)), isMultiselect);

        boolean isPostonselect = (grid == null)
                ? false
                : grid.getPostonselect();
        postOnselect = Util.parseBoolean(gridData.getValue(decodeString(""),String.valueOf(isPostonselect)),isPostonselect);

        displayPage = gridData.getValue(decodeString(""),1);
        pageCount = gridData.getValue(decodeString(""),1);
        pageSize = gridData.getValue(decodeString(""),0);
        sortType = gridData.getValue(decodeString(""),0);

        String gridSortBehavior = (grid == null)
                ? decodeString("")
                : grid.getSortbehavior();
        sortBehavior = gridData.getValue(decodeString(""),gridSortBehavior);

        // The posted value is only read when there is no grid.
        if (grid == null) {
            clearSelectedRows = false;
            clearSelectedRows = Util.parseBoolean(gridData.getValue(decodeString(""),String.valueOf(clearSelectedRows)),clearSelectedRows);
        } else {
            clearSelectedRows = grid.getClearselectedrows();
        }

        if (clearSelectedRowsOverride != null) {
            clearSelectedRows = clearSelectedRowsOverride.booleanValue();
        }

        String selectedKeys = gridData.getValue(decodeString(""),null);

        if (log.isDebugEnabled()) {
            log.debug(new StringBuffer().append(decodeString("")).append(multiSelect).append(decodeString("")).append(postOnselect).append(decodeString("")).append(sortBehavior).append(decodeString("")).append(clearSelectedRows).append(decodeString("")).append(selectedKeys).append("").toString());
        }

        sortColumnNumber = gridData.getValue(decodeString(""),-1);
        sortColumnName = gridData.getValue(decodeString(""),sortColumnName);
        gridName = gridData.getValue(decodeString(""),"");

        /*
         Get the generic grid command args
        */
        serializedData = req.getParameter(new StringBuffer().append(decodeString("")).append(maxSeq - 1).toString());
        SerializedProperties commandData = new SerializedProperties(serializedData,false);

        if (log.isDebugEnabled()) {
            log.debug(new StringBuffer().append(decodeString("")).append(serializedData).append("").toString());
        }

        String postedCommandName = commandData.getValue(decodeString(""),"");

        if (isCommandPresent(name, postedCommandName)) {

            gridName = commandData.getValue(decodeString(""),gridName);

            String selectedKeyFields = commandData.getValue(decodeString(""), "");
            applyPostedValue(selectedKeyFields);
        } else {

            if (log.isDebugEnabled()) {
                log.debug(new StringBuffer().append(decodeString("")).append(name).toString());
            }
        }

        serializedData = req.getParameter(new StringBuffer().append(decodeString("")).append(maxSeq - 1).toString());
        commandData = new SerializedProperties(serializedData,false);

        if (log.isDebugEnabled()) {
            log.debug(new StringBuffer().append(decodeString("")).append(serializedData).append("").toString());
        }

        postedCommandName = commandData.getValue(decodeString(""),"");

        String selectedKeyFields = null;

        if (isCommandPresent(name, postedCommandName)) {
            String keyValue = commandData.getValue(decodeString(""), "");
            applyKeyValue(keyValue);

            if (isSortCommand()) {
                sortColumnNumber = Util.parseInt(commandData.getValue(decodeString(""), decodeString("")), -1);
                sortType = Util.parseInt(commandData.getValue(decodeString(""), ""), 0);

                sortColumnName = Util.JavascriptDecode(commandData.getValue(decodeString(""), ""));
            } else if (isPageCommand()) {
                displayPage = Util.parseInt(keyValue, 1);
            } else if (isDeleteCommand() ||
                    isEditCommand() ||
                    isCancelCommand() ||
                    isUpdateCommand() ||
                    isSelectCommand() ||
                    isCustomCommand() ||
                    isSelectAllCommand() ||
                    isDeselectAllCommand()) {

                commandData.getValue(decodeString(""), decodeString(""));
                String postedKeyFields = commandData.getValue(decodeString(""), "");
                postedKeyFields = Util.JavascriptDecode(postedKeyFields);
                if (isSelectCommand() || (supportsDhtml(req) && !postOnselect)) {
                    if (postOnselect) {
                        postedKeyFields = Util.replace(postedKeyFields,"","");
                        postedKeyFields = new String(Codecs.decode(postedKeyFields));
                    }

                    selectedKeyFields = postedKeyFields;
                }
            }
        }

        String hiddenSelectedKeyFields = null;
        String hiddenSelectedRows = null;

        if ( data.getPropertyCount() > 0 ) {
            selectedKeyFields = null;
            hiddenSelectedRows = data.getValue(decodeString(""),"");
            hiddenSelectedKeyFields = data.getValue(decodeString(""),"");

            if (log.isDebugEnabled()) {
                log.debug(new StringBuffer().append(decodeString("")).append(hiddenSelectedRows).append(decodeString("")).append(hiddenSelectedKeyFields).toString());
            }
        }

        if (isDeselectAllCommand()) {
            selectedKeys = null;
        }

        selectedInfo = new SelectedInfo(clearSelectedRows,
                bDelete,
                multiSelect,                // false <=> one row can be selected
                selectedKeys,
                selectedKeyFields,
                hiddenSelectedRows,
                hiddenSelectedKeyFields);

        if (log.isDebugEnabled()) {
            log.debug(new StringBuffer().append(decodeString("")).append(clearSelectedRows).append(decodeString("")).append(selectedKeys).append(decodeString("")).append(selectedKeyFields).append(decodeString("")).append(hiddenSelectedRows).append(decodeString("")).append(hiddenSelectedKeyFields).toString());
            log.debug(new StringBuffer().append(decodeString("")).append(toString()).toString());
        }
    }

    /**
     * @return Will be true if the source of the event was an Custom button in the grid.
     */
    public boolean isCustomCommand() {
        return getCommandName().startsWith(decodeString(""));
    }

    /**
     * @return Will be true if the source of the event was an Edit button in the grid.
     */
    public boolean isEditCommand() {
        return getCommandName().equals(decodeString(""));
    }

    /**
     * @return Will be true if the source of the event was an Delete button in the grid.
     */
    public boolean isDeleteCommand() {
        return getCommandName().equals(decodeString(""));
    }

    /**
     * @return Will be true if the source of the event was an Cancel button in the grid.
     */
    public boolean isCancelCommand() {
        return getCommandName().equals(decodeString(""));
    }

    /**
     * @return Will be true if the source of the event was an Select button in the grid.
     */
    public boolean isSelectCommand() {
        return getCommandName().equals(decodeString(""));
    }

    /**
     * @return Will be true if the source of the event was an Select All button in the grid.
     */
    public boolean isSelectAllCommand() {
        return getCommandName().equals(decodeString(""));
    }

    /**
     * @return Will be true if the source of the event was an Deselect All button in the grid.
     */
    public boolean isDeselectAllCommand() {
        return getCommandName().equals(decodeString(""));
    }

    /**
     * @return Will be true if the source of the event was an Update button in the grid.
     */
    public boolean isUpdateCommand() {
        return getCommandName().equals(decodeString(""));
    }

    /**
     * @return Will be true if the source of the event was an page button in the grid.
     */
    public boolean isPageCommand() {
        return getCommandName().equals(decodeString(""));
    }

    /**
     * @return Will be true if the source of the event was a sort button in the grid.
     */
    public boolean isSortCommand() {
        return getCommandName().equals(decodeString(""));
    }

    /**
     * @return Returns the name of the grid that generated the command event this arg represents.
     */
    public String getGridName() {
        return gridName;
    }

    /**
     * Sets the name of the grid.
     */
    protected void setGridName(String gridName) {
        this.gridName = gridName;
    }

    /**
     * Sets the total number of rows in the grid.
     */
    public void setRowCount(int rowCount) {
        this.rowCount = rowCount;
    }

    public void setCurrentPage(int currentPage) {
        this.displayPage = currentPage;
    }

    /**
     * Sets the number of pages in the grid.
     */
    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    public void setProcessVisibleRowsOnly(boolean mode) {
    }

    protected void setPageSize(int newValue) {
        pageSize = newValue;
    }

    /**
     * Get the page maintained by the grid.
     */
    public int getDisplayPage() {
        return displayPage;
    }

    public int getDisplayFirstRow() {
        int pageSize = grid.getPager().getSize();
        return ((getDisplayPage() - 1) * pageSize) + 1;
    }


    public int getDisplayLastRow() {
        int pageSize = grid.getPager().getSize();
        if (pageSize <= 0) {
            return grid.getRowCount();
        }

        int nrows = grid.getRowCount() - ((getDisplayPage() - 1) * pageSize);
        boolean lastPage = (nrows <= pageSize);
        int displayLastRow = (getDisplayPage() * pageSize);
        if (lastPage) {
            displayLastRow = ((getDisplayPage() - 1) * pageSize) + nrows;
        }
        return displayLastRow;
    }

    /**
     * Sets the multi-select style of the grid's list box.
     */
    protected void setMultiSelect(boolean multiSelect) {
        this.multiSelect = multiSelect;
    }


    protected void setSortBehavior(String newSortbehavior) {
        sortBehavior = newSortbehavior;
    }

    protected void setClearSelectedRows(boolean newValue) {
        clearSelectedRows = newValue;
    }

    protected void updateRowSelection(int rowIndex, String keyValue, boolean selected) {
        if (selectedInfo != null) {

            if (selected) {
                selectedInfo.addRow(rowIndex, keyValue);
            } else {
                selectedInfo.removeKey(rowIndex, keyValue);
            }
        }
    }

    /**
     * @return Returns true if the list box on the grid is single-select.
     */
    public boolean isSingleSelect() {
        return !multiSelect;
    }

    /**
     * @return Returns true if the list box on the grid is multi-select.
     */
    public boolean isMultiSelect() {
        return multiSelect;
    }

    /**
     * @return Returns true if the grid posts when a row is selected.
     */
    public boolean isPostOnselect() {
        return postOnselect;
    }

    /**
     * @return Returns the selection info read from the request, or null.
     */
    public SelectedInfo getSelectedInfo() {
        return selectedInfo;
    }

    /**
     * @return A String representing the concatenated key(s) from a row or null.
     */
    public String getCompoundKeyString() {
        String result = null;

        if (selectedInfo != null) {
            result = selectedInfo.getSelectedKeyFieldsAsBarDelimited();
        }
        return result;
    }

    /*
     * Selected key fields in the form written by getSerializedValue().
     */
    protected String getSelectedKeyFields() {
        String result = null;

        if (selectedInfo != null) {
            result = selectedInfo.getSelectedKeyFieldsAsBarDelimited(decodeString(""));
        }
        return result;
    }

    public int[] getSelectedRowNumbers() {
        int[] rows = null;

        if (selectedInfo != null) {
            rows = selectedInfo.getSelectedRows();
        }

        return rows;
    }

    /**
     * Returns a delimited string comprising the numbers
     * that specify the rows in the grid that have been selected.
     * In the case where the grid is a master grid and a detail list is
     * associated with it, this returns the rows in the master list that
     * have been selected.
     * <p>
     * @return String - list of selected rows in a comma delimited form.
     * @see #isRowSelected
     */
    public String getSelectedRowsAsCommaDelimited() {
        String rows = "";

        if (selectedInfo != null) {
            rows = selectedInfo.getSelectedRowsAsCommaDelimited();
        }

        return rows;
    }

    /**
     * Provides a way to
     * determine which rows the user has chosen when the grid is a master
     * grid and a
     * detail list is associated with it.  This method will return true when
     * parameter one is a row that the user has selected.
     * <p>
     * @param rowIndex int - specifies a row in the grid for which selection status should
     *               be obtained;
     *               rowIndex values should correspond to the number of a row that
     *               is displayed in the grid on the page.
     * @param keyValue the key of the row
     * @return true if the specified row has been selected in the grid's
     *         list boxes
     */
    public boolean isRowSelected(int rowIndex, String keyValue) {
        boolean isRowSelected = false;

        if (selectedInfo != null) {
            isRowSelected = selectedInfo.setSelectedRow(rowIndex, keyValue);
        }

        return isRowSelected;
    }

    public boolean hasASelectedRow() {
        boolean bResult = false;
        if (selectedInfo != null) {
            bResult = selectedInfo.hasASelectedRow();
        }
        return bResult;
    }

    /**
     * Column-number column is sorted on, if any.
     * Returns -1 if no column is sorted.
     */
    public int getSortColumnNumber() {
        return sortColumnNumber;
    }


    /**
     * Set the sort-column-number of the sort column.
     */
    public void setSortColumnNumber(int newValue) {
        sortColumnNumber = newValue;
    }

    /**
     * SortType attribute of the grid: 0, 1 or 2.
     */
    public int getSortType() {
        return sortType;
    }

    /**
     * SortBehavior attribute of the grid.
     */
    public String getSortBehavior() {
        return sortBehavior;
    }

    /**
     * ClearSelectedRows attribute of the grid.
     */
    public boolean getClearSelectedRows() {
        return clearSelectedRows;
    }

    /**
     * Set the sort-type attribute of the grid.
     *
     * @param sortType int -- must be 0, 1 or 2.
     */
    public void setSortType(int sortType) {
        if (sortType == DataSet.SORT_NONE || sortType == DataSet.SORT_ASCENDING || sortType == DataSet.SORT_DESCENDING) {
            this.sortType = sortType;
        } else {
            throw new IllegalArgumentException(new StringBuffer().append(decodeString("")).append(sortType).append(decodeString("")).append(0).append("").append(1).append("").append(2).append("").toString());
        }
    }

    private boolean supportsDhtml(HttpServletRequest req) {
        boolean dhtmlSupported = false;

        if (req != null) {
            Sniffer s = new Sniffer(req);
            dhtmlSupported = s.isDHTMLSupported();
        }

        return dhtmlSupported;
    }

    public String toString() {
        StringBuffer buf = new StringBuffer(512);

        buf.append(decodeString(""));
        buf.append(new StringBuffer().append(decodeString("")).append(getObjectName()).append(decodeString("")).toString());
        buf.append(new StringBuffer().append(decodeString("")).append(gridName).append(decodeString("")).toString());
        buf.append(new StringBuffer().append(decodeString("")).append(displayPage).append(decodeString("")).toString());
        buf.append(new StringBuffer().append(decodeString("")).append(rowCount).append(decodeString("")).toString());
        buf.append(new StringBuffer().append(decodeString("")).append(pageCount).append(decodeString("")).toString());
        buf.append(new StringBuffer().append(decodeString("")).append(pageSize).append(decodeString("")).toString());
        buf.append(new StringBuffer().append(decodeString("")).append(multiSelect).append(decodeString("")).toString());
        buf.append(new StringBuffer().append(decodeString("")).append(sortBehavior).append(decodeString("")).toString());
        buf.append(new StringBuffer().append(decodeString("")).append(sortColumnNumber).append(decodeString("")).toString());
        buf.append(new StringBuffer().append(decodeString("")).append(sortColumnName).append(decodeString("")).toString());
        buf.append(new StringBuffer().append(decodeString("")).append(DataSet.getSortOrderAsString(sortType)).append(decodeString("")).toString());
        buf.append(new StringBuffer().append(decodeString("")).append(clearSelectedRows).append(decodeString("")).toString());
        buf.append(decodeString(""));
        buf.append(new StringBuffer().append(decodeString("")).append((selectedInfo == null) ? 0 : selectedInfo.getSelectedRowCount()).append(decodeString("")).toString());
        buf.append(new StringBuffer().append(decodeString("")).append(multiSelect).append(decodeString("")).toString());
        if (selectedInfo != null) {
            buf.append(selectedInfo.toString());
        }
        buf.append(decodeString(""));

        buf.append(decodeString(""));

        return buf.toString();
    }

    /**
     * Returns the current page being displayed in the grid.
     */
    public int getCurrentPage() {
        return getDisplayPage();
    }

    /**
     * The number of rows in the entire grid (not just on the current page.)
     */
    public int getRowCount() {
        return rowCount;
    }

    /**
     * Returns the number of pages in the grid.
     */
    public int getPageCount() {
        return pageCount;
    }

    /**
     * Column-name column is sorted on, if any.
     * Returns null if the no column is sorted.
     * This is the name of the column, not what might be displayed.
     */
    public String getSortColumnName() {
        return sortColumnName;
    }

    /**
     * Returns the number of rows per page in the grid.
     */
    public int getPageSize() {
        return pageSize;
    }

    // Reverses the XOR encoding of the class's string constants.
    private static String decodeString(String str) {
        char[] array = str.toCharArray();
        int length = array.length;
        int i = 0;
        do {
            int key;
            switch (i % 5) {
                case 0:
                    key = 67;
                    break;
                case 1:
                    key = 14;
                    break;
                case 2:
                    key = 31;
                    break;
                case 3:
                    key = 121;
                    break;
                default:
                    key = 2;
                    break;
            }
            array[i] = (char) (array[i] ^ key);
            i++;
        } while (i < length);
        return new String(array);
    }

}  // end of class GridCommandEventArgs
