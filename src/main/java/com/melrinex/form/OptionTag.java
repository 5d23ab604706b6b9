package com.melrinex.form;

import com.melrinex.base.DotJError;
import com.melrinex.base.HTMLBase;
import com.melrinex.base.Util;
import com.melrinex.exception.RequiredAttributeException;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyContent;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * OptionTag creates an &lt;OPTION&gt; tag within a &lt;SELECT&gt; block.
 */
public class OptionTag extends HTMLBase {

    private boolean selected = false;
    private boolean disabled = false;
    private String value = null;
    private String label = null;
    private SelectTag selectTag = null;

    /**
     * Default Constructor
     */
    public OptionTag() {
    }

    /**
     * This method is called by the JSP container after the Tag has finished running
     */
    public void release() {
        super.release();
        this.selected = false;
        this.disabled = false;
        this.value = null;
        this.label = null;
        this.selectTag = null;
    }


    /**
     * Sets whether this list item is initially selected.
     *
     * @param selected boolean
     */
    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * Sets whether this list item is initially selected.
     *
     * @param selected String
     */
    public void setSelected(String selected) {
        this.selected = Util.parseBoolean(selected, false);
    }

    /**
     * Sets whether this list item will be presented as disabled.
     *
     * @param disabled boolean
     */
    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
    }

    /**
     * Sets whether this list item will be presented as disabled.
     *
     * @param disabled String
     */
    public void setDisabled(String disabled) {
        this.disabled = Util.parseBoolean(disabled, false);
    }

    /**
     * setValue method
     *
     * @param value String
     */
    public void setValue(String value) {
        this.value = trimString(value);
    }
	
    /**
     * Called when the starting tag of this tag is encountered by the JSP container
     *
     * @throws JspException
     * @return int
     */
    public int doStartTag() throws JspException {
        super.doStartTag();

        // Find the enclosing Select Tag
        this.selectTag = (SelectTag) TagSupport.findAncestorWithClass(this, selectTagClass == null ? (selectTagClass = loadClass(decodeString12(""))) : selectTagClass);

        return EVAL_BODY_BUFFERED;
    }

    /**
     * Called when the ending tag of this tag is encountered by the JSP container
     *
     * @throws JspException
     * @return int
     */
    public int doEndTag() throws JspException {

            if (!checkLicense()) {
                return EVAL_PAGE;
            }
            if (value == null) {
                DotJError err = new DotJError( 
				decodeString12(""), this);
                release();
                throw new RequiredAttributeException(err.toString());
            }

            BodyContent bodyContent = getBodyContent();
            if ((bodyContent != null) && (bodyContent.getString() != null) && (bodyContent.getString().length() != 0)) {
                this.label = bodyContent.getString();
            } else {
                this.label = value;
            }
			
			
            try {
                pageContext.getOut().print(getHTML());
            } catch (Exception ex) {
                DotJError err = new DotJError(ex, ex.getMessage(), this);
                release();
                throw new JspException(err.toString());
            }
            return EVAL_PAGE;
    }

    /**
     * getHTML method
     *
     * @return String
     */
    public String getHTML() {
        StringBuffer html = new StringBuffer(50);
        String label = safeString(this.label);

        html.append(decodeString12("") + writeAttributes());
        if (this.disabled) {
            html.append(decodeString12(""));
        }

        // without an enclosing SelectTag the selected attribute decides
        boolean simpleMode = (selectTag == null);
        if (simpleMode) {
            if (this.selected) {
                html.append(decodeString12(""));
            }
        } else if (this.selectTag.isValueSelected(this.value)) {
            html.append(decodeString12(""));
        }

        html.append(getKeyValue(decodeString12(""), this.value) + "");
        html.append(label + decodeString12(""));
        return html.toString();
    }

    static Class selectTagClass;

    static Class loadClass(String name) {
        try {
            try {
                return Class.forName(name);
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError().initCause(e);
            }
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    // XOR each character with a repeating five-value key
    private static String decodeString12(String original) {
        char[] array = original.toCharArray();
        int index = 0;
        do {
            int key;
            switch (index % 5) {
                case 0:
                    key = 63;
                    break;
                case 1:
                    key = 97;
                    break;
                case 2:
                    key = 4;
                    break;
                case 3:
                    key = 1;
                    break;
                default:
                    key = 102;
                    break;
            }
            array[index] = (char) (array[index] ^ key);
            index++;
        } while (index < array.length);
        return new String(array);
    }

    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        throw (T) throwable;
    }

}
