package com.melrinex.upload;

import com.melrinex.base.BaseTag;
import com.melrinex.base.DotJError;
import com.melrinex.base.Util;
import com.melrinex.exception.InvalidAttributeException;
import com.melrinex.form.MultipartServletRequest;
import com.melrinex.form.UploadedFile;
import com.melrinex.upload.interfaces.IUploadListener;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;

/**
 * <p>Custom JSP tag that intercepts a multipart file upload, filters the
 * uploaded files by content type and persists them according to the
 * nested <i>Item</i> tags.</p>
 */
public class Upload extends BaseTag {
	
	private UploadContext uploadContext = null;
	private IUploadListener listener = null;
	private boolean overwrite = true;
	private String allow = null;
	private String deny = null;
	private int maxBytes = 1048576; //1MB
	private String folder = null;
	private Locale locale = null;

	private ArrayList items = new ArrayList();
	private ArrayList formFields = new ArrayList();
	private ArrayList uploadedFiles = new ArrayList();
	private ArrayList rejectedFiles = new ArrayList();


	private boolean hadError = false;
	private String lastErrorMessage = "";
	private String lastTechnicalErrorMessage = "";
	
	private FileUploadListener defaultListener = new FileUploadListener();

	private int bytesWritten = 0;

	/**
	 * Default constructor
	 */
	public Upload() {
		super();
	}


	/**
	 * Copy constructor.
	 * 
	 * @param source the tag to copy from.
	 */
	protected Upload(Upload source) {
		super(source);
		uploadContext = source.uploadContext;
		listener = source.listener;
		overwrite = source.overwrite;
		allow = source.allow;
		deny = source.deny;
		maxBytes = source.maxBytes;
		folder = source.folder;
		locale = source.locale;
		items = new ArrayList(source.items);
		formFields = new ArrayList(source.formFields);
		uploadedFiles = new ArrayList(source.uploadedFiles);
		rejectedFiles = new ArrayList(source.rejectedFiles);
		hadError = source.hadError;
		lastErrorMessage = source.lastErrorMessage;
		lastTechnicalErrorMessage = source.lastTechnicalErrorMessage;
		defaultListener = source.defaultListener;
		bytesWritten = source.bytesWritten;
	}
	
	/**
	 * Performs cleanup and gives the UploadTag an opportunity to
	 * release intern resources.
	 */
	public void release()	{
        super.release();

        listener = null;
        overwrite = true;
        allow = null;
        deny = null;
        maxBytes = 1048576;
        folder = null;
        locale = null;
        
        if (items != null)
            items.clear();
        
        if (formFields != null)
            formFields.clear();
        
        if (uploadedFiles != null)
            uploadedFiles.clear();
        
        if (rejectedFiles != null)
        	rejectedFiles.clear();
        
        items = new ArrayList();
        formFields = new ArrayList();
        uploadedFiles = new ArrayList();
        rejectedFiles = new ArrayList();
        hadError = false;
        lastErrorMessage = "";
        lastTechnicalErrorMessage = "";
        defaultListener = new FileUploadListener();
		bytesWritten = 0;
	}
	
	/**
	 * Gets the context object.
	 * 
	 * @return the context object
	 */
	protected UploadContext getContext() {
		return(uploadContext);
	}

	
	/**
	 * Gets the IUploadListener to callback for various events as the 
	 * upload is being processed, such as when a file item is parsed,
	 * before it is persisted to the server.
	 * 
	 * @return the listener
	 */
	protected IUploadListener getListener() {
 
		// if a listener was not specified, then use the default listener
		return(listener == null ? defaultListener : listener);
	}

	
	/**
	 * Sets the IUploadListener to callback for various events as the 
	 * upload is being processed, such as when a file item is parsed,
	 * before it is persisted to the server.
	 * 
	 * @param value the listener
	 */
	public void setListener(IUploadListener value) {
		listener = value;
	}

	
	/**
	 * Gets the default locale to use when loading localizable content.
	 * 
	 * @return the locale
	 */
	public Locale getLocale() {
		return(locale == null ? super.getLocale() : locale);
	}


