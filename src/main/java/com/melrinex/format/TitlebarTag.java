package com.melrinex.format;

import com.melrinex.base.BaseTag;
import com.melrinex.base.DotJError;
import com.melrinex.base.Util;
import com.melrinex.exception.RequiredAttributeException;
import com.melrinex.exception.SyntaxException;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * Defines the titlebar for a <tt>dialogbox</tt> and is invoked in the JSP as <tt>titlebar</tt> tag.
 * It defines the HTML to be included at the top of the <tt>dialogbox</tt>.
 *
 */
public class TitlebarTag extends BaseTag {
  public static final String STATE_COLLAPSED = "";
  public static final String STATE_EXPANDED = "";

  // variables
  private String alignment = null;
  private String collapseImage = null;
  private String expandImage = null;
  private String height = null;
  private String width = null;
  private String initialState = decode("");
  private String text = null;

  private DialogBox dialog = null;
  private boolean bodyVisible = true;

  /**
  * Constructor.
  */
  public TitlebarTag() {}

  /**
  * Constructor.
  *
  * @param copy The tag to clone
  */
  protected TitlebarTag(TitlebarTag copy) {
    super(copy);
    this.alignment = copy.alignment;
    this.collapseImage = copy.collapseImage;
    this.expandImage = copy.expandImage;
    this.height = copy.height;
    this.width = copy.width;
    this.initialState = copy.initialState;
    this.text = copy.text;
    
    this.dialog = copy.dialog;
    this.bodyVisible = copy.bodyVisible;
  }

  /**
  * Called when the tag closes and releases all memory.
  */
  public void release() {
    super.release();
    this.alignment = null;
    this.collapseImage = null;
    this.expandImage = null;
    this.height = null;
    this.width = null;
    this.initialState = decode("");
    this.text = null;

    this.dialog = null;
    this.bodyVisible = true;
  }

  /**
  * Important method for maintaining any dependencies between this tag and a parent
  * <tt>dialogbox</tt>.
  *
  * @param parent The parent dialog box
  * @param visible The bodyVisible state of the dialog object
  */
  protected void bindDialog(DialogBox parent, boolean visible) {
    this.dialog = parent;
    this.bodyVisible = visible;
    
    // so we mimic the parent
    this.setRequest(parent.getRequest());
  }

  /**
  * Sets the alignment.
  * @param a The alignment for the titlebar text
  */
  public void setAlignment(String a) { this.alignment = safeString(a); }

  /**
  * Returns the collapse image
  * @return The collapse image
  */
  protected String getCollapseimage() { return this.collapseImage; }

  /**
  * Sets the collapse image.
  * @param collapseImage The collapse image
  */
  public void setCollapseimage(String collapseImage) { this.collapseImage = collapseImage; }

  /**
  * Returns the expand image
  * @return The expand image
  */
  protected String getExpandimage() { return this.expandImage; }

  /**
  * Sets the expand image
  * @param expandImage The expand image
  */
  public void setExpandimage(String expandImage) { this.expandImage = expandImage; }

  /**
  * Sets the height of the title bar.
  * @param h The height
  */
  public void setHeight(String h) { this.height = safeString(h); }

  /**
  * Sets the width of the title bar.
  * @param w The width
  */
  public void setWidth(String w) { this.width = safeString(w); }

  /**
  * Returns the initial state
  * @return The initial state
  */
  protected String getInitialstate() { return this.initialState; }

  /**
  * Checks the initial state of the titlebar.
  * @return <tt>true</tt> if the initial state is the default one
  */
  protected boolean isDefaultState() {
    return initialState.equals(decode(""));
  }

  /**
  * Sets the initial state of the titlebar.
  * @param initialState The state
  */
  public void setInitialstate(String initialState) { this.initialState = initialState; }

  /**
  * Sets the text for the titlebar.
  *
  * @param s The text
  */
  public void setText(String s) { this.text = safeString(s); }

  /**
  * Called when the tag opens.
  */
  public int doStartTag() throws JspException {
    super.doStartTag();

    if (this.alignment == null) {
      this.alignment = getSetting(decode(""), decode(""));
    }

    if (this.height == null) {
      this.height = decode("");
    }
    
    this.dialog = (DialogBox)TagSupport.findAncestorWithClass(this, DialogBox.class);
    if (this.dialog == null) {
      release();
      DotJError error = new DotJError(decode(""), this);
      throw new SyntaxException(error.toString());
    }
    
    // verify that if one image is specified, both are specified
    if ((this.collapseImage != null && this.expandImage == null)
      || (this.collapseImage == null && this.expandImage != null)) {
      DotJError error = new DotJError(decode(""), this);
      error.addError(decode(""), dialog.getId());
      release();
      throw new SyntaxException(error.toString());
    }

    // check the intial state
    Util.isValid(new String[] {decode(""), decode("")}, decode(""), initialState, true, this);
    
    // a particular initial state requires both images
    if (initialState.equals(decode("")) &&
      (this.expandImage == null || this.collapseImage == null)) {
      DotJError error = new DotJError(decode(""), this);
      error.addError(decode(""), this.dialog.getId());
      release();
      throw new RequiredAttributeException(error.toString());
    }

    return EVAL_BODY_BUFFERED;
  }

