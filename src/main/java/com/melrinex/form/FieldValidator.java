package com.melrinex.form;

import com.melrinex.base.BaseTag;
import com.melrinex.base.DotJError;
import com.melrinex.base.Util;
import com.melrinex.exception.InvalidAttributeException;
import com.melrinex.exception.RequiredAttributeException;
import com.melrinex.exception.SyntaxException;
import com.melrinex.grid.EditModeTag;
import com.melrinex.parts.ProxyWidgetUtil;
import com.melrinex.tabs.TabTag;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

import org.apache.regexp.RE;
import org.apache.regexp.RESyntaxException;

/**
 * Adds validation capability to a form element.
 * <p>
 * The field that is validated is defined with the field attribute.
 *
 * @see com.melrinex.form.FormTag
 */
public class FieldValidator extends BaseTag {
    /** @exclude */
    private static final String EMPTY_DEFAULT = "";

    /** @exclude */
    public static final String VALIDATOR_TYPE_REQUIRED = "";
    
    /** @exclude */
    public static final String VALIDATOR_TYPE_AUTO = "";

    /** @exclude */
    public static final String VALIDATOR_TYPE_REGULAR_EXPRESSION = "";

    /** @exclude */
    public static final String VALIDATOR_TYPE_CUSTOM = "";

    /** @exclude */
    private String alignment = null;

    /** @exclude */
    private String field = null;

    /** @exclude */
    private String type = decodeString("");
    
    /** @exclude */
    private String content = null;

    /** @exclude */
    private String message = null;
    
    /** @exclude */
    private String minLength = null;
    
    /** @exclude */
    private boolean required = false;
    
    /** @exclude */
    private Object serverOnValidate = null;

    /** @exclude */
    private String clientOnValidate = null;

    /** @exclude */
    private boolean valid = false;

    /** @exclude */
    private String regularExpression = null;

    /** @exclude */
    private FormTag formTag = null;

    /** @exclude */
    protected String widgetId = null;

    /** @exclude */
    private boolean hidden = false;

    /** @exclude */
    private String styleClass = decodeString("");
    
    /** @exclude */
    private String tabName = null;

    /** @exclude */
    private String tabImageOnName = null;

    /** @exclude */
    private String tabImageOffName = null;

    /**
     * @exclude
     */
    public FieldValidator()
    {
        super();
        reset();
    }

    /** @exclude */
    protected String resolveType()
    {
        if (type.equalsIgnoreCase(decodeString("")))
        {
            return decodeString("");
        }

        if (type.equalsIgnoreCase(decodeString("")))
        {
            return decodeString("");
        }

        if (type.equalsIgnoreCase(decodeString("")))
        {
            return decodeString("");
        }

        if (type.equalsIgnoreCase(decodeString("")))
        {
            return decodeString("");
        }

        return EMPTY_DEFAULT;
    }

    /** @exclude */
    public FieldValidator(FieldValidator fieldValidator)
    {
        super(fieldValidator);
        
        setId(fieldValidator.getId());
        alignment = fieldValidator.alignment;
        field = fieldValidator.field;
        type = fieldValidator.type;
        content = fieldValidator.content;
        message = fieldValidator.message;
        minLength = fieldValidator.minLength;
        required = fieldValidator.required;
        serverOnValidate = fieldValidator.serverOnValidate;
        clientOnValidate = fieldValidator.clientOnValidate;
        valid = fieldValidator.valid;
        regularExpression = fieldValidator.regularExpression;
        formTag = fieldValidator.formTag;
        widgetId = fieldValidator.widgetId;
        hidden = fieldValidator.hidden;
        styleClass = fieldValidator.styleClass;
        tabName = fieldValidator.tabName;
        tabImageOnName = fieldValidator.tabImageOnName;
        tabImageOffName = fieldValidator.tabImageOffName;
    }

    /** @exclude */
    public void release()
    {
        super.release();
        reset();
    }

    /** @exclude */
    private void reset()
    {
        alignment = null;
        field = null;
        type = decodeString("");
        content = null;
        message = null;
        minLength = null;
        required = false;
        serverOnValidate = null;
        clientOnValidate = null;
        valid = false;
        regularExpression = null;
        formTag = null;
        widgetId = null;
        hidden = false;
        styleClass = decodeString("");
        tabName = null;
        tabImageOnName = null;
        tabImageOffName = null;
    }

