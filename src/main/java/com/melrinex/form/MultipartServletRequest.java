/*
 * Wraps an HTTP request and, when its method and content type match decoded literals, reads the
 * whole body into memory during construction and splits it into parts keyed by field name.
 * parseUpload reads the body into a growing buffer and takes the boundary from the bytes before
 * the first CR. It then loops over parts: readLine returns each header block, findBoundary finds
 * where that part's data ends, and addPart stores each UploadedFile. When an Upload object is
 * stored as a request attribute, file items are handed to it, and a listener attribute, if
 * present, is told about the start, the boundary and each item. Parameter lookups fall back to the
 * parsed parts; most other methods forward unchanged to the wrapped request.
 */
package com.melrinex.form;

import com.melrinex.exception.MultipartParseException;
import com.melrinex.upload.Upload;
import com.melrinex.upload.UploadContext;
import com.melrinex.upload.interfaces.IUploadListener;
import com.melrinex.util.BaseLogging;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.Principal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletInputStream;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class MultipartServletRequest implements HttpServletRequest
{
	/**
	 * Every forwarding method below calls this request, including attribute reads and writes, so
	 * attributes set during parsing are visible through the wrapper.
	 */
	private HttpServletRequest wrappedRequest = null;
	private String boundary = null;
	/**
	 * Maps a field name to one UploadedFile, or to an ArrayList of them once the name repeats (see
	 * addPart).
	 */
	private Map			parts = null;
	private BaseLogging	logger = null;

	/**
	 * Parsing runs eagerly here, so a MultipartParseException (unchecked, since no throws clause
	 * is declared) escapes from the constructor itself.
	 */
	public MultipartServletRequest(HttpServletRequest request)
	{
		this.parts = new HashMap();
		this.wrappedRequest = request;
		this.logger = BaseLogging.getLogging(request);
		processRequest(request);
	}

	/**
	 * Stays null when the request was not parsed or when a listener vetoed the upload in
	 * uploadBegin.
	 */
	public String getBoundary()
	{
		return (this.boundary);
	}

	/**
	 * Returns the map field itself, so changes made by callers affect later parameter lookups.
	 */
	public Map getParts()
	{
		return (this.parts);
	}

	/**
	 * If the method or content type does not match, nothing is parsed and parts stays empty.
	 */
	private void processRequest(HttpServletRequest request)
	{
		String			method = null;
		String			contentType = null;

		method = request.getMethod();

		if(method.equalsIgnoreCase(decodeString("")))
		{
			contentType = request.getContentType();

			if( (contentType != null) && (contentType.startsWith(decodeString(""))) )
				parseUpload(request);
		}
	}

	private void parseUpload(HttpServletRequest request)
	{
		byte[] data;
		Upload upload;
		int dataRead = 0;
		String disposition = null;
		String contentType = null;
		String filename = null;
		String fullFilename = null;
		String fieldName = null;
		boolean bDebug = this.logger.isDebugEnabled();
		int dataLength = -1;
		IUploadListener myListener = null;
		UploadContext ctx = null;

		if(bDebug)
			this.logger.debug(decodeString(""));

		bDebug = this.logger.isDebugEnabled();

		if(bDebug)
			this.logger.debug(decodeString(""));

		// The Upload attribute selects the mode: without it only a marker attribute is set; with
		// it the context and an optional listener are also fetched from attributes. The content
		// length is taken in every branch.
		upload = (Upload)request.getAttribute(decodeString(""));

		if(upload == null)
		{
			request.setAttribute(decodeString(""), new Boolean(true));
			dataLength = request.getContentLength();
		}
		else
		{
			ctx = (UploadContext)request.getAttribute(decodeString(""));

			if(this.logger.isDebugEnabled())
				this.logger.debug(decodeString("") + ctx.getClass().getName());

			myListener = (IUploadListener)request.getAttribute(decodeString(""));

			if(myListener == null)
			{
				if(this.logger.isDebugEnabled())
					this.logger.debug(decodeString(""));

				dataLength = request.getContentLength();
			}
			else
			{
				if(this.logger.isDebugEnabled())
					this.logger.debug(decodeString("") + myListener.getClass().getName());

				dataLength = request.getContentLength();
			}
		}

		// getContentLength reports -1 when the length is unknown, so such a request is rejected
		// before any buffer is allocated.
		if(dataLength < 0)
			throw new MultipartParseException("Missing or invalid content length");

		// the buffer grows with the data read, not with the declared length
		data = new byte[Math.min(dataLength, 65536)];

		if(this.logger.isDebugEnabled())
			this.logger.debug(decodeString("") + dataLength);
			
		// A false result from uploadBegin ends parsing early, leaving parts empty and the boundary
		// null.
		if(myListener != null)
		{
			boolean bUpload = myListener.uploadBegin(ctx);

			if(!bUpload)
			{
				if(this.logger.isDebugEnabled())
					this.logger.debug(decodeString(""));

				return;
			}
		}

		try
		{
			int read;

			// Stops when the declared length has been read or the stream ends early. A full buffer
			// doubles, capped at the declared length: for 200000 it grows 65536, 131072, 200000.
			// The 2L keeps the doubling from overflowing int.
			do
			{
				if(dataRead >= dataLength)
					break;

				if(dataRead == data.length)
					data = Arrays.copyOf(data, (int)Math.min(dataLength, 2L * data.length));

				read = request.getInputStream().read(data, dataRead, 
						data.length - dataRead);

				if(read == -1)
					break;

				dataRead += read;
			} while(read != -1);
		}
		catch(Exception e)
		{
			if(this.logger.isDebugEnabled())
				this.logger.error(decodeString("") + e.getMessage());

			throw new MultipartParseException(decodeString("") + e.getMessage());
		}

		int i;
		StringBuffer boundaryBuffer = new StringBuffer();

		// The boundary is everything before the first CR
		for(i = 0; i < dataRead; i++)
		{
			if(data[i] != 13)
				boundaryBuffer.append((char)data[i]);
			else
				break;
		}

		// Steps past the CR, so the next header read starts at the byte that follows it.
		i++;
		this.boundary = boundaryBuffer.toString();

		if(myListener != null)
		{
			ctx.setBoundary(this.boundary);
			myListener.boundaryParsed(ctx);
		}

		if(this.logger.isDebugEnabled())
			this.logger.debug(decodeString(""));

		boolean done = false;

		// Parsing is skipped when nothing was read or the boundary is blank, for example when the
		// body begins with a CR.
		if(dataRead != 0)
		{
			if(this.boundary != null)
			{
				if(this.boundary.trim().length() == 0)
					done = true;
			}
			else
				done = true;
		}
		else
			done = true;

		UploadedFile uploadedFile = null;

		while(!done)
		{
			// readLine advances this one-element array, which tells the loop where the part's data
			// begins.
			int[] pos = new int[] { i };
			String line = readLine(data, pos);

			uploadedFile = new UploadedFile();

			disposition = line;
			fieldName = extractParam(line, decodeString(""));
			uploadedFile.setFieldName(fieldName);

			if(disposition.indexOf(decodeString("")) != -1)
			{
				fullFilename = extractParam(line, decodeString(""));
				uploadedFile.setFullFilename(fullFilename);
				filename = extractFileName(fullFilename);
				uploadedFile.setFilename(filename);
				contentType = extractContentType(line);
				uploadedFile.setContentType(contentType);
			}

			int contentStart = pos[0];

			uploadedFile.setDataStart(contentStart);

			// The search covers the whole buffer length, not just dataRead. Without a match the
			// returned index is still usable, so only results before contentStart are rejected.
			int contentEnd = findBoundary(data, data.length, contentStart, 
					this.boundary);

			if(contentEnd < contentStart)
				throw new MultipartParseException("Malformed multipart content");

			uploadedFile.setDataEnd(contentEnd);
			uploadedFile.setBytes(data, contentStart, contentEnd);

			// Moves to the byte right after the boundary. If the boundary has 10 bytes and starts
			// at 100, contentEnd is 98 and i becomes 110.
			i = contentEnd + this.boundary.length() + 2;

			if(line.indexOf(decodeString("")) != -1)
			{
				fullFilename = uploadedFile.getFullFilename();

				// A file part with an empty full filename is not added to parts and is not
				// reported to the listener.
				if( (!done) && 
				(fullFilename != null) && 
				(fullFilename.length() > 0) )
				{
					uploadedFile
							.setType(UploadedFile.ITEM_TYPE_FILE);
					addPart(uploadedFile);

					if(upload == null)
					{
						if(this.logger.isDebugEnabled())
							this.logger
									.debug(decodeString("") + 
											uploadedFile.getFilename() + 
											decodeString("")			);
					}
					else
					{
						upload.mapItem(uploadedFile);

						if( (ctx != null) && (myListener != null) )
						{
							ctx.setUploadedFile(uploadedFile);

							done = myListener.fileItemParsed(ctx);

							if(done)
							{
								// An item over the Upload's byte limit is rejected with a message
								// from the context and is never persisted.
								if(upload.maxBytesExceeded(uploadedFile
										.getDataLength()))
								{
									String errorMessage = ctx.getContent(
											decodeString(""), decodeString(""));
									ctx.rejectCurrentItem(errorMessage);
								}
								else
								{
									done = myListener.persistFileItem(ctx);

									// Bytes count toward the Upload total only when
									// persistFileItem reports success.
									if(done)
										upload.incrementBytesWritten(uploadedFile
												.getDataLength());

									if(ctx.getDiscardMemory())
										uploadedFile.discardMemory();
								}
							}
						}
					}

					if(this.logger.isDebugEnabled())
						this.logger.debug(uploadedFile.toString());
				}
			}
			else
			{
				// Form parts are always added, whatever their content, and a listener gets
				// formItemParsed instead of the file callbacks.
				uploadedFile.setType(UploadedFile.ITEM_TYPE_FORM);
				addPart(uploadedFile);

				if(myListener != null)
				{
					ctx.setUploadedFile(uploadedFile);

					myListener.formItemParsed(ctx);
				}
				else if(this.logger.isDebugEnabled())
					this.logger.debug(decodeString("") + 
							uploadedFile.getFieldName() + decodeString("")		);

				if(this.logger.isDebugEnabled())
					this.logger.debug(uploadedFile.toString());
			}

			// A '-' after the boundary marks the closing boundary
			if( (i < data.length) && (data[i] != 45) )
				done = false;
			else
				done = true;
		}

		if(this.logger.isDebugEnabled())
			this.logger.debug(decodeString(""));
	}

	/**
	 * The first value for a name is stored alone. A second turns the entry into an ArrayList
	 * holding both, and later ones are appended, so three fields named alike give a list of three
	 * in parse order.
	 */
	private void addPart(UploadedFile uploadedFile)
	{
		Object oldValue = this.parts.get(uploadedFile.getFieldName());

		if(oldValue != null)
		{
			if(oldValue instanceof UploadedFile)
			{
				ArrayList al = new ArrayList(10);
				al.add(oldValue);
				al.add(uploadedFile);

				this.parts.put(uploadedFile.getFieldName(), al);
			}
			else if(oldValue instanceof ArrayList)
			{
				((ArrayList)oldValue).add(uploadedFile);
			}
		}
		else
			this.parts.put(uploadedFile.getFieldName(), uploadedFile);
	}

	// Reads the part header up to the blank line and moves pos[0] past it
	private String readLine(byte[] data, int[] pos)
	{
		// The header ends at a CR with another CR two bytes later, meaning CR LF CR. If those CRs
		// sit at 40 and 42, the header spans startPos to 39 and pos[0] becomes 44.
		String result = null;
		boolean headerEndFound = false;
		int startPos = pos[0];
		int endPos = 0;

		while(!headerEndFound)
		{
			// Throws when fewer than three bytes remain, so a header with no blank line cannot
			// scan past the buffer.
			if( (pos[0] < 0) || (pos[0] + 2 >= data.length) )
				throw new MultipartParseException("Malformed multipart part header");

			if( (data[pos[0]] == 13) && (data[pos[0] + 2] == 13) )
			{
				endPos = pos[0] - 1;
				pos[0] += 4;
				headerEndFound = true;
			}
			else
				pos[0] += 1;
		}

		int size = endPos - startPos + 1;
		result = new String(data, startPos, size);

		return (result);
	}

	/**
	 * The value starts two characters after the end of the parameter name and stops at the next
	 * occurrence of the closing delimiter literal. An empty string is returned if either search
	 * fails.
	 */
	private String extractParam(String disposition, String param)
	{
		String result = "";
		int index = disposition.indexOf(param + "");

		if(index != -1)
		{
			int stIndex = index + param.length() + 2;
			int endIndex = disposition.indexOf("", stIndex);

			if(endIndex != -1)
				result = disposition.substring(stIndex, endIndex);
		}

		return (result);
	}

	/**
	 * Keeps the text after the last separator found by the first literal, tries the second literal
	 * if the first is absent, and returns the input unchanged if neither appears.
	 */
	private String extractFileName(String fullFilename)
	{
		String result = fullFilename;
		int startIndex = fullFilename.lastIndexOf("");

		if(startIndex == -1)
			startIndex = fullFilename.lastIndexOf("");

		if(startIndex != -1)
			result = fullFilename.substring(startIndex + 1);

		return (result);
	}

	/**
	 * Returns everything from 14 characters past the marker's start to the end of the header, or
	 * an empty string when the marker is absent.
	 */
	private String extractContentType(String disposition)
	{
		String result = "";
		int startIndex = disposition.indexOf(decodeString(""));

		if(startIndex != -1)
			result = disposition.substring(startIndex + 14);

		return (result);
	}

	/**
	 * Matches the boundary byte by byte and resets on any mismatch. A match ending at testPos
	 * gives testPos - boundLen - 1, which is two bytes before the boundary's first byte: a 10-byte
	 * boundary at 100..109 gives 98. With no match, testPos equals length.
	 */
	private int findBoundary(byte[] data, int length, int startPos, 
			String boundary)
	{
		int testPos;
		int matchIndex = 0;
		int boundIndex = 0;
		int boundLen = boundary.length();

		for(testPos = startPos; testPos < length; testPos++)
		{
			byte theByte = data[testPos];

			if(theByte == (byte)boundary.charAt(boundIndex))
			{
				boundIndex++;
				matchIndex++;

				if(matchIndex == boundLen)
					break;
			}
			else
			{
				boundIndex = 0;
				matchIndex = 0;
			}
		}

		return (testPos - boundLen - 1);
	}

	/**
	 * From here the methods forward to the wrapped request, except the parameter lookups further
	 * down.
	 */
	public String getAuthType()
	{
		return (this.wrappedRequest.getAuthType());
	}

	public String getContextPath()
	{
		return (this.wrappedRequest.getContextPath());
	}

	public Cookie[] getCookies()
	{
		return (this.wrappedRequest.getCookies());
	}

	public long getDateHeader(String name)
	{
		return (this.wrappedRequest.getDateHeader(name));
	}

	public String getHeader(String name)
	{
		return (this.wrappedRequest.getHeader(name));
	}

	public Enumeration getHeaderNames()
	{
		return (this.wrappedRequest.getHeaderNames());
	}

	public Enumeration getHeaders(String name)
	{
		return (this.wrappedRequest.getHeaders(name));
	}

	public int getIntHeader(String name)
	{
		return (this.wrappedRequest.getIntHeader(name));
	}

	public String getMethod()
	{
		return (this.wrappedRequest.getMethod());
	}

	public String getPathInfo()
	{
		return (this.wrappedRequest.getPathInfo());
	}

	public String getPathTranslated()
	{
		return (this.wrappedRequest.getPathTranslated());
	}

	public String getQueryString()
	{
		return (this.wrappedRequest.getQueryString());
	}

	public String getRemoteUser()
	{
		return (this.wrappedRequest.getRemoteUser());
	}

	public String getRequestURI()
	{
		return (this.wrappedRequest.getRequestURI());
	}

	public String getRequestedSessionId()
	{
		return (this.wrappedRequest.getRequestedSessionId());
	}

	public String getServletPath()
	{
		return (this.wrappedRequest.getServletPath());
	}

	public HttpSession getSession()
	{
		return (this.wrappedRequest.getSession());
	}

	public HttpSession getSession(boolean b)
	{
		return (this.wrappedRequest.getSession(b));
	}

	public Principal getUserPrincipal()
	{
		return (this.wrappedRequest.getUserPrincipal());
	}

	public boolean isRequestedSessionIdFromCookie()
	{
		return (this.wrappedRequest.isRequestedSessionIdFromCookie());
	}

	public boolean isRequestedSessionIdFromURL()
	{
		return (this.wrappedRequest.isRequestedSessionIdFromURL());
	}

	public boolean isRequestedSessionIdFromUrl()
	{
		return (this.wrappedRequest.isRequestedSessionIdFromUrl());
	}

	public boolean isRequestedSessionIdValid()
	{
		return (this.wrappedRequest.isRequestedSessionIdValid());
	}

	public boolean isUserInRole(String role)
	{
		return (this.wrappedRequest.isUserInRole(role));
	}

	public Object getAttribute(String attributeName)
	{
		return (this.wrappedRequest.getAttribute(attributeName));
	}

	public Enumeration getAttributeNames()
	{
		return (this.wrappedRequest.getAttributeNames());
	}

	public String getCharacterEncoding()
	{
		return (this.wrappedRequest.getCharacterEncoding());
	}

	public int getContentLength()
	{
		return (this.wrappedRequest.getContentLength());
	}

	public String getContentType()
	{
		return (this.wrappedRequest.getContentType());
	}

	/**
	 * When parsing took place, the body bytes have already been read from this stream.
	 */
	public ServletInputStream getInputStream() throws IOException
	{
		return (this.wrappedRequest.getInputStream());
	}

	public Locale getLocale()
	{
		return (this.wrappedRequest.getLocale());
	}

	public Enumeration getLocales()
	{
		return (this.wrappedRequest.getLocales());
	}

	/**
	 * The wrapped request is checked first. A form part is decoded with the platform default
	 * charset, a file part yields its full filename, and repeated names are joined with a
	 * separator literal.
	 */
	public String getParameter(String name)
	{
		String result = this.wrappedRequest.getParameter(name);

		if(result == null)
		{
			Object o = this.parts.get(name);

			if(o == null)
				return (null);

			if(o instanceof UploadedFile)
			{
				UploadedFile uploadedFile = (UploadedFile)o;

				if(uploadedFile.isFormItem())
					return (new String(uploadedFile.getBytes()));

				return (uploadedFile.getFullFilename());
			}

			if(o instanceof ArrayList)
			{
				StringBuffer buffer = new StringBuffer(100);
				ArrayList list = (ArrayList)o;

				for(int i = 0; i < list.size(); i++)
				{
					UploadedFile uploadedFile = (UploadedFile)list.get(i);

					boolean isFormItem = false;

					if(i > 0)
						buffer.append("");

					isFormItem = uploadedFile.isFormItem();

					if(isFormItem)
						buffer.append(new String(uploadedFile.getBytes()));
					else
						buffer.append(uploadedFile.getFullFilename());
				}

				return (buffer.toString());
			}

			return (null);
		}

		return (result);
	}

	/**
	 * Wrapped parameter names come first, then the part keys; a name present in both is listed
	 * twice.
	 */
	public Enumeration getParameterNames()
	{
		Enumeration names = this.wrappedRequest.getParameterNames();
		ArrayList list = new ArrayList();

		while(names.hasMoreElements())
			list.add(names.nextElement());

		Iterator keys = this.parts.keySet().iterator();

		while(keys.hasNext())
			list.add(keys.next());

		return (Collections.enumeration(list));
	}

	/**
	 * Each part gives one entry, in the order it was parsed. Form parts are decoded with the
	 * default charset and file parts contribute their full filename.
	 */
	public String[] getParameterValues(String name)
	{
		String[] result = this.wrappedRequest.getParameterValues(name);

		if(result == null)
		{
			Object o = this.parts.get(name);

			if(o == null)
				return (null);

			if(o instanceof UploadedFile)
			{
				String[] temp = new String[1];
				UploadedFile uploadedFile = (UploadedFile)o;

				if(uploadedFile.isFormItem())
					temp[0] = new String(uploadedFile.getBytes());
				else
					temp[0] = uploadedFile.getFullFilename();

				return (temp);
			}

			if(o instanceof ArrayList)
			{
				ArrayList list = (ArrayList)o;
				String[] temp = new String[list.size()];

				for(int i = 0; i < list.size(); i++)
				{
					UploadedFile uploadedFile = (UploadedFile)list.get(i);

					if(!uploadedFile.isFormItem())
						temp[i] = uploadedFile.getFullFilename();
					else
						temp[i] = new String(uploadedFile.getBytes());
				}

				return (temp);
			}

			return (null);
		}

		return (result);
	}

	public String getProtocol()
	{
		return (this.wrappedRequest.getProtocol());
	}

	public BufferedReader getReader() throws IOException
	{
		return (this.wrappedRequest.getReader());
	}

	public String getRealPath(String path)
	{
		return (this.wrappedRequest.getRealPath(path));
	}

	public String getRemoteAddr()
	{
		return (this.wrappedRequest.getRemoteAddr());
	}

	public String getRemoteHost()
	{
		return (this.wrappedRequest.getRemoteHost());
	}

	public RequestDispatcher getRequestDispatcher(String path)
	{
		return (this.wrappedRequest.getRequestDispatcher(path));
	}

	public String getScheme()
	{
		return (this.wrappedRequest.getScheme());
	}

	public String getServerName()
	{
		return (this.wrappedRequest.getServerName());
	}

	public int getServerPort()
	{
		return (this.wrappedRequest.getServerPort());
	}

	public boolean isSecure()
	{
		return (this.wrappedRequest.isSecure());
	}

	public void removeAttribute(String name)
	{
		this.wrappedRequest.removeAttribute(name);
	}

	public void setAttribute(String name, Object value)
	{
		this.wrappedRequest.setAttribute(name, value);
	}

	public StringBuffer getRequestURL()
	{
		return (this.wrappedRequest.getRequestURL());
	}

	public void setCharacterEncoding(String env) throws UnsupportedEncodingException
	{
		this.wrappedRequest.setCharacterEncoding(env);
	}

	/**
	 * Only the wrapped request's parameters appear here; parsed parts are not added.
	 */
	public Map getParameterMap()
	{
		return (this.wrappedRequest.getParameterMap());
	}

	public int getRemotePort()
	{
		return (this.wrappedRequest.getRemotePort());
	}

	public String getLocalName()
	{
		return (this.wrappedRequest.getLocalName());
	}

	public String getLocalAddr()
	{
		return (this.wrappedRequest.getLocalAddr());
	}

	public int getLocalPort()
	{
		return (this.wrappedRequest.getLocalPort());
	}

	// XOR-decodes a string literal with a repeating five-value key
	private static String decodeString(String s)
	{
		char[] c = s.toCharArray();
		for (int i = 0; i < c.length; i += 1)
		{
			// The key value depends on the index mod 5, so index 7 uses the third value (41). The
			// output has the input's length, and applying the XOR twice restores the input.
			int m = i % 5;
			int offset = (m == 0 ? 74 : (m == 1 ? 83 : (m == 2 ? 41 : (m == 3 ? 114 : 98))));
			c[i] ^= offset;
		}
		return (new String(c));
	}
}
