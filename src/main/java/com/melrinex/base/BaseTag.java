/*
 * Abstract JSP body-tag base that gives subclasses one shared request, settings access and script
 * output. On doStartTag it records the page context and swaps in a multipart-aware request, taken
 * from FormValidatorTag's cache or from one wrapper stored on the request. That swap triggers
 * browser DHTML detection and settings loading, and the server base URL is then computed. Browser
 * detection, the wrapper, the base URL and the script header are each kept as request attributes,
 * so every tag in one request reuses them. Any method that reads settings needs the request set
 * first, because initSettings throws while it is null.
 */
package com.melrinex.base;

import com.melrinex.form.FormValidatorTag;
import com.melrinex.form.MultipartServletRequest;
import com.melrinex.util.BaseLogging;
import com.melrinex.util.Sniffer;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.Locale;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.BodyTagSupport;

/**
 * Abstract base tag providing request handling, settings access and script output.
 */
public abstract class BaseTag extends BodyTagSupport implements Serializable {
    public static final String TOKEN_DELIM = "";
    
    public static final String DELIMITER = "";
    /**
     * Read once from a system property when the class loads; the writer methods end each emitted
     * line with it.
     */
    public static final String LINE_SEP = System.getProperty(decodeString(""));
    public static final boolean ENCODE_PAGE_STATE = true;

    public static boolean toggled;
    public static boolean toggle;
    public static boolean toggleFlag;
    public static boolean guardToggle;
	
	protected static final String emptyPrefix = "";
	/**
	 * Default build number; the static block below overwrites it only when the resource exists and
	 * holds the key.
	 */
	private static String buildNumber = decodeString("");
	
	private boolean dhtmlSupported = false;
	private Settings settings = null;
	private String name = "";
	private String serverUrl = "";
	protected PageContext currentPageContext = null;
	protected HttpServletRequest request = null;
	protected boolean parseRequests = true;
	
	protected BaseLogging logging = null;

	static {
		// Loads a classpath properties resource once per class load; if the resource is absent, or
		// reading it throws IOException, the build number keeps its default.
		buildNumber = decodeString("");
		
		Properties buildProps = new Properties();
		
		try {
			// getResourceAsStream returns null when the resource is missing, so the whole load is
			// skipped rather than failing.
			InputStream is = BaseTag.class.getResourceAsStream(decodeString(""));
			
			if (is != null) {
				try {
					buildProps.load(is);
					
					buildNumber = buildProps.getProperty(
							decodeString(""),
							buildNumber);
				} finally {
					// Closing in finally releases the stream even when load throws; that
					// IOException is then swallowed by the outer catch.
					is.close();
				}
			}
		} catch (IOException ioe) {
			
		}
	}
	
	public BaseTag() {
		parseRequests = true;
	}
	
	/**
	 * Copies per-request state from another tag so the copy can render without running doStartTag.
	 * request, settings and logging are shared references, not copies. getPageContext returns the
	 * source's currentPageContext, which becomes this tag's inherited pageContext. This copy's own
	 * currentPageContext stays null.
	 */
	protected BaseTag(BaseTag baseTag) {
		this.setPageContext(baseTag.getPageContext());
		this.request = baseTag.request;
		this.dhtmlSupported = baseTag.dhtmlSupported;
		this.settings = baseTag.settings;
		this.setName(baseTag.getName());
		this.serverUrl = baseTag.serverUrl;
		this.parseRequests = baseTag.parseRequests;
		this.logging = baseTag.getLogging();
	}
	
	public static String getTokenDelim() {
		return TOKEN_DELIM;
	}
	
	
	protected BaseLogging getLogging() {
		return(logging);
	}
	
    /**
     * Resets per-use state so a pooled instance starts clean. serverUrl is not cleared, so it
     * keeps the previous value until the next doStartTag recomputes it.
     */
    public void release() {
    	super.release();
    	this.dhtmlSupported = false;
    	this.settings = null;
    	this.name = "";
    	this.currentPageContext = null;
    	this.request = null;
    	this.parseRequests = true;
    	this.logging = null;
    }
	
	
	protected boolean isDhtmlSupported() {
		return dhtmlSupported;
	}
	
