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

	  public void release() {
	    super.release();
	    this.prefix = null;
	    this.suffixes = null;
	  }

	  public void setPrefix(String paramString) {
	    this.prefix = paramString.trim();
	  }

	  public void setSuffixes(String paramString) {
	    this.suffixes = paramString.trim();
	  }

	  public int doEndTag()
	    throws JspException
	  {
	    if (!checkLicense()) {
	      return 6;
	    }

	    try
	    {
	       pageContext.getOut().print(toggle());
	      return 6;
	    }
	    catch (Exception localException) {
	      DotJError localDotJError = new DotJError(localException, localException.getMessage(), this);
	      release();
	      throw new JspException(localDotJError.toString());
	    }
	  }

	  public String toggle()
	    throws InvalidAttributeException, RequiredAttributeException, SyntaxException
	  {
	    if ((getName() == null) || (getName().length() == 0)) {
	      DotJError localDotJError = new DotJError(unmask(""), this);
	      throw new SyntaxException(localDotJError.toString());
	    }

	    if (null == this.prefix) this.prefix = unmask("");
	    if (this.prefix.length() == 0) {
	      DotJError localDotJError = new DotJError(unmask(""), this);
	      throw new RequiredAttributeException(localDotJError.toString());
	    }

	    if (null == this.suffixes) this.suffixes = unmask("");
	    if (this.suffixes.length() == 0) {
	      DotJError localDotJError = new DotJError(unmask(""), this);
	      throw new RequiredAttributeException(localDotJError.toString());
	    }

	    if (-1 == this.suffixes.indexOf('/')) {
	      DotJError localDotJError = new DotJError(unmask(""), this);
	      throw new InvalidAttributeException(localDotJError.toString());
	    }

	    StringTokenizer localStringTokenizer = new StringTokenizer(this.suffixes, "");
	    ArrayList localArrayList = new ArrayList(localStringTokenizer.countTokens());
	    while (localStringTokenizer.hasMoreTokens()) {
	      localArrayList.add(localStringTokenizer.nextToken().trim());
	    }

	    // The index of the last suffix shown is kept in the page context
	    Integer localInteger = (Integer)this.pageContext.getAttribute(new StringBuffer().append(getName()).append(unmask("")).toString());

	    int i = 0;
	    if (null != localInteger) {
	      i = localInteger.intValue() + 1;
	      if (i >= localArrayList.size()) i = 0;
	    }
	    this.pageContext.setAttribute(new StringBuffer().append(getName()).append(unmask("")).toString(), new Integer(i));

	    String str = new StringBuffer().append(this.prefix).append(localArrayList.get(i)).toString();
	    return str;
	  }

	  // Decodes an obfuscated string literal
	  private static String unmask(String paramString)
	  {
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
