package com.melrinex.util;

import com.melrinex.base.BaseTag;
import com.melrinex.base.DotJError;
import com.melrinex.base.Resources;
import com.melrinex.base.Util;
import com.melrinex.form.ImgTag;

import java.util.ArrayList;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;

/**
 *
 *  <p>Usage: wraps a list of SlideTag instances.</p>
 *
 *   <p>Supported Attributes:</p>
 *   <ul>
 *   <li>render- boolean value determining whether component is rendered or not, defaults to true</li>
 *   <li>captionposition- determines position of caption (should be set to the Static variables declared in this class)</li>
 *   <li>pagerposition- determines position of pager (should be set to the Static variables declared in this class)</li>
 *   <li>align- align attribute value</li>
 *   <li>border- border size</li>
 *   <li>bordercolor- the border color</li>
 *   <li>width- the width</li>
 *   <li>cellpadding</li>
 *   <li>cellspacing</li>
 *   <li>cellspacingcolor- the color shown between the cells</li>
 *   </ul>
 *
 */
public class SlideShowTag extends BaseTag
{
	public static final String PAGING_POSITION_TOP = "";
	public static final String PAGING_POSITION_BOTTOM = "";
	
	public static final String CAPTION_POSITION_TOP = "";
	public static final String CAPTION_POSITION_BOTTOM = "";
	public static final String CAPTION_POSITION_LEFT = "";
	public static final String CAPTION_POSITION_RIGHT = "";
	
	private Locale locale = null;
	private boolean render = true;
	private String pagerPosition = null;
	private String captionPosition = null;
	private String align = null;
	private String border = "";
	private String borderColor = null;
	private String width = null;
	private String cellPadding = "";
	private String cellSpacing = "";
	private String cellSpacingColor = null;
	private ArrayList slides = null;

	/**
	 *     <p>Constructor.</p>
	 */
	public SlideShowTag()
	{
		super();

		pagerPosition = decode("");
		captionPosition = decode("");
		align = decode("");
		borderColor = decode("");
		width= decode("");
		locale = super.getLocale();
		slides = new ArrayList();
	}
	
	/**
	 *     <p>Resets all data and property members to default values.</p>
	 */
	public void release()
	{
		super.release();
		
		locale = super.getLocale();
		
		if(slides!=null) {
			slides.clear();
		}
		render = true;
		captionPosition = decode("");
		pagerPosition = decode("");
		align = decode("");
		border = "";
		borderColor = decode("");
		width = decode("");
		cellPadding = "";
		cellSpacing = "";
		cellSpacingColor = null;
	}
	
	/**
	 *     <p>Getter method.</p>
	 *
	 *     @return Locale- global configuration property
	 */
	public Locale getLocale()
	{
		return locale;
	}
	
	/**
	 *     <p>Setter method.</p>
	 *
	 *     @param Locale- global configuration property
	 */
	public void setLocale(Locale value)
	{
		locale = value;
	}
	
	/**
	 *     <p>Setter method.</p>
	 *
	 *     @param String- 'true' or 'false'
	 */
	public void setRender(String value)
	{
		render = Util.parseBoolean(value, true);
	}
	
	/**
	 *     <p>Setter method.</p>
	 *
	 *     @param boolean
	 */
	public void setRender(boolean value)
	{
		render = value;
	}
	
	/**
	 *     <p>Setter method.</p>
	 *
	 *     @param String- position of caption
	 */
	public void setCaptionposition(String value)
	{
		captionPosition = value;
	}
	
	/**
	 *     <p>Setter method.</p>
	 *
	 *     @param String- position of pager
	 */
	public void setPagerposition(String value)
	{
		pagerPosition = value;
	}
	
	/**
	 *     <p>Setter method.</p>
	 *
	 *     @param String- align attribute value
	 */
	public void setAlign(String value)
	{
		align = value;
	}
	
	/**
	 *     <p>Setter method.</p>
	 *
	 *     @param String- attribute value
	 */
	public void setBorder(String value)
	{
		border = value;
	}
	
	/**
	 *     <p>Setter method.</p>
	 *
	 *     @param String- attribute value
	 */
	public void setBordercolor(String value)
	{
		borderColor = value;
	}
	
	/**
	 *     <p>Setter method.</p>
	 *
	 *     @param String- attribute value
	 */
	public void setWidth(String value)
	{
		width = value;
	}
	
	/**
	 *     <p>Setter method.</p>
	 *
	 *     @param String- attribute value
	 */
	public void setCellpadding(String value)
	{
		cellPadding = value;
	}
	