	/**
	 * Sets the default locale to use when loading localizable content.
	 * 
	 * @param locale the localizable locale object
	 */
	public void setLocale(Locale locale) {
		this.locale = locale;
	}

	
	/**
	 * Gets the value that indicates whether an error occurred while 
	 * parsing the upload.
	 */	
	public boolean hadError() {
		return(hadError);
	}
	
	
	/**
	 * Gets the last error message that occurred, which is set when the
	 * <c>hadError</c> property is true.
	 */	
	public String getLastErrorMessage() {
		return(lastErrorMessage);
	}
	
	
	protected void recordError(String errorMessage, String technicalErrorMessage) {
		
		hadError = true;
		lastErrorMessage = safeString(errorMessage);
		lastTechnicalErrorMessage = safeString(technicalErrorMessage);
	}
	
	
	/**
	 * Gets the last technical error message that occurred, which is set when the
	 * <c>hadError</c> property is true.
	 */	
	public String getLastTechnicalErrorMessage() {
		return(lastTechnicalErrorMessage);
	}
	
	
	/**
	 * Gets the allowable file content types, given as a list of
	 * primary and secondary type pairs.
	 * 
	 * @return the allowed content types string
	 */
	public String getAllow() {
		return(allow);
	}
	

	/**
	 * Sets the allowable file content types, given as a list of
	 * primary and secondary type pairs.
	 * 
	 * @param value the allowed content type strings
	 */
	public void setAllow(String value) {
		allow = safeString(value).trim();
	}
	

	/**
	 * Gets the denied file content types, given as a list of
	 * primary and secondary type pairs.
	 * 
	 * @return the denied content types string
	 */
	public String getDeny() {
		return(deny);
	}
	

	/**
	 * Sets the denied file content types, given as a list of
	 * primary and secondary type pairs.
	 * 
	 * @param value the denied content type strings
	 */
	public void setDeny(String value) {
		deny = trimString(value);
	}


	/**
	 * Gets the value that specifies whether existing files should be overwritten
	 * when they are uploaded and persisted by default.
	 * 
	 * @return true if existing files should be overwritten; otherwise false
	 */
	public boolean getOverwrite() {
		return(overwrite);
	}


	/**
	 * Sets the value that specifies whether existing files should be overwritten
	 * when they are uploaded and persisted by default.
	 * 
	 * @param value true if existing files should be overwritten; defaults to true
	 */
	public void setOverwrite(String value) {
		overwrite = Util.parseBoolean(value, true);
	}

	
	/**
	 * Sets the value that specifies whether existing files should be overwritten
	 * when they are uploaded and persisted by default.
	 * 
	 * @param value true if existing files should be overwritten; otherwise false
	 */
	public void setOverwrite(boolean value) {
		overwrite = value;
	}


	/**
	 * Gets the base folder where all file uploads should be persisted to, unless 
	 * a full filename path is specified in the <i>Item</i> tag's destination attribute.
	 * 
	 * @return the base folder name
	 */
	public String getFolder() {
		return(folder);
	}


	/**
	 * Sets the base folder where all file uploads should be persisted to, unless 
	 * a full filename path is specified in the <i>Item</i> tag's destination attribute.
	 * 
	 * @param value the base folder name
	 */
	public void setFolder(String value) {
		
		folder = value;
		if (folder != null) {
			
			folder = folder.trim();
			if (!folder.endsWith(System.getProperty(decodeText(""))))
				folder += System.getProperty(decodeText(""));
		}
	}


	/**
	 * Add a file item to the collection
	 */
	public void addItem(ItemTag item) {
		items.add(item);
	}

	
	/**
	 * Gets the maximum bytes allowed for all the files uploaded in the request.
	 * 
	 * @return the maximum byte size
	 */
	public int getMaxbytes() {
		return(maxBytes);
	}

	
	/**
	 * Sets the maximum bytes allowed for all the files uploaded in the request.
	 * 
	 * @param value the maximum byte size
	 */
	public void setMaxbytes(String value) {
		maxBytes = Util.parseInt(value, 1048576);  //default to 1 MB
	}

	
	/**
	 * Sets the maximum bytes allowed for all the files uploaded in the request.
	 * 
	 * @param value the maximum byte size
	 */
	public void setMaxbytes(int value) {
		maxBytes = value;
	}


