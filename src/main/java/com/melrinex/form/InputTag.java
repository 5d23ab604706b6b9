/*
 * Renders a JSP form input element whose HTML and optional DHTML script depend on a lower-cased
 * type name checked against fixed lists. doStartTag validates the type and name, then registers a
 * copy of the tag with an enclosing date chooser or, for integrated types, with the enclosing
 * form. doEndTag and getHTML both go through renderHtml, which takes the current value from a
 * request attribute, a bean property, a grid form binder or a request parameter, writes the
 * element, and then lets writeOutput add scripts. renderHtml changes value and one attribute while
 * it builds the element and puts them back afterwards, so one instance can render more than once.
 */
package com.melrinex.form;

import com.melrinex.base.DotJError;
import com.melrinex.base.HTMLBase;
import com.melrinex.base.InputBase;
import com.melrinex.base.Util;
import com.melrinex.calendar.DateChooserTag;
import com.melrinex.exception.InvalidAttributeException;
import com.melrinex.exception.RequiredAttributeException;
import com.melrinex.grid.GridCommandEventArgs;
import com.melrinex.util.BeanUtil;

import java.text.DateFormatSymbols;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.TagSupport;

// General class for input components
public class InputTag extends InputBase {

	public static final String TYPE_TEXT = "";
	public static final String TYPE_EMAIL = "";
	public static final String TYPE_SSN = "";
	public static final String TYPE_STATE = "";
	public static final String TYPE_IMAGE = "";
	public static final String TYPE_ZIP = "";
	public static final String TYPE_USPHONE = "";
	public static final String TYPE_INTEGER = "";
	public static final String TYPE_SIGNED_INTEGER = "";
	public static final String TYPE_POSITIVE_INTEGER = "";
	public static final String TYPE_NONNEGATIVE_INTEGER = "";
	public static final String TYPE_NEGATIVE_INTEGER = "";
	public static final String TYPE_NONPOSITIVE_INTEGER = "";
	public static final String TYPE_DOUBLE = "";
	public static final String TYPE_SIGNED_DOUBLE = "";
	public static final String TYPE_POSITIVE_DOUBLE = "";
	public static final String TYPE_NONNEGATIVE_DOUBLE = "";
	public static final String TYPE_NEGATIVE_DOUBLE = "";
	public static final String TYPE_NONPOSITIVE_DOUBLE = "";
	public static final String TYPE_YEAR = "";
	public static final String TYPE_ALPHABETIC = "";
	public static final String TYPE_ALPHANUMERIC = "";
	public static final String TYPE_DATE1 = "";
	public static final String TYPE_DATE2 = "";
	public static final String TYPE_DATE3 = "";
	public static final String TYPE_DATE4 = "";
	public static final String TYPE_DATE5 = "";
	public static final String TYPE_DATE6 = "";
	public static final String TYPE_DATE7 = "";
	public static final String TYPE_DATE8 = "";
	public static final String TYPE_DATE9 = "";
	public static final String TYPE_DATE10 = "";
	public static final String TYPE_DATE11 = "";
	public static final String TYPE_DATE12 = "";
	public static final String TYPE_DATE13 = "";
	public static final String TYPE_DATE14 = "";
	public static final String TYPE_DATE15 = "";
	public static final String TYPE_DATE16 = "";
	public static final String TYPE_DATE17 = "";
	public static final String TYPE_DATE18 = "";	
	public static final String TYPE_PASSWORD = "";
	public static final String TYPE_SUBMIT = "";
	public static final String TYPE_HIDDEN = "";
	public static final String TYPE_BUTTON = "";
	public static final String TYPE_FILE = "";
	public static final String TYPE_RESET = "";
	public static final String TYPE_RADIO = "";
	public static final String TYPE_CHECKBOX = "";

	// input type
	private String type = decodeString8("");
	// whether autotab is enabled
	private boolean autotab = false;
	
	// associated bean for value population
	private Object bean = null;

	/**
	 * Holds the date chooser tag class once doStartTag first looks it up through loadClass; it
	 * stays null until then and is reused after that.
	 */
	static Class dateChooserTagClass;

	public InputTag() {}

	/**
	 * Copies type, autotab and the bean reference, so the copy shares the same bean object.
	 * doStartTag hands these copies to the form and date chooser, so a later release() on this tag
	 * does not clear what they hold.
	 */
	public InputTag(InputTag tag) {
		super(tag);
		this.type = tag.type;
		this.autotab = tag.autotab;
		this.bean = tag.bean;
	}

	/**
	 * Puts the three fields of this class back to their defaults after the base class reset, so a
	 * pooled tag does not keep them into its next use.
	 */
	public void release() {
		super.release();
		this.type = decodeString8("");
		this.autotab = false;
		this.bean = null;
	}

	/**
	 * The enclosing form's locale wins, so every input in a form uses one locale for month names
	 * and formats.
	 */
	public Locale getLocale() {
		if (formTag != null) {
			return formTag.getLocale();
		} else {
			return super.getLocale();
		}
	}
	