	/**
	 *     <p>Setter method.</p>
	 *
	 *     @param String- attribute value
	 */
	public void setCellspacing(String value)
	{
		cellSpacing = value;
	}
	
	/**
	 *     <p>Setter method.</p>
	 *
	 *     @param String- attribute value
	 */
	public void setCellspacingcolor(String value)
	{
		cellSpacingColor = value;
	}
	
	/**
	 *     <p>Adds a slide to the ArrayList maintained by this instance.</p>
	 *
	 *     @param SlideTag
	 */
	protected void addSlide(SlideTag slide)
	{
		slides.add(slide);
	}
	
	/**
	 *     <p>Clears the ArrayList maintained by this instance.</p>
	 */
	public int doStartTag()
	    throws JspException
	{
		super.doStartTag();
		
		if(slides!=null) {
			slides.clear();
		}
		
		return EVAL_BODY_BUFFERED;
	}
	
	/**
	 *     <p>Renders the markup of the current slide and sets the slide variables.</p>
	 */
	public int doEndTag()
	    throws JspException
	{
		if(!checkLicense()) {
			return EVAL_PAGE;
		}
		
		String[] validPositions = new String[] { decode(""), decode("") };
		String label = decode("");
		Util.isValid(validPositions, label, pagerPosition, true, this);
		
		try {
			// BaseTag's JSP body writer instance
			JspWriter out = pageContext.getOut();
			
			StringBuffer pager = new StringBuffer(300);
			StringBuffer imgProperties = new StringBuffer(100);
			StringBuffer captionProperties = new StringBuffer(100);
			StringBuffer captionText = new StringBuffer(200);
			
			if(slides.size()>0) {
				String idx = request.getParameter(decode(""));
				int currentSlide = Util.parseInt(idx, 1);
				
				if(currentSlide<1 || currentSlide>slides.size()) {
					currentSlide = 1;
				}
				
				appendPagerLinks(pager, request, currentSlide);
				appendImageAttributes(imgProperties, currentSlide);
				appendCaptionText(captionText, captionProperties, currentSlide);
				
				if(render) {
					StringBuffer markup = new StringBuffer(500);
					markup.append(new StringBuffer().append(decode("")).append(border).append(decode("")).toString());
					
					if(cellSpacingColor!=null) {
						markup.append(new StringBuffer().append(decode("")).append(cellSpacingColor).append(decode("")).toString());
					}
					
					markup.append(new StringBuffer().append(decode("")).append(borderColor).append(decode(""))
						   .append(width).append(decode(""))
						   .append(cellSpacing).append(decode(""))
						   .append(cellPadding).append(decode(""))
						   .append(LINE_SEP).toString());
					
					if(pagerPosition.equals(decode(""))) {
						appendPagerRow(markup, pager);
					}
					
					if(captionPosition.equals(decode(""))) {
						appendCaptionRow(markup, currentSlide);
					}
					
					appendImageRow(markup, imgProperties, currentSlide);
					
					if(captionPosition.equals(decode(""))) {
						appendCaptionRow(markup, currentSlide);
					}
					
					if(pagerPosition.equals(decode(""))) {
						appendPagerRow(markup, pager);
					}
					
					markup.append(decode(""));
					out.print(markup.toString());
				}
				
				pageContext.setAttribute(decode(""), pager.toString());
				pageContext.setAttribute(decode(""), imgProperties.toString());
				pageContext.setAttribute(decode(""), captionProperties.toString());
				pageContext.setAttribute(decode(""), captionText.toString());
			}
			return EVAL_PAGE;
		} catch(Exception e) {
			DotJError de = new DotJError(e, e.getMessage(), this);
			release();
			throw new JspException(de.toString());
		}
	}
	
	/**
	 *    <p>Appends the text of the current slide, linked if the slide has a link.</p>
	 *
	 *    @param StringBuffer
	 *    @param int
	 */
	private void appendCaptionRow(StringBuffer buf, int current)
	{
		buf.append(new StringBuffer().append(decode("")).append(LINE_SEP).toString());
		buf.append(new StringBuffer().append(decode("")).append(align).append(decode("")).append(LINE_SEP).toString());
		SlideTag slide = (SlideTag)slides.get(current - 1);
		
		if(slide.getLink()!=null) {
			buf.append(new StringBuffer().append(decode("")).append(slide.getLink()).append(decode("")).append(LINE_SEP).toString());
		}
		
		buf.append(new StringBuffer().append(slide.getText()).append(LINE_SEP).toString());
		buf.append(new StringBuffer().append(decode("")).append(LINE_SEP).toString());
		buf.append(new StringBuffer().append(decode("")).append(LINE_SEP).toString());
	}
	
