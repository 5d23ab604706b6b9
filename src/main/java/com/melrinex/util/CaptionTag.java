package com.melrinex.util;

import com.melrinex.base.BaseTag;
import com.melrinex.base.DotJError;
import com.melrinex.exception.SyntaxException;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyContent;

/**
 * Caption for SlideTag.
 *
 */
public class CaptionTag extends BaseTag
{
    //-------------------------------------------------------------------------
    // Member Property Definition Section
    //-------------------------------------------------------------------------
    /** slide tag: */
    private SlideTag slideTag = null;
    /** title: */
    private String title = null;
    /** url: */
    private String url = null;

    //-------------------------------------------------------------------------
    // Method Definition Section
    //-------------------------------------------------------------------------
    /**
     * Release all allocated resources.
     */
    public void release()
    {
        super.release();

        title = null;
        url = null;
    }

    /**
     * Retrieve title.
     *
     * @return  title.
     */
    protected String getTitle()
    {
        return title;
    }

    /**
     * Set title.
     *
     * @param  title
     */
    public void setTitle(String title)
    {
        this.title = title;
    }

    /**
     * Retrieve url.
     *
     * @return  url.
     */
    protected String getUrl()
    {
        return url;
    }

    /**
     * Set url.
     *
     * @param  url
     */
    public void setUrl(String url)
    {
        this.url = url;
    }

   /**
    * First tag to get invoked on processing the JavaServer Pages custom tag.
    */
    public int doStartTag() throws JspException
    {
        super.doStartTag();
        // locate the slide tag:
        slideTag = (SlideTag)getParent();
        if (slideTag == null)
        {
            DotJError err = new DotJError(decodeString(""), this);
            release();
            throw new SyntaxException(err.toString());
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

        String content = "";
        BodyContent bufferedContent = getBodyContent();
        if ((bufferedContent != null) && (bufferedContent.getString() != null))
        {
            content = bufferedContent.getString();
        }
        
        slideTag.setText(content);
        slideTag.setLink(title);
        slideTag.setTarget(url);
        
        return EVAL_PAGE;
    }

    /**
     * Decode an encoded string.
     *
     * @param  text  The encoded text.
     * @return  The decoded text.
     */
    private static String decodeString(String text)
    {
        char[] s = text.toCharArray();
        for (int i = 0, m = s.length; i < m || m == 0; i++)
        {
            switch (i % 5)
            {
                case 0: s[i] ^= 109;
                    break;
                case 1: s[i] ^= 64;
                    break;
                case 2: s[i] ^= 1;
                    break;
                case 3: s[i] ^= 27;
                    break;
                default: s[i] ^= 21;
            }
        }

        return new String(s);
    }
}
