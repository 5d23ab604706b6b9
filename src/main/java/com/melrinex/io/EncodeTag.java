/*
 * JSP tag that prints Codecs.encode of the value attribute's bytes; when value is unset nothing is
 * written.
 */
package com.melrinex.io;

import com.melrinex.base.BaseTag;
import com.melrinex.base.DotJError;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;

public class EncodeTag extends BaseTag
{
	private String value = null;
	
	public void release()
	{
		super.release();
		// Cleared so a reused tag instance does not print a previous page's value.
		value = null;
	}
	
	public void setValue(String value)
	{
		this.value = value;
	}
	
	public int doEndTag() throws JspException
	{
		if(!checkLicense()) return EVAL_PAGE;
		try
		{
			JspWriter out = pageContext.getOut();
			// getBytes() uses the platform default charset, so the encoded output depends on that
			// setting.
			if(value != null) out.print(Codecs.encode(value.getBytes()));
		}
		catch(Exception exp)
		{
			DotJError dotjErr = new DotJError(exp,exp.getMessage(),this);
			release();
			throw new JspException(dotjErr.toString());
		}
		return EVAL_PAGE;
	}
}
