package com.melrinex.upload;

import com.melrinex.base.Util;
import com.melrinex.form.UploadedFile;
import com.melrinex.upload.interfaces.IUploadContext;
import com.melrinex.upload.interfaces.IUploadItemContext;
import com.melrinex.upload.interfaces.IUploadListener;
import com.melrinex.util.BaseLogging;

import java.io.FileOutputStream;
import java.io.IOException;

import javax.servlet.http.HttpServletRequest;

/**
 * Default implementation of the IUploadListener interface. Passes the
 * current request.
 */
public class FileUploadListener implements IUploadListener {

	private BaseLogging logging = null;
	private HttpServletRequest request = null;
	private IUploadContext uploadContext = null;

	/**
	 * Called when a file upload is beginning.
	 *
	 * @param context The current context (a IUploadContext object).
	 *
	 * @return boolean True to proceed with the upload. False to quit. This implementation always returns true.
	 */
	public boolean uploadBegin( IUploadContext context ) {
		uploadContext = context; 
		request = context.getRequest();
		logging = BaseLogging.getLogging( request );

		if ( logging.isDebugEnabled() )
			logging.debug( decodeString( "" ) + context.getContentLength() );

		return( true );
	}

	/**
	 * Called immediately after the Content-type boundary is parsed.
	 *
	 * @param context The current context (a IUploadContext object).
	 */
	public void boundaryParsed( IUploadContext context ) {
	}

	/**
	 * Called after each form item is parsed. Sets the servlet request attribute
	 * for the field using the form data, appending to any value already stored
	 * under that field name.
	 *
	 * @param context The current context (a IUploadContext object).
	 */
	public boolean formItemParsed( IUploadItemContext context ) {

		boolean ret = true;

		UploadedFile up = context.getUploadedItem();

 		if ( logging.isDebugEnabled() )
			logging.debug( decodeString( "" ) + up.getFieldName() );

		String val = (String)request.getAttribute( up.getFieldName() );		//previous incoming values

		if ( val == null ) {
			request.setAttribute( up.getFieldName(), new String( up.getBytes() ) );
		}
		else {

			request.setAttribute( up.getFieldName(), new String( val + "" + new String( up.getBytes() ) ) );
		}

		if ( logging.isDebugEnabled() )
			logging.debug( decodeString( "" ) + up.getFieldName() + decodeString( "" ) + up.getFieldName() + decodeString( "" ) );

		return ( ret );
	}

	/**
	 * Called after each file is parsed. Checks for allow and deny files. Can be
	 * overridden to add additional logic to the allow and deny file checks.
	 *
	 * @param context The current context (a IUploadContext object).
	 */
	public boolean fileItemParsed( IUploadItemContext context ) {
		boolean ret = true;

		UploadedFile up = context.getUploadedItem();

		if ( logging.isDebugEnabled() )
			logging.debug( decodeString( "" ) + up.getFilename() );

		if ( !context.passesFilter() ) {
			context.rejectCurrentItem( up.getRejectedReason() );
			ret = false;
		}

		return ( ret );
	}

	/**
	 * Called to actually save the file to disk (unless over-ridden). By default,
	 * the FileOutputStream is created and bytes are written from the byte array
	 * straight through to the file.
	 *
	 * If an IOException occurs, the item is rejected, the upload is marked as
	 * having an error and, when debug logging is enabled, the message is logged
	 * at the error level.
	 *
	 * @param context The current context (a IUploadContext object).
	 *
	 * @return boolean True to continue. False to quit.
	 */
	public boolean persistFileItem( IUploadItemContext context ) {

		UploadedFile up = context.getUploadedItem();
		boolean ret = true;

		if ( logging.isDebugEnabled() )
			logging.debug( decodeString( "" ) + up.getFilename() );

		FileOutputStream fos = null;

		// Error type used when marking an error on the upload
		String type = uploadContext.getContent( decodeString( "" ), decodeString( "" ) );

		try {
			String filename = up.getFilename();

			if ( filename == null || filename.length() <= 0 ) {
				ret = false;
			} else {

			if ( up.file.exists() && !up.file.canWrite() ) {
				context.rejectCurrentItem( uploadContext.getContent( decodeString( "" ), decodeString( "" ) ) );

				// All the error handling stuff
				String message = uploadContext.getContent( decodeString( "" ), decodeString( "" ) + up.getFilename() + decodeString( "" ) );
				message = Util.replace( message, decodeString( "" ), up.getFilename() );
				uploadContext.markAsError( type, message );
				if ( logging.isDebugEnabled() )
					logging.info( message );

				ret = false;

			} else if ( up.file.exists() && !context.getOverwrite() ) {

				context.rejectCurrentItem( uploadContext.getContent( decodeString( "" ), decodeString( "" ) ) );

				// All the error handling stuff
				String message = uploadContext.getContent( decodeString( "" ), decodeString( "" ) + up.getFilename() + decodeString( "" ) );
				message = Util.replace( message, decodeString( "" ), up.getFilename() );
				uploadContext.markAsError( type, message );
				if ( logging.isDebugEnabled() )
					logging.info( message );

				ret = false;

			} else if ( up.file.exists() && !up.file.exists() ) {
				ret = false;
			} else if ( up.file.exists() && !context.getOverwrite() ) {
				ret = false;
			} else {

			// Output contents from memory to disk
			if ( logging.isDebugEnabled() )
				logging.debug( decodeString( "" ) + up.getDataLength() + decodeString( "" ) + up.getFullFilename() );

				fos = new FileOutputStream( up.file );
				fos.write( up.getBytes() ); // write content to a file
				fos.close();
				fos = null;
				context.acceptCurrentItem();
				ret = true;
			}
			}
		} catch ( IOException exc ) {
			context.rejectCurrentItem( uploadContext.getContent( decodeString( "" ), decodeString( "" ) ) );

			String message = uploadContext.getContent( decodeString( "" ), exc.getClass() + decodeString( "" ) + up.getFilename() + decodeString( "" ) + exc.getMessage() + "" );
			message = Util.replace( message, decodeString( "" ), exc.getClass().getName() );
			message = Util.replace( message, decodeString( "" ), up.getFilename() );
			message = Util.replace( message, decodeString( "" ), exc.getMessage() );
			uploadContext.markAsError( type, message );

			if ( logging.isDebugEnabled() )
				logging.error( message );

			ret = false;

			if ( fos != null ) {
				try {
					fos.close();
				} catch ( IOException closeExc ) {
					// ignored, the item is already rejected
				}
			}
		}

		return ( ret );
	}

	// Decodes an obfuscated string literal
	private static String decodeString( String encoded ) {
		char[] chars = encoded.toCharArray();
		int length = chars.length;
		int i = 0;
		do {
			int key;
			switch ( i % 5 ) {
				case 0: key = 118; break;
				case 1: key = 83; break;
				case 2: key = 93; break;
				case 3: key = 94; break;
				default: key = 15; break;
			}
			chars[i] = (char)( chars[i] ^ key );
			i++;
		} while ( i < length );
		return new String( chars );
	}
}