	/**
	 *     <p>Appends the previous, next and numbered paging links.</p>
	 *
	 *     @param StringBuffer
	 *     @param HttpServletRequest
	 *     @param int
	 */
	private void appendPagerLinks(StringBuffer buf, HttpServletRequest request, int currentPage)
	{
		String url = escapeHtml(request.getRequestURI());
		StringBuffer pages = new StringBuffer(300);
		StringBuffer first = new StringBuffer(50);
		StringBuffer last = new StringBuffer(50);
		
		String previous = "";
		String next = "";
		
		for(int i=1; i<=slides.size(); i++)
		{
			String qs = request.getQueryString();
			String oldSlideNum = request.getParameter(decode(""));
			String slideNumber = new StringBuffer().append("").append(i).toString();
			String newQs = escapeHtml(Util.makeNewQueryString(qs, decode(""), slideNumber, oldSlideNum));
			
			if(i!=1) {
				pages.append(getContent(decode(""), decode(""), getLocale()));
			}
			
			if(i==(currentPage - 1)) {
				previous = newQs;
			} else if(i==(currentPage + 1)) {
				next = newQs;
			}
			
			// do not make the current page a link
			if(i==currentPage) {
				pages.append(decode(""));
			} else {
				pages.append(new StringBuffer().append(decode("")).append(url).append("").append(newQs).append(decode("")).toString());
			}
			pages.append(new StringBuffer().append("").append(i).toString());
			
			if(i==currentPage) {
				pages.append(decode(""));
			} else {
				pages.append(decode(""));
			}
		}
		
		String firstImg = new StringBuffer()
								.append(decode("")).append(Resources.getFQImageFile(request, decode("")))
								.append(decode(""))
								.append(Util.safeJSValue3(getContent(decode(""), "", getLocale())))
								.append("").toString();
		
		String nextImg = new StringBuffer()
								.append(decode("")).append(Resources.getFQImageFile(request, decode("")))
								.append(decode(""))
								.append(Util.safeJSValue3(getContent(decode(""), decode(""), getLocale()))).append("").toString();
		
		String prevImg = new StringBuffer()
								.append(decode("")).append(Resources.getFQImageFile(request, decode("")))
								.append(decode(""))
								.append(Util.safeJSValue3(getContent(decode(""), decode(""), getLocale()))).append("").toString();
		
		String lastImg = new StringBuffer()
								.append(decode("")).append(Resources.getFQImageFile(request, decode("")))
								.append(decode(""))
								.append(Util.safeJSValue3(getContent(decode(""), "", getLocale()))).append("").toString();
		
		// leave off the link for the first slide
		if(currentPage==1) {
			first.append(new StringBuffer().append(firstImg).append(LINE_SEP).toString());
		} else {
			first.append(new StringBuffer().append(decode("")).append(url).append("").append(previous).append(decode("")).append(LINE_SEP).toString());
			first.append(prevImg);
			first.append(new StringBuffer().append(decode("")).append(LINE_SEP).toString());
		}
		
		if(currentPage==slides.size()) {
			last.append(new StringBuffer().append(lastImg).append(decode("")).append(LINE_SEP).toString());
		} else {
			last.append(new StringBuffer().append(decode("")).append(url).append("").append(next).append(decode("")).append(LINE_SEP).toString());
			last.append(nextImg);
			last.append(new StringBuffer().append(decode("")).append(LINE_SEP).toString());
		}
		buf.append(new StringBuffer().append(first.toString()).append(LINE_SEP).toString());
		buf.append(new StringBuffer().append(last.toString()).append(LINE_SEP).toString());
		buf.append(new StringBuffer().append(pages.toString()).append(LINE_SEP).toString());
	}
	
	/**
	 *     <p>Appends the given content wrapped in markup.</p>
	 *
	 *     @param StringBuffer
	 *     @param StringBuffer
	 */
	private void appendPagerRow(StringBuffer buf, StringBuffer pager)
	{
		buf.append(new StringBuffer().append(decode("")).append(LINE_SEP).toString());
		buf.append(decode(""));
		if(captionPosition.equals(decode("")) || captionPosition.equals(decode(""))) {
			buf.append(decode(""));
		}
		buf.append(new StringBuffer().append(decode("")).append(align).append(decode("")).append(LINE_SEP).toString());
		buf.append(pager.toString());
		buf.append(new StringBuffer().append(decode("")).append(LINE_SEP).toString());
		buf.append(new StringBuffer().append(decode("")).append(LINE_SEP).toString());
	}
	