	/**
	 * Allows using a bean to autopopulate the value of the input
	 * component on reply
	 * @param obj a bean
	 */
	public void setBean(Object obj) {
		// The object is kept as given; renderHtml resolves it through getBean each time, using
		// scope when a page context is present.
		this.bean = obj;
	}
	
	/**
	 * Gets the component type
	 */
	public String getType() {
		return type;
	}
	
	/** Sets the type of this field, stored in lower case */
	public void setType (String newType) {
		// Lower-casing matters because writeOutput compares with equals and renderHtml uses
		// startsWith, and neither ignores case; a null type becomes an empty string.
		this.type = (newType == null) ? "" : newType.toLowerCase();
	}
	
	protected boolean getAutotab() {
		return autotab;
	}
	
	/** Parses the autotab flag from a string; defaults to false */
	public void setAutotab(String c) {
		// Passes false to Util.parseBoolean as the value to use when the text does not parse.
		autotab = Util.parseBoolean(c, false);
	}
	/** Sets whether autotab is enabled */
	public void setAutotab(boolean c) {
		autotab = c;
	}
	
	/**
	 * Gets all date types
	 */
	public static String[] getValidDateTypes() {
		// Builds a new array on every call, so callers may change it freely; its 18 entries match
		// the 18 names that isDateType accepts.
		return new String[]
			{
			decodeString8(""),
			decodeString8(""),
			decodeString8(""),
			decodeString8(""),
			decodeString8(""),
			decodeString8(""),
			decodeString8(""),
			decodeString8(""),
			decodeString8(""),
			decodeString8(""),
			decodeString8(""),
			decodeString8(""),
			decodeString8(""),
			decodeString8(""),
			decodeString8(""),
			decodeString8(""),
			decodeString8(""),
			decodeString8("")
			};
	}
	
	// method implemented in the base class to start the tag, that is
	// process the open tag
	public int doStartTag() throws JspException {

		// The base class runs first, so formTag, name and the other base state are ready before
		// the checks below use them.
		super.doStartTag();

		// check valid values
		String[] validTypes = {decodeString8(""),decodeString8(""),decodeString8(""),decodeString8(""),decodeString8(""),decodeString8(""),
			decodeString8(""),decodeString8(""),decodeString8(""),decodeString8(""),decodeString8(""),decodeString8(""),
			decodeString8(""),decodeString8(""),decodeString8(""),decodeString8(""),decodeString8(""),decodeString8(""),
			decodeString8(""),decodeString8(""),decodeString8(""),decodeString8(""),decodeString8(""),decodeString8(""),
			decodeString8(""),decodeString8(""),decodeString8(""),decodeString8(""),decodeString8(""),decodeString8(""),
			decodeString8(""),decodeString8(""),decodeString8(""),decodeString8(""),decodeString8(""),decodeString8(""),
			decodeString8(""),decodeString8(""),decodeString8(""),decodeString8(""),decodeString8(""),decodeString8(""),
			decodeString8(""),decodeString8(""),decodeString8(""),decodeString8(""),decodeString8(""),decodeString8("")};
		// The type is checked against a 48-entry list through Util.isValid, which is also given
		// this tag for error reporting.
		Util.isValid (validTypes,decodeString8(""),type,false,this);

		// check required fields
		if (getName() == null || getName().length() == 0) {
			// Resets the tag before throwing, so a pooled instance does not carry the failed
			// attributes into its next use.
			release();
			DotJError err = new DotJError(decodeString8(""),this);
			throw new RequiredAttributeException(err.toString());
		}

		// register with an enclosing date chooser
		DateChooserTag dct = (DateChooserTag) TagSupport.findAncestorWithClass(this, dateChooserTagClass == null ? (dateChooserTagClass = loadClass(decodeString8(""))) : dateChooserTagClass);
		// Inside a date chooser only a type accepted by isDateType is allowed; here the error is
		// built from this tag before release() clears it.
		if (dct != null) {
			if (!isDateType()) {
				// release the attributes just set
				DotJError err = new DotJError(decodeString8(""),this);
				release();
				throw new InvalidAttributeException(err.toString());
			}
			// The date chooser gets a copy, not this instance, because the container may reuse or
			// release this tag after the tag ends.
			dct.setInputTag(new InputTag(this));
		}

		// formTag is not null if this tag is contained by a FormTag.
		// In this case we register a copy of this InputTag with its parent
		if (formTag!= null && dct == null && isIntegrated()) {
			// Only integrated types are registered, and only when no date chooser has claimed the
			// tag, so an input is never given to both.
			InputTag inputTag = new InputTag(this);
			formTag.addInputField(inputTag);
		}

		// Any body text inside the tag is ignored.
		return SKIP_BODY;
	}
	
