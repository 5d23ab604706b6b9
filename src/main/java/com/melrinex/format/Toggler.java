/*
 * Prints a prefix followed by one of several suffixes, moving to the next suffix each time a tag
 * with the same name ends in the same page context. toggle checks the name, prefix and suffixes
 * attributes in order. It then splits the suffixes and reads the last index shown from a page
 * attribute keyed on the tag name. It advances that index with wraparound, stores it back and
 * returns the joined text. doEndTag prints that text or turns any failure into a JspException.
 */
package com.melrinex.format;

import com.melrinex.base.BaseTag;
import com.melrinex.base.DotJError;
import com.melrinex.exception.InvalidAttributeException;
import com.melrinex.exception.RequiredAttributeException;
import com.melrinex.exception.SyntaxException;

import java.util.ArrayList;
import java.util.StringTokenizer;

import javax.servlet.jsp.JspException;

public class Toggler extends BaseTag {
	  private String prefix = null;
	  private String suffixes = null;

	  /**
	   * Clears both attributes so a reused tag instance does not carry them into its next use.
	   */
	  public void release() {
	    super.release();
	    this.prefix = null;
	    this.suffixes = null;
	  }

	  /**
	   * The value is trimmed, so a null argument throws NullPointerException.
	   */
	  public void setPrefix(String prefix) {
	    this.prefix = prefix.trim();
	  }

	  public void setSuffixes(String suffixes) {
	    this.suffixes = suffixes.trim();
	  }

	  public int doEndTag()
	    throws JspException
	  {
	    // When the license check fails, the tag writes nothing and toggle is never called.
	    if (!checkLicense()) {
	      return 6;
	    }

	    try
	    {
	       pageContext.getOut().print(toggle());
	      return EVAL_PAGE;
	    }
	    catch (Exception e) {
	      DotJError error = new DotJError(e, e.getMessage(), this);
	      // release runs before the JspException is thrown, so the attributes are cleared even on
	      // failure.
	      release();
	      throw new JspException(error.toString());
	    }
	  }

	  public String toggle()
	    throws InvalidAttributeException, RequiredAttributeException, SyntaxException
	  {
	    // The checks run in a fixed order: name, then prefix, then suffixes, then that suffixes
	    // contains '/'. Each failure throws its own exception type.
	    if ((getName() == null) || (getName().length() == 0)) {
	      DotJError error = new DotJError(unmask(""), this);
	      throw new SyntaxException(error.toString());
	    }

	    // An unset prefix falls back to an unmasked default, which must then pass the same
	    // non-empty rule as a supplied value.
	    if (null == this.prefix) this.prefix = unmask("");
	    if (this.prefix.length() == 0) {
	      DotJError error = new DotJError(unmask(""), this);
	      throw new RequiredAttributeException(error.toString());
	    }

	    if (null == this.suffixes) this.suffixes = unmask("");
	    if (this.suffixes.length() == 0) {
	      DotJError error = new DotJError(unmask(""), this);
	      throw new RequiredAttributeException(error.toString());
	    }

	    if (-1 == this.suffixes.indexOf('/')) {
	      DotJError error = new DotJError(unmask(""), this);
	      throw new InvalidAttributeException(error.toString());
	    }

	    StringTokenizer tokenizer = new StringTokenizer(this.suffixes, "");
	    ArrayList suffixList = new ArrayList(tokenizer.countTokens());
	    while (tokenizer.hasMoreTokens()) {
	      suffixList.add(tokenizer.nextToken().trim());
	    }

	    // The index of the last suffix shown is kept in the page context
	    Integer lastIndex = (Integer)this.pageContext.getAttribute(new StringBuffer().append(getName()).append(unmask("")).toString());

	    // With no stored index the first suffix is used; otherwise the index advances and wraps.
	    // For example, with three suffixes and a stored index of 2, i becomes 3, which equals the
	    // size, so it resets to 0.
	    int i = 0;
	    if (null != lastIndex) {
	      i = lastIndex.intValue() + 1;
	      if (i >= suffixList.size()) i = 0;
	    }
	    // Writing the chosen index back is what makes the next tag with this name pick the
	    // following suffix.
	    this.pageContext.setAttribute(new StringBuffer().append(getName()).append(unmask("")).toString(), new Integer(i));

	    return new StringBuffer().append(this.prefix).append(suffixList.get(i)).toString();
	  }

	  // Decodes an obfuscated string literal
	  private static String unmask(String paramString)
	  {
	    // Each character is XORed with one of five key characters chosen by its position modulo 5,
	    // so positions 0, 5 and 10 share a key. The array is changed in place before the new
	    // String is built.
	    char[] arrayOfChar = paramString.toCharArray();
	    int i = arrayOfChar.length;
	    int j = 0;
	    for (int k = (i > 1 ? 1 : 0) | (j < i ? 1 : 0); k != 0; 
	      k = j < i ? 1 : 0)
	    {
	      arrayOfChar[j] = (char)(arrayOfChar[j] ^ (j % 5 == 0 ? ',' : 
	        j % 5 == 1 ? '\004' : 
	        j % 5 == 2 ? 'B' : 
	        j % 5 == 3 ? 'B' : 'E'));
	      j++;
	    }

	    return new String(arrayOfChar);
	  }
	}
