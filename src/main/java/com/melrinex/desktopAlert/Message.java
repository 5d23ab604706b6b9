package com.melrinex.desktopAlert;

import com.melrinex.base.BaseTag;
import com.melrinex.util.XmlUtil;

/**
 * Contains parameters that define the appearance and behavior of a web alert.
 * Instantiate this class to set message information.
 */
public class Message 
{  
  public final static String VERSION = "";

  public final static String ELEMENT_MESSAGE = "";
  //XML root element. For internal use.
  public final static String ELEMENT_RPC_URL = "";
    //XML RPC URL element. For internal use.
  public final static String ELEMENT_ID = "";
    //XML <code>id</code> element. For internal use.
  public final static String ELEMENT_SENDER = "";
  //XML <code>sender</code> element.
  //For internal use.
  public final static String ELEMENT_SUBJECT = "";
  //XML <code>subject</code> element. For internal use.
  public final static String ELEMENT_MESSAGE_TEXT = "";
  //XML <code>messageText</code> element.
  //For internal use.
  public final static String ELEMENT_DISPLAY_DURATION =
    "";
  //XML <code>displayDuration</code> element. For internal use.
  public final static String ELEMENT_LOCATION = "";
  //XML <code>location</code> element.
  //For internal use.
  public final static String ELEMENT_REFRESH_INTERVAL = "";
  //XML <code>refreshInterval</code> element. For internal use.
  public final static String ELEMENT_TRANSPARENCY = "";
    //XML <code>transparency</code> element.
    //For internal use.
  public final static String ELEMENT_MAIN_ICON = "";
    //XML <code>mainIcon</code> element.
    //For internal use.
  public final static String ELEMENT_SHORTCUT_1 = "";
    //XML first shortcut container element. For internal use.
  public final static String ELEMENT_SHORTCUT_2 = "";
  //XML second shortcut container element. For internal use.
  public final static String ELEMENT_ICON = "";
//XML shortcut <code>icon</code> element.
  //For internal use.
  public final static String ELEMENT_URL = "";
    //XML <code>url</code> element. For internal use.
  public final static String ELEMENT_TARGET = "";
  //XML <code>target</code> element.
  //For internal use.
  public final static String ELEMENT_ONLOAD_EVENT = "";
  //XML <code>onloadEvent</code> element. For internal use.
  public final static String ELEMENT_OVERRIDE_USER_PLACEMENT =
    "";
  //For internal use.

  private String rpcUrl;
    //The URL to which RPC-format data will be sent.
  private String id;
  private String sender;
  private String subject;
  private String messageText;
  private int displayDuration;
  private String location;
  private int refreshInterval;
  private int transparency;
  private String mainIcon;
  private String shortcut1Icon;
  private String shortcut1Url;
  private String shortcut1Target;
  private String shortcut2Icon;
  private String shortcut2Url;
  private String shortcut2Target;
  private String onloadEvent;
  private boolean overrideUserPlacement;
  //Constructor

  /**
  * Instantiates the <code>Message</code> class.
   */
  public Message()
  {
    int count = DesktopAlertTag.toggleCount;
    rpcUrl = null;
    id = null;
    sender = null;
    subject = null;
    messageText = null;
    displayDuration = DesktopAlertTag.DEFAULT_DISPLAY_DURATION;
    location = null;
    refreshInterval = 300;
    transparency = DesktopAlertTag.DEFAULT_TRANSPARENCY;
    mainIcon = null;
    shortcut1Icon = null;
    shortcut1Url = null;
    shortcut1Target = null;
    shortcut2Icon = null;
    shortcut2Url = null;
    shortcut2Target = null;
    onloadEvent = null;
    overrideUserPlacement = false;
    if (BaseTag.toggled)
    {
      count++;
      DesktopAlertTag.toggleCount = count;
    }
  }

  /**
   * Returns XML format data.
   *
   * @return string containing data in XML format
   */
  public String toXML()
  {
    return toXML(true);
  }

