package com.melrinex.format;

import com.melrinex.base.BaseTag;
import com.melrinex.base.DotJError;
import com.melrinex.base.Util;
import com.melrinex.base.interfaces.IServletSupport;
import com.melrinex.exception.SyntaxException;
import com.melrinex.parts.ProxyWidgetUtil;

import java.util.Locale;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;

/**
 * Tag attributes arrive through the setters before doStartTag; the titlebar is only reachable
 * after the body has run.
 */
public class DialogBox extends BaseTag implements IServletSupport
{
  private boolean movable = false;
  private Locale locale = null;
  protected static final String blankValueL = "";
  protected static final String blankValueM = "";
  protected static final String blankValueN = "";
  private String cellpadding = null;
  private String cellspacing = null;
  private String stylePrefix = decrypt("");
  private String width = decrypt("");
  private TitlebarTag titlebar = null;
  private String topLeftCornerImage = null;
  private String topRightCornerImage = null;
  private String bottomLeftCornerImage = null;
  private String bottomRightCornerImage = null;
  private String bodyHTML = null;

  public DialogBox()
  {
    // Calls the superclass version because this class overrides getLocale to return this field,
    // which would still be null here.
    locale = super.getLocale();
  }

  public void release()
  {
    super.release();
    movable = false;
    locale = super.getLocale();
    cellpadding = null;
    cellspacing = null;
    stylePrefix = decrypt("");
    width = decrypt("");
    titlebar = null;
    topLeftCornerImage = null;
    topRightCornerImage = null;
    bottomLeftCornerImage = null;
    bottomRightCornerImage = null;
    bodyHTML = null;
  }

  public void setBodyHTML(String bodyHTML){ this.bodyHTML = bodyHTML; }

  /**
   * Falls back to false when the text cannot be parsed.
   */
  public void setMovable(String value){ movable = Util.parseBoolean(value, false); }

  public void setMovable(boolean movable){ this.movable = movable; }

  public boolean getMovable(){ return movable; }

  public Locale getLocale(){ return locale; }

  public void setLocale(Locale locale){ this.locale = locale; }

  public void setCellpadding(String value){ cellpadding = safeString(value); }

  public void setCellspacing(String value){ cellspacing = safeString(value); }

  public void setStyleprefix(String value){ stylePrefix = value; }

  public void setWidth(String value){ width = safeString(value); }

  protected String getTopLeftCornerImage(){ return topLeftCornerImage; }

  public void setTopleftcornerimage(String topLeftCornerImage){ this.topLeftCornerImage = topLeftCornerImage; }

  protected String getTopRightCornerImage(){ return topRightCornerImage; }

  public void setToprightcornerimage(String topRightCornerImage){ this.topRightCornerImage = topRightCornerImage; }

  protected String getBottomLeftCornerImage(){ return bottomLeftCornerImage; }

  public void setBottomleftcornerimage(String bottomLeftCornerImage){ this.bottomLeftCornerImage = bottomLeftCornerImage; }

  protected String getBottomRightCornerImage(){ return bottomRightCornerImage; }

  public void setBottomrightcornerimage(String bottomRightCornerImage){ this.bottomRightCornerImage = bottomRightCornerImage; }

  public void addTitlebar(TitlebarTag titlebar)
  {
    this.titlebar = titlebar;
    // Binds with true; the titlebar that render builds for itself is bound with false instead.
    this.titlebar.bindDialog(this, true);
  }

