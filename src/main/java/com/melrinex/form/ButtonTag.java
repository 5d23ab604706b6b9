/*
 * JSP tag that checks its attributes and writes a form button, with the markup chosen by `type`.
 * `doEndTag` first validates `type` against sixteen authorized values, then requires `name`,
 * `listname` for four types, and a non-empty attribute for selection types. When nested inside a
 * `SelectMoverTag`, it registers a copy of itself with that parent and may replace the submitted
 * value. The parent can then call the protected helpers for list names, selection kind and move
 * direction. Every validation failure calls `release()` before throwing, so a pooled instance is
 * reset.
 */
package com.melrinex.form;

import com.melrinex.base.DotJError;
import com.melrinex.base.InputBase;
import com.melrinex.base.Util;
import com.melrinex.exception.RequiredAttributeException;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.TagSupport;

public class ButtonTag extends InputBase {

  public static final String BUTTON_TYPE_SUBMIT =
      "";
   public static final String BUTTON_TYPE_RESET =
    "";
  public static final String BUTTON_TYPE_IMAGE= "";
  public static final String BUTTON_TYPE_BUTTON=
      "";
  public static final String BUTTON_TYPE_SELECT=
      "";
  public static final String BUTTON_TYPE_SELECT_ALL=
      "";
  public static final String BUTTON_TYPE_DESELECT =
      "";
  public static final String BUTTON_TYPE_DESELECT_ALL =
      "";
  public static final String BUTTON_TYPE_MOVE_UP =
      "";
  public static final String BUTTON_TYPE_MOVE_DOWN =
      "";

  public static final String BUTTON_TYPE_IMAGE_SELECT =
      "";
  public static final String BUTTON_TYPE_IMAGE_SELECT_ALL =
      "";
  public static final String BUTTON_TYPE_IMAGE_DESELECT =
      "";
  public static final String BUTTON_TYPE_IMAGE_DESELECT_ALL=
      "";
  public static final String BUTTON_TYPE_IMAGE_MOVE_UP =
        "";
  public static final String BUTTON_TYPE_IMAGE_MOVE_DOWN =
      "";

  /**
   * Initialised with the same expression as in `release()`, so a fresh tag and a released tag
   * start with the same type.
   */
  protected String type = decode("");

  protected String listname = null;

  public ButtonTag() {
    super();
  }

  /**
   * Snapshot used when registering with a parent mover; the parent keeps its own copy because this
   * instance is released and reused by the container.
   */
  private ButtonTag(ButtonTag buttonTag) {
    super(buttonTag);
    this.type = buttonTag.type;
    this.listname = buttonTag.listname;
  }

  /**
   * Resets the two fields to their construction defaults so a pooled instance carries no
   * attributes into its next use.
   */
  public void release() {
    super.release();
    this.type = decode("");
    this.listname = null;
  }

  public String getType() {
    return type;
  }

  public void setType(String type) {
    this.type = type;
  }

  /**
   * Name of the list that some button types refer to.
   */
  public String getListname() {
    return listname;
  }

  public void setListname(String listname) {
    this.listname = listname;
  }