	/**
	 * A configured setting wins. Otherwise the name is built from serverUrl, fixed path parts and
	 * getJavascriptLibraryVersion. Before doStartTag serverUrl is still empty, so the default
	 * would lack the host part. Calling this needs a request, since getSetting throws without one.
	 */
	public String getJavascriptLibraryFileName() {
		String fileName = getSetting(decodeString(""), null);
		
		if (fileName == null) {
			fileName = serverUrl + decodeString("") + decodeString("") + decodeString("")
					+ getJavascriptLibraryVersion() + decodeString("");
		}
		
		return fileName;
	}
	
	/**
	 * Builds the block of script include lines: eight lines share the resolved location, and a
	 * ninth points at getJavascriptLibraryFileName. The location is either the configured value or
	 * a default under serverUrl.
	 */
	public String getJavascriptLibraryName() {
		StringBuffer includes = new StringBuffer(8192);
		
		String location = getSetting(
				decodeString(""),
				null);
		
		if (location == null) {
			location = serverUrl + decodeString("") + decodeString("") + decodeString("");
		} else if (location.endsWith("")) {
			// A configured location loses its trailing character
			location = location.substring(0, location.length() - 1);
		}
		
		includes.append(decodeString("") + location + decodeString("") + LINE_SEP);
		
		includes.append(decodeString("") + location + decodeString("") + LINE_SEP);
				
		includes.append(decodeString("") + location + decodeString("") + LINE_SEP);
		
		includes.append(decodeString("") + location + decodeString("") + LINE_SEP);
		
		includes.append(decodeString("") + location + decodeString("") + LINE_SEP);
		
		includes.append(decodeString("") + location + decodeString("") + LINE_SEP);
		
		includes.append(decodeString("") + location + decodeString("") + LINE_SEP);
		
		includes.append(decodeString("") + location + decodeString("") + LINE_SEP);
		
		// The final include has no trailing LINE_SEP; callers such as writeScriptHeader append
		// their own.
		includes.append(decodeString("") + getJavascriptLibraryFileName() + decodeString(""));
		
		return includes.toString();
	}
	
	
	public HttpServletRequest getRequest() {
		return request;
	}
	
	/**
	 * Returns a request that is already multipart unchanged. Otherwise it reuses a wrapper stored
	 * as a request attribute, creating and storing one on the first call, so all tags in a request
	 * share one parse. Any other object stored under that attribute makes the cast throw
	 * ClassCastException.
	 */
	public static  HttpServletRequest getParsedRequest(HttpServletRequest request) {
		if (request instanceof MultipartServletRequest) {
			return request;
		}
		
		MultipartServletRequest mr = (MultipartServletRequest)request
			.getAttribute(decodeString(""));
		
		if (mr == null) {
			mr = new MultipartServletRequest(request);
			
			request.setAttribute(decodeString(""), mr);
		}
		
		return mr;
	}
	
	
	/**
	 * The raw request is stored first, so it stays in effect when parseRequests is false. In that
	 * case neither DHTML detection nor settings loading runs here: dhtmlSupported keeps its value,
	 * and settings load later on the first getSetting call.
	 */
	public void setRequest(HttpServletRequest request) {
		this.request = request;
		
		if (parseRequests) {	
			HttpServletRequest mr = FormValidatorTag.getCachedHttpRequest(request);
			
			if (mr != null) {
				this.request = FormValidatorTag.getCachedHttpRequest(request);
			} else {
				mr = getParsedRequest(request);
				
				this.request = mr != null ? mr : request;
			}
			
			// Must follow the assignment above: detectDhtmlSupport and the initSettings it calls
			// throw if request is null.
			detectDhtmlSupport();
		}
	}
	
	public String getBuildNumber() {
		return(buildNumber);
	}
	
