/*
 * A JSP tag nested inside a Grid tag that holds the grid's paging settings and renders its page
 * selector. doStartTag finds the enclosing Grid and validates position and style, and doEndTag
 * hands the Grid a copy of this tag. Both steps run only while the grid context's row number is 0.
 * writePager builds the selector into a local buffer in words, numbers or a previous/next-only
 * form, then wraps it together with a page label in the grid's output according to align. The grid
 * field set in doStartTag is shared by doEndTag, the text helpers and formatPageLabel, so
 * doStartTag must run before any of them.
 */
package com.melrinex.grid;

import com.melrinex.base.BaseTag;
import com.melrinex.base.DotJError;
import com.melrinex.base.Util;
import com.melrinex.exception.SyntaxException;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * Adds paging facility to a grid. Used under &lt;GRID&gt;.
 */
public class PagerTag extends BaseTag {

	/**
	 * Records per page; writePager writes nothing while this is below 1, so the default of 0
	 * leaves the grid without a pager until a size is set.
	 */
	private int size = 0;

	/**
	 * Width of the window of page entries in words style; writePager halves it with integer
	 * division, so 10 gives 5 pages on each side of the current one and 7 gives 3.
	 */
	private int displayCount = 10;

	/**
	 * Within this class it is read only by getInitialpage and the copy constructor.
	 */
	private int initialPage = 1;

	/**
	 * Within this class it is read only by isScrollable and the copy constructor.
	 */
	private boolean scrollable = false;

	private String align = _doc("");

	/**
	 * Compared in writePager with the pagerPosition argument to decide whether this call writes
	 * anything.
	 */
	private String position = _doc("");

	private String style = _doc("");

	/**
	 * Enclosing Grid found in doStartTag; it stays null until then and again after release().
	 */
	private Grid grid = null;

	public static final String PAGER_STYLE_WORDS = "";

	public static final String PAGER_STYLE_NUMBERS = "";

	public static final String PAGER_STYLE_DROPDOWN = "";

	public static final String PAGER_POSITION_TOP = "";

	public static final String PAGER_POSITION_BOTTOM = "";

	public static final String PAGER_POSITION_BOTH = "";

	public PagerTag() {
		super();
	}

	/**
	 * Copies every field, including the grid reference itself rather than a new Grid. doEndTag
	 * registers this copy, so the settings outlive release() on the original instance.
	 */
	protected PagerTag(PagerTag copy) {
		super(copy);
		this.size = copy.size;
		this.displayCount = copy.displayCount;
		this.initialPage = copy.initialPage;
		this.scrollable = copy.scrollable;
		this.align = copy.align;
		this.position = copy.position;
		this.style = copy.style;
		this.grid = copy.grid;
	}

	/**
	 * Restores the same values as the field initializers; a new field needs a reset here, a copy
	 * in the copy constructor and an initializer, all kept in step.
	 */
	public void release() {
		super.release();
		this.size = 0;
		this.displayCount = 10;
		this.initialPage = 1;
		this.scrollable = false;
		this.align = _doc("");
		this.position = _doc("");
		this.style = _doc("");
		this.grid = null;
	}

	/**
	 * @dotjo.displayname getSize
	 * @dotjo.description Returns the size of the page, i.e., no. of records per page
	 * @dotjo.variable-type int
	 * @dotjo.variable-label size
	 * @dotjo.group pager
	 * @dotjo.category data
	 */
	public int getSize() {
		return size;
	}

	/**
	 * @dotjo.group pager
	 * @dotjo.description size of a page, i.e., no. of records per page
	 * @dotjo.variable-type String
	 * @dotjo.variable-default 
	 * @dotjo.variable-type-display int
	 */
	public void setSize(String size) {
		// Attribute form of the setter: the text goes through Util.parseInt with 0 as its second
		// argument, while the int overload below stores its value unchanged.
		this.size = Util.parseInt(size, 0);
	}

	public void setSize(int size) {
		this.size = size;
	}

	/**
	 * @dotj.displayname getInitialpage
	 * @dotj.description Returns the initial page to be displayed.
	 * @dotj.variable-type int
	 * @dotj.variable-label initialpage
	 * @dotj.group pager
	 * @dotj.category data
	 */
	public int getInitialpage() {
		return initialPage;
	}

	/**
	 * @dotj.group pager
	 * @dotj.description initial page to be displayed
	 * @dotj.variable-type String
	 * @dotj.variable-default 1
	 */
	public void setInitialpage(String page) {
		initialPage = Util.parseInt(page, 1);
	}

	public void setInitialpage(int page) {
		initialPage = page;
	}

	protected boolean isScrollable() {
		return scrollable;
	}

