package com.melrinex.form;

import com.melrinex.base.BaseTag;
import com.melrinex.base.DotJError;
import com.melrinex.base.HTMLBase;
import com.melrinex.base.Util;
import com.melrinex.exception.SyntaxException;
import com.melrinex.grid.EditModeTag;
import com.melrinex.io.Codecs;
import com.melrinex.util.Sniffer;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.BodyTag;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * Defines a tag for implementing the &lt;form&gt; HTML tag.
 * <p>
 * This is a container tag. It collects the input fields and validators
 * declared in its body and writes the client-side validation script
 * for them.
 * <p> <b>This Tag cannot be used in conjunction with EditModeTag.</b>
 *
 * @see InputTag
 * @see FormValidatorTag
 */
public class FormTag extends HTMLBase
{
	protected static final String blankValue	= "";
	private static final String blankText       = "" ;

	private boolean 		dhtmlBrowser =false;
	private boolean			javascriptEnabled = false;
	private String			onsubmitHandler= blankValue;
	private String			initialFocusField= null;
	private Locale			locale=null;
	private boolean			newForm=false;
	private ArrayList		inputFields=null;
	private Hashtable		hiddenValues=null;
	private FieldMap		fieldMap=new FieldMap();

	/**
    Constructs a new Form tag.
	*/
	public FormTag() {
		super();
		inputFields = new ArrayList();
		locale= super.getLocale();
		hiddenValues= new Hashtable();
	}

   public void release() {
      super.release();
      dhtmlBrowser = false;
      javascriptEnabled = false;
      onsubmitHandler = blankValue;
      initialFocusField= null;
      locale= super.getLocale();
      newForm=false;
      if (null!= inputFields)
         inputFields.clear();
      if (null!= hiddenValues)
         hiddenValues.clear();
      fieldMap=new FieldMap();
   }

	/**
    Sets the location where the form data is to be sent for processing.
	*@param a
	*        A valid relative or absolute URL
	*/
	public void setAction(String a)
	{
		storeAttribute(decodeString7(""), a);
	}

	/**
    Sets the method used  for submitting by the given form
	*@param method
	**			Method to use in order to submit the data to the server for processing.
	*Values can be GET or POST.
	*/
	public void setMethod(String method)
	{
		storeAttribute(decodeString7(""), method);
	}

	/**
    Sets the MIME-types
	*@param enctype
	*        The Encoding type of the content to send
	*/
	public void setEnctype(String enctype)
	{
		storeAttribute(decodeString7(""), enctype);
	}

	/**
    Sets the accept attr
	*@param accept
	*        list of accepted MIME types
	*/
	public void setAccept(String accept)
	{
		storeAttribute(decodeString7(""), accept);
	}

	/**
    Sets the Javascript for onsubmit event.
	*/
	public void setOnsubmit(String onsubmit)
	{
		onsubmitHandler = onsubmit;
	}

	/**
    Sets the Javascript for onreset event.
	*/
	public void setOnreset(String onreset) {
		storeAttribute(decodeString7(""), onreset);
	}


	/**
    Sets the character encoding
	*/
	public void setAccept_charset(String accept_charset) {
		storeAttribute(decodeString7(""), accept_charset);
	}

	/**
    Sets the character encoding
	*/
	public void setAcceptcharset(String acceptcharset) {
		storeAttribute(decodeString7(""), acceptcharset);
	}

	/**
    Sets the name of the frame or window that is to receive the form data after submission.
	*/
	public void setTarget(String target)
	{
		storeAttribute(decodeString7(""), target);
	}



   /**
    * Sets the field that receives the focus when the page is loaded.
    */
   public void setInitialfocusfield(String field)
   {
      initialFocusField = field;
   }


   /**
    * @return Locale
    */
   public Locale getLocale()
   {return locale;}

   public void setLocale(Locale localeValue)
   {locale = localeValue;}

   public boolean getNewform() {
      return newForm;
   }
   public void setNewform(String newForm)
   { this.newForm = Util.parseBoolean(newForm,false);}
   public void setNewform(boolean nForm)
   { this.newForm = nForm;}

