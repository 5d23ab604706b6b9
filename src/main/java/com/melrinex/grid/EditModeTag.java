package com.melrinex.grid;

import com.melrinex.base.BaseTag;
import com.melrinex.base.DotJError;
import com.melrinex.exception.SyntaxException;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * This is a placeholder tag which will be pulled out of a body context by the
 * enclosing data-centric column (DataColumnTag or HyperlinkColumnTag). 
 * 
 */
public class EditModeTag extends BaseTag {
    /** tag body is accumulated here */
    private String      content         = "";
    /** related "parent" tag */
    private ColumnTag   columnTag       = null;
    /** enclosing grid tag */
    private Grid        grid            = null;
    /** current data value */
    private Object      value           = null;

    /**
     * Constructor.
     */
    public EditModeTag() {
        content     = "";
        columnTag   = null;
        grid        = null;
        value       = null;
    }

    /**
     * Constructor for prototype instance.
     */
    protected EditModeTag(EditModeTag prototype) {
        super(prototype);
        content     = prototype.content;
        grid        = prototype.grid;
        value       = prototype.value;
    }

    /**
     * Releases all members and prepares tag for reuse.
     */
    public void release() {
        super.release();
        
        content     = "";
        columnTag   = null;
        grid        = null;
        value       = null;
    }

    /**
     * Returns the edit mode content string
     * 
     * @return content string
     */
    protected String getEditContent() {
        return content;
    }

    /**
     * Returns the owning grid.
     * 
     * @return grid
     */
    public Grid getGrid() {
        return grid;
    }

    /**
     * Returns the internal grid state.
     * 
     * @return grid state
     */
    public Grid$GridState getGridState() {
        return grid.gridState;
    }

    /**
     * Returns external access GridContext.
     * 
     * @return grid context
     */
    public GridContext getGridContext() {
        return grid.getGridContext();
    }

    /**
     * Returns the current data value.
     * 
     * @return value
     */
    protected Object getValue() {
        return value;
    }

    /**
     * Sets current data value for edit mode access.
     * 
     * @param obj value
     */
    protected void setValue(Object obj) {
        value = obj;
    }

    /**
     * Returns datafield name.
     * 
     * @return datafield
     */
    public String getDatafield() {
        return columnTag.getDatafield();
    }

    /**
     * Accesses the cell renderer of the column.
     * 
     * @param  dataFormat data format passed to the column's formatter
     * @param  rowNumber current row
     * @param  skipWrapper true to skip the column's wrapper markup
     * 
     * @return rendered value as string
     */
    public String getFormattedCellValue(String dataFormat, int rowNumber, boolean skipWrapper) {
        return columnTag.renderCell(request, dataFormat, rowNumber, skipWrapper);
    }

    /**
     * Maps a value through the column's data map.
     * 
     * @param value value to map
     * @return mapped value
     */
    public String getDataMapNewValue(String value) {
        return columnTag.mapDataValue(request, value);
    }

    /**
     * Locates the enclosing column and grid; the body is evaluated only
     * when the grid is in edit mode and the current row is selected.
     * 
     * @return EVAL_BODY_BUFFERED or SKIP_BODY
     * @exception JspException
     */
    public int doStartTag() throws JspException {

        super.doStartTag();

        columnTag = (ColumnTag)TagSupport.findAncestorWithClass(this, dataColumnTagClass != null ? dataColumnTagClass : (dataColumnTagClass = classForName(decodeString18(""))));
        if (columnTag == null) {
            columnTag = (ColumnTag)TagSupport.findAncestorWithClass(this, hyperlinkColumnTagClass != null ? hyperlinkColumnTagClass : (hyperlinkColumnTagClass = classForName(decodeString18(""))));
            if (columnTag == null) {
                release();
                DotJError err = new DotJError(decodeString18(""), this);
                throw new SyntaxException(err.toString());
            }
        }
        grid = (Grid)TagSupport.findAncestorWithClass(this, gridClass != null ? gridClass : (gridClass = classForName(decodeString18(""))));
        if (grid.isEditable() && grid.getGridContext().isSelected()) {
            return EVAL_BODY_BUFFERED;
        } else {
            return SKIP_BODY;
        }

    }

    /**
     * Writes the content and registers a copy of this tag with the column.
     * Called after body is processed.
     * 
     * @return EVAL_PAGE
     * @exception JspException
     */
    public int doEndTag() throws JspException {
        if (!checkLicense()) {
            return EVAL_PAGE;
        }

        try {

            // body content, when present, replaces the content

            if (getBodyContent() != null && getBodyContent().getString() != null) {
                content = getBodyContent().getString();
            }
            pageContext.getOut().println(content);

            EditModeTag edit = new EditModeTag(this);
            columnTag.setEditMode(edit);

            return EVAL_PAGE;

        }
        catch (Exception e) {
            DotJError err = new DotJError(e, e.getMessage(), this);
            release();
            throw new JspException(err.toString());
        }

    }


    // cached ancestor classes
    static Class dataColumnTagClass, hyperlinkColumnTagClass, gridClass;
    
    /*
     * Loads a class by name.
     */
    static Class classForName(String s)
	{
	   try {
            return Class.forName(s);
        }
	   catch(ClassNotFoundException classnotfoundexception)
       {
	      throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(classnotfoundexception);
	    }
	}


	// XOR-decodes an obfuscated string with a five-character key
	private static String decodeString18(String param) {
	    char result[] = param.toCharArray();
	    int len = result.length;
	    int step = 0;
	    do {
	      int keyChar;
	      switch (step % 5) {
	        case 0:
	          keyChar = 107;
	          break;
	        case 1:
	          keyChar = 47;
	          break;
	        case 2:
	          keyChar = 92;
	          break;
	        case 3:
	          keyChar = 26;
	          break;
	        default:
	          keyChar = 21;
	      }
	      result[step] = (char)(result[step] ^ keyChar);
	      step++;
	    } while (step < len);

	    return new String(result);
	  }

}
