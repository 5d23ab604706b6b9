package com.melrinex.form;

import com.melrinex.base.DotJError;
import com.melrinex.base.Util;
import com.melrinex.exception.InvalidAttributeException;
import com.melrinex.grid.GridCommandEventArgs;

import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.BodyTag;
import javax.servlet.jsp.tagext.Tag;

public class SelectTag extends SelectBase {
	// the unselected attribute
	private String unselectedValue = null;

	// a list to hold references to all options associated with this select
	private ArrayList optionTags = null;

	// a reference contained by this select for the optionlist tag
	private OptionListTag optionListTag = null;

	// constructors
	public SelectTag() {
		super();
		optionTags = new ArrayList();
	}

	public SelectTag(SelectTag r) {
		super(r);
		unselectedValue = r.unselectedValue;
		optionTags = r.optionTags;
		optionListTag = r.optionListTag;
	}

	// release
	public void release() {
		super.release();
		unselectedValue = null;
		if (optionTags != null)
			optionTags.clear();
		optionListTag = null;
	}

	// getters...
	public String getUnselectedvalue() {
		return unselectedValue;
	}

	// setters
	public void setUnselectedvalue(String p) {
		this.unselectedValue = p;
	}

	// adds an option tag to this select's list of options
	protected void addOption(OptionTag option) {
		optionTags.add(option);
	}

	// stores the option list tag as a member of this tag
	protected void setOptionList(OptionListTag olt) {
		this.optionListTag = olt;
	}

	// see if the specified value matches this select tag's selected value
	protected boolean isValueSelected(String value) {
		// check to see if we are in edit mode first
		if ((editMode != null) && (editMode.getGridContext().isSelected())) {
			// in order to support multiple select capabilities, the cell
			// value is broken into tokens
			String token = editMode.getFormattedCellValue(editMode
					.getGridContext().getRowStyleClass(), editMode
					.getGridContext().getRowNumber(), true);
			String returnedValue = editMode.getDataMapNewValue(value);

			if (getMultiple()) {
				return Util.inArrayList(Util.tokenizeToList(token, ""), returnedValue);
			} else {
				if (token.equalsIgnoreCase(returnedValue)) {
					return true;
				}
			}
		}

		// in order to support the gridcommand events, when the user performs
		// a command on the grid directive, we need to locate the specified
		// property from the bound object and compare it manually
		FormDataBinder binder = FormDataBinder.getFormDataBinder(request);
		if ((datafield != null) && (GridCommandEventArgs.isYourCommand(request))
				&& (binder != null)) {
			if (value.equalsIgnoreCase(binder.getFieldValue(datafield)))
				return true;
		}

		// before calling Util.inArrayList(selectedTokens, value) make sure
		// that a value which is not equal to the unselectedvalue is treated
		// as selected when the selected value matches
		if ((selectedValue != null)
				&& selectedValue.equalsIgnoreCase(SelectTag.unscramble(""))
				&& (unselectedValue != null)
				&& (!unselectedValue.equalsIgnoreCase(value))) {
			return true;
		}

		return Util.inArrayList(selectedTokens, value);
	}

	public int doStartTag() throws JspException {
		// call super() to establish all global relationships
		super.doStartTag();

		saveSelectedValue();

		// if the multiple flag is not set and more than one token is located
		// raise an exception
		if ((!getMultiple()) && (selectedTokens != null)
				&& (selectedTokens.size() > 1)) {
			DotJError error = new DotJError(SelectTag
					.unscramble(""), this);
			release();
			throw new InvalidAttributeException(error.toString());
		}

		// if the editMode is null then run the prepopulate by name search
		// otherwise, do nothing, because the editMode will do this for us
		if (editMode == null) {
			// prepopulate the data
			String prepopValue = SelectBase.handlePrepopulatedData(formTag,
					pageContext, getName(), bean, scope, datafield);

			if (prepopValue != null) {
				// override the previous values
				selectedValue = prepopValue;
				selectedTokens = Util.tokenizeToList(selectedValue, "");
			}
		}

		// for a matching request method and query string, fall back to a
		// default selection when none is set
		if (request.getMethod().equalsIgnoreCase(SelectTag.unscramble(""))) {
			// is there a query string being passed in
			if ((request.getQueryString() != null)
					&& (request.getQueryString().indexOf(
							SelectTag.unscramble("")) != -1)) {
				if (selectedValue == null) {
					selectedValue = SelectTag.unscramble("");
					selectedTokens = Util.tokenizeToList(selectedValue, "");
				}
			}
		}

		// buffer the body; it is written out in getHTML
		return BodyTag.EVAL_BODY_BUFFERED;
	}

	public int doEndTag() throws JspException {
		// call the parent method
		super.doEndTag();

		try {
			// open the jsp writer
			JspWriter out = pageContext.getOut();

			// add ourself to the enclosed form
			if (formTag != null) {
				// add a copy of this tag to the form
				SelectTag in = new SelectTag(this);
				formTag.addInputField(in);
			}

			// write out the select tag
			out.println(getHTML(request));

			// restore previous selected value
			restoreSelectedValue();

			// return the result
			return Tag.EVAL_PAGE;
		} catch (Exception e) {
			// give the error specific context when failure occurs
			DotJError error = new DotJError(e, e.getMessage(), this);
			release();
			throw new JspException(error.toString());
		}
	}

	public String getHTML(HttpServletRequest req) {
		StringBuffer tag = new StringBuffer(512);

		String ref = anchorName();

		// render this select's tag options
		writeSelectBody(req, tag);

		// render the rest of the body
		tag.append(ref + SelectTag.unscramble("") + writeAttributes());

		if (getMultiple())
			tag.append(SelectTag.unscramble(""));

		tag.append("");

		if (this.getBodyContent() != null)
			tag.append(this.getBodyContent().getString());

		tag.append(SelectTag.unscramble(""));
		writeEnd(tag);

		writeTooltipScript(tag);

		return tag.toString();
	}

	private static String unscramble(String str) {
	    char[] chars = str.toCharArray();
	  	int nLen = chars.length;
	  	int[] mask = { 67, 75, 112, 85, 23 };
	  	int k = 0;
	  	boolean blnIterate = (nLen <= 1)?false:true;
	  	while (true) {
	  		if (blnIterate) {
	  			if (k >= nLen) {
	  				break;
	  			}
	  			blnIterate = false;
	  			continue;
	  		}
	  		for (int i = k; ; i+=nLen) {	
	  			chars[i] = (char)(chars[i] ^ mask[k % 5]);
	  			k++;
	  			if (nLen != 0) {
	  				blnIterate = true;
	  				break;
	  			}
	  		}
	  	}
	  	return new String(chars);
	}
}
