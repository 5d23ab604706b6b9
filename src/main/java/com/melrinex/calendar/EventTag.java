package com.melrinex.calendar;

import com.melrinex.base.BaseTag;
import com.melrinex.base.DotJError;
import com.melrinex.base.UDate;
import com.melrinex.calendar.interfaces.IEventContainer;
import com.melrinex.exception.InvalidAttributeException;
import com.melrinex.exception.RequiredAttributeException;
import com.melrinex.exception.SyntaxException;
import com.melrinex.form.InputTag;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.Tag;

public class EventTag extends BaseTag{
    private String text = ""; //$NON-NLS-1$
    private String styleClass = null;
    private Object date = null;
    private String format = null;
    private String key = null;
    private String keyDataField = null;
    private String target = null;
    private String tooltip = null;
    private String url = null;
    //either 'text' or 'description' applies
    private String description = null;
    private IEventContainer eventContainer = null;
    //==========================================================================
    protected EventTag (EventTag toCopy) {
        super(toCopy);
        this.text = toCopy.text;
        this.styleClass = toCopy.styleClass;
        this.date = toCopy.date;
        this.format = toCopy.format;
        this.key = toCopy.key;
        this.keyDataField = toCopy.keyDataField;
        this.target = toCopy.target;
        this.tooltip = toCopy.tooltip;
        this.url = toCopy.url;
        this.description = toCopy.description;
        this.eventContainer = toCopy.eventContainer;
    }
    //==========================================================================
    public EventTag() {
    }
    //==========================================================================
    /**
     * Releases support objects of BaseTag and this class
     */
    @Override
	public void release() {
        super.release();
        this.text = ""; //$NON-NLS-1$
        this.styleClass = null;
        this.date = null;
        this.format = null;
        this.key = null;
        this.keyDataField = null;
        this.target = null;
        this.tooltip = null;
        this.url = null;
        this.description = null;
        this.eventContainer = null;
    }
    //==========================================================================
    protected String getDisplayText () {
      return (description == null ? text : description);
    }
    //==========================================================================
    protected UDate getDate () {
        return (UDate)date;
    }
    //==========================================================================
    /**
     * Specifies the CSS class (styles) of this event.
     * 
     * @param value the CSS class
     */
    public void setClass(String value) {
        styleClass = value;
    }
    //==========================================================================
    /**
     * Returns the CSS class (styles) of this event.
     * 
     * @return styleClass
     */
    public String getStyleclass() {
    	return styleClass;
    }
	//==========================================================================
    /**
     * Specifies the CSS class (styles) of this event.
     * 
     * @param value the CSS class
     */
    public void setStyleclass(String value) {
    	styleClass = value;
    }
    //==========================================================================
    /**
     * Specifies the date at which this eventItem occurs as a string, parsed with the format attribute.
     * 
     * @param value Specifies the date of the event.
     */
    public void setDate(String value) {
        date = value;
    }
    //==========================================================================
    /**
     * Specifies the date at which this eventItem occurs.
     *
     * @param value Specifies the date of the event.
     */
    public void setDate(Date value) {
        date = UDate.newInstance(value);
    }
    //==========================================================================
    /**
     * Specifies the date at which this eventItem occurs.
     *
     * @param value Specifies the date of the event.
     */
    public void setDate(UDate value) {
        date = UDate.newInstance(value);
    }
	//==========================================================================
	/**
	 * Specifies the date at which this eventItem occurs.
	 *
	 * @param calendar Specifies the date of the event.
	 */
    public void setDate(Calendar calendar) {
        date = UDate.newInstance(calendar);
    }
    //==========================================================================
    /**
     * The date format used to parse a date given as a string.
     * @return the format
     */
    protected String getFormat() {
        return format;
    }
    //==========================================================================
    /**
     * The date format used to parse a date given as a string.
     * 
     * @param value Specifies the format.
     */
    public void setFormat(String value) {
    	format=value;
    }
    //==========================================================================
    /**
     * Provides an identifier for this specific event.
     * 
     * @return Indicates the value of the event key.
     */
	protected String getKey() {
        return key;
    }
	/**
     * Indicates the value of the event key.
     * 
     * @param value Specifies the event key value.
     */
    public void setKey(String value) {
        key = value;
    }
    //==========================================================================
    /**
     * @return the field/property name of the data source that provided the event key.
     */
	protected String getKeyDataField() {
        return keyDataField;
    }
    /**
     * Sets the field/property name of the data source that provides the event key.
     * 
     * @param value Specifies the key field/property name.
     */
    protected void setKeyDataField(String value) {
        keyDataField = value;
    }
    //==========================================================================
    /**
     * Specifies the window name where the event URL is rendered.
     * 
     * @return Returns the event frame/window target.
     */
	protected String getTarget() {
        return target;
    }
    /**
     * Specifies the window name where the event URL is rendered.
     * 
     * @param value Specifies the event frame/window target.
     */
    public void setTarget(String value) {
        target = value;
    }
    //==========================================================================
    /**
     * @return the link URL of this event
     */
	protected String getUrl() {
	    return url;
	}
    /**
     * Specifies the link URL of this event.
     * 
     * @param value the link URL
     */
    public void setUrl(String value) {
    	url=value;
    }
    //==========================================================================
    /**
     * A tooltip for the event.
     * 
     * @return Returns the event tooltip
     */
	protected String getTooltip() {
        return tooltip;
    }
	/**
     * Specifies a tooltip for the event.
     * 
     * @param value Indicates the tooltip to display with the event.
     */
    public void setTooltip(String value) {
    	tooltip=value;
    }
    //==========================================================================
    /**
     * Specifies the display text of the event; it can't be combined with a tag body.
     * 
     * @param value the display text
     */
    public void setDescription(String value) {
    	description = value;
    }
    //==========================================================================
    /**
     * doStartTag
     * 
     * @return EVAL_BODY_BUFFERED
     *
     * @throws JspException If a JSP-specific error happens.
     */
    @Override
	public int doStartTag() throws JspException {
        super.doStartTag();
        // a reused handler must not keep the body text of its previous event
        text = ""; //$NON-NLS-1$
        Tag t = getParent();
        if((t == null) | !(t instanceof IEventContainer)) {
            DotJError err = new DotJError(decodeString3(""), this); //$NON-NLS-1$
            release();
            throw new SyntaxException(err.toString());
        }
        else {
            eventContainer = (IEventContainer)t;
        }
		if((date instanceof String) & (format == null)) {
            DotJError err = new DotJError(decodeString3(""), this); //$NON-NLS-1$
            release();
            throw new RequiredAttributeException(err.toString());
		}
		if (date instanceof String) {
			try {
				date = UDate.newInstance(InputTag.getDateFormat(format), (String)date);
			} catch (ParseException pe) {
				DotJError err = new DotJError(decodeString3("")+format+"", this); //$NON-NLS-1$ //$NON-NLS-2$
				release();
				throw new InvalidAttributeException(err.toString());
			}
		}
        return EVAL_BODY_BUFFERED;
    }
    //==========================================================================
    /**
     * doAfterBody
     *
     * @return: SKIP_BODY
     *
     * @throws JspException If a JSP-specific error happens.
     */
    @Override
	public int doAfterBody() throws JspException {
        if (getBodyContent() != null)
            text = getBodyContent().getString().trim();
        return SKIP_BODY;
    }
    //==========================================================================
    /**
     * doEndTag
     *
     * @return: EVAL_PAGE
     *
     * @throws JspException If a JSP-specific error occurs.
     */
    @Override
	public int doEndTag() throws JspException {
        if (!checkLicense()) return EVAL_PAGE;
        
        if ((text!=null) && (text.length()>0) && (description != null)) {
            release();
            DotJError err = new DotJError(decodeString3(""), this); //$NON-NLS-1$
            throw new SyntaxException(err.toString());
        }
        EventTag eventClone = new EventTag(this);
        eventContainer.addEvent(eventClone);
        return EVAL_PAGE;
    }
    //==========================================================================
    private static String decodeString3(String S)
    {
    	char dA[] = S.toCharArray();
    	int l=dA.length, i = 0;

    	do
    	{
    		char c = dA[i];
			dA[i] = (char)(c ^ (i%5!=0?i%5!=1?i%5!=2?i%5!=3?63:51:59:20:11));
    		i++;
    	} while(i<l);
    	return new String(dA);
    }
}
