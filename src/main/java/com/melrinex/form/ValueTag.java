package com.melrinex.form;

import com.melrinex.base.DotJError;
import com.melrinex.base.HTMLBase;
import com.melrinex.base.Util;
import com.melrinex.base.interfaces.IServletSupport;
import com.melrinex.exception.RequiredAttributeException;
import com.melrinex.exception.SyntaxException;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.BodyTag;
import javax.servlet.jsp.tagext.Tag;
import javax.servlet.jsp.tagext.TagSupport;

/**
 *  ValueTag renders a single radio item with a value and a label
 *  within a RadioGroup.<br>
 */
public class ValueTag extends HTMLBase implements IServletSupport {
	private String value = null;
	private String label = null;
	private RadioGroupTag radioGroup = null;
	static Class radioGroupTagClass;
/**
 *  ValueTag constructor
 */
	public ValueTag() {}
/**
 *  protected ValueTag copy constructor.
 */
	protected ValueTag(ValueTag input) {
		super(input);
		this.value = input.value;
		this.label = input.label;
		this.radioGroup = input.radioGroup;
	}
/**
 *  Release the resources.
 */
	public void release() {
		super.release();
		value = null;
		label = null;
		radioGroup = null;
	}
/**
 *  Sets the HTML <b>disabled</b> attribute of this tag.
 *  Disables the html component in web page.
 *  
 *  @param disabled
 */
	public void setDisabled(String disabled) { storeAttribute(decode(""),disabled); }
/**
 *  Sets the HTML <b>disabled</b> attribute of this tag.
 *  Disables the html component in web page.
 *  
 *  @param disabled
 */
	public void setDisabled(boolean disabled) { storeAttribute(decode(""), ""+disabled); }
/**
 *  Sets the HTML <b>tabindex</b> attribute of this tag.
 *  Handles the html component on tab in Web page.
 *  
 *  @param tabindex
 */
	public void setTabindex(String tabindex) { storeAttribute(decode(""), tabindex); }
/**
 *  Sets the HTML <b>tabindex</b> attribute of this tag.
 *  Handles the html component on tab in Web page.
 *  
 *  @param tabindex
 */
	public void setTabindex(int tabindex) { storeAttribute(decode(""), ""+tabindex); }
/**
 *  Sets the HTML <b>accesskey</b> attribute of this tag.
 *  Handles the html component with accesskey.
 *  
 *  @param accesskey
 */
	public void setAccesskey(String accesskey) { storeAttribute(decode(""), accesskey); }
/**
 *  Sets the HTML <b>onfocus</b> attribute of this tag.
 *  
 *  @param onfocus
 */
	public void setOnfocus(String onfocus) { storeAttribute(decode(""), onfocus); }
/**
 *  Sets the HTML <b>onblur</b> attribute of this tag.
 *  
 *  @param onblur
 */
	public void setOnblur(String onblur) { storeAttribute(decode(""), onblur); }

