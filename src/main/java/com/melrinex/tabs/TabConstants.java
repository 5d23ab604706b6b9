package com.melrinex.tabs;

/**
* The TabConstants class defines the string constants used by the tab
* components.
*/
public class TabConstants {
    public static final String COMMAND_SELECT = "";
    public static final String TAB_TOKEN_STAMP = "";
    public static final String TAB_TOKEN_COMMAND = "";
    public static final String TAB_TOKEN_PARAMS = "";
    public static final String TAB_TOKEN_STATE = "";
    public static final String TAB_TOKEN_CLIENT_STATE = "";

    /**
    * A private Constructor to prevent instantiation.
    */
    private TabConstants() {
    }
    
}
