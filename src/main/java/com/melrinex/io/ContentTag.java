package com.melrinex.io;

import com.melrinex.base.BaseTag;
import com.melrinex.base.DotJError;
import com.melrinex.exception.RequiredAttributeException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;

public class ContentTag extends BaseTag
{
    private String        file = null;
    private String        page = null;
    /**
     * Creates a new ContentTag instance.
     */
    public ContentTag()
    {
    	super();
    }
    /**
     * Default destroy and release resources call.
     */
    public void release()
    {
        super.release();
        file = null;
        page = null;
    }
    /**
     * Sets the file attribute.
     *
     * @param  file The file to set.
     */
    public void setFile(String file)
    {
        this.file = file;
    }
    /**
     * Sets the page attribute.
     *
     * @param  page The page to set.
     */
    public void setPage(String page)
    {
        this.page = page;
    }
    /**
     * Writes the contents of the given page or file to the output.
     *
     * @return EVAL_PAGE
     */
    public int doEndTag() throws JspException
    {
    	if(!this.checkLicense())
    		return EVAL_PAGE;
        if(null == this.page && null == this.file)
        {
            DotJError de = new DotJError(decode(""), this);
            release() ;
            throw new RequiredAttributeException(de.toString());
        }
        JspWriter out = null;
        String fname = null;
        try
        {
            out = pageContext.getOut();
            File inputFile = null;
            if(null != this.page)
            {
                fname = this.page;
                fname = pageContext.getServletContext().getRealPath(fname);
            }
            else
                fname = this.file;
            inputFile = new File(fname);
            FileReader fr = new FileReader(inputFile);
            BufferedReader br = new BufferedReader(fr);
            char[] cb = new char[(int)inputFile.length()];
            int len = 0, n;
            try {
                while(len < cb.length && (n = br.read(cb,len,cb.length - len)) > 0)
                    len += n;
            } finally {
                br.close();
                fr.close();
            }
            out.write(cb,0,len);
        }
        /* the file was not found on the system */
        catch (FileNotFoundException fne)
        {
            DotJError de = new DotJError(decode("")+fname+decode(""), this);
            release();
            throw new JspException(de.toString());

        }
        /* any other reading exception */
        catch (IOException ioe)
        {
            DotJError de = new DotJError(ioe,decode("")+ioe.getMessage(), this);
            release() ;
            throw new JspException(de.toString());

        }
        /* catch-all for the rest of exceptions */
        catch (Exception e)
        {
            DotJError de = new DotJError(e,e.getMessage(), this);
            release() ;
            throw new JspException(de.toString());
        }
        return EVAL_PAGE;
    }

    /**
     * Decodes an obfuscated message by XOR-ing each character with a
     * key value chosen by its position.
     */
    private static String decode(String s)
    {
        char[] chars = s.toCharArray();
        int i = 0;
        do
        {
            int mask;
            switch (i % 5)
            {
                case 0:
                    mask = 24;
                    break;
                case 1:
                    mask = 3;
                    break;
                case 2:
                    mask = 93;
                    break;
                case 3:
                    mask = 121;
                    break;
                default:
                    mask = 49;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
            i++;
        }
        while (i < chars.length);
        return new String(chars);
    }
}