	/**
	 * Formats the license expiry with a fixed pattern, or returns fixed text when License reports
	 * no expiry.
	 */
	public String getExpiresDate() {
		UDate expires = License.getInstance().getExpiry();
		
		return(expires == null ? decodeString("") : expires.getDate(decodeString(""))); 
	}
	
	public String getVersion() {
		return(decodeString(""));
	}
	
	public String getJavascriptLibraryVersion() {
		return decodeString("");
	}
	
	public String getJavascriptLibraryInternalVersion() {
		return decodeString("");
	}
	
	/**
	 * Declared final so subclasses cannot change the outcome. On an invalid license it prints a
	 * message to the page and returns false. An IOException while writing is ignored and false is
	 * still returned. currentPageContext must be set by doStartTag first, or getOut is called on
	 * null.
	 */
	public final boolean checkLicense() {
		if (License.getInstance().isValid()) {
			return(true);
		}
		try {
			currentPageContext.getOut()
				.println(decodeString(""));
		} catch (IOException ioEx) {
		}
		
		return(false);
	}

	/**
	 * The order matters. setRequest runs before resolveScheme because resolveScheme reads a
	 * setting, and that needs this.request. The host, port and context path come from
	 * this.request, the possibly wrapped request, not the local raw one. The finished URL is
	 * stored as a request attribute, so later tags in the same request skip the rebuild.
	 */
	public int doStartTag() throws JspException {
		HttpServletRequest request = (HttpServletRequest)pageContext.getRequest();
		HttpServletResponse response = (HttpServletResponse)pageContext.getResponse();
		
		currentPageContext = pageContext;
		
		setRequest(request);
		
		String url = (String)request.getAttribute(decodeString(""));
		
		if (url == null) {
			StringBuffer buffer = new StringBuffer(50);
			
			buffer.append(resolveScheme(this.request));
			
			buffer.append(decodeString(""));
			
			buffer.append(this.request.getServerName());
			buffer.append("");
			// The port is always appended, including default ports.
			buffer.append(this.request.getServerPort());
					
			String webappDir = this.request.getContextPath();
				
			if (!webappDir.startsWith("")) {
				webappDir = "" + webappDir;
			}

			if (!webappDir.endsWith("")) {
				webappDir += "";
			}
			// serverUrl feeds getJavascriptLibraryFileName and getJavascriptLibraryName, so both
			// depend on doStartTag having run.
			serverUrl = buffer.toString() + webappDir;
			request.setAttribute(decodeString(""), serverUrl);
		} else {
			serverUrl = url;
		}
		
		// EVAL_BODY_BUFFERED makes the container capture the tag body into bodyContent for the
		// subclass to process.
		return (EVAL_BODY_BUFFERED);
	}

	
	/**
	 * Sniffer runs only for the first tag of a request; its Boolean result is cached as a request
	 * attribute and read back by later tags. Ends by loading settings, so setRequest leaves both
	 * ready.
	 */
	protected void detectDhtmlSupport() {
		if (request == null) {
			throw new RuntimeException(
					decodeString("") + this.getClass().getName() + decodeString(""));
		}
		
		Object objRes = null;
		
		objRes = request.getAttribute(decodeString(""));
		
		Boolean isDhtml = null;
		
		if (objRes == null) {
			isDhtml = new Boolean((new Sniffer(request).isDHTMLSupported()));
			
			request.setAttribute(decodeString(""), isDhtml);
		} else {
			isDhtml = (Boolean)objRes;
		}
		
		dhtmlSupported = isDhtml.booleanValue();

		initSettings();
	}

	/**
	 * The Settings object is created once per tag instance, but loadSettings runs on every call.
	 * Its return value replaces logging each time. Every getSetting and getContent overload calls
	 * this, so each lookup reloads settings for the current request.
	 */
	protected void initSettings() {
		if (request == null) {
			throw new RuntimeException(
					decodeString("") + this.getClass().getName() + decodeString(""));
		}

		if (settings == null) {
			settings = new Settings();
		}
		this.logging = settings.loadSettings(request);
	}
	
