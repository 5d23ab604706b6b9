/*
 * Holds the state a Grid exposes to row and column callbacks while it renders, and collects the
 * rendered text in an output buffer. Row and column settings each keep a default set by the grid
 * and an optional override set through the public setters. The resolve methods return the override
 * when one is present and the default otherwise. reset clears the row overrides and resetColumn
 * clears the column overrides, so each row or column starts from its defaults. Paging fields
 * derive a row's page from its number, the hidden-row count and the page size, and row visibility
 * comes from comparing that page with the page being displayed.
 */
package com.melrinex.grid;

import com.melrinex.base.BaseTag;
import com.melrinex.base.Util;
import com.melrinex.grid.interfaces.IColumnContext;
import com.melrinex.grid.interfaces.IRowContext;
import com.melrinex.grid.interfaces.IRowReadOnlyContext;
import com.melrinex.grid.interfaces.ISublistContext;
import com.melrinex.util.BaseLogging;

public class GridContext implements IRowContext, IRowReadOnlyContext, IColumnContext, ISublistContext {
	/**
	 * The debug-logging setters call this without a null check, so the constructor must receive a
	 * non-null logger.
	 */
	private BaseLogging logger = null;
	public static boolean bypassFlag = false;

	//column state
	private boolean columnModified = false;
	
	private Grid grid = null;
	private GridCommandEventArgs commandArgs = null;
	private int rowIndex = 0;
	
	//row state
	private int rowNumber = 0;
	private String rowKeyFields = null;
	private int rowOffset = 0;
	private boolean rowVisible = false;
	/**
	 * A null value here means no override, so resolveRowVisible falls back to rowVisible; the same
	 * null convention applies to rowSelectedOverride and overlayFlag.
	 */
	private Boolean rowVisibleOverride = null;
	private boolean rowVisibilityChanged = false;
	private boolean selectedDefault = false;
	private Boolean rowSelectedOverride = null;
	private boolean toggled = false;
	private boolean rowSelectable = true;
	private String rowStyleClassDefault = null;
	private String rowStyleClassOverride = null;
	/**
	 * Counts rows changed from visible to hidden through setRowVisible. reset does not clear it,
	 * so it accumulates across rows and moves later rows to earlier pages in setPageForRow.
	 */
	private int hiddenRowCount = 0;
	
	//paging state
	private int currentPage = 1, pageIndex = 1;
	/**
	 * Stays null until setCurrentPage runs; hasExplicitPage tests only for that.
	 */
	private Integer explicitPage = null;
	private int pageSize = 0, pageCount = 1;
	
	//processing state
	private int rowCount = 0;
	private boolean rowKeyed = false;
	private boolean processVisibleRowsOnly = true;
	
	//column temp state
	private int columnNumber = 0;
	private short columnType = 0;
	private boolean columnVisible = false;
	private Object cellRawValue = null;
	private Object columnRawValue = null;
	private boolean columnRawFlag = true;
	private Object cellFormattedValue = null;
	private String cellInnerHTML = null;
	private String cellOuterHTML = null;
	private String columnStyleClassDefault = null, columnStyleClassOverride = null;
	private String overlayValue = null;
	private Boolean overlayFlag = null;
	
	private int lineCount = 1;//used to determine if this is the beginning of a line output or not
	private StringBuffer output = new StringBuffer(3000);
	
	protected GridContext(Grid grid, GridCommandEventArgs commandArgs, BaseLogging logger) {
		this.grid = grid;
		this.commandArgs = commandArgs;
		this.logger = logger;
	}
	
	/**
	 * A line separator sets lineCount to 0 and the shared increment then makes it 1. That value
	 * marks the start of a line, so the lineCount > 1 branch runs only for the second and later
	 * pieces of text on the same line.
	 */
	protected void appendText(String value) {
		if (BaseTag.LINE_SEP.equals(value)) {
			output.append(value);
			lineCount = 0;
		} else {
			if (this.lineCount > 1) {
				output.append("");
			}
			output.append("");
			output.append(normalizeText(value));
			output.append("");
		}
		lineCount ++;
	}
	
	protected void appendRaw(String value) {
		output.append(value);
	}

	protected String getOutput() {
		if (this.output == null) {
			return "";
		}
		
		return Util.replace(this.output.toString(), decodeString(""), " ");
	}
	
	protected void setRowIndex(int rowIndex) {
		this.rowIndex = rowIndex;
	}
	
	protected int getRowIndex() {
		return this.rowIndex;
	}
	
	/**
	 * Assumes 1-based row numbers. For rowNumber 12, hiddenRowCount 2 and pageSize 5, the page is
	 * (12-1-2)/5+1 = 9/5+1 = 2. A page size below 1 puts every row on page 1.
	 */
	protected void setPageForRow(int pageSize) {
		if (pageSize >= 1) {
			setPage(((getRowNumber() - 1 - this.hiddenRowCount) / pageSize) + 1);
		} else {
			setPage(1);
		}
	}
	
