/*
 * Serves resources from the classpath for each request. service loads settings and a logger,
 * answers a null URI with a 404 page, wraps the request in a ResourceRequest and passes it to
 * handleResourceRequest. That method can forward script requests to the container when a setting
 * is on. Otherwise it resolves the resource through a lazily cached Class, compares the client's
 * If-Modified-Since value with the resource's last-modified time, and either streams the bytes
 * with a content type or answers 304.
 */
package com.melrinex.base;

import com.melrinex.util.BaseLogging;
import com.melrinex.util.Sniffer;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * This class services all DotJ requests
 */
public class DotJServlet extends HttpServlet {

	/** 
	 * Clean up 
	 */
	public void destroy() {
		super.destroy();
    }
    
	/** 
	 * Initialize the servlet 
	 */
	public void init() throws ServletException {
		super.init();
    }
    
	/**
	 * Service user request 
	 */
	protected void service(HttpServletRequest request, 
		HttpServletResponse response) throws ServletException, IOException {

		// A fresh Settings and logger are built per request, so no settings state is shared
		// between requests.
		Settings settings = new Settings();
		BaseLogging logging = settings.loadSettings(request);
		
		String uri = request.getRequestURI();
		
		if (logging.isDebugEnabled())
			logging.debug(decodeText("") + uri + 
				decodeText(""));
		
		// bad request, send a 404
		if (uri == null) {
			sendNotFound(response, decodeText(""),
				logging);
			return;
		}
		
		// process the user request by parsing the resource
		ResourceRequest resRequest = new ResourceRequest(request);
		
		if (logging.isDebugEnabled())
			logging.debug(decodeText("") + resRequest.getContextPath()
			    + decodeText("") + resRequest.getType() + 
			    decodeText("") + resRequest.getPackage() + decodeText("") + resRequest.getResource());
		
		// handle the resource request
		handleResourceRequest(request, response, resRequest,
			settings, logging);
	}
	
	/**
	 * Get the type of the resource requested
	 */
	private String getResourceType(ResourceRequest resRequest) {
		String ret = null;
		// Theme images are tested before plain images, so a request matching both gets the theme
		// type; when nothing matches, null is returned and the type is later guessed from the file
		// name.
		if (resRequest.isCSSRequest())
			ret = decodeText("");
		else if (resRequest.isThemeImageRequest())
			ret = decodeText("");
		else if (resRequest.isImageRequest())
			ret = decodeText("");
		else if (resRequest.isJavascriptRequest())
			ret = decodeText("");
		return ret;
	}

	/**
	 * Handle resource request
	 */
	public void handleResourceRequest(HttpServletRequest request, 
		HttpServletResponse response, 
		ResourceRequest resRequest, Settings settings,BaseLogging logging) 
		throws IOException, ServletException {
		
		// when the setting is enabled, JavaScript requests are forwarded to the container
		if (settings.getSetting(
			decodeText(""), false)) {
			if (resRequest.isJavascriptRequest()) {
				if (logging.isDebugEnabled())
    				logging.debug(decodeText("") + 
    					resRequest.getResourcePhysicalName());
				// Returning right after the forward keeps this servlet from writing to a response
				// the container now owns.
				request.getRequestDispatcher(resRequest.getResourcePhysicalName()).
					forward(request, response);
				return;
			}
		}

		if (logging.isDebugEnabled())
			logging.debug(decodeText("") + 
				resRequest.getResourcePhysicalName());
		
    	String resourceType = getResourceType(resRequest);
    	
    	// get the URL to the resource
    	URL url = null;
    	// The first call loads the class by a decoded name and keeps it in the static field; later
    	// calls reuse it. getResource resolves the physical name relative to that class, and a
    	// null URL becomes a 404.
    	if (dotJServletClass == null)
    		url = (dotJServletClass = 
    			classForName(decodeText("")))
    			.getResource(resRequest.getResourcePhysicalName());
    	else
    		url = dotJServletClass.getResource(
    			resRequest.getResourcePhysicalName());

    	if (url == null) {
    		sendNotFound(response, resRequest.getResourcePhysicalName(), logging);
    		return;
    	}
    		
		URLConnection connection = null;
		InputStream is = null;
		connection = url.openConnection();

		int fileStatus = 0;

		if (logging.isDebugEnabled()) {
			logging.debug(decodeText("") + 
				resRequest.getIfModifiedSince() + decodeText("") +
				connection.getLastModified() + "");
		}

		// modified since the client's copy
		if (resRequest.getIfModifiedSince() < 	
			connection.getLastModified())
			fileStatus = -1;

		// File has been modified or does not
		// exist in client cache
		if (fileStatus < 0) {

			is = connection.getInputStream();
			try {
				byte[] buf = null;

				// if the mime type is not known yet,
				// guess it from the file name
				if (resourceType == null)
					resourceType = URLConnection.guessContentTypeFromName(
						url.toExternalForm());

				if (logging.isDebugEnabled())
					logging.debug(decodeText("") + resourceType);

				// set the content type
				response.setContentType(resourceType);

				// set the date header
				response.addDateHeader(decodeText(""), 
					connection.getLastModified());

				// default success status is ok
				response.setStatus(HttpServletResponse.SC_OK);

				// Copies in 8192-byte chunks, writing only bytesRead bytes each time, since the
				// last read is usually partial, until read returns -1.
				buf = new byte[8192];

				// write the file to the client
				ServletOutputStream sos = null;
				sos = response.getOutputStream();

				int bytesRead = 0;
				while((bytesRead = is.read(buf)) != -1) {
					sos.write(buf, 0, bytesRead);
				}
				sos.close();
				return;
			} finally {
				// The finally block closes the input stream even when writing to the client
				// throws.
				is.close();
			}
		}

		// File has not modified

		response.setContentType(resourceType);
		response.setStatus(HttpServletResponse.SC_NOT_MODIFIED);
    }