	/**
	 * Gets the total bytes uploaded so far.
	 * 
	 * @return the number of bytes uploaded so far.
	 */
	public int getBytesUploaded() {
		int totalBytesWritten = 0;

		for (int i = 0; i < uploadedFiles.size(); i++) {
			UploadedFile file = (UploadedFile)uploadedFiles.get(i);
			totalBytesWritten += file.getDataLength();
		}

		return(totalBytesWritten);
	}
	
	
	/**
	 * Gets the number of files uploaded and persisted so far.
	 * 
	 * @return the number of files uploaded so far.
	 */
	public int getUploadCount() {
		return(uploadedFiles.size());
	}

	
	/**
	 * Gets the collection of files uploaded and persisted.
	 * 
	 * @return the collection of files uploaded and persisted
	 */
	public Collection getUploadedFiles() {
		return(uploadedFiles);
	}


	/**
	 * Gets the number of files rejected so far.
	 * 
	 * @return the number of files rejected so far.
	 */
	public int getRejectCount() {
		return(rejectedFiles.size());
	}
	

	/**
	 * Gets the reference to the servlet request object.
	 * 
	 * @return the request object
	 */

	public HttpServletRequest getRequest() {
		return request;
	}

	
	/**
	 * Gets the collection of files that were rejected and not persisted,
	 * such as filtered based upon the tag's allow/deny filters.
	 * 
	 * @return the collection of files that were rejected
	 */
	public Collection getRejectedFiles() {
		return(rejectedFiles);
	}


	/**
	 * Gets the total number of form fields parsed so far.
	 * 
	 * @return the number of form fields parsed so far
	 */
	public int getFormFieldsCount() {
		return(formFields.size());
	}

	
	/**
	 * Gets the collection of form fields contained in the request.
	 * 
	 * @return the collection of form fields contained in the request
	 */
	public Collection getFormFields() {
		return(formFields);
	}
	

	/**
	 * Called at the opening of the HTML tag.
	 * 
	 * @return an int to control the execution of the tag
	 */
	public int doStartTag() throws JspException {

		// reset all run-time collections and settings
		uploadContext = new UploadContext(this);
		uploadContext.setContentLength(pageContext.getRequest().getContentLength());
		uploadContext.setDefaultOverwrite(overwrite);

		bytesWritten = 0;
		hadError = false;
		lastErrorMessage = "";
		lastTechnicalErrorMessage = "";

		if (items != null)
			items.clear();
		
		if (formFields != null)
			formFields.clear();
		
		if (uploadedFiles != null)
			uploadedFiles.clear();
		
		if (rejectedFiles != null)
			rejectedFiles.clear();

		if (listener != null) {
			if (!(listener instanceof IUploadListener)) {
				
				DotJError error = new DotJError(decodeText(""), this);
				release();
				throw new InvalidAttributeException(error.toString());
			}
		}
		
		// add the current upload object to the requset, so
		// child tags can access it (such as the item tags)
		pageContext.getRequest().setAttribute(decodeText(""), this);

		// add the listener to the requset, so
		// upload servlet and bean can access it
		if(listener == null){
			pageContext.getRequest().setAttribute(decodeText(""), defaultListener);
		}else{
			pageContext.getRequest().setAttribute(decodeText(""), listener);
		}
		
		// add the uploadContext to the requset, so
		// upload servlet and bean can access it
		pageContext.getRequest().setAttribute(decodeText(""), uploadContext);
		
		// we can't parse the request here, because the Item tags
		// in the body have not been initialized yet

		// include the body of this tag so items can be read
		parseRequests = false;
		return(super.doStartTag());
	}