	public void addValidator(FieldValidator fValidator) {
		fieldMap.addValidator(fValidator);
	}

	public void addInputField(HTMLBase inputField) {
		inputFields.add(inputField);
		String key=decodeString7("");
		String type=decodeString7("");
		if (inputField instanceof SelectBase) {
			key=((SelectBase)inputField).getUnselectedvalue();
		}
		if (inputField instanceof InputTag) {
			type=((InputTag)inputField).getType();
		}
		if (inputField instanceof TextAreaTag) {
			type=decodeString7("");
		}
		fieldMap.addField(inputField,type,key);
	}

	public void addInputField(RadioGroupTag inputField) {
		inputFields.add(inputField);
		fieldMap.addRadioField(inputField,decodeString7(""),decodeString7(""));
	}

	protected boolean isDhtmlBrowser()
	{return dhtmlBrowser;}

	public boolean JavascriptSupport() {
		return javascriptEnabled;
	}


	/**
	 * Method called up by the servlet container,
   * identifies the beginning of the form element tag.
    * @return int Body
	 * @exception JspException
	 */
	public int doStartTag() throws JspException
	{
		super.doStartTag();
		if (null!= inputFields) {
			inputFields.clear();
		}
		if (null!= hiddenValues) {
			hiddenValues.clear();
		}
		fieldMap = new FieldMap(getLocale());
		initBrowserSupport();
		EditModeTag emTag = (EditModeTag) TagSupport.findAncestorWithClass(this,
			((editModeTagClass == null)
      ? (editModeTagClass=classForName(decodeString7("")))
      : editModeTagClass
			));
		if (emTag != null)
		{
			DotJError error=
				new DotJError(decodeString7(""),this);
			release();
			throw new SyntaxException(error.toString());
		}

		//Scripts
		StringBuffer buffer= new StringBuffer(64);
			writeScriptHeader(buffer,getLocale());
		try {
			pageContext.getOut().print(buffer.toString());
		} catch ( Exception e) {
			DotJError error=
				new DotJError(e, e.getMessage(), this);
			release();
			throw new JspException(error.toString());
		}
		return BodyTag.EVAL_BODY_BUFFERED;
	}


	/**
   *@return The form prefix used in the generated script
	*/
	protected String getFormPrefix() {
		return decodeString7("")+Util.replace(getName(),blankValue,blankText)+decodeString7("");
	}