    protected boolean isValid()
    {
        return valid;
    }

    protected void setValid(boolean valid)
    {
        this.valid = valid;
    }
    
    protected String getMessage()
    {
        return message;
    }
    
    protected void setMessage(String message)
    {
        this.message = message;
    }
    
    protected boolean isRequired()
    {
        return required;
    }
    
    protected void setRequired(boolean required)
    {
        this.required = required;
    }
    
    protected boolean isHidden()
    {
        return hidden;
    }

    protected String getStyleClass()
    {
        return styleClass;
    }
    
    /**
     * @exclude
     */
    public String getAlignment()
    {
        if (alignment == null)
        {
            return getSetting(decodeString(""), decodeString(""));
        }
        return alignment;
    }

    /**
	 * Sets the alignment of the component.
	 * 
	 * @see #getAlignment
	 * @param value the alignment of the component.
	 */
    public void setAlignment(String value)
    {
    	alignment = safeString(value);
	}
    
    /**
     * @exclude
     */
    public String getField()
    {
        return field;
    }

    /**
	 * Sets the name of the field that is to be validated.
	 * 
	 * @see #getField
	 * @param value the name of the field that is to be validated.
	 */
    public void setField(String value)
    {
    	field = safeString(value);
	}

    /**
     * @exclude
     */
    public String getType()
    {
        return type;
    }

    /**
	 * Sets the type of the form validation.
	 * 
	 * @see #getType
	 * @param value the type of the form validation.
	 */
    public void setType(String value)
    {
    	type = safeString(value);
	}

	/**
	 * @exclude
	 */
    public String getRegularexpression()
    {
        return regularExpression;
    }
    
    /**
     * Sets the regular expression to be used for validation.
	 * 
	 * @see #getRegularexpression
	 * @param value the regular expression to be used for validation.
	 */
    public void setRegularexpression(String value)
    {
    	regularExpression = safeString(value);
	}

    /**
     * @exclude
     */
    public String getMinlength()
    {
        int len = Util.parseInt(minLength, 0);
        return String.valueOf(len);
    }

    /**
     * Sets the minimum length of the validated field.
	 * 
	 * @see #getMinlength
	 * @param value the minimum length of the validated field.
	 */
    public void setMinlength(String value)
    {
    	minLength = safeString(value);
	}

    /**
     * @exclude
     */
    public String getServeronvalidate()
    {
        if (serverOnValidate == null)
        {
            return null;
        }

        if (serverOnValidate instanceof FormValidatorTag)
        {
            return FormValidatorTag.class.getName();
        }

        return (String) serverOnValidate;
    }
    
    /**
     * Sets the class name of a custom validation routine for server side
     * validation processing.
	 * 
	 * @see #getServeronvalidate
	 * @param value the class name of a custom validation routine for server side
     * validation processing.
	 */
    public void setServeronvalidate(String value)
    {
    	serverOnValidate = safeString(value);
	}
    
    /** @exclude */
    public void setServeronvalidate(FormValidatorTag value)
    {
    	this.serverOnValidate = value;
	}

    /**
     * @exclude
     */
    public String getClientonvalidate()
    {
        return clientOnValidate;
    }

    /**
     * Sets the name of a custom validation routine for client side
     * validation processing.
	 * 
	 * @see #getClientonvalidate
	 * @param value the name of a custom validation routine for client side
     * validation processing.
	 */
    public void setClientonvalidate(String value)
    {
    	clientOnValidate = safeString(value);
	}
    
    /**
     * @exclude
     */
    protected String getContentText()
    {
        return content;
    }

    /** @exclude */
    protected String getTabName()
    {
        return tabName;
    }

    /** @exclude */
    protected String getTabImageOnName()
    {
        return tabImageOnName;
    }

    /** @exclude */
    protected String getTabImageOffName()
    {
        return tabImageOffName;
    }