	/**
	 * Called at the closing of the HTML tag.
	 * 
	 * @exception JspException if an exception occurs
	 */
	public int doEndTag() throws JspException {
		try {

			HttpServletRequest httpServletRequest = (HttpServletRequest) pageContext.getRequest();
			
			// parse the upload request in the context
			// of this tag's custom fields
			upload(httpServletRequest);

			// publish the upload bean as a page attribute (if a name was specified)
			if (getId() != null) {
				Upload uploadBean = new Upload(this);
				pageContext.setAttribute(getId(), uploadBean);
			}

			// continue evaluating the page
			return(EVAL_PAGE);
			
		} catch(Exception e) {
			DotJError error = new DotJError(e, e.getMessage(), this);
			release();
			throw new JspException(error.toString());
		}
	}

	
	/**
	 * Parses the multipart request and maps, filters and persists
	 * its file items.
	 * 
	 * @param request a HttpServletRequest instance 
	 */
	public void upload(HttpServletRequest request) throws IOException {
		
		if (!checkLicense())
			return;
		
		super.detectDhtmlSupport();

		// wrap the request in the multimime file upload
		// servlet request object
		HttpServletRequest parsedRequest = getParsedRequest(request);
				
		// determine if this is the request that initiated
		// the file upload or is one of the query requests
		Boolean isFirstUploadRequest = (Boolean) parsedRequest.getAttribute(decodeText(""));

		// let the listener decide whether the upload may begin
		if (isFirstUploadRequest != null) {
			if (!getListener().uploadBegin(uploadContext))
			{
				if (!getLogging().isDebugEnabled())
					return;
				
				getLogging().debug(decodeText(""));
				return;
			}
		}

		///////////////////////////////////////////////////////////////////
		// first upload request
		///////////////////////////////////////////////////////////////////
	
		// process the initial upload request
		if (parsedRequest instanceof MultipartServletRequest)
		{
			MultipartServletRequest multipartRequest = (MultipartServletRequest) parsedRequest;
			
			uploadContext.setBoundary(multipartRequest.getBoundary());
			
			// let the listener know the boundary is parsed and available
			// in the upload context.
			if (isFirstUploadRequest != null)
				getListener().boundaryParsed(uploadContext);
			
			// parse the keys and access the files specified in the current request
			Map parts = multipartRequest.getParts();
			Iterator valuesIter = parts.keySet().iterator();
			Object object;
			UploadedFile uploadInfo;
			
			while (valuesIter.hasNext())
			{
				object = parts.get(valuesIter.next());
				
				// collect single parts and lists of parts
				if (object instanceof UploadedFile)
				{
					uploadInfo = (UploadedFile) object;
					addFormField(uploadInfo);
				} 
				else if (object instanceof ArrayList)
				{
					ArrayList list = (ArrayList)object; 
					
					for (int i = 0; i < list.size(); i++)
					{
						uploadInfo = (UploadedFile) list.get(i);
						addFormField(uploadInfo);
					} 
				}
			}
		}
		
		// process the file items on the initial upload request only
		if (isFirstUploadRequest != null) {
			
			mapFileItems();
			parseUploadedFiles();
		}
	}

	
	/*
	 * Adds a parsed part to the form fields.
	 */
	protected void addFormField(UploadedFile inValue) {
		formFields.add(inValue);
	}

	
	/**
	 * Maps any file item in the request to uploaded items. 
	 */
	private void mapFileItems()
	{
		UploadedFile inFileField = null;

		boolean isDebug = getLogging().isDebugEnabled();
		if (isDebug)
			getLogging().debug(decodeText(""));
		
		// record information about the form fields
		for (int i = 0; i < formFields.size(); i++)
		{
			inFileField = (UploadedFile)formFields.get(i);
			
			// map file items into this collection
			if (inFileField.isFileItem())
				mapItem(inFileField);
		}
	}
	

	/**
	 * Parses the uploaded files contained in the request and persist them
	 * according to the settings in each <i>ItemTag</i> for each file.
	 */
	private void parseUploadedFiles()
	{
		UploadedFile inFileField = null;

		boolean isFinishedProcessing = false;
		boolean isContinueUploading = false;;
		boolean isDebug = getLogging().isDebugEnabled();
		if (isDebug)
			getLogging().debug(decodeText(""));
		
		// record information about the form fields
		for (int i = 0; i < formFields.size(); i++)
		{
			inFileField = (UploadedFile)formFields.get(i);

			// set the file specific information in the upload context object
			uploadContext.setUploadedFile(inFileField);
			
			// file items are checked and persisted through the listener
			if (inFileField.isFileItem())
			{	
				// notify the listener of the upload and check if we should continue
				isContinueUploading = getListener().fileItemParsed(uploadContext);
				
		    	if (isContinueUploading)
		    	{
		    		// if the bytes written from this file would cause
					// the max bytes of the request's uploads to be exceeded,
					// reject the file; do not write the bytes
					isFinishedProcessing = maxBytesExceeded(inFileField.getDataLength());
					if (isFinishedProcessing)
					{
						rejectFile(inFileField, getContent(decodeText(""), decodeText(""), getLocale()));
						continue;
					}
					
		    		// persist the file to its destination
		    		isContinueUploading = getListener().persistFileItem(uploadContext);
				
		    		// was this file was written to disk
		    		if (isContinueUploading)
		    			incrementBytesWritten(inFileField.getDataLength());
					
					// unload the file item from memory
					if (uploadContext.getDiscardMemory())
						inFileField.discardMemory();
		    	}
			}
			else if (inFileField.isFormItem())
			{
				getListener().formItemParsed(uploadContext);
			}
		}
	}
	
	
	public boolean maxBytesExceeded(int filesize) {
		
		if (getLogging().isDebugEnabled())
			getLogging().debug(decodeText("") + bytesWritten + decodeText("") + filesize + decodeText("") + maxBytes);

		return((bytesWritten + filesize) > maxBytes);
	}
	

