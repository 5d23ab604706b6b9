package com.melrinex.upload;

import com.melrinex.form.UploadedFile;
import com.melrinex.upload.interfaces.IUploadContext;
import com.melrinex.upload.interfaces.IUploadItemContext;
import com.melrinex.util.BaseLogging;

import javax.servlet.http.HttpServletRequest;

/**
 * Contains data about the file upload. This class serves as an adaptor between
 * the package and the IUploadContext and IUploadItemContext interfaces.
 */
public class UploadContext implements IUploadContext, IUploadItemContext {

	private boolean overwriteSet = false;
	private Upload upload = null;
	private int contentLength = 0;
	private String boundary = null;
	private boolean discardMemory = false;
	private UploadedFile uploadedItem = null;
	private boolean defaultOverwrite = true;
	private Boolean overwrite = null;

	/**
	 * The constructor.
	 *
	 * @param upload The current Upload object associated with this context.
	 */
	protected UploadContext( Upload upload ) {
		this.upload = upload;
	}

	/**
	 * Called to store the content length of the upload.
	 *
	 * @param contentLength The content length of the upload.
	 */
	protected void setContentLength( int contentLength ) {
		this.contentLength = contentLength;
	}

	/**
	 * Called to store the content boundary of the upload.
	 *
	 * @param boundary The content boundary of the upload.
	 */
	public void setBoundary( String boundary ) {
		this.boundary = boundary;
	}

	/**
	 * Called to store the UploadedFile object under construction.
	 *
	 * @param uploadedItem The UploadedFile object under construction.
	 */
	public void setUploadedFile( UploadedFile uploadedItem ) {
		this.uploadedItem = uploadedItem;
	}

	/**
	 * Use this to see if the memory copy should be persisted.
	 *
	 * @return boolean True if the caller does not want the data in memory
	 * retained.
	 */
	public boolean getDiscardMemory() {
		return ( discardMemory );
	}

   /**
    * Looks up a message by its ID, using the locale of the Upload tag.
	 *
	 * @param id Id of the string to return.
	 * @param defaultValue The text to return when none is stored for the ID.
    * @return String The text associated with the given ID.
	 */
	public String getContent( String id, String defaultValue ) {
		return ( upload.getContent( id, defaultValue, upload.getLocale() ) );
	}

	/**
	 * Use this to get the original request.
	 *
	 * @return HttpServletRequest The original request.
	 */
	public HttpServletRequest getRequest() {
		return ( upload.getRequest() );
	}

	/**
	 * Use this to get the amount of data in the request.
	 *
	 * @return int The amount of data in the request.
	 */
	public int getContentLength() {
		return ( contentLength );
	}

	/**
	 * Use this to get the boundary in the request.
	 *
	 * @return String The boundary in the request.
	 */
	public String getBoundary() {
		return ( boundary );
	}

	/**
	 * Gets the allow regular expression of the Upload tag.
	 *
	 * @return String The allow regular expression of the Upload tag.
	 */
	public String getAllow() {
		return ( upload.getAllow() );
	}

	/**
	 * Gets the deny regular expression of the Upload tag.
	 *
	 * @return String The deny regular expression of the Upload tag.
	 */
	public String getDeny() {
		return ( upload.getDeny() );
	}

	/**
	 * Gets the server file system folder where the file will be stored.
	 *
	 * @return String The server file system folder where the file will be stored.
	 */
	public String getFolder() {
		return ( upload.getFolder() );
	}

	/**
	 * Gets the maximum amount of data allowed.
	 *
	 * @return int The maximum amount of data allowed.
	 */
	public int getMaxbytes() {
		return ( upload.getMaxbytes() );
	}

	/**
	 * Use this to signal that the memory copy should be discarded.
	 *
	 * @param discardMemory True if the caller does not want the data in memory
	 * retained.
	 */
	public void setDiscardMemory( boolean discardMemory ) {
		this.discardMemory = discardMemory;
	}

	/**
	 * Use this to mark the error in the Upload tag.
	 *
	 * @param type The localization id segment.
	 * @param message The already localized error message.
	 */
	public void markAsError( String type, String message ) {
		upload.recordError( type, message );
	}

	/**
	 * Returns the overwrite value set through setOverwrite, or the default
	 * overwrite setting stored in the tag.
	 *
	 * @return boolean True to overwrite existing files.
	 */
	public boolean getOverwrite() {
		return ( overwrite == null? defaultOverwrite : overwrite.booleanValue() );
	}

	/**
	 * Returns the UploadedFile object under construction.
	 *
	 * @return UploadedFile The UploadedFile object under construction.
	 */
	public UploadedFile getUploadedItem() {
		return ( uploadedItem );
	}

	/**
	 * Stores the default overwrite value.
	 *
	 * @param defaultOverwrite True to overwrite existing files.
	 */
	protected void setDefaultOverwrite( boolean defaultOverwrite ) {
		this.defaultOverwrite = defaultOverwrite;
	}

	/**
	 * Sets the overwrite value and records that it was set.
	 *
	 * @param overwrite True to overwrite if the target file exists.
	 */
	public void setOverwrite( boolean overwrite ) {
		this.overwrite = new Boolean( overwrite );
		overwriteSet = true;

		BaseLogging logging = BaseLogging.getLogging( upload.getRequest() );
		if ( logging.isDebugEnabled() )
			logging.debug( decodeString( "" ) + overwrite );
	}

	/**
	 * Tests the current UploadedFile object against the allow and deny regular
	 * expressions. Called from
	 * IUploadListener#fileItemParsed(IUploadItemContext).
	 *
	 * @return True if the file passes the checks.
	 */
	public boolean passesFilter() {
		return ( upload.checkContentType( getUploadedItem() ) );
	}

	/**
	 * Called when the current item has been persisted.
	 *
	 * @return int the number of successfully uploaded files.
	 */
	public int acceptCurrentItem() {
		return ( upload.addUploadedFile( getUploadedItem() ) );
	}

	/**
	 * Rejects the current item with the given message.
	 *
	 * @param error the message to record for the rejected file.
	 *
	 * @return int the number of unsuccessful file uploads.
	 */
	public int rejectCurrentItem( String error ) {
		return ( upload.rejectFile( getUploadedItem(), error ) );
	}

	/**
	 * Used to check in the Upload tag whether an overwrite value was
	 * recorded.
	 *
	 * @return True if the overwrite value was set during the upload.
	 */
	protected boolean isOverwriteSet() {
		return ( overwriteSet );
	}

	// Decodes an obfuscated string literal
	private static String decodeString( String encoded ) {
		char[] chars = encoded.toCharArray();
		int length = chars.length;
		int i = 0;
		do {
			int key;
			switch ( i % 5 ) {
				case 0: key = 38; break;
				case 1: key = 19; break;
				case 2: key = 108; break;
				case 3: key = 70; break;
				default: key = 19; break;
			}
			chars[i] = (char)( chars[i] ^ key );
			i++;
		} while ( i < length );
		return new String( chars );
	}
}
