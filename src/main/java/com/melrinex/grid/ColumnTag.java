package com.melrinex.grid;

import com.melrinex.base.BaseTag;
import com.melrinex.base.DotJError;
import com.melrinex.base.Util;
import com.melrinex.exception.SyntaxException;
import com.melrinex.format.CurrencyFormatter;
import com.melrinex.format.DateFormatter;
import com.melrinex.format.Formatters;
import com.melrinex.format.SSNFormatter;
import com.melrinex.format.TitlecaseTag;
import com.melrinex.grid.interfaces.IColumnTag;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

/** 
 * <p/>
 * Class name: 	ColumnTag
 * <p/>
 * Base class for the grid's column tags.  Subclasses define the concrete column types.
 * <p/>
 */
public abstract class ColumnTag extends BaseTag implements IColumnTag {
	
	// Standard column types
	public static final short COLUMN_TYPE_UNKNOWN   = 0;
	public static final short COLUMN_TYPE_IMAGE     = 1;
	public static final short COLUMN_TYPE_HYPERLINK = 2;
	public static final short COLUMN_TYPE_DATA      = 3;
	
	// input format types for the datefield format attribute
	public static final String INFORMAT_MILLISECONDS_SINCE_EPOCH = "";
	public static final String INFORMAT_SECONDS_SINCE_EPOCH      = "";
	
	// Defined formats
	public static final String FORMAT_UPPERCASE  = "";
	public static final String FORMAT_LOWERCASE  = "";
	public static final String FORMAT_MIXEDCASE  = "";
	public static final String FORMAT_TITLECASE  = "";	
	public static final String FORMAT_CURRENCY   = "";
	public static final String FORMAT_PERCENT    = "";
	public static final String FORMAT_NUMBER     = "";
	public static final String FORMAT_ORDINAL    = "";
	public static final String FORMAT_EMAIL     = "";
	public static final String FORMAT_DATE       = "";
	public static final String FORMAT_SSN        = "";
	public static final String FORMAT_CHECKBOX   = "";
	
	public static final String DISPLAY_TYPE_NORMAL   = "";
	public static final String DISPLAY_TYPE_HIDDEN   = "";
	public static final String DISPLAY_TYPE_READONLY = "";
	
	private String className = null;  
	private String datafield = "";
	private boolean keyfield = false;
	private String datafieldformat = "";
	private String datamap = null;
	private boolean download = true;

	private String label = "";
	private String width = "";
	private String headerAlignValue = null;
	private String align = decode("");
	private boolean sort = false;
	private boolean defaultSort = false;
	private String displayType = decode("");
   	private String summary = null;
	private String format = "";
	private boolean controlBreak = false;
   	protected float runningTotal = 0;
	protected float runningSubtotal = 0;
	protected Object cachedValue = null;
	protected Object cachedCell = null;
	protected boolean cellFlagFirst = false;
	protected boolean controlBreakActive = false;
	protected ColumnsTag columnsTag = null;
	protected Grid grid = null;
    GridContext _context = null;
	protected EditModeTag editModeTag = null;
   	protected int columnNumber = -1;

	// Lazily resolved ancestor tag classes
	static Class columnsTagClass;
	static Class gridClass;
	
	/**
	 * Release
	 */
	public void release() {
		super.release();
		className = null;
		datafield = "";
		keyfield = false;
		datafieldformat = "";
		datamap = null;
		download = true;
		label = "";
		width = "";
		headerAlignValue = null;
		align = decode("");
		sort = false;
		defaultSort = false;
		displayType = decode("");
		summary = null;
		format = "";
		controlBreak = false;
	   	runningTotal = 0;
		runningSubtotal = 0;
		cachedValue = null;
		cachedCell = null;
		cellFlagFirst = false;
		controlBreakActive = false;
		columnsTag = null;
		grid = null;
		_context = null;
		columnNumber = -1;
	}
	
	/**
	 * Constructor
	 */
	public ColumnTag()  {
	}
	
	/**
	 * Protected constructor to implement cloneable
	 *
	 * @param	source	The ColumnTag object to clone
	 */
	protected ColumnTag(ColumnTag source) {
		super(source);
		setClass(source.getClassName());
		setDatafield(source.getDatafield());
		setKeyfield(source.getKeyfield());
		setDatafieldformat(source.getDatafieldformat());
		setDatamap(source.getDatamap());
		setDownload(source.getDownload());
		setLabel(source.getLabel());
		setWidth(source.getWidth());
		setHeaderalign(source.getHeaderalign());
		setAlign(source.getAlign());
		setSort(source.getSort());
		setDefaultsort(source.getDefaultsort());
		setDisplaytype(source.getDisplaytype());
		setSummary(source.getSummary());
		setFormat(source.getFormat());
		setControlbreak(source.getControlbreak());
		grid = source.grid;
		_context = source._context;
		editModeTag = source.editModeTag;
		runningSubtotal = source.runningSubtotal;
		runningTotal = source.runningTotal;
	   	columnNumber = source.columnNumber;
	}
	
	/**
	 * Return type of column
	 *
	 * @return	Short value representing column type
	 */
	public abstract short getColumnType();
	
	/**
	 * Returns class name for column
	 *
	 * @return	Class name
	 */
	public String getClassName() {
		return className;
	}
	
