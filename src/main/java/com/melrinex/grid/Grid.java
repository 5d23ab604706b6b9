/*
 * Renders a data source as an HTML table in several passes over one tag body. doStartTag resets
 * state, parses a posted grid command and puts the GridContext at row 0, the pass in which nested
 * tags register with the grid. The first doAfterBody calls beginRendering, which sorts, works out
 * the page and row range and writes the header into gridState.output; later passes end one row and
 * begin the next. doEndTag writes the closing rows, the bottom bars, the hidden state fields and
 * the scripts, then prints it all at once.
 */
package com.melrinex.grid;

import com.melrinex.base.BaseTag;
import com.melrinex.base.DotJError;
import com.melrinex.base.Resources;
import com.melrinex.base.Util;
import com.melrinex.grid.interfaces.IColumnTag;
import com.melrinex.grid.interfaces.IGridListener;
import com.melrinex.grid.interfaces.IGridListener2;
import com.melrinex.io.DataSet;
import com.melrinex.util.BeanUtil;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;

/** 
 * <p/>
 * Class name: 	Grid
 * <p/>
 * The grid tag.  It renders its data source as an HTML table: the body of the tag
 * is evaluated once for the header (row 0), where the columns, pager and action bar
 * register themselves, and then once for every row of the data source.
 * <p/>
 */
public class Grid extends BaseTag {

	// Initial size of the output buffer
	private static final int OUTPUT_CAPACITY = 8192;

	// tag attributes
	private DataSet dataSet = null;
	/**
	 * Holds bean rows from a collection. At most one of dataSet and values is set, and neither is
	 * set when the source type is not handled.
	 */
	private Object[] values = null;
	private IGridListener listener = null;
	private String url = null;
	private String styleClass = null;
	private String selectionMode = null;
	private String sortBehavior = null;
	private String cellsNullValue = null;
	private String scrollWidth = null;
	private String scrollHeight = null;
	private int boldFirstCols = 0;
	private boolean readonly = false;
	private boolean hottrack = false;
	private boolean multiselect = false;
	private boolean postonselect = false;
	private boolean clearSelectedRows = false;
	private boolean buildCsv = false;
	private boolean tagFilter = false;

	// state of the grid while it renders
	protected Grid$GridState gridState = null;
	protected ColumnsTag columns = null;
	protected ActionBarTag actionBar = null;
	private PagerTag pager = null;
	private GridContext context = null;
	private GridCommandEventArgs commandArgs = null;
	private boolean ownCommand = false;
	private String breakType = null;
	private ArrayList columnTags = new ArrayList();
	private Map scripts = new LinkedHashMap();
	private ArrayList rowStates = new ArrayList();
	private StringBuffer cellBuffer = new StringBuffer();
	private Map selectedValues = new HashMap();
	/**
	 * Rows the grid reports. This is the data source size unless a listener's doSublist loaded a
	 * single page, in which case it is the total taken from the context.
	 */
	private int rowCount = 0;
	private int pageSize = 0;
	private int displayPage = 1;
	/**
	 * firstRow and lastRow bound the absolute row numbers that get a body pass; lastRow 0 means no
	 * data rows.
	 */
	private int firstRow = 1;
	private int lastRow = 0;
	/**
	 * previousRow and previousRowVisible hold the number and visibility of the last ended row,
	 * compared with the next row to detect control breaks; 0 means no row has ended yet.
	 */
	private int previousRow = 0;
	private boolean previousRowVisible = false;
	/**
	 * processedRows counts every row begun, shown or not, and feeds the totals. groupRows counts
	 * the rows of the current control break group and feeds the subtotals.
	 */
	private int processedRows = 0;
	private int groupRows = 0;

	/**
	 * Constructor
	 */
	public Grid() {
		super();
		context = new GridContext(this, null, null);
	}

	/**
	 * Release
	 */
	public void release() {
		super.release();
		dataSet = null;
		values = null;
		listener = null;
		url = null;
		styleClass = null;
		selectionMode = null;
		sortBehavior = null;
		cellsNullValue = null;
		scrollWidth = null;
		scrollHeight = null;
		boldFirstCols = 0;
		readonly = false;
		hottrack = false;
		multiselect = false;
		postonselect = false;
		clearSelectedRows = false;
		buildCsv = false;
		tagFilter = false;
		// Attributes are cleared here as well. resetState, which doStartTag also runs, clears only
		// per-render state, so attributes set on a reused tag survive it.
		resetState();
		context = new GridContext(this, null, null);
	}

	/**
	 * Clears the state left by a previous rendering
	 */
	private void resetState() {
		gridState = null;
		columns = null;
		actionBar = null;
		pager = null;
		commandArgs = null;
		ownCommand = false;
		breakType = null;
		columnTags = new ArrayList();
		scripts = new LinkedHashMap();
		rowStates = new ArrayList();
		cellBuffer = new StringBuffer();
		selectedValues = new HashMap();
		pageSize = 0;
		displayPage = 1;
		firstRow = 1;
		lastRow = 0;
		previousRow = 0;
		previousRowVisible = false;
		processedRows = 0;
		groupRows = 0;
	}

	/**
	 * Stores the data source.<br>
	 * Supports a ResultSet, a DataSet or a collection of java bean objects.
	 * A null data source yields an empty DataSet.
	 *
	 * @param	dataSource	Data source
	 */
	public void setDatasrc(Object dataSource) {
		dataSet = null;
		values = null;
		// A null source gives an empty DataSet. Any type not handled here, such as a Map, leaves
		// both stores null and yields zero rows.
		if (dataSource == null) {
			dataSet = new DataSet();
		} else if (dataSource instanceof ResultSet) {
			dataSet = new DataSet((ResultSet) dataSource, true);
		} else if (dataSource instanceof DataSet) {
			dataSet = (DataSet) dataSource;
		} else if (dataSource instanceof Collection) {
			values = ((Collection) dataSource).toArray();
		}
		// doStartTag counts the rows again, and beginRendering may replace the count.
		rowCount = getDataRowCount();
	}