	/**
	 * Gives callers without a tag instance a fresh Settings for the request on each call; the
	 * logging object it returns is discarded.
	 */
	public static Settings getSettings(HttpServletRequest request) {
		Settings tempSettings = new Settings();
		
		tempSettings.loadSettings(request);
		
		return(tempSettings);
	}
	
	protected PageContext getPageContext() {
		return(currentPageContext);
	}

	/**
	 * Each overload throws RuntimeException when no request has been set. The typed default is
	 * returned as Settings decides when the key is absent.
	 */
	public String getSetting(String setting, String defaultValue) {
		initSettings();

		return settings.getSetting(setting, defaultValue);
	}

	public boolean getSetting(String setting, boolean defaultValue) {
		initSettings();
		
		return settings.getSetting(setting, defaultValue);
	}
	
	public int getSetting(String setting, int defaultValue) {
		initSettings();
		
		return settings.getSetting(setting, defaultValue);
	}

	public double getSetting(String setting, double defaultValue) {
		initSettings();
		
		return settings.getSetting(setting, defaultValue);
	}
	
	public String getContent(String name, String defaultValue, Locale loc) {
		initSettings();
		
		return settings.getContent(name, defaultValue, loc);
	}

	/**
	 * A null name is stored as an empty string, so getName never returns null.
	 */
	public void setName(String name) {
		this.name  = safeString(name);
	}

	public String getName() {
		return name;
	}
	
	public String safeString(String str) {
		return str == null ? "" : str;
	}

	/**
	 * Unlike safeString, a null argument stays null.
	 */
	public String trimString(String str) {
		return str == null ? str : str.trim();
	}
	
	/**
	 * Returns an empty string for null or whitespace-only values, so no attribute is emitted. For
	 * example, key "alt" with value "  " yields "". Blankness is judged on the trimmed value, but
	 * the untrimmed value is appended. One of two quoting forms is chosen by whether the value
	 * contains a double quote.
	 */
	public String getKeyValue(String key, String value) {
		String finalValue = null;
		
		if ((null == value) || ((finalValue = value.trim()).length() == 0)) {
			return "";
		}
		
		// The size is only an initial capacity sized from the trimmed value; StringBuffer grows if
		// the untrimmed value is longer.
		StringBuffer keyValue = new StringBuffer(key.length() + finalValue.length() + 10);
		
		keyValue.append(" ");
		keyValue.append(key);
		
		if (value.indexOf('"') >= 0) {
			keyValue.append(decodeString(""));
			keyValue.append(value);
			keyValue.append("");
		} else {
			keyValue.append(decodeString(""));
			keyValue.append(value);
			keyValue.append("");
		}
		
		return keyValue.toString();
	}
	
	
	/**
	 * Same blank check as getKeyValue, but it always uses one quoting form whatever the value
	 * contains.
	 */
	public String getSimpleKeyValue(String key, String value) {
		if ((null == value) || (value.trim().length() == 0)) {
			return "";
		}

		return " " + key + decodeString("") + value + "";
	}
	
	/**
	 * Appends in place and adds nothing for null or blank values. buildAttributesWithSource and
	 * writeIeCompatScript rely on this to drop unset attributes.
	 */
	public void getSimpleKeyValue(StringBuffer buffer, 
			String key, 
			String value) {
		if ((null == value) || (value.trim().length() == 0)) {
			return;
		}

		buffer.append(" ");
		buffer.append(key);
		buffer.append(decodeString(""));
		buffer.append(value);
		buffer.append("");
	}
	
	/**
	 * Acts as a once-per-request guard. The first caller sees no attribute, stores a Boolean and
	 * gets false; every later call with the same name in that request gets true.
	 */
	protected boolean markAttribute(String name) {
		if (request == null) {
			throw new RuntimeException(
					decodeString("") + this.getClass().getName() + decodeString(""));
		}
		
		Object objRes = null;
		
		objRes = request.getAttribute(name);
		
		if (objRes != null) {
			return true;
		} else {
			request.setAttribute(name, new Boolean(true));
			
			return false;
		}
	}

