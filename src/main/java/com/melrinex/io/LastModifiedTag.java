/*
 * JSP tag that prints when a file was last modified, formatted with the format attribute as a
 * SimpleDateFormat pattern. doEndTag requires page or file, resolves the name to a real filesystem
 * path, checks that the file exists, and formats its modification time. A denied access, a missing
 * file, a bad pattern or any other failure calls release() and is rethrown as a JspException.
 */
package com.melrinex.io;

import com.melrinex.base.BaseTag;
import com.melrinex.base.DotJError;
import com.melrinex.exception.RequiredAttributeException;

import java.io.File;
import java.io.FileNotFoundException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;

public class LastModifiedTag extends BaseTag
{
	private String file = null;
	private String page = null;
	/**
	 * SimpleDateFormat pattern, for example "yyyy-MM-dd HH:mm"; it is cleared by release().
	 */
	private String format = null;
	
	public void release()
	{
		super.release();
		file = null;
		page = null;
		format = null;
	}
	
	public void setFile(String file)
	{
		this.file = file;
	}
	
	public void setPage(String page)
	{
		this.page = page;
	}
	
	public void setFormat(String format)
	{
		this.format = format;
	}
	
	public int doEndTag() throws JspException
	{
		if(!checkLicense()) return EVAL_PAGE;
		if(null == page && null == file)
		{
			DotJError dotjErr = new DotJError(decryptString(""), this);
			release();
			throw new RequiredAttributeException(dotjErr.toString());
		}
		String filePath = file;
		// page overrides file when both are set, and is mapped against the web application root.
		if(null != page) filePath = pageContext.getServletContext().getRealPath(page);
		// A path that lacks the text held in that system property is treated as relative and
		// mapped again through getRealPath.
		if(filePath.indexOf(System.getProperty(decryptString(""))) == -1)
			filePath = pageContext.getServletContext().getRealPath(filePath);
		try
		{
			JspWriter out = pageContext.getOut();
			File javaFile = new File(filePath);
			// File.lastModified returns 0 for a missing file, so without this check the tag would
			// print the epoch instead of failing.
			if(!javaFile.exists()) throw new FileNotFoundException(filePath);
			long lastMod = javaFile.lastModified();
			// An invalid pattern makes SimpleDateFormat throw IllegalArgumentException, and a null
			// format throws NullPointerException; both reach the generic catch.
			SimpleDateFormat sdf = new SimpleDateFormat(format);
			Date lmDate = new Date(lastMod);
			out.print(sdf.format(lmDate));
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
            // The key character is chosen by position modulo 5, so positions 0, 5 and 10 share one
            // key character.
            switch(strIndex % 5) 
            {
            case 0:
                newChar = '\\';
                break;
            case 1:
                newChar = 'P';
                break;
            case 2:
                newChar = ')';
                break;
            case 3:
                newChar = '0';
                break;
            default:
                newChar = '^';
                break;
            }
            encryptedChars[strIndex] = (char) (encChar ^ newChar);
            strIndex++;
        }
        while(strIndex < len);

        return new String(encryptedChars);
    }
}
