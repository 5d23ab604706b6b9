package com.melrinex.calendar;

import com.melrinex.base.BaseTag;
import com.melrinex.base.DotJError;
import com.melrinex.base.UDate;
import com.melrinex.calendar.interfaces.IEventContainer;
import com.melrinex.exception.InvalidAttributeException;
import com.melrinex.exception.RequiredAttributeException;
import com.melrinex.exception.SyntaxException;
import com.melrinex.form.InputTag;
import com.melrinex.io.DataSet;
import com.melrinex.util.BeanUtil;

import java.sql.ResultSet;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.Tag;

/**
 * <p>Creates an event list. </p><p>The <b>&lt;dt:eventList&gt;</b> creates an event
 * for each row of the data source specified in the "datasrc" attribute and adds it to the enclosing event container.</p><p>Accepts a JDBC ResultSet, DotJ DataSet or Collection object.</p>
 * <p>For this operation, you need to specify the <i>datedatafield</i> attribute.</p>
 */
public class EventListTag extends BaseTag {
	
	/**
     * Creates an instance of EventListTag
     */
    public EventListTag() {
    }
    //==========================================================================
    
    private String classDataField = null;
    private String dateDataField = null;
    private String format = null;
    private String keyDataField = null;
    private String tooltipDataField = null;
    private String target = null;
    private String url = null;
    private String urlDataField = null;
    private String descriptionDataField = null;
	private DataSet dataSet = null;
	private Object[] dataArray = null;
	private Collection dataCollection = null;
    private IEventContainer eventContainer = null;
	
