/*
 * Custom JSP tag that takes its body text, removes every carriage return and line feed, passes the
 * rest to Codecs.decode and prints the decoded bytes as text in place of the tag.
 */
package com.melrinex.io;

import com.melrinex.base.BaseTag;
import com.melrinex.base.DotJError;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.BodyContent;

public class DecodeTag extends BaseTag
{
	public void release()
	{
		super.release();
	}
	
	public int doEndTag() throws JspException
	{
		if(!checkLicense()) return EVAL_PAGE;
		try
		{
			BodyContent bodyContent = getBodyContent();
			String srcData = bodyContent==null? null : bodyContent.getString();
			if(srcData != null)
			{
				JspWriter out = pageContext.getOut();
				StringBuffer inData = new StringBuffer(srcData);
				// Walking backward means each deletion only shifts characters that were already
				// checked, so no index is skipped.
				for(int i=inData.length()-1; i>=0; i--)
				{
					if(inData.charAt(i)=='\r')
						inData.deleteCharAt(i);
					else if(inData.charAt(i)=='\n')
						inData.deleteCharAt(i);
				}
				// new String(byte[]) uses the platform default charset.
				byte decodedData[] = Codecs.decode(new String(inData));
				out.print(new String(decodedData));
			}
		}
		catch(Exception exp)
		{
			DotJError dotjErr = new DotJError(exp,exp.getMessage(),this);
			// release() clears inherited state before the failure is reported as a JspException.
			release();
			throw new JspException(dotjErr.toString());
		}
		return EVAL_PAGE;
	}
}
