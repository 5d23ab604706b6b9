/*
 * JSP tag that writes its body text in lowercase to the page when the tag ends, provided the
 * license check inherited from BaseTag passes.
 */
package com.melrinex.format;

import com.melrinex.base.BaseTag;
import com.melrinex.base.DotJError;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.Tag;

public class LowercaseTag extends BaseTag {

	public void release() {
		super.release();
	}


	public int doEndTag() throws JspException {
		if (!checkLicense())
			return Tag.EVAL_PAGE;

		try {
			String src = null;
			// With no body content the null source stays null, so nothing is printed.
			if (getBodyContent() == null) {
				src = toLowercase(src);
			} else {
				src = toLowercase(getBodyContent().getString());
			}
			if (src != null) pageContext.getOut().println(src);

			return Tag.EVAL_PAGE;
		} catch (Exception e) {
			DotJError err = new DotJError(e, e.getMessage(), this);
			release();
			throw new JspException(err.toString());
		}
	}


	public String toLowercase(String str) {
		if (null == str) return null;
		return str.toLowerCase();
	}

}
