package com.melrinex.io;

import com.melrinex.base.BaseTag;
import com.melrinex.base.DotJError;
import com.melrinex.base.Util;
import com.melrinex.exception.RequiredAttributeException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.JspWriter;

/**
 * This tag makes it possible to view the raw source code of a file on a local
 * file system in highlighted format.
 * </p>
 * <i>The <code>file</code> attribute value can contain system dependent absolute or relative
 * paths to the source file (for instance
 * <code>c:\\temp\\projects\\prj2003\\source.jsp</code>). Also, the <code>page</code> attribute
 * is available for including JSP sources from the servlet context. The ShowSourceTag uses the
 * <code>getRealPath(String path)</code> method of the <code>javax.servlet.ServletContext</code>
 * object if the <code>page</code> attribute is passed instead of <code>file</code>.</i>
 *
 */
public class ShowSourceTag extends BaseTag
{	
	/** the value of the file attribute */
	private String file = null;
	
	/** the value of the page attribute */
	private String page = null;
	
	/** the collected ShowSourceMaskTag objects */
	private ArrayList masks = null;
	
	/** 
	 * Implements the release() method of the javax.servlet.jsp.tagext.Tag interface
	 */
	public void release()
	{
		super.release();
		file = null;
		page = null;
		masks = null;
	}
	
	/**
	 * Provides the name of the source file.
	 * <i>The <code>file</code> attribute value can contain system dependent absolute or relative
	 * paths to the source file (for instance <code>c:\\temp\\projects\\prj2003\\source.jsp</code>)</i>
	 * 
	 * @param file the name of the source file
	 */
	public void setFile(String file)
	{
		this.file = file;
	}
	
	/**
	 * Provides the name of the source page on the servlet context.
	 * <i>The <code>page</code> attribute is available for including JSP sources from the servlet context. The
	 * ShowSourceTag uses the <code>getRealPath(String path)</code> method of the 
	 * <code>javax.servlet.ServletContext</code> object if <code>page</code> is passed instead of
	 * <code>file</code>. <b>Do not use the <code>page</code> attribute if the file is not part of the servlet
	 * context!</b>
	 * 
	 * @param page the name of the source page
	 */
	public void setPage(String page)
	{
		this.page = page;
	}
	
	/**
	 * DO NOT use this method directly!
	 * <p>This method is called by the ShowSourceMaskTags enclosed by the ShowSourceTag.</p>
	 * 
	 * @param mask the ShowSourceMaskTag to evaluate
	 */
	protected void addMask(ShowSourceMaskTag mask)
	{
		masks.add(mask);
	}
	
	/** 
	 * Clears the collected masks and evaluates the body.
	 * 
	 * @return int 2 (EVAL_BODY_BUFFERED)
	 */
	public int doStartTag() throws JspException {
		super.doStartTag();
		
		// clearing the masks parameter
		if (masks != null) masks.clear();
		masks = new ArrayList();
		
		return EVAL_BODY_BUFFERED;
	}
	
	/**
	 * Writes a highlighted representation of the selected file to the requesting client.
	 */
	public int doEndTag() throws JspException {
		if (!checkLicense()) {
			return EVAL_PAGE;
		}
		
		String path = null;
		
		try {
			JspWriter out  = pageContext.getOut();
			FileReader fr = null;
			BufferedReader br = null;
			File f = null;
			char[] buffer = null;
			char[] replaced;
			
			if (null == page && null == file) {
				DotJError error = new DotJError(unscramble(""), this);
				release();
				throw new RequiredAttributeException(error.toString());
			}
			
			if (null != page)
			{
				path = this.page;
				path = this.pageContext.getServletContext().getRealPath(path);
			} else {
				path = this.file;
			}
			
			// loading the file
			f = new File(path);
			fr = new FileReader(f);
			br = new BufferedReader(fr);
			buffer = new char[(int) f.length()];
			int len = 0, n;
			try {
				while (len < buffer.length && (n = br.read(buffer, len, buffer.length - len)) > 0)
					len += n;
			} finally {
				br.close(); fr.close();
			}
			br = null; fr = null;
			buffer = Arrays.copyOf(buffer, len);
			
			// replacing source code
			replaced = this.applyMasks(buffer);
			
			// final output
			out.print(this.highlightSource(replaced));
			
			// cleaning up
			f = null;
			
		} catch (FileNotFoundException fnfEx) {
			DotJError error = new DotJError(unscramble("") + path + unscramble(""), this);
			release();
			throw new JspTagException(error.toString());
		} catch (Exception ex) {
			DotJError error = new DotJError(ex, ex.getMessage(), this);
			release();
			throw new JspException(error.toString());
		}
		return EVAL_PAGE;
	}
	
