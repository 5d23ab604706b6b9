/*
 * Abstract base for select-style form tags. It holds the bound bean, the selected value with its
 * token list, a saved copy of that value and the multiple flag, and stores size, disabled, tab
 * index, tooltip and event-handler settings as attributes for the HTML that subclasses build in
 * getHTML. The static handlePrepopulatedData works out a field's prefilled value. A request
 * attribute comes first, then a bean property, then grid form data or request parameters.
 * doStartTag records the enclosing Grid and EditModeTag, and the write helpers emit the element
 * start, end and tooltip script.
 */
package com.melrinex.form;

import com.melrinex.base.BaseTag;
import com.melrinex.base.DotJError;
import com.melrinex.base.HTMLBase;
import com.melrinex.base.Util;
import com.melrinex.exception.SyntaxException;
import com.melrinex.grid.EditModeTag;
import com.melrinex.grid.Grid;
import com.melrinex.grid.GridCommandEventArgs;
import com.melrinex.util.BeanUtil;

import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.TagSupport;

public abstract class SelectBase extends HTMLBase
{
    protected Object bean = null;
    protected String selectedValue = null;     
    /**
     * Built from selectedValue by setSelectedvalue; release empties this list but keeps the
     * object.
     */
    protected ArrayList selectedTokens = null;
    
    /**
     * Holds the copy taken by saveSelectedValue, so that restoreSelectedValue can put it back.
     */
    protected String savedValue = null;
    private boolean multiple = false;
    
    /**
     * Set in doStartTag to the nearest enclosing Grid and EditModeTag, or null when there is none.
     */
    protected Grid parentGrid = null;
    protected EditModeTag editMode = null;     

	public SelectBase()
	{
	}

	/**
	 * Copies field by field, so bean, selectedTokens, parentGrid and editMode are shared
	 * references: the copy and the original point to the same list and objects.
	 */
	protected SelectBase(SelectBase orig)
	{
		super(orig);
		this.bean = orig.bean;
		this.selectedValue = orig.selectedValue;
		this.selectedTokens = orig.selectedTokens;
		this.savedValue = orig.savedValue;
		this.multiple = orig.multiple;
        this.parentGrid = orig.parentGrid;
        this.editMode = orig.editMode;
	}

	public void release()
	{
		super.release();
		this.bean = null;
		this.selectedValue = null;
		// The token list is emptied in place, so a copy made by the copy constructor sees it
		// emptied as well.
		if ( this.selectedTokens != null )
		{
			this.selectedTokens.clear();
		}
        this.savedValue = null;
		this.multiple = false;
        this.parentGrid = null;
        this.editMode = null;
	}

	public void setBean(Object bean)
	{
		this.bean = bean;
	}

	public void setSelectedvalue(String selectedValue)
	{
		this.selectedValue = selectedValue;
        // Each new value replaces the token list, so the tokens follow the last value set here.
        this.selectedTokens = Util.tokenizeToList(this.selectedValue,"");   
	}

	public abstract String getHTML(HttpServletRequest request);   
	public abstract String getUnselectedvalue();         
    
	public boolean getMultiple()
	{
		return this.multiple;
	}

	public void setMultiple(boolean multiple)
	{
		this.multiple = multiple;
	}

	public void setMultiple(String multiple)
	{
		this.multiple = Util.parseBoolean(multiple, false);
	}

	/**
	 * Size, disabled and tab index each have a String overload and a typed overload that store the
	 * same attribute key; the typed form turns the value into text by concatenation, so 3 becomes
	 * "3" and true becomes "true".
	 */
	public void setSize(String size)
	{
		storeAttribute(decrypt(""), safeString(size));
	}

	public void setSize(int size)
	{
		storeAttribute(decrypt(""), "" + size);
	}

	public void setDisabled(String disabled)
	{
		storeAttribute(decrypt(""), safeString(disabled));
	}

