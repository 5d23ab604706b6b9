/*
 * A JSP tag that must sit inside a TabTag. It buffers its body and hands the tab a footer for
 * later rendering. doStartTag finds the enclosing TabTag, failing with a syntax error if none
 * exists, and also looks up the enclosing TabContainerTag. doEndTag captures the body text and
 * passes a copy of this handler to the tab through setFooter. buildOutput later renders the footer
 * markup using the container's style values.
 */
package com.melrinex.tabs;

import com.melrinex.base.BaseTag;
import com.melrinex.base.DotJError;
import com.melrinex.exception.SyntaxException;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

/**
* The TabFooterTag class emits the HTML for the tab footer contents.
*/
public class TabFooterTag extends BaseTag
{
    /**
    * The horizontal alignment of the footer contents.
    */
    private String alignment = null;
    /**
    * The html body of the footer.
    */
    private String body = null;
    /** 
    * The TabTag to set the footer.
    */                                           
    private TabTag tab = null;
    
    /**
    * The TabContainerTag that hosts this TabTag.
    */
    private TabContainerTag container = null;

    /**
    * A public Constructor.
    */        
    public TabFooterTag() {
        super();
    }

    /**
    * A copy constructor.
    */        
    public TabFooterTag(TabFooterTag original) {
        super();
        // The copy shares the tab and container references with the original.
        this.alignment = original.alignment;
        this.body = original.body;
        this.tab = original.tab;
        this.container = original.container;
        
    }
    
    public void release() {
        // Clearing every field stops a reused handler from carrying one footer's state into the
        // next.
        super.release();
        alignment = null;
        body = null;
        tab = null;
        container = null;
    }
    
    /**
    * Sets the horizontal alignment of the footer contents.
    *
    * @param value The string value of the horizontal alignment.
    */
    public void setAlignment(String value) 
    {
        this.alignment = safeString(value);
    }

    protected String getBody() 
    {
        return body;
    }
    
    public int doStartTag() throws JspException 
    {
        super.doStartTag();
    
        tab = (TabTag) TagSupport.findAncestorWithClass(this, 
            TabTag.class);
        if (tab == null) 
        {
            // Fields are cleared before the exception so the handler is left empty.
            release();
            DotJError error = new DotJError(decode(""),
                this);
            throw new SyntaxException(error.toString());
        }
        
        // The container is stored for buildOutput, which reads its container style and resolved
        // style.
        container = (TabContainerTag) TagSupport.findAncestorWithClass(this,
            TabContainerTag.class);
        // Buffering collects the body so doEndTag can read it as a string.
        return EVAL_BODY_BUFFERED;
    }
    
    public int doEndTag() throws JspException 
    {
        // When the license check fails, no footer is attached and the rest of the page is still
        // evaluated.
        if (!checkLicense()) 
        {
            return EVAL_PAGE;
        }
        
        // With no body content, body keeps its earlier value, and buildOutput then treats null as
        // empty.
        if (getBodyContent() != null) 
        {
            body = getBodyContent().getString();
        }
        
        // A copy is handed over because release clears this handler's fields, while the tab still
        // needs them at render time.
        TabFooterTag footer = new TabFooterTag(this);
        tab.setFooter(footer);
        return EVAL_PAGE;
    }

    /**
     * The defaults are written into the fields themselves, so later calls see the chosen alignment
     * and an empty body.
     */
    protected String buildOutput() 
    {
        // Set default values if necessary.
        if (this.alignment == null)
        {
            this.alignment = decode("");
        }
        if (this.body == null) 
        {
                this.body = "";
        }
        // The initial capacity is the body length plus 50 for the surrounding markup. The buffer
        // grows if more is needed.
        StringBuffer out = new StringBuffer(50 + body.length());
        out.append(
            decode("")
            + LINE_SEP);
        out.append(
            decode("") 
            + this.alignment 
            + decode("") 
            + container.getContainerStyle() 
            + decode("") 
            + container.resolveStyle(
            decode("")) 
            + decode(""));
        out.append(body);
        out.append(
            decode("")
            + LINE_SEP);
        out.append(
            decode("")
            + LINE_SEP);
        return out.toString();
    }

    /**
    * Decodes an obfuscated string literal.
    */
    private static String decode(String s)
    {
        // Each character is XORed with a key chosen by its index modulo 5, cycling 118, 59, 42,
        // 12, 116. For example, index 3 uses key 12.
        char[] chars = s.toCharArray();
        int i = 0;
        do
        {
            int key;
            switch (i % 5)
            {
                case 0:
                    key = 118;
                    break;
                case 1:
                    key = 59;
                    break;
                case 2:
                    key = 42;
                    break;
                case 3:
                    key = 12;
                    break;
                default:
                    key = 116;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
            i++;
        }
        while (i < chars.length);
        return new String(chars);
    }
}
