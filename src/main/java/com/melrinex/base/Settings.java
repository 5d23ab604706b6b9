package com.melrinex.base;

import com.melrinex.util.BaseLogging;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.Locale;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;

/** Container for all tag settings. Also maintains the content resources for localization. */
public class Settings implements Serializable
{
	/** Configuration file holding all tag settings */
	public static final String CONFIG_FILE							= "";
	
	public static final String SETTING_DO_LOGGING								= "";
	public static final String SETTING_SHOW_RUNTIME_INFO						= "";

	public static final String SETTING_MISC_FORCESSL							= "";
	public static final String SETTING_MISC_JAVASCRIPT_LIBRARY_ABSOLUTEURL	= "";
	public static final String SETTING_MISC_JAVASCRIPT_LIBRARY_YUI_BASEDIRECTORYURL= "";
	public static final String SETTING_MISC_RESOURCES_IMAGES_ON_DISK			= "";
	public static final String SETTING_MISC_RESOURCES_ON_DISK					= "";
	
	public static final String SETTING_DESKTOPALERT_CLOSE_TITLE				= "";
	
	public static final String SETTING_EMAIL_MAILSERVER						= "";
	
	public static final String SETTING_UPLOAD_MESSAGES_ERROR_MAXBYTES_EXCEEDED	= "";
	public static final String SETTING_UPLOAD_MESSAGES_ERROR_INVALID_CONTENTTYPE	= "";
	
	public static final String SETTING_FILE_UPLOAD_LISTENER_MESSAGES_ERROR_GENERAL					= "";
	public static final String SETTING_FILE_UPLOAD_LISTENER_MESSAGES_ERROR_FATAL					= "";
	public static final String SETTING_FILE_UPLOAD_LISTENER_MESSAGES_ERROR_FATAL_DETAILS		= "";
	public static final String SETTING_FILE_UPLOAD_LISTENER_MESSAGES_ERROR_FILE_EXISTS			= "";
	public static final String SETTING_FILE_UPLOAD_LISTENER_MESSAGES_ERROR_FILE_EXISTS_NOOVERWRITE= "";
	public static final String SETTING_FILE_UPLOAD_LISTENER_MESSAGES_ERROR_FILE_EXISTS_NOOVERWRITEGRANTED= "";
	public static final String SETTING_FILE_UPLOAD_LISTENER_MESSAGES_ERROR_FILE_EXISTS_NOPERMISSION		= "";

	public static final String SETTING_GRID_CURRENTROW_BORDERCOLOR			= "";
	public static final String SETTING_GRID_CURRENTROW_BORDERWIDTH			= "";
	public static final String SETTING_GRID_CURRENTROW_BORDERSTYLE			= "";
	public static final String SETTING_GRID_SORT_BEHAVIOR						= "";
	public static final String SETTING_GRID_SORTICON_ASCENDING_TITLE			= "";
	public static final String SETTING_GRID_SORTICON_DESCENDING_TITLE			= "";
	public static final String SETTING_GRID_HEADER_SORT_TIP					= "";
	public static final String SETTING_GRID_PAGER_LAST_TEXT					= "";
	public static final String SETTING_GRID_PAGER_FIRST_TEXT					= "";
	public static final String SETTING_GRID_PAGER_PREVIOUS_TEXT				= "";
	public static final String SETTING_GRID_PAGER_NEXT_TEXT					= "";
	public static final String SETTING_GRID_PAGER_PAGE_SUMMARY_TEXT			= "";
	public static final String SETTING_GRID_COMMANDS_UPDATE_TEXT				= "";
	public static final String SETTING_GRID_COMMANDS_CANCEL_TEXT				= "";
	public static final String SETTING_GRID_MESSAGES_ERROR_ACTION_UPDATE	= "";
	public static final String SETTING_GRID_MESSAGES_NO_ROW_SELECTED		= "";
	public static final String SETTING_GRID_MESSAGES_MAXROWS_SELECTED		= "";
	public static final String SETTING_GRID_MESSAGES_ROW_NOT_SELECTABLE		= "";
	public static final String SETTING_GRID_MINROWSSELECTED_LEGACY_MODE		= "";
	public static final String SETTING_GRID_ACTIONBAR_SHOW_IF_EMPTY			= "";	
	public static final String SETTING_GRID_ROW_SELECTION_METAPHOR				= "";	
	public static final String SETTING_GRID_HEADER_SELECTALL_TITLE				= "";	
	public static final String SETTING_GRID_CSV_SHOW_HIDDEN_COLUMNS			= "";	
	public static final String SETTING_GRID_BYPASS_FORM_VALIDATION				= "";	