	public void setDisabled(boolean disabled)
	{
		storeAttribute(decrypt(""), "" + disabled);
	}

	public void setTabindex(String tabindex)
	{
		storeAttribute(decrypt(""), safeString(tabindex));
	}

	public void setTabindex(int tabindex)
	{
		storeAttribute(decrypt(""), "" + tabindex);
	}

	public void setTooltip(String tooltip)
	{
		// The tooltip, its alignment and its style go through the three-argument storeAttribute
		// with false, unlike size or the event handlers; the tooltip text also passes through
		// Util.replace first.
		storeAttribute(decrypt(""), Util.replace(safeString(tooltip), "", decrypt("")), false);
	}

	public String getTooltip()
	{
		return getAttr(decrypt(""));
	}

	public void setTooltipalignment(String tooltipalignment)
	{
		storeAttribute(decrypt(""), safeString(tooltipalignment), false);
	}

	public String getTooltipalignment()
	{
		String alignment = getAttr(decrypt(""));
		// When no alignment was stored on the tag, getSetting supplies the configured default
		// instead.
		if (alignment.equals(""))
		{
			alignment = getSetting(decrypt(""), decrypt(""));
		}
		return alignment;
	}

	public void setTooltipstyle(String tooltipstyle)
	{
		storeAttribute(decrypt(""), safeString(tooltipstyle), false);
	}

	public String getTooltipstyle()
	{
		String style = getAttr(decrypt(""));
		// Same fallback as the alignment: an empty stored style is replaced by a configured
		// setting.
		if (style.equals(""))
		{
			style = getSetting(decrypt(""), decrypt(""));
		}
		return style;
	}

	public void setOnfocus(String onfocus)
	{
		storeAttribute(decrypt(""), safeString(onfocus));
	}

	public void setOnblur(String onblur)
	{
		storeAttribute(decrypt(""), safeString(onblur));
	}

	public void setOnchange(String onchange)
	{
		storeAttribute(decrypt(""), safeString(onchange));
	}
	
	public static String handlePrepopulatedData(FormTag formTag, PageContext pageContext, String name, Object bean, String beanName, String property)
	{
		// The page variant parses the request through BaseTag.getParsedRequest and passes the page
		// context, so the bean is looked up by beanName.
		HttpServletRequest request = BaseTag.getParsedRequest((HttpServletRequest)pageContext.getRequest());
		return buildPrepopulatedValue(formTag, pageContext, request, name, bean, beanName, property); 
	}

	public static String handlePrepopulatedData(FormTag formTag, HttpServletRequest request, String name, Object bean, String property)
	{
		// The request-only variant passes no page context, so the bean is resolved from the
		// request alone.
		return buildPrepopulatedValue(formTag, null, request, name, bean, decrypt(""), property); 
	}
		