  public int doStartTag()
      throws JspException
  {
    super.doStartTag();
    // Clears any titlebar left from an earlier use, so only one added during this body is
    // rendered.
    titlebar = null;
    String val = getId() == null ? null : (String) pageContext.getAttribute(getId());
    // doEndTag stores the id as a page attribute, so finding it here means another dialog on the
    // page already used this id.
    if(val != null)
    {
      DotJError errors = new DotJError(decrypt(""), this);
      errors.addError(decrypt(""), getId());
      // Resets fields before throwing so a pooled instance is not left half configured.
      release();
      throw new SyntaxException(errors.toString());
    }
    // Attribute values win, and settings are consulted only when no attribute was given.
    if(cellpadding == null)
    {
      cellpadding = getSetting(decrypt(""), "");
    }
    if(cellspacing == null)
    {
      cellspacing = getSetting(decrypt(""), "");
    }
    try
    {
      JspWriter out = pageContext.getOut();
      StringBuffer html = new StringBuffer(256);
      writeHeader(html);
      out.print(html.toString());
      // Buffers the body so doEndTag can read it from getBodyContent and place it inside the
      // table.
      return EVAL_BODY_BUFFERED;
    }
    catch(Exception ex)
    {
      DotJError errors = new DotJError(ex, ex.getMessage(), this);
      release();
      throw new JspException(errors.toString());
    }
  }

  public int doEndTag()
    throws JspException
  {
    // When checkLicense fails, nothing is printed and the page continues.
    if(!checkLicense()) return  EVAL_PAGE;
    try
    {
      JspWriter out = pageContext.getOut();
      String htmlTxt = null;
      if(getBodyContent() != null)
      {
        // Stays null when the tag had no body content.
        htmlTxt = getBodyContent().getString();
      }
      out.print(render(htmlTxt));
      // Marks the id as used, which makes doStartTag reject it for a later dialog on the same
      // page.
      if(getId() != null) pageContext.setAttribute(getId(), getId());
      return EVAL_PAGE;
    }
    catch(Exception ex)
    {
      DotJError errors = new DotJError(ex, ex.getMessage(), this);
      release();
      throw new JspException(errors.toString());
    }
  }

  public String getHTML() throws SyntaxException
  {
    // Skips doStartTag, so padding and spacing are never filled from settings here, and render's
    // blank defaults apply.
    return render(bodyHTML);
  }