  /**
   * Returns XML format data. For internal use.
   *
   * @param xmlHdr if <code>true</code>, includes <code>xml version... </code>
   *   element at top of <code>String</code> returned; if <code>false</code>,
   *   this element will not be included.
   * @return string containing data in XML format
   */
  public String toXML(boolean xmlHdr)
  {
    int count = DesktopAlertTag.toggleCount;
    StringBuffer b = new StringBuffer(512);
    if (xmlHdr)
      XmlUtil.writeXmlHeader(b);
    XmlUtil.writeSimpleContainerElementStart(b, decodeString(""));
    XmlUtil.writeVersion(b, decodeString(""));
    XmlUtil.writeSimpleElement(b, decodeString(""), getRpcUrl());
    XmlUtil.writeSimpleElement(b, decodeString(""), getId());
    XmlUtil.writeSimpleElement(b, decodeString(""), getSender(),
    true);
    XmlUtil.writeSimpleElement(b, decodeString(""), getSubject(),
      true);
    XmlUtil.writeSimpleElement(b, decodeString(""),
      getMessageText(), true);
    XmlUtil.writeSimpleElement(b, decodeString(""),
      getDisplayDuration());
    XmlUtil.writeSimpleElement(b, decodeString(""), getLocation());
    XmlUtil.writeSimpleElement(b, decodeString(""),
    getRefreshInterval());
    XmlUtil.writeSimpleElement(b, decodeString(""),
      getTransparency());
    XmlUtil.writeSimpleElement(b, decodeString(""), getMainIcon(),
      true);
    XmlUtil.writeSimpleContainerElementStart(b, decodeString(""));
    XmlUtil.writeSimpleElement(b, decodeString(""),
      getShortcut1Icon(), true);
    XmlUtil.writeSimpleElement(b, decodeString(""), getShortcut1Url());
    XmlUtil.writeSimpleElement(b, decodeString(""),
      getShortcut1Target());
    XmlUtil.writeSimpleContainerElementEnd(b, decodeString(""));
    XmlUtil.writeSimpleContainerElementStart(b, decodeString(""));
    XmlUtil.writeSimpleElement(b, decodeString(""),
      getShortcut2Icon(), true);
    XmlUtil.writeSimpleElement(b, decodeString(""), getShortcut2Url());
    XmlUtil.writeSimpleElement(b, decodeString(""),
      getShortcut2Target());
    XmlUtil.writeSimpleContainerElementEnd(b, decodeString(""));
    XmlUtil.writeSimpleElement(b, decodeString(""),
      getOnloadEvent(), true);
    XmlUtil.writeSimpleElement(b,
                               decodeString(""),
                               getOverrideUserPlacement());
    XmlUtil.writeSimpleContainerElementEnd(b, decodeString(""));
    String s = b.toString();
    if (count != 0)
      BaseTag.toggled = !BaseTag.toggled;
    return s;
  }

  /**
   * Retrieves the value of the Override User Placement property.
   *
   * @return the Override User Placement property
   */
  public boolean getOverrideUserPlacement()
  {
    return overrideUserPlacement;
  }

  /**
   * Sets the value of the Override User Placement property.
   *
   * @param val the Override User Placement property
   */
  public void setOverrideUserPlacement(boolean val)
  {
    overrideUserPlacement = val;
  }

  /**
   * Retrieves the alert's display duration: the number of seconds that a web
   * alert remains on screen. Default is 7.
   *
   * @return the display duration
   */
  public int getDisplayDuration()
  {
    return displayDuration;
  }

  /**
   * Sets the number of seconds that a Web alert remains on screen.
   *
   * @param newVal the new display duration
   */
  public void setDisplayDuration(int newVal)
  {
    this.displayDuration = newVal;
  }

  /**
   * Retrieves the alert ID.
   *
   * @return the alert's ID
   */
  public String getId()
  {
    return id;
  }

  /**
   * Sets the alert ID value.
   *
   * @param newVal the new alert ID
   */
  public void setId(String newVal)
  {
    this.id = newVal;
  }

  /**
   * Retrieves the location of the web alert. Determines where
   * the web alert will appear on screen.
   *
   * @return the web alert's location
   */
  public String getLocation()
  {
    return location;
  }

  /**
   * Sets the screen location for the web alert.
   *
   * @param newVal the screen location for the web alert
   */
  public void setLocation(String newVal)
  {
    this.location = newVal;
  }

  /**
   * Retrieves the identifier for the main web alert icon.
   *
   * @return the web identifier for the main web alert icon
   */
  public String getMainIcon()
  {
    return mainIcon;
  }

  /**
   * Sets the identifier for the main web alert icon.
   *
   * @param newVal the identifier for the main web alert icon
   */
  public void setMainIcon(String newVal)
  {
    this.mainIcon = newVal;
  }

  /**
   * Retrieves the text of the web alert.
   *
   * @return the text of the web alert
   */
  public String getMessageText()
  {
    return messageText;
  }

  /**
   * Sets the text of the web alert.
   *
   * @param newVal the text of the web alert
   */
  public void setMessageText(String newVal)
  {
    this.messageText = newVal;
  }

  /**
   * Retrieves the number of seconds that Alert! waits before checking for
   * new alerts. Default is 300.
   *
   * @return the refresh interval
   */
  public int getRefreshInterval()
  {
    return refreshInterval;
  }

  /**
   * Sets the number of seconds that Alert! waits before checking for new
   * alerts.
   *
   * @param newVal the refresh interval
   */
  public void setRefreshInterval(int newVal)
  {
    this.refreshInterval = newVal;
  }

  /**
   * Retrieves the RPC URL value.
   *
   * @return the RPC URL
   */
  public String getRpcUrl()
  {
    return rpcUrl;
  }

  /**
   * Sets the RPC URL value.
   *
   * @param newVal the RPC URL
   */
  public void setRpcUrl(String newVal)
  {
    this.rpcUrl = newVal;
  }

  /**
   * Retrieves the sender. The value may be any string, such as a person,
   *   company, organization.
   *
   * @return the sender
   */
  public String getSender()
  {
    return sender;
  }