	/**
	 * @dotj.group pager
	 * @dotj.description whether the pager is scrollable
	 * @dotj.variable-type String
	 * @dotj.variable-default false
	 */
	public void setScrollable(String scrollable) {
		this.scrollable = Util.parseBoolean(scrollable, false);
	}

	public void setScrollable(boolean scrollable) {
		this.scrollable = scrollable;
	}

	/**
	 * @dotj.displayname getDisplaycount
	 * @dotj.description Returns the no. of pages to be displayed per cycle
	 * @dotj.variable-type int
	 * @dotj.variable-label displaycount
	 * @dotj.group pager
	 * @dotj.category data
	 */
	public int getDisplaycount() {
		return displayCount;
	}

	/**
	 * @dotj.group pager
	 * @dotj.description no. of pages to be displayed per cycle
	 * @dotj.variable-type String
	 * @dotj.variable-default 
	 * @dotj.variable-type-display int
	 */
	public void setDisplaycount(String count) {
		displayCount = Util.parseInt(count, 0);
	}

	public void setDisplaycount(int count) {
		displayCount = count;
	}

	/**
	 * @dotj.displayname getAlign
	 * @dotj.description Returns the alignment of the pager displayed
	 * @dotj.variable-type String
	 * @dotj.variable-label align
	 * @dotj.group pager
	 * @dotj.category data
	 */
	public String getAlign() {
		return align;
	}

	/**
	 * @dotj.group pager
	 * @dotj.description alignment of page selector in pager
	 * @dotj.variable-type String
	 * @dotj.variable-default 
	 */
	public void setAlign(String align) {
		this.align = align;
	}

	/**
	 * @dotj.displayname getStyle
	 * @dotj.description Returns the style of the pager to be displayed
	 * @dotj.variable-type String
	 * @dotj.variable-label style
	 * @dotj.variable-default 
	 * @dotj.group pager
	 * @dotj.category data
	 */
	public String getStyle() {
		return style;
	}

	/**
	 * @dotj.group pager
	 * @dotj.description style of the pager, can be one of "words", "numbers" and "dropdown"
	 * @dotj.variable-type String
	 * @dotj.variable-default 
	 */
	public void setStyle(String style) {
		this.style = style;
	}

	/**
	 * @dotj.displayname getPosition
	 * @dotj.description Returns the Position of the pager in Grid
	 * @dotj.variable-type String
	 * @dotj.variable-label position
	 * @dotj.variable-default 
	 * @dotj.group pager
	 * @dotj.category data
	 */
	public String getPosition() {
		return position;
	}

	/**
	 * @dotj.group pager
	 * @dotj.description position of the pager in grid, can be one of "top", "bottom" and "both"
	 * @dotj.optional
	 * @dotj.variable-type String
	 * @dotj.variable-default 
	 */
	public void setPosition(String position) {
		this.position = position;
	}

	/**
	 * Localized through the grid's locale, so it needs grid to be set by doStartTag first.
	 */
	protected String getPreviousText() {
		return getContent(_doc(""), _doc(""), grid
				.getLocale());
	}

	protected String getNextText() {
		return getContent(_doc(""), _doc(""), grid
				.getLocale());
	}

	/**
	 * Case-insensitive match; a style that passes neither this test nor isNumbersStyle is rendered
	 * by the final previous/next-only branch of writePager.
	 */
	protected boolean isWordsStyle() {
		if (getStyle().equalsIgnoreCase(_doc("")))
			return true;
		else
			return false;
	}

	protected boolean isNumbersStyle() {
		if (getStyle().equalsIgnoreCase(_doc("")))
			return true;
		else
			return false;
	}

	/**
	 * A pager outside any Grid ancestor is reset and rejected with a SyntaxException. The body is
	 * always buffered, whatever the row number.
	 */
	public int doStartTag() throws JspException {
		grid = (Grid) TagSupport.findAncestorWithClass(this, Grid.class);

		if (grid == null) {
			release();
			DotJError error = new DotJError(_doc(""), this);
			throw new SyntaxException(error.toString());
		}
		// Setup and validation of position and style run only on the pass where the grid's row
		// number is 0, not once per row.
		if (grid.getGridContext().getRowNumber() == 0) {
			super.doStartTag();
			Util.isValid(new String[] { _doc(""), _doc(""), _doc("") },
					_doc(""), position, true, this);
			Util.isValid(new String[] { _doc(""), _doc(""), _doc("") },
					_doc(""), style, true, this);
		}
		return EVAL_BODY_BUFFERED;
	}