	/**
	 * Method called up by the servlet container, identifies
	 * the end of the form element tag.
	 * @exception JspException
	 */
	public int doEndTag() throws JspException
   {
		if (!checkLicense())
				return BodyTag.EVAL_PAGE;

		String pAction= FormValidatorTag.getRequestAction(request);
		boolean validateEvents= pAction.equalsIgnoreCase(decodeString7(""));

      // determine whether required to validate events
		if (!validateEvents)
         validateEvents= pAction.equalsIgnoreCase(decodeString7(""));

    	try {

			fieldMap.linkValidators();
			writeScript(validateEvents);

	      StringBuffer buffer= new StringBuffer(512);
			writeCommonScripts(buffer);
			buffer.append(decodeString7("")+LINE_SEP);
			String methodRegionName=decodeString7("")+getName()+ decodeString7("");
			buffer.append(methodRegionName+LINE_SEP);

			String control=decodeString7("")+getFormPrefix()+decodeString7("");
			buffer.append(control+LINE_SEP);
			control=decodeString7("")+getFormPrefix()+decodeString7("");
			buffer.append(control+LINE_SEP);

			boolean fFocus= getSetting(decodeString7(""),true);

			boolean cAlert= getSetting(decodeString7(""),true);

	  		//validate fields
	  		for (int v=0;v<this.inputFields.size();v++) {
  				buffer.append(
  					fieldMap.renderValidation(
  					getFormPrefix(),(BaseTag)inputFields.get(v), fFocus, cAlert));
  			}

		   control = decodeString7("")+getNameTag()+decodeString7("");
			buffer.append(control+LINE_SEP);

			this.writeValidators(buffer);

			buffer.append(decodeString7("")+LINE_SEP);

			this.writeFooter(buffer);

   	StringBuffer textString= new StringBuffer(512);

   	String type_attr;

		type_attr=decodeString7("");
		type_attr+=getKeyValue(
			decodeString7(""),onsubmitHandler);

		type_attr+=writeAttributes();
		textString.append(type_attr);
		textString.append(blankValue);
 		textString.append(LINE_SEP);
		if (
			pAction.equalsIgnoreCase(decodeString7(""))
			||
			pAction.equalsIgnoreCase(decodeString7(""))
			) {

			textString.append(decodeString7(""));
			textString.append(decodeString7(""));
				textString.append(nextParameterIndex());
			textString.append(decodeString7(""));
			textString.append(
					Codecs.encode(fieldMap.toString().getBytes()));
			textString.append(decodeString7(""));
 			textString.append(LINE_SEP);
		}

		if (this.getBodyContent() !=null )
			textString.append(getBodyContent().getString()+LINE_SEP);

		textString.append(decodeString7(""));
		textString.append(LINE_SEP);

		if ( this.isDhtmlSupported() && validateEvents)
			textString.append(buffer.toString());

			JspWriter out = pageContext.getOut();
			out.print(textString.toString());

			if (!JavascriptSupport())
				return BodyTag.EVAL_PAGE;
         StringBuffer scFocus = null;
			if (null!= initialFocusField)
			{
         	scFocus = new StringBuffer(256);
			}
         else
            return BodyTag.EVAL_PAGE;

			// Script that sets the focus on the initial field
			this.writeCommonScripts(scFocus);

			String controlName = Util.replace(getName(),blankValue,blankText);
			methodRegionName=decodeString7("")+controlName+decodeString7("");
			scFocus.append(methodRegionName+LINE_SEP);
			controlName= getName();

			String s1=decodeString7("")+controlName+decodeString7("");
			String s2=decodeString7("")+controlName+ decodeString7("");
	   		methodRegionName = s2+initialFocusField+s1;
	   		methodRegionName+= initialFocusField;
	   		methodRegionName+= decodeString7("");
			scFocus.append(methodRegionName+LINE_SEP);
			methodRegionName=blankValue;
			scFocus.append(methodRegionName+LINE_SEP);

			controlName= Util.replace(getName(),blankValue,blankText);

			methodRegionName = decodeString7("")+controlName+decodeString7("");
			scFocus.append(methodRegionName+LINE_SEP);
			s1=decodeString7("");
			scFocus.append(s1+LINE_SEP);

			writeFooter(scFocus);
			out.print(scFocus.toString());
		} catch ( Exception e) {
			DotJError error=
				new DotJError(e, e.getMessage(), this);
			release();
			throw new JspException(error.toString());
		}

		return BodyTag.EVAL_PAGE;
	}

	private void writeValidators(StringBuffer buffer) {
		 String methodRegionName;
		 Iterator iterator=fieldMap.validatorIterator();
		 while (iterator.hasNext()) {
	  		FieldValidator fValidator= (FieldValidator)iterator.next();
	  		if (!fValidator.isHidden()) {
  				continue;
  			}
   			String control = fValidator.getField();
				methodRegionName=decodeString7("")+fValidator.widgetId+decodeString7("");
				methodRegionName+=control+decodeString7("");
				methodRegionName+=fValidator.getAlignment()+decodeString7("");
				methodRegionName+=LINE_SEP;
				buffer.append(methodRegionName);

				methodRegionName = decodeString7("")+LINE_SEP;
				buffer.append(methodRegionName);
	  		}
	}


	/**
	 * Returns one more than the highest numeric suffix among the request
	 * parameters carrying the stored field map.
	 */
	private int nextParameterIndex() {
		String lastName= lastParameterName(request);
		return (lastName == null) ? 1 : Integer.parseInt(lastName.substring(19)) + 1;
	}

