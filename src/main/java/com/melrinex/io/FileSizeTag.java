/*
 * JSP tag that prints the size of a file named either by a web-app relative page path or by a file
 * path. doEndTag requires one of the two, checks unit against three allowed values through
 * Util.isValid, resolves the name to a real filesystem path, and prints the length as a float,
 * divided by 1024 or by 1024 * 1024 for two of the units. A denied access, a missing file or any
 * other failure calls release() and is rethrown as a JspException.
 */
package com.melrinex.io;

import com.melrinex.base.BaseTag;
import com.melrinex.base.DotJError;
import com.melrinex.base.Util;
import com.melrinex.exception.RequiredAttributeException;

import java.io.File;
import java.io.FileNotFoundException;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;

public class FileSizeTag extends BaseTag
{
	private String file = null;
	private String page = null;
	/**
	 * Default unit, restored by release() so a reused instance does not keep an earlier page's
	 * unit.
	 */
	private String unit = decryptString("");
	
	public void release()
	{
		super.release();
		file = null;
		page = null;
		unit = decryptString("");
	}
	
	public void setFile(String file)
	{
		this.file = file;
	}
	
	public void setPage(String page)
	{
		this.page = page;
	}
	
	public void setUnit(String unit)
	{
		this.unit = unit;
	}
	
	public int doEndTag() throws JspException
	{
		if(!checkLicense()) return EVAL_PAGE;
		// At least one of page and file must be given, otherwise the tag fails before touching the
		// filesystem.
		if(null == page && null == file)
		{
			DotJError dotjErr = new DotJError(decryptString(""), this);
			release();
			throw new RequiredAttributeException(dotjErr.toString());
		}
		String unitValues[] = {decryptString(""),decryptString(""),decryptString("")};
		Util.isValid(unitValues,decryptString(""),unit,false,this);
		String filePath = null;
		// page wins when both are set, and is mapped against the web application root.
		if(null != page) filePath = pageContext.getServletContext().getRealPath(page);
		else filePath = file;
		// A path that lacks the text held in that system property is treated as relative and
		// mapped again through getRealPath.
		if(filePath.indexOf(System.getProperty(decryptString(""))) == -1)
			filePath = pageContext.getServletContext().getRealPath(filePath);
		try
		{
			JspWriter out = pageContext.getOut();
			File javaFile = new File(filePath);
			if(!javaFile.exists()) throw new FileNotFoundException(filePath);
			// Float division keeps fractions: 1536 bytes divided by 1024 prints 1.5, and 524288
			// bytes divided by 1048576 prints 0.5.
			float fileSize = javaFile.length();
			if(unit.equalsIgnoreCase(decryptString("")))
				fileSize /= 1024;
			else if(unit.equalsIgnoreCase(decryptString("")))
				fileSize /= (1024 * 1024);
			out.print(fileSize);
		}
		catch(SecurityException sece)
		{
			DotJError dotjErr = new DotJError(filePath + decryptString(""), this);
			release();
			throw new JspException(dotjErr.toString());
		}
		catch(FileNotFoundException ioExp)
		{
			DotJError dotjErr = new DotJError(decryptString("") + filePath + decryptString(""), this);
			release();
			throw new JspException(dotjErr.toString());
		}
		catch(Exception exp)
		{
			DotJError dotjErr = new DotJError(exp,exp.getMessage(),this);
			release();
			throw new JspException(dotjErr.toString());
		}
		return EVAL_PAGE;
	}
	
	// XORs each character with a five-character rotating key
	private static String decryptString(String encrypted)
    {
        char encryptedChars[] = encrypted.toCharArray();
        int len = encryptedChars.length;
        int strIndex = 0;
        do
        {
            char encChar = encryptedChars[strIndex];
            char newChar;
            switch(strIndex % 5) 
            {
            case 0:
                newChar = 't';
                break;
            case 1:
                newChar = '\b';
                break;
            case 2:
                newChar = 'h';
                break;
            case 3:
                newChar = '>';
                break;
            default:
                newChar = '\004';
                break;
            }
            // XOR is its own inverse, so the same key turns an encoded character back into its
            // plain form.
            encryptedChars[strIndex] = (char) (encChar ^ newChar);
            strIndex++;
        }
        while(strIndex < len);

        return new String(encryptedChars);
    }
}
