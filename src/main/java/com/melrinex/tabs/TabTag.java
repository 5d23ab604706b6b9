package com.melrinex.tabs;

import com.melrinex.base.BaseTag;
import com.melrinex.base.DotJError;
import com.melrinex.base.Util;
import com.melrinex.exception.SyntaxException;
import com.melrinex.form.ImgTag;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

/**
 *
 * Container tag used with tab container tag.
 *
 */
public class TabTag extends BaseTag {


  /**
   * The index of the current tab.
   */
  private int tabIndex = 0;
  /**
   * The access key alias for the tab.
   */
  private String accessKey = null;
  /**
   * Is the tab selected.
   */
  private boolean selected = false;
  /**
   * The body content of the tab.
   */
  private String body = null;
  /**
   * The on image for the tab.
   */
  private ImgTag imageOn = null;
  /**
   * The off image for the tab.
   */
  private ImgTag imageOff = null;
  /**
   * The footer for the tab.
   */
  private TabFooterTag footer = null;
  /**
   * Owning tab container.
   */
  private TabContainerTag container = null;

  /**
   * When set, the shared base tag flag is flipped after a tab is rendered.
   */
  public static boolean toggle;

  public static boolean toggleFlag;

  protected void setFooter (TabFooterTag footer) {
    this.footer = footer;
  }

  public TabTag() {
    super();
  }

  protected TabTag (TabTag other) {
    super (other);
    this.tabIndex = other.tabIndex;
    this.accessKey = other.accessKey;
    this.selected = other.selected;
    this.body = other.body;
    this.imageOn = other.imageOn;
    this.imageOff = other.imageOff;
    this.footer = other.footer;
    this.container = other.container;
  }

  public void release() {
    super.release();
    this.tabIndex = 0;
    this.accessKey = null;
    this.selected = false;
    this.body = null;
    this.imageOn = null;
    this.imageOff = null;
    this.footer = null;
    this.container = null;
  }

  protected int getTabIndex() {
    return tabIndex;
  }

  public String getTabName() {
    return decrypt("") + container.getId() + decrypt("") + tabIndex;
  }

  protected String getBody() {
    return body;
  }

  public String getImageOnWidth() {
    if (imageOn != null) {
      String width = imageOn.getAttr (decrypt(""));
      if (width.length() > 0) {
        return decrypt("")+ width +decrypt("");
      }
      return "";
    }
    return "";

  }

  public String getImageOnHTML (boolean bUseName, boolean getFile, String path, String imgname) {

    if (imageOn != null) {
      StringBuffer html = new StringBuffer();

      if (!container.getPrintlayout()) {

        String id =decrypt("")+container.getId()+decrypt("")+getTabName()+decrypt("");

        String name = bUseName ? id : decrypt("");

        html.append (decrypt("")+name+decrypt(""));
        if (accessKey != null) {

          html.append (getKeyValue (decrypt(""), accessKey));

        }

        html.append (decrypt("")+
                     id+decrypt("")+
                     decrypt("")+container.buildName("")+decrypt(""));
      }
      html.append (imageOn.putHTML (false, null, null));
      if (!container.getPrintlayout()) {
        html.append (decrypt(""));
      }
      return html.toString();
    }
    return "";
  }

  public String getImageOffWidth() {
    if (imageOff != null) {
      String width = imageOff.getAttr (decrypt(""));
      if (width.length() > 0) {
        return decrypt("")+ width +decrypt("");
      }
      return "";
    }
    return "";

  }

  public String getImageOffHTML (boolean bUseName, boolean getFile, String path, String imgname) {

    if (imageOff != null) {

      StringBuffer html = new StringBuffer();

      if (!container.getPrintlayout()) {

        String id = decrypt("")+container.getId()+decrypt("")+getTabName()+decrypt("");
        String name = bUseName ? id : decrypt("");

        html.append (decrypt("")+name+decrypt(""));
        if (accessKey != null) {

          html.append (getKeyValue (decrypt(""), accessKey));

        }

        html.append (decrypt("")+
                     id+decrypt("")+
                     decrypt("")+container.buildName("")+decrypt(""));
      }

      html.append (imageOff.putHTML (false, null, null));
      if (!container.getPrintlayout()) {
        html.append (decrypt(""));
      }
      return html.toString();

    }
    return "";
  }

  public void setAccesskey (String accessKey) {
    this.accessKey = accessKey;
  }

  public boolean isSelected() {
    return selected;
  }


  public void setSelected (String selected) {
    this.selected = Util.parseBoolean (selected, false);
  }

  public void setSelected (boolean selected) {
    this.selected = selected;
  }
  /**
   * Sets the image on for the tab.
   * @param imageOn The image tag used to set the image on for the tab.
   */
  public void setImageOn (ImgTag imageOn) {
    this.imageOn = imageOn;
  }