	/**
	 * Stores the listener that receives the grid events
	 *
	 * @param	listener	Grid listener
	 */
	public void setListener(IGridListener listener) {
		this.listener = listener;
	}

	/**
	 * Returns url the grid posts its commands to
	 *
	 * @return	Url
	 */
	public String getUrl() {
		return url;
	}

	/**
	 * Stores url the grid posts its commands to
	 *
	 * @param	url	Url
	 */
	public void setUrl(String url) {
		this.url = trimString(url);
	}

	/**
	 * Stores the style class the class names of the grid parts are built from
	 *
	 * @param	styleClass	Style class
	 */
	public void setStyleclass(String styleClass) {
		this.styleClass = trimString(styleClass);
	}

	/**
	 * Returns selection mode
	 *
	 * @return	Selection mode, one of the GridConstants.ROW_SELECTION_ values
	 */
	public String getSelectionMode() {
		return selectionMode;
	}

	/**
	 * Stores selection mode
	 *
	 * @param	selectionMode	Selection mode, one of the GridConstants.ROW_SELECTION_ values
	 */
	public void setSelectionmode(String selectionMode) {
		this.selectionMode = trimString(selectionMode);
	}

	/**
	 * Returns sort behavior
	 *
	 * @return	Sort behavior, one of the GridConstants.SORT_BEHAVIOR_ values
	 */
	public String getSortbehavior() {
		return sortBehavior;
	}

	/**
	 * Stores sort behavior
	 *
	 * @param	sortBehavior	Sort behavior, one of the GridConstants.SORT_BEHAVIOR_ values
	 */
	public void setSortbehavior(String sortBehavior) {
		this.sortBehavior = trimString(sortBehavior);
	}

	/**
	 * Returns the text shown for cells without value
	 *
	 * @return	Null value text
	 */
	public String getCellsnullvalue() {
		return cellsNullValue;
	}

	/**
	 * Stores the text shown for cells without value
	 *
	 * @param	cellsNullValue	Null value text
	 */
	public void setCellsnullvalue(String cellsNullValue) {
		this.cellsNullValue = cellsNullValue;
	}

	/**
	 * Stores the width of the scrolling area
	 *
	 * @param	scrollWidth	Width
	 */
	public void setScrollwidth(String scrollWidth) {
		this.scrollWidth = trimString(scrollWidth);
	}

	/**
	 * Stores the height of the scrolling area
	 *
	 * @param	scrollHeight	Height
	 */
	public void setScrollheight(String scrollHeight) {
		this.scrollHeight = trimString(scrollHeight);
	}

	/**
	 * Stores the number of leading columns shown in bold
	 *
	 * @param	value	Number of columns
	 */
	public void setBoldfirstcols(String value) {
		this.boldFirstCols = Util.parseInt(trimString(value), 0);
	}

	/**
	 * Returns readonly flag
	 *
	 * @return	Readonly flag
	 */
	public boolean getReadonly() {
		return readonly;
	}

	/**
	 * Stores readonly flag
	 *
	 * @param	value	Boolean flag in String format
	 */
	public void setReadonly(String value) {
		this.readonly = Util.parseBoolean(trimString(value), false);
	}

	/**
	 * Returns hottrack flag
	 *
	 * @return	Hottrack flag
	 */
	public boolean getHottrack() {
		return hottrack;
	}

	/**
	 * Stores hottrack flag
	 *
	 * @param	value	Boolean flag in String format
	 */
	public void setHottrack(String value) {
		this.hottrack = Util.parseBoolean(trimString(value), false);
	}

	/**
	 * Returns multiselect flag
	 *
	 * @return	Multiselect flag
	 */
	public boolean getMultiselect() {
		return multiselect;
	}

	/**
	 * Stores multiselect flag
	 *
	 * @param	value	Boolean flag in String format
	 */
	public void setMultiselect(String value) {
		this.multiselect = Util.parseBoolean(trimString(value), false);
	}

	/**
	 * Returns postonselect flag
	 *
	 * @return	Postonselect flag
	 */
	public boolean getPostonselect() {
		return postonselect;
	}

	/**
	 * Stores postonselect flag
	 *
	 * @param	value	Boolean flag in String format
	 */
	public void setPostonselect(String value) {
		this.postonselect = Util.parseBoolean(trimString(value), false);
	}

	/**
	 * Returns clearselectedrows flag
	 *
	 * @return	Clearselectedrows flag
	 */
	public boolean getClearselectedrows() {
		return clearSelectedRows;
	}

	/**
	 * Stores clearselectedrows flag
	 *
	 * @param	value	Boolean flag in String format
	 */
	public void setClearselectedrows(String value) {
		this.clearSelectedRows = Util.parseBoolean(trimString(value), false);
	}

	/**
	 * Returns buildcsv flag: the cell values are also collected as CSV text
	 *
	 * @return	Buildcsv flag
	 */
	public boolean getBuildcsv() {
		return buildCsv;
	}

	/**
	 * Stores buildcsv flag
	 *
	 * @param	value	Boolean flag in String format
	 */
	public void setBuildcsv(String value) {
		this.buildCsv = Util.parseBoolean(trimString(value), false);
	}

