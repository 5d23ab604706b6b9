package com.melrinex.grid;

/**
 * Holds all the taglib constants.
 */

public class GridConstants {

    /** Variable: current row index */
    public final static String VAR_ROW_INDEX = "";

    /** Variable: current row number */
    public final static String VAR_ROW_NUMBER = "";

    /** Token variable: current row index */
    public final static String VAR_ROW_INDEX_TOKEN = "";

    /** Command: edit */
    public final static String COMMAND_EDIT = "";

    /** Command: delete */
    public final static String COMMAND_DELETE = "";

    /** Command: update */
    public final static String COMMAND_UPDATE = "";

    /** Command: cancel current edit */
    public final static String COMMAND_CANCEL = "";

    /** Command: refresh */
    public final static String COMMAND_REFRESH = "";

    /** Command: select a row */
    public final static String COMMAND_SELECT = "";

    /** Command: select all rows */
    public final static String COMMAND_SELECT_ALL = "";

    /** Command: deselect all rows */
    public final static String COMMAND_DESELECT_ALL = "";

    /** Command: pager action */
    public final static String COMMAND_PAGE = "";

    /** Command: sort a column */
    public final static String COMMAND_SORT = "";

    /** Command: custom action */
    public final static String COMMAND_CUSTOM = "";

    /** Sort behavior: dual state */
    public final static String SORT_BEHAVIOR_DUAL_STATE = "";

    /** Sort behavior: triple state */
    public final static String SORT_BEHAVIOR_TRIPLE_STATE = "";

    /** Selection type: checkboxes */
    public final static String ROW_SELECTION_CHECKBOX = "";

    /** Selection type: hilite */
    public final static String ROW_SELECTION_HILITE = "";

    /** Request token: stamp */
    public final static String GRID_TOKEN_STAMP = "";

    /** Request token: command */
    public final static String GRID_TOKEN_COMMAND = "";

    /** Request token: command parameters */
    public final static String GRID_TOKEN_PARAMS = "";

    /** Request token: state */
    public final static String GRID_TOKEN_STATE = "";

    /** Request token: client-side state */
    public final static String GRID_TOKEN_CLIENT_STATE = "";

    /** Prevent instantiation. */
    private GridConstants() {
    }

}