	/**
	 * Guarded by markAttribute, so the whole header is written once per request no matter how many
	 * tags call it. Steps run in order: IE compatibility markup, library includes, common scripts,
	 * an optional diagnostics block, configured values and localized content, library file and
	 * version references, browser scripts, then the footer.
	 */
	protected void writeScriptHeader(StringBuffer writer, Locale loc) {
		if (markAttribute(decodeString(""))) {
			return;
		}
		
		writer.append(LINE_SEP);

		writeIeCompatScript(writer, decodeString(""));
		writer.append(decodeString(""));
		writer.append(LINE_SEP);
		writer.append(getJavascriptLibraryName() + LINE_SEP);
		
		writeCommonScripts(writer);
		
		// The diagnostics block is written unless a boolean setting turns it off. Servlet
		// container details are added only when doStartTag has set currentPageContext.
		if (getSetting(decodeString(""), true)) {
			writer.append(decodeString("") + LINE_SEP);
			writer.append(decodeString("") + getVersion() + LINE_SEP);
			writer.append(decodeString("") + getBuildNumber() + LINE_SEP);
			writer.append(decodeString("") + LINE_SEP);
			
			if (currentPageContext != null) {
				writer.append(decodeString("") + currentPageContext.getServletContext().getServerInfo());
				writer.append(decodeString("") + currentPageContext.getServletContext().getMajorVersion() + ""
						+ currentPageContext.getServletContext().getMinorVersion() + LINE_SEP);
			}
			writer.append(decodeString("") + System.getProperty(decodeString("")) + LINE_SEP);
			writer.append(decodeString("") + System.getProperty(decodeString("")) + LINE_SEP);
			writer.append(decodeString("") + System.getProperty(decodeString("")) + LINE_SEP);
			writer.append(decodeString("") + System.getProperty(decodeString("")) + LINE_SEP);
			writer.append(decodeString("") + System.getProperty(decodeString("")) + decodeString("")
					+ System.getProperty(decodeString("")) + LINE_SEP);
		}
		
		writer.append(decodeString("") + LINE_SEP);
		
		writer.append(decodeString("") + SerializedProperties.PAIR_DELIMITER + decodeString("") + LINE_SEP);
		
		writer.append(decodeString("") + LINE_SEP);
		writer.append(decodeString("") + LINE_SEP);
		writer.append(decodeString("") + Resources.getFQImageFile(request, decodeString("")) + decodeString("")
				+ LINE_SEP);
		
		writer.append(decodeString("") + getSetting(decodeString(""), decodeString("")) + decodeString("")
				+ LINE_SEP);
		
		writer.append(decodeString("") + getSetting(decodeString(""), decodeString("")) + decodeString("")
				+ LINE_SEP);
		
		writer.append(decodeString("") + getSetting(decodeString(""), true) + "" + LINE_SEP);
		
		writer.append(decodeString("") + getSetting(decodeString(""), decodeString("")) + decodeString("")
				+ LINE_SEP);
		
		// Localized text uses the loc passed in, which writeHeader takes from getLocale.
		writer.append(decodeString("") + getContent(decodeString(""), decodeString(""), loc) + decodeString("")
				+ LINE_SEP);
		
		writer.append(decodeString("") + LINE_SEP);
		writer.append(decodeString("") + LINE_SEP);
		writer.append(decodeString("") + LINE_SEP);
		writer.append(decodeString("") + LINE_SEP);
		
		writer.append(decodeString("") + getSetting(decodeString(""), decodeString("")) + "" + LINE_SEP);
		
		writer.append(decodeString("") + getSetting(decodeString(""), decodeString("")) + "" + LINE_SEP);
		
		writer.append(decodeString("") + getSetting(decodeString(""), "") + "" + LINE_SEP);
		
		writer.append(decodeString("") + getSetting(decodeString(""), decodeString("")) + decodeString("")
				+ LINE_SEP);
		
		writer.append(decodeString("") + getSetting(decodeString(""), decodeString("")) + decodeString("")
				+ LINE_SEP);
		
		writer.append(decodeString("") + getSetting(decodeString(""), decodeString("")) + decodeString("")
				+ LINE_SEP);
		
		writer.append(decodeString("") + getSetting(decodeString(""), decodeString("")) + decodeString("")
				+ LINE_SEP);
		
		writer.append(decodeString("") + LINE_SEP);
		
		writer.append(decodeString("") + getJavascriptLibraryFileName() + decodeString("") + LINE_SEP);
		
		writer.append(decodeString("") + getJavascriptLibraryInternalVersion() + decodeString("") + LINE_SEP);
		
		writer.append(decodeString("") + getJavascriptLibraryFileName() + decodeString("")
				+ getJavascriptLibraryInternalVersion() + decodeString("") + LINE_SEP);
		
		// writeBrowserScripts runs only after the settings lines, keeping its output after the
		// configuration in the page.
		writeBrowserScripts(writer);
		
		writeFooter(writer);
	}
	