	/**
	 * Stores class name for column
	 *
	 * @param	className	Class name
	 */
	public void setClass(String className) {
		this.className = trimString(className);
	}

	/**
	 * Stores class name for column.  This is a wrapper for setClass.
	 *
	 * @param	className	Class name
	 */
	public void setStyleclass(String className) {
		setClass(className);
	}

	/**
	 * Returns datafield value
	 *
	 * @return	Datafield value
	 */
	public String getDatafield() {
		return datafield;
	}

	/**
	 * Stores target data field
	 *
	 * @param	datafield	Data field value
	 */
	public void setDatafield(String datafield) {
		this.datafield = trimString(datafield);
	}
	
	/**
	 * Returns keyfield value
	 *
	 * @return	Keyfield value
	 */
	public boolean getKeyfield() {
		return keyfield;
	}

	/**
	 * Stores keyfield value
	 *
	 * @param	value	Boolean flag in String format
	 */
	public void setKeyfield(String value) {
		this.keyfield = Util.parseBoolean(trimString(value), false);
	}
	
	/**
	 * Stores keyfield value
	 *
	 * @param	keyfield	Keyfield value
	 */
	public void setKeyfield(boolean keyfield) {
		this.keyfield = keyfield;
	}
			
	/**
	 * Returns datafieldformat field value
	 *
	 * @return	Format string
	 */
	public String getDatafieldformat() {
		return datafieldformat;
	}

	/**
	 * Stores datafieldformat field
	 *
	 * @param	datafieldformat	Format string
	 */
	public void setDatafieldformat(String datafieldformat) {
		this.datafieldformat = trimString(datafieldformat);
	}
	
	/**
	 * Returns DataMap attribute
	 *
	 * @return	DataMap value
	 */
	public String getDatamap() {
		return datamap;
	}

	/**
	 * Stores DataMap attribute
	 *
	 * @param	value	DataMap value
	 */
	public void setDatamap(String value) {
		this.datamap = trimString(value);
	}
	
	/**
	 * Returns Download attribute
	 *
	 * @return	Download value
	 */
	public boolean getDownload() {
		return download;
	}

	/**
	 * Stores download field
	 *
	 * @param	value	String representation to store if null, download default is "true".
	 */
	public void setDownload(String value) {
		this.download = Util.parseBoolean(value, true);
	}
	
	/**
	 * Stores download field
	 *
	 * @param	download	Download value, default is "true".
	 */
	public void setDownload(boolean download) {
		this.download = download;
	}
				
	/**
	 * Returns label field
	 *
	 * @return	Label value
	 */
	public String getLabel() {
		return label;
	}

	/**
	 * Stores label field
	 *
	 * @param	value	Label name
	 */
	public void setLabel(String value) {
		this.label = safeString(value);
	}
			
	/**
	 * Returns width field - may include either "%" for % width or nothing for pixels.
	 *
	 * @return	Width value
	 */
	public String getWidth() {
		return width;
	}

	/**
	 * Stores width field, may include "%" to indicate % width, or nothing
	 * to indicate pixels.
	 *
	 * @param	value	Width value
	 */
	public void setWidth(String value) {
		this.width = safeString(value);
	}
			
	/**
	 * Returns headeralignment field
	 *
	 * @return	Header alignment value
	 */
	public String getHeaderalign() {
		if (headerAlignValue == null)
			return align;
		return headerAlignValue;
	}

	/**
	 * Stores header alignment field
	 * @param   value     Alignment value
	 */
	public void setHeaderalign(String value) {
		this.headerAlignValue = safeString(value);
	}
	
	/**
	 * Returns align field
	 *
	 * @return	Align value
	 */
	public String getAlign() {
		return align;
	}

	/**
	 * Stores align field
	 *
	 * @param	value	Align value
	 */
	public void setAlign(String value) {
		this.align = safeString(value);
	}

	/**
	 * Returns format field
	 *
	 * @return	Format value
	 */
	public String getFormat() {
		return format;
	}
	
	/**
	 * Tests if format field is default
	 *
	 * @return	If format field is default
	 */
	protected boolean isDefaultFormat() {
		if (format == null)
			return false;
		return format.equals(decode(""));
	}
				
	/**
	 * Stores format field
	 *
	 * @param	value	Format value
	 */
	public void setFormat(String value) {
		this.format = safeString(value);
	}
			
	/**
	 * Returns sort field
	 *
	 * @return	Sort value
	 */
	public boolean getSort() {
		return sort;
	}

	/**
	 * Stores sort field
	 *
	 * @param	sort	Sort value
	 */
	public void setSort(boolean sort) {
		this.sort = sort;
	}
	
	/**
	 * Stores sort field
	 *
	 * @param	value	Sort value
	 */
	public void setSort(String value) {
		this.sort = Util.parseBoolean(value, false);
	}
	
	/**
	 * Returns defaultsort field
	 *
	 * @return	Default sort value
	 */
	public boolean getDefaultsort() {
		return defaultSort;
	}

	/**
	 * Stores defaultsort field
	 *
	 * @param	defaultSort	Default sort value
	 */
	public void setDefaultsort(boolean defaultSort) {
		this.defaultSort = defaultSort;
	}
	