	/**
	 * Stores filtertags flag: the markup in the cell values is filtered
	 *
	 * @param	value	Boolean flag in String format
	 */
	public void setFiltertags(String value) {
		this.tagFilter = Util.parseBoolean(trimString(value), false);
	}

	/**
	 * Returns the width of the scrolling area of a grid
	 *
	 * @param	grid	Grid
	 * @return	Width
	 */
	public static String getScrollWidth(Grid grid) {
		return grid.scrollWidth;
	}

	/**
	 * Returns the height of the scrolling area of a grid
	 *
	 * @param	grid	Grid
	 * @return	Height
	 */
	public static String getScrollHeight(Grid grid) {
		return grid.scrollHeight;
	}

	/**
	 * Tests if the rows of a grid scroll, which its pager tells
	 *
	 * @param	grid	Grid
	 * @return	True if the pager of the grid is scrollable
	 */
	public static boolean isScrollable(Grid grid) {
		return (grid.pager != null) && grid.pager.isScrollable();
	}

	/**
	 * Returns the context of the current row and column
	 *
	 * @return	Grid context
	 */
	public GridContext getGridContext() {
		return context;
	}

	/**
	 * Returns the number of rows of the grid
	 *
	 * @return	Row count
	 */
	public int getRowCount() {
		return rowCount;
	}

	/**
	 * Returns the pager
	 *
	 * @return	Pager, or null
	 */
	public PagerTag getPager() {
		return pager;
	}

	/**
	 * Stores the pager
	 *
	 * @param	pager	Pager
	 */
	protected void setPager(PagerTag pager) {
		this.pager = pager;
	}

	/**
	 * Stores the columns tag
	 *
	 * @param	columnsTag	Columns tag
	 */
	protected void setColumnsTag(ColumnsTag columnsTag) {
		this.columns = columnsTag;
	}

	/**
	 * Stores the control break type of the columns
	 *
	 * @param	breakType	One of the ColumnsTag.BREAK_TYPE_ values
	 */
	protected void setBreaktype(String breakType) {
		this.breakType = breakType;
	}

	/**
	 * Registers the copy of a column made in the header row
	 *
	 * @param	column	Column
	 */
	protected void addColumnTag(ColumnTag column) {
		columnTags.add(column);
	}

	/**
	 * Returns the column registered in the header row
	 *
	 * @param	columnNumber	Column number, starting with 1
	 * @return	Column, or null
	 */
	protected ColumnTag getColumnTag(int columnNumber) {
		// Out-of-range numbers, including 0, return null instead of throwing.
		if (columnNumber < 1 || columnNumber > columnTags.size())
			return null;
		return (ColumnTag) columnTags.get(columnNumber - 1);
	}