	public static final String SETTING_ALERT_BEHAVIOUR							= "";
	public static final String SETTING_ALERT_BEHAVIOUR_VALIDATEONCHANGE			= "";

	public static final String SETTING_TOOLTIP_STYLE							= "";
	public static final String SETTING_TOOLTIP_ALIGNMENT						= "";

	public static final String SETTING_FIELDVALIDATOR_ERRORCOLOR				= "";
	public static final String SETTING_FIELDVALIDATOR_ERROR_CHANGEFIELDCLASSNAME	= "";
	public static final String SETTING_FIELDVALIDATOR_MOVABLE				= "";
	public static final String SETTING_FIELDVALIDATOR_ALIGNMENT				= "";

	public static final String SETTING_FIELDVALIDATOR_MESSAGES_ERROR_MINLENGTH	= "";

	public static final String SETTING_INPUT_BGCOLOR_OFF					= "";
	public static final String SETTING_INPUT_BGCOLOR_ON					= "";
	public static final String SETTING_INPUT_WRITE_DATE_FORMAT				= "";
	public static final String SETTING_CURRENCY_POSITIVE_COLOR				= "";
	public static final String SETTING_CURRENCY_NEGATIVE_COLOR				= "";
	
	// Database connection settings
	public static final String SETTING_SQL_DATABASE_DRIVER					= "";
	public static final String SETTING_SQL_DATABASE_URI						= "";
	public static final String SETTING_SQL_DATABASE_USERID					= "";
	public static final String SETTING_SQL_DATABASE_PASSWORD				= "";
	
	// Key database connection settings
	public static final String SETTING_SQL_KEY_DATABASE_DRIVER				= "";
	public static final String SETTING_SQL_KEY_DATABASE_URI					= "";
	public static final String SETTING_SQL_KEY_DATABASE_USERID				= "";
	public static final String SETTING_SQL_KEY_DATABASE_PASSWORD 			= "";
	
	public static final String SETTING_DIALOGBOX_CELLPADDING				= "";
	public static final String SETTING_DIALOGBOX_CELLSPACING				= "";
	public static final String SETTING_DIALOGBOX_TITLEBAR_ALIGNMENT		=  "";
	public static final String SETTING_DIALOGBOX_MOVABLE_SHOWGHOST			= "";
	public static final String SETTING_DIALOGBOX_MOVABLE_SHOWGHOST_WIDTH	= "";			
	public static final String SETTING_DIALOGBOX_MOVABLE_SHOWGHOST_TYPE		= "";			
	public static final String SETTING_DIALOGBOX_MOVABLE_SHOWGHOST_COLOR	= "";
	public static final String SETTING_DIALOGBOX_SLIDE_ENABLED				= "";
	public static final String SETTING_DIALOGBOX_SLIDE_INTERVAL				= "";
	public static final String SETTING_DIALOGBOX_SLIDE_NUM_INTERVALS			= "";
	
	public static final String SETTING_SHOWSOURCE_HTMLCOMMENT_COLOR			= "";
	public static final String SETTING_SHOWSOURCE_JAVACOMMENT_COLOR			= "";
	public static final String SETTING_SHOWSOURCE_DIRECTIVE_COLOR			= "";
	public static final String SETTING_SHOWSOURCE_SCRIPTLET_COLOR			= "";
	public static final String SETTING_SHOWSOURCE_HTMLTAG_COLOR				= "";
	public static final String SETTING_SHOWSOURCE_JSPOBJECTS_COLOR			= "";
	
	public static final String SETTING_SLIDESHOW_PREVIOUS_TITLE			= "";
	public static final String SETTING_SLIDESHOW_PREVIOUS_TITLE_OFF		= "";
	public static final String SETTING_SLIDESHOW_NEXT_TITLE					= "";
	public static final String SETTING_SLIDESHOW_NEXT_TITLE_OFF			= "";
	public static final String SETTING_SLIDESHOW_PAGER_SEPARATOR			= "";

