/*
 * A JSP tag that renders a group of radio values. doStartTag works out the selected value from a
 * request attribute, then a bean property, then a request parameter, and buffers the body. Nested
 * value tags join through addValue, which fills the values list and sets needsDHTML.
 * isValueSelected answers per value, against either that selection or the current grid cell.
 * doEndTag registers a copy with the enclosing FormTag, then writes the body and the per-value
 * output. Because doStartTag resets values, it must run before addValue or getAllValues on a
 * reused instance.
 */
package com.melrinex.form;

import com.melrinex.base.BaseTag;
import com.melrinex.base.DotJError;
import com.melrinex.base.HTMLBase;
import com.melrinex.grid.EditModeTag;
import com.melrinex.grid.GridCommandEventArgs;
import com.melrinex.util.BeanUtil;

import java.util.ArrayList;
import java.util.Iterator;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.BodyContent;
import javax.servlet.jsp.tagext.BodyTag;
import javax.servlet.jsp.tagext.Tag;
import javax.servlet.jsp.tagext.TagSupport;

public class RadioGroupTag extends BaseTag
{
    /**
     * Handed to HTMLBase.getBean together with scope, so the bean that is read is the one that
     * call resolves.
     */
    private Object bean = null;            // bean reference
    protected String datafield = null;      // attribute name on the bean
    private String selectedValue = "";
    private String scope = unscramble(""); // Scope
    private String bodyString = null;       // Entity body content
    private FormTag form = null;
    /**
     * Once any added value needs DHTML this stays true, because addValue only ORs into it.
     */
    private boolean needsDHTML = false;
    protected ArrayList values = null;

    public RadioGroupTag()
    {
        super();
        values = new ArrayList();
    }

    /**
     * doStartTag assigns a new list rather than clearing the old one, so a copy made here keeps
     * the values that existed when it was taken.
     */
    public RadioGroupTag(RadioGroupTag orig)
    {
        super (orig);
        this.bean = orig.bean;
        this.datafield = orig.datafield;
        this.selectedValue = orig.selectedValue;
        this.bodyString = orig.bodyString;
        this.form = orig.form;
        this.needsDHTML = orig.needsDHTML;
        // NOTE: shallow copy, the value list is shared with the original.
        this.values = orig.values;
        this.scope = orig.scope;
    }

    public void release()
    {
        super.release();
        bean = null;
        datafield = null;
        selectedValue = "";
        bodyString = null;
        form = null;
        needsDHTML = false;
        // After release, values is null until doStartTag assigns a new list, so addValue and
        // getAllValues depend on that order.
        values = null;
        scope =  unscramble("");
    }

    public void setBean(Object bn)
    {
        bean = bn;
    }

    public String getDatafield()
    {
        return datafield;
    }

    public final void setDatafield(String theValue)
    {
        datafield = theValue;
    }

    public final boolean getNeedsDHTML()
    {
        return needsDHTML;
    }

    protected void setNeedsDHTML(boolean theValue)
    {
        needsDHTML = theValue;
    }

    protected String getSelectedvalue()
    {
        return selectedValue;
    }

    public void setSelectedvalue(String theValue)
    {
        selectedValue =  safeString(theValue);
    }

    public final String getScope()
    {
        return scope;
    }

    public final void setScope(String theScope)
    {
        scope = theScope;
    }

    protected void addValue(ValueTag theValue)
    {
        // Setting the back-reference lets each value tag reach this group, for example to ask
        // isValueSelected.
        needsDHTML = needsDHTML || theValue.getNeedsDHTML();
        values.add(theValue);
        theValue.setRadioGroup(this);
    }

    protected boolean isValueSelected(String val)
    {

        EditModeTag editMode = (EditModeTag)TagSupport.findAncestorWithClass(this, EditModeTag.class);
        if (editMode == null) // not in the Grid
        {
        	FormDataBinder binder = FormDataBinder.getFormDataBinder(request);
            // Values from the form data binder win only when a datafield is set, the request
            // carries this grid's command, and a binder exists.
            if (this.datafield != null && 
            		GridCommandEventArgs.isYourCommand(request) &&  
            		binder != null)
            {
                // equalsIgnoreCase returns false for a null argument, so a field the binder lacks
                // selects nothing.
                return val.equalsIgnoreCase(binder.getFieldValue(datafield));
            }
            else
            {
	            // A plain case-insensitive match: selectedValue "Yes" selects val "yes". A
	            // selectedValue equal to the fixed marker string selects every value.
	            if (this.selectedValue.equalsIgnoreCase(val)
	                    || this.selectedValue.equalsIgnoreCase(unscramble("")))
	            {
	                return true;
	            }
	            return false;	        	
            }
        }
        // in the Grid: compare the cell value with the mapped value
        if (editMode.getGridContext().isSelected() && editMode.getFormattedCellValue(editMode.getGridContext().getRowStyleClass(),
                editMode.getGridContext().getRowNumber(), true).equalsIgnoreCase(editMode.getDataMapNewValue(val)))
        {
            return true;
        }
        return false;
    }

