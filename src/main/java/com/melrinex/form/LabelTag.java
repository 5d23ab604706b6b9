package com.melrinex.form;

import com.melrinex.base.DotJError;
import com.melrinex.base.HTMLBase;
import com.melrinex.calendar.DateChooserTag;
import com.melrinex.exception.RequiredAttributeException;
import com.melrinex.grid.DataMapTag;
import com.melrinex.util.BeanUtil;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.BodyContent;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * LabelTag places a label next to a form element like a text box, 
 * password box, or list box.
 */

public class LabelTag extends HTMLBase {

    private String body = "";
	private String adjustedValue = "";
    private String datamap = null;
    private Object bean = null;

    /**
     * Default Constructor
     */
    public LabelTag() {
    }
    
    /**
     * Copy Constructor
     */
    public LabelTag(LabelTag tag) {
        super(tag);
        body = tag.body;
		adjustedValue = tag.adjustedValue;
        datamap = tag.datamap;
        bean = tag.bean;
	}

    /**
     * This method is called by the JSP container after the Tag has finished running
     */
    public void release() {
        super.release();
        this.body = "";
		this.adjustedValue = "";
        this.datamap = null;
        this.bean = null;
    }

    /**
     * Specifies a datamap object scoped to the Request
     *
     * @param datamap String
     */
    public void setDatamap(String datamap) {
        this.datamap = trimString(datamap);
    }

    /**
     * Specifies a bean for extracting a property value which will be used as
     * the field value
     *
     * @param bean Object
     */
    public void setBean(Object bean) {
        this.bean = bean;
    }

    /**
     * getBody method
     *
     * @return String
     */
    public String getBody() {
        return body;
    }
	
	
	/**
     * getAdjustedValue method
     *
     * @return String
     */
    public String getAdjustedValue() {
        return this.adjustedValue;
    }

    /**
     * Called when the starting tag of this tag is encountered by the JSP container
     *
     * @throws JspException
     * @return int
     */
    public int doStartTag() throws JspException {
        super.doStartTag();
        //check for invalid attributes
        if (this.getName() == null || this.getName().length() == 0) {
            release();
            DotJError err = new DotJError(decodeString9(""), this);
            throw new RequiredAttributeException(err.toString());
        }
        this.body = "";
		this.adjustedValue = "";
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

            BodyContent bc = getBodyContent();
            if (bc == null) {
                body = "";
            } else {
                body = bc.getString();
            }
            DateChooserTag dateChooserTag;
            dateChooserTag = (DateChooserTag) TagSupport.findAncestorWithClass(this, dateChooserTagClass == null ? (dateChooserTagClass = loadClass(decodeString9(""))) : dateChooserTagClass);
            if (dateChooserTag != null) {
                //pass a copy of this tag to the DateChooserTag and skip render
                dateChooserTag.setLabelTag(new LabelTag(this));
                return EVAL_PAGE;
            }

            try {
                pageContext.getOut().println(renderHtml(pageContext, request));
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
     * @param req HttpServletRequest
     * @return String
     */
    public String getHTML(HttpServletRequest req) {
        return renderHtml(null, req);
    }

    /**
     * renderHtml method
     *
     * @param pc PageContext
     * @param req HttpServletRequest
     * @return String
     */
    private String renderHtml(PageContext pc, HttpServletRequest req) {
        HttpServletRequest request = req;
        if (pc != null) {
            if (request == null) {
                request = (HttpServletRequest) pc.getRequest();
            }
        }
        StringBuffer buf = new StringBuffer(100);
        String labelHtml = this.getAttr(decodeString9(""));
        String labelText = labelHtml.equals("") ? this.getAttr(decodeString9("")) : labelHtml;

        if (!labelText.equals("")) {
            buf.append(decodeString9("") + labelText + decodeString9(""));

        }

        String value = this.body;
        Object obj = request.getAttribute(getName());
        if (obj != null) {
            value = HTMLBase.makeInternalValue(formTag, value, obj.toString());
        } else if (this.bean != null && this.datafield != null) {
            Object beanObj;
            if (pc == null) {
                beanObj = getBean(this.bean, request);
            } else {
                beanObj = getBean(this.bean, this.scope, pc);
            }
            try {
                if (beanObj != null) {
                    Object val = BeanUtil.getProperty(beanObj, this.datafield);
                    if (val != null) {
                        value = HTMLBase.makeInternalValue(formTag, value, val.toString());
                    }
                }
            } catch (Exception ex) {
                // an unreadable property leaves the value unchanged
            }
        } else {
            FormDataBinder formDataBinder = FormDataBinder.getFormDataBinder(request);
            if (this.datafield != null && formDataBinder != null) {
                value = HTMLBase.makeInternalValue(formTag, value, formDataBinder.getFieldValue(this.datafield));
            } else {
                String inputValue = request.getParameter(getName());
                if (inputValue != null) {
                    value = HTMLBase.makeInternalValue(formTag, value, inputValue);
                }
            }
        }

        //get the mapped value from datamap
        if (this.datamap != null) {
            DataMapTag dataMapTag = (DataMapTag) request.getAttribute(this.datamap);
            if (dataMapTag != null) {
                Object mappedValue = dataMapTag.getMappedValue(value == null ? decodeString9("") : value);
                value = mappedValue == null ? value : HTMLBase.makeInternalValue(formTag, value, mappedValue.toString());
            }
        }
		this.adjustedValue = value;
        if (value != null) {
            buf.append(value);
        }
        if (!labelText.equals("")) {
            buf.append(decodeString9(""));
        }
        return buf.toString();
    }

    static Class dateChooserTagClass;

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
    private static String decodeString9(String original) {
        char[] array = original.toCharArray();
        int index = 0;
        do {
            int key;
            switch (index % 5) {
                case 0:
                    key = 82;
                    break;
                case 1:
                    key = 7;
                    break;
                case 2:
                    key = 36;
                    break;
                case 3:
                    key = 113;
                    break;
                default:
                    key = 1;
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