	/**
	 * Stores defaultsort field
	 *
	 * @param	value	Default sort
	 */
	public void setDefaultsort(String value) {
		this.defaultSort = Util.parseBoolean(value, false);
	}
	
	/**
	 * Returns defaultsort field
	 *
	 * @return	Default sort value
	 */
	protected boolean isDefaultSorted() {
		return defaultSort;
	}
			
	/**
	 * Returns summary field
	 *
	 * @return	Summary value
	 */
	public String getSummary() {
		return summary;
	}
	
	/**
	 * Returns the total as a string according to the summary pattern on the column.
	 * @param	rowCount	number of rows displayed.
	 * @return String with the value of the pattern in summary column.
	 */
	protected String formatTotal(int rowCount) {
		return formatSummaryValue(rowCount, runningTotal);
	}

	/**
	 * Returns the subtotal as a string according to the summary pattern on the column.
	 * @param	rowCount	number of rows displayed.
	 * @return String with the value of the pattern in summary column.
	 */
	protected String formatSubtotal(int rowCount) {
		return formatSummaryValue(rowCount, runningSubtotal);
	}

	/**
	 * Returns the total as a string according to the summary pattern on the column.
	 * @param	rowCount	number of rows displayed.
	 * @param runningTotal running total for the summary passed in
	 * @return String with the value of the pattern in summary column.
	 */
	protected String formatSummaryValue(int rowCount, float runningTotal) {
		String value = "";
		if (summary != null) {
			value = summary;
			if (summary.indexOf(decode("")) != -1) {
				value = Util.replace(value, decode(""), format("" + (int) runningTotal, "", false));
			}
			if (summary.indexOf(decode("")) != -1) {
				value = Util.replace(value, decode(""), format("" + runningTotal, "", false));
			}
			if (summary.indexOf(decode("")) != -1) {
				value = Util.replace(value, decode(""), format("" + runningTotal / rowCount, "", false));
			}
			if (summary.indexOf(decode("")) != -1) {
				value = Util.replace(value, decode(""), format("" + runningTotal / rowCount, "", false));
			}
		}
		return value;
	}

	/**
	 * Returns true if the summary value has none of the checked place holders.
	 * @return	Boolean value indicating whether or not there are place holders to substitute.
	 */
	protected boolean hasNoSummaryPlaceholders() {
		if (summary != null) {
			if ((summary.indexOf(decode("")) != -1)
				|| (summary.indexOf(decode("")) != -1)
				|| (summary.indexOf(decode("")) != -1))
			return false;
		}
		return true;
	}
	
	/**
	 * Stores summary field
	 *
	 * @param	value	Summary value
	 */
	public void setSummary(String value) {
		this.summary = trimString(value);
	}
			
	/**
	 * Returns displaytype field
	 *
	 * @return	Display type value
	 */
	public String getDisplaytype() {
		return displayType;
	}
	
	/**
	 * Returns true if the column is readonly or otherwise not editable.
	 */
	protected boolean isNotEditable() {
		return (displayType.equals(decode("")) == true)
		            || (isReadOnly() == true);
	}
	
	/**
	 * Returns true if the column is readonly.
	 */
	protected boolean isReadOnly() {
		return (displayType.equals(decode("")) == true);
	}
					
	/**
	 * Stores displaytype field
	 *
	 * @param	value	Display type value
	 */
	public void setDisplaytype(String value) {	
		this.displayType = value;
	}
			
	/**
	 * Returns control break field
	 *
	 * @return	Control break value
	 */
	public boolean getControlbreak() {
		return controlBreak;
	}

	/**
	 * Stores control break
	 *
	 * @param	value	Control break value
	 */
	public void setControlbreak(String value) {
		this.controlBreak = Util.parseBoolean(value, false);
	}
	
	/**
	 * Stores control break
	 *
	 * @param	controlBreak	Control break value
	 */
	public void setControlbreak(boolean controlBreak) {
		this.controlBreak = controlBreak;
	}
	
	/**
	 * Gets column number
	 *
	 * @return		Column number
	 */
	public int getColumnNumber() {
	    return columnNumber;
	}
	
	/**
	 * Sets the column number
	 *
	 * @param		columnNumber		Column number
	 */
	protected void setColumnNumber(int columnNumber) {
	    this.columnNumber = columnNumber;
	}
	
	/**
	 * Formats string using format rule of column table
	 *
	 * @param			value				Object value
	 * @param			afterFormat			Text used by the hyperlink format
	 * @param			skipWrapperValue	Boolean flag
	 * @return		String value in new format 
	 *					
	 */
	public String format(Object value, String afterFormat, boolean skipWrapperValue) {
		
		// Handle null values
		if (value != null) {
				
			String output = value.toString().trim();
		
	        String localeFormat = format;
	        if(localeFormat.length()>0) {
	        	// Format output
	            if(format.equals(decode(""))) {
	            	output = output.toUpperCase();
	            } else if(format.equals(decode(""))) {
	            	output = output.toLowerCase();
	            } else if(format.equals(decode(""))) {
	            	output = capitalizeFirst(output);
	            } else if(format.equals(decode(""))) {
	            	output = formatTitlecase(output);
	            } else if(format.startsWith(decode("")))  {
		            output = formatCurrency(format, output);
	            } else if (format.startsWith(decode(""))) {
	                output=formatNumber(output);
	            } else if (format.startsWith(decode(""))) {
	                output=formatPercent(output);
	            } else if(format.equals(decode(""))) {
	            	output=formatOrdinal(output);
	            } else if(format.equals(decode(""))) {
	            	output = buildHyperlink(output, afterFormat, skipWrapperValue);
	            } else if (format.equals(decode(""))) {
		            output = formatSsn(output);
	            } else if (format.startsWith(decode(""))) {
		            output = formatDate(format, value);
	            } else if (this.isDefaultFormat()) {
	        		output = buildOptionalWrap(output, skipWrapperValue);
	            }
	        }
	        return output;
		} else {
			return null;	//return null for empty value
		}
	}
	