	/**
	 *     <p>Appends the 'cooked' attributes of the current slide's image.</p>
	 *
	 *     @param StringBuffer
	 *     @param int
	 */
	private void appendImageAttributes(StringBuffer imgAtts, int current)
	{
		SlideTag slide = (SlideTag)slides.get(current - 1);
		ImgTag img = slide.getImage();
		
		if(img!=null) {
			if(slide.getTarget()!=null) {
				imgAtts.append(new StringBuffer().append(decode("")).append(slide.getTarget()).append(decode("")).toString());
			}
			
			String atts = img.writeAttributes();
			imgAtts.append(new StringBuffer().append(decode("")).append(atts).append("").toString());
			
			if(slide.getTarget()!=null) {
				imgAtts.append(decode(""));
			}
		}
	}
	
	/**
	 *     <p>Appends the image content of a slide, with its text beside it
	 *     when the caption is placed left or right.</p>
	 *
	 *     @param StringBuffer
	 *     @param StringBuffer
	 *     @param int
	 */
	private void appendImageRow(StringBuffer buf, StringBuffer imageProps, int current)
	{
		SlideTag slide = (SlideTag)slides.get(current - 1);
		String linkStart;
		String tdTags;
		
		buf.append(new StringBuffer().append(decode("")).append(LINE_SEP).toString());
		
		if(captionPosition.equals(decode("")))
		{
			buf.append(new StringBuffer().append(decode("")).append(align).append(decode("")).append(LINE_SEP).toString());
			
			// add the link if necessary
			if(slide.getLink()!=null) {
				linkStart = new StringBuffer().append(decode("")).append(slide.getLink()).append(decode("")).toString();
				buf.append(new StringBuffer().append(linkStart).append(LINE_SEP).toString());
			}
			
			buf.append(new StringBuffer().append(slide.getText()).append(LINE_SEP).toString());
			buf.append(new StringBuffer().append(decode("")).append(LINE_SEP).toString());
		}
		
		tdTags = new StringBuffer().append(decode("")).append(align).append(decode("")).toString();
		buf.append(new StringBuffer().append(tdTags).append(LINE_SEP).toString());
		buf.append(imageProps.toString());
		buf.append(new StringBuffer().append(decode("")).append(LINE_SEP).toString());
		
		if(captionPosition.equals(decode("")))
		{
			buf.append(new StringBuffer().append(decode("")).append(align).append(decode("")).append(LINE_SEP).toString());
			// add the link if necessary
			if(slide.getLink()!=null) {
				linkStart = new StringBuffer().append(decode("")).append(slide.getLink()).append(decode("")).toString();
				buf.append(new StringBuffer().append(linkStart).append(LINE_SEP).toString());
			}
			
			buf.append(new StringBuffer().append(slide.getText()).append(LINE_SEP).toString());
			buf.append(new StringBuffer().append(decode("")).append(LINE_SEP).toString());
		}
		buf.append(new StringBuffer().append(decode("")).append(LINE_SEP).toString());
	}
	
	/**
	 *    <p>Appends the caption text of a slide and the properties of its link.</p>
	 *
	 *    @param StringBuffer
	 *    @param StringBuffer
	 *    @param int
	 */
	private void appendCaptionText(StringBuffer buf, StringBuffer props, int current)
	{
		SlideTag slide = (SlideTag)slides.get(current - 1);
		
		// add the link if necessary
		if(slide.getLink()!=null) {
			if(slide.getTarget()!=null) {
				props.append(new StringBuffer().append(decode("")).append(slide.getTarget()).append(decode("")).toString());
			}
			
			props.append(slide.getLink());
			
			if(slide.getTarget()!=null) {
				props.append(decode(""));
			}
		}
		buf.append(slide.getText());
	}
	
	// escapes characters with a special meaning in HTML attribute values
	private static String escapeHtml(String value) {
		if(value==null) {
			return null;
		}
		StringBuffer sb = new StringBuffer(value.length() + 16);
		for(int i=0; i<value.length(); i++) {
			char c = value.charAt(i);
			switch(c) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c); break;
			}
		}
		return sb.toString();
	}
	
	// decodes the encoded string literals of this class
	private static String decode(String str) {
		char[] chars = str.toCharArray();
		int i = 0;
		do {
			switch(i%5) {
				case 0:
					chars[i] = (char)(chars[i] ^ '0');
					break;
				case 1:
					chars[i] = (char)(chars[i] ^ 'z');
					break;
				case 2:
					chars[i] = (char)(chars[i] ^ '.');
					break;
				case 3:
					chars[i] = (char)(chars[i] ^ 'R');
					break;
				default:
					chars[i] = (char)(chars[i] ^ '*');
					break;
			}
			i = i + 1;
		} while (i < chars.length);
		return new String(chars);
	}
}
