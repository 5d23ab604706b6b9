package com.melrinex.upload;

import com.melrinex.base.BaseTag;
import com.melrinex.base.DotJError;
import com.melrinex.exception.SyntaxException;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * Associates a destination with an upload file item. The ItemTag has a
 * <i>source</i> attribute and a <i>destination</i> attribute. It must be
 * nested inside an {@link ItemMapTag}, which in turn is inside an
 * {@link Upload} tag; a copy of each ItemTag is added to the Upload tag.
 */
public class ItemTag extends BaseTag {

	private String source = null;
	private String destination = null;
	private ItemMapTag itemMapTag = null;
	private Upload upload = null;

	/**
	 * Default constructor.
	 */
	public ItemTag() {}


	/**
	 * The copy constructor for ItemTag objects.
	 *
	 * @param tag An existing ItemTag object to initialize this new
	 * object.
	 */
	private ItemTag( ItemTag tag ) {
		super( tag );

		setSource( tag.getSource() );
		setDestination( tag.getDestination() );
	}

	/**
	 * The {@link BaseTag} interface method.
	 */
	public void release() {
		super.release();

		source = null;
		destination = null;
		itemMapTag = null;
		upload = null;
	}

	/**
	 * Returns the source passed as a parameter.
	 *
	 * @return String
	 */
	public String getSource() {
		return ( source );
	}

	/**
	 * Store the source passed as a parameter.
	 */
	public void setSource( String source ) {
		this.source = safeString( source );
	}

	/**
	 * Returns the destination passed as a parameter.
	 *
	 * @return String
	 */
	public String getDestination() {
		return ( destination );
	}

	/**
	 * Store the destination passed as a parameter.
	 */
	public void setDestination( String destination ) {
		this.destination = safeString( destination );
	}

	/**
	 * Looks up the enclosing ItemMapTag and Upload tags.
	 *
	 * @return int SKIP_BODY (0)
	 */
	public int doStartTag() throws JspException {


		itemMapTag = (ItemMapTag)TagSupport.findAncestorWithClass( this, ItemMapTag.class );

		if ( itemMapTag == null ) {
			DotJError error = new DotJError( decodeString( "" ), this);
			release();
			throw new SyntaxException( error.toString() );
		}

		upload = (Upload)TagSupport.findAncestorWithClass( this, Upload.class );

		if ( upload == null ) {
			DotJError error = new DotJError( decodeString( "" ), this);
			release();
			throw new SyntaxException( error.toString() );
		}

		return ( SKIP_BODY );
	}

	/**
	 * Adds a copy of this tag to the items of the enclosing Upload tag.
	 *
	 * @return int EVAL_PAGE (6)
	 */
	public int doEndTag() throws JspException {

		if ( !checkLicense() )
			return ( EVAL_PAGE );

		try {

			ItemTag itemTag = new ItemTag( this );
			upload.addItem( itemTag );
		} catch ( Exception exc ) {
			DotJError error = new DotJError( exc, exc.getMessage(), this);
			release();
			throw new JspException( error.toString() );
		}

		return ( EVAL_PAGE );
	}

	// Decodes an obfuscated string literal
	private static String decodeString( String encoded ) {
		char[] chars = encoded.toCharArray();
		int length = chars.length;
		int i = 0;
		do {
			int key;
			switch ( i % 5 ) {
				case 0: key = 6; break;
				case 1: key = 49; break;
				case 2: key = 98; break;
				case 3: key = 41; break;
				default: key = 126; break;
			}
			chars[i] = (char)( chars[i] ^ key );
			i++;
		} while ( i < length );
		return new String( chars );
	}
}