    //==========================================================================
    /**
     * Releases support objects of BaseTag and this class
     */
    @Override
	public void release() {
        super.release();
        classDataField = null;
        dateDataField = null;
        format = null;
        keyDataField = null;
        target = null;
        url = null;
        urlDataField = null;
        tooltipDataField = null;
        descriptionDataField = null;
		dataSet = null;
		dataArray = null;
		dataCollection = null;
        eventContainer = null;
    }
    //==========================================================================
    /**
     * Specifies the field name/property name assigned to the data source that provides the CSS class (styles) of each event.
     * 
     * @param value The CSS class field/property name in the data source.
     */
    public void setClassdatafield(String value) {
        classDataField = value;
    }
    /**
     * Specifies the field name/property name assigned to the data source that provides the CSS class (styles) of each event.
     * 
     * @param value The CSS class field/property name in the data source.
     */
    public void setStyleclassdatafield(String value) {
        classDataField = value;
    }
    //==========================================================================
    /**
     * Specifies the field name/property name assigned to the event data source that provides the event date:
     * 
     * @param value The event date field/property name in the data source.
     */
    public void setDatedatafield(String value) {
        dateDataField = value;
    }
    //==========================================================================
    /**
     * Specifies the field name/property name assigned to the event data source that provides the event display text.
     * 
     * @param value The event description field/property name in the data source.
     */
    public void setDescriptiondatafield(String value) {
        descriptionDataField = value;
    }
    //==========================================================================
    /**
     * The date format used to parse string dates of the data source; it is also passed on to each event.
     * 
     * @return Returns the format specified by the developer.
     */
	protected String getFormat() {
        return format;
    }
	/**
     * The date format used to parse string dates of the data source; it is also passed on to each event.
     * 
     * @param value Specifies the format.
     */
    public void setFormat(String value) {
        format = value;
    }
    //==========================================================================
    /**
     * Specifies the field name/property name value assigned to the event data source that provides an identification key for the event.
     * 
     * @param value Specifies the key field name/property name.
     */
    public void setKeydatafield(String value) {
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
     * Specifies the field name/property name value assigned to the event data source that provides a tooltip for the event.
     * 
     * @param value Specifies the tooltip field name/property name.
     */
    public void setTooltipdatafield(String value) {
        tooltipDataField = value;
    }
    //==========================================================================
    /**
     * Specifies the same URL for all event items.
     * 
     * @return Returns the link URL, if set.
     */
	protected String getUrl() {
        return url;
    }
	/**
     * Specifies the same URL for all event items.
     * 
     * @param value Specifies the link URL.
     */
    public void setUrl(String value) {
        url = value;
    }
    //==========================================================================
    /**
     * Specifies the field name/property name assigned to the data source that provides the link URL.
     * 
     * @param value The link field/property name in the data source.
     */
    public void setUrldatafield(String value) {
        urlDataField = value;
    }
  //==========================================================================
    /**
     * The data source for this tag.
     * 
     * @param value The data source. Represents the data source used for this component and should be a ResultSet, DataSet or Collection.
     */
    public void setDatasrc(Object value) {
		if (value == null) {
			dataSet = new DataSet();
			return;
        }
		if (value instanceof ResultSet) {
	        dataSet = new DataSet((ResultSet)value, true);
	        return;
		}
		if (value instanceof DataSet) {
	        dataSet = (DataSet)value;
	        return;
		}
		if (value instanceof Collection) {
			dataCollection = (Collection)value;
			dataArray = dataCollection.toArray();
	        return;
		}
    }
    //==========================================================================
    /**
     * Sets the container that receives the events of this list.
     */
    protected void setEventContainer(IEventContainer eventContainer) {
        this.eventContainer = eventContainer;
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
        //can't do anything yet, just throw err if IEventContainer non-existant
		super.doStartTag();
        Tag t = this.getParent();
        if ((t==null) | !(t instanceof IEventContainer)) {
            DotJError err = new DotJError(decodeString2(""), this);
            this.release();
            throw new SyntaxException(err.toString());
        }
        else {
            eventContainer = (IEventContainer)t;
        }
        return EVAL_BODY_BUFFERED;
    }
    //==========================================================================
    /**
     * doEndTag
     * 
     * @return: EVAL_PAGE
     *
     * @throws JspException If a JSP-specific error happens.
     */
    @Override
	public int doEndTag() throws JspException {
        if (!checkLicense()) return EVAL_PAGE;
        if (dateDataField == null) {
            DotJError err = new DotJError(decodeString2(""), this);
            this.release();
            throw new RequiredAttributeException(err.toString());
        }
        try {
        	int i = 0;
			Object fieldValue = null;
			int rowCount = countRows();
			EventTag evt;
            do {
                i+= 1;
                if (i <= rowCount) {
                	evt = new EventTag();
            	
	                fieldValue = getFieldValue(i, dateDataField);
	                if (fieldValue!=null) {
	    				if(fieldValue instanceof String){
	    				   if (format == null)
	    				       throw new RequiredAttributeException(decodeString2("")); //$NON-NLS-1$
	    					UDate d = null;
	    					try {
	    						d = UDate.newInstance(InputTag.getDateFormat(format), (String)fieldValue);
	    					} catch (ParseException e) {
	    						throw new InvalidAttributeException(decodeString2("")+InputTag.getDateFormat(format)+decodeString2("")+format+decodeString2("")+ fieldValue.toString()+""); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
	    					}
        					evt.setDate(d);
                        }
    					else if(fieldValue instanceof Date) {
    						evt.setDate((Date)fieldValue);
    					}
                        else if(fieldValue instanceof UDate){
        					evt.setDate((UDate)fieldValue);
        				}
                        else if(fieldValue instanceof Calendar){
        					evt.setDate((Calendar)fieldValue);
        				}
	                }

	                if (classDataField!=null) {
		                fieldValue = getFieldValue(i, classDataField);
		                if (fieldValue!=null)
		                	evt.setStyleclass(fieldValue.toString());
	                }
	                if (format!=null)
	                	evt.setFormat(format);
	                if (target!=null)
	                	evt.setTarget(target);
	                if (url!=null)
	                	evt.setUrl(url);

                	evt.setKeyDataField(keyDataField);
                	fieldValue = getFieldValue(i, keyDataField);
	                if (fieldValue!=null)
	                	evt.setKey(fieldValue.toString());

	                fieldValue = getFieldValue(i, urlDataField);
	                if (fieldValue!=null)
	                	evt.setUrl(fieldValue.toString());

	                fieldValue = getFieldValue(i, descriptionDataField);
	                if (fieldValue!=null)
	                	evt.setDescription(fieldValue.toString());

	                if (tooltipDataField!=null) {
		                fieldValue = getFieldValue(i, tooltipDataField);
		                if (fieldValue!=null)
		                	evt.setTooltip(fieldValue.toString());
	                }

	                if (evt.getDate() != null)
	                	eventContainer.addEvent(evt);
	            }
            } while (i <= rowCount);
        } catch (Exception e) {
            DotJError err = new DotJError(e, e.getMessage(), this);
            this.release();
            throw new JspException(err.toString());
        }
        
        return EVAL_PAGE;
    }
    //==========================================================================
    /**
     * Returns the number of rows of the data source, or 0 without one.
     */
	private int countRows() {
		if (dataSet != null) {
			return dataSet.getRowCount();
		}
		else if (dataCollection != null) {
			return dataCollection.size();
		}
		else 
			return 0;
	}
	//==========================================================================
	/**
	 * Reads a field/property of the given 1-based row of the data source.
	 * 
	 * @return the value, or null if it can't be read
	 */
	private Object getFieldValue(int row, String propName) {
		Object o;
		try {
			if (dataSet != null) {
				o = dataSet.getObject(row, propName);
				return o;
			}
			else if (dataArray != null) {
					o = dataArray[row-1];
					try {
						return BeanUtil.getProperty(o, propName);
					} catch (Exception e) {
						return null;
					}
			}
			else return null;
		} catch (Exception e) {
			return null;
		}
	}

    //==========================================================================
    private static String decodeString2(String S)
    {
    	char dA[] = S.toCharArray();
    	int l=dA.length, i = 0;

    	do
    	{
    		char c = dA[i];
			dA[i] = (char)(c ^ (i%5!=0?i%5!=1?i%5!=2?i%5!=3?31:38:94:92:113));
    		i++;
    	} while(i<l);
    	return new String(dA);
    }
}