	/**
	 * Sets the explicit page and the page index but not currentPage, which holds the page of the
	 * current row and is set only by setPageForRow.
	 */
	public void setCurrentPage(int page) {
		this.explicitPage = new Integer(page);
		this.setPageIndex(page);
		if (this.logger.isDebugEnabled()) {
			this.logger.debug(decodeString("") + page);
		}
	}
	
	protected boolean hasExplicitPage() {
		return this.explicitPage != null;
	}
	
	/**
	 * Call this after setPageForRow, because it compares that result with displayPage. A page size
	 * of 0 shows every row and a negative size hides every row. Each visible outcome notifies the
	 * grid through setRowVisibleState.
	 */
	protected void setRowVisibleForPage(int pageSize, int displayPage) {
		if (pageSize == 0) {
			setRowVisibleState(true);
		} else if (pageSize >= 1) {
			setRowVisibleState(getCurrentPage() == displayPage);
		} else {
			setRowVisibleState(false);
		}
	}
	
	/**
	 * Looks up the row by number and key fields, so setRowNumber and setRowKeyFields must already
	 * hold the current row's values.
	 */
	protected void setSelectedFromArgs(GridCommandEventArgs commandArgs) {
		setSelectedDefault(commandArgs.isRowSelected(rowNumber, this.rowKeyFields));
	}
	
	protected boolean isRowKeyed() {
		return rowKeyed;
	}
	
	protected void setRowKeyed(boolean rowKeyed) {
		this.rowKeyed = rowKeyed;
	}
	
	/**
	 * toggled flips for every row that is selected or hidden, and reset does not clear it. Its
	 * parity therefore carries across rows. The method then picks one of several grid style
	 * classes from the postonselect setting, the alternating-rows flag, the selection state and
	 * this toggle.
	 */
	protected void applySelection(boolean selected, boolean alternatingRows) {
		if (selected || !isRowVisible()) {
			toggle();
		}

		if (this.grid.getPostonselect()) {
			if (!alternatingRows && isSelected() && !decodeString("").equals(this.grid.getSelectionMode())) {
				setRowStyleClassDefault(this.grid.getStyleClass(decodeString("")));
			} else if (isToggled()) {
				setRowStyleClassDefault(this.grid.getStyleClass(decodeString("")));
			} else {
				setRowStyleClassDefault(this.grid.getStyleClass(decodeString("")));
			}
		} else if (isToggled()) {
			setRowStyleClassDefault(this.grid.getStyleClass(decodeString("")));
		} else {
			setRowStyleClassDefault(this.grid.getStyleClass(decodeString("")));
		}
	}
	
	protected int getHiddenRowCount() {
		return hiddenRowCount;
	}
	
	/**
	 * Clears only the per-row overrides and the cell HTML. toggled, hiddenRowCount,
	 * selectedDefault, rowVisible and the cell raw and formatted values keep their previous
	 * values.
	 */
	protected void reset() {
		this.cellInnerHTML = null;
		this.cellOuterHTML = null;
		rowVisibilityChanged = false;
		setRowStyleClassDefault(null);
		setColumnStyleClassDefault(null);
		this.rowStyleClassOverride = null;
		rowVisibleOverride = null;
		rowSelectedOverride = null;
		rowSelectable = true;
	}
	
	protected boolean isRowVisibilityChanged() {
		return rowVisibilityChanged;
	}
	
	protected boolean isToggled() {
		return toggled;
	}
	
	protected void toggle() {
		this.toggled = !this.toggled;
	}

	protected int getRowOffset() {
		return rowOffset;
	}

	protected void setRowOffset(int rowOffset) {
		this.rowOffset = rowOffset;
	}

	protected void setRowNumber(int rowNumber) {
		this.rowNumber = rowNumber;
	}
	
	protected void setRowKeyFields(String rowKeyFields) {
		this.rowKeyFields = rowKeyFields;
	}

	public int getRowNumber() {
		return this.rowNumber;
	}

	public String getRowKeyFields() {
		// For keyed rows that resolve as hidden, this returns a fixed value from decodeString in
		// place of the row's real key fields.
		if (isRowKeyed() && !resolveRowVisible()) {
			return decodeString("");
		} else {
			return this.rowKeyFields;
		}
	}

	protected boolean resolveRowVisible() {
		return (this.rowVisibleOverride == null ? this.rowVisible : this.rowVisibleOverride.booleanValue());
	}
	
	protected void setRowVisibleState(boolean rowVisible) {
		this.rowVisible = rowVisible;
		if (this.rowVisible) {
			// Only a change to visible notifies the grid; hiding a row sends no notice.
			this.grid.onRowVisible();
		}
	}
	