	public static final String SETTING_CALENDAR_PREVIOUS_MONTH_TITLE	= "";
	public static final String SETTING_CALENDAR_NEXT_MONTH_TITLE		= "";
	public static final String SETTING_CALENDAR_PREVIOUS_YEAR_TITLE	= "";
	public static final String SETTING_CALENDAR_NEXT_YEAR_TITLE		= "";
	public static final String SETTING_CALENDAR_LABEL_TODAY			= "";
	public static final String SETTING_CALENDAR_LABEL_CLEAR			= "";
	public static final String SETTING_CALENDAR_LABEL_CANCEL			= "";
	public static final String SETTING_CALENDAR_LABEL_SUNDAY			= "";
	public static final String SETTING_CALENDAR_LABEL_MONDAY			= "";
	public static final String SETTING_CALENDAR_LABEL_TUESDAY			= "";
	public static final String SETTING_CALENDAR_LABEL_WEDNESDAY		= "";
	public static final String SETTING_CALENDAR_LABEL_THURSDAY			= "";
	public static final String SETTING_CALENDAR_LABEL_FRIDAY			= "";
	public static final String SETTING_CALENDAR_LABEL_SATURDAY		= "";
	
	public static final String SETTING_SCHEDULE_PREVIOUS_MONTH_TITLE	= "";
	public static final String SETTING_SCHEDULE_NEXT_MONTH_TITLE		= "";
	public static final String SETTING_SCHEDULE_PREVIOUS_YEAR_TITLE	= "";
	public static final String SETTING_SCHEDULE_NEXT_YEAR_TITLE		= "";
	public static final String SETTING_SCHEDULE_LABEL_TODAY			= "";
	public static final String SETTING_SCHEDULE_LABEL_SUNDAY			= "";
	public static final String SETTING_SCHEDULE_LABEL_MONDAY			= "";
	public static final String SETTING_SCHEDULE_LABEL_TUESDAY			= "";
	public static final String SETTING_SCHEDULE_LABEL_WEDNESDAY		= "";
	public static final String SETTING_SCHEDULE_LABEL_THURSDAY		= "";
	public static final String SETTING_SCHEDULE_LABEL_FRIDAY			= "";
	public static final String SETTING_SCHEDULE_LABEL_SATURDAY		= "";
		
	/** Tag Settings as key-value pairs */ 
  	private Properties properties = null;
	/** Content resources for item localization */
	private ContentResources contentResources = null;
	
	/** 
	 *	Returns all the Settings as a Properties object.
	 *
	 *	@return	Settings as key-value pairs
	 */
	public Properties getProperties()
	{
		return this.properties;
	}
	
	/**	
	 * Loads the Settings from the configuration resource. In case the Settings have already been 
	 * initialized (i.e. they are present within the given request as an attribute), they can be 
	 * retrieved directly. In addition, the ContentResources bundle is loaded as well.
	 * 
	 * @param request HttpServletRequest containing the Settings and the ContentResources; may be null,
	 *                in which case nothing is read from or stored in the request
	 * @return        BaseLogging instance; in case the configuration cannot be loaded, a dummy 
	 *                logging instance will be returned
	 */
	protected BaseLogging loadSettings(HttpServletRequest request) 
	{
		BaseLogging result = null;
		
		if (request != null)
		{
			// Check if we already loaded the Settings
			this.properties = (Properties)request.getAttribute(decodeString(""));	
		}
		
		// In case we didn't find the Settings in the request, load the configuration from the file
		if (this.properties == null)
		{
			this.properties = new Properties();
			
			try
			{
				// Open the resource that holds the Settings to obtain access to an InputStream
				InputStream configFileStream = this.getClass().getResourceAsStream(decodeString(""));
				if (configFileStream == null)
				{
	  				// Couldn't load configuration, so create a dummy logging instance
					System.out.println(decodeString(""));
					System.err.println(decodeString(""));
					result = new BaseLogging();
				}
				else
				{
	  				// Fill the properties object
					try
					{
						this.properties.load(configFileStream);
					}
					finally
					{
						configFileStream.close();
					}
					// Create the logging instance and return it
					result = BaseLogging.getLogging(request, this);
				}

				// Make sure the Settings are stored as an attribute within the request. If not, the Settings
				// will be loaded from the configuration file again  
				if (request != null) 
				{
					request.setAttribute(decodeString(""), this.properties);
				}
			}
			catch (IOException ioe)
			{
	  			// Couldn't log anything, so create a dummy logging instance
				System.out.println(decodeString(""));
				System.err.println(decodeString(""));
				result = new BaseLogging();
			}
		}
		else
		{
			// We found the Settings in the request; create the logging instance and return it
			result = BaseLogging.getLogging(request, this);
		}
		
		// Check if the ContentResources are already stored in the request 
		if (request != null)
		{
			this.contentResources = ContentResources.fromRequest(request);
		}

		if (this.contentResources == null)
		{
			this.contentResources = new ContentResources();
			// Load the correct resource bundle
			boolean bundleLoaded = this.contentResources.loadBundle(Locale.getDefault());
			if ((request != null) && (bundleLoaded == true))
			{
				ContentResources.storeInRequest(request, this.contentResources);
			}
		}
		
		return result;
	}
	