  public int doEndTag() throws JspException {

    // check license
    if (!checkLicense()) {
      // With the license check failing, nothing is written and the rest of the page is still
      // evaluated.
      return EVAL_PAGE;
    }

    // validate the type attribute
    String[] authorizedValues = new String[]{
        decode(""),
        decode(""),
        decode(""),
        decode(""),
        decode(""),
        decode(""),
        decode(""),
        decode(""),
        decode(""),
        decode(""),
            decode(""),
        decode(""),
        decode(""),
        decode(""),
        decode(""),
        decode("")
    };

    // Checks `type` before any other attribute, so an unknown type is reported ahead of a missing
    // name.
    Util.isValid(
        authorizedValues,
        decode(""), type,
        true,
        this);

    String name = getName();
    // check for required attributes
    if (name == null || name.length() == 0) {
      DotJError ge = new DotJError(decode(""), this);
      release();
      throw new RequiredAttributeException(ge.toString());
    }
    // listname required for some types of buttons
    if (type.equals(decode("")) ||
        type.equals(decode("")) ||
        type.equals(decode("")) ||
        type.equals(decode(""))) {
      // Only the four types listed above reach this check; a null listname fails, but an empty
      // string passes.
      if (listname == null) {
        DotJError ge = new DotJError(decode(""), this);
        release();
        throw new RequiredAttributeException(ge.toString());
      }
    }

    // By default the button submits its type string; selection types and nested buttons replace it
    // below.
    String value = type;

    if (isSelectionType()) {
      // The attribute only has to be present and non-empty; its content is then replaced by a
      // fixed string.
      value = getAttr(decode(""));
      if (value.equals("")) {
        DotJError ge = new DotJError(decode(""), this);
        release();
        throw new RequiredAttributeException(ge.toString());
      }
      value = decode("");
    }

    // Returns null when the tag is not nested in a `SelectMoverTag`, and then no registration or
    // value substitution happens.
    SelectMoverTag parentTag = (SelectMoverTag) TagSupport.findAncestorWithClass(this, SelectMoverTag.class);

    // if nested inside SelectMoverTag, the button is registered there and some types get another value.
    try {
      JspWriter out = pageContext.getOut();

      if (parentTag != null) {
        ButtonTag buttonTag = new ButtonTag(this);

        // The copy is registered before `value` is changed, so the parent sees the original `type`
        // and `listname`.
        parentTag.addButton(buttonTag);
        if (type.equals(decode(""))) {
          value = decode("");
        } else if (type.equals(decode(""))) {
          value = decode("");
        } else if (type.equals(decode(""))) {
          value = decode("");
        } else if (type.equals(decode(""))) {
          value = decode("");
        } else if (type.equals(decode("")) ||
                   type.equals(decode(""))) {
          value = decode("");
        }
      }

      // Selection types print only the opening markup and attributes and return early, without a
      // value, body or closing markup.
      if (isSelectionType()) {
        out.println(
            decode("") +
            writeAttributes() +
            "");
        return EVAL_PAGE;
      }

      // The local `value` is written under one key and the inherited field `this.value` under
      // another, followed by the attributes, the body and the closing markup.
      out.print(
          decode("") +
          getKeyValue(decode(""), value) +
          getKeyValue(decode(""), this.value) +
          writeAttributes() +
          "");

      // There is no body content when the tag is used without a body, so only the closing markup
      // follows.
      if (getBodyContent() != null) {
        out.print(safeString(getBodyContent().getString()));
      }
      out.println(decode(""));
    } catch (Exception e) {
      // Any exception during writing, including I/O errors, is wrapped in a `JspException` after
      // the tag is released.
      DotJError ge = new DotJError(e, e.getMessage(), this);
      release();
      throw new JspException(ge.toString());
    }

    return EVAL_PAGE;
  }

  /**
   * Four types read from the parent's source list, four from its target list, and four from this
   * button's own `listname`; any other type yields an empty string.
   */
  protected String resolveSelectedValue(SelectMoverTag parent) {
    if (type.equals(decode("")) ||
        type.equals(decode("")) ||
        type.equals(decode("")) ||
        type.equals(decode(""))) {
      return parent.getSourcelistname();
    } else if (type.equals(decode("")) ||
               type.equals(decode("")) ||
               type.equals(decode("")) ||
               type.equals(decode(""))) {
      return parent.getTargetlistname();
    } else if (type.equals(decode("")) ||
               type.equals(decode("")) ||
               type.equals(decode("")) ||
               type.equals(decode(""))) {
      return this.listname;
    } else {
      return "";
    }
  }

  /**
   * This mirrors `resolveSelectedValue` with the source and target lists swapped; types without a
   * match get an empty string.
   */
  protected String resolveDeselectedValue(SelectMoverTag parent) {
    if (type.equals(decode("")) ||
        type.equals(decode("")) ||
        type.equals(decode("")) ||
        type.equals(decode(""))) {
      return parent.getTargetlistname();
    } else if (type.equals(decode("")) ||
               type.equals(decode("")) ||
               type.equals(decode("")) ||
               type.equals(decode(""))) {
      return parent.getSourcelistname();
    } else {
      return "";
    }
  }

  protected boolean isSelectOnly() {
    if (type.equals(decode("")) ||
        type.equals(decode("")) ||
        type.equals(decode("")) ||
        type.equals(decode(""))) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * Seven types count as selection types; these are the ones `doEndTag` renders without a value or
   * body.
   */
  protected boolean isSelectionType() {
    if (type.equals(decode("")) ||
        type.equals(decode("")) ||
        type.equals(decode("")) ||
        type.equals(decode("")) ||
        type.equals(decode("")) ||
        type.equals(decode("")) ||
        type.equals(decode(""))) {
      return true;
    } else {
      return false;
    }
  }

  protected boolean isDeselectType() {
    if (type.equals(decode("")) ||
        type.equals(decode("")) ||
        type.equals(decode("")) ||
        type.equals(decode(""))) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * Two types move up (-1); every other type, including non-move types, reports 1.
   */
  protected short getMoveDirection() {
    if (type.equals(decode("")) || type.equals(decode(""))) {
      return -1;
    } else {
      // if neither, we assume down
      return 1;
    }
  }

  // decodes an obfuscated string literal
  private static String decode(String s) {
    // Each character is XORed with a key that cycles every five positions, so position 7 uses key
    // 19 (7 % 5 = 2). Applying the method twice gives back the input.
    char[] chars = s.toCharArray();
    int i = 0;
    do {
      int key;
      switch (i % 5) {
        case 0:
          key = 20;
          break;
        case 1:
          key = 62;
          break;
        case 2:
          key = 19;
          break;
        case 3:
          key = 93;
          break;
        default:
          key = 109;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
      i++;
    } while (i < chars.length);
    return new String(chars);
  }
}
