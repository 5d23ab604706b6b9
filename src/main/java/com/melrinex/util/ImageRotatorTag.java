/*
 * Prints one image URL from a list collected during the tag body, picked either at random or in
 * turn from an index kept in the user's session. doStartTag empties the list, addImage appends
 * URLs while the body runs, and doEndTag checks the method attribute, chooses an index, prints the
 * URL inside fixed markup and, in turn-based mode, saves that index in the session.
 */
package com.melrinex.util;

import com.melrinex.base.BaseTag;
import com.melrinex.base.DotJError;
import com.melrinex.base.Util;

import java.util.ArrayList;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;

/**
 * Displays an image from a series.
 *
 */
public class ImageRotatorTag extends BaseTag
{
    //-------------------------------------------------------------------------
    // Member Property Definition Section
    //-------------------------------------------------------------------------
    /** display method: */
    private String method = "";
    /** images collection: */
    private ArrayList images = null;

    //-------------------------------------------------------------------------
    // Method Definition Section
    //-------------------------------------------------------------------------
    /**
     * Constructor.
     */
    public ImageRotatorTag()
    {
        // The list is created only here; release and doStartTag just clear it, so the same list
        // object lasts for the tag instance's whole life.
        images = new ArrayList();
    }
    
    /**
     * Release all allocated resources.
     */
    public void release()
    {
        super.release();

        if (images != null) {
            images.clear();
		}
        method = "";
    }
    
   /**
    * Set method
    */
    public void setMethod(String method)
    {
        this.method = method;
    }

   /**
    * Set the url to add to the array
    */  
    public void addImage(String url)
    {
        images.add(url);
    }

   /**
    * First tag to get invoked on processing the JavaServer Pages custom tag.
    */
    public int doStartTag() throws JspException
    {
        super.doStartTag();

        if (images != null) {
            // Clearing at start drops URLs left from an earlier use of this instance, so only URLs
            // added during this body are candidates.
            images.clear();
		}		

        return EVAL_BODY_BUFFERED;
    }
    
   /**
    * Final tag to get invoked on processing the JavaServer Pages custom tag.
    */
    public int doEndTag() throws JspException
    {
        if (!(checkLicense()))
            return EVAL_PAGE;	
        
        String[] codes = new String[2];
        codes[0] = decodeString27("");
        codes[1] = decodeString27("");
        // The method attribute is checked against the two accepted codes before any output is
        // written.
        Util.isValid(codes, decodeString27(""), method, false, this);

        try
        {
            JspWriter out = pageContext.getOut();
            int imageCount = images.size();
            // With no images nothing is printed and the session index is left as it was.
            if (imageCount <= 0)
                return EVAL_PAGE;

            int idx = 0;
            if (method.equalsIgnoreCase(decodeString27("")))
            {
                // randomize.
                double value = Math.random();
                // Math.random returns a value in [0, 1), so r runs from 0 to size-1; with 3 images
                // and 0.7, (int)2.1 gives 2.
                int r = (int)(images.size() * value);
                String url = (String)images.get(r);
                StringBuffer sb = new StringBuffer();
                sb.append((decodeString27("")));
                sb.append(url);
                sb.append("");
                out.print(sb.toString());
                return EVAL_PAGE;
            }

            // sequential: continue from the index kept in the session.
            String tmp = (String)pageContext.getSession().getAttribute(decodeString27(""));
            if (tmp != null)
            {
                tmp = tmp.trim();
                // The stored value is the index shown last time, so it is advanced by one; a
                // non-numeric value throws, and the catch below turns that into a JspException.
                idx = Integer.parseInt(tmp);
                idx++;
            }

            // Wraps to the first image once the index passes the end; with 3 images and a saved
            // "2", idx becomes 3 and then 0.
            if (idx >= images.size())
                idx = 0;

            String url = (String)images.get(idx);
            StringBuffer sb = new StringBuffer();
            sb.append((decodeString27("")));
            sb.append(url);
            sb.append("");
            out.print(sb.toString());
            // The index just shown is saved so the next request moves on to the following image.
            pageContext.getSession().setAttribute(decodeString27(""), String.valueOf(idx));
            return EVAL_PAGE;
        }
        catch(Exception ex)
        {
            DotJError err = new DotJError(ex, ex.getMessage(), this);
            // Resetting before rethrowing leaves the instance with an empty list and method.
            release();
            throw new JspException(err.toString());
        }
    }

    /**
     * Decode an encoded string.
     *
     * @param  text  The encoded text.
     * @return  The decoded text.
     */
    private static String decodeString27(String text)
    {
        char[] s = text.toCharArray();
        // Each char is XORed with one of five keys chosen by its position mod 5, so applying this
        // twice returns the input.
        for (int i = 0, m = s.length; i < m || m == 0; i++)
        {
            switch (i % 5)
            {
                case 0: s[i] ^= 43;
                    break;
                case 1: s[i] ^= '+';
                    break;
                case 2: s[i] ^= 's';
                    break;
                case 3: s[i] ^= 'd';
                    break;
                default: s[i] ^= '6';
            }
        }

        return new String(s);
    }
}