	/**
	 * Builds a text wrapper unless the raw value was requested
	 * 
	 * @param			contentValue					Cell value
	 * @param			skipWrapper						Return the value unchanged
	 * @return		String value in new format 
	 */
	private String buildOptionalWrap(String contentValue, boolean skipWrapper) {
		
		// honor the "raw" option
		if (skipWrapper)
			return contentValue;	
		
		StringBuffer textContent = new StringBuffer(150);
		
		if (contentValue.equalsIgnoreCase("")
				|| contentValue.equalsIgnoreCase("")
				|| contentValue.equalsIgnoreCase("")
				|| contentValue.equalsIgnoreCase(decode(""))
				|| contentValue.equalsIgnoreCase(decode("")))
		{
			textContent.append(decode(""));

			grid.appendCellStyle(textContent);
	        
     		textContent.append(decode(""));
       }
       else	
		{
			textContent.append(decode(""));

			grid.appendCellStyle(textContent);
			
			textContent.append(decode(""));
		}
		
		return textContent.toString();
	}
	
	
	/**
	 * Wraps the given cell HTML depending on the content value
	 * 
	 * @param			contentValue					Content value
	 * @param			cellHtml						Cell HTML
	 * @return		String value in new format 
	 */
	protected String buildCellHtml(String contentValue, String cellHtml) {
		StringBuffer textContent = new StringBuffer(150);
		
		if (contentValue.equalsIgnoreCase("")
				|| contentValue.equalsIgnoreCase("")
				|| contentValue.equalsIgnoreCase("")
				|| contentValue.equalsIgnoreCase(decode(""))
				|| contentValue.equalsIgnoreCase(decode("")))
		{
			textContent.append(decode(""));

			textContent.append(cellHtml);
        
			textContent.append(decode(""));
       }
       else	
		{
			textContent.append(decode(""));
			
			textContent.append(cellHtml);

			textContent.append(decode(""));
		}
		return textContent.toString();
	}
	
	
	/**
	 * If we are not applying formatting we still need to pass the raw value
	 * of the cell to the grid context.
	 *
	 * @param		value			Cell value
	 */
	protected void emitValue(Object value) {
		grid.getGridContext().setCellRawValue(value);
	}
	
	/**
	 * Renders formatted object according to column rule
	 *
	 * @param		request				HttpServletRequest
	 * @param		forDataFormat		Format for Data CellType
	 * @param		rowNumber			Row index
	 * @param		skipWrapperValue	Boolean flag
	 * @return	String represents value
	 */
	protected String renderCell(HttpServletRequest request, String forDataFormat, int rowNumber, boolean skipWrapperValue) {	
		return renderFormatted(true, forDataFormat, getCellValue(request, grid, rowNumber), skipWrapperValue);	// format is true
	}
	
	/**
	 * Renders object according to column rule
	 *
	 * @param		request				HttpServletRequest
	 * @param		value							Object value
	 * @param		doFormat					Format or not
	 * @param		dataFormat				Data format
	 * @param		skipWrapperValue	Boolean flag
	 * @return		String represents value
	 */
	protected String renderValue(HttpServletRequest request, Object value, boolean doFormat, String dataFormat, 
									int rowNumber, boolean skipWrapperValue) {
	
		Object data = value;
		
		if(getDatamap() != null) {
			DataMapTag dm = (DataMapTag) request.getAttribute(getDatamap());
			if(dm != null) {
				Object newData = dm.getMappedValue(data == null ? decode("") : data.toString());
				if(newData != null)
					data = newData;
			}
		}

		return renderFormatted(doFormat, dataFormat, data, skipWrapperValue);
	}	
	
	/**
	 * Renders formatted object according to column rule
	 *
	 * @param		formatted			Format or not
	 * @param		dataFormat		Data format
	 * @param		data		    data object
	 * @param		skipWrapperValue	Boolean flag
	 * @return		String represents value
	 */
	protected String renderFormatted(boolean formatted, String dataFormat, Object data, boolean skipWrapperValue) {
	        String value;
    	
	        if(formatted)
			    value = format(data, dataFormat, skipWrapperValue);
	        else
	            value = data == null ? null : data.toString();
            
	        // in export mode, the value of a selected row is passed through unfiltered
	        if (grid.getBuildcsv())
	        {
	            if (grid.getGridContext().isSelected() == false)
	            {
	                value = grid.filterTags(value); 
	            }
	        }
	        else {
	            value = grid.filterTags(value);
	        }
	        
	        if (value != null) {
		        value = value.trim();
	        }
	        
	        return value;
	}
		