	public void setOnselect(String onselect) { storeAttribute(decode(""), onselect); }
/**
 *  Sets the HTML <b>onchange</b> attribute of this tag.
 *  
 *  @param onchange
 */
	public void setOnchange(String onchange) { storeAttribute(decode(""), onchange); }
/**
 *  Set the attribute to Tooltip.  This attribute specifies the
 * content of tooltip for Component.
 *
 * @param tooltip
 */
	public void setTooltip(String tooltip) { 
		storeAttribute(decode(""), Util.replace(tooltip,"",decode("")),false); }
/**
 *  Returns the tooltip of this tag.
 *
 *  @return java.lang.String
 */
	public String getTooltip() { return getAttr(decode("")); }
/**
 * Set the attribute to Tooltipalignment.  This attribute specifies the
 * alignment of tooltip's contents with respect to tooltip box.
 *
 * @param tooltipalignment
 */
	public void setTooltipalignment(String tooltipalignment) { 
		storeAttribute(decode(""), tooltipalignment,false); }
/**
 *  Returns the tooltip alignment, falling back to the setting when not set.
 *
 *  @return java.lang.String
 */
	public String getTooltipalignment() { 
		String res = getAttr(decode(""));
		if (res.equals("")) res = getSetting(decode(""),decode(""));
		return res;
	}
/**
 * Set the attribute to Tooltipstyle.  This attribute specifies the
 * style of tooltip itself.
 *
 * @param tooltipstyle
 */
	public void setTooltipstyle(String tooltipstyle) { 
		storeAttribute(decode(""), tooltipstyle,false); }
/**
 *  Returns the tooltip style, falling back to the setting when not set.
 *
 *  @return java.lang.String
 */
	public String getTooltipstyle() { 
		String res = getAttr(decode(""));
		if (res.equals("")) res = getSetting(decode(""),decode(""));
		return res;
	}
/**
 *  Returns the value of this tag.
 *
 *  @return java.lang.String
 */
	public String getValue() { return value; }
/**
 *  Sets the value of this tag.
 *  
 *  @param value
 */
	public void setValue(String value) { this.value=value; }
/**
 *  Sets the label of this tag.
 *  
 *  @param label
 */
	public void setLabel(String label) { this.label=label; }
/**
 *  Sets the related RadioGroupTag object for this item.
 *
 *  @param radioGroup
 */
  protected void setRadioGroup(RadioGroupTag radioGroup) {
    this.radioGroup = radioGroup;
  }
/**
 *  Process the StartTag event.
 *  Looks up the enclosing RadioGroupTag of this ValueTag.
 *
 *  @return int Instructs JSP Container to buffer the body.
 *  @exception JspException thrown when there is no enclosing RadioGroupTag.
 */
	public int doStartTag() throws JspException {
		super.doStartTag();
		radioGroup = (RadioGroupTag)TagSupport.findAncestorWithClass(this,
			radioGroupTagClass == null ? 
				(radioGroupTagClass = classForName(decode(""))) : radioGroupTagClass);
		if (radioGroup == null) {
			DotJError e = new DotJError(
				decode(""), this);
			release();
			throw new SyntaxException(e.toString());
		}	
		return BodyTag.EVAL_BODY_BUFFERED;
	}
/**
 *  Process the EndTag event.
 *  Renders this item and registers a copy of it with the enclosing RadioGroupTag.
 *
 *  @return int Instructs JSP Container to continue with the normal flow of the evaluation of the page.
 *  @exception JspException Exception thrown to JSP container when rendering fails.
 */
	public int doEndTag() throws JspException {
		if (!super.checkLicense()) return Tag.EVAL_PAGE;	
		if (value==null || (value!=null && value.length() == 0)) {
			DotJError e = new DotJError(
				decode(""), this);
			release();
			throw new RequiredAttributeException(e.toString());
		}
		if (label==null || (label!=null && label.length() == 0)) {
			DotJError e = new DotJError(
				decode(""), this);
			release();
			throw new RequiredAttributeException(e.toString());
		}
		try {
			JspWriter out = pageContext.getOut();	
			out.print(getHTML());
			ValueTag v = new ValueTag(this);
			radioGroup.addValue(v);
			return Tag.EVAL_PAGE;
		}
		catch(Exception e) {
			DotJError err = new DotJError(e, e.getMessage(), this);
			release();
			throw new JspException(err.toString());
		}
	}
/**
 *  Builds the HTML markup of this radio item.
 *
 *  @return java.lang.String
 */
	public String getHTML() {
		StringBuffer html = new StringBuffer(128);
		String valHtml = ValueListTag.escapeHtml(value);
		String keyHtml = ValueListTag.escapeHtml(getValueKey());
		
		String aStr = anchorName();
		if (aStr.length() > 0) 
			aStr = new StringBuffer().append(decode("")).append(keyHtml).append(decode("")).
				append(valHtml).append(radioGroup.getName()).append(decode("")).toString();  

		html.append(new StringBuffer().append(aStr).append(decode("")).
			append(valHtml).
			append("").toString());
		if (radioGroup.getSelectedvalue() != null &&
			radioGroup.isValueSelected(value))
			html.append(decode(""));
		html.append(new StringBuffer().append(writeAttributesNoId()).append(decode("")).
			append(radioGroup.getName()).append(decode("")).
			append(keyHtml).append(decode("")).
			append("").toString());
		html.append(new StringBuffer().append(decode("")).append(keyHtml).append(decode("")).toString());
		appendAttribute(getRequest(),radioGroup.getName(),html);
		html.append(new StringBuffer().append(decode("")).append(keyHtml).append(decode("")).toString());
		html.append(new StringBuffer().append(ValueListTag.escapeHtml(label)).append(decode("")).toString());  
		return html.toString();
	}
/**
 *  getValueKey
 *
 *  @return java.lang.String
 */
	protected String getValueKey() {
		return new StringBuffer(decode("")).append(value).append(radioGroup.getName()).toString(); 
	}

	static Class classForName(String className) {
		try {return Class.forName(className);}
		catch(ClassNotFoundException cnfe) {throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(cnfe);}
	}


	private static String decode(String in) {
		char[] a = in.toCharArray();
		int len = a.length;
		int z = 0;
		do {
			char ch = a[z];
			int c;
			switch (z % 5) {
				case 0: c = 74; break;
				case 1: c = 52; break;
				case 2: c = 22; break;
				case 3: c = 82; break;
				default: c = 58;
			}
			a[z] = (char) (ch ^ c);
			++z;
		} while (z < len);
		return new String(a);
	}
}
