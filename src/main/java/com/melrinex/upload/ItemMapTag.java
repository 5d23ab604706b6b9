package com.melrinex.upload;

import com.melrinex.base.BaseTag;
import com.melrinex.base.DotJError;
import com.melrinex.exception.SyntaxException;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * Groups upload items. Must be nested inside an {@link Upload} tag; ItemTag
 * elements are nested inside this tag.
 */
public class ItemMapTag extends BaseTag {

	private Upload upload = null;

	/**
	 * @return EVAL_BODY_BUFFERED
	 */
	public int doStartTag() throws JspException {
		return EVAL_BODY_BUFFERED;
	}

	/**
	 * Checks the license and looks up the enclosing Upload tag.
	 *
	 * @return int EVAL_PAGE (6)
	 */
	public int doEndTag() throws JspException {

		if ( !checkLicense() )
			return ( EVAL_PAGE );

		upload = (Upload)TagSupport.findAncestorWithClass( this, Upload.class );

		if ( upload == null ) {
			DotJError error = new DotJError( decodeString( "" ), this);
			release();
			throw new SyntaxException( error.toString() );
		}

		return ( EVAL_PAGE );
	}

	/**
	 * The {@link BaseTag} interface method.
	 */
	public void release() {

		super.release();

		upload = null;
	}

	// Decodes an obfuscated string literal
	private static String decodeString( String encoded ) {
		char[] chars = encoded.toCharArray();
		int length = chars.length;
		int i = 0;
		do {
			int key;
			switch ( i % 5 ) {
				case 0: key = 122; break;
				case 1: key = 124; break;
				case 2: key = 120; break;
				case 3: key = 11; break;
				default: key = 99; break;
			}
			chars[i] = (char)( chars[i] ^ key );
			i++;
		} while ( i < length );
		return new String( chars );
	}
}