	/**
	 * Returns null when no source gives a value, or when a bean property reads as null. Every
	 * value found passes through makeInternalValue and then Util.safeValue before it is returned.
	 */
	private static String buildPrepopulatedValue(FormTag formTag, PageContext pageContext, HttpServletRequest request, String name, Object bean, String beanName, String property)
	{
		//if the request attribute contains data, use that as the value
		StringBuffer buf = null;
		// A request attribute under the field name takes priority over the bean, the form data and
		// the parameters.
		Object tmp = request.getAttribute(name);
        String internalName = null;
        
		if (tmp != null)
		{
			if (!tmp.getClass().isArray())
			{
				String internalValue = makeInternalValue(formTag, internalName, tmp.toString());
				buf = new StringBuffer(Util.safeValue(internalValue));
			}
			else
			{
				// an array attribute holds several values; join them
				Object[] values = (Object[])request.getAttribute(name);
				if (values != null && values.length > 0)
				{
					buf = new StringBuffer(50);
					// The first element is appended alone, and a null first element adds nothing;
					// each later element is appended after the literal prefix.
					for (int i = 0; i < values.length; i++)
					{
						if (i == 0)
						{
							if (values[i] != null)
							{
								buf.append(values[i].toString());
							}
						}
						else if (values[i] == null)
						{
							buf.append("");
						}
						else
						{
							buf.append("" + values[i].toString());
						}
					}
					String internalValue = makeInternalValue(formTag, internalName, buf.toString());
					buf = new StringBuffer(Util.safeValue(internalValue));
				}
			}
		}
		else if (bean != null && property != null)
		{
			Object ret = null;
			// Without a page context, the bean is resolved against the request; with one, it is
			// looked up by beanName.
			if (pageContext == null)
				ret = getBean(bean, request);  
			else
				ret = getBean(bean, beanName, pageContext);
				
			if (ret != null)
			{
				try
				{
					ret = BeanUtil.getProperty(ret, property);
					// A null property value returns null at once, and the request parameters are
					// never consulted.
					if (ret == null)
						return null;
					else if (ret.getClass().isArray())
					{
						buf = new StringBuffer(50);
						Object[] array=(Object[])ret;
						for (int j = 0; j < array.length; j++)
						{
							// String.valueOf writes a null element as the text null, unlike the
							// request-attribute branch, which skips a null first element.
							if (j == 0)
								buf.append(String.valueOf(array[j]));
							else
								buf.append("" + String.valueOf(array[j]));
						}
						String internalValue = makeInternalValue(formTag, internalName, buf.toString());
						buf = new StringBuffer(Util.safeValue(internalValue));							
					}
					else
					{
						String internalValue = makeInternalValue(formTag, internalName, ret.toString());
						buf = new StringBuffer(Util.safeValue(internalValue));									                                        
					}
				}
				catch (Exception e)
				{
					// the property could not be read; the value stays as it is
				}	                           
			}              
			else
			{    // Read from bean/helper got null.  Fall back to request parameters.
				// Several values under one name, as a multiple select sends, are joined into one
				// string before conversion.
				String[] values = request.getParameterValues(name);
				if (values != null && values.length > 0)
				{
					buf = new StringBuffer(50);                        
					for (int j = 0; j < values.length; j++)
					{
						if (j == 0)
							buf.append(values[j]);
						else
							buf.append("" + values[j]);
					}
					String internalValue = makeInternalValue(formTag, internalName, buf.toString());
					buf = new StringBuffer(Util.safeValue(internalValue));								    
				}
			}
		}
		else
		{
			FormDataBinder fdb = FormDataBinder.getFormDataBinder(request);       
			// Form data from the binder is used only when a property is named,
			// GridCommandEventArgs.isYourCommand accepts the request and a binder exists;
			// otherwise the request parameters are read.
			if (property != null && GridCommandEventArgs.isYourCommand(request) && fdb != null)
			{
				String internalValue = makeInternalValue(formTag, internalName, fdb.getFieldValue(property));
				buf = new StringBuffer(Util.safeValue(internalValue));			
			}
			else
			{
				String[] values = request.getParameterValues(name);
				if (values != null && values.length > 0)
				{
					buf = new StringBuffer(50);
					for (int j = 0; j < values.length; j++)
					{
						if (j == 0)
							buf.append(values[j]);
						else
							buf.append("" + values[j]);
					}
					String internalValue = makeInternalValue(formTag, internalName, buf.toString());
					buf = new StringBuffer(Util.safeValue(internalValue));								
				}
			}
		}
		// buf stays null when nothing matched, for example with no attribute, no bean and no
		// parameter under the name.
		return buf == null ? null : buf.toString();
	}
   