	/**
	 * Lower-cases the value and capitalizes its first character
	 *
	 * @param		value									String value
	 * @return		String written to grid
	 */
	private String capitalizeFirst(String value) {
		if(value == null || value.length() == 0)
			return value;
	
		value = value.toLowerCase();
		return value.substring(0, 1).toUpperCase() + value.substring(1);
	}

	/**
	 * Formats the value in title case
	 *
	 * @param		value									String value
	 * @return		String written to grid
	 */
	private String formatTitlecase(String value) {
		TitlecaseTag titlecaseTag = new TitlecaseTag();
		return titlecaseTag.toTitlecase(value);
	}

	/**
	 * Formats currency output
	 *
	 * @param		formatString		Format string, decimal digits follow the colon
	 * @param		output					String value
	 * @return		String written to grid
	 */
	private String formatCurrency(String formatString, String output) {
            
        String decimaldigits = "";
        int decimalPart = formatString.indexOf(':');
        if (decimalPart != -1)
        	decimaldigits = formatString.substring(decimalPart+1);
            
		CurrencyFormatter cf = new CurrencyFormatter();
		cf.setDecimaldigits(decimaldigits);
		cf.setUsecolor(false);
		cf.setLocale(grid.getLocale());
		return cf.format(output);
	}
	
    /**
     * formats a number with the number of decimaldigits specified.
     * @param output value to format
     * @return formatted value
     */
    private String formatNumber(String output) {
		
		if (output.length() == 0)
			return output;
		
	    String localeFormat = format;
	    
		if(format.equals(decode(""))) {
			localeFormat = decode("");
			return Formatters.getInstance().getNumberFormatter(localeFormat, grid.getLocale()).format(output);
	    } else if(format.startsWith(decode(""))) {
	    	StringBuffer decimaldigits = new StringBuffer(25);
	    	int digits = Util.parseInt(format.substring(8),0);
			for(int loop = 0 ; loop < digits; loop++) {
				if(loop == 0)
				    decimaldigits.append('.');
				decimaldigits.append('0');
			}
		    localeFormat = "" + decimaldigits.toString() + "";
	         
	    }
	    
		return Formatters.getInstance().getNumberFormatter(localeFormat, grid.getLocale()).format(output);	
	}

		
    /**
     * formats a percentage using the pattern given after the format prefix.
     * @param output value to format
     * @return formatted value
     */
    private String formatPercent(String output) {
		
		if (output.length() == 0)
			return output;
		
	    String localeFormat = format;
	    
		if(format.equals(decode(""))) {
			localeFormat = "";
			return Formatters.getInstance().getNumberFormatter(localeFormat, grid.getLocale()).format(output);
	    } else if(format.startsWith(decode(""))){
	    	String decimaldigits = "" + format.substring(7);
		    localeFormat = "" + decimaldigits;
	    }
	    return Formatters.getInstance().getNumberFormatter(localeFormat, grid.getLocale()).format(output);	
	}
	
	/**
	 * Appends an ordinal suffix to an integer value; other values are returned unchanged
	 *
	 * @param		value									String value
	 * @return		String written to grid
	 */
	private String formatOrdinal(String value) {
		try {
			int number = Integer.parseInt(value);
			String suffix = "";
			if (number >= 21 && number % 100 / 10 != 1) {
				// from 21 on the suffix follows the last digit, except in the teens of each hundred
				char lastDigit = value.charAt(value.length() - 1);
				if (lastDigit == '1') {
					suffix = decode("");
				} else if (lastDigit == '2') {
					suffix = decode("");
				} else if (lastDigit == '3') {
					suffix = decode("");
				} else if (lastDigit == '0' || (lastDigit >= '4' && lastDigit <= '9')) {
					suffix = decode("");
				}
			} else if (number == 1) {
				suffix = decode("");
			} else if (number == 2) {
				suffix = decode("");
			} else if (number == 3) {
				suffix = decode("");
			} else if (number >= 4) {
				suffix = decode("");
			}
			return value + suffix;
		} catch (NumberFormatException e) {
			return value;
		}
	}

	/**
	 * Formats Social ID value
	 *
	 * @param		value									String SSN ID
	 * @return		String written to grid
	 */
	private String formatSsn(String value) {
		
		if (value.length() == 0)
			return value;
		
		SSNFormatter sf = new SSNFormatter();
		return sf.format(value);
	}
	
	/**
	 * Formats hyperlink
	 *
	 * @param		url					Link
	 * @param		text				Text
	 * @param		skipWrapperValue	Boolean flag
	 * @return		String written to grid
	 */
	private String buildHyperlink(String url, String text, boolean skipWrapperValue) {
		
		if (skipWrapperValue)
			return url;
			
		StringBuffer textContent = new StringBuffer(100);
	
		textContent.append(decode(""));

		textContent.append(trimOrNull(text));	// link name shown to user
		
		textContent.append(decode(""));
		textContent.append(url);
		
		textContent.append(decode(""));
		textContent.append(url);
		
		textContent.append(decode(""));
		
		return textContent.toString();
	}
	
