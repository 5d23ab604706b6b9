package com.melrinex.util;

import com.melrinex.base.BaseTag;
import com.melrinex.base.DotJError;
import com.melrinex.exception.SyntaxException;
import com.melrinex.form.ImgTag;

import javax.servlet.jsp.JspException;

/**
 *
 *    <p>Usage: adds a slide to a SlideShowTag wrapper.</p>
 *
 *     <p>Slide properties:</p>
 *     <ul>
 *     <li>text- text to be displayed</li>
 *     <li>link- URL link (if needed) for text</li>
 *     <li>target- anchor target (if needed) for text</li>
 *     </ul>
 *
 */
public class SlideTag extends BaseTag
{
	private ImgTag img = null;
	private String error = null;
	private String text = null;
	private String link = null;
	private String target = null;
	private SlideShowTag parent = null;
	
	/**
	 *    <p>Default Constructor.</p>
	 */
	public SlideTag()
	{
		super();
	}
	
	/**
	 *    <p>Copy Constructor.</p>
	 *    <p>Used from within doEndTag(), for example:</p>
	 *
	 *    <code>SlideTag newTag = new SlideTag(this)</code>
	 */
	protected SlideTag(SlideTag other)
	{
		super(other);
		
		img = new ImgTag(other.getImage());
		error = other.error;
		text = other.text;
		link = other.link;
		target = other.target;
		parent = other.parent;
	}
	
	/**
	 *     <p>Resets all data and property members to default values.</p>
	 */
	public void release()
	{
		super.release();
		reset();
	}
	
	/**
	 *    <p>Resets all data and property members to default values.</p>
	 */
	private void reset()
	{
		img = null;
		error = null;
		text = null;
		link = null;
		target = null;
		parent = null;
	}
	
	/**
	 *    <p>Getter Method.</p>
	 *
	 *    @return ImgTag
	 */
	protected ImgTag getImage()
	{
		return img;
	}
	
	/**
	 *    <p>Setter Method.</p>
	 *
	 *    @param ImgTag
	 */
	public void setImage(ImgTag image)
	{
		if(img!=null) {
			error = decodeString29("");
		} else {
			img = image;
		}
	}
	
	/**
	 *    <p>Getter Method.</p>
	 *
	 *    @return String
	 */
	protected String getText()
	{
		return (text!=null && text.trim().length()!=0) ? text : decodeString29("");
	}
	
	/**
	 *    <p>Setter Method.</p>
	 *
	 *    @param String
	 */
	protected void setText(String value)
	{
		if(text!=null) {
			error = decodeString29("");
		} else {
			text = value;
		}
	}
	/**
	 *    <p>Getter Method.</p>
	 *
	 *    @return String
	 */
	protected String getLink()
	{
		return link;
	}
	/**
	 *    <p>Setter Method.</p>
	 *
	 *    @param String
	 */
	protected void setLink(String url)
	{
		link = url;
	}
	/**
	 *    <p>Getter Method.</p>
	 *
	 *    @return String
	 */
	protected String getTarget()
	{
		return target;
	}
	/**
	 *    <p>Setter Method.</p>
	 *
	 *    @param String
	 */
	protected void setTarget(String value)
	{
		target = value;
	}
	
	/**
	 *    <p>Retreives the parent object and initializes. </p>
	 */
	public int doStartTag()
	    throws JspException
	{
		super.doStartTag();
		parent = getParent() instanceof SlideShowTag ? (SlideShowTag)getParent() : null;
		
		if(parent==null) {
			DotJError de = new DotJError(decodeString29(""), this);
			release();
			throw new SyntaxException(de.toString());
		}
		
		return EVAL_BODY_BUFFERED;
	}
	
	/**
	 *    <p>Hands a copy of this slide to the parent SlideShowTag.</p>
	 *
	 */
	public int doEndTag()
	    throws JspException
	{
		if(!checkLicense())
		{
			return EVAL_PAGE;
		}
		
		// fail on errors recorded by the setters
		if(error!=null) {
			DotJError de = new DotJError(error, this);
			release();//reset all data and property members
			throw new JspException(de.toString());
		}
		
		SlideTag sm = new SlideTag(this);
		parent.addSlide(sm);
		reset();
		
		return EVAL_PAGE;
	}
	
	// decodes the encoded string literals of this class
	private static String decodeString29(String str) {
		char[] str1 = str.toCharArray();
		int i = 0;
		do {
			switch(i%5) {
				case 0:
					str1[i] = (char)(str1[i] ^ '{');
					break;
				case 1:
					str1[i] = (char)(str1[i] ^ 'H');
					break;
				case 2:
					str1[i] = (char)(str1[i] ^ '\033');
					break;
				case 3:
					str1[i] = (char)(str1[i] ^ 'N');
					break;
				default:
					str1[i] = (char)(str1[i] ^ 'r');
					break;
			}
			i = i + 1;
		} while (i < str1.length);
		return new String(str1);
	}
}