	/**
	 * Returns the name of the request parameter carrying the stored field map
	 * with the highest numeric suffix, or null when there is none.
	 */
	static String lastParameterName(HttpServletRequest request) {
		int ivalue= 0;
		int lastValue= 0;
		String lastName= null;
		String parameterName;
		Enumeration parameterNames = request.getParameterNames();
		try	{
			while(parameterNames.hasMoreElements())
			{
				parameterName= (String)parameterNames.nextElement();
				if (parameterName.startsWith(decodeString7("")))
				{
					ivalue= Integer.parseInt(parameterName.substring(19));
					if (ivalue>lastValue) { lastValue= ivalue; lastName= parameterName; }
				}
			}
		}	catch(NumberFormatException e) {
		}
		return lastName;
	}

	private void writeScript(boolean validateEvents) throws Exception {
		JspWriter out = pageContext.getOut();
		StringBuffer buffer =null;
		if (JavascriptSupport()) {
				buffer = new StringBuffer(256);
				writeCommonScripts(buffer);
			out.print(buffer.toString());
			writeValidatorScript(validateEvents);
			buffer = new StringBuffer(256);
			this.writeFooter(buffer);
			out.print(buffer.toString());
		}
	}

	private String getNameTag()
	{
		String methodRegionName;
		String controlName= Util.replace(getName(),blankValue,blankText);
		methodRegionName=decodeString7("")+controlName;
		return methodRegionName;
	}

	private void writeValidatorScript(boolean validateEvents) throws Exception {
		JspWriter out = pageContext.getOut();
		StringBuffer rText=new StringBuffer();
					//BEGIN : BASIC VALIDATION FUNCTIONS
		if ( JavascriptSupport() && this.isDhtmlSupported() && validateEvents) {
			   String controlName=getNameTag();
			   rText.append(decodeString7("")+controlName+decodeString7("")+LINE_SEP);
				rText.append(decodeString7("")+LINE_SEP);
				rText.append(decodeString7("")+LINE_SEP);
				rText.append(decodeString7("")+getName()+decodeString7("")+LINE_SEP);
				rText.append(decodeString7("")+LINE_SEP);

				rText.append(decodeString7("")+LINE_SEP);
				rText.append(decodeString7("")+LINE_SEP);
				rText.append(decodeString7("")+LINE_SEP);
				rText.append(decodeString7("")+LINE_SEP);
				rText.append(decodeString7("")+getFormPrefix()+ decodeString7("")+LINE_SEP);
			rText.append(decodeString7("")+LINE_SEP);

			rText.append(decodeString7("")+LINE_SEP);

	      rText.append(decodeString7("")+LINE_SEP);
	      rText.append(decodeString7("")+LINE_SEP);
	      rText.append(decodeString7("")+LINE_SEP);
	      rText.append(decodeString7("")+LINE_SEP);

	      rText.append(decodeString7("")+LINE_SEP);
			rText.append(decodeString7("")+LINE_SEP);
			rText.append(decodeString7("")+LINE_SEP);
			rText.append(decodeString7("")+LINE_SEP);

			rText.append(decodeString7("")+LINE_SEP);
			rText.append("");
			out.println(rText.toString());
		}
	}

	private void initBrowserSupport() {
   		Sniffer sniffer= new Sniffer(request);
			dhtmlBrowser= ((sniffer.isIE4Up()) || (sniffer.isNav6Up()));
			javascriptEnabled=true;
	}

	static Class classForName(String s)
	{
		try
		{
			return Class.forName(s);
		}
		catch(ClassNotFoundException classnotfoundexception)
		{
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(classnotfoundexception);
		}
	}

   // Decodes an obfuscated string constant.
   private static String decodeString7(String str)
	{
		char ac[] = str.toCharArray();
		int k = 0;
		do
		{
			char c = ac[k];
			switch (k % 5)
			{
			case 0:
				c ^= 0x10;
				break;

			case 1:
				c ^= 0x79;
				break;

			case 2:
				c ^= 0x18;
				break;

			case 3:
				c ^= 0x13;
				break;

			default:
				c ^= 0x34;
				break;
			}
			ac[k] = c;
			k++;
		}
		while (k < ac.length);
		return new String(ac);
	}

	static Class editModeTagClass;
}