  /**
   * Sets the sender. The value may be any string, such as a person's full
   * name with e-mail address enclosed in angle brackets, a company, or an
   * organization.
   *
   * @param newVal the sender
   */
  public void setSender(String newVal)
  {
    this.sender = newVal;
  }

  /**
   * Retrieves the URL of the icon in the web alert's shortcut.
   *
   * @return the URL of the shortcut icon
   */
  public String getShortcut1Icon()
  {
    return shortcut1Icon;
  }

  /**
   * Sets the URL of the icon in the web alert's shortcut.
   *
   * @param newVal the URL of the shortcut icon
   */
  public void setShortcut1Icon(String newVal)
  {
    this.shortcut1Icon = newVal;
  }

  /**
   * Retrieves the window target for the web alert's shortcut.
   *
   * @return the window target for the shortcut
   */
  public String getShortcut1Target()
  {
    return shortcut1Target;
  }

  /**
   * Sets the window target for the web alert's shortcut.
   *
   * @param newVal the window target for the shortcut
   */
  public void setShortcut1Target(String newVal)
  {
    this.shortcut1Target = newVal;
  }

  /**
   * Retrieves the URL for the web alert's shortcut.
   *
   * @return the URL of the shortcut
   */
  public String getShortcut1Url()
  {
    return shortcut1Url;
  }

  /**
   * Sets the URL for the web alert's shortcut.
   *
   * @param newVal the URL of the shortcut
   */
  public void setShortcut1Url(String newVal)
  {
    this.shortcut1Url = newVal;
  }

  /**
   * Retrieves the URL of a (second) shortcut link icon.
   *
   * @return shortcut link icon URL
   */
  public String getShortcut2Icon()
  {
    return shortcut2Icon;
  }

  /**
   * Sets the URL of a (second) shortcut link icon.
   *
   * @param newVal the URL for the second shortcut link icon
   */
  public void setShortcut2Icon(String newVal)
  {
    this.shortcut2Icon = newVal;
  }

  /**
   * Retrieves the window target for a second shortcut link.
   *
   * @return window target for a second shortcut link
   */
  public String getShortcut2Target()
  {
    return shortcut2Target;
  }

  /**
   * Sets the window target for a second shortcut link.
   *
   * @param newVal the window target for a second shortcut link
   */
  public void setShortcut2Target(String newVal)
  {
    this.shortcut2Target = newVal;
  }

  /**
   * Retrieves an event handler script to be called when the web alert opens.
   *
   * @return onload window event handler script
   */
  public String getOnloadEvent()
  {
    return onloadEvent;
  }

  /**
   * Sets an event handler script to be called when the web alert opens.
   *
   * @param newVal onload window event handler script
   */
  public void setOnloadEvent(String newVal)
  {
    this.onloadEvent = newVal;
  }

  /**
   * Retrieves the URL of a second shortcut link.
   *
   * @return second shortcut link URL
   */
  public String getShortcut2Url()
  {
    return shortcut2Url;
  }

  /**
   * Sets the URL for a second shortcut link.
   *
   * @param newVal URL for second shortcut link
   */
  public void setShortcut2Url(String newVal)
  {
    this.shortcut2Url = newVal;
  }

  /**
   * Retrieves the subject of the web alert.
   *
   * @return the subject of the web alert
   */
  public String getSubject()
  {
    return subject;
  }

  /**
   * Sets the subject of the web alert. This property may be any string,
   * typically a phrase or sentence describing the web alert.
   *
   * @param newVal the subject of the web alert
   */
  public void setSubject(String newVal)
  {
    this.subject = newVal;
  }

  /**
   * Retrieves the transparency level. Default is 20.
   *
   * @return the transparency level
   */
  public int getTransparency()
  {
    return transparency;
  }

  /**
   * Sets the transparency level for the web alert's background.
   *
   * @param newVal the transparency level for the web alert
   */
  public void setTransparency(int newVal)
  {
    this.transparency = newVal;
  }

private static String decodeString(String str) {
  /*
  * Characters being decoded in place.
  */
  char t[] = str.toCharArray();

  /*
  * The size of the char array.
  */
  int size = t.length;

  /*
  * Alternates between the bounds check and the decoding of one character.
  */
  boolean i = (size <= 1);

  /*
  * Index of the character being decoded.
  */
  int oi = 0;

  while (true)
  {
     if (!i)
     {
        t[oi] = (char) ((int) t[oi] ^ xOp(oi));
        oi++;
        if (size != 0)
           i = !i;
     }
     else if (oi >= size)
     {
        break;
     }
     else
     {
        i = !i;
     }
  }

  return new String(t);
}

private static int xOp(int mod) {
  int o = 0;
  switch( mod % 5 ) {
    case 0: o = 23; break;
    case 1: o = 52; break;
    case 2: o = 99; break;
    case 3: o = 121; break;
    default: o = 47; break;
  }

  return o;
}
}
//final Message class