	/**
	 * Subclasses can override getLocale to change the locale used for header content; the base
	 * uses the JVM default.
	 */
	protected void writeHeader(StringBuffer writer) {
		writeScriptHeader(writer, getLocale());
	}
	
	public Locale getLocale() {
		return(Locale.getDefault());
	}
		
	/**
	 * Falls back to the page context's own request when this.request is unset. Without a page
	 * context, writeResizeOnLoads stays false and the conditional lines are skipped. For example,
	 * a browser reporting JavaScript 1.3 and not IE 5 or later also gets false.
	 */
	private void writeBrowserScripts(StringBuffer writer) {
		boolean writeResizeOnLoads = false;
		
		if (currentPageContext != null) {
			HttpServletRequest sniffedRequest = this.request;
			
			if (this.request == null) {
				sniffedRequest = (HttpServletRequest)currentPageContext.getRequest();
			}
			
			Sniffer sniffer = new Sniffer(sniffedRequest);
			
			writeResizeOnLoads = sniffer.getJavascriptVersion() >= 1.4 || 
				sniffer.isIE5Up();
		}
		
		writer.append(decodeString("") + LINE_SEP);
		
		writer.append(decodeString("") + LINE_SEP);
		
		if (writeResizeOnLoads) {
			writer.append(decodeString("") + LINE_SEP);
		}
		
		writer.append(decodeString("") + LINE_SEP);
		
		writer.append(decodeString("") + LINE_SEP);
		
		writer.append(decodeString("") + LINE_SEP);
		
		writer.append(decodeString("") + LINE_SEP);
		
		if (writeResizeOnLoads) {
			writer.append(decodeString("") + LINE_SEP);
			
			writer.append(decodeString("") + LINE_SEP);
			
			writer.append(decodeString("") + LINE_SEP);
			
			writer.append(decodeString("") + LINE_SEP);
		}
		
		writer.append(decodeString("") + LINE_SEP);
		
		writer.append("" + LINE_SEP);
	}
	
	/**
	 * Protected hook for subclasses to add scripts; the base version appends three lines.
	 */
	protected void writeCommonScripts(StringBuffer writer) {
		writer.append("" + LINE_SEP);
		
		writer.append(decodeString("") + LINE_SEP);
		
		writer.append(decodeString("") + LINE_SEP);
	}
	
	protected void writeFooter(StringBuffer buffer) {
		buffer.append(decodeString("")).append(LINE_SEP);
		
		buffer.append(decodeString("")).append(LINE_SEP);
	}
	
	/**
	 * Built from the tag name, passed through Util.replace, plus the absolute hash code. Two
	 * instances with the same name get different IDs only when their hash codes differ.
	 */
	protected String generateId(BaseTag obj) {
		return decodeString("") + Util.replace(obj.getName(), "", "") + "" + Math.abs(obj.hashCode());
	}
	
