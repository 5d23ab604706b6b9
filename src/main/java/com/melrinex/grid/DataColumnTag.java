/*
 * Renders one data column of a grid as a JSP body tag whose buffered body text serves as default
 * cell content. On row 0, doEndTag registers a copy of itself with the grid as the column
 * definition and writes the column label to the CSV download. On later rows it reads the cell
 * value from the grid, updates the column summary, formats the value, and may build edit markup.
 * It then prints the cell or buffers it with the grid, and appends the value to the CSV. The row
 * and column numbers, visibility, modified or overlay values and rendered HTML are shared with the
 * grid through `_context`.
 */
package com.melrinex.grid;

import com.melrinex.base.DotJError;
import com.melrinex.base.Util;
import com.melrinex.grid.interfaces.IDataColumnTag;

import javax.servlet.jsp.JspException;

public class DataColumnTag extends ColumnTag implements IDataColumnTag {

	// tag properties and objects
	private String	    bodyText = "";
	
	/*****************************************************************************************************************
	 * Constructor
	 */
	
	public DataColumnTag() {
		super();
		reset();
	}
	
	/**
	 * Copy constructor used when the column definition is registered on row 0; the copy keeps the
	 * body text and `editModeTag`.
	 */
	protected DataColumnTag (DataColumnTag tag) {
		super(tag);  
		this.bodyText    = tag.bodyText;
		this.editModeTag = tag.editModeTag;
	}
		
	public short getColumnType (){ return COLUMN_TYPE_DATA; } 

	/*******************************************************************************************************************/

	protected String getBodyText () { return bodyText; }

	/****************************************************************************************************************
	 * Method     doStartTag
	 * Syntax     public int doStartTag() throws JspException
	 * Param      
	 * Returns    int
	 * Scope      public
	 * Throws	  JspException
	 */

	
	public int doStartTag() throws javax.servlet.jsp.JspException {		
		super.doStartTag	(); 		      
		// The body is buffered so its text can be read in doEndTag and used as the cell content in
		// edit mode.
		return EVAL_BODY_BUFFERED;		
	}
	
	/****************************************************************************************************************
	 * Method     doEndTag
	 * Syntax     public int doEndTag() throws JspException
	 * Param      
	 * Returns    int
	 * Scope      public
	 * Throws	  JspException
	 */
	