  private String render(String htmlTxt) throws SyntaxException
  {
    // These assignments change the fields themselves, so the defaults persist until release.
    if(cellpadding == null) cellpadding = blankValueN;
    if(cellspacing == null) cellspacing = blankValueN;
    String idStr = getId();
    // Both the element ids and the script names derive from the id, so rendering without one is a
    // syntax error.
    if(idStr == null)
    {
      DotJError errors = new DotJError(decrypt(""), this);
      throw new SyntaxException(errors.toString());
    }
    idStr = decrypt("") + getId();
    // A second identifier derived from the id through Util.replace, used where the script parts
    // reference the dialog.
    String idStr_ = decrypt("") + Util.replace(getId(), "", "");
    StringBuffer htmlBuf = new StringBuffer(4196);
    // Movable markup needs both the flag and DHTML support; the same pair of checks recurs below
    // to keep opened and closed elements balanced.
    if(movable && isDhtmlSupported())
    {
      String resizeStyle = "";
      // Resizing defaults to true; when on, the border size, style and colour settings are joined
      // with spaces into one style fragment.
      boolean resize = getSetting(decrypt(""), true);
      if(resize)
      {
        String resizeBorderSize = getSetting(decrypt(""), "");
        String resizeBorderStyle = getSetting(decrypt(""), decrypt(""));
        String resizeBorderColor = getSetting(decrypt(""), decrypt(""));
        resizeStyle = decrypt("") + resizeBorderSize + " " +
                resizeBorderStyle + " " +
                resizeBorderColor + decrypt("");
      }
      writeIeCompatScript(htmlBuf, getId());
      htmlBuf.append(decrypt("") + idStr +
              decrypt("") + resizeStyle +
              decrypt(""));
      htmlBuf.append(LINE_SEP);
      htmlBuf.append(decrypt("") + idStr + decrypt("") + LINE_SEP);
    }
    htmlBuf.append(decrypt("") + width + decrypt(""));
    if(movable && isDhtmlSupported())
    {
      htmlBuf.append(decrypt("") + idStr + decrypt("") + LINE_SEP);
    }
    htmlBuf.append(decrypt("") + LINE_SEP);
    // stays true only when a titlebar tag was added to this dialog
    boolean hasTitlebar = true;
    // A local copy, so a synthesized titlebar never replaces the field; later checks on
    // this.titlebar still tell whether one was really added.
    TitlebarTag titlebar = this.titlebar;
    if(titlebar == null)
    {
      hasTitlebar = false;
      titlebar = new TitlebarTag();
      titlebar.setHeight(blankValueL);
      titlebar.setWidth(decrypt(""));
      String t = buildAttributes("", "", 0);
      titlebar.setText(t);
      titlebar.bindDialog(this, false);
    }
    else
    {
      titlebar.setWidth(decrypt(""));
    }
    // The top left image takes precedence, and the top right one is used only if it is missing.
    String image = getTopLeftCornerImage();
    if(image == null)
    {
      image = getTopRightCornerImage();
    }
    // A plain separator row is written only when there is neither a top corner image nor an added
    // titlebar.
    if(image == null && !hasTitlebar)
    {
      writeSeparator(htmlBuf);
    }
    else
    {
      htmlBuf.append(titlebar.buildHtml(true, idStr, idStr) + LINE_SEP);
    }
    htmlBuf.append(decrypt("") + LINE_SEP);
    if(movable && isDhtmlSupported())
    {
      htmlBuf.append(decrypt("") + LINE_SEP);
    }
    htmlBuf.append(decrypt("") + idStr + decrypt("") + LINE_SEP);
    // A percentage width is replaced by a constant here: "300" passes through, while "50%" does
    // not.
    String widthValue = width.indexOf('%')==-1?width:decrypt("");
    htmlBuf.append(decrypt("") + widthValue + decrypt("") + LINE_SEP);
    htmlBuf.append(decrypt("") + LINE_SEP);
    htmlBuf.append(decrypt("") +
            prefixStyle(decrypt("")) + decrypt("") + buildAttributes("", "", 0) + decrypt("") + LINE_SEP);
    htmlBuf.append(decrypt("") + prefixStyle(decrypt("")) + decrypt("") + LINE_SEP);
    htmlBuf.append(decrypt("") + cellspacing + decrypt("") + cellpadding + decrypt("") + LINE_SEP);
    htmlBuf.append(decrypt("") + prefixStyle(decrypt("")) + decrypt("") + LINE_SEP);
    htmlBuf.append(decrypt("") + htmlTxt + LINE_SEP);
    htmlBuf.append(decrypt("") + LINE_SEP);
    htmlBuf.append(decrypt("") + LINE_SEP);
    htmlBuf.append(decrypt("") + LINE_SEP);
    htmlBuf.append(decrypt("") +
            prefixStyle(decrypt("")) + decrypt("") + buildAttributes("", "", 0) + decrypt("") + LINE_SEP);
    htmlBuf.append(decrypt("") + LINE_SEP);
    // The bottom row uses the titlebar's bottom markup only if a bottom corner image is set.
    if(getBottomLeftCornerImage() == null && getBottomRightCornerImage() == null)
    {
      writeSeparator(htmlBuf);
    }
    else
    {
      htmlBuf.append(titlebar.buildHtml(false, idStr, idStr) + LINE_SEP);
    }
    htmlBuf.append(decrypt("") + LINE_SEP);
    htmlBuf.append(decrypt("") + LINE_SEP);
    htmlBuf.append(decrypt("") + LINE_SEP);
    if(movable && isDhtmlSupported())
    {
      htmlBuf.append(decrypt(""));
      ProxyWidgetUtil.writeMarkup(htmlBuf, idStr + decrypt(""), prefixStyle(decrypt("")));
    }
    String collapseImage = titlebar.getCollapseimage();
    // The whole script block, including the movable part, is emitted only when the titlebar has a
    // collapse image and DHTML is supported.
    if(collapseImage != null && isDhtmlSupported())
    {
      writeCommonScripts(htmlBuf);
      htmlBuf.append(decrypt("") + idStr_ + decrypt("") + LINE_SEP);
      htmlBuf.append(decrypt("") + Util.safeJSValue(titlebar.getCollapseimage()) + blankValueL + LINE_SEP);
      htmlBuf.append(decrypt("") + Util.safeJSValue(titlebar.getExpandimage()) + blankValueM + LINE_SEP);
      htmlBuf.append(decrypt("") + LINE_SEP);
      htmlBuf.append(decrypt("") + LINE_SEP);
      htmlBuf.append(decrypt("") + LINE_SEP);
      htmlBuf.append(decrypt("") + LINE_SEP);
      htmlBuf.append(decrypt("") + LINE_SEP);
      htmlBuf.append(decrypt("") + LINE_SEP);
      htmlBuf.append(decrypt("") + LINE_SEP);
      htmlBuf.append(decrypt("") + LINE_SEP);
      htmlBuf.append(blankValueN + LINE_SEP);
      boolean defaultState = false;
      // A synthesized titlebar never sets the default state, so it stays false unless a titlebar
      // was added.
      if(this.titlebar != null)
        defaultState = this.titlebar.isDefaultState();
      // The booleans are concatenated as the text true or false into the generated script.
      htmlBuf.append(decrypt("") +
              idStr + decrypt("") +
              defaultState + blankValueL + movable + decrypt("") + LINE_SEP);
      htmlBuf.append(decrypt("") + LINE_SEP);
      // Inside the collapse branch, so a movable dialog without a collapse image gets no drag
      // script from this block.
      if(movable)
      {
        if(isDhtmlSupported())
        {
        htmlBuf.append(decrypt("") + idStr_ + decrypt("") + LINE_SEP);
        htmlBuf.append(decrypt("") + idStr + decrypt("") + LINE_SEP);
        htmlBuf.append(decrypt("") +
                LINE_SEP);
        htmlBuf.append(blankValueM + LINE_SEP);
        htmlBuf.append(decrypt("") + idStr_ + decrypt("") + LINE_SEP);
        htmlBuf.append(decrypt("") + LINE_SEP);
        }
      }
      if(this.titlebar != null)
      {
        // Only an added titlebar whose default state is true adds this extra call naming both
        // identifiers.
        if(this.titlebar.isDefaultState())
        {
          htmlBuf.append(decrypt("") + LINE_SEP);
          htmlBuf.append(idStr_ + decrypt("") + idStr + decrypt("") +
                  idStr + decrypt("") + LINE_SEP);
        }
      }
      writeFooter(htmlBuf);
    }
    return (htmlBuf.toString());
  }