    /**
     * @exclude
     */
    public int doStartTag()
        throws JspException
    {
        super.doStartTag();
        hidden = false;
        styleClass = decodeString("");
        
        // validate the type attribute
        String[] validationTypes = new String[]
        {
            decodeString(""),
            decodeString(""),
            decodeString(""),
            decodeString("")
        };
        Util.isValid(validationTypes, decodeString(""), type, false, this);
        
        // check for Form tag
        formTag = (FormTag) TagSupport.findAncestorWithClass
            (this, FormTag.class);
        if (formTag == null)
        {
            DotJError error = new DotJError
                (decodeString(""), this);
            release();
            throw new SyntaxException(error.toString());
        }

        // validate mandatory fields
        if ((getId() == null) || (getId().length() == 0))
        {
            DotJError error = new DotJError
                (decodeString(""), this);
            release();
            throw new RequiredAttributeException(error.toString());
        }

        // one validator type requires a server side routine
        if ((type != null) && (type.equalsIgnoreCase(decodeString(""))) &&
            (serverOnValidate == null))
        {
            DotJError error = new DotJError
                (decodeString(""), this);
            release();
            throw new RequiredAttributeException(error.toString());
        }

        // one validator type requires a regular expression
        if ((type != null) && (type.equalsIgnoreCase(decodeString(""))) &&
            (regularExpression == null))
        {
            DotJError error = new DotJError
                (decodeString(""), this);
            release();
            throw new RequiredAttributeException(error.toString());
        }
        
        // check that the regular expression compiles
        if (regularExpression != null)
        {
            try
            {
                RE regexp = new RE(regularExpression);
                regexp.match(EMPTY_DEFAULT);
            }
            catch (RESyntaxException rese)
            {
                DotJError error = new DotJError
                    (decodeString("") + regularExpression +
                     decodeString("") + rese.getMessage(), this);
                release();
                throw new InvalidAttributeException(error.toString());
            }
        }

        return EVAL_BODY_BUFFERED;
    }

    /**
     * @exclude
     */
    public int doEndTag()
        throws JspException
    {
        // verify that the user has a valid license
        if (checkLicense() == false)
        {
            return EVAL_PAGE;
        }

        if (getBodyContent() == null)
        {
            content = EMPTY_DEFAULT;
        }
        else
        {
            content = getBodyContent().getString().trim();
            
            // remove \n and \r
            content = content.replace('\n', ' ');
            content = content.replace('\r', ' ');
        }

        // copy the names of an enclosing tab
        TabTag tabTag = (TabTag) TagSupport.findAncestorWithClass
            (this, TabTag.class);
        if (tabTag != null)
        { 
            tabName = tabTag.getTabName();
            tabImageOnName = tabTag.getTabImageOnName();
            tabImageOffName = tabTag.getTabImageOffName();
        }

        // check grid edit tag
        EditModeTag editModeTag = (EditModeTag) TagSupport.findAncestorWithClass
            (this, EditModeTag.class);

        String markup = EMPTY_DEFAULT;
        // register a copy with the form tag
        if (formTag != null)
        {
            if (editModeTag == null || editModeTag.getGridContext().isSelected())
            {
                FieldValidator fieldValidator = new FieldValidator(this);
                formTag.addValidator(fieldValidator);

                // widgetId is the master objects widget id
                widgetId = fieldValidator.widgetId;
                
                // create markup
                markup = getHTML(request);
                
                // copy the rendering state to the registered copy
                fieldValidator.hidden = hidden;
                fieldValidator.styleClass = styleClass;
            }
        }
        try
        {
            pageContext.getOut().println(markup);
        }
        catch (Exception e)
        {
            DotJError error = new DotJError(e, e.getMessage(), this);
            release();
            throw new JspException(error.toString());
        }
        return EVAL_PAGE;
    }