	/**	Returns the item with the given key from the ContentResources, localized for any given locale */
	public String getContent(String itemKey, String defaultValue, Locale locale)
	{
		return this.contentResources.getLocalizedString(itemKey, defaultValue, locale);
	}	
	
	/**
	 * Retrieves the Setting with the given name from the {@link Properties} object. In case the given key
	 * is not present within the Settings registry, the default value will be returned.
	 * 
	 * @param settingName Name (key) of the Setting
	 * @param defaultValue A default value for the case that the Setting cannot be found
	 * @return String containing the value of the Setting (or default if name is not stored in the Setting registry)
	 */
	public String getSetting(String settingName, String defaultValue)
	{
		return this.properties == null ? defaultValue : this.properties.getProperty(settingName, defaultValue);
	}	
	

	/**
	 * Retrieves the Setting with the given name and returns it as a boolean.
	 * 
	 * @param settingName Name (key) of the Setting
	 * @param defaultValue Default value to return in case the Setting was not present within the {@link Properties} object
	 * @return boolean containing the value of the Setting; may be defaultValue in case the Setting could not be retrieved
	 */
	public boolean getSetting(String settingName, boolean defaultValue)
	{
    	return Util.parseBoolean(getSetting(settingName, "" + defaultValue), defaultValue);
	}
	
	/**
	 * Retrieves the Setting with the given name and returns it as an integer.
	 * 
	 * @param settingName Name (key) of the Setting
	 * @param defaultValue Default value to return in case the Setting was not present within the {@link Properties} object
	 * @return int containing the value of the Setting; may be defaultValue in case the Setting could not be retrieved
	 */
	public int getSetting(String settingName, int defaultValue)
	{
    	return Util.parseInt(getSetting(settingName, "" + defaultValue), defaultValue);
	}	
	
	/**
	 * Retrieves the Setting with the given name and returns it as a double.
	 * 
	 * @param settingName Name (key) of the Setting
	 * @param defaultValue Default value to return in case the Setting was not present within the {@link Properties} object
	 * @return double containing the value of the Setting; may be defaultValue in case the Setting could not be retrieved
	 */
	public double getSetting(String settingName, double  defaultValue)
	{
    	return Util.parseDouble(getSetting(settingName, "" + defaultValue), defaultValue);
	}
	
	/**	Decodes the given string using a character pattern */
	private static String decodeString(String value)
	{
		char[] chars = value.toCharArray();	
		int len = chars.length;
		int i = 0;
		// Each character is XORed with a value chosen by its position modulo 5
		do
		{
			int pattern;
			switch (i % 5)
			{
				case 0:
					pattern = 29;
					break;
				case 1:
					pattern = 60;
					break;
				case 2:
					pattern = 44;
					break;
				case 3:
					pattern = 123;
					break;
				default:
					pattern = 58;
					break;
			}
			chars[i] = (char)(chars[i] ^ pattern);
			i++;
		}
		while (i < len);
		return new String(chars);
	}
}