	/**
	 * Formats a date value using the output mask after the colon of the format
	 *
	 * @param		format									Format string
	 * @param		value									Object value
	 * @return		String written to grid
	 */
	private String formatDate(String format, Object value) {
	
		int colon = format.indexOf(':');
		if (colon == -1) // improper format string supplied by dev
			return value.toString();
			
	    String inFormat = "";
		String outFormat = format.substring(colon + 1);
		SimpleDateFormat sdf = null;
		DateFormatter df = null;
		
		try {
            if (value instanceof Timestamp) {
			    Date date = new Date(((Timestamp) value).getTime());
            	if (grid.getLocale() == null) {
            		sdf = new SimpleDateFormat(outFormat);
            	} else {
            		sdf = new SimpleDateFormat(outFormat, grid.getLocale());
            	}
			    return sdf.format(date);
            }  			
            if (value instanceof Date) {
				if (grid.getLocale() == null) {
            		sdf = new SimpleDateFormat(outFormat);
            	} else {
            		sdf = new SimpleDateFormat(outFormat, grid.getLocale());
            	}
			    return sdf.format(((Date)value));
            }
            // they are either a string format instructions OR they used the legacy format to indicate
            // that the number of seconds or milliseconds is being passed in.
			if (datafieldformat != null) {
				if (datafieldformat.startsWith(decode("")) == true) {
					// if they are using a string format in dataFieldFormat
					int inFormatPart = datafieldformat.indexOf(':');
					if (inFormatPart != -1) {
						inFormat = datafieldformat.substring(inFormatPart + 1);
						df = new DateFormatter();
		    			df.setLocale(grid.getLocale());   
						df.setInformat(inFormat);
						df.setOutformat(outFormat);
				    	return df.format(value.toString());
				    }
					return value.toString();
				} else if ((datafieldformat != null) && (datafieldformat.equals(decode("")) == true)) {
					// the value is a number of milliseconds since epoch
					long longDate = (long) Util.parseDouble(value.toString(), -1);
					if (longDate == -1) // not a number
						return value.toString();
					Date date = new Date(longDate);
							if (grid.getLocale() == null) {
								sdf = new SimpleDateFormat(outFormat);
							} else {
								sdf = new SimpleDateFormat(outFormat, grid.getLocale());
							}
					return sdf.format(date);
				} else if ((datafieldformat != null) && (datafieldformat.toLowerCase().equals(decode("")) == true)) {
					// the value is a number of seconds since epoch
					long longDate = (long) Util.parseDouble(value.toString(), -1);
					if (longDate == -1) // not a number
						return value.toString();
					Date date = new Date((longDate * 1000));
							if (grid.getLocale() == null) {
								sdf = new SimpleDateFormat(outFormat);
							} else {
								sdf = new SimpleDateFormat(outFormat, grid.getLocale());
							}
					return sdf.format(date);
				} else {  // the developer put gibberish or incorrect formats in the format tag of columns
					return value.toString(); 	
				}
			} else {  // they need to supply properly format dataformat strings
				return value.toString(); 	
			}
		} catch (Exception e) {
			return value.toString();
		}
	}
	
	/**
	 * Starts the tag.
	 *
	 * @return TagSupport.SKIP_BODY;
	 */
	public int doStartTag() throws JspException {
		super.doStartTag();
		columnsTag = (ColumnsTag) TagSupport.findAncestorWithClass(this, (columnsTagClass == null) ? (columnsTagClass = loadClass(decode(""))) : columnsTagClass);
		if (columnsTag == null) {
			release();
			DotJError error = new DotJError(decode(""), this);
			throw new SyntaxException(error.toString());
		}

		grid = (Grid)TagSupport.findAncestorWithClass(this, (gridClass == null) ? (gridClass = loadClass(decode(""))) : gridClass);
		if (grid == null) {
			release();
			DotJError error = new DotJError(decode(""), this);
			throw new SyntaxException(error.toString());
		}
		
	  _context = grid.getGridContext();
	   
		editModeTag = null;

		return TagSupport.SKIP_BODY;
	}
	
	/**
	 * Ends the tag.
	 *
	 * @return TagSupport.EVAL_PAGE;
	 */
	public int doEndTag() throws JspException {
		if (super.doEndTag() != TagSupport.EVAL_PAGE)
			return TagSupport.EVAL_PAGE;
        
		// Verify the columns parameters
		if (grid.getGridContext().getRowNumber() == 0) {
			String checkFormat = format;
			int colon = checkFormat.indexOf(':');
			if (colon != -1)
				checkFormat = checkFormat.substring(0, colon);
			
			Util.isValid(new String[] { "", decode(""), decode(""), decode(""), decode(""), decode(""), 
			                            decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode("") },
			                            decode(""), checkFormat, true, this);
			                             
			String checkDataFormatType = datafieldformat;                                
			if (checkDataFormatType != null) {
				int typeColon = checkDataFormatType.indexOf(':');
				if (typeColon != -1)
					checkDataFormatType = checkDataFormatType.substring(0, typeColon);
			}

			Util.isValid(new String[] { "", decode(""), 
			                            decode(""), decode("")},
			                            decode(""), checkDataFormatType, true, this);
			                            
			Util.isValid(new String[] { decode(""),decode(""), decode("")},
			                            decode(""), displayType, true, this);
			
			if ((keyfield == true) && (editModeTag != null)) {
			    if (isNotEditable()) {
					DotJError error = new DotJError(decode(""), this);
					error.addError(decode(""), getDatafield());
					release();
					throw new SyntaxException(error.toString());
			    }
			}
			
			if (isReadOnly() && editModeTag != null) {
                if (isNotEditable()) {
					DotJError error = new DotJError(decode(""), this);
					error.addError(decode(""), getDatafield());
					release();
					throw new SyntaxException(error.toString());
                }
			}
		}
		
		return TagSupport.EVAL_PAGE;
	}
	