	/**
	 * Replaces the value of each collected ShowSourceMaskTag with its mask value.
	 * 
	 * @param source the source to search
	 * @return the replaced source
	 */
	private char[] applyMasks(char[] source) {
		StringBuffer replaced;
		ShowSourceMaskTag mask;
		
		if (null == masks || 0 == this.masks.size()) return source;
		
		replaced = new StringBuffer(source.length);
		replaced.append(source);
		
		for (Iterator it = this.masks.iterator(); it.hasNext(); ) {
			mask = (ShowSourceMaskTag) it.next();
			replaced = Util.replace(replaced, mask.getValue(), mask.getMaskvalue());
		}
		
		return replaced.toString().toCharArray();
	}
	
	/**
	 * Applies syntax highlighting to the source page by simply adding HTML font tags for different source code parts.
	 * This method implements a primitive parsing mechanism which evaluates HTML comments, JSP directives and
	 * scriptlets, "line comments" and "block comments" inside them, and HTML tags.
	 * 
	 * @param source the raw source, not HTML-encoded
	 * @return the highlighted source
	 */
	private String highlightSource(char[] source) {
		StringBuffer buffer = new StringBuffer();
		
		boolean inTag = false;
		boolean inLineComment = false;
		boolean inHtmlComment = false;
		boolean inDirective = false;
		boolean inScriptlet = false;
		char inBlockComment = 0;
		
		int scriptletIdx = 0;
		
		String commentStart = getSetting(unscramble(""), unscramble(""));
		String commentEnd = getSetting(unscramble(""), unscramble(""));
		String directiveStart = getSetting(unscramble(""), unscramble(""));
		String directiveEnd = getSetting(unscramble(""), unscramble(""));
		String tagStartEnd = getSetting(unscramble(""), unscramble(""));
		String quoteEnd = getSetting(unscramble(""), unscramble(""));
		
		for(int i = 0; i < source.length; i++) {
			char cur = source[i];
			
			// opening of a highlighted part; comments are only recognized inside directives and scriptlets
			if (cur == '<' && i + 3 < source.length && source[i + 1] == '!' && source[i + 2] == '-' && source[i + 3] == '-') {
				inHtmlComment = true;
				buffer.append(unscramble("") + commentStart + "");
			} else if ((inScriptlet || inDirective) && cur == '/' && i + 1 < source.length && source[i + 1] == '/') {
				inLineComment = true;
				buffer.append(unscramble("") + commentEnd + "");
			} else if ((inScriptlet || inDirective) && cur == '/' && i + 1 < source.length && source[i + 1] == '*') {
				inBlockComment = '*';
				buffer.append(unscramble("") + commentEnd + "");
			} else if (cur == '<' && i + 2 < source.length && source[i + 1] == '%' && source[i + 2] == '@') {
				inDirective = true;
				buffer.append(unscramble("") + directiveStart + "");
			} else if (cur == '<' && i + 1 < source.length && source[i + 1] == '%') {
				inScriptlet = true;
				buffer.append(unscramble("") + directiveEnd + unscramble(""));
				
				scriptletIdx = buffer.length() - 1;
			} else if (cur == '<') {
				inTag = true;
				buffer.append(unscramble("") + tagStartEnd + "");
			}
			
			// the character itself, HTML-escaped where needed
			if (cur == '<') {
				buffer.append(unscramble(""));
			} else if (cur == '>') {
				buffer.append(unscramble(""));
			} else if (cur == '&') {
				buffer.append(unscramble(""));
			} else {
				buffer.append(String.valueOf(source[i]));
			}
			
			// closing of a highlighted part
			if (inScriptlet && cur == '>' && source[i - 1] == '%') {
				inScriptlet = false;
				
				buffer.append(unscramble(""));
				
				String scriptlet[] = new String[] {
					buffer.substring(scriptletIdx)
				};
				
				wrapToken(scriptlet, unscramble(""), quoteEnd);
				wrapToken(scriptlet, unscramble(""), quoteEnd);
				wrapToken(scriptlet, unscramble(""), quoteEnd);
				wrapToken(scriptlet, unscramble(""), quoteEnd);
				wrapToken(scriptlet, unscramble(""), quoteEnd);
				wrapToken(scriptlet, unscramble(""), quoteEnd);
				wrapToken(scriptlet, unscramble(""), quoteEnd);
				wrapToken(scriptlet, unscramble(""), quoteEnd);
				
				buffer.replace(scriptletIdx, buffer.length(), scriptlet[0]);
			} else if (inDirective && cur == '>' && source[i - 1] == '%') {
				inDirective = false;
				buffer.append(unscramble(""));
			} else if (inHtmlComment && cur == '>' && source[i - 1] == '-' && source[i - 2] == '-') {
				inHtmlComment = false;
				buffer.append(unscramble(""));
			} else if (inTag && cur == '>') {
				inTag = false;
				buffer.append(unscramble(""));
			} else if (inLineComment && cur == LINE_SEP.charAt(0)) {
				inLineComment = false;
				buffer.append(unscramble(""));
			} else if ((inBlockComment != 0) && cur == '/' && source[i - 1] == '*') {
				inBlockComment = 0;
				buffer.append(unscramble(""));
			}
		}

		return buffer.toString();
	}
	
