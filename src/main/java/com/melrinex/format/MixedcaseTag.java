/*
 * JSP tag that rewrites its body text in mixed case, lowercasing everything and then capitalizing
 * the start of each word, and prints the result when the tag ends.
 */
package com.melrinex.format;

import com.melrinex.base.BaseTag;
import com.melrinex.base.DotJError;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.Tag;

public class MixedcaseTag extends BaseTag {

	public void release() {
		super.release();
	}


	public int doEndTag() throws JspException {
		if (!checkLicense())
			return Tag.EVAL_PAGE;

		try {
			String src = null;
			if (getBodyContent() == null) {
				src = toMixedcase(src);
			} else {
				src = toMixedcase(getBodyContent().getString());
			}

			if (src != null) pageContext.getOut().println(src);

			return Tag.EVAL_PAGE;
		} catch (Exception e) {
			DotJError err = new DotJError(e, e.getMessage(), this);
			release();
			throw new JspException(err.toString());
		}
	}


	/**
	 * Lowercases the text and capitalizes the first character and every
	 * character that follows a space or a newline.
	 */
	public String toMixedcase(String str) {
		char chr;
		// Starting as a space makes the first character count as a word start.
		char lastchar = ' ';

		if (null == str) return null;
		str = str.toLowerCase();
		char[] bstr = str.toCharArray();

		for (int i = 0; i < bstr.length; i++) {
			chr = bstr[i];

			if (i == 0)
				chr = Character.toUpperCase(chr);
			// Only a space or newline starts a word, so "hELLO\tWORLD" becomes "Hello\tworld".
			if (lastchar == ' ' || lastchar == '\n')
				bstr[i] = Character.toUpperCase(chr);
			// Holds the already converted character so the next step sees the previous one.
			lastchar = bstr[i];
		}

		return new String(bstr);
	}

}
