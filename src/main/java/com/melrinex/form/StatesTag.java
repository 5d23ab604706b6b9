package com.melrinex.form;

import com.melrinex.base.DotJError;
import com.melrinex.base.StaticData;
import com.melrinex.base.Util;
import com.melrinex.exception.InvalidAttributeException;

import java.util.Arrays;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.Tag;

public class StatesTag extends PrecannedSelectBase {
	// the label of an optional leading option
	private String selector = null;

	// a boolean indicating if labels should be used or not
	private boolean useLabels = true;

	// constructors
	public StatesTag() {
		super();
	}

	/**
	 * The copy constructor, creates a shallow copy of all datamember objects.
	 * 
	 * @param r
	 *            reference of type StatesTag
	 */
	public StatesTag(StatesTag r) {
		super(r);
		this.selector = r.selector;
		this.useLabels = r.useLabels;
	}

	// make sure all attributes are released
	public void release() {
		super.release();
		selector = null;
		useLabels = true;
	}

	// setters
	public void setSelector(String p) {
		this.selector = p;
	}

	public void setUselabels(String p) {
		this.useLabels = Util.parseBoolean(p, true);
	}

	public void setUselabels(boolean p) {
		this.useLabels = p;
	}

	// this value can never be changed
	public String getUnselectedvalue() {
		return StatesTag.unscramble2("");
	}

	public int doStartTag() throws JspException {
		// call super() to establish all global relationships
		super.doStartTag();

		saveSelectedValue();

		// if the multiple flag is not set and more than one token is located
		// raise an exception
		if ((!getMultiple()) && (selectedTokens != null)
				&& (selectedTokens.size() > 1)) {
			DotJError error = new DotJError(StatesTag
					.unscramble2(""), this);
			release();
			throw new InvalidAttributeException(error.toString());
		}

		// return skip body; there should not be a body for this tag
		return Tag.SKIP_BODY;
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
				StatesTag in = new StatesTag(this);
				formTag.addInputField(in);
			}

			// write out the select tag
			out.println(this.renderStates(pageContext, request));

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
		return renderStates(null, req);
	}

	private String renderStates(PageContext ctx, HttpServletRequest req) {
		// depending on if the context is supplied or not...
		// either use the supplied request, or take the request
		// from the context
		if (ctx != null) {
			if (req == null) {
				req = (HttpServletRequest) ctx.getRequest();
			}
		}

		StringBuffer tag = new StringBuffer(512);

		// --------------------------------------------------------------------
		// if the editMode is null then run the prepopulate by name search
		// otherwise, do nothing, because the editMode will do this for us
		String token = null;

		if (editMode == null) {
			String tokenValue = null;
			if (ctx == null) {
				tokenValue = SelectBase.handlePrepopulatedData(formTag, req,
						getName(), bean, datafield);
			} else {
				tokenValue = SelectBase.handlePrepopulatedData(formTag, ctx,
						getName(), bean, scope, datafield);
			}

			// check the result and reset the selectedValue
			// and selected tokens if necessary
			if (tokenValue != null) {
				// override the previous values
				selectedValue = tokenValue;
				selectedTokens = Util.tokenizeToList(selectedValue, "");
			}

			// set the token
			token = req.getMethod();
		} else
			token = req.getMethod();

		if (token.equalsIgnoreCase(StatesTag.unscramble2(""))) {
			token = req.getQueryString();

			if (token != null && (token.indexOf(StatesTag.unscramble2("")) != -1)) {
				if (this.selectedValue == null) {
					this.selectedValue = StatesTag.unscramble2("");
				}
			}
		}

		// --------------------------------------------------------------------

		String ref = anchorName();

		// render this select's tag options
		writeSelectBody(req, tag);

		// render the rest of the body
		tag.append(ref);

		tag.append(StatesTag.unscramble2(""));
		tag.append(writeAttributes());

		if (this.getMultiple())
			tag.append(StatesTag.unscramble2(""));

		tag.append("");

		if (selector != null) {
			tag.append(renderOption(StatesTag.unscramble2(""), selector));
		}

		if (useLabels) {
			for (int i = 0; i < StaticData.globalStates.length; i++) {
				tag.append(renderOption(
						StaticData.globalStates[i][StaticData.INDEX_STATE_KEY],
						StaticData.globalStates[i][StaticData.INDEX_STATE_VALUE]));
			}
		} else {
			int entryCount = StaticData.globalStates.length;

			String[] stateKeys = new String[entryCount];

			for (int i = 0; i < StaticData.globalStates.length; i++) {
				stateKeys[i] = 
					StaticData.globalStates[i][StaticData.INDEX_STATE_KEY];
			}

			// sort the state keys
			Arrays.sort(stateKeys);

			for (int i = 0; i < stateKeys.length; i++)
				tag.append(this.renderOption(stateKeys[i], stateKeys[i]));
		}

		tag.append(StatesTag.unscramble2(""));
		writeEnd(tag);
		tag.append(LINE_SEP);

		writeTooltipScript(tag);

		return tag.toString();
	}

	private static String unscramble2(String str) {
		  char[] chars = str.toCharArray();
		  int nLen = chars.length;
		  int k = 0;
		  int[] mask = { 80, 94, 57, 43, 100 };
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