	// method implemented in the base class to finish the tag, that is
	// write the HTML component to be rendered
	public int doEndTag() throws JspException {
		// When checkLicense returns false, nothing is written and the rest of the page still runs.
		if (!checkLicense()) return EVAL_PAGE;
		try {
			// Any failure while rendering or writing, checked or not, is wrapped in a JspException
			// after release().
			pageContext.getOut().println(renderHtml(pageContext, request));
		} catch (Exception ioe) {
			DotJError err = new DotJError(ioe,ioe.getMessage(),this);
			release();
			throw new JspException (err.toString());
		}
		return EVAL_PAGE;
	}

	/**
	 * Creates the component's HTML
	 * @param request the HttpServletRequest that this JSP page received
	 * @return the resulting HTML
	 */
	public String getHTML (HttpServletRequest request) {
		// Renders without a page context, so the bean is looked up from the request alone; request
		// must not be null, because renderHtml reads from it directly.
		return renderHtml(null, request);
	}

	// renders the HTML for this component
	private String renderHtml(PageContext pageContext,HttpServletRequest req) {
		// Takes the request from the page context only when none was passed in.
		if(pageContext!=null&&req==null){req=(HttpServletRequest)pageContext.getRequest();}
		StringBuffer tmpHtml = new StringBuffer(256);
		// Saves one attribute and the current value so the end of this method can restore them
		// after the temporary changes made while rendering.
		String tmpAttrib = getAttr(decodeString8(""));
		String origValue = value;
		// setting the value for some types on reply
		if (type.equalsIgnoreCase(decodeString8("")) || type.equalsIgnoreCase(decodeString8(""))) {
			// For these two types the value stays fixed and the code records an attribute instead.
			// The sources are checked in this order: a request attribute named after the field,
			// then the bean, then the grid binder or a request parameter. A match ignores case, so
			// value "Yes" matches a submitted "yes".
			Object o = req.getAttribute(getName());
			if (o != null) {
				storeAttribute(decodeString8(""),decodeString8(""));
				String theval = HTMLBase.makeInternalValue(formTag,null,o.toString());
				if (theval!=null && theval.equalsIgnoreCase(value))
					storeAttribute(decodeString8(""),decodeString8(""));
			} else if (bean != null && datafield != null) {
				// An attribute is stored before the bean is resolved, so it is in place even when
				// no match follows.
				storeAttribute(decodeString8(""),decodeString8(""));
				
				Object obj;
				if (pageContext == null) {
					obj = getBean (bean, req);
				} else {
					obj = getBean (bean, scope, pageContext);
				}
				if (obj == null) {
					// If the bean cannot be resolved, the request parameter of the same name is
					// compared instead.
					String theval = HTMLBase.makeInternalValue(formTag,null,req.getParameter(getName()));
					if (theval!=null && theval.equalsIgnoreCase(value))
						storeAttribute(decodeString8(""),decodeString8(""));
				} else { 
					try {
						Object val = BeanUtil.getProperty(obj,datafield);
						if (val != null) {
							String theval = HTMLBase.makeInternalValue(formTag,null,val.toString());
							if (theval!=null && theval.equalsIgnoreCase(value))
								storeAttribute(decodeString8(""),decodeString8(""));
						}
					} catch (Exception e) {} // if failed to get property, simply ignore
				}
			} else {
				String theval;
				FormDataBinder fdb = FormDataBinder.getFormDataBinder (req);
				// Form binder data is used only when a data field is set, the request is a grid
				// command for this grid, and a binder exists.
				if (datafield != null && GridCommandEventArgs.isYourCommand(req) && fdb != null) {
					storeAttribute(decodeString8(""),decodeString8(""));
					theval = HTMLBase.makeInternalValue(formTag,null,fdb.getFieldValue(datafield));
					if (theval != null) {
						// For the first of the two types, any one of four binder values turns the
						// attribute on; for the second, it turns on only when the value equals
						// this tag's own value.
						if (type.equalsIgnoreCase(decodeString8(""))) {
							if (theval.equalsIgnoreCase("") || theval.equalsIgnoreCase(decodeString8("")) ||
									theval.equalsIgnoreCase("") || theval.equalsIgnoreCase(decodeString8(""))) {
								storeAttribute(decodeString8(""),decodeString8(""));
							}
						} else if (type.equalsIgnoreCase(decodeString8("")) && theval.equalsIgnoreCase(value)) {
							storeAttribute(decodeString8(""),decodeString8(""));
						}
					}
				} else {
					theval = HTMLBase.makeInternalValue(formTag,null,req.getParameter(getName()));
					String method = req.getMethod();
					// An attribute is set depending on the request method before the parameter is
					// compared with the value.
					if (method.equalsIgnoreCase(decodeString8(""))) {
						storeAttribute(decodeString8(""),decodeString8(""));
					}
					if (theval!=null && theval.equalsIgnoreCase(value))
						storeAttribute(decodeString8(""),decodeString8(""));
				}
			}
		} else {
			String theval;
			// For all other types the incoming value replaces value; the sources are checked in
			// the same order as above, and a null leaves the tag's own value in place.
			Object o = req.getAttribute(getName());
			if (o != null) {
				theval = HTMLBase.makeInternalValue(formTag,null,o.toString());
				if (theval!=null)
					value = theval;
			} else if (bean != null && datafield != null) {
				Object obj = (pageContext == null) ? getBean (bean, req) : getBean (bean, scope, pageContext);
				if (obj == null) {
					// If the bean cannot be resolved, the request parameter is used as the value
					// instead.
					theval = HTMLBase.makeInternalValue(formTag,null,req.getParameter(getName()));
					if (theval!=null)
						value = theval;
				} else { 
					try {
						Object val = BeanUtil.getProperty(obj,datafield);
						if (val != null) {
							theval = HTMLBase.makeInternalValue(formTag,null,val.toString());
							if (theval!=null)
								value = theval;
						}
					} catch (Exception e) {} // if failed to get property, simply ignore
				}
			} else {
				FormDataBinder fdb = FormDataBinder.getFormDataBinder (req);
				if (datafield != null && GridCommandEventArgs.isYourCommand(req) && fdb != null) {
					theval = HTMLBase.makeInternalValue(formTag,null,fdb.getFieldValue(datafield));
				} else {
					theval = HTMLBase.makeInternalValue(formTag,null,req.getParameter(getName()));
				}
				if (theval!=null)
					value = theval;
			}
		}

		// types outside this list are rendered with a default type
		String tmpType = type;
		// Any type outside these nine names is written out under one default type name; isTextual
		// and isSelectable use the same nine-name list and must stay in step with it.
		if (!type.equalsIgnoreCase(decodeString8("")) && !type.equalsIgnoreCase(decodeString8(""))
				&& !type.equalsIgnoreCase(decodeString8("")) && !type.equalsIgnoreCase(decodeString8(""))
				&& !type.equalsIgnoreCase(decodeString8("")) && !type.equalsIgnoreCase(decodeString8(""))
				&& !type.equalsIgnoreCase(decodeString8("")) && !type.equalsIgnoreCase(decodeString8(""))
				&& !type.equalsIgnoreCase(decodeString8(""))) {
			tmpType = decodeString8("");
		}
		// For one request method, when the query string holds a given marker, the type is one
		// particular type and a given attribute is empty, that attribute is filled in.
		if (req.getMethod().equalsIgnoreCase(decodeString8(""))) {
			String qs = req.getQueryString();
			if (qs != null && req.getQueryString().indexOf(decodeString8("")) != -1
					&& type.equalsIgnoreCase(decodeString8("")) && getAttr(decodeString8("")).equals("")) {
				storeAttribute(decodeString8(""),decodeString8(""));
			}
		}
		// fill an empty value depending on the type when the query string matches
		if (req.getMethod().equalsIgnoreCase(decodeString8("")) && req.getQueryString() != null
				&& req.getQueryString().indexOf(decodeString8("")) != -1 && value.equals("")) {
			if (type.equalsIgnoreCase(decodeString8(""))) {
				value = decodeString8("");
			} else if (type.equalsIgnoreCase(decodeString8(""))) {
				value = decodeString8("");
			} else if (type.equalsIgnoreCase(decodeString8(""))) {
				value = decodeString8("");
			} else if (type.equalsIgnoreCase(decodeString8(""))) {
				value = decodeString8("");
			} else if (type.equalsIgnoreCase(decodeString8(""))) {
				value = decodeString8("");
			} else if (type.equalsIgnoreCase(decodeString8(""))) {
				value = decodeString8("");
			} else if (type.equalsIgnoreCase(decodeString8(""))) {
				value = decodeString8("");
			} else if (type.equalsIgnoreCase(decodeString8(""))) {
				value = decodeString8("");
			} else if (type.equalsIgnoreCase(decodeString8(""))) {
				value = decodeString8("");
			} else if (type.equalsIgnoreCase(decodeString8(""))) {
				value = decodeString8("");
			} else if (type.equalsIgnoreCase(decodeString8(""))) {
				value = decodeString8("");
			} else if (type.equalsIgnoreCase(decodeString8(""))) {
				value = decodeString8("");
			} else if (type.equalsIgnoreCase(decodeString8(""))) {
				value = decodeString8("");
			} else if (type.equalsIgnoreCase(decodeString8(""))) {
				value = decodeString8("");
			} else if (type.equalsIgnoreCase(decodeString8(""))) {
				value = decodeString8("");
			} else if (type.equalsIgnoreCase(decodeString8(""))) {
				value = decodeString8("");
			} else if (type.equalsIgnoreCase(decodeString8(""))) {
				value = decodeString8("");
			} else if (type.equalsIgnoreCase(decodeString8(""))) {
				value = decodeString8("");
			} else if (type.equalsIgnoreCase(decodeString8(""))) {
				value = decodeString8("");
			} else if (type.equalsIgnoreCase(decodeString8(""))) {
				value = decodeString8("");
			} else if (type.equalsIgnoreCase(decodeString8(""))) {
				value = decodeString8("");
			} else if (type.equalsIgnoreCase(decodeString8(""))) {
				value = decodeString8("");
			} else if (type.equalsIgnoreCase(decodeString8(""))) {
				value = decodeString8("");
			} else if (type.equalsIgnoreCase(decodeString8(""))) {
				value = decodeString8("");
			} else if (type.equalsIgnoreCase(decodeString8("")) || type.equalsIgnoreCase(decodeString8(""))
					|| type.equalsIgnoreCase(decodeString8("")) || type.equalsIgnoreCase(decodeString8(""))) {
				value = decodeString8("");
			} else if (type.equalsIgnoreCase(decodeString8("")) || type.equalsIgnoreCase(decodeString8(""))) {
				value = decodeString8("");
			} else if (type.equalsIgnoreCase(decodeString8("")) || type.equalsIgnoreCase(decodeString8(""))
					|| type.equalsIgnoreCase(decodeString8("")) || type.equalsIgnoreCase(decodeString8(""))) {
				value = decodeString8("");
			} else if (type.equalsIgnoreCase(decodeString8("")) || type.equalsIgnoreCase(decodeString8(""))) {
				value = decodeString8("");
			} else {
				value = Util.replace(getName(), "", " ");
			}
		}

		StringBuffer readOnly = new StringBuffer(100);
		// buildTag gives a prefix for the five DHTML-enabled types, or an empty prefix otherwise;
		// each branch below ends with a closing piece when the prefix is not empty.
		String tmpReadOnly = buildTag(readOnly,tmpType);
		String[] tmpHtmlAttribs = new String[1];
		// Names the one attribute that writeAttributesExcept leaves out, since the type and value
		// are written separately just before it.
		tmpHtmlAttribs[0] = decodeString8("");
		if (tmpType.equalsIgnoreCase(decodeString8(""))) {
			if (editModeTag != null) {
				// In grid edit mode, on the selected row, the attribute is set when the formatted
				// cell value equals this tag's value, ignoring case.
				if (editModeTag.getGridContext().isSelected()) {
					String formatted = editModeTag.getFormattedCellValue(
							editModeTag.getGridContext().getRowStyleClass(),
							editModeTag.getGridContext().getRowNumber(), true);
					if (formatted.equalsIgnoreCase(value)) {
						storeAttribute(decodeString8(""),decodeString8(""));
					}
				}
			}
			// The value passes through Util.XSSFilter before it goes into the markup;
			// appendAttribute then adds more attributes from the request.
			tmpHtml.append(tmpReadOnly + decodeString8("") + getKeyValue(decodeString8(""),tmpType)
					+ getKeyValue(decodeString8(""),Util.XSSFilter(value)) + writeAttributesExcept(tmpHtmlAttribs));
			appendAttribute(req,tmpHtml);
			tmpHtml.append(readOnly.toString() + "");
			if (tmpReadOnly != null && tmpReadOnly.length() > 0) {
				tmpHtml.append(decodeString8(""));
			}
		} else if (tmpType.equalsIgnoreCase(decodeString8(""))) {
			if (editModeTag != null) {
				if (editModeTag.getGridContext().isSelected()) {
					String formatted = editModeTag.getFormattedCellValue(
							editModeTag.getGridContext().getRowStyleClass(),
							editModeTag.getGridContext().getRowNumber(), true);
					// For this type, the formatted cell value is checked against four possible
					// values, and each match stores an attribute.
					if (formatted.equalsIgnoreCase("")) {
						storeAttribute(decodeString8(""),decodeString8(""));
					} else if (formatted.equalsIgnoreCase(decodeString8(""))) {
						storeAttribute(decodeString8(""),decodeString8(""));
					} else if (formatted.equalsIgnoreCase("")) {
						storeAttribute(decodeString8(""),decodeString8(""));
					} else if (formatted.equalsIgnoreCase(decodeString8(""))) {
						storeAttribute(decodeString8(""),decodeString8(""));
					}
				}
			}
			tmpHtml.append(tmpReadOnly + decodeString8("") + getKeyValue(decodeString8(""),tmpType)
					+ getKeyValue(decodeString8(""),Util.XSSFilter(value)) + writeAttributesExcept(tmpHtmlAttribs));
			appendAttribute(req,tmpHtml);
			tmpHtml.append(readOnly.toString() + "");
			if (tmpReadOnly != null && tmpReadOnly.length() > 0) {
				tmpHtml.append(decodeString8(""));
			}
		} else {
			String formatted = value;
			if (editModeTag != null) {
				if (editModeTag.getGridContext().isSelected()) {
					// On the selected grid row, the formatted cell value is shown in place of
					// value for this one rendering; value itself is not changed.
					formatted = editModeTag.getFormattedCellValue(
							editModeTag.getGridContext().getRowStyleClass(),
							editModeTag.getGridContext().getRowNumber(), true);
				}
			}
			// Only this branch adds getIntegratedLabel, so an autotab hook is written only for the
			// default-rendered types.
			tmpHtml.append(tmpReadOnly + decodeString8("") + getIntegratedLabel()
					+ getKeyValue(decodeString8(""),tmpType)
					+ getKeyValue(decodeString8(""),Util.XSSFilter(formatted)) + writeAttributesExcept(tmpHtmlAttribs));
			appendAttribute(req,tmpHtml);
			tmpHtml.append(readOnly.toString() + "");
			if (tmpReadOnly != null && tmpReadOnly.length() > 0) {
				tmpHtml.append(decodeString8(""));
			}
		}

		// append the display date format when the setting is enabled
		if (type.startsWith(decodeString8(""))) {
			if (formTag != null) {
				if (getSetting(decodeString8(""),true)) {
					tmpHtml.append(decodeString8("")
							+ getDisplayDateFormat(type)
							+ decodeString8(""));
				}
			}
			// Both branches call writeOutput, so scripts are added whether or not a date hint was
			// written.
			writeOutput (tmpHtml);
		} else {
			writeOutput (tmpHtml);
		}

		// remove the temporary attribute
		removeAttribute(decodeString8(""));
		
		// set back what was before this method
		if (!tmpAttrib.equals(""))
			storeAttribute(decodeString8(""),tmpAttrib);
		
		// An empty original value is not restored, so a value taken from the request stays on the
		// tag after rendering.
		if (!origValue.equals(""))
			value = origValue;
		return tmpHtml.toString();
	}

