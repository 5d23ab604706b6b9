/*
 * Represents a tab-container command posted from the client: which container it targets and which
 * tab should be selected. handleCommand derives a stamp with computeStamp and reads the event
 * parameter suffixed with stamp - 1 to find the command name. processCommand then reads several
 * more stamped parameters holding serialized properties and fills selectedTabName and
 * tabContainerName, with later sources overriding earlier ones. getSerializedValue writes both
 * names back after the base class's serialized value. processCommand also flips the shared static
 * TabTag.toggleFlag when BaseTag.toggled is set.
 */
package com.melrinex.tabs;

import com.melrinex.base.BaseTag;
import com.melrinex.base.CommandEventArgs;
import com.melrinex.base.SerializedProperties;
import com.melrinex.io.Codecs;
import com.melrinex.tabs.interfaces.ITabContainerCommandEventArgs;
import com.melrinex.util.BaseLogging;

import javax.servlet.http.HttpServletRequest;

/**
* The TabContainerCommandEventArgs class is used to process Select Tab commands 
* from a client window.
*/
public final class TabContainerCommandEventArgs extends CommandEventArgs 
    implements ITabContainerCommandEventArgs
{
    
    /**
    * The selected tab name DotJ token.
    */
    public static final String KEY_TAB_NAME = "";
    
    protected static final String KEY_VALUE = "";
    
    /**
    * The name of the TabContainer for which this command is intended.
    */
    private String tabContainerName = "";
    
    /**
    * The container of this event
    */
    private TabContainerTag container = null;

    /**
    * Returns the serialized command, optionally encoded with Codecs.
    */
    public String getSerializedValue(boolean htmlEncode) {
        // The two names are gathered as their own property set and appended after the base class's
        // serialized value, separated by PAIR_DELIMITER, so the base fields always come first.
        SerializedProperties serializedValue = new SerializedProperties();
        serializedValue.addValue(decode(""), getSelectedTabName());
        serializedValue.addValue(decode(""), getTabContainerName());

        String serialized = super.getSerializedValue()
            + SerializedProperties.PAIR_DELIMITER 
            + serializedValue.serialize(false);
        // Encoding covers the whole string, base part included. getBytes() with no charset uses
        // the platform default charset.
        if (htmlEncode)
            serialized = Codecs.encode(serialized.getBytes());
        return serialized;
    }
    
    /**
    * A public Constructor to support the CommandEventArgs.createInstance( ) method.
    */
    public TabContainerCommandEventArgs() {
        
    }
    
    /**
     * A container set here makes getObjectName return its ID instead of the base object name.
     */
    public TabContainerCommandEventArgs(TabContainerTag container)
    {
        super();
        this.container = container;
    }

    /**
    * A protected copy constructor.
    */
    protected TabContainerCommandEventArgs(
        TabContainerCommandEventArgs args) {
        
        // The base state is copied by super(args). The container reference is shared, not cloned.
        super(args);
        selectedTabName = args.getSelectedTabName();
        tabContainerName = args.getTabContainerName();
        this.container = args.container;
    
    }

    /**
    * Overrides the CommandEventArgs.getObjectName( ) accessor method to 
    * return the ID of the target TabContainerTag when one is set.
    *
    * @see com.melrinex.base.CommandEventArgs#getObjectName()
    */
    public String getObjectName()
    {
        // Instances built by the no-argument constructor have no container and fall back to the
        // base name.
        if (this.container == null)
        {
            return super.getObjectName();
        }
        return this.container.getId();
    }


    /**
    * Determines if the command was issued to this TabContainerTag. See
    * CommandEventArgs.isYourCommand( ).
    *
    * @see com.melrinex.base.CommandEventArgs#isYourCommand
    */
    public static boolean isYourCommand(HttpServletRequest request)
    {
        // The event field name ends with stamp - 1, so a stamp of 3 reads the parameter with
        // suffix 2.
        int stamp = computeStamp(request, 
            decode(""));
        String event = request.getParameter(
            decode("") + (stamp - 1));
        SerializedProperties control = new SerializedProperties(event, false);
        // An empty default is passed, so a request without the command token yields no match.
        String tokenCommand = control.getValue(
            decode(""), "");
        
        return tokenCommand.equals(decode(""));
    }

    /**
    * Handle the Issue Command for this TabContainerTag.
    * See CommandEventArgs.handleCommand( ).
    *
    * @see com.melrinex.base.CommandEventArgs#handleCommand
    */
    public void handleCommand(HttpServletRequest request)
    {
        /*
        * Fetch the command stamp and command name from the HttpServletRequest
        * to use as keys into the request parameters.
        */
        int stamp = computeStamp(request, 
            decode(""));
        // This is the same lookup as isYourCommand, but a missing command name defaults to the
        // current tabContainerName.
        String event = request.getParameter(
            decode("") + (stamp - 1));
        SerializedProperties control = new SerializedProperties(event, false);
        String commandName = control.getValue(
            decode(""), tabContainerName);
        
        // The debug check avoids building the concatenated message when debug logging is off.
        BaseLogging logging = BaseLogging.getLogging(request);
        if (logging.isDebugEnabled())
        {
            logging.debug(
                decode("") 
                + commandName 
                + decode("") 
                + stamp
            );
        }
        this.processCommand(request, commandName);
    }
    
    /**
    * Reads the tab container and tab state of the command from the request.
    */
    protected void processCommand(HttpServletRequest request, 
        String commandName)
    {
        // The flag is captured on entry so that the flip at the end is relative to this value and
        // not to any change made while processing.
        boolean toggle = TabTag.toggleFlag;
        int stamp = computeStamp(request, 
            decode(""));
        
        BaseLogging logging = BaseLogging.getLogging(request);
        if (logging.isDebugEnabled())
        {
            logging.debug("\n");
            logging.debug(
                decode(""));            
            logging.debug(
                decode(""));            
            logging.debug(
                decode("") 
                + commandName 
                + decode("") 
                + stamp
            );
            logging.debug(
                decode("")
            );            
        }
        
        // Fetch the child tab name if there is one.
        String paramValue = request.getParameter(
            getCommandEventFieldName(commandName, decode(""), 
            stamp - 1));
        // The client's tab selection is parsed here but applied last, so it overrides selections
        // taken from the state and tab tokens.
        SerializedProperties sp = 
            new SerializedProperties(paramValue, false);
        if (logging.isDebugEnabled())
        {
            logging.debug(
                decode("")
                + paramValue
                + "" 
            );
        }

        
        // Read the serialized command argument string
        String stateValue = request.getParameter(
            getCommandEventFieldName(commandName, decode(""),
            stamp - 1));
        // Unlike the other parameters, the state value is parsed with the flag set to true.
        SerializedProperties state = new SerializedProperties(stateValue, true);
        if (logging.isDebugEnabled())
        {
            logging.debug(
                decode("")
                + state.serialize(false)
                + "" 
            );
        }
        
        applyPostedValue(state.getValue(decode(""), ""));
 
        // Set the container object attributes.
        selectedTabName = state.getValue(
            decode(""),
            selectedTabName);
        // The container name is overwritten unconditionally from the state and becomes empty when
        // the state lacks it. The container tokens below may replace it.
        tabContainerName = state.getValue(decode(""), "");
        
        
        // Fetch tokens for the TabContainerTag.
        String propValues = request.getParameter(
            decode("") + (stamp - 1));
        SerializedProperties tabContainerProps = new SerializedProperties(propValues, false);
        if (logging.isDebugEnabled())
        {
            logging.debug(
                decode("") 
                + propValues
                + "" 
            );
        }

        // Retrieve the TabContainerTag Name
        if (isCommandPresent(commandName, tabContainerProps.getValue(
                decode(""), "")))
        {
            // Only when isCommandPresent finds this command in the container tokens are the name
            // and posted value taken from them. The name defaults to the state-derived one.
            tabContainerName = tabContainerProps.getValue(
                decode(""), tabContainerName);
            propValues = tabContainerProps.getValue(
                decode(""), "");
            applyPostedValue(propValues);
        }
        else if (logging.isDebugEnabled())
        {
            logging.debug(
                decode("") 
                + commandName
            );            
        }
        // Fetch tokens for the child tabs.
        paramValue = request.getParameter(
            decode("") + (stamp - 1));
        SerializedProperties tabProps = new SerializedProperties(paramValue, false);
        if (logging.isDebugEnabled())
        {
            logging.debug(
                decode("") 
                + paramValue
                + "" 
            );
        }        
        if (isCommandPresent(commandName, tabProps.getValue(
            decode(""),
            "")))
        {
            propValues = tabProps.getValue(
                decode(""), "");
            // The tab token value is always applied as the key value, but it becomes the selected
            // tab only for a select command. The client selection further down can still replace
            // it.
            applyKeyValue(propValues);
            if (isSelectCommand())
            {
                selectedTabName = propValues;
            }
        }
        
        // Detect if a different tab is being selected from the client
        if (sp.getPropertyCount() > 0)
        {
			// A tab is being selected
			selectedTabName = sp.getValue(decode(""), "");
            if (logging.isDebugEnabled())
            {
                logging.debug(
                    decode("") 
                    + selectedTabName
                );
            }
        }
       
        // Log some debugging info.
        if (logging.isDebugEnabled())
        {
            logging.debug(
                decode("") 
                + this.toString()
            );
        }
    
        // The flag becomes the opposite of its value on entry. For example, true on entry leaves
        // false, whatever happened in between.
        if (BaseTag.toggled)
            TabTag.toggleFlag = !toggle;
    }

    /**
     * True when the base command name equals one fixed decoded name.
     */
    public boolean isSelectCommand()
    {
        return this.getCommandName().equals(
            (decode("")));
    }
    
    public String getTabContainerName()
    {
        return tabContainerName;
    }
    
    /**
     * The setters are protected, so only subclasses and this package can change the names outside
     * of processCommand.
     */
    protected void setTabContainerName(String name) 
    {
        this.tabContainerName = name; 
    }
    
    public String getSelectedTabName()
    {
        return selectedTabName;
    }
    
    protected void setSelectedTabName(String name) 
    {
        this.selectedTabName = name; 
    }
    
    public String toString()
    {
        // Builds a debug description from the object name, container name and selected tab name,
        // each wrapped in fixed decoded text. The buffer starts with room for 512 characters.
        StringBuffer sb = new StringBuffer(512);
        sb.append(
            decode(""));
        sb.append(
            decode("") 
            + this.getObjectName()
            + decode("")
        );
        sb.append(
            decode("") 
            + this.getTabContainerName()
            + decode("")
        );
        sb.append(
            decode("") 
            + this.getSelectedTabName() 
            + decode("")
        );
        sb.append(decode(""));
        return sb.toString();
    }
    
    /**
    * Decodes an obfuscated string literal.
    */
    private static String decode(String s)
    {
        // Each character is XORed with a key chosen by its index modulo 5, cycling 43, 59, 23, 26,
        // 116. For example, index 7 gives 7 % 5 = 2 and key 23. Applying the same key twice
        // restores a character.
        char[] chars = s.toCharArray();
        int i = 0;
        do
        {
            int key;
            switch (i % 5)
            {
                case 0:
                    key = 43;
                    break;
                case 1:
                    key = 59;
                    break;
                case 2:
                    key = 23;
                    break;
                case 3:
                    key = 26;
                    break;
                default:
                    key = 116;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
            i++;
        }
        while (i < chars.length);
        return new String(chars);
    }
    
    /**
     * Although declared last, this initializer runs before any constructor body, so the copy
     * constructor's assignment replaces the empty default.
     */
    private String selectedTabName = "";
}
