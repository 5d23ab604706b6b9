/*
 * JSP tag that reads one request header through getReferer. If the tag has an id, doStartTag
 * stores the header value as a page attribute under that id. Otherwise doEndTag writes the value,
 * HTML-escaped, into the page. When checkLicense fails, nothing is written, but the page
 * continues.
 */
package com.melrinex.util;

import com.melrinex.base.BaseTag;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;

public class RefererTag extends BaseTag {

    public RefererTag() {
	super();
    }

    /**
     * For use outside a page: the inherited request field is filled from the given request, but
     * only if super() left it null.
     */
    public RefererTag(HttpServletRequest request) {
	super();
	if (this.request == null) {
	    this.request = BaseTag.getParsedRequest(request);
	}
    }
    
    public void release() {
	super.release();
    }

    /**
     * Yields "" rather than null when there is no request or the header is absent, so escapeHtml
     * always receives a string.
     */
    public String getReferer() {
	if (request == null) {
	    return "";
	}
	else {
	    String header = request.getHeader(unmaskString(""));
	    if (header == null) {
		return "";
	    }
	    else {
		return request.getHeader(unmaskString(""));
	    }
	}
    }
    
    public int doStartTag() throws JspException {
	super.doStartTag();
	if (getId() != null) {
	    pageContext.setAttribute(getId(), getReferer());
	}
	return this.EVAL_BODY_BUFFERED;
    }

    public int doEndTag() throws JspException {
	// A failed check skips output only; returning EVAL_PAGE still lets the rest of the page
	// render.
	if (!checkLicense()) {
	    return this.EVAL_PAGE;
	}
	try {
	    JspWriter out = pageContext.getOut();
	    // With an id, the value already went into the page attribute in doStartTag, so printing it
	    // again is skipped.
	    if (getId() == null) {
		out.print(escapeHtml(getReferer()));
	    }
	}
	catch (Exception e) {
	    // Any write failure is swallowed after releasing tag state; the page still continues.
	    release();
	}
	return this.EVAL_PAGE;
    }
    
    /**
     * Replaces the five characters that are special in HTML and copies all others unchanged; for
     * example, a<b becomes a&lt;b.
     */
    private static String escapeHtml(String s) {
	StringBuffer sb = new StringBuffer(s.length());
	for (int i = 0; i < s.length(); i++) {
	    char c = s.charAt(i);
	    switch (c) {
	    case '<': sb.append("&lt;"); break;
	    case '>': sb.append("&gt;"); break;
	    case '&': sb.append("&amp;"); break;
	    case '"': sb.append("&quot;"); break;
	    case '\'': sb.append("&#39;"); break;
	    default: sb.append(c);
	    }
	}
	return sb.toString();
    }
    
    // Each character is XOR-ed with a repeating five-value key
    private static String unmaskString(String s) {
	char chars[] = s.toCharArray();
	int charsLength = chars.length;
	int i = 0;
	do {
	    chars[i] = (char) (chars[i] ^ (i % 5 == 0 ? 14 : i % 5 == 1 ? 76 : i % 5 == 2 ? 24 : i % 5 == 3 ? 14 : 68));
	    i++;
	} while (i < charsLength);
	return new String(chars);
    }
    
}
