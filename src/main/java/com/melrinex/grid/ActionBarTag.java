/*
 * Adds a bar of actions to an enclosing Grid tag. On the grid's row 0, doStartTag checks the
 * position and style attributes, marks the header as written and empties the action list. Nested
 * action tags then fill that list through addAction. At the end of row 0, doEndTag requires at
 * least one action and a consistent set of edit, update and cancel actions. It then keeps the
 * buffered body and stores a copy of this tag in grid.actionBar. The grid later calls writeRow on
 * that copy to append the bar to its output.
 */
package com.melrinex.grid;

import com.melrinex.base.BaseTag;
import com.melrinex.base.DotJError;
import com.melrinex.base.Util;
import com.melrinex.exception.SyntaxException;

import java.util.ArrayList;
import java.util.Iterator;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

public class ActionBarTag extends BaseTag
{
  public static final String ACTION_BAR_POSITION_TOP = "";
  public static final String ACTION_BAR_POSITION_BOTTOM = "";
  public static final String ACTION_BAR_POSITION_BOTH = "";
  public static final String ACTION_STYLE_BUTTON = "";
  public static final String ACTION_STYLE_HYPERLINK = "";
  public static final String ACTION_STYLE_IMAGE = "";
  private String body = "";
  /**
   * align, position and style start from unmasked defaults, and release restores the same
   * defaults.
   */
  private String align = unmask("");
  private String position = unmask("");
  private String style = unmask("");
  /**
   * Set during the row 0 pass; writeRow outputs nothing until it is true.
   */
  private boolean headerWritten = false;
  private Grid grid = null;
  private ArrayList actions = null;
  /**
   * Holds the Grid class, loaded on the first doStartTag through classForName and reused
   * afterwards.
   */
  static Class gridClass;

  public ActionBarTag()
  {
    this.actions = new ArrayList();
  }

  /**
   * Only field references are copied, so the copy and its source share one actions list.
   */
  protected ActionBarTag(ActionBarTag source) {
    super(source);

    this.body = source.body;
    this.align = source.align;
    this.position = source.position;
    this.style = source.style;
    this.headerWritten = source.headerWritten;
    this.grid = source.grid;
    this.actions = source.actions;
  }

  public void release()
  {
    super.release();
    this.body = "";
    this.align = unmask("");
    this.position = unmask("");
    this.style = unmask("");
    this.headerWritten = false;
    this.grid = null;
    this.actions = null;
    // A new list is assigned instead of clearing the old one, so a copy already stored in
    // grid.actionBar keeps its actions.
    this.actions = new ArrayList();
  }

  public String getAlign() {
    return this.align;
  }

  public void setAlign(String align) {
    this.align = align;
  }

  public String getStyle() {
    return this.style;
  }

  public void setStyle(String style) {
    this.style = style;
  }

  public String getPosition() {
    return this.position;
  }

  public void setPosition(String position) {
    this.position = position;
  }

  protected void addAction(ActionTag action) {
    this.actions.add(action);
  }

  protected Iterator actionIterator() {
    return this.actions.iterator();
  }

  protected int actionCount() {
    return this.actions.size();
  }

  protected boolean isHeaderPending() {
    return !this.headerWritten;
  }

  public boolean isHyperlink() {
    return this.style.equals(unmask(""));
  }

  public boolean isButton() {
    return this.style.equals(unmask(""));
  }

  public boolean isImage() {
    return this.style.equals(unmask(""));
  }

  public int doStartTag()
    throws JspException
  {
    // The enclosing Grid tag must exist; without it the tag releases itself and throws
    // SyntaxException.
    this.grid = ((Grid)TagSupport.findAncestorWithClass(this, gridClass == null ? (gridClass = ActionBarTag.classForName(unmask(""))) : gridClass));

    if (this.grid == null) {
      release();
      DotJError error = new DotJError(unmask(""), this);
      throw new SyntaxException(error.toString());
    }

    // Setup and checks happen only on row 0; later rows reuse the state set then.
    if (this.grid.getGridContext().getRowNumber() == 0) {
      super.doStartTag();
      // position and style are each checked against a list of three accepted values.
      Util.isValid(new String[] { unmask(""), unmask(""), unmask("") }, unmask(""), this.position, true, this);
      Util.isValid(new String[] { unmask(""), unmask(""), unmask("") }, unmask(""), this.style, true, this);
      this.headerWritten = true;

      if (this.actions != null) {
        // Emptying the list here means the end tag sees only the actions added by nested tags
        // during this body.
        this.actions.clear();
      }
    }

    // Buffering the body lets doEndTag read it through getBodyContent.
    return EVAL_BODY_BUFFERED;
  }

