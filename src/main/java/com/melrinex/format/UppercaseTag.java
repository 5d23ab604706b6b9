/*
 * Writes the tag body converted to upper case with the default locale, or writes nothing when
 * there is no body content.
 */
package com.melrinex.format;

import com.melrinex.base.BaseTag;
import com.melrinex.base.DotJError;

import javax.servlet.jsp.JspException;

public class UppercaseTag extends BaseTag {
	  public void release()
	  {
	    super.release();
	  }

	  public int doEndTag()
	    throws JspException
	  {
	    if (!checkLicense()) {
	      return 6;
	    }

	    try
	    {
	      String str = null;
	      if (getBodyContent() == null) {
	        str = toUppercase(null);
	      }
	      else {
	        str = toUppercase(getBodyContent().getString());
	      }

	      // println adds a line separator after the text; a null result from an absent body skips
	      // output altogether.
	      if (str != null) pageContext.getOut().println(str);
	      return EVAL_PAGE;
	    }
	    catch (Exception e) {
	      DotJError error = new DotJError(e, e.getMessage(), this);
	      release();
	      throw new JspException(error.toString());
	    }
	  }

	  public String toUppercase(String str) {
	    // Null is passed straight through, which is how doEndTag knows to print nothing.
	    if (str == null) return null;

	    return str.toUpperCase();
	  }
	}