	/**
	 * Highlights the given token inside the single String held by the array.
	 */
	private void wrapToken(String[] buffer, String token, String quoteEnd) {
		buffer[0] = Util.replace(buffer[0], " " + token + "", unscramble("") + quoteEnd + "" + token + unscramble(""));
		buffer[0] = Util.replace(buffer[0], "\t" + token + "", unscramble("") + quoteEnd + "" + token + unscramble(""));
		buffer[0] = Util.replace(buffer[0], "\n" + token + "", unscramble("") + quoteEnd + "" + token + unscramble(""));
		buffer[0] = Util.replace(buffer[0], "" + token + "", unscramble("") + quoteEnd + "" + token + unscramble(""));
		buffer[0] = Util.replace(buffer[0], " " + token + " ", unscramble("") + quoteEnd + "" + token + unscramble(""));
		buffer[0] = Util.replace(buffer[0], "\t" + token + " ", unscramble("") + quoteEnd + "" + token + unscramble(""));
		buffer[0] = Util.replace(buffer[0], "\n" + token + " ", unscramble("") + quoteEnd + "" + token + unscramble(""));
		buffer[0] = Util.replace(buffer[0], "" + token + "", unscramble("") + quoteEnd + "" + token + unscramble(""));
		buffer[0] = Util.replace(buffer[0], "" + token + "", unscramble("") + quoteEnd + "" + token + unscramble(""));
		buffer[0] = Util.replace(buffer[0], "" + token + "", unscramble("") + quoteEnd + "" + token + unscramble(""));
		buffer[0] = Util.replace(buffer[0], "" + token + "", unscramble("") + quoteEnd + "" + token + unscramble(""));
		buffer[0] = Util.replace(buffer[0], "" + token + "", unscramble("") + quoteEnd + "" + token + unscramble(""));
	}
	
	/** Decodes an encoded string constant by XOR-ing each character with a rotating key. */
	private static String unscramble(String coded) {
		char[] chars = coded.toCharArray();
		int len = chars.length;
		char xor1;
		int i = 0;
		
		do {
			switch(i % 5) {
				case 0:
					xor1 = ';';
					break;
					
				case 1:
					xor1 = '`';
					break;
					
				case 2:
					xor1 = '{';
					break;
					
				case 3:
					xor1 = ',';
					break;
					
				default:
					xor1 = 'V';
			}
			
			chars[i] ^= xor1;
			i++;
		} while (i < len);
		
		return new String(chars);
	}
}