  public int doEndTag()
    throws JspException
  {
    if (this.grid.getGridContext().getRowNumber() == 0) {
      // If the license check fails, the row 0 checks and the store into grid.actionBar are
      // skipped, and the page goes on.
      if (!checkLicense()) {
        return EVAL_PAGE;
      }

      // At least one action is required; the error also records the current style.
      if (this.actions.size() == 0) {
        DotJError error = new DotJError(unmask(""), this);
        error.addError(unmask(""), this.style);
        release();
        throw new SyntaxException(error.toString());
      }

      // The flags are ORed across all actions, so a single edit action anywhere sets editAction.
      boolean editAction = false;
      boolean updateAction = false;
      boolean cancelAction = false;
      Iterator iterator = this.actions.iterator();
      while (iterator.hasNext()) {
        ActionTag action = (ActionTag)iterator.next();

        editAction = editAction || action.isEditAction();
        updateAction = updateAction || action.isUpdateAction();
        cancelAction = cancelAction || action.isCancelAction();
      }

      // The edit, update and cancel actions must be used together
      if (updateAction && !cancelAction) {
        DotJError error = new DotJError(unmask(""), this);
        release();
        throw new SyntaxException(error.toString());
      }

      if (!updateAction && cancelAction) {
        DotJError error = new DotJError(unmask(""), this);
        release();
        throw new SyntaxException(error.toString());
      }

      if (editAction && (!updateAction || !cancelAction)) {
        DotJError error = new DotJError(unmask(""), this);
        release();
        throw new SyntaxException(error.toString());
      }

      // Together with the three checks above, only two cases pass: none of edit, update and
      // cancel, or all three. For example, edit plus update without cancel already fails the first
      // check.
      if (!editAction && (updateAction || cancelAction)) {
        DotJError error = new DotJError(unmask(""), this);
        release();
        throw new SyntaxException(error.toString());
      }
    }

    // Rows after 0 that are not selected end here without reading the body.
    if (!this.grid.getGridContext().isSelected() && (this.grid.getGridContext().getRowNumber() != 0)) {
      return EVAL_PAGE;
    }

    try
    {
      if (getBodyContent() != null) {
        if (getBodyContent().getString() != null) {
          // Keeps the latest buffered body, which writeRow later emits.
          this.body = getBodyContent().getString();
        }
      }

      if (this.grid.getGridContext().getRowNumber() != 0) {
        return EVAL_PAGE;
      }

      // Only row 0 hands a copy to the grid, so the grid keeps its own reference apart from this
      // reused instance.
      this.grid.actionBar = new ActionBarTag(this);
      return EVAL_PAGE;
    }
    catch (Exception e) {
      DotJError error = new DotJError(e, e.getMessage(), this);
      release();
      throw new JspException(error.toString());
    }
  }

  protected void writeRow(Grid grid, String barPosition)
  {
    // Output happens only after row 0 set headerWritten, and only when barPosition matches
    // position or position equals a second unmasked constant. The appended text joins an unmasked
    // opening, the grid's style class, the grid's column count, the alignment, the body and an
    // unmasked closing.
    if (this.headerWritten && (barPosition.equals(this.position) || this.position.equals(unmask("")))) {
      grid.gridState.output.append(new StringBuffer().append(unmask("")).append(grid.getKeyValue(unmask(""), grid.getStyleClass(unmask("")))).append(grid.getKeyValue(unmask(""), new StringBuffer().append("").append(grid.gridState.cols).toString())).append(grid.getKeyValue(unmask(""), this.align)).append("").append(this.body).append(unmask("")).toString());
    }
  }

  static Class classForName(String className)
  {
    try
    {
      // A missing class becomes a NoClassDefFoundError with the cause attached, so callers need
      // not catch a checked exception.
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(e);
    }
  }

  // Decodes an obfuscated string literal
  private static String unmask(String paramString)
  {
    // Each character is XORed with a five-character key, cycled by position modulo 5, and the
    // array is changed in place.
    char[] arrayOfChar = paramString.toCharArray();
    int i = arrayOfChar.length;
    int j = 0;
    for (int k = (i > 1 ? 1 : 0) | (j < i ? 1 : 0); k != 0; 
      k = j < i ? 1 : 0)
    {
      arrayOfChar[j] = ((char)(arrayOfChar[j] ^ (j % 5 == 0 ? 'H' : 
        j % 5 == 1 ? 'C' : 
        j % 5 == 2 ? '~' : 
        j % 5 == 3 ? '\005' : '\026')));

      j++;
    }

    return new String(arrayOfChar);
  }
}