    protected static void appendNowrap(ColumnsTag ct, StringBuffer sb) {
        if (ct == null) return;
        if (ct.getNowrap() || !ct.getTextoverflow().equals(decode("")) )
            sb.append(decode(""));
    } 
    
    protected static void appendNowrapEnd(ColumnsTag ct, StringBuffer sb) {
        if (ct == null) return;
        if (ct.getNowrap() || !ct.getTextoverflow().equals(decode("")) )
            sb.append(decode(""));
    } 
        

	/**
	 * Builds cell value
	 *
	 * @param		grid					Grid options
	 * @param		cols					Column set given by user
	 * @param		col						Column option
	 * @param		colNum				Column index
	 * @param		cellData			String cell value
	 * @return		String cell value with defined format
	 */
	protected static String buildCell(Grid grid, ColumnsTag cols, ColumnTag col, int colNum, String cellData) {
		
		StringBuffer cellHtml = new StringBuffer(75);

			boolean isBold = grid.isBoldCell(col, colNum);
        
		if (col == null) {
    		if (colNum == 1) {
			    cellHtml.append(grid.gridState.boldFirstColPrefix);
			}	
		} else {				   
			if (isBold) {                             // wrap row label cell with opening bold tag
			    cellHtml.append(grid.gridState.boldFirstColPrefix);
			}
		}
		
		appendNowrap(cols, cellHtml);
		
		cellHtml.append(cellData);
		
		appendNowrapEnd(cols, cellHtml);
				                            
		if (col == null) {
    		if (colNum == 1)
			    cellHtml.append(grid.gridState.boldFirstColSuffix);
		} else {				
		                        
			if (isBold) {                               // wrap any other bold cell with closing bold tag
			                                            
				cellHtml.append(grid.gridState.boldFirstColSuffix);			
			}
		}		
		
		return cellHtml.toString();
	}
	
	/**
	 * Builds header
	 *
	 * @param		grid					Grid option
	 * @param		headerHtmlValue		Header content
	 * @param		width					Width
	 * @param		align					Aligment
	 * @param		className				Class name
	 * @return		String of header value
	 */
	protected static String buildHeader(Grid grid, String headerHtmlValue, String width, String align, String className) {

		StringBuffer headerHtml = new StringBuffer(100);
		
		headerHtml.append(decode(""));
		headerHtml.append(decode(""));
		headerHtml.append(decode(""));

		grid.appendCellStyle(headerHtml);

		headerHtml.append("");
        
        if (!grid.columns.getTextoverflow().equals(decode("")) )
            className = className + " " + grid.getOverflowStyle();
            
		grid.getSimpleKeyValue(headerHtml, decode(""), trimNullable(className));
    
 		grid.getSimpleKeyValue(headerHtml, decode(""), decode(""));
        
		grid.getSimpleKeyValue(headerHtml, decode(""), align);
		
		grid.getSimpleKeyValue(headerHtml, decode(""), width);    	
    
		headerHtml.append("");
		
		headerHtml.append(headerHtmlValue);
	   	   
		headerHtml.append(decode(""));

		return headerHtml.toString();
	}
    
	/**
	 * Returns value of cell
	 *
	 * @param		request			Servlet Request
	 * @param		grid				Grid option
	 * @param		rowNumber		Row index
	 * @return		Object value
	 */
	protected Object getCellValue(HttpServletRequest request, Grid grid, int rowNumber) {
		return getCellValueForField(request, grid, rowNumber, getDatafield());	
	}
	
	/**
	 * Returns value of cell for chosen col
	 *
	 * @param		request			Servlet Request
	 * @param		grid				Grid option
	 * @param		field     col to get
	 * @param		rowNumber		Row index
	 * @return		Object value
	 */
	protected Object getCellValueForField(HttpServletRequest request, Grid grid, int rowNumber, String field) {
		Object value = grid.getCell(rowNumber, field, true);
		
		if(getDatamap() != null) {
			DataMapTag dm = (DataMapTag) request.getAttribute(getDatamap());
			if(dm != null) {
				Object newValue = dm.getMappedValue(value == null ? decode("") : value.toString());
				if(newValue != null)
					value = newValue;
			}
		}
		return value;
	}
	
	/**
	 * Returns value of data
	 *
	 * @param		request			Servlet Request
	 * @param		data				String Value
	 * @return		String value
	 */
	protected String mapDataValue(HttpServletRequest request, String data) {
		if(getDatamap() != null) {
			DataMapTag dm = (DataMapTag) request.getAttribute(getDatamap());
			if(dm != null) {
				Object newData = dm.getMappedValue(data == null ? decode("") : data);
				if(newData != null)
					data = newData.toString();
			}
		}
		return data;
	}
	