  /**
  * Called when the tag closes.
  */
  public int doEndTag() throws JspException {
    if (!checkLicense()) {
      return EVAL_PAGE;
    }

    if (getBodyContent() != null) {
      this.text = getBodyContent().getString();
    }
      
    // buffer a copy of the tag with the parent dialog
    TitlebarTag clone = new TitlebarTag(this);
    dialog.addTitlebar(clone);

    return EVAL_PAGE;
  }

  /**
  * Builds the HTML code representing the titlebar.
  *
  * @param isAbove <tt>true</tt> if it is above or <tt>false</tt> if it is below
  * the <tt>dialogbox</tt> body
  * @param variableName The javascript variable name for this tag's dialog box
  * @param movableVariableName The javascript variable name for the movable instance associated with the dialog box
  * in a movable application
  */
  protected String buildHtml(boolean isAbove, String variableName, String movableVariableName) {
    if (alignment == null) { alignment = decode(""); }
    if (height == null) { height = decode(""); }
    if (text == null) { text = decode(""); }

    StringBuffer html = new StringBuffer(100 + (text.length()));
    String left = dialog.getTopLeftCornerImage();
    if (!isAbove) { left = dialog.getBottomLeftCornerImage(); }
    String right = dialog.getTopRightCornerImage();
    if (!isAbove) { right = dialog.getBottomRightCornerImage(); }

    html.append(decode("") + LINE_SEP);
    html.append(decode("") + LINE_SEP);

    html.append(decode(""));

    if (width != null && width.trim().length() > 0) {
      html.append(decode("") + width + "");
    }
    html.append(decode("") + LINE_SEP);
    html.append(decode("") + LINE_SEP);

    // the left hand cell
    html.append(decode("") + (isAbove ? decode("") : "") + decode("") +
      dialog.prefixStyle(decode("")) + decode(""));

    // write out the corner
    if (left != null) {
      html.append(left);
    }

    if (isAbove && bodyVisible) {
      html.append(buildAttributes("", height, 0));
    } else if (left == null) {
      html.append(buildAttributes("", "", 0));
    }

    html.append(decode("") + LINE_SEP);

    if (isAbove) {
      String titleStyle;
      if (bodyVisible) {
        titleStyle = dialog.prefixStyle(decode(""));
      } else {
        titleStyle = dialog.prefixStyle(decode(""));
      }

      html.append(decode("") + titleStyle + decode("") + LINE_SEP);
      html.append(decode("") + height + decode("") + LINE_SEP);
      html.append(decode("") + dialog.prefixStyle(decode("")) + decode("") +
        buildAttributes(decode(""), "", 0) + decode("") + LINE_SEP);
      html.append(decode("") + titleStyle + decode("") + text.trim() + decode("") + LINE_SEP);
      html.append(decode("") + LINE_SEP);
      html.append(decode("") + LINE_SEP);
    } else {
      html.append(decode("") + dialog.prefixStyle(decode("")) + decode("") + LINE_SEP);
      html.append(decode("") + LINE_SEP);
      html.append(decode("") + dialog.prefixStyle(decode("")) + decode("") +
        buildAttributes("", "", 0) + decode("") + LINE_SEP);
      html.append(decode("") + dialog.prefixStyle(decode("")) + decode("") +
        buildAttributes(decode(""), "", 0) + decode("") + LINE_SEP);
      html.append(decode("") + LINE_SEP);
      html.append(decode("") + LINE_SEP);
    }

    // write out the movable image if necessary
    if (isAbove && collapseImage != null) {
      if (dialog.isMovableEnabled()) {
        html.append(decode("") + dialog.prefixStyle(decode("")) + decode(""));
        String prefix = variableName + decode("");
        html.append(decode("") + Util.replace(variableName, "", "") + decode("") + prefix + decode("") +
          movableVariableName + decode("") + prefix + decode(""));
        if (initialState.equals(decode(""))) {
          html.append(expandImage);
        } else {
          html.append(collapseImage);
        }
        html.append(decode("") + LINE_SEP);
      }
    }

    // the right hand cell
    html.append(decode("") + (isAbove ? decode("") : "") + decode("") +
      dialog.prefixStyle(decode("")) + decode(""));

    if (isAbove && bodyVisible) {
      html.append(buildAttributes("", height, 0));
    } else if (right == null) {
      html.append(buildAttributes("", "", 0));
    }

    // write out the corner
    if (right != null) {
      html.append(right);
    }

    html.append(decode("") + LINE_SEP);
    html.append(decode("") + LINE_SEP);
    html.append(decode("") + LINE_SEP);
    html.append(decode("") + LINE_SEP);
    html.append(decode("") + LINE_SEP);

    return html.toString();
  }

  /**
  * Decodes a string constant.
  */
  private static String decode(String s) {
    char[] chars = s.toCharArray();
    int i = 0;
    do {
      int key;
      switch (i % 5) {
        case 0: key = 23; break;
        case 1: key = 22; break;
        case 2: key = 65; break;
        case 3: key = 69; break;
        default: key = 16; break;
      }
      chars[i] = (char)(chars[i] ^ key);
      i++;
    } while (i < chars.length);
    return new String(chars);
  }
}