	public int doStartTag() throws JspException
    {
        super.doStartTag();
        // Both ancestors are looked up on each start, and both are null when the tag is used
        // outside a grid.
        this.parentGrid = (Grid) TagSupport.findAncestorWithClass(this, Grid.class);        
        this.editMode = (EditModeTag) TagSupport.findAncestorWithClass(this, EditModeTag.class);
        // inside a grid, the tag has to be nested in an edit mode tag
        if (parentGrid != null && editMode == null)
        {
            DotJError error = new DotJError(decrypt(""), this);
				error.addError(decrypt(""), getName());
            // State is cleared before the SyntaxException leaves the tag, so no grid or edit-mode
            // reference is kept.
            release();
            throw new SyntaxException(error.toString());
        }     
        
        // EVAL_BODY_BUFFERED makes the container collect the body into body content.
        return EVAL_BODY_BUFFERED;
    }

	public int doEndTag() throws JspException
	{
		if(!checkLicense())
		return EVAL_PAGE;
		else
		return EVAL_PAGE;
	}

	protected void writeTooltipScript(StringBuffer output)
	{
		// Writes nothing when DHTML is not supported; otherwise the script sits between
		// writeHeader and writeFooter.
		if ( !isDhtmlSupported() )
		{
			return;
		}
		
		writeHeader(output);
		output.append("" + LINE_SEP);
		writeCommonScripts(output);
		String fieldReference = null;
		// The field reference is built from the field name alone when no formTag is set, or from
		// the form name and the field name inside a form.
		if ( formTag == null )
		{
			fieldReference = decrypt("") + getName() + decrypt("");
		}
		else
		{
			fieldReference = decrypt("") + formTag.getName() + decrypt("") + getName() + decrypt("");
		}
		// useDefault is true when the attribute read here is empty; it then adds an extra line
		// built from a setting and is passed as text into the later script lines.
		boolean useDefault = getAttr(decrypt("")).length() > 0 ? false : true;
		if ( useDefault )
		{
			output.append(decrypt("") + fieldReference + "" + "" + getSetting(decrypt(""), decrypt("")) + decrypt("") + LINE_SEP);
		}
		output.append(decrypt("") + fieldReference + decrypt("") + getTooltip() + decrypt("") + getTooltipalignment() + decrypt("") + getTooltipstyle() + decrypt("") + useDefault + decrypt("") +
				LINE_SEP);
		output.append(decrypt("") + fieldReference + decrypt("") 
				+ LINE_SEP);
		output.append(decrypt("") + fieldReference + "" + useDefault + decrypt("") 
				+ LINE_SEP);
		output.append(decrypt("") + fieldReference + decrypt("") 
				+ LINE_SEP);
		writeFooter(output);		
	}

	protected void writeSelectBody(HttpServletRequest request, StringBuffer output)
	{
		output.append(decrypt("") + getName() + decrypt(""));
		// The element start carries the field name, and the stored attributes follow through
		// appendAttribute.
		appendAttribute(request, getName(), output);
        output.append("");
	}

	protected void writeEnd(StringBuffer output)
	{
		output.append(decrypt(""));
	}   
    
    protected void saveSelectedValue()
    {
        // Only selectedValue is saved; restoring does not rebuild selectedTokens, so the tokens
        // stay those of the last setSelectedvalue call.
        savedValue = selectedValue;
    }
    
    protected void restoreSelectedValue()
    {
        // Without a prior save since construction or release, this sets selectedValue to null.
        selectedValue = savedValue;
    }
    
	private static String decrypt(String s)
	{
	  // Returns a string of the same length in which each character is XORed with a key chosen by
	  // its position modulo 5, so applying the method twice returns the input.
	  char ac[] = s.toCharArray();
	  int k = ac.length;
	  for (int i = 0; i < k; i++)
	    switch (i % 5)
	    {
	    default:
	      ac[i] ^= 0x7b;
	      break;

	    case 0:
	      ac[i] ^= 0x3d;
	      break;

	    case 1:
	      ac[i] ^= 0xd;
	      break;

	    case 2:
	      ac[i] ^= 0x6a;
	      break;

	    case 3:
	      ac[i] ^= 0x50;
	      break;
	    }

	  return new String(ac);
	}
}