	/**
	 * Sets Edit Mode Tag
	 *
	 * @param		editModeTag		Edit Mode Tag
	 */
	protected void setEditMode(EditModeTag editModeTag) {
		this.editModeTag = editModeTag;
	}
	
	/**
	 * Builds class name for a row
	 *
	 * @param			grid		Grid option
	 * @return		String class name of row
	 */
	protected String getRowClassName(Grid grid) {
		GridContext _context = grid.getGridContext();
		return (_context.isSelected() == true)? _context.getRowStyleClass() : 
				(getClassName() == null)?_context.getRowStyleClass() : getClassName();
	}
	
	/**
	 * Resolves the class name for the content of a cell
	 *
	 * @param			styleClass		Class name of the cell
	 * @return		String class name of the cell, or of the row when the cell has none
	 */
	protected String resolveStyleClass(String styleClass) {
		return (styleClass == null) ? getRowClassName(grid) : styleClass;
	}
	
	/**
	 * Returns Edit Mode Tag object
	 *
	 * @return		Edit Mode Tag
	 */
	protected EditModeTag getEditMode() {
		return editModeTag;
	}
	
	/**
	 * Adds summary
	 *
	 * @param	ct		Column Tag
	 * @param	o			Object value
	 */
	protected void addSummary(ColumnTag ct, Object o) {
		// Handle null summaries
		if (getSummary() == null)
			return;

		// Handle summaries with length zero
		if (getSummary().length() <= 0)
			return;
		
		// this placeholder adds one per row
		if (getSummary().indexOf(decode("")) != -1) {
			ct.runningTotal ++;	
			ct.runningSubtotal ++;
			return;	
		}
		// nothing to add up without one of the value placeholders
		if (getSummary().indexOf(decode("")) == -1) {
			if (getSummary().indexOf(decode("")) == -1) {
				if (getSummary().indexOf(decode("")) == -1) {
					return;
				}	
			}
		}
		
		if(grid.getGridContext().isRowKeyed() && !(grid.getGridContext().isRowVisible()))
	        return;
			
		try {
			String parsedCell = o == null ? null : o.toString();
			if (parsedCell != null) {
			    if (parsedCell.trim().length() == 0) {
		            return;
		        }
			} else {
				return;
			}
				// Increment the running total
				ct.runningTotal += Float.parseFloat(parsedCell);
				ct.runningSubtotal += Float.parseFloat(parsedCell);
	    } catch (NumberFormatException e) {
  	    
	    }
	}
	
	/**
	 * Subtracts summary
	 *
	 * @param	ct		Column Tag
	 * @param	o			Object value
	 */
	protected void subtractSummary(ColumnTag ct, Object o) {
		// Handle null summaries
		if (getSummary() == null)
			return;

		// Handle summaries with length zero
		if (getSummary().length() <= 0)
			return;
		
		// this placeholder subtracts one per row
		if (getSummary().indexOf(decode("")) != -1) {
			ct.runningTotal --;	
			ct.runningSubtotal --;
			return;	
		}
		if (getSummary().indexOf(decode("")) == -1) {
			if (getSummary().indexOf(decode("")) == -1) {
				if (getSummary().indexOf(decode("")) == -1) {
					return;
				}
			}
		}
		
		if(grid.getGridContext().isRowKeyed() && !(grid.getGridContext().isRowVisible()))
	        return;
			
		try {
			String parsedCell = o == null ? null : o.toString();
			if (parsedCell != null) {
			    if (parsedCell.trim().length() == 0) {
		            return;
		        }
			} else {
				return;
			}
				// Decrement the running total
				ct.runningTotal -= Float.parseFloat(parsedCell);
				ct.runningSubtotal -= Float.parseFloat(parsedCell);
	    } catch (NumberFormatException e) {
  	    
	    }
	}
	
	/**
	 * Returns the trimmed value from a String or null;
	 *
	 * @param	value	The String to trim
	 */
	protected String trimOrNull(String value) {
		if (value == null) {
			return value;
		} else {
			return value.trim();
		}
	}
	
	/**
	 * Trims nullable values.
	 * @param contentValue String to trim
	 */
	protected static String trimNullable(String contentValue) {
		if (contentValue == null) {
			return contentValue;
		} else {
			return contentValue.trim();
		}
	}
    
    static Class loadClass(String s) {
        try {
            return Class.forName(s);
        } catch(ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    private static String decode(String s) {
        char[] chars = s.toCharArray();
        int length = chars.length;
        int i = 0;
        // strings longer than one character are bounds-checked before the first character
        boolean check = length > 1;
        while (true) {
            if (check) {
                if (i >= length) {
                    return new String(chars);
                }
                check = false;
                continue;
            }
            int key;
            switch (i % 5) {
                case 0:
                    key = 113;
                    break;
                case 1:
                    key = 118;
                    break;
                case 2:
                    key = 64;
                    break;
                case 3:
                    key = 33;
                    break;
                default:
                    key = 74;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
            i++;
            check = true;
        }
    }
}