  /**
   * Sets the image off for the tab.
   * @param imageOff The image tag used to set the image off for the tab.
   */
  public void setImageOff (ImgTag imageOff) {
    this.imageOff = imageOff;
  }

  /**
   * If set the on image name for this tag is returned.
   * @return the on image name or null if we don't have an on
   * image set.
   */
  public String getTabImageOnName() {
    return imageOn != null ? imageOn.getName() : null;
  }

  /**
   * If set the off image name for this tag is returned.
   * @return the off image name or null if we don't have an off
   * image set.
   */
  public String getTabImageOffName() {
    return imageOff != null ? imageOff.getName() : null;
  }

  static Class tabContainerClass;
  /**
   * This method is called when the JspTag has started to be parsed, right before the tag body has been parsed.
   * @return int The evaluation mode for the tag body.
   * @throws JspException
   */
  public int doStartTag() throws JspException {

    super.doStartTag();
    this.tabIndex = 0;
    this.footer = null;
    this.container = (TabContainerTag) TagSupport.findAncestorWithClass (
                                                                this,tabContainerClass==null? (tabContainerClass=classForName(decrypt(""))) : tabContainerClass
                                                                );

    if (this.container == null) {
      release();

      DotJError error = new DotJError (
          decrypt(""),
          this);

      throw new SyntaxException (error.toString());

    }

    this.tabIndex = this.container.nextTabIndex();
    return EVAL_BODY_BUFFERED;

  }

  /**
   * This method is called when the JspTag has ended (the EndTag has been encountered by the JSP pageCompile).
   * @return int Evaluation of whether to continue evaluating the JSP page (EVAL_PAGE) or halt processing the page (SKIP_PAGE).
   * @throws JspException
   */
  public int doEndTag() throws JspException {

    if (!checkLicense()) {
      return 6;
    }


    if (this.imageOn == null) {
      release();
      DotJError error = new DotJError (
          decrypt(""),
          this);

      throw new SyntaxException (error.toString());
    }
    if (this.imageOff == null) {
      release();
      DotJError error = new DotJError (
          decrypt(""),
          this);

      throw new SyntaxException (error.toString());
    }

    if (this.getBodyContent() != null) {
      this.body = getBodyContent().getString();
    }

    TabTag other = new TabTag (this);

    this.container.addTab (other);

    return EVAL_PAGE;

  }

  protected String renderTab (TabContainerTag tabContainer, int currentIndex, int lastIndex, boolean isLast) {

    boolean toggle = TabTag.toggle;
    if (this.body == null) {
      this.body = "";
    }

    StringBuffer markup = new StringBuffer (50 + this.body.length());
    String divStyle = !this.container.isTabSelected (this, currentIndex) && !this.container.getPrintlayout()? decrypt("") : " ";

    markup.append (decrypt("") + this.container.getClassAttr());

    if (this.container.getStyleAttr() != null) {
      markup.append (decrypt("") + this.container.getStyleAttr() + "");
    }

    markup.append (decrypt("")+ getTabName() +
                 "" + divStyle + decrypt("")+
                 LINE_SEP);

    markup.append ( this.container.buildTabHeader (this, currentIndex));

    markup.append (decrypt("") +LINE_SEP);
    markup.append (decrypt("")+this.container.buildName(decrypt("")) +""+this.container.getClassAttr());

    if (this.container.getStyleAttr() != null) {
      markup.append (decrypt(""));
    }
    markup.append ("");
    markup.append (this.body);
    markup.append (decrypt("")+LINE_SEP+decrypt("")+LINE_SEP);
    if (this.footer != null) {
      markup.append (this.footer.buildOutput());
    }
    markup.append (decrypt("")+LINE_SEP);
    if (this.container.getPrintlayout() && currentIndex != lastIndex) {
      markup.append (decrypt("")+LINE_SEP);
    }

    String rtn = markup.toString();

    if (toggle) {
      BaseTag.toggle = !BaseTag.toggle;
    }

    return rtn;

  }


      static Class classForName(String name)
      {
          try
          {
              return Class.forName(name);
          }
          catch(ClassNotFoundException e){
              throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
          }
      }

  /**
   * Decodes an obfuscated string constant.
   */
  private static String decrypt(String value) {
    char[] chars = value.toCharArray();
    int i = 0;
    do {
      int key;
      switch (i % 5) {
        case 0:
          key = 49;
          break;
        case 1:
          key = 50;
          break;
        case 2:
          key = 6;
          break;
        case 3:
          key = 76;
          break;
        default:
          key = 119;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
      i++;
    } while (i < chars.length);
    return new String(chars);
  }
}
