/*
 * JSP tag and helper that formats a number taken from the tag body or the amount attribute, using
 * an optional pattern and locale. setFormat and setLocale choose the formatting, doEndTag and
 * getHTML both end in format(double), and release clears all three settings.
 */
package com.melrinex.format;

import com.melrinex.base.BaseTag;
import com.melrinex.base.DotJError;
import com.melrinex.base.Util;
import com.melrinex.base.interfaces.IServletSupport;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.Tag;

public class NumberFormatter
	extends BaseTag
	implements IServletSupport {

	private String pattern = "";
	private java.util.Locale locale =
		null;
	private double amount = 0;

	public void release() {
		super.release();

		// Restores the defaults so a reused instance formats without the previous pattern, locale
		// or amount.
		pattern = "";
		locale = null;
		amount = 0;
	}


	public void setAmount(double num) {
		amount = num;
	}


	public void setFormat(String pattern) {
		this.pattern = pattern;
	}


	public void setLocale(Locale loc) {
		locale = loc;
	}


	public int doEndTag() throws JspException {
		if (!checkLicense())
			return Tag.EVAL_PAGE;

		try {
			String src = null;
			if (getBodyContent() == null) {
				src = format(amount);
			} else {
				// Body text takes precedence over the amount attribute.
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


	public String format(String value) {
		double val = Util.parseDouble(trimString(value), 0);
		return format(val);
	}

	/**
	 * @param num the number to format
	 * @return the formatted number
	 *
	 */
	public String format(double num) {
		String prefix = "";
		DecimalFormat decimalFormat = null;
		NumberFormat numberFormat = null;
		String retval = null;

		// A non-empty pattern wins over a bare locale; for example, pattern "#,##0.00" formats
		// 1234.5 as "1,234.50" where the locale groups digits with commas and uses a dot decimal.
		if (pattern != null && pattern.length() > 0) {
			if (locale == null)
				decimalFormat = (DecimalFormat) DecimalFormat.getNumberInstance();
			else
				decimalFormat = (DecimalFormat) DecimalFormat.getNumberInstance(
					locale);
			decimalFormat.applyPattern(pattern);
			retval
				= prefix
				  + decimalFormat.format(num)
				  + "";
		} else if (locale != null) {
			// Without a pattern the locale's default number format is used, and with neither the
			// JVM default locale applies.
			numberFormat = NumberFormat.getNumberInstance(locale);
			retval
				= prefix
				  + numberFormat.format(num)
				  + "";
		} else {
			numberFormat = NumberFormat.getNumberInstance();
			retval
				= prefix
				  + numberFormat.format(num)
				  + "";
		}
		return retval;
	}


	public String getHTML() {
		return format(this.amount);
	}

}
