/*
 * JSP tag that prints a value from the body or the SSN attribute in a three-two-four dash layout;
 * getHTML formats the attribute value directly.
 */
package com.melrinex.format;

import com.melrinex.base.BaseTag;
import com.melrinex.base.DotJError;
import com.melrinex.base.interfaces.IServletSupport;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.Tag;

public class SSNFormatter
	extends BaseTag
	implements IServletSupport {

	private String ssn = null;

	public void release() {
		super.release();
		ssn = null;
	}


	public void setSSN(String val) {
		ssn = val;
	}


	public int doEndTag() throws JspException {
		if (!checkLicense())
			return Tag.EVAL_PAGE;

		try {
			String src = null;
			if (getBodyContent() == null) {
				src = format(ssn);
			} else {
				src = format(getBodyContent().getString());
			}

			pageContext.getOut().print(src);

			return Tag.EVAL_PAGE;
		} catch (Exception e) {
			DotJError err = new DotJError(e, e.getMessage(), this);
			release();
			throw new JspException(err.toString());
		}
	}


	public String getHTML() {
		return format(ssn);
	}


	/**
	 * Formats a nine-digit number as NNN-NN-NNNN; shorter numbers are padded
	 * with leading zeros, anything else is returned unchanged.
	 */
	public String format(String value) {
		if (value == null) return "";

		// Blank text yields an empty string rather than bare dashes.
		if (0 == value.trim().length()) return "";

		StringBuffer strBuffer = new StringBuffer(20);
		String val = null;

		int len = value.length();
		// Shorter values must parse as an int, and the number is zero-padded on the left, so
		// "12345" becomes "000012345" and then "000-01-2345".
		if (len != 9 && len < 9) {
			try {
				int number = Integer.parseInt(value);
				val = "" + number;
				while (val.length() < 9) {
					val = "0" + val;
				}
			} catch (NumberFormatException e) {
				// not a number: returned unformatted below
			}
		} else if (len == 9)
			val = value;

		// Values longer than nine characters, or shorter ones that fail to parse, leave val null
		// and come back unchanged; a nine-character value is split as is without checking for
		// digits.
		if (val == null || val.length() < 9)
			return value;

		strBuffer.append(val.substring(0, 3));
		strBuffer.append('-');
		strBuffer.append(val.substring(3, 5));
		strBuffer.append('-');
		strBuffer.append(val.substring(5, 9));

		return strBuffer.toString();
	}

}
