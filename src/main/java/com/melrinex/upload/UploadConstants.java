package com.melrinex.upload;

/**
 * These are the names of standard scope objects that contain
 * references to interfaces defined in this package.
 */
public class UploadConstants {

	/** The attribute that contains the current upload tag instance. */
	public static final String UPLOAD_TAG_INSTANCE = "";
	/** The attribute that contains the current IUploadListener. */
	public static final String UPLOAD_REQUEST_LISTENER = "";
	/** The attribute that contains the current IUploadContext. */
	public static final String UPLOAD_REQUEST_CONTEXT = "";
	/** The attribute that contains the deferred logic of the upload. */
	public static final String UPLOAD_REQUEST_DEFERRED_LOGIC = "";

	private UploadConstants() {}
}
