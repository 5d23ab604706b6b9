package com.melrinex.grid;

import com.melrinex.util.Sniffer;

import javax.servlet.http.HttpServletRequest;

/**
 * Class that stores all the non-serializable state variables
 * that are used by the Grid while it renders. 
 *
 */
public class Grid$GridState {
	/** owning grid tag*/
	private final Grid ownerGrid;

    /** grid whose layout attributes are interpreted */
	private Grid grid;
	
    /** Cached client device type. */
    public Sniffer browser;

    /** Total columns. */
    public int cols;
    
    /** Buffered output area. */
    public StringBuffer output;

    /** Set if any control breaks are present. */
    public boolean anyControlBreaks;

    /** Set when row is written. */
    public boolean rowOn;

    /** Set to true if the footer is shown. */
    public boolean showFooter;

    /** BoldFirstCols prefix. */
    public String boldFirstColPrefix;

    /** BoldFirstCols suffix. */
    public String boldFirstColSuffix;

    /** Set if any new row is present. */
    public boolean anyNewRow;

    /** Set when the grid defines a non-empty scroll width. */
    public boolean supportHorizontalScrolling;

    /** Set when the grid defines a non-empty scroll height, is
     * scrollable and has rows. */
    public boolean supportVerticalScrolling;

    /** Set when the layout attribute overrides vertical scrolling
     * while a scroll height is defined. */
    public boolean overrideVertical;

    private Grid$GridState(Grid owner) {
    	ownerGrid = owner;
        browser             = null;
        cols                = 0;
        output              = null;
        anyControlBreaks    = false;
        rowOn               = false;
        showFooter          = false;
        boldFirstColPrefix  = "";
        boldFirstColSuffix  = "";
        anyNewRow           = false;
        supportHorizontalScrolling  = false;
        supportVerticalScrolling    = false;
        overrideVertical    = false;
    }

    /**
     * Constructor with browser saved.
     * 
     */
    protected Grid$GridState(Grid owner, Grid grid, HttpServletRequest request, int capacity) {
    	ownerGrid = owner;
        browser             = null;
        cols                = 0;
        output              = null;
        anyControlBreaks    = false;
        rowOn               = false;
        showFooter          = false;
        boldFirstColPrefix  = "";
        boldFirstColSuffix  = "";
        anyNewRow           = false;
        supportHorizontalScrolling  = false;
        supportVerticalScrolling    = false;
        overrideVertical    = false;

    	this.grid = grid;
    	
        browser = new Sniffer(request);
        output = new StringBuffer(capacity);

        // Interpret grid layout attributes and set internal variables

        if (Grid.getScrollWidth(grid) != null && Grid.getScrollWidth(grid).trim().length() > 0) {
            supportHorizontalScrolling = true;
        }
        if (Grid.getScrollHeight(grid) != null && Grid.getScrollHeight(grid).trim().length() > 0) {
            if (Grid.isScrollable(grid) && grid.getRowCount() > 0) {
                supportVerticalScrolling = true;
            }
        }
    }

    /**
     * Updates the scrolling flags for the given layout attribute.
     * 
     */
    protected void updateScrolling(String layoutAttribute) {
        if (supportVerticalScrolling && decodeString("").equalsIgnoreCase(layoutAttribute)) {
            supportVerticalScrolling = false;
        }
        if (decodeString("").equalsIgnoreCase(layoutAttribute)) {
            if (Grid.getScrollHeight(grid) != null && Grid.getScrollHeight(grid).trim().length() > 0) {
                overrideVertical = true;
            }
        }
    }

	// XOR-decodes an obfuscated string with a five-character key
	private static String decodeString(String param) {
	    char result[] = param.toCharArray();
	    int len = result.length;
	    int step = 0;
	    do {
	      int keyChar;
	      switch (step % 5) {
	        case 0:
	          keyChar = 86;
	          break;
	        case 1:
	          keyChar = 92;
	          break;
	        case 2:
	          keyChar = 13;
	          break;
	        case 3:
	          keyChar = 44;
	          break;
	        default:
	          keyChar = 25;
	      }
	      result[step] = (char)(result[step] ^ keyChar);
	      step++;
	    } while (step < len);

	    return new String(result);
	  }
}