	private String[] getShortMonths() {
		// Month names follow getLocale(), which is the form's locale when the tag sits inside a
		// form.
		return new DateFormatSymbols(getLocale()).getShortMonths();
	}

	protected void writeOutput(StringBuffer output) {
		// write a dropdown of the short month names for these types
		if (type.equals(decodeString8("")) || type.equals(decodeString8(""))
				|| type.equals(decodeString8("")) || type.equals(decodeString8(""))) {
			// For four types a month dropdown is written first, even when the DHTML check below
			// returns early.
			writeHeader(output);
			writeCommonScripts(output);

			String [] months = getShortMonths();
			
			output.append(Util.replace(getName(),"","") + decodeString8(""));

			// getShortMonths gives 13 slots for the Gregorian calendar, the last one empty; the
			// loop writes every slot, with a separator before all but the first.
			for (int ii = 0; ii < months.length; ii++) {
				if (ii != 0) {
					output.append("");
				}
				output.append("" + months[ii] + "");
			}

			output.append(decodeString8("") + LINE_SEP);
			writeFooter(output);
		}
		
		// No script is added unless DHTML is supported and the type is textual or selectable.
		if (!isDhtmlSupported() || (!isTextual() && !isSelectable())) return;
		
		writeHeader(output);
		output.append("" + LINE_SEP);
		writeCommonScripts(output);

		String tmpName = getName();
		// For one type the value is added to the name, so each option gets its own id; name "c"
		// with value "2" gives "c2", the same key that buildTag uses.
		if (type.equals(decodeString8(""))) tmpName = getName() + value;

		String linkId;
		if (formTag == null) {
			// When the tag is inside a form, the form's name goes into the link id, so fields with
			// the same name in different forms do not clash.
			linkId = decodeString8("") + tmpName + decodeString8("");
		} else {
			linkId = decodeString8("") + formTag.getName() + decodeString8("") + tmpName + decodeString8("");
		}

		boolean useDefault = true;
		// A non-empty value for this attribute turns off default behaviour; textual types then get
		// no script line, and selectable types receive false.
		int sz = getAttr(decodeString8("")).length();
		if (sz > 0) useDefault = false;
		if (isTextual()) {
			if (useDefault) {
				output.append(
						decodeString8("")
						+ linkId
						+ ""
						+ ""
						+	getSetting(decodeString8(""),decodeString8("")) + decodeString8("") + LINE_SEP
					);
			}
		} 
		// Selectable types get four script lines: tooltip text, alignment and style with the
		// default flag, then three more statements for the same link id.
		if (isSelectable()) {
			output.append
			(decodeString8("")
				+ linkId
				+ decodeString8("") + getTooltip() + decodeString8("") + getTooltipalignment()
				+ decodeString8("") + getTooltipstyle() + decodeString8("") + useDefault + decodeString8("")
				+ LINE_SEP
			);
			
			output.append(
					decodeString8("")
					+ linkId
					+ decodeString8("") + LINE_SEP
			);
			
			output.append(
					decodeString8("") + linkId + ""
					+ useDefault + decodeString8("") + LINE_SEP
			);
			
			output.append(
					decodeString8("")
					+ linkId
					+ decodeString8("") + LINE_SEP
			);
		}
		writeFooter(output);
	}
	