	/**
	 * Maps a file item to the destination of its matching <i>Item</i> tag.
	 */
	public void mapItem(UploadedFile file)
	{
		ItemTag item;
		File destinationFile;
		boolean hasTag = false;
		
		// loop through the active file items on the
		// upload to find a match to this filename
		for (int i = 0; i < items.size(); i++) {
			item = (ItemTag)items.get(i);
			
			
			// if the sources are equal, then map it
			if (item.getSource().equalsIgnoreCase(file.getFieldName())) {
				hasTag = true;
				
				destinationFile = null;

				// make sure this is not an empty string
				String destination = item.getDestination();
				
				if (destination == null || destination.trim().length() == 0)
					destinationFile = new File(folder, baseName(file.getFilename()));
				else if (item.getDestination().indexOf(System.getProperty(decodeText(""))) == -1) {

					destinationFile = new File(folder, item.getDestination());
				} else {

					File thisFile = new File(item.getDestination());

					if (thisFile.exists() && thisFile.isDirectory()) {

						String strFolder = item.getDestination();

						if (strFolder != null) {

							strFolder = strFolder.trim();
							if (!strFolder.endsWith(System.getProperty(decodeText(""))))
								strFolder = strFolder + System.getProperty(decodeText(""));
						}
						destinationFile = new File(strFolder + baseName(file.getFilename()));
					} else
						destinationFile = thisFile;
				}

				file.setFullFilename(destinationFile.getAbsolutePath());
				file.setFilename(destinationFile.getName());
				file.file = destinationFile;
				
				break;
			}
		}
		
		if (!hasTag) {
			if (getLogging().isDebugEnabled())
				getLogging().debug(decodeText("") + file.getFieldName() + decodeText(""));
		} else {
			if (getLogging().isDebugEnabled())
				getLogging().debug(decodeText("") + file.getFieldName() + decodeText(""));
		}
	}

	
	/**
	 * Returns the last path segment of a client supplied filename.
	 */
	private static String baseName(String name) {
		if (name == null)
			return(name);

		int pos = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
		return(pos == -1 ? name : name.substring(pos + 1));
	}


	/**
	 * Increments the total bytes writtne so far by the specified bytes.
	 */
	public void incrementBytesWritten(int bytesWritten) {
		this.bytesWritten += bytesWritten;
	}


	/**
	 * Adds a file to the collection of uploaded files.
	 */
	protected int addUploadedFile(UploadedFile file)
	{
		uploadedFiles.add(file);
		
		if (getLogging().isDebugEnabled())
			getLogging().debug(decodeText("") + file.getFilename() + decodeText("") + folder);

		return(uploadedFiles.size());
	}
	
	
	/**
	 * Rejects a file from the collection of files to be persisted.
	 */
	protected int rejectFile(UploadedFile inFileField, String filterMessage) {
		
		hadError = true;
		
		// set the reject flag on the uploaded file
		inFileField.setRejected(true);
		inFileField.setRejectedReason(filterMessage);
		
		// add the rejected file to the list
		rejectedFiles.add(inFileField);
		
		if (getLogging().isDebugEnabled())
			getLogging().debug(decodeText("") + inFileField.getFilename() + decodeText("") + filterMessage);
		
		return(rejectedFiles.size());
	}
	

