/*
 * Renders one grid row for each evaluation of the tag body and appends its markup to the enclosing
 * grid's shared output buffer. doStartTag finds the ancestor Grid and throws if there is none. On
 * row number 0 it hands the grid a copy of this tag's settings, and it may publish the grid
 * context under var. doEndTag validates attributes and builds the selection message only on row 0.
 * It then writes the row's opening markup, selector cell, row cells, buffered body and closing
 * markup, and records the row's selectable flag and id as row state.
 */
package com.melrinex.grid;

import com.melrinex.base.BaseTag;
import com.melrinex.base.DotJError;
import com.melrinex.base.SerializedProperties;
import com.melrinex.base.Util;
import com.melrinex.exception.SyntaxException;

import java.util.Collection;
import java.util.Iterator;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTag;
import javax.servlet.jsp.tagext.TagSupport;

public class ColumnsTag extends BaseTag {
    /**
     * Public option values for textoverflow, layout, listing and breaktype; doEndTag passes masked
     * literals of its own to Util.isValid rather than these fields.
     */
    public final static String OVERFLOW_NONE = "";
    public final static String OVERFLOW_CLIP = "";
    public final static String OVERFLOW_ELLIPSES = "";
    public final static String LAYOUT_AUTO = "";
    public final static String LAYOUT_FIXED = "";
    public final static String LISTING_AUTO = "";
    public final static String LISTING_MANUAL = "";
    public final static String BREAK_TYPE_NONE = "";
    public final static String BREAK_TYPE_SIMPLE = "";
    public final static String BREAK_TYPE_RUNNING_TOTAL = "";
    public final static String BREAK_TYPE_SUBTOTAL = "";

    /**
     * Defaults are masked literals, and release restores the same ones, so a reused tag instance
     * starts from its defaults again.
     */
    private String layout = decodeString("");
    private String listing = decodeString("");
    private String breaktype = decodeString("");
    private boolean showselectorcolumn = true;
    /**
     * Set in doEndTag only when the row number is 0; later rows append whatever the field still
     * holds, which is null after release.
     */
    private String safeContent = null;
    private boolean nowrap = false;
    /**
     * The enclosing Grid, found in doStartTag; doEndTag dereferences it, so doStartTag must run
     * first.
     */
    private Grid grid = null;
    private String onclick = null;
    private String var = null;
    private String textoverflow = decodeString("");

    public ColumnsTag( ) {
    }

    /**
     * Copies all ten attribute fields, including the current grid reference, so the grid keeps a
     * snapshot that later setter calls or release on this instance do not alter.
     */
    private ColumnsTag(ColumnsTag ct ) {
        this.layout = ct.layout;
        this.listing = ct.listing;
        this.breaktype = ct.breaktype;
        this.showselectorcolumn = ct.showselectorcolumn;
        this.safeContent = ct.safeContent;
        this.nowrap = ct.nowrap;
        this.grid = ct.grid;
        this.onclick = ct.onclick;
        this.var = ct.var;
        this.textoverflow = ct.textoverflow;
    }

    /**
     * Also called before throwing in doStartTag and doEndTag, so a failed tag leaves no grid
     * reference or attribute values behind.
     */
    public void release() {
        super.release();
        this.layout = decodeString("");
        this.listing = decodeString("");
        this.breaktype = decodeString("");
        this.showselectorcolumn = true;
        this.safeContent = null;
        this.nowrap = false;
        this.grid = null;
        this.onclick = null;
        this.var = null;
        this.textoverflow = decodeString("");
    }

    public String getLayout() {
        return layout;
    }

    public boolean isFixedLayout() {
        // Calling equals on the literal lets a null layout give false instead of throwing.
        return decodeString("").equals(layout);
    }

    public void setLayout(String layout) {
        // Passes the value through safeString, unlike setOnclick and setTextoverflow, which store
        // the raw value.
        this.layout = safeString(layout);
    }

    public String getListing() {
        return listing;
    }

    public void setListing(String listing) {
        this.listing = safeString(listing);
    }

    public String getBreaktype() {
        return this.breaktype;
    }

    public void setBreaktype(String breaktype) {
        this.breaktype = safeString(breaktype);
    }

    public String getOnclick() {
        return onclick;
    }

    public void setOnclick(String onclick) {
        this.onclick = onclick;
    }

    public boolean getShowselectorcolumn() {
        return showselectorcolumn;
    }

    public void setShowselectorcolumn(boolean showselectorcolumn) {
        this.showselectorcolumn = showselectorcolumn;
    }