  private void writeSeparator(StringBuffer output)
  {
    // Writes a full row whose cell takes its style class through prefixStyle, so the same style
    // prefix applies.
    output.append(decrypt("") + LINE_SEP);
    output.append(decrypt("") +
                  prefixStyle(decrypt("")) + decrypt(""));
    output.append(buildAttributes(decrypt(""), "", 0));
    output.append(decrypt("") + LINE_SEP);
    output.append(decrypt("") + LINE_SEP);
  }

  /**
   * A null prefix set through setStyleprefix would be concatenated as text, since that setter does
   * not pass through safeString.
   */
  protected String prefixStyle(String cssClass){ return stylePrefix + cssClass; }

  /**
   * Depends only on DHTML support, not on the movable flag.
   */
  protected boolean isMovableEnabled(){ return isDhtmlSupported(); }

  // XOR-decodes an encoded string constant with a repeating five-value key
  private static String decrypt(String encrypted_value)
  {
    // toCharArray returns a fresh array, so the caller's string is left unchanged.
    char[] chars = encrypted_value.toCharArray();
    for(int i = 0; i < chars.length; i++)
    {
      int key;
      // The key cycles by position: index 7 gives 7 % 5 = 2, so key 42.
      switch(i % 5)
      {
        case 0 : key = 77; break;
        case 1 : key = 127; break;
        case 2 : key = 42; break;
        case 3 : key = 109; break;
        default : key = 61; break;
      }
      // XOR with the same key is its own inverse, so applying the same operation twice restores
      // the input.
      chars[i] ^= key;
    }
    return new String(chars);
  }
}