    /** Handle the start tag */
    public int doStartTag() throws JspException
    {
        super.doStartTag();
        // A fresh list for each start tag keeps values from an earlier use of this instance out of
        // the output.
        values = new ArrayList();
        form = (FormTag)TagSupport.findAncestorWithClass(this, FormTag.class);
        String theValue = null;
        Object beanObj = null;
        // Precedence of sources:
        //      1. A request attribute
        //      2. A bean property
        //      3. A request parameter
        // The results of the query are in decreasing priority.

        // First we try to grab the value from the request attributes.
        Object val = request.getAttribute(getName());
        if (val != null)
        {
            theValue = HTMLBase.makeInternalValue(form, theValue, val.toString());
        }
        // Otherwise we try to get the value from the selected data.
        else
        if (bean != null && datafield != null)
        {
            beanObj = HTMLBase.getBean(bean, scope, pageContext);
            if (beanObj !=null)
            {
                try
                {
                    // Errors while reading the property are ignored, which leaves theValue null
                    // and keeps the current selectedValue.
                    val = BeanUtil.getProperty(beanObj, datafield);
                    if (val != null)
                    {
                        theValue = HTMLBase.makeInternalValue(form, theValue, val.toString());
                    }
                }
                catch (Exception e)
                {
                }
            }
            else // no bean: fall back to the request parameter
            {
                // If the bean cannot be resolved, the request parameter is used just as in the
                // last branch.
                theValue = HTMLBase.makeInternalValue(form, theValue, request.getParameter(getName()));
            }
        }
        else // ultimately check the request parameters
        {
            theValue = HTMLBase.makeInternalValue(form, theValue, request.getParameter(getName()));
        }
        
        // The value is only overwritten when one was found, so a value set through
        // setSelectedvalue acts as the default.
        if (theValue != null) 
        {
        	selectedValue = theValue;
        }
       	// default when the request method and query string match and nothing is selected
       	if (request.getMethod().equalsIgnoreCase(unscramble("")))
       	{
       		String query = request.getQueryString();
       		if ((query != null) && (query.indexOf(unscramble("")) != -1))
       		{
       			if (selectedValue.equals("")) {
       				selectedValue = unscramble("");
       			}
       		}
       	}

        return BodyTag.EVAL_BODY_BUFFERED;
    }

    /** Process the body content. Save it for later or handle it now. */
    public int doAfterBody() throws JspException {

        BodyContent theTagBody = this.getBodyContent();
        if (this.getBodyContent() != null) {
        	bodyString = theTagBody.getString();
        }
        // SKIP_BODY means the body is evaluated once and kept in bodyString.
        return Tag.SKIP_BODY;
    }

    /**
     * Writes the radio group output.
     */
    public int doEndTag() throws JspException
    {
        // Without a valid license, nothing is written and the page simply continues.
        if (!checkLicense())
        {
            return Tag.EVAL_PAGE;
        }
        try
        {
            JspWriter theWriter = this.pageContext.getOut();
            if (form != null)
            {
                // The form keeps a copy because this instance is reset by release and may be
                // reused by the container.
                RadioGroupTag t = new RadioGroupTag(this);
                form.addInputField(t);
            }
            theWriter.println(buildHtml());
        }
        catch(Exception e)
        {
            DotJError error = new DotJError(e, e.getMessage(), this);
            // Resetting state before rethrowing keeps a failed render from leaking its values into
            // a later use of the tag.
            release();
            throw new JspException(error.toString());
        }

        return Tag.EVAL_PAGE;
    }

    /**
     * Body content followed by the output for all values.
     */
    private String buildHtml() {

        StringBuffer result = new StringBuffer(128);
        if (getBodyContent() != null) {
            result.append(getBodyContent().getString());
        }
        writeValues(result);
        return result.toString();
    }

    private void writeValues(StringBuffer result)
    {
        Object oneChild = null;
        String key = null;

        // Without DHTML support, only the body content is output.
        if (!isDhtmlSupported())
        {
            return;
        }
        Iterator i = getAllValues();
        // The header, common scripts and footer are written only when at least one value exists.
        boolean needsSeparator = i.hasNext();
        if (needsSeparator)
        {
            writeHeader(result);
            result.append(LINE_SEP);
            writeCommonScripts(result);
        }
        while (i.hasNext())
        {
            oneChild = i.next();
            if (form == null)
            {
                key = unscramble("") + ((ValueTag)oneChild).getValueKey() + unscramble("");
            }
            else
            {
                // Inside a form, the key also includes the form name, so equal value keys in
                // different forms stay distinct.
                key = unscramble("") + form.getName() + unscramble("") + ((ValueTag)oneChild).getValueKey() + unscramble("");
            }
            // Each value produces four lines; the first also carries its tooltip text, alignment
            // and style.
            result.append(unscramble("") + key + unscramble("") + ((ValueTag)oneChild).getTooltip() + unscramble("") + ((ValueTag)oneChild).getTooltipalignment() + unscramble("") + ((ValueTag)oneChild).getTooltipstyle() + unscramble("") + LINE_SEP);
            result.append(unscramble("") + key + unscramble("") + LINE_SEP);
            result.append(unscramble("") + key + unscramble("") + LINE_SEP);
            result.append(unscramble("") + key + unscramble("") + LINE_SEP);
        }
        if (needsSeparator)
        {
            writeFooter(result);
        }
    }

    public Iterator getAllValues()
    {
        // The iterator walks the live list, so adding values during iteration is not allowed.
        return values.iterator();
    }

	// XORs each character with a repeating five-value key
	private static String unscramble(String input) {

		// Like the helper in PrecannedSelectBase, this XORs by position i % 5, but with its own
		// key.
		char[] buf = input.toCharArray();

		for (int i=0; i < buf.length ; i++) {
			char c = buf[i];

			switch (i%5) {
			case 0 : {
				c = (char) (c ^ 'h');
				break;
			}
			case 1 : {
				c = (char) (c ^ 'D');
				break;
			}
			case 2 : {
				c = (char) (c ^ 'B');
				break;
			}
			case 3 : {
				c = (char) (c ^ 5);
				break;
			}
			default : {
				c = (char) (c ^ 'D');
				break;
			}
			}
			
			buf[i] = c;
		}
		
		return new String(buf);
	}
}