	/**
	 * Only the five types listed, and only when DHTML is supported, get a prefix; a set attribute
	 * also sets needsDHTML. The prefix uses the name twice, with the value added for the one type
	 * whose ids are per option.
	 */
	protected String buildTag(StringBuffer tmpHtml, String type) {
		if (isDhtmlSupported() && (type.equalsIgnoreCase(decodeString8(""))
				|| type.equalsIgnoreCase(decodeString8(""))
				|| type.equalsIgnoreCase(decodeString8(""))
				|| type.equalsIgnoreCase(decodeString8(""))
				|| type.equalsIgnoreCase(decodeString8("")))) {
			if (!getAttr(decodeString8("")).equals("")) {
				needsDHTML = true;
			}
			if (type.equalsIgnoreCase(decodeString8(""))) {
				return decodeString8("") + getName() + value + decodeString8("") + getName() + value + decodeString8("");
			} else {
				return decodeString8("") + getName() + decodeString8("") + getName() + decodeString8("");
			}
		} else {
			return "";
		}
	}

	/**
	 * Returns text only when the tag is in a form, is integrated and has autotab on; the text is
	 * built from the form name and one attribute.
	 */
	private String getIntegratedLabel() {
		if (formTag == null) return "";
		if (!isIntegrated()) return "";
		if (autotab) {
			return decodeString8("") + formTag.getName() + decodeString8("") + getAttr(decodeString8("")) + decodeString8("");
		} else {
			return "";
		}
	}

