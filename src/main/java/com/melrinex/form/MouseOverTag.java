package com.melrinex.form;

import com.melrinex.base.BaseTag;
import com.melrinex.base.DotJError;
import com.melrinex.exception.RequiredAttributeException;
import com.melrinex.exception.SyntaxException;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.Tag;

/**
 * MouseOverTag represents a MouseOver image. MouseOverTag must be nested
 * in the body of an ImageRolloverTag.
 */
public class MouseOverTag extends BaseTag {

    private String src = null;

    /**
     * Default Constructor
     */
    public MouseOverTag() {
    }

    /**
     * This method is called by the JSP container after the Tag has finished running
     */
    public void release() {
        super.release();
        this.src = null;
    }

    /**
     * getSrc method
     *
     * @return String
     */
    public String getSrc() {
        return src;
    }

    /**
     * setSrc method
     *
     * @param src String
     */
    public void setSrc(String src) {
        this.src = src;
    }

    /**
     * Called when the starting tag of this tag is encountered by the JSP container
     *
     * @throws javax.servlet.jsp.JspException
     * @return int
     */
    public int doStartTag() throws
            JspException {
        super.doStartTag();

        // Error checking
        if (this.src == null || this.src.trim().length() == 0) {
            DotJError err = new DotJError( 
			decodeString10(""), this);
            release();
            throw new RequiredAttributeException(err.toString());
        }
        Tag parent = getParent();
        if (parent != null && parent instanceof ImageRolloverTag) {
            ((ImageRolloverTag) parent).setImageName(src);
        } else {
            DotJError err = new DotJError( 
			decodeString10(""), this);
            release();
            throw new SyntaxException(err.toString());
        }
        return EVAL_BODY_BUFFERED;
    }

    // XOR each character with a repeating five-value key
    private static String decodeString10(String original) {
        char[] array = original.toCharArray();
        int index = 0;
        do {
            int key;
            switch (index % 5) {
                case 0:
                    key = 111;
                    break;
                case 1:
                    key = 1;
                    break;
                case 2:
                    key = 87;
                    break;
                case 3:
                    key = 66;
                    break;
                default:
                    key = 17;
                    break;
            }
            array[index] = (char) (array[index] ^ key);
            index++;
        } while (index < array.length);
        return new String(array);
    }
}
