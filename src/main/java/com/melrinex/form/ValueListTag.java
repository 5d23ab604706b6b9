package com.melrinex.form;

import com.melrinex.base.DotJError;
import com.melrinex.base.HTMLBase;
import com.melrinex.exception.RequiredAttributeException;
import com.melrinex.exception.SyntaxException;
import com.melrinex.io.DataSet;
import com.melrinex.util.BeanUtil;

import java.sql.ResultSet;
import java.util.Collection;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.BodyTag;
import javax.servlet.jsp.tagext.Tag;
import javax.servlet.jsp.tagext.TagSupport;

/**
 *  ValueListTag sets values within a RadioGroup.<br>
 *  valuedatafield specifies a field in datasrc to be used as
 *  Value of this item. labeldatafield is an optional field in datasrc to be
 *  used as label of this item. If labeldatafield is not specified or
 *  it points to a null value, valuedatafield will be used as label.<br>
 */
public class ValueListTag extends HTMLBase {
	
	private String valueDataField = null;
	private String labelDataField = null;
	private DataSet dataSet = null;
	private Object rows[] = null;
	private Collection collection = null;
	private RadioGroupTag radioGroup = null;
	static Class radioGroupTagClass;
/**
 *  ValueListTag constructor
 */
	public ValueListTag() {}
/**
 *  Release the resources.
 */
	public void release() {
		super.release();
		valueDataField = null;
		labelDataField = null;
		dataSet = null;
		rows = null;
		collection = null;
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
 *  Sets the field in data source which stores the value of this item.
 *  When rendering this item, this value will be used as value of 
 *  this item.
 *
 *  @param valuedatafield
 */
	public void setValuedatafield(String valuedatafield) {
		this.valueDataField = valuedatafield;
	}
/**
 *  Sets the field in data source which stores the label of this item.
 *  When rendering this item, this label will be used as label of 
 *  this item.
 *
 *  @param labeldatafield
 */
	public void setLabeldatafield(String labeldatafield) {
		this.labelDataField = labeldatafield;
	}
/**
 *  Sets the data source of this item, which can be ResultSet, DataSet
 *  or any Java collection object.
 *
 *  @param data
 */
	public void setDatasrc(Object data) {
		if (data == null) dataSet = new DataSet();
		else if (data instanceof ResultSet) 
			dataSet = new DataSet((ResultSet)data, true);
		else if (data instanceof DataSet) 
			dataSet = (DataSet)data;
		else if (data instanceof Collection) {
			dataSet = null;
			collection = (Collection)data;
			rows = collection.toArray();
		}
	}
/**
 *  Process the StartTag event.
 *  Looks up the enclosing RadioGroupTag of this ValueListTag.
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
 *  Renders one radio item per row of the data source and registers it
 *  with the enclosing RadioGroupTag.
 *
 *  @return int Instructs JSP Container to continue with the normal flow of the evaluation of the page.
 *  @exception JspException Exception thrown to JSP container when rendering fails.
 */
	public int doEndTag() throws JspException {
		if (!super.checkLicense()) return Tag.EVAL_PAGE;
		Object value = null;
		int row = 0;
		if (valueDataField == null) {
			DotJError e = new DotJError(
				decode(""), this);
			release();
			throw new RequiredAttributeException(e.toString());
		}		
		try {
			JspWriter out = pageContext.getOut();	
			for(;;) {
				row++;
				if (row > getRowCount()) break;
				value = getCell(row,valueDataField);
				if (value==null) continue;
				String valStr = value.toString();
				String labStr = valStr;
				if (labelDataField != null) {
					value = getCell(row,labelDataField);
					if (value!=null) labStr = value.toString();
				}
				String valHtml = escapeHtml(valStr);
				String labHtml = escapeHtml(labStr);
				out.print(new StringBuffer().append(decode("")).
					append(valHtml).
					append("").toString());
				if (radioGroup.getSelectedvalue() != null &&
					radioGroup.isValueSelected(valStr))
					out.print(decode(""));
				out.print(new StringBuffer().append(writeAttributesNoId()).
					append(decode("")).
					append(radioGroup.getName()).
					append(decode("")).
					append(valHtml).
					append(radioGroup.getName()).
					append(decode("")).toString());
				out.print(new StringBuffer().append(decode("")).
					append(valHtml).
					append(radioGroup.getName()).
					append(decode("")).
					append(valHtml).
					append(radioGroup.getName()).
					append(decode("")).
					append(labHtml).
					append(decode("")).toString());
				if (bodyContent != null) out.print(bodyContent.getString());
				ValueTag v = new ValueTag();
				v.setRequest(request);
				v.setPageContext(pageContext);
				v.setValue(valStr);
				v.setLabel(labStr);
				radioGroup.addValue(v);
			}					
			return Tag.EVAL_PAGE;
		}
		catch(Exception e) {
			DotJError err = new DotJError(e, e.getMessage(), this);
			release();
			throw new JspException(err.toString());
		}
	}
	

	public int getRowCount() {
		if (dataSet != null) return dataSet.getRowCount();
		else if (collection != null) return collection.size();
		else return 0;
	}
	
	public Object getCell(int row, String column) {
		try {
			if (dataSet != null) return dataSet.getObject(row, column);
			else {
				if (rows == null) return null;
				else {
					Object value = rows[row-1];
					try {
						return BeanUtil.getProperty(value, column);
					}catch(Exception e) {
						return null;
					}
				}
			}
		}catch(Exception e) { return null; }
	}

	static String escapeHtml(String s) {
		StringBuffer sb = new StringBuffer(s.length());
		for (int i = 0; i < s.length(); i++) {
			char ch = s.charAt(i);
			switch (ch) {
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '&': sb.append("&amp;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(ch);
			}
		}
		return sb.toString();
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
				case 0: c = 47; break;
				case 1: c = 32; break;
				case 2: c = 91; break;
				case 3: c = 95; break;
				default: c = 89;
			}
			a[z] = (char) (ch ^ c);
			++z;
		} while (z < len);
		return new String(a);
	}
}