	/**
	 * Send page not found (404)
	 */
	private void sendNotFound(HttpServletResponse response, 
		String resource, BaseLogging logging) throws IOException {

		if (logging.isDebugEnabled())
			logging.debug(decodeText("") + 
				resource + decodeText(""));
    	
    	// Writes a small HTML page whose lines come from decoded strings, with the requested
    	// resource embedded and a version footer taken from Sniffer.
    	response.setStatus(HttpServletResponse.SC_NOT_FOUND);
    	response.setContentType(decodeText(""));
		response.getWriter().println(decodeText(""));
		response.getWriter().println(decodeText(""));
		// Escaping makes characters from the URI such as < or & show as text instead of being read
		// as markup.
		response.getWriter().println(decodeText("") + escapeHtml(resource) + 
			decodeText(""));
		response.getWriter().println(decodeText(""));
		
		Sniffer sniffer = new Sniffer();
		
		response.getWriter().println(decodeText("") + 
			sniffer.getVersion() + decodeText("") + sniffer.getBuildNumber() + 
			decodeText(""));
	}

	/**
	 * Escape the HTML special characters of a text
	 */
	private static String escapeHtml(String text) {
		// Example: a<b&"c" becomes a&lt;b&amp;&quot;c&quot;; a null input returns null rather than
		// an empty string.
		if (text == null)
			return null;
		StringBuffer buf = new StringBuffer(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
				case '&':
					buf.append("&amp;");
					break;
				case '<':
					buf.append("&lt;");
					break;
				case '>':
					buf.append("&gt;");
					break;
				case '"':
					buf.append("&quot;");
					break;
				case '\'':
					buf.append("&#39;");
					break;
				default:
					buf.append(c);
			}
		}
		return buf.toString();
	}

	static Class dotJServletClass;

	/**
	 * Wraps ClassNotFoundException in NoClassDefFoundError with the original cause, so callers
	 * need no checked-exception handling.
	 */
	static Class classForName(String className) {
	    try {
	        return Class.forName(className);
	    } catch (ClassNotFoundException e) {
	        throw (NoClassDefFoundError)
	            new NoClassDefFoundError().initCause(e);
	    }
	}

/**
 * Same XOR scheme as the other classes, with this class's own key.
 */
private static String decodeText(String text) {
	char[] oldChars = text.toCharArray();
	char[] newChars = new char[oldChars.length];
	int[] key = 
		{0x37, 0x47, 0x7b, 0x1d, 0x66};
	
	for(int i=0; i < newChars.length; i++) {
		newChars[i] = (char)(oldChars[i] ^ key[i%5]);
	}
	return new String(newChars);
}
 
}