	/**
	 * Returns the value of a cell
	 *
	 * @param	rowNumber	Row number, starting with 1
	 * @param	field		Data field
	 * @param	relative	True if the row number is shifted by the row offset of the loaded rows
	 * @return	Cell value, or null
	 */
	public Object getCell(int rowNumber, String field, boolean relative) {
		// Example: with a row offset of 20, because only page 3 of size 10 was loaded, row 23 maps
		// to index 3 of the loaded rows. An index outside 1 to the loaded count, or a null field,
		// gives null.
		int index = relative ? rowNumber - context.getRowOffset() : rowNumber;
		if (field == null || index < 1 || index > getDataRowCount())
			return null;
		if (dataSet != null) {
			int column = dataSet.getColumnIndex(field);
			// A field the DataSet does not know (index below 1) gives null.
			return (column < 1) ? null : dataSet.getObject(index, column);
		}
		try {
			// Any failure to read the bean property yields null rather than an exception.
			return BeanUtil.getProperty(values[index - 1], field);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Returns the value of a cell
	 *
	 * @param	rowNumber		Row number, starting with 1
	 * @param	columnNumber	Column number, starting with 1
	 * @param	relative		True if the row number is shifted by the row offset of the loaded rows
	 * @return	Cell value, or null
	 */
	public Object getCell(int rowNumber, int columnNumber, boolean relative) {
		// The column number is mapped to its data field through the columns registered during the
		// header pass.
		return getCell(rowNumber, ColumnsTag.datafieldAt(columnTags, columnNumber), relative);
	}

	/**
	 * Returns the number of rows the data source holds
	 *
	 * @return	Row count
	 */
	private int getDataRowCount() {
		if (dataSet != null)
			return dataSet.getRowCount();
		return (values == null) ? 0 : values.length;
	}

	/**
	 * Replaces the row tokens in a text with the values of the row
	 *
	 * @param	rowNumber	Row number
	 * @param	text		Text
	 * @return	Text with the values of the row
	 */
	public String evaluate(int rowNumber, String text) {
		return evaluateUrl(rowNumber, text, false);
	}

	/**
	 * Replaces the row tokens in a text with the values of the row
	 *
	 * @param	rowNumber	Row number
	 * @param	text		Text
	 * @param	encode		True to encode the values for an html attribute
	 * @return	Text with the values of the row
	 */
	public String evaluateUrl(int rowNumber, String text, boolean encode) {
		return replaceTokens(rowNumber, text, null, null, encode);
	}

	/**
	 * Replaces the row tokens in a text with the values of the row, the token of the
	 * current column with the given value
	 *
	 * @param	rowNumber	Row number
	 * @param	text		Text, the value itself is returned when none is given
	 * @param	value		Value of the current column
	 * @return	Text with the values of the row
	 */
	public String evaluateWithValue(int rowNumber, String text, String value) {
		if (text == null || text.length() == 0)
			return value;
		ColumnTag column = getColumnTag(context.getColumnNumber());
		// The token of the current column's data field takes the given value, so a formatted or
		// edited value replaces the raw cell.
		return replaceTokens(rowNumber, text, (column == null) ? null : column.getDatafield(), value, false);
	}

	/**
	 * Replaces the row index token and the data field tokens, which stand between two
	 * token delimiters, in a text
	 *
	 * @param	rowNumber	Row number
	 * @param	text		Text
	 * @param	field		Data field whose value is given, or null
	 * @param	value		Given value of the data field
	 * @param	encode		True to encode the values for an html attribute
	 * @return	Text with the values of the row
	 */
	private String replaceTokens(int rowNumber, String text, String field, String value, boolean encode) {
		if (text == null)
			return null;
		// The row index token is replaced first, then the names that stand between pairs of
		// getTokenDelim() delimiters.
		String result = Util.replace(text, GridConstants.VAR_ROW_INDEX_TOKEN, String.valueOf(rowNumber));
		String delim = getTokenDelim();
		if (delim.length() == 0)
			return result;
		StringBuffer buffer = new StringBuffer(result.length() + 50);
		int position = 0;
		int start = result.indexOf(delim);
		// Example with a delimiter "#": "a#ID#b#", with ID 7 in the row, gives "a7b#". The last
		// "#" has no closing partner, so the loop stops and the rest is copied literally. A name
		// that is neither the given field nor a known data field becomes Util.safeValue(null).
		while (start != -1) {
			int end = result.indexOf(delim, start + delim.length());
			if (end == -1)
				break;
			String name = result.substring(start + delim.length(), end);
			String tokenValue;
			if (name.equals(field)) {
				tokenValue = value;
			} else {
				// Row numbers here are absolute, so getCell is asked to shift them by the row
				// offset.
				Object cell = getCell(rowNumber, name, true);
				tokenValue = (cell == null) ? null : cell.toString();
			}
			tokenValue = Util.safeValue(tokenValue);
			buffer.append(result.substring(position, start));
			buffer.append(encode ? Util.encode(tokenValue) : tokenValue);
			position = end + delim.length();
			start = result.indexOf(delim, position);
		}
		buffer.append(result.substring(position));
		return buffer.toString();
	}

	/**
	 * Returns the style class of a part of the grid
	 *
	 * @param	part	Name of the part
	 * @return	Style class
	 */
	public String getStyleClass(String part) {
		// Example: styleClass "blue" and part "Header" give "blueHeader"; without a style class
		// the part name is used alone.
		return (styleClass == null) ? part : styleClass + part;
	}

	/**
	 * Returns the style class for the text overflow of the columns
	 *
	 * @return	Style class
	 */
	protected String getOverflowStyle() {
		// Needs the columns tag, which registers during the header pass.
		return getStyleClass(columns.getTextoverflow());
	}

	/**
	 * Appends the style declarations every cell gets
	 *
	 * @param	buffer	Output
	 */
	protected void appendCellStyle(StringBuffer buffer) {
		if (columns != null && columns.isFixedLayout())
			buffer.append("overflow:hidden;");
	}

	/**
	 * Tests if a cell is shown in bold
	 *
	 * @param	column			Column, or null
	 * @param	columnNumber	Column number used when no column is given
	 * @return	True if the cell lies in one of the leading bold columns
	 */
	protected boolean isBoldCell(ColumnTag column, int columnNumber) {
		// When a column is given, its position comes from the context's current column number, not
		// from the argument. Example: with boldFirstCols 2, columns 1 and 2 are bold and column 0
		// never is.
		int number = (column == null) ? columnNumber : context.getColumnNumber();
		return number >= 1 && number <= boldFirstCols;
	}

	/**
	 * Filters the markup out of a cell value when the grid asks for it
	 *
	 * @param	value	Cell value
	 * @return	Filtered value
	 */
	protected String filterTags(String value) {
		return tagFilter ? Util.XSSFilter(value) : value;
	}

	/**
	 * Returns the path of a resource image
	 *
	 * @param	name	Image file name
	 * @return	Path
	 */
	protected String getResourcePath(String name) {
		return Resources.getFQImageFile(request, name);
	}

	/**
	 * Creates the id of an element of the grid
	 *
	 * @param	suffix	Suffix of the id
	 * @param	perRow	True if the id includes the current row number
	 * @return	Id
	 */
	protected String createElementId(String suffix, boolean perRow) {
		String id = getName() + suffix;
		// Example: grid "g1" with suffix "Sel" gives "g1Sel", or "g1Sel4" for a per-row id on row
		// 4.
		if (perRow)
			id = id + context.getRowNumber();
		return id;
	}

	/**
	 * Stores a script once for the given id; the scripts are written after the table
	 *
	 * @param	id		Id of the script
	 * @param	script	Script
	 */
	protected void addScript(String id, String script) {
		// The first script stored under an id wins. LinkedHashMap keeps the scripts in the order
		// they were added, for writing after the table.
		if (!scripts.containsKey(id))
			scripts.put(id, script);
	}

	/**
	 * Stores the client state of a row
	 *
	 * @param	state	Row state
	 */
	protected void addRowState(String state) {
		rowStates.add(state);
	}

	/**
	 * Stores a value of a selected row as request attribute named after the data field,
	 * as an array when several rows are selected
	 *
	 * @param	request		Servlet request
	 * @param	datafield	Data field
	 * @param	value		Value
	 */
	protected void addSelectedValue(HttpServletRequest request, String datafield, String value) {
		List list = (List) selectedValues.get(datafield);
		if (list == null) {
			list = new ArrayList();
			selectedValues.put(datafield, list);
		}
		list.add(value);
		// The first value of a field is stored as the plain value; from the second on, the
		// attribute holds an Object[] of all values so far. Example: "3" then "8" leave "3", then
		// {"3", "8"}.
		request.setAttribute(datafield, (list.size() == 1) ? (Object) value : list.toArray());
	}

	/**
	 * Tests if the command of this request is an edit command for this grid
	 *
	 * @return	True in edit mode
	 */
	protected boolean isEditMode() {
		// The own-command test guards the edit test, so a command posted for another grid on the
		// page never puts this one in edit mode.
		return ownCommand && commandArgs.isEditCommand();
	}

	/**
	 * Tests if the current row is edited
	 *
	 * @return	True in edit mode for a selected row
	 */
	protected boolean isEditable() {
		return isEditMode() && context.isSelected();
	}

	/**
	 * Tests if clicks on a row are ignored, which they are in edit mode
	 *
	 * @return	True in edit mode
	 */
	protected boolean isRowClickDisabled() {
		return isEditMode();
	}

	/**
	 * Tests if the cells that are not written at once are buffered for the row
	 *
	 * @return	True if the browser supports DHTML
	 */
	protected boolean isBufferingCells() {
		return isDhtmlSupported();
	}

	/**
	 * Buffers a cell of the current row
	 *
	 * @param	html	Inner html of the cell
	 */
	protected void bufferCellHTML(String html) {
		cellBuffer.append("<td");
		cellBuffer.append(getKeyValue("class", context.getColumnStyleClass()));
		cellBuffer.append(">");
		cellBuffer.append(html);
		cellBuffer.append("</td>");
	}

	/**
	 * Appends the buffered cells of a row
	 *
	 * @param	buffer		Output
	 * @param	rowNumber	Row number
	 * @param	rowId		Id of the row element
	 */
	protected void appendRowCells(StringBuffer buffer, int rowNumber, String rowId) {
		buffer.append(cellBuffer.toString());
		// Emptying the buffer after copying keeps the cells of one row out of the next; beginRow
		// also clears it.
		cellBuffer.setLength(0);
	}

	/**
	 * Tests if the rows have a selector column
	 *
	 * @return	True if the rows are selected by checkbox or radio button
	 */
	private boolean hasSelectorColumn() {
		// A selector cell appears only for a writable grid in checkbox selection mode whose
		// columns ask for one.
		return !readonly && columns != null && columns.getShowselectorcolumn()
				&& GridConstants.ROW_SELECTION_CHECKBOX.equals(selectionMode);
	}

	/**
	 * Appends the selector cell of a row
	 *
	 * @param	buffer		Output
	 * @param	rowNumber	Row number
	 * @param	rowId		Id of the row element
	 * @param	header		True for the header, footer and break rows, which get an empty cell
	 */
	protected void appendSelectorCell(StringBuffer buffer, int rowNumber, String rowId, boolean header) {
		if (!hasSelectorColumn())
			return;
		buffer.append("<td");
		buffer.append(getKeyValue("class", header ? styleClass : context.getRowStyleClass()));
		buffer.append(">");
		if (!header) {
			buffer.append("<input");
			// Multiselect gives checkboxes; otherwise the rows get radio buttons that share the
			// grid name, so only one row can be picked. The value is the row key from buildRowKey.
			buffer.append(getKeyValue("type", multiselect ? "checkbox" : "radio"));
			buffer.append(getKeyValue("name", getName()));
			buffer.append(getKeyValue("value", context.getRowKeyFields()));
			if (context.isSelected())
				buffer.append(" checked");
			if (!context.getRowSelectable())
				buffer.append(" disabled");
			buffer.append(">");
		}
		buffer.append("</td>");
	}

	/**
	 * Tests if a column is a control break column
	 *
	 * @param	columnNumber	Column number
	 * @return	True if the column shows its value only where a group starts
	 */
	protected boolean isControlBreakColumn(int columnNumber) {
		return ColumnsTag.isNthControlBreakActive(columnTags, columnNumber);
	}

	/**
	 * Tests if the control break columns show their values in a row
	 *
	 * @param	rowNumber	Row number
	 * @return	True if the row is the first shown row or starts a new group
	 */
	protected boolean isGroupStart(int rowNumber) {
		// A row that follows an invisible row, or no row at all, always shows its break column
		// values.
		return !previousRowVisible || isGroupChanged(previousRow, rowNumber);
	}

	/**
	 * Tests if two rows differ in a control break column
	 *
	 * @param	first	Row number
	 * @param	second	Row number
	 * @return	True if a control break column differs
	 */
	private boolean isGroupChanged(int first, int second) {
		for (int i = 1; i <= columnTags.size(); i++) {
			if (isControlBreakColumn(i)) {
				String field = getColumnTag(i).getDatafield();
				// Cells are compared through String.valueOf, so two null cells ("null") count as
				// equal, and so do 1 and "1".
				if (!String.valueOf(getCell(first, field, true)).equals(String.valueOf(getCell(second, field, true))))
					return true;
			}
		}
		return false;
	}

	/**
	 * Raises the columnBegin event of the listener
	 *
	 * @param	column	Current column
	 */
	protected void beginColumn(IColumnTag column) {
		if (listener != null)
			listener.columnBegin(context, context, column);
	}

	/**
	 * Raises the columnEnd event of the listener and clears the column state
	 *
	 * @param	column	Current column
	 */
	protected void endColumn(IColumnTag column) {
		if (listener != null)
			listener.columnEnd(context, context, column);
		// Column state is cleared after the listener has seen it, so the next column starts clean.
		context.resetColumn();
	}

	/**
	 * Called when a row becomes visible
	 */
	protected void onRowVisible() {
		gridState.rowOn = true;
	}

	/**
	 * Starts the tag.
	 *
	 * @return EVAL_BODY_BUFFERED
	 */
	public int doStartTag() throws JspException {
		super.doStartTag();
		// A pooled tag keeps its fields between uses, so per-render state is cleared first.
		resetState();
		commandArgs = new GridCommandEventArgs(this);
		// The command is parsed only for POST. ownCommand is true only when the posted grid name
		// is this grid's, so several grids on one page ignore each other's commands.
		if (commandArgs.IsPost(request)) {
			commandArgs.handleCommand(request, null);
			ownCommand = getName().equals(commandArgs.getGridName());
		}
		context = new GridContext(this, commandArgs, getLogging());
		// Row 0 marks the header pass, in which the nested tags register the columns, pager and
		// action bar.
		context.setRowNumber(0);
		rowCount = getDataRowCount();
		return EVAL_BODY_BUFFERED;
	}

	/**
	 * Moves to the next row after the body was evaluated.  Row 0 is the header row.
	 *
	 * @return EVAL_BODY_AGAIN while rows remain, else SKIP_BODY
	 */
	public int doAfterBody() throws JspException {
		try {
			if (getBodyContent() != null)
				getBodyContent().clearBody();
			if (context.getRowNumber() == 0) {
				beginRendering();
			} else {
				endRow();
			}
			// Example: with firstRow 21 and lastRow 30, the body runs for the header and then for
			// rows 21 to 30, eleven passes in all. With lastRow 0 it stops after the header.
			int next = (context.getRowNumber() == 0) ? firstRow : context.getRowNumber() + 1;
			if (next > lastRow)
				return SKIP_BODY;
			beginRow(next);
			return EVAL_BODY_AGAIN;
		} catch (Exception e) {
			DotJError error = new DotJError(e, e.getMessage(), this);
			// release() runs before rethrowing, so a failed render leaves no state behind for the
			// next use.
			release();
			throw new JspException(error.toString());
		}
	}

	/**
	 * Ends the tag: writes the footer and prints the table.
	 *
	 * @return EVAL_PAGE
	 */
	public int doEndTag() throws JspException {
		if (!checkLicense())
			return EVAL_PAGE;
		try {
			// When doAfterBody never ran, the header is rendered here so that gridState exists.
			if (gridState == null)
				beginRendering();
			StringBuffer out = gridState.output;
			// Closes the last group, whose break row no later beginRow would write.
			if (gridState.anyControlBreaks && previousRowVisible)
				writeBreakRow();
			if (gridState.showFooter)
				writeSummaryRow(false);
			if (pager != null)
				pager.writePager(this, PagerTag.PAGER_POSITION_BOTTOM);
			if (actionBar != null)
				actionBar.writeRow(this, ActionBarTag.ACTION_BAR_POSITION_BOTTOM);
			out.append("</table>");
			if (gridState.supportHorizontalScrolling || gridState.supportVerticalScrolling)
				out.append("</div>");
			out.append(LINE_SEP);
			// The command settings stored in commandArgs during beginRendering travel to the
			// client in this hidden field.
			appendHiddenField(out, getName() + GridConstants.GRID_TOKEN_STATE, commandArgs.getSerializedValue(true));
			StringBuffer states = new StringBuffer(256);
			// Row states are joined with DELIMITER, with no delimiter after the last one.
			for (Iterator i = rowStates.iterator(); i.hasNext(); ) {
				states.append((String) i.next());
				if (i.hasNext())
					states.append(DELIMITER);
			}
			appendHiddenField(out, getName() + GridConstants.GRID_TOKEN_CLIENT_STATE, states.toString());
			// The common scripts and the footer are written only when some script was added.
			if (!scripts.isEmpty()) {
				writeCommonScripts(out);
				for (Iterator i = scripts.values().iterator(); i.hasNext(); )
					out.append((String) i.next());
				writeFooter(out);
			}
			if (buildCsv)
				request.getSession().setAttribute(getName(), context.getOutput());
			if (getId() != null)
				pageContext.setAttribute(getId(), context);
			pageContext.getOut().print(out.toString());
		} catch (Exception e) {
			DotJError error = new DotJError(e, e.getMessage(), this);
			release();
			throw new JspException(error.toString());
		}
		return EVAL_PAGE;
	}

	/**
	 * Called after the header row: sorts the data, works out the paging and writes
	 * the start of the table with the header row.
	 */
	private void beginRendering() {
		// No pager means page size 0, which disables paging: the page count is 1 and every row is
		// in range.
		pageSize = (pager == null) ? 0 : pager.getSize();
		// Sorting comes before paging, so each page holds rows in sorted order.
		applySort();

		context.setPageSize(pageSize);
		context.setRowCount(rowCount);
		if (ownCommand && commandArgs.isPageCommand())
			context.setPageIndex(commandArgs.getDisplayPage());
		else
			context.setPageIndex((pager == null) ? 1 : pager.getInitialpage());
		// Ceiling division with at least one page: 25 rows at size 10 give (25 + 9) / 10 = 3
		// pages, and 0 rows give 1.
		context.setPageCount((pageSize > 0) ? Math.max(1, (rowCount + pageSize - 1) / pageSize) : 1);
		boolean sublist = false;
		if (listener instanceof IGridListener2) {
			// The context is moved to the requested page before doSublist, so the listener can
			// load only that page.
			showPage(context.getPageIndex());
			sublist = ((IGridListener2) listener).doSublist(context);
		}
		displayPage = context.getPageIndex();
		if (sublist) {
			// After doSublist, the context's row count is the listener's total, and the row offset
			// is the number of rows before the page: page 3 at size 10 gives 20.
			rowCount = context.getRowCount();
			context.setRowOffset((pageSize > 0) ? (displayPage - 1) * pageSize : 0);
			context.setRowKeyed(context.isProcessVisibleRowsOnly());
		}
		if (context.isRowKeyed()) {
			// Example: offset 20, with 10 rows loaded and 95 in total, gives rows 21 to 30.
			// Without keyed rows, all rows from 1 to rowCount are passed and setRowVisibleForPage
			// decides which show.
			firstRow = context.getRowOffset() + 1;
			lastRow = Math.min(rowCount, context.getRowOffset() + getDataRowCount());
		} else {
			firstRow = 1;
			lastRow = rowCount;
		}
		// Aligns the context with displayPage, which was read back after doSublist.
		showPage(displayPage);

		// doEndTag serializes these values into the state field.
		commandArgs.setGridName(getName());
		commandArgs.setPageSize(pageSize);
		commandArgs.setRowCount(rowCount);
		commandArgs.setPageCount(context.getPageCount());
		commandArgs.setCurrentPage(displayPage);
		commandArgs.setMultiSelect(multiselect);
		commandArgs.setSortBehavior(sortBehavior);
		commandArgs.setClearSelectedRows(clearSelectedRows);

		gridState = new Grid$GridState(this, this, request, OUTPUT_CAPACITY);
		// A control break is active only when a break type other than none is set and the column
		// asks for one. Any active column turns on break rows, and any summary turns on the footer
		// row.
		boolean breaks = breakType != null && !ColumnsTag.BREAK_TYPE_NONE.equals(breakType);
		for (Iterator i = columnTags.iterator(); i.hasNext(); ) {
			ColumnTag column = (ColumnTag) i.next();
			column.controlBreakActive = breaks && column.getControlbreak();
			gridState.anyControlBreaks = gridState.anyControlBreaks || column.controlBreakActive;
			gridState.showFooter = gridState.showFooter || (column.getSummary() != null && column.getSummary().length() > 0);
		}
		// Column count of the table, one more when there is a selector column.
		gridState.cols = ColumnsTag.countEnabled(columnTags) + (hasSelectorColumn() ? 1 : 0);
		if (boldFirstCols > 0) {
			gridState.boldFirstColPrefix = "<b>";
			gridState.boldFirstColSuffix = "</b>";
		}
		if (columns != null)
			gridState.updateScrolling(columns.getLayout());

		StringBuffer out = gridState.output;
		writeHeader(out);
		// One wrapper div carries the width, the height or both, together with overflow:auto.
		if (gridState.supportHorizontalScrolling || gridState.supportVerticalScrolling) {
			StringBuffer style = new StringBuffer(50);
			if (gridState.supportHorizontalScrolling)
				style.append("width:").append(scrollWidth).append(";");
			if (gridState.supportVerticalScrolling)
				style.append("height:").append(scrollHeight).append(";");
			style.append("overflow:auto;");
			out.append("<div").append(getKeyValue("style", style.toString())).append(">");
		}
		out.append("<table");
		out.append(getKeyValue("id", getName()));
		out.append(getKeyValue("class", styleClass));
		out.append(">").append(LINE_SEP);
		// At the top the action bar comes before the pager; doEndTag writes the bottom in reverse
		// order.
		if (actionBar != null)
			actionBar.writeRow(this, ActionBarTag.ACTION_BAR_POSITION_TOP);
		if (pager != null)
			pager.writePager(this, PagerTag.PAGER_POSITION_TOP);
		out.append("<tr>");
		appendSelectorCell(out, 0, null, true);
		for (Iterator i = columnTags.iterator(); i.hasNext(); ) {
			ColumnTag column = (ColumnTag) i.next();
			// Only columns whose isNotEditable() is true get a header cell. writeSummaryRow uses
			// the same test, so the cells line up.
			if (column.isNotEditable())
				out.append(ColumnTag.buildHeader(this, column.getLabel(), column.getWidth(), column.getHeaderalign(), column.getClassName()));
		}
		out.append("</tr>").append(LINE_SEP);
	}

	/**
	 * Sorts the data source by the posted sort column, or else by the default sort column,
	 * unless the listener sorts it.
	 */
	private void applySort() {
		int sortColumn = -1;
		int sortType = DataSet.SORT_NONE;
		// A posted sort for this grid wins; otherwise the first column marked as default sort is
		// sorted ascending.
		if (ownCommand) {
			sortColumn = commandArgs.getSortColumnNumber();
			sortType = commandArgs.getSortType();
		} else {
			for (int i = 1; i <= columnTags.size(); i++) {
				if (getColumnTag(i).isDefaultSorted()) {
					sortColumn = i;
					sortType = DataSet.SORT_ASCENDING;
					break;
				}
			}
		}
		commandArgs.setSortColumnNumber(sortColumn);
		commandArgs.setSortType(sortType);
		// A listener that returns true from doCustomSort has sorted the data itself.
		if (listener != null && listener.doCustomSort(commandArgs))
			return;
		// The settings are read back because the listener may have changed them in commandArgs.
		sortColumn = commandArgs.getSortColumnNumber();
		sortType = commandArgs.getSortType();
		// Sort column numbers start at 1. No column, or SORT_NONE, leaves the data in source
		// order.
		if (sortColumn < 1 || sortType == DataSet.SORT_NONE)
			return;
		String field = ColumnsTag.datafieldAt(columnTags, sortColumn);
		if (dataSet != null)
			dataSet.sort(dataSet.getColumnIndex(field), sortType, null);
		else if (values != null)
			Arrays.sort(values, new BeanComparator(field, sortType));
	}

	/**
	 * Makes the grid context tell the given page as its current page
	 *
	 * @param	page	Page number
	 */
	private void showPage(int page) {
		int rowNumber = context.getRowNumber();
		// Example: page 3 at size 10 with no hidden rows points the context at row 21. The saved
		// row number is restored afterwards, so only the page settings change.
		context.setRowNumber((pageSize > 0) ? (page - 1) * pageSize + 1 + context.getHiddenRowCount() : 1);
		context.setPageForRow(pageSize);
		context.setRowNumber(rowNumber);
	}

	/**
	 * Prepares the context for a row and raises the rowBegin event
	 *
	 * @param	rowNumber	Row number
	 */
	private void beginRow(int rowNumber) {
		// Every row starts from a cleared context, then gets its number, key, page, visibility and
		// selection from the posted command.
		context.reset();
		context.resetColumn();
		context.setColumnNumber(0);
		context.setRowNumber(rowNumber);
		context.setRowKeyFields(buildRowKey(rowNumber));
		context.setPageForRow(pageSize);
		context.setRowVisibleForPage(pageSize, displayPage);
		context.setSelectedFromArgs(commandArgs);
		context.applySelection(true, false);
		// When the group changes, the previous group's break row is written before the running
		// subtotals are reset, so that row shows the previous group's numbers.
		if (gridState.anyControlBreaks && previousRow != 0 && isGroupChanged(previousRow, rowNumber)) {
			if (previousRowVisible)
				writeBreakRow();
			for (Iterator i = columnTags.iterator(); i.hasNext(); )
				((ColumnTag) i.next()).runningSubtotal = 0;
			groupRows = 0;
		}
		// Counted for every row passed, visible or not.
		processedRows++;
		groupRows++;
		cellBuffer.setLength(0);
		if (listener != null)
			listener.rowBegin(commandArgs, context);
	}

	/**
	 * Raises the rowEnd event
	 */
	private void endRow() {
		if (listener != null)
			listener.rowEnd(commandArgs, context);
		// Kept for the break test of the next row and for the final break row in doEndTag.
		previousRow = context.getRowNumber();
		previousRowVisible = context.isRowVisible();
	}

	/**
	 * Builds the key of a row from its key field columns, or the row number when there are none
	 *
	 * @param	rowNumber	Row number
	 * @return	Row key
	 */
	private String buildRowKey(int rowNumber) {
		StringBuffer key = new StringBuffer(50);
		int keys = 0;
		for (Iterator i = columnTags.iterator(); i.hasNext(); ) {
			ColumnTag column = (ColumnTag) i.next();
			if (column.getKeyfield()) {
				// Example: key fields holding 7 and "A" give "7", DELIMITER, "A"; without key
				// fields, the row number is the key.
				if (keys++ > 0)
					key.append(DELIMITER);
				Object value = getCell(rowNumber, column.getDatafield(), true);
				key.append(Util.safeValue((value == null) ? null : value.toString()));
			}
		}
		return (keys == 0) ? String.valueOf(rowNumber) : key.toString();
	}

	/**
	 * Writes the summary row closing a control break group
	 */
	private void writeBreakRow() {
		// Only subtotal and running total breaks write a row: the subtotals of the group for
		// subtotal, or the totals so far for running total.
		if (ColumnsTag.BREAK_TYPE_SUBTOTAL.equals(breakType) || ColumnsTag.BREAK_TYPE_RUNNING_TOTAL.equals(breakType))
			writeSummaryRow(ColumnsTag.BREAK_TYPE_SUBTOTAL.equals(breakType));
	}

	/**
	 * Writes a row with the summaries of the columns
	 *
	 * @param	subtotal	True for the subtotals of the current group, false for the totals
	 */
	private void writeSummaryRow(boolean subtotal) {
		StringBuffer out = gridState.output;
		out.append("<tr>");
		appendSelectorCell(out, 0, null, true);
		for (Iterator i = columnTags.iterator(); i.hasNext(); ) {
			ColumnTag column = (ColumnTag) i.next();
			if (!column.isNotEditable())
				continue;
			String value = null;
			if (column.getSummary() != null && column.getSummary().length() > 0) {
				if (subtotal) {
					// groupRows and processedRows supply the row counts of the group and of all
					// rows begun.
					value = column.formatSubtotal(groupRows);
				} else {
					// An IGridListener2 may supply the total; a null answer falls back to the
					// column's own total.
					if (listener instanceof IGridListener2)
						value = ((IGridListener2) listener).getColumnSummaryTotal(column.getSummary(), column);
					if (value == null)
						value = column.formatTotal(processedRows);
				}
			}
			// A column without a summary still gets a cell, filled with Util.safeValue(null), so
			// the row stays aligned with the header.
			out.append(ColumnTag.buildHeader(this, Util.safeValue(value), column.getWidth(), column.getAlign(), column.getClassName()));
		}
		out.append("</tr>").append(LINE_SEP);
	}

	/**
	 * Appends a hidden input field
	 *
	 * @param	buffer	Output
	 * @param	name	Field name
	 * @param	value	Field value
	 */
	private void appendHiddenField(StringBuffer buffer, String name, String value) {
		buffer.append("<input type=\"hidden\"");
		buffer.append(getKeyValue("name", name));
		buffer.append(getKeyValue("value", value));
		buffer.append(">").append(LINE_SEP);
	}
}