	public void setRowVisible(boolean rowVisible) {
		// Counts a hide at most once per row. The count rises only when the base state is visible,
		// the request is hidden and no change has been recorded since reset. For example, false,
		// then true, then false on a visible row raises the count by 1. The comparison uses the
		// base rowVisible, not any earlier override.
		if (this.rowVisible && !rowVisible && !rowVisibilityChanged) {
			hiddenRowCount++;
		}
		if (rowVisible != this.rowVisible) {
			this.rowVisibilityChanged = true;
		}
		this.rowVisibleOverride = new Boolean(rowVisible);
	}

	public boolean isRowVisible() {
		return resolveRowVisible();
	}

	public void setRowSelected(boolean rowSelected) {
		this.rowSelectedOverride = new Boolean(rowSelected);
		// Also records the choice in the command arguments, so it outlives this context's
		// override, which reset clears.
		this.commandArgs.updateRowSelection(this.rowNumber, this.rowKeyFields, rowSelected);
	}

	public void setRowSelectable(boolean rowSelectable) {
		this.rowSelectable = rowSelectable;
	}

	protected boolean resolveSelected() {
		return (this.rowSelectedOverride == null ? this.selectedDefault : this.rowSelectedOverride.booleanValue());
	}

	protected void setSelectedDefault(boolean selectedDefault) {
		this.selectedDefault = selectedDefault;
	}
	
	public boolean isSelected() {
		return resolveSelected();
	}
	
	private void setPage(int pageNumber) {
		this.currentPage = pageNumber;
	}

	protected void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	protected int getPageIndex() {
		return pageIndex;
	}

	protected void setPageIndex(int pageIndex) {
		this.pageIndex = pageIndex;
	}

	public int getPageNumber() {
		return getCurrentPage();
	}	
	
	public Object getCellRawValue(int columnIndex) {
		// The third argument is true only for keyed rows that resolve as visible.
		return this.grid.getCell(rowNumber, columnIndex, isRowKeyed() && resolveRowVisible());
	}
	
	public Object getCellRawValue(String columnName) {
		return this.grid.getCell(rowNumber, columnName, isRowKeyed() && resolveRowVisible());
	}
	
	protected String resolveRowStyleClass() {
		return (this.rowStyleClassOverride == null ? this.rowStyleClassDefault:this.rowStyleClassOverride);
	}
	
	protected void setRowStyleClassDefault(String rowStyleClassDefault) {
		this.rowStyleClassDefault = rowStyleClassDefault;
	}

	public String getRowStyleClass() {
		return resolveRowStyleClass();
	}

	public boolean getRowSelectable() {
		return rowSelectable;
	}

	public void setRowStyleClass(String styleClass) {
		this.rowStyleClassOverride = styleClass;
	}
	
	protected void resetColumn() {
		this.setColumnStyleClassDefault(null);
		this.columnStyleClassOverride = null;
		this.columnRawValue = null;
		this.columnRawFlag = true;
		this.overlayValue = null;
		this.overlayFlag = null;
		this.columnModified = false;
	}
	
	public Object getCellRawValue() {
		return cellRawValue;
	}
	
	protected void setCellRawValue(Object cellValue) {
		// The condition reduces to "not keyed, or visible". For hidden keyed rows the call is
		// ignored, and the value left from an earlier cell stays in place.
		if (!isRowKeyed() || (isRowKeyed() && resolveRowVisible())) {
			this.cellRawValue = cellValue;			
		}
	}

	public Object getCellFormattedValue() {
		// Falls back to the raw value when no formatted value is set. reset and resetColumn do not
		// clear cellFormattedValue, so a value from an earlier cell can remain.
		return (this.cellFormattedValue == null? cellRawValue: cellFormattedValue);
	}

	protected void setCellFormattedValue(Object cellFormattedValue) {
		if (!isRowKeyed() || (isRowKeyed() && resolveRowVisible())) {
			this.cellFormattedValue = cellFormattedValue;			
		}
	}

	public String getCellInnerHTML() {
		return cellInnerHTML;
	}

	protected void setCellInnerHTML(String innerHTML) {
		this.cellInnerHTML = innerHTML;
	}

	public String getCellOuterHTML() {
		return cellOuterHTML;
	}

	protected void setCellOuterHTML(String outerHTML) {
		this.cellOuterHTML = outerHTML;
	}

	protected void setColumnNumber(int columnNumber) {
		this.columnNumber = columnNumber;
	}
	
	public int getColumnNumber() {
		return this.columnNumber;
	}
	
	protected void setColumnType(short columnType) {
		this.columnType = columnType;
	}
	
	public short getColumnType() {
		return this.columnType;
	}
	