    public void setShowselectorcolumn(String showselectorcolumn) {
        // String form for JSP attributes; true is passed as the second argument, matching the
        // field default.
        this.showselectorcolumn = Util.parseBoolean(showselectorcolumn, true);
    }

    public boolean getNowrap() {
        return nowrap;
    }

    public void setNowrap(boolean nowrap) {
        this.nowrap = nowrap;
    }

    public void setNowrap(String nowrap) {
        // False is passed as the second argument, matching the field default.
        this.nowrap = Util.parseBoolean(nowrap, false);
    }

    public String getTextoverflow() {
        return textoverflow;
    }

    public void setTextoverflow(String textoverflow) {
        this.textoverflow = textoverflow;
    }

    public String getVar() {
        return var;
    }

    public void setVar(String var) {
        this.var = var;
    }

    public int doStartTag() throws JspException {
        super.doStartTag();
        // gridClass is resolved from a masked class name on first use and cached in the static
        // field; findAncestorWithClass returns the nearest enclosing tag of that class.
        grid = (Grid)TagSupport.findAncestorWithClass(this,
            gridClass == null ?
                gridClass = classForName(decodeString("")) :
                    gridClass);
        // Without an enclosing grid the row cannot render, so fields are reset before the
        // SyntaxException is thrown.
        if (grid == null) {
            this.release();
            DotJError err = new DotJError(decodeString(""), this);
            throw new SyntaxException(err.toString());
        }
        // Only on row 0 does the grid receive a copy of the settings, so attribute values given on
        // later iterations do not reach the grid's stored copy.
        if (grid.getGridContext().getRowNumber() == 0) {
            ColumnsTag ct = new ColumnsTag(this);
            grid.setColumnsTag(ct);
        }
        // pageContext.setAttribute with two arguments stores the grid context in page scope.
        if (var != null)
            pageContext.setAttribute(var, grid.getGridContext());
        // Buffers the body so that doEndTag can read it as the row's cell content.
        return BodyTag.EVAL_BODY_BUFFERED;
    }

    public int doEndTag() throws JspException {
        // When checkLicense fails, nothing is written for this row and the page continues.
        if (!checkLicense())
            return EVAL_PAGE;
        // Validation of the four option attributes and the building of safeContent happen only on
        // row 0, so later rows skip both.
        if (grid.getGridContext().getRowNumber() == 0) {
            Util.isValid(
                new String[]{decodeString(""), decodeString("")}, //NO I18N
                decodeString(""), layout, true, this); //NO I18N
            Util.isValid(
                new String[]{decodeString(""), decodeString("")}, //NO I18N
                decodeString(""), listing, true, this); //NO I18N
            Util.isValid(
                new String[]{decodeString(""), decodeString(""), decodeString(""), decodeString("")}, //NO I18N
                decodeString(""), breaktype, false, this); //NO I18N
            Util.isValid(
                new String[]{decodeString(""), decodeString(""), decodeString("")}, //NO I18N
                decodeString(""), textoverflow, false, this); //NO I18N
            safeContent = Util.safeJSValue(getContent(decodeString(""), //NO I18N
                decodeString(""), getLocale())); //NO I18N
        }
        try {
            // The break type is pushed to the grid on each row, not only on row 0.
            grid.setBreaktype(breaktype);
            if (getBodyContent() != null) {
                String data = getBodyContent().getString();
                // A row is emitted only when body content exists, its string is non-null and the
                // context reports the row visible; otherwise nothing is appended and no row state
                // is recorded.
                if (data != null && grid.getGridContext().isRowVisible()) {
                    StringBuffer line = new StringBuffer(256);
                    // The click handler needs an editable grid, a selectable row, row clicks not
                    // disabled and an onclick value; grid.evaluate resolves it for the current row
                    // number before safeJSValue escapes it.
                    if (!grid.getReadonly() && grid.getGridContext().getRowSelectable() &&
                        !grid.isRowClickDisabled() && onclick != null) {
                        String rowOnclick = grid.evaluate(
                            grid.getGridContext().getRowNumber(), onclick);
                        line.append(decodeString("")); //NO I18N
                        line.append(Util.safeJSValue(rowOnclick));
                    }
                    // Hover handlers are added only for an editable grid with hottrack on.
                    if (!grid.getReadonly() && grid.getHottrack()) {
                        line.append(decodeString("")); //NO I18N
                        line.append(decodeString("")); //NO I18N
                    }
                    // Non-selectable rows carry the escaped message built on row 0.
                    if (!grid.getGridContext().getRowSelectable()) {
                        line.append(decodeString("")); //NO I18N
                        line.append(safeContent);
                    }
                    // The same row id goes into the key value, the selector and row cells and the
                    // row state, so all of them refer to one row.
                    String rowId = grid.createElementId(decodeString(""), true); //NO I18N
                    // The order of appends builds the row: opening markup with key value and
                    // handlers, then selector cell, row cells, body content, closing markup and a
                    // line separator.
                    grid.gridState.output.append(decodeString("")); //NO I18N
                    grid.gridState.output.append(grid.getKeyValue(decodeString(""), rowId)); //NO I18N
                    grid.gridState.output.append(line.toString());
                    grid.gridState.output.append(""); //NO I18N
                    grid.appendSelectorCell(grid.gridState.output, grid.getGridContext().getRowNumber(),
                        rowId, false);
                    grid.appendRowCells(grid.gridState.output, grid.getGridContext().getRowNumber(), rowId);
                    grid.gridState.output.append(data);
                    grid.gridState.output.append(decodeString("")); //NO I18N
                    grid.gridState.output.append(LINE_SEP);
                    // Row state is the selectable flag and the row id joined by PAIR_DELIMITER,
                    // for example true, then the delimiter, then the id.
                    grid.addRowState(new StringBuffer().append(grid.getGridContext().getRowSelectable())
                        .append(SerializedProperties.PAIR_DELIMITER)
                        .append(rowId).toString());
                }
            }
        }
        catch (Exception e) {
            // Any failure while writing the row is wrapped in a JspException after the fields are
            // reset.
            DotJError err = new DotJError(e, e.getMessage(), this);
            this.release();
            throw new JspException(err.toString());
        }
        return EVAL_PAGE;
    }

