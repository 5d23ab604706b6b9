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
  private String align = unmask("");
  private String position = unmask("");
  private String style = unmask("");
  private boolean headerWritten = false;
  private Grid grid = null;
  private ArrayList actions = null;
  static Class gridClass;

  public ActionBarTag()
  {
    this.actions = new ArrayList();
  }

  protected ActionBarTag(ActionBarTag paramActionBarTag) {
    super(paramActionBarTag);

    this.body = paramActionBarTag.body;
    this.align = paramActionBarTag.align;
    this.position = paramActionBarTag.position;
    this.style = paramActionBarTag.style;
    this.headerWritten = paramActionBarTag.headerWritten;
    this.grid = paramActionBarTag.grid;
    this.actions = paramActionBarTag.actions;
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
    this.actions = new ArrayList();
  }

  public String getAlign() {
    return this.align;
  }

  public void setAlign(String paramString) {
    this.align = paramString;
  }

  public String getStyle() {
    return this.style;
  }

  public void setStyle(String paramString) {
    this.style = paramString;
  }

  public String getPosition() {
    return this.position;
  }

  public void setPosition(String paramString) {
    this.position = paramString;
  }

  protected void addAction(ActionTag paramActionTag) {
    this.actions.add(paramActionTag);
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
    this.grid = ((Grid)TagSupport.findAncestorWithClass(this, gridClass == null ? (gridClass = ActionBarTag.classForName(unmask(""))) : gridClass));

    if (this.grid == null) {
      release();
      DotJError localDotJError = new DotJError(unmask(""), this);
      throw new SyntaxException(localDotJError.toString());
    }

    if (this.grid.getGridContext().getRowNumber() == 0) {
      super.doStartTag();
      Util.isValid(new String[] { unmask(""), unmask(""), unmask("") }, unmask(""), this.position, true, this);
      Util.isValid(new String[] { unmask(""), unmask(""), unmask("") }, unmask(""), this.style, true, this);
      this.headerWritten = true;

      if (this.actions != null) {
        this.actions.clear();
      }
    }

    return 2;
  }

  public int doEndTag()
    throws JspException
  {
    if (this.grid.getGridContext().getRowNumber() == 0) {
      if (!checkLicense()) {
        return 6;
      }

      if (this.actions.size() == 0) {
        DotJError localDotJError1 = new DotJError(unmask(""), this);
        localDotJError1.addError(unmask(""), this.style);
        release();
        throw new SyntaxException(localDotJError1.toString());
      }

      boolean editAction = false;
      boolean updateAction = false;
      boolean cancelAction = false;
      Iterator localIterator = this.actions.iterator();
      while (localIterator.hasNext()) {
        ActionTag localActionTag = (ActionTag)localIterator.next();

        editAction = editAction || localActionTag.isEditAction();
        updateAction = updateAction || localActionTag.isUpdateAction();
        cancelAction = cancelAction || localActionTag.isCancelAction();
      }

      // The edit, update and cancel actions must be used together
      if (updateAction && !cancelAction) {
        DotJError localDotJError2 = new DotJError(unmask(""), this);
        release();
        throw new SyntaxException(localDotJError2.toString());
      }

      if (!updateAction && cancelAction) {
        DotJError localDotJError2 = new DotJError(unmask(""), this);
        release();
        throw new SyntaxException(localDotJError2.toString());
      }

      if (editAction && (!updateAction || !cancelAction)) {
        DotJError localDotJError2 = new DotJError(unmask(""), this);
        release();
        throw new SyntaxException(localDotJError2.toString());
      }

      if (!editAction && (updateAction || cancelAction)) {
        DotJError localDotJError2 = new DotJError(unmask(""), this);
        release();
        throw new SyntaxException(localDotJError2.toString());
      }
    }

    if (!this.grid.getGridContext().isSelected() && (this.grid.getGridContext().getRowNumber() != 0)) {
      return 6;
    }

    try
    {
      if (getBodyContent() != null) {
        if (getBodyContent().getString() != null) {
          this.body = getBodyContent().getString();
        }
      }

      if (this.grid.getGridContext().getRowNumber() != 0) {
        return 6;
      }

      this.grid.actionBar = new ActionBarTag(this);
      return 6;
    }
    catch (Exception localException) {
      DotJError localDotJError = new DotJError(localException, localException.getMessage(), this);
      release();
      throw new JspException(localDotJError.toString());
    }
  }

  protected void writeRow(Grid paramGrid, String paramString)
  {
    if (this.headerWritten && (paramString.equals(this.position) || this.position.equals(unmask("")))) {
      paramGrid.gridState.output.append(new StringBuffer().append(unmask("")).append(paramGrid.getKeyValue(unmask(""), paramGrid.getStyleClass(unmask("")))).append(paramGrid.getKeyValue(unmask(""), new StringBuffer().append("").append(paramGrid.gridState.cols).toString())).append(paramGrid.getKeyValue(unmask(""), this.align)).append("").append(this.body).append(unmask("")).toString());
    }
  }

  static Class classForName(String paramString)
  {
    try
    {
      return Class.forName(paramString);
    } catch (ClassNotFoundException localClassNotFoundException) {
      throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(localClassNotFoundException);
    }
  }

  // Decodes an obfuscated string literal
  private static String unmask(String paramString)
  {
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