	public int doEndTag () throws javax.servlet.jsp.JspException {	
		
		// When checkLicense fails, no cell is rendered and the page continues.
		if (!checkLicense()) return EVAL_PAGE; 

		// The label is saved before any changes so the datafield fallback set below can be undone
		// before each normal return.
		String	savedLabel	= getLabel();		
	
		super.doEndTag(); 
		  
		try	{

			// use data field as label if none provided
		
			if (getLabel() == null || getLabel().length() == 0) setLabel (getDatafield());
	
			// use body text as default value
			
			if (getBodyContent() != null && getBodyContent().getString() != null) {
				bodyText = getBodyContent().getString();
			}		
			
			int rowNumber = _context.getRowNumber();
			// Each data column tag in a row advances the shared column number, so the first column
			// gets 1 (context value 0 becomes 1).
			int i = _context.getColumnNumber() + 1;
			_context.setColumnNumber(i);

			// start a new csv line before the first column
			if (i == 1 && grid.getBuildcsv()) {
				// Unkeyed rows always start a new CSV line; keyed rows start one only on row 0 or
				// when the row is visible.
				if (!_context.isRowKeyed()) _context.appendText(ColumnTag.LINE_SEP);
				else if (rowNumber == 0) _context.appendText(ColumnTag.LINE_SEP);
				else if (_context.isRowKeyed() && _context.isRowVisible()) _context.appendText(ColumnTag.LINE_SEP);
			}
			boolean showColorStyle = getSetting(decode(""), false);
			
			// Row 0 only registers the column definition (with its column number) and the CSV
			// header label, restores the label, and renders no cell.
			if (rowNumber == 0) {
				this.setColumnNumber(i); final DataColumnTag copy = new DataColumnTag (this); 
				grid.addColumnTag(copy);
				if (getDownload() && (isNotEditable()||showColorStyle) && grid.getBuildcsv())
					_context.appendText(Util.stripHTML(getLabel()));
				setLabel(savedLabel);
				return EVAL_PAGE;
			}

			// The column registered on row 0 is the target for the summary updates below.
			ColumnTag registeredColumn = grid.getColumnTag(i);
			boolean breakColumn   = grid.isControlBreakColumn(i);
			_context.setColumnVisible(_context.isRowVisible());
			_context.setColumnType(getColumnType());
			Object rawValue = null;
			String formatedValue = null, rawHTML = null, cellHTML = "", outerHTML = "",
				   columnClass;
			
			// Pass 1 works from the grid's raw value. Pass 2 only changes values when the context
			// reports the column as modified, using the overlay value or the modified raw value.
			// The loop exits after pass 1 for a visible, unmodified row.
			for (int pass=1; pass<=2; pass++) {	     
				_context.setColumnStyleClassDefault (columnClass = getRowClassName (grid));

				// if rendering new row, get raw values
				
				if (pass==1) {	     
					rawValue       = grid.getCell(rowNumber, getDatafield(), true);		    
					
					emitValue (rawValue);					
					// The raw value is added to the summary here; if pass 2 replaces it, it is
					// subtracted again so each cell is counted once.
					addSummary(registeredColumn, rawValue);
		       
					// if not modified, use raw values
					
					Object cellValue = getCellValue(request, grid, rowNumber);
					formatedValue = renderFormatted (true, columnClass, cellValue, false);
					// With the default format, a second rendering with the last argument true
					// supplies `rawHTML`; otherwise it equals the formatted value.
					rawHTML       = getFormat().equals(decode("")) || isDefaultFormat() ?
						renderFormatted (true, columnClass, cellValue, true) : formatedValue;
					_context.setCellFormattedValue (formatedValue);
				} else if (_context.isColumnModified()) {

					// use the overlay value, else the modified raw value
					
					if (_context.getOverlayValue() != null) {
						// An overlay value takes precedence over a modified raw value.
						formatedValue = _context.getOverlayValue();
						subtractSummary(registeredColumn, rawValue);
						addSummary(registeredColumn, formatedValue);
						// `rawHTML` takes the overlay only when the overlay flag is true;
						// otherwise the pass-1 `rawHTML` stays for selection and CSV.
						if (_context.getOverlayFlag() != null && _context.getOverlayFlag().booleanValue())
							rawHTML = formatedValue;
					} else if (_context.getColumnRawValue() != null) {
						formatedValue = renderValue (request, _context.getColumnRawValue(), 
										_context.isColumnRawFlag(), columnClass, rowNumber, false);
						subtractSummary(registeredColumn, rawValue);
						addSummary(registeredColumn, _context.getColumnRawValue());
						rawHTML		  = getFormat().equals(decode("")) ?
											renderValue (request, _context.getColumnRawValue(), _context.isColumnRawFlag(), columnClass, rowNumber, true) : formatedValue;
						emitValue (_context.getColumnRawValue());
						_context.setCellFormattedValue (formatedValue);
					}
				}
				

				// In a control-break column the value is blanked except on a group's first row,
				// and `rawHTML` becomes a single space.
				if (breakColumn) {    		 
						if (!grid.isGroupStart(rowNumber)) formatedValue = decode("");
						rawHTML = " ";
				}

				if (_context.isRowVisible()) {
						if (_context.isSelected()) grid.addSelectedValue(request, getDatafield(), rawHTML);
				
						// Editable, non-key, non-read-only cells get generated edit markup when no
						// edit mode is set; otherwise the tag's body text is used as the cell.
						if (grid.isEditable() && !getKeyfield() && !isReadOnly())  {
							if (getEditMode()==null) {
								String keyValue = grid.getName() + decode("") + i;
								
								if (isDefaultFormat()) formatedValue = buildCellHtml(renderFormatted(false, null, grid.getGridContext().getCellRawValue(), false), keyValue);
								else {
									 StringBuffer oBuf = new StringBuffer(70);
									 oBuf.append(decode(""));
									 oBuf.append(grid.getKeyValue(decode(""), keyValue));
									 oBuf.append(grid.getKeyValue(decode(""), decode("")));
									 oBuf.append(grid.getKeyValue(decode(""), rawHTML));
									 if (decode("").equals(getDisplaytype())) oBuf.append(grid.getKeyValue(decode(""), decode("")));
									 oBuf.append("");
									 formatedValue=oBuf.toString();
								}
							} else formatedValue = bodyText;
						}
						cellHTML 	      = ColumnTag.buildCell (grid, columnsTag, this, -1, formatedValue);
			  			_context.setCellInnerHTML (cellHTML);
		  				outerHTML		  = ColumnTag.buildHeader(grid, cellHTML, getWidth(),getAlign(), _context.getColumnStyleClass());
						_context.setCellOuterHTML (outerHTML);
				}
				
				// beginColumn runs once per cell, after pass-1 values are in the context.
				if (pass == 1) grid.beginColumn(this);

				// a modified cell is output on the second pass only
				if (_context.isRowVisible() && (!_context.isColumnModified() || pass==2)) {

					/*************************************************************
					 * print TD cell
					 **************************************************************/
    
					if (isNotEditable()) 
						pageContext.getOut().print(outerHTML); 
					else if (grid.isBufferingCells() && grid.isEditable())
						grid.bufferCellHTML(_context.getCellInnerHTML());
					break;
				}
			}

			// add the cell value to the csv download
			if (getDownload() && (isNotEditable()||showColorStyle) && grid.getBuildcsv()) {
				// CSV gets the cell value under the same row rule as the line separator.
				if (!_context.isRowKeyed()) {
					_context.appendText (rawHTML);
				} else if (_context.isRowKeyed() && _context.isRowVisible()) {
					_context.appendText (rawHTML);
				}
			}

			grid.endColumn(this);
			
			setLabel(savedLabel);
						
			return EVAL_PAGE;
		}	catch (Exception e)	{
			DotJError error = new DotJError (e,e.getMessage(),this);
			release	(); 
			throw new JspException (error.toString());
		}
	}
	 
	public void release	() {
		super.release();        
		reset();
	}
	
	private void reset() {
		bodyText = "";
		editModeTag = null;
	}
	
	/**
	 * XORs each character with one of five constants chosen by its position modulo 5; applying it
	 * twice returns the input.
	 */
	private static String decode(String s){
		char[] array = s.toCharArray();
		int len = array.length;
		int i = 0;
		do {
			switch(i%5){
				case 0: array[i] = (char)(array[i] ^  60); break;
				case 1: array[i] = (char)(array[i] ^ 122); break;
				case 2: array[i] = (char)(array[i] ^  23); break;
				case 3: array[i] = (char)(array[i] ^  65); break;
				default: array[i] = (char)(array[i] ^  91); break;
			}
			i++;
		} while (i < len);
		return new String(array);
	}
}