	/**
	 * Checks the file's content type against the allow and deny filters.
	 */
	protected boolean checkContentType(UploadedFile inFileField) {
		
	    ///////////////////////////////////////////////////////////////////
		// file type filtering
	    ///////////////////////////////////////////////////////////////////

    	boolean isDebug;
    	String fileContentType = inFileField.getContentType();
    	String primaryType = "";
    	String secondaryType = "";
    	
		int typeSeperatorPos = fileContentType.indexOf("");
		if (typeSeperatorPos != -1)
		{
			primaryType = fileContentType.substring(0, typeSeperatorPos);
			secondaryType = fileContentType.substring(typeSeperatorPos + 1);
		}
		
		// the default reason if one were to be reject
		String rejectReason = getContent(decodeText(""), decodeText("") + fileContentType + decodeText(""), getLocale());
		rejectReason = Util.replace(rejectReason, decodeText(""), fileContentType);
		ArrayList allowList = null, denyList = null, thisList = null;
		boolean isAllowsFile = false, isDeniesFile = false;
		
		// reject the file unless it matches an allowed type
		if (allow != null)
		{
			allowList = Util.tokenizeToList(allow, "");

			// first check the allows list
			for(int i = 0; i < allowList.size(); i ++)
			{
				thisList = Util.tokenizeToList((String)allowList.get(i), "");
				
				// does this entry contain a primary and secondary pair?
				if (thisList != null && thisList.size() == 2)
				{
					String thisPrimaryKey = (String)thisList.get(0);
					
					// compare the primary type
					if (thisPrimaryKey.equals("") || thisPrimaryKey.equalsIgnoreCase(primaryType))
					{
						String thisSecondaryKey = (String)thisList.get(1);				
						
						// compare the secondary type
						if (thisSecondaryKey.equals("") || thisSecondaryKey.equalsIgnoreCase(secondaryType))
						{
							isAllowsFile = true;
							break;
						}
					}
				}
			}
				
			isDebug = getLogging().isDebugEnabled();
			if (!isAllowsFile) 
			{
				if (isDebug)
					getLogging().debug(fileContentType + decodeText("") + allow + "");

				inFileField.setRejectedReason(rejectReason);
				inFileField.setPassedFilter(false);
				return(false);
			}
		}

		if (deny != null)
		{
			denyList = Util.tokenizeToList(deny, "");

			// then check the deny list
			for(int i = 0; i < denyList.size(); i ++)
			{
				thisList = Util.tokenizeToList((String)denyList.get(i), "");
				
				// does this entry contain a primary and secondary pair?
				if (thisList != null && thisList.size() == 2)
				{
					String thisPrimaryKey = (String)thisList.get(0);
					
					// compare the primary type
					if (thisPrimaryKey.equals("") || thisPrimaryKey.equalsIgnoreCase(primaryType))
					{
						String thisSecondaryKey = (String)thisList.get(1);				
						
						// compare the secondary type
						if (thisSecondaryKey.equals("") || thisSecondaryKey.equalsIgnoreCase(secondaryType))
						{
							isDeniesFile = true;
							break;
						}
					}
				}
			}

			if (isDeniesFile) {
				
				if (getLogging().isDebugEnabled())
					getLogging().debug(fileContentType + decodeText("") + deny + "");

				inFileField.setRejectedReason(rejectReason);
				inFileField.setPassedFilter(false);
				return(false);
			}
		}

		isDebug = getLogging().isDebugEnabled();
		if (isDebug)
			getLogging().debug(fileContentType + decodeText(""));

		// set the approved status and return true
		inFileField.setPassedFilter(true);
		return(true);
	}

	
	/**
	 * Decodes an encoded string by XOR-ing each character with a
	 * repeating five-value key.
	 */
	private static String decodeText(String inValue)
	{			
    	char[] thiskey = inValue.toCharArray();
    	
    	for (int i = 0; i < thiskey.length; i++)
    	{	    	
    		switch (i % 5)
    		{
    			case 0:
    				thiskey[i] ^= 16;
	    			break;
	    			
	    		case 1:
    				thiskey[i] ^= 101;
	    			break;

	    		case 2:
    				thiskey[i] ^= 27;
	    			break;
	    			
	    		case 3:
    				thiskey[i] ^= 71;
	    			break;
	    			
	    		default:
    				thiskey[i] ^= 19;
	    			break;
    		}
    	}
		
		return(new String(thiskey));
	}
   

}