	protected void setColumnVisible(boolean columnVisible) {
		this.columnVisible = columnVisible;
	}

	public boolean isColumnVisible() {
		return columnVisible;
	}

	protected String resolveColumnStyleClass() {
		return (this.columnStyleClassOverride == null ? this.columnStyleClassDefault:this.columnStyleClassOverride);
	}
	
	protected void setColumnStyleClassDefault(String columnStyleClassDefault) {
		this.columnStyleClassDefault = columnStyleClassDefault;
	}
	
	public String getColumnStyleClass() {
		return resolveColumnStyleClass();
	}

	public void setColumnStyleClass(String styleClass) {
		this.columnStyleClassOverride = styleClass;
		// Any column override sets columnModified, and only resetColumn clears it again.
		this.columnModified = true;
		if (this.logger.isDebugEnabled()) {
			this.logger.debug(decodeString("") + styleClass);
		}		
	}
	
	public void setColumnRawValue(Object value, boolean isBinary) {
		this.columnModified = true;
		this.columnRawValue = value;
		// Records the binary flag for the raw value; resetColumn puts it back to true.
		this.columnRawFlag = isBinary;
		String valueString = value == null ? null : value.toString();
		if (this.logger.isDebugEnabled()) {
			this.logger.debug(decodeString("") + valueString + decodeString("") + isBinary);
		}		
	}

	public void overlayColumnValue(String columnValue) {
		this.columnModified = true;
		this.overlayValue = columnValue;
		if (this.logger.isDebugEnabled()) {
			this.logger.debug(decodeString("") + columnValue);
		}		
	}

	/**
	 * Unlike the one-argument form, this also sets overlayFlag. The one-argument form leaves
	 * overlayFlag unchanged, which is null after resetColumn.
	 */
	public void overlayColumnValue(String columnValue, boolean isBinary) {
		this.columnModified = true;
		this.overlayValue = columnValue;
		this.overlayFlag = new Boolean(isBinary);
		if (this.logger.isDebugEnabled()) {
			this.logger.debug(decodeString("") + columnValue + decodeString("") + isBinary);
		}		
	}

	protected String getOverlayValue() {
		return overlayValue;
	}

	protected Boolean getOverlayFlag() {
		return overlayFlag;
	}
	
	protected Object getColumnRawValue() {
		return columnRawValue;
	}
	
	protected boolean isColumnRawFlag() {
		return columnRawFlag;
	}

	protected boolean isColumnModified() {
		return this.columnModified;
	}
	
	private String normalizeText(String value) {
		// Null input yields an empty string. Values without a double quote are only trimmed, while
		// values that contain one go through Util.replace untrimmed.
		String valueString =  "";
		if (value != null) {
			//replacement is only done when the value contains quotes; otherwise it is just trimmed
			if (value.indexOf('"') == -1) {
				valueString = value.trim();
			} else {
				valueString= Util.replace(value, "", decodeString(""));
			}
		}
		return valueString;
	}
	
	private String buildRowColumnKey() {
		return "" + this.rowNumber + "" + this.columnNumber + "";
	}
	
	public int getCurrentPage() {
		return currentPage;
	}

	public int getRowCount() {
		return rowCount;
	}

	public void setRowCount(int rowCount) {
		this.rowCount = rowCount;
	}

	public int getPageCount() {
		return pageCount;
	}

	public void setPageCount(int pageCount) {
		this.pageCount = pageCount;
		// Clamps the page index to the new count; for example, with pageIndex 7 and a pageCount of
		// 4, pageIndex becomes 4.
		if (getPageIndex() > getPageCount()) {
			setPageIndex(this.pageCount);
		}
	}

	protected boolean isProcessVisibleRowsOnly() {
		return processVisibleRowsOnly;
	}

	public void setProcessVisibleRowsOnly(boolean processVisibleRowsOnly) {
		this.processVisibleRowsOnly = processVisibleRowsOnly;
	}

	public int getPageSize() {
		return pageSize;
	}

	/**
	 * XORs each character with one of five constants chosen by its position modulo 5. Because XOR
	 * is its own inverse, running the function again returns the original string.
	 */
	private static String decodeString(String stringValue) {
		char[] newValue = stringValue.toCharArray();
		int lengthValue = stringValue.length();

		int i = 0;
		for (i = 0 ; i < lengthValue; i++) {
			switch (i % 5) {
			case 0:
				newValue[i] = ((char)(newValue[i]^99));
				break;
			case 1:
				newValue[i] = ((char)(newValue[i]^103));
				break;
			case 2:
				newValue[i] = ((char)(newValue[i]^60));
				break;
			case 3:
				newValue[i] = ((char)(newValue[i]^19));
				break;
			default :
				newValue[i] = ((char)(newValue[i]^110));
			}
		}

		return new String(newValue);
	}
}