    /**
     * @exclude
     */
    public String getHTML(HttpServletRequest request)
    {
        String markup = EMPTY_DEFAULT;
        // default to true
        boolean itemValid = true;
        boolean masterValid = true;
        String masterMessage = null;
        boolean masterRequired = false;
        // validation result that selects the display value of the message
        boolean errorFlag;
       
        // log
        if (getLogging().isDebugEnabled()) 
        {
            getLogging().debug(decodeString("") + getId() + decodeString(""));
        }

        // on a validation request the validating tag is found through the request
        FormValidatorTag parentValidator = FormValidatorTag.findFormValidatorTag(request);
        if (parentValidator != null)
        {
            if (getLogging().isDebugEnabled()) 
            {
                getLogging().debug(decodeString("") + parentValidator.getId());
            }

            masterValid = parentValidator.isFieldValid(field);

            FieldValidator masterFieldValidator = parentValidator.getFieldValidator(getId());
            if (masterFieldValidator != null)
            {
                if (masterFieldValidator.getLogging().isDebugEnabled()) 
                {
                    getLogging().debug(decodeString("") + masterFieldValidator.isMaster() +
                        decodeString("") + masterValid +
                        decodeString("") + masterFieldValidator.isValid() +
                        decodeString("") + masterFieldValidator.isRequired() +
                        decodeString("") + masterFieldValidator.getMessage());
                }

                itemValid = masterFieldValidator.isValid();
                masterRequired = masterFieldValidator.isRequired();
                masterMessage = masterFieldValidator.getMessage();
            }
        }

        // adjust content for default value
        if (masterRequired)
        {
            content = Util.replace(getContent(decodeString(""),
                decodeString(""), formTag.getLocale()),
                decodeString(""),
                getMinlength());
        }
        
        if ((masterMessage == null) || (masterMessage.equals(decodeString(""))))
        {
            errorFlag = itemValid;
        }
        else
        {
            // replace content with user defined message for this field validator
            content = masterMessage;
            errorFlag = itemValid;
        }
        
        String errorFlagValue = errorFlag ? decodeString("") : decodeString("");
        
        String alignmentValue = getSetting(decodeString(""), decodeString(""));
        String clientBrowser = FormValidatorTag.getClientBrowser(request);
        String alignmentMarkup = EMPTY_DEFAULT;
        String tdAttributes = EMPTY_DEFAULT;
        String height = EMPTY_DEFAULT;

        // DHTML supported
        if (isDhtmlSupported() &&
            (clientBrowser.equals(decodeString("")) ||
             clientBrowser.equals(decodeString(""))))
        {
            styleClass = decodeString("");
            tdAttributes = decodeString("");
            height = decodeString("");

            if (itemValid == false)
            {
                hidden = true;
            }
        }

        StringBuffer sb = new StringBuffer(128);

        if (isPostRequest(request) == true)
        {
            // an invalid field is rendered by the validator the client reported for it
            boolean render = false;
            if ((itemValid == false) && (parentValidator != null))
            {
                String clientId = parentValidator.getClientId(field);
                render = clientId.equals(getId());
            }

            if (render || (isMaster() == true))
            {
                appendMarkup(sb);
                markup = sb.toString() + decodeString("") + alignmentValue +
                    decodeString("") + alignmentMarkup +
                    decodeString("") + widgetId +
                    decodeString("") + tdAttributes +
                    decodeString("") + errorFlagValue +
                    decodeString("") + styleClass + height +
                    decodeString("") + content +
                    decodeString("");
            }
        }
        else if (isMaster() == true)
        {
            appendMarkup(sb);
            markup = sb.toString() + decodeString("") + alignmentValue +
                decodeString("") + alignmentMarkup +
                decodeString("") + getId() +
                decodeString("") + tdAttributes +
                decodeString("") + errorFlagValue +
                decodeString("") + styleClass + height +
                decodeString("") + content +
                decodeString("");
        }
        
        return markup;
    }

    /** @exclude */
    private void appendMarkup(StringBuffer sb)
    {
        // the widget script is written only for one style class
        if (decodeString("").equals(styleClass))
        {
            writeIeCompatScript(sb, widgetId);
            ProxyWidgetUtil.writeMarkup(sb, widgetId, decodeString(""));
        }
    }
    
    private boolean isPostRequest(HttpServletRequest request)
    {
        String method = request.getMethod();
        return method.equalsIgnoreCase(decodeString(""));
    }
    
    /**
     * Tells whether the widget id equals this validator's id.
     * @exclude
     */
    public boolean isMaster()
    {
        return widgetId.equals(getId());
    }

    // decodes a string with a repeating five character XOR key
    private static String decodeString(String data)
    {
        char[] rawData = data.toCharArray();
        for (int i = 0; i < rawData.length; i++)
        {
            int key;
            switch (i % 5)
            {
                case 0:
                    key = 81;
                    break;
                case 1:
                    key = 75;
                    break;
                case 2:
                    key = 16;
                    break;
                case 3:
                    key = 72;
                    break;
                default:
                    key = 59;
                    break;
            }
            rawData[i] = (char) (rawData[i] ^ key);
        }
        return new String(rawData);
    }

}