	/**
	 * Concatenates the signed hash code and the current milliseconds. The same object called twice
	 * within one millisecond gets the same ID.
	 */
	protected String generateTimestampId(BaseTag obj) {
		return decodeString("") + obj.hashCode() + System.currentTimeMillis();
	}
	
	/**
	 * Keeps the millisecond digits after the seventh; a 13-digit value leaves the last six. The
	 * result depends only on the clock and repeats every million milliseconds.
	 */
	protected String generateShortId(BaseTag obj) {
		String timeMillis = "" + System.currentTimeMillis();
		
		return decodeString("") + timeMillis.substring(7);
	}
	
	/**
	 * Passing a null source means getSimpleKeyValue omits that attribute.
	 */
	protected String buildAttributes(String altText, 
			String border,
			int align) {
		return buildAttributesWithSource(null, altText, border, align);
	}
	
	/**
	 * The image URL is resolved against the current request, so request must be set. align is
	 * converted to text and so is never blank; it is always emitted. Null or blank altText, border
	 * and source are left out.
	 */
	protected String buildAttributesWithSource(String source, 
			String altText, 
			String border,
			int align) {
		StringBuffer buffer = new StringBuffer(128);
		
		String baseImageUrl = Resources.getFQImageFile(request, decodeString(""));
		
		buffer.append("").append(decodeString(""));
		
		getSimpleKeyValue(buffer, decodeString(""), baseImageUrl);
		getSimpleKeyValue(buffer, decodeString(""), altText);
		getSimpleKeyValue(buffer, decodeString(""), border);
		getSimpleKeyValue(buffer, decodeString(""), align + "");
		getSimpleKeyValue(buffer, decodeString(""), source);
		getSimpleKeyValue(buffer, decodeString(""), "");
		
		buffer.append("");
		
		return buffer.toString();
	}
	
	/**
	 * A boolean setting, default false, forces a fixed scheme. Otherwise the request's own scheme
	 * is used, so a request behind a proxy keeps whatever scheme the container reports.
	 */
	protected String resolveScheme(HttpServletRequest req) {
		boolean secure = getSetting(decodeString(""), false);
		
		return(secure ? decodeString("") : req.getScheme());
	}
	
	/**
	 * Writes markup only for IE 4 through IE 6, where isIE4Up is true and isIE7Up is false; all
	 * other browsers get nothing.
	 */
	protected void writeIeCompatScript(StringBuffer buffer, String idPrefix) {
		Sniffer sniffer = new Sniffer(request);
		
		if ((sniffer.isIE4Up()) && (!sniffer.isIE7Up())) {
			buffer.append(decodeString(""));
			
			getSimpleKeyValue(buffer, decodeString(""), idPrefix + decodeString(""));
			
			getSimpleKeyValue(buffer, decodeString(""), decodeString(""));
			getSimpleKeyValue(buffer, decodeString(""), "");
			getSimpleKeyValue(buffer, decodeString(""),	decodeString(""));
			
			buffer.append(decodeString(""));
			buffer.append(LINE_SEP);
		}
	}
	
	// Reverses the string obfuscation: each character is XORed with a repeating
	// five-value key; the first character is processed before the length is checked.
	private static String decodeString(String s) {
		char[] chars = s.toCharArray();
		int length = chars.length;
		int i = 0;
		
		do {
			int key;
			// The key cycles with the index: index 5 reuses the key of index 0, index 6 that of
			// index 1, and so on.
			switch (i % 5) {
				case 0:
					key = 35;
					break;
				case 1:
					key = 92;
					break;
				case 2:
					key = 111;
					break;
				case 3:
					key = 38;
					break;
				default:
					key = 62;
					break;
			}
			// XOR with the same key twice restores a character, so running this routine on its own
			// output gives back the input.
			chars[i] = (char) (chars[i] ^ key);
			i++;
		} while (i < length);
		
		return new String(chars);
	}
	
}
