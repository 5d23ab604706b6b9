package com.melrinex.format;

import com.melrinex.base.BaseTag;
import com.melrinex.base.DotJError;

import javax.servlet.jsp.JspException;

/**
 * Converts whatever the body text for this tag to a titlecase version.
 * 
 */
public class TitlecaseTag extends BaseTag {
  /**
  * Called when the tag closes and releases all memory.
  */
  public void release() {
    super.release();
  }

  /**
  * Called when the tag closes.
  */
  public int doEndTag() throws JspException {
    if (!checkLicense()) {
      return EVAL_PAGE;
    }
    
    try {
      String source = null;
      if (getBodyContent() == null) {
        source = toTitlecase(null);
      } else {
        source = toTitlecase(getBodyContent().getString());
      }
      if (source != null) pageContext.getOut().println(source);
      return EVAL_PAGE;
    } catch (Exception e) {
      DotJError error = new DotJError(e, e.getMessage(), this);
      release();
      throw new JspException(error.toString());
    }
  }

  /**
  * Utility method that converts a string to title case.
  * @param source The String to convert
  */
  public String toTitlecase(String source) {
    String title = source;
    if (title == null) { return null; }
    title = title.toLowerCase().trim();

    // uppercase the first character and every character following a separator
    char[] target = title.toCharArray();
    char previous = ' ';

    for (int i=0; i < target.length; i++) {
      if (i == 0 || previous == ' ' || previous == ',' || previous == '-' || previous == '\'') {
        target[i] = Character.toUpperCase(target[i]);
      }

      previous = target[i];
    }

    // for some endings the whole last word is uppercased
    title = source.toUpperCase().trim();
    if (title.endsWith(decode("")) ||
          title.endsWith(decode("")) ||
          title.endsWith(decode("")) ||
          title.endsWith(decode("")) ||
          title.endsWith(decode("")) ||
          title.endsWith(decode("")) ||
          title.endsWith(decode("")) ||
          title.endsWith(decode("")) ||
          title.endsWith(decode(""))) {
      for (int i=title.lastIndexOf(" ") + 1; i < target.length; i++) {
        target[i] = Character.toUpperCase(target[i]);
      }
    } else if (title.endsWith(decode(""))) {
      // only the last character is uppercased
      target[target.length-1] = Character.toUpperCase(target[target.length-1]);
    }

    return new String(target);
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
        case 0: key = 82; break;
        case 1: key = 94; break;
        case 2: key = 68; break;
        case 3: key = 13; break;
        default: key = 49; break;
      }
      chars[i] = (char)(chars[i] ^ key);
      i++;
    } while (i < chars.length);
    return new String(chars);
  }
}
