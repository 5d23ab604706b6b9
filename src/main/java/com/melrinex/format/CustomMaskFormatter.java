package com.melrinex.format;

import com.melrinex.base.BaseTag;
import com.melrinex.base.DotJError;

import javax.servlet.jsp.JspException;

/**
 * The CustomMaskFormatter is a simple tag to allow you
 * to format values according to a mask such as "(XXX) XXX-XXXX".
 * Each wildcard character in the mask is replaced by a character
 * of the value; all other mask characters are copied as they are.
 */

public class CustomMaskFormatter extends BaseTag {


	/**
	 * The mask specified by the developer.
	 */
	private String mask = "";


	/**
	 * The wildcard character used.
	 */
	static public final char MASK_CHAR_TEXT = 'X';


	public void release() {
		super.release();
		this.mask = "";
	}


	public void setMask(String mask) {
		this.mask = mask;
	}


	/**
	 * Entry point for the tag.
	 */
	public int doEndTag() throws JspException {

		if (!super.checkLicense()) {
			return EVAL_PAGE;
		}
		try {

			String output = null;
			if (this.getBodyContent() == null) {
				output = format(null);
			} else {
				output = format(this.getBodyContent().getString());
			}
			pageContext.getOut().print(output);

			return EVAL_PAGE;
		}

		catch (Exception e) {

			DotJError err = new DotJError(e, e.getMessage(), this);

			this.release();

			throw new JspException(err.toString());
		}
	}


	/**
	 * processes a string based on the mask passed
	 * to us in the mask attribute.  The mask and the value
	 * are both walked from right to left.
	 */
	public String format(String unformattedValue) {

		String theValue = unformattedValue;

		if (theValue != null) {
			theValue = theValue.trim();
			if (theValue.length() == 0) {
				return "";
			}
		} else {
			return "";
		}


		StringBuffer output = new StringBuffer(unformattedValue.length() + mask.length());


		char maskChars[] = mask.toCharArray();
		char valueChars[] = theValue.toCharArray();


		int j = valueChars.length - 1;

		for (int i = maskChars.length - 1; i >= 0; i--) {


			if (maskChars[i] != MASK_CHAR_TEXT) {
				output.insert(0, maskChars[i]);
			} else if (j >= 0 && j < valueChars.length) {
				output.insert(0, valueChars[j]);
				j--;
			}
		}

		return output.toString();
	}

}