    /**
     * Positions count from 1. For three tags and nthDefined 2, count reaches 2 on the second tag
     * and its data field is returned. A value of 0 or below, or one past the size, leaves the
     * empty string.
     */
    protected static String datafieldAt(Collection allTags, int nthDefined) {
        String dataField = "";
        int count = 0;
        for (Iterator allTagsIter = allTags.iterator(); allTagsIter.hasNext(); ) {
            ColumnTag tag = (ColumnTag)allTagsIter.next();
            if (++count == nthDefined) {
                dataField = tag.getDatafield();
                break;
            }
        }
        return dataField;
    }

    /**
     * Counts tags whose getDownload is true; an empty collection gives 0.
     */
    protected static int countDownload(Collection allTags) {
        int count = 0;
        boolean isDownload;
        for (Iterator allTagsIter = allTags.iterator();
            allTagsIter.hasNext(); ) {
            isDownload = ((ColumnTag)allTagsIter.next()).getDownload();
            if (isDownload)
                count++;
        }
        return count;
    }

    /**
     * Also counts from 1, but count advances in the loop update. With nthColumn 3 the third tag's
     * controlBreakActive is returned, and an out-of-range position gives false.
     */
    protected static boolean isNthControlBreakActive(Collection allTags, int nthColumn) {
        boolean active = false;
        int count = 1;
        for (Iterator allTagsIter = allTags.iterator(); allTagsIter.hasNext(); count++) {
            ColumnTag tag = (ColumnTag)allTagsIter.next();
            if (count == nthColumn) {
                active = tag.controlBreakActive;
                break;
            }
        }
        return active;
    }

    /**
     * Counts tags whose isNotEditable returns true; an empty collection gives 0.
     */
    protected static int countEnabled(Collection allTags) {
        int count = 0;
        boolean disabled = false;
        for (Iterator allTagsIter = allTags.iterator();
            allTagsIter.hasNext(); ) {
            disabled = ((ColumnTag)allTagsIter.next()).isNotEditable();
            if (disabled)
                count++;
        }
        return count;
    }

    /**
     * Filled on first use in doStartTag and shared by all instances.
     */
    static java.lang.Class gridClass;

    /**
     * Rethrows a ClassNotFoundException as a NoClassDefFoundError with the original as its cause,
     * so callers need no checked-exception handling.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch ( ClassNotFoundException e ) {
            throw (NoClassDefFoundError)new NoClassDefFoundError( ).initCause( e );
        }
    }

    // Restores a string stored XOR-masked with a five-value rotating key.
    private static String decodeString(String string) {
        char ac[] = string.toCharArray();
        int i = ac.length;
        int j = 0;
        do {
            int key;
            switch (j % 5) {
                case 0:
                    key = 115;
                    break;
                case 1:
                    key = 21;
                    break;
                case 2:
                    key = 117;
                    break;
                case 3:
                    key = 23;
                    break;
                default:
                    key = 121;
                    break;
            }
            // Keys rotate with j % 5, so characters 0 and 5 share a key.
            ac[j] ^= key;
            j++;
        } while (j < i);
        return new String(ac);
    }
}