	public int doEndTag() throws JspException {
		// Same row-0 gate as doStartTag, so the grid receives one pager copy rather than one per
		// row.
		if (grid.getGridContext().getRowNumber() == 0) {
			// When the license check fails the page still continues, but no pager is given to the
			// grid.
			if (!this.checkLicense()) {
				return EVAL_PAGE;
			}
			try {
				// The grid keeps the copy, not this instance, so the container can release or
				// reuse this tag without changing the registered settings.
				PagerTag clone = new PagerTag(this);
				grid.setPager(clone);
			} catch (Exception e) {
				// Any failure while registering resets this tag and is turned into a JspException.
				DotJError error = new DotJError(e, e.getMessage(), this);
				this.release();
				throw new JspException(error.toString());
			}
		}
		return EVAL_PAGE;
	}

	protected void writePager(Grid grid, String pagerPosition) {
		// No paging configured means no output at all, not even the surrounding cell.
		if (this.getSize() < 1)
			return;
		// Writes only when the caller's pagerPosition equals the configured position or the
		// configured position is the one value accepted on this line for every pagerPosition.
		if (!pagerPosition.equals(position) && !position.equals(_doc("")))
			return;
		int displayCount = this.getDisplaycount();
		// Window example: displayCount 10 gives offset 5, so current page 3 yields startPage -2
		// and endPage 8 before shifting.
		int offset = displayCount/2;
		int startPage = grid.getGridContext().getCurrentPage() - offset;
		int endPage = grid.getGridContext().getCurrentPage() + offset;
		// shift the range of page links so that it stays within the page count
		if (startPage < 1) {
			// Continuing the example, endPage becomes 8 - (-2) + 1 = 11. startPage stays at -2,
			// which is harmless because the loops start at 1.
			endPage = endPage - startPage + 1;
		}
		if (endPage > grid.getGridContext().getPageCount()) {
			// Current page 18 of 20 gives start 13 and end 23, so start moves to 13 - 3 = 10 and
			// pages 10 to 20 appear. With 3 pages and current 1 the window covers all three and
			// neither edge entry is reached.
			startPage = startPage - (endPage - grid.getGridContext().getPageCount());
		}
		StringBuffer buf = new StringBuffer();
		if (isWordsStyle())
			{
			buf.append(_doc(""));
			// Every page number is visited, but the checks below decide what each one emits; their
			// order gives the current page precedence over the edge cases.
			for (int k = 1; k <= grid.getGridContext().getPageCount(); k++)
				{
				// The current page is written with its number but without the grid URL, unlike
				// every other entry.
				if (k == grid.getGridContext().getCurrentPage())
					{
					buf.append(_doc(""));
					buf.append(grid.getKeyValue(_doc(""), grid.getStyleClass(_doc(""))));
					buf.append("");
					buf.append(k);
					buf.append(_doc(""));
					continue;
					}
				// The page just past the window gets two entries: one carrying k, then one
				// carrying the page count with localized text.
				if (k == endPage + 1)
					{
					buf.append(_doc(""));
					buf.append(grid.getKeyValue(_doc(""), grid.getStyleClass(_doc(""))));
					buf.append(_doc(""));
					buf.append(grid.getUrl());
					buf.append(_doc(""));
					buf.append(grid.getName());
					buf.append(_doc(""));
					buf.append(_doc(""));
					buf.append(_doc(""));
					buf.append(k);
					buf.append(_doc(""));
					buf.append(_doc(""));
					buf.append(grid.getKeyValue(_doc(""), grid.getStyleClass(_doc(""))));
					buf.append(_doc(""));
					buf.append(grid.getUrl());
					buf.append(_doc(""));
					buf.append(grid.getName());
					buf.append(_doc(""));
					buf.append(_doc(""));
					buf.append(_doc(""));
					buf.append(grid.getGridContext().getPageCount());
					buf.append(_doc(""));
					buf.append(getContent(_doc(""), _doc(""), this.grid.getLocale()));
					buf.append(_doc(""));
					continue;
					}
				// The page just before the window gets an entry with localized text, followed by
				// an entry carrying k.
				if (k == startPage - 1)
					{
					buf.append(_doc(""));
					buf.append(grid.getKeyValue(_doc(""), grid.getStyleClass(_doc(""))));
					buf.append(_doc(""));
					buf.append(grid.getUrl());
					buf.append(_doc(""));
					buf.append(grid.getName());
					buf.append(_doc(""));
					buf.append(_doc(""));
					buf.append(_doc(""));
					buf.append(getContent(_doc(""), _doc(""), this.grid.getLocale()));
					buf.append(_doc(""));
					buf.append(_doc(""));
					buf.append(grid.getKeyValue(_doc(""), grid.getStyleClass(_doc(""))));
					buf.append(_doc(""));
					buf.append(grid.getUrl());
					buf.append(_doc(""));
					buf.append(grid.getName());
					buf.append(_doc(""));
					buf.append(_doc(""));
					buf.append(_doc(""));
					buf.append(k);
					buf.append(_doc(""));
					continue;
					}
				// Pages outside the window and its two edge positions emit nothing.
				if (k < startPage || k > endPage + 1)
					continue;
				// Ordinary page in the window: an entry with the grid URL and name that carries k
				// both as target and as label.
				buf.append(_doc(""));
				buf.append(grid.getKeyValue(_doc(""), grid.getStyleClass(_doc(""))));
				buf.append(_doc(""));
				buf.append(grid.getUrl());
				buf.append(_doc(""));
				buf.append(grid.getName());
				buf.append(_doc(""));
				buf.append(_doc(""));
				buf.append(_doc(""));
				buf.append(k);
				buf.append(_doc(""));
				buf.append(k);
				buf.append(_doc(""));
				}
			buf.append(_doc(""));
			}
		else if (isNumbersStyle())
			{
			// Numbers style: on page 1 the previous text is plain, otherwise it points to
			// currentPage - 1.
			if (grid.getGridContext().getCurrentPage() == 1)
				buf.append(getPreviousText()+_doc(""));
			else
				buf.append(_doc("")
							+getPreviousText()+""
							+grid.getKeyValue(_doc(""), grid.getStyleClass(_doc("")))
							+_doc("")+grid.getUrl()
							+_doc("")+grid.getName()+_doc("")+_doc("")
							+_doc("")+(grid.getGridContext().getCurrentPage()-1)+_doc("")+getPreviousText()
							+_doc(""));
			// Joins the grid name with pagerPosition, so a top and a bottom pager for one grid get
			// different values.
			buf.append(_doc("")
							+grid.getName()+_doc("")
							+grid.getName()+""+pagerPosition+_doc(""));

			// Unlike words style, every page is listed here without a window, each labeled through
			// formatPageLabel(k, pageCount) and with an extra marker on the current page.
			for (int k = 1; k <= grid.getGridContext().getPageCount(); k++)
				{
				buf.append(_doc(""));
				if (k == grid.getGridContext().getCurrentPage())
					buf.append(_doc(""));
				buf.append(_doc("")+k+_doc("")+formatPageLabel(k,grid.getGridContext().getPageCount())+_doc(""));
				}
			buf.append(_doc(""));
			buf.append(_doc(""));
			// On the last page the next text is plain; otherwise it points to currentPage + 1.
			if (grid.getGridContext().getCurrentPage() == grid.getGridContext().getPageCount())
				buf.append(getNextText());
			else
				buf.append(_doc("")
							+getNextText()+""
							+grid.getKeyValue(_doc(""), grid.getStyleClass(_doc("")))
							+_doc("")+grid.getUrl()
							+_doc("")+grid.getName()+_doc("")+_doc("")
							+_doc("")+(grid.getGridContext().getCurrentPage()+1)+_doc("")+getNextText()
							+_doc("")+LINE_SEP);
			}
		else
			{
			// Every other style offers only previous and next, using the same first- and last-page
			// rules as numbers style.
			if (grid.getGridContext().getCurrentPage() == 1)
				buf.append(getPreviousText()+_doc(""));
			else
				buf.append(_doc("")
							+getPreviousText()+""
							+grid.getKeyValue(_doc(""), grid.getStyleClass(_doc("")))
							+_doc("")+grid.getUrl()
							+_doc("")+grid.getName()+_doc("")+_doc("")+_doc("")
							+(grid.getGridContext().getCurrentPage()-1)+_doc("")+getPreviousText()
							+_doc(""));
			if (grid.getGridContext().getCurrentPage() == grid.getGridContext().getPageCount())
				buf.append(getNextText());
			else
				buf.append(_doc("")
							+getNextText()+""
							+grid.getKeyValue(_doc(""), grid.getStyleClass(_doc("")))
							+_doc("")+grid.getUrl()+_doc("")
							+grid.getName()+_doc("")+_doc("")+_doc("")
							+(grid.getGridContext().getCurrentPage()+1)+_doc("")+getNextText()+_doc("")
							+LINE_SEP);
			}
		// From here the output goes straight into the grid's shared output buffer, after the
		// selector has been built.
		grid.gridState.output.append(_doc("")+LINE_SEP);
		grid.gridState.output.append(_doc("")
							+(grid.gridState.cols > 0 ? grid.gridState.cols : 1)+""+LINE_SEP);
		grid.gridState.output.append(_doc("")+LINE_SEP);
		grid.gridState.output.append(_doc("")
							+grid.getKeyValue(_doc(""), grid.getStyleClass(_doc("")))+""
							+LINE_SEP);
		// Numbers style keeps the default here because each of its entries already carries a page
		// label; the other styles show one label such as page 3 of 20.
		String total = _doc("");
		if (!this.isNumbersStyle())
			total = formatPageLabel(grid.getGridContext().getCurrentPage(),grid.getGridContext().getPageCount());

		String tag1 = _doc("");
		String tag2 = _doc("");
		String tag3 = _doc("");
		// Three layouts: the first puts the selector before the label, the second puts the label
		// first, and any other alignment adds a third cell after both. tag1 to tag3 differ only in
		// numbers style.
		if (this.getAlign().equalsIgnoreCase(_doc("")))
			{
			if (this.isNumbersStyle())
				{
				tag1 = _doc("");
				tag2 = _doc("");
				}
			grid.gridState.output.append(_doc("")+tag1+""
								+grid.getKeyValue(_doc(""), grid.getStyleClass(_doc("")))
								+_doc(""));
			grid.gridState.output.append(buf.toString());
			grid.gridState.output.append(_doc("") + LINE_SEP);
			grid.gridState.output.append(_doc("")
								+tag2+""
								+grid.getKeyValue(_doc(""), grid.getStyleClass(_doc("")))
								+_doc("")
								+total+_doc("")+LINE_SEP);
			}
		else if(this.getAlign().equalsIgnoreCase(_doc("")))
			{
			if (this.isNumbersStyle())
				{
				tag1 = _doc("");
				tag2 = _doc("");
				}
			// Label cell first, then the selector.
			grid.gridState.output.append(_doc("")+tag1+""
								+grid.getKeyValue(_doc(""), grid.getStyleClass(_doc("")))
								+_doc("")
								+total+_doc("")+LINE_SEP);
			grid.gridState.output.append(_doc("")
								+tag2+""
								+grid.getKeyValue(_doc(""), grid.getStyleClass(_doc("")))
								+_doc(""));
			grid.gridState.output.append(buf.toString());
			grid.gridState.output.append(_doc("") + LINE_SEP);
			}
		else
			{
			// The defaults are set here again because this layout changes them even when the style
			// is not numbers.
			tag1 = _doc("");
			tag2 = _doc("");
			if (this.isNumbersStyle())
				{
				tag1 = _doc("");
				tag2 = _doc("");
				tag3 = _doc("");
				}
			grid.gridState.output.append(_doc("")+tag1+""
								+grid.getKeyValue(_doc(""), grid.getStyleClass(_doc("")))
								+_doc("")
								+total+_doc("")+LINE_SEP);
			grid.gridState.output.append(_doc("")
								+tag2+""
								+grid.getKeyValue(_doc(""), grid.getStyleClass(_doc("")))
								+_doc(""));
			grid.gridState.output.append(buf.toString());
			grid.gridState.output.append(_doc("") + LINE_SEP);
			grid.gridState.output.append(_doc("")
								+tag3+""
								+grid.getKeyValue(_doc(""), grid.getStyleClass(_doc("")))
								+_doc("")
								+LINE_SEP);
			}
		// Closes the wrapper written at the start of the output section; the final line also adds
		// a blank separator.
		grid.gridState.output.append(_doc("") + LINE_SEP);
		grid.gridState.output.append(_doc("")+LINE_SEP);
		grid.gridState.output.append(_doc("") + LINE_SEP);
		grid.gridState.output.append(_doc("") + LINE_SEP + LINE_SEP);
	}

	/**
	 * Fills a localized template for the grid's locale, replacing one placeholder with current and
	 * another with total; for example 3 and 20 become "3" and "20". It reads the grid field, not a
	 * parameter, so the copy made in doEndTag needs the grid reference it carries.
	 */
	protected String formatPageLabel(int current, int total) {
		String pageInfo = this.getContent(_doc(""), _doc(""), grid.getLocale());
		pageInfo = Util.replace(pageInfo, _doc(""), ""+current);
		return Util.replace(pageInfo, _doc(""), ""+total);
	}

	// Decodes an obfuscated string literal by XOR with a repeating five-value key.
	private static String _doc(String s) {
		char[] chars = s.toCharArray();
		// Each character is XORed with a key chosen by its index modulo 5, so the result has the
		// input's length and applying the method twice returns the input.
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 78;
					break;
				case 1:
					key = 108;
					break;
				case 2:
					key = 106;
					break;
				case 3:
					key = 54;
					break;
				default:
					key = 99;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars);
	}
}