	/**
	 * True for every type except the seven listed; only integrated inputs are registered with the
	 * form and may get the autotab label.
	 */
	public boolean isIntegrated() {
		if (!type.equalsIgnoreCase(decodeString8(""))
				&& !type.equalsIgnoreCase(decodeString8(""))
				&& !type.equalsIgnoreCase(decodeString8(""))
				&& !type.equalsIgnoreCase(decodeString8(""))
				&& !type.equalsIgnoreCase(decodeString8(""))
				&& !type.equalsIgnoreCase(decodeString8(""))
				&& !type.equalsIgnoreCase(decodeString8(""))) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * First maps an unknown type to the default name, as renderHtml does, then accepts three
	 * names.
	 */
	protected boolean isTextual() {
		// types outside this list are checked as a default type
		String tmpType = type;
		if (!type.equalsIgnoreCase(decodeString8("")) && !type.equalsIgnoreCase(decodeString8(""))
				&& !type.equalsIgnoreCase(decodeString8("")) && !type.equalsIgnoreCase(decodeString8(""))
				&& !type.equalsIgnoreCase(decodeString8("")) && !type.equalsIgnoreCase(decodeString8(""))
				&& !type.equalsIgnoreCase(decodeString8("")) && !type.equalsIgnoreCase(decodeString8(""))
				&& !type.equalsIgnoreCase(decodeString8(""))) {
			tmpType = decodeString8("");
		}
		if (tmpType.equalsIgnoreCase(decodeString8(""))
				|| tmpType.equalsIgnoreCase(decodeString8(""))
				|| tmpType.equalsIgnoreCase(decodeString8(""))) {
			return true;
		}
		return false;
	}
	
	/**
	 * Uses the same mapping of unknown types, then accepts five names; writeOutput writes tooltip
	 * scripts only for these.
	 */
	protected boolean isSelectable() {
		// types outside this list are checked as a default type
		String tmpType = type;
		if (!type.equalsIgnoreCase(decodeString8("")) && !type.equalsIgnoreCase(decodeString8(""))
				&& !type.equalsIgnoreCase(decodeString8("")) && !type.equalsIgnoreCase(decodeString8(""))
				&& !type.equalsIgnoreCase(decodeString8("")) && !type.equalsIgnoreCase(decodeString8(""))
				&& !type.equalsIgnoreCase(decodeString8("")) && !type.equalsIgnoreCase(decodeString8(""))
				&& !type.equalsIgnoreCase(decodeString8(""))) {
			tmpType = decodeString8("");
		}
		if (tmpType.equalsIgnoreCase(decodeString8(""))
				|| tmpType.equalsIgnoreCase(decodeString8(""))
				|| tmpType.equalsIgnoreCase(decodeString8(""))
				|| tmpType.equalsIgnoreCase(decodeString8(""))
				|| tmpType.equalsIgnoreCase(decodeString8(""))) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Maps each of the 18 date types to a format string; any other type gets the final fallback.
	 */
	public static String getDateFormat(String type) {
		if (type.equalsIgnoreCase(decodeString8(""))) return decodeString8("");
		else if (type.equalsIgnoreCase(decodeString8(""))) return decodeString8("");
		else if (type.equalsIgnoreCase(decodeString8(""))) return decodeString8("");
		else if (type.equalsIgnoreCase(decodeString8(""))) return decodeString8("");
		else if (type.equalsIgnoreCase(decodeString8(""))) return decodeString8("");
		else if (type.equalsIgnoreCase(decodeString8(""))) return decodeString8("");
		else if (type.equalsIgnoreCase(decodeString8(""))) return decodeString8("");
		else if (type.equalsIgnoreCase(decodeString8(""))) return decodeString8("");
		else if (type.equalsIgnoreCase(decodeString8(""))) return decodeString8("");
		else if (type.equalsIgnoreCase(decodeString8(""))) return decodeString8("");
		else if (type.equalsIgnoreCase(decodeString8(""))) return decodeString8("");
		else if (type.equalsIgnoreCase(decodeString8(""))) return decodeString8("");
		else if (type.equalsIgnoreCase(decodeString8(""))) return decodeString8("");
		else if (type.equalsIgnoreCase(decodeString8(""))) return decodeString8("");
		else if (type.equalsIgnoreCase(decodeString8(""))) return decodeString8("");
		else if (type.equalsIgnoreCase(decodeString8(""))) return decodeString8("");
		else if (type.equalsIgnoreCase(decodeString8(""))) return decodeString8("");
		else if (type.equalsIgnoreCase(decodeString8(""))) return decodeString8("");
		else return decodeString8("");
	}
	
	/**
	 * Works like getDateFormat but gives the format shown after the element; a type not in the
	 * list falls through to the last return, which is written without decodeString8.
	 */
	public static String getDisplayDateFormat(String type) {
		if (type.equalsIgnoreCase(decodeString8(""))) return decodeString8("");
		else if (type.equalsIgnoreCase(decodeString8(""))) return decodeString8("");
		else if (type.equalsIgnoreCase(decodeString8(""))) return decodeString8("");
		else if (type.equalsIgnoreCase(decodeString8(""))) return decodeString8("");
		else if (type.equalsIgnoreCase(decodeString8(""))) return decodeString8("");
		else if (type.equalsIgnoreCase(decodeString8(""))) return decodeString8("");
		else if (type.equalsIgnoreCase(decodeString8(""))) return decodeString8("");
		else if (type.equalsIgnoreCase(decodeString8(""))) return decodeString8("");
		else if (type.equalsIgnoreCase(decodeString8(""))) return decodeString8("");
		else if (type.equalsIgnoreCase(decodeString8(""))) return decodeString8("");
		else if (type.equalsIgnoreCase(decodeString8(""))) return decodeString8("");
		else if (type.equalsIgnoreCase(decodeString8(""))) return decodeString8("");
		else if (type.equalsIgnoreCase(decodeString8(""))) return decodeString8("");
		else if (type.equalsIgnoreCase(decodeString8(""))) return decodeString8("");
		else if (type.equalsIgnoreCase(decodeString8(""))) return decodeString8("");
		else if (type.equalsIgnoreCase(decodeString8(""))) return decodeString8("");
		else if (type.equalsIgnoreCase(decodeString8(""))) return decodeString8("");
		else if (type.equalsIgnoreCase(decodeString8(""))) return decodeString8("");
		else return "";
	}
	
	/**
	 * Accepts the same 18 names that getValidDateTypes returns; doStartTag requires one of them
	 * inside a date chooser.
	 */
	public boolean isDateType() {
		if (type.equalsIgnoreCase(decodeString8(""))
				|| type.equalsIgnoreCase(decodeString8(""))
				|| type.equalsIgnoreCase(decodeString8(""))
				|| type.equalsIgnoreCase(decodeString8(""))
				|| type.equalsIgnoreCase(decodeString8(""))
				|| type.equalsIgnoreCase(decodeString8(""))
				|| type.equalsIgnoreCase(decodeString8(""))
				|| type.equalsIgnoreCase(decodeString8(""))
				|| type.equalsIgnoreCase(decodeString8(""))
				|| type.equalsIgnoreCase(decodeString8(""))
				|| type.equalsIgnoreCase(decodeString8(""))
				|| type.equalsIgnoreCase(decodeString8(""))
				|| type.equalsIgnoreCase(decodeString8(""))
				|| type.equalsIgnoreCase(decodeString8(""))
				|| type.equalsIgnoreCase(decodeString8(""))
				|| type.equalsIgnoreCase(decodeString8(""))
				|| type.equalsIgnoreCase(decodeString8(""))
				|| type.equalsIgnoreCase(decodeString8(""))) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * A missing class becomes a NoClassDefFoundError carrying the cause. initCause returns
	 * Throwable, so the outer catch uses sneakyThrow to throw it without a throws clause.
	 */
	static Class loadClass(String className) {
		try {try {
			return Class.forName(className);
		} catch(ClassNotFoundException e) {
			throw new NoClassDefFoundError().initCause(e);
		}} catch (Throwable t) {throw sneakyThrow(t);}
	}
	private static String decodeString8(String input) {
		char[] cArr = input.toCharArray();
		// For a string longer than one char, each index is processed; otherwise only the i == 0
		// step runs. Each char is XORed with one of five fixed values picked by i % 5, so index 5
		// reuses the value for index 0, and running the method twice gives back the input.
		for (int i = 0, sz = cArr.length; (sz > 1) ? i < sz : i == 0; i++) {
			cArr[i] ^= (char) (i % 5 == 0 ? 114
					: i % 5 == 1 ? 13
					: i % 5 == 2 ? 30
					: i % 5 == 3 ? 11
					: 100);
		}
		return new String(cArr);
	}

	/**
	 * The cast to T is erased, so any Throwable, checked or not, leaves without a throws clause.
	 * The RuntimeException return type only lets callers write throw sneakyThrow(t); the method
	 * never returns normally.
	 */
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
		throw (T) throwable;
	}
}
