package com.melrinex.grid;

import com.melrinex.base.BaseTag;
import com.melrinex.base.DotJError;
import com.melrinex.base.Util;
import com.melrinex.exception.InvalidAttributeException;
import com.melrinex.exception.RequiredAttributeException;
import com.melrinex.exception.SyntaxException;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.Tag;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * The ActionTag class is used by the grid to indicate the actions available to
 * the end user. The actions that the user can take are outlines in the
 * ActionBar.
 */
public class ActionTag extends BaseTag
{
    public static final String ACTION_TYPE_REFRESH = "";
    public static final String ACTION_TYPE_DELETE = "";
    public static final String ACTION_TYPE_EDIT = "";
    public static final String ACTION_TYPE_SELECT = "";
    public static final String ACTION_TYPE_SELECT_ALL = "";
    public static final String ACTION_TYPE_DESELECT_ALL = "";
    public static final String ACTION_TYPE_CUSTOM = "";
    protected static final String defaultLabelText = "";
    protected static final String defaultContentText = "";
    private String confirmText = null;
    private boolean disabled = false;
    private String label = ActionTag.defaultLabelText;
    private String type = ActionTag.defaultLabelText;
    private String matchField = null;
    private String matchValue = null;
    private String imgSrc = null;
    private String minRowsSelectedText = null;
    private Integer maxRowsSelected = null; // means unlimited rows
    private int minRowsSelectedCount = 0;
    private ActionBarTag actionBarTag = null;
    private Grid grid = null;

    /**
     * default constructor
     */
    public ActionTag()
    {
        super();
    }

    /**
     * Copy constructor. Initialized a new instance with the attributes of the
     * specified instance.
     */
    protected ActionTag(ActionTag src)
    {
        super(src);
        setId(src.getId());
        setDisabled(src.isDisabled());
        setConfirmtext(src.getConfirmText());
        setLabel(src.getLabel());
        setType(src.getType());
        setMatchfield(src.getMatchField());
        setMatchvalue(src.getMatchValue());
        actionBarTag = src.actionBarTag;
        grid = src.grid;
        imgSrc = src.imgSrc;
        minRowsSelectedText = src.minRowsSelectedText;
        maxRowsSelected = src.maxRowsSelected;
        minRowsSelectedCount = src.minRowsSelectedCount;
    }

    /**
     * @see Tag#release()
     */
    public void release()
    {
        super.release();
        disabled = false;
        confirmText = null;
        label = ActionTag.defaultLabelText;
        type = ActionTag.defaultLabelText;
        matchField = null;
        matchValue = null;
        imgSrc = null;
        minRowsSelectedText = null;
        maxRowsSelected = null;
        minRowsSelectedCount = 0;
        actionBarTag = null;
        grid = null;
    }

    /**
     * @return the javascript text confirmation popup message for the action.
     */
    protected String getConfirmText()
    {
        return confirmText;
    }

    /**
     * @hidden
     * @param s
     *            The javascript text confirmation popup message for the action.
     */
    public void setConfirmtext(String s)
    {
        this.confirmText = s;
    }

    /**
     * @return The web application relative image path to use for this action.
     */
    protected String getImgSrc()
    {
        return imgSrc;
    }

    /**
     * Sets the image path for the image that represents this action.
     * 
     * @param s
     *            The web application relative image path to use for this
     *            action.
     */
    public void setImgsrc(String s)
    {
        this.imgSrc = s;
    }

    /**
     * @return the maximum number of rows that can be selected for the action,
     *         or null when it is not set.
     */
    protected Integer getMaxRowsSelected()
    {
        return maxRowsSelected;
    }

    /**
     * Sets the maximum number of rows that can be selected for the action.
     */
    public void setMaxrowsselected(String s)
    {
        int i = Util.parseInt(s, -1);
        if (i != -1)
            this.maxRowsSelected = new Integer(i);
    }

    /**
     * @hidden
     * @return int the number of rows that must be selected to initiate the
     *         action
     */
    protected int getMinRows(boolean override)
    {
        int rc = 0;
        if (minRowsSelectedText == null) // means not set so we use default
                                         // semantics
        {
            rc = getDefaultMinRows(override);
        } else
        {
            rc = minRowsSelectedCount;
        }
        return rc;
    }

    /**
     * @hidden
     * @return the default number of rows that must be selected to initiate the
     *         action
     */
    protected int getDefaultMinRows(boolean override)
    {
        return (isDeleteAction() || isEditAction() || (isCustomAction() && override)) ? 1
                : 0;
    }

    /**
     * Sets the number of rows that must be selected to initiate the action.
     */
    public void setMinrowsselected(String s)
    {
        minRowsSelectedText = s;
        minRowsSelectedCount = Util.parseInt(s, 0);
    }

    /**
     * @return the ActionTag.ACTION_TYPE_??? that identifies this action.
     */
    protected String getType()
    {
        return type;
    }

    /**
     * Sets the action type. The type identifies the semantics of the action.
     */
    public void setType(String s)
    {
        this.type = s;
    }

    /**
     * @return the name of the column whose value is used to determine if the
     *         action should be disabled.
     */
    protected String getMatchField()
    {
        return matchField;
    }

    /**
     * Sets the name of the column whose value is used in the match comparison.
     */
    public void setMatchfield(String s)
    {
        this.matchField = s;
    }

    /**
     * @return the value to match in the comparison. When the column value
     *         matches this value the action is disabled
     */
    protected String getMatchValue()
    {
        return matchValue;
    }

    /**
     * Sets the value to match in the comparison. When the column value matches
     * this value the action is disabled
     * 
     * @param s
     */
    public void setMatchvalue(String s)
    {
        this.matchValue = s;
    }

    /**
     * @return the text shown for the action in the action bar and the deselect
     *         form.
     */
    protected String getLabel()
    {
        return label;
    }

    /**
     * Sets the text shown for the action in the action bar and the deselect
     * form.
     * 
     * @param s
     *            shown for the action in the action bar and the deselect form.
     */
    public void setLabel(String s)
    {
        this.label = s;
    }

    /**
     * @return true if the action is disabled otherwise false.
     */
    protected boolean isDisabled()
    {
        return disabled;
    }

    /**
     * Sets the disabled state of the action. This is a direct method for
     * disabling the action.
     */
    public void setDisabled(boolean b)
    {
        this.disabled = b;
    }

    /**
     * Indicates if the action is enabled or disabled.
     */
    public void setDisabled(String s)
    {
        disabled = Util.parseBoolean(s, false);
    }

    /**
     * @return true if the action is a delete type otherwise false.
     */
    public boolean isDeleteAction()
    {
        return isDeleteAction(type);
    }

    /**
     * @return true if the action is a delete type otherwise false.
     */
    public static boolean isDeleteAction(String type)
    {
        return type.equals(decode(""));
    }

    /**
     * @return true if the action is a edit type otherwise false.
     */
    public boolean isEditAction()
    {
        return isEditAction(type);
    }

    /**
     * @return true if the action is a edit type otherwise false.
     */
    public static boolean isEditAction(String type)
    {
        return type.equals(decode(""));
    }

    /**
     * @return true if the action is a select type otherwise false.
     */
    public boolean isSelectAction()
    {
        return isSelectAction(type);
    }

    /**
     * @return true if the action is a select type otherwise false.
     */
    public static boolean isSelectAction(String type)
    {
        return type.equals(decode(""));
    }

    /**
     * @return true if the action is a select all type otherwise false.
     */
    public boolean isSelectAllAction()
    {
        return isSelectAllAction(type);
    }

    /**
     * @return true if the action is a select all type otherwise false.
     */
    public static boolean isSelectAllAction(String type)
    {
        return type.equals(decode(""));
    }

    /**
     * @return true if the action is a deselect all type otherwise false.
     */
    public boolean isDeselectAllAction()
    {
        return isDeselectAllAction(type);
    }

    /**
     * @return true if the action is a deselect all type otherwise false.
     */
    public static boolean isDeselectAllAction(String type)
    {
        return type.equals(decode(""));
    }

    /**
     * @return true if the action is a custom type otherwise false.
     */
    public boolean isCustomAction()
    {
        return isCustomAction(type);
    }

    /**
     * @return true if the action is a custom type otherwise false.
     */
    public static boolean isCustomAction(String type)
    {
        return type.startsWith(decode(""));
    }

    /**
     * @return true if the action is an update type otherwise false.
     */
    public boolean isUpdateAction()
    {
        return type.equals(GridConstants.COMMAND_UPDATE);
    }

    /**
     * @return true if the action is a cancel type otherwise false.
     */
    public boolean isCancelAction()
    {
        return type.equals(GridConstants.COMMAND_CANCEL);
    }

    /**
     * @return true if the action is a refresh type otherwise false.
     */
    protected boolean isRefreshAction()
    {
        return isRefreshAction(type);
    }

    /**
     * @return true if the action is a refresh type otherwise false.
     */
    protected static boolean isRefreshAction(String type)
    {
        return type.equals(decode(""));
    }

    /**
     * @return true if the action is a select type otherwise false.
     */
    protected boolean isSelectActionType()
    {
        return isSelectActionType(type);
    }

    /**
     * @return true if the action is a select type otherwise false.
     */
    protected static boolean isSelectActionType(String type)
    {
        return type.equals(decode(""));
    }

    /**
     * @see Tag#doStartTag()
     */
    public int doStartTag()
            throws javax.servlet.jsp.JspException
    {
        grid = (Grid) TagSupport.findAncestorWithClass(this, Grid.class);
        if (grid == null)
        {
            DotJError error = new DotJError(decode(""), this);
            error.addError(decode(""), getType());
            this.release();
            throw new SyntaxException(error.toString());
        }
        if (grid.getGridContext().getRowNumber() == 0)
        {
            super.doStartTag();
            actionBarTag = (ActionBarTag) TagSupport.findAncestorWithClass(this,
                    ActionBarTag.class);
            if ((this.matchField == null && this.matchValue != null)
                    || (this.matchField != null && this.matchValue == null))
            {
                DotJError error = new DotJError(decode(""), this);
                error.addError(decode(""), getMatchField());
                error.addError(decode(""), getMatchValue());
                this.release();
                throw new InvalidAttributeException(error.toString());
            }
            if (actionBarTag == null)
            {
                DotJError error = new DotJError(decode(""), this);
                error.addError(decode(""), getType());
                this.release();
                throw new SyntaxException(error.toString());
            }
            if (actionBarTag != null)
            {
                if (actionBarTag.isImage() && this.imgSrc == null)
                {
                    this.release();
                    DotJError error = new DotJError(decode(""), this);
                    throw new RequiredAttributeException(error.toString());
                }
            }
        }
        return Tag.SKIP_BODY;
    }

    /**
     * @see Tag#doEndTag()
     */
    public int doEndTag()
            throws javax.servlet.jsp.JspException
    {
        if (grid.getGridContext().getRowNumber() == 0 && !checkLicense())
        {
            return Tag.EVAL_PAGE;
        }
        if (grid.getGridContext().getRowNumber() == 0 && actionBarTag != null)
        {
            if (!(this.isCustomAction()))
            {
                Util.isValid(
                        new String[] { decode(""), decode(""), decode(""),
                                decode(""), decode(""), decode(""),
                                decode(""), decode("") },
                        decode(""), type, true, this);
            }
        }
        if (grid.getGridContext().getRowNumber() == 0 && actionBarTag != null)
        {
            if (grid.getReadonly())
            {
                if (isEditAction())
                {
                    DotJError error = new DotJError(decode(""), this);
                    error.addError(decode(""), getType());
                    this.release();
                    throw new JspException(error.toString());
                }
            }
        }
        ActionTag realAction = this;
        if (grid.getGridContext().getRowNumber() == 0 && actionBarTag != null)
        {
            realAction = new ActionTag(this);
            realAction.setName((realAction.getId() == null) ? generateTimestampId(realAction)
                    : realAction.getId());
            actionBarTag.addAction(realAction);
        }
        try
        {
            JspWriter out = pageContext.getOut();
            StringBuffer sb = new StringBuffer(200);
            int rowNumber = grid.getGridContext().getRowNumber();
            if (actionBarTag != null)
            {
                String imageSource = actionBarTag.isHyperlink() ? grid
                        .getResourcePath(decode("")) : "";
                // edit actions are hidden in edit mode, refresh actions outside of it
                boolean hidden = (isEditAction() && grid.isEditMode())
                        || (isRefreshAction() && !grid.isEditMode());
                if (!hidden)
                {
                    if (isSelectActionType())
                    {
                        if (grid.isEditMode())
                        {
                            writeActionRow(actionBarTag.isHyperlink(), sb, grid,
                                    realAction, rowNumber, imageSource);
                        }
                    } else
                    {
                        writeActionRow(actionBarTag.isHyperlink(), sb, grid,
                                realAction, rowNumber, imageSource);
                    }
                }
            }
            out.print(sb.toString());
        }
        catch (Exception e)
        {
            DotJError err = new DotJError(e, e.getMessage(), this);
            this.release();
            throw new JspException(err.toString());
        }
        return Tag.EVAL_PAGE;
    }

    /**
     * @hidden
     * @param hyperlink
     *            true when the action bar presents its actions as hyperlinks
     * @param sb
     *            StringBuffer to receive menu table
     * @param grid
     *            Grid that owns this tag
     * @param tag
     *            ActionTag that triggered this call for menu data generation
     * @param rowNumber
     *            Current row data position
     */
    private void writeActionRow(boolean hyperlink, StringBuffer sb,
            Grid grid, ActionTag tag, int rowNumber, String enterKeyImgSrc)
    {
        boolean usePostEvent = getSetting(decode(""), false);
        Integer maxRowsSelected = tag.getMaxRowsSelected();
        int maxRowsInt = (maxRowsSelected == null) ? -1 : tag
                .getMaxRowsSelected().intValue();
        String tableId = getTableId(grid);
        StringBuffer script = new StringBuffer(256);
        script.append(decode("") + tableId + decode("") + BaseTag.LINE_SEP);
        if (hyperlink)
        {
            if (isDisabled())
            {
                sb.append(decode(""));
            } else
            {
                sb.append(decode("")
                        + grid.getKeyValue(decode(""), tag.getName())
                        + grid.getKeyValue(decode(""), enterKeyImgSrc)
                        + decode(""));
            }
        } else if (tag.imgSrc != null)
        {
            sb.append(decode("")
                    + grid.getKeyValue(decode(""), tag.getName())
                    + decode(""));
        } else
        {
            sb.append(decode("")
                    + grid.getKeyValue(decode(""), tag.getName())
                    + decode(""));
        }
        if (actionBarTag != null)
        {
            String fixedContent = Util.safeJSValue(getContent(decode(""),
                    decode(""), this.grid.getLocale()));
            if (isSelectAllAction())
            {
                if (!hyperlink || !isDisabled())
                {
                    sb.append(decode("") + grid.getName() + decode(""));
                }
            } else if (isDeselectAllAction())
            {
                if (!hyperlink || !isDisabled())
                {
                    sb.append(decode("") + grid.getName() + decode(""));
                }
            } else
            {
                String confirmMessage = (tag.isDeleteAction()) ? (tag
                        .getConfirmText() == null) ? Util
                        .safeJSValue2(decode(""))
                        : Util.safeJSValue2(tag.getConfirmText())
                        : Util.safeJSValue2(tag.getConfirmText());
                if (!hyperlink || !isDisabled())
                {
                    sb.append(tableId
                            + decode("")
                            + tag.getType()
                            + decode("") + rowNumber
                            + ""
                            + confirmMessage
                            + ""
                            + tag.getMinRows(usePostEvent)
                            + ""
                            + maxRowsInt
                            + decode(""));
                }
            }
            script.append(decode("") + BaseTag.LINE_SEP);
            script.append(decode("") + grid.getName() + decode("")
                    + BaseTag.LINE_SEP);
            if (getSetting(decode(""), false))
            {
                script.append(decode("") + BaseTag.LINE_SEP);
            }
            script.append(decode("") + !grid.getPostonselect() + decode("")
                    + BaseTag.LINE_SEP);
            script.append(decode("") + BaseTag.LINE_SEP);
            script.append(decode("") + grid.getName() + decode("")
                    + !grid.getPostonselect() + decode("") + BaseTag.LINE_SEP);
            script.append(decode("") + BaseTag.LINE_SEP);
            script.append(decode("") + fixedContent + decode("")
                    + BaseTag.LINE_SEP);
            script.append(decode("") + BaseTag.LINE_SEP);
        }
        if (hyperlink)
        {
            sb.append("" + tag.getLabel());
            if (isDisabled())
            {
                sb.append(decode(""));
            } else
            {
                sb.append(decode(""));
            }
        } else if (tag.imgSrc != null)
        {
            if (isDisabled())
            {
                sb.append(decode(""));
            }
            sb.append(decode("")
                    + grid.getKeyValue(decode(""), imgSrc)
                    + grid.getKeyValue(decode(""), tag.getLabel())
                    + decode("")
                    + this.grid.getResourcePath(decode("")) + decode("")
                    + decode("")
                    + this.grid.getResourcePath(decode("")) + decode("")
                    + decode("") + this.grid.getResourcePath(decode(""))
                    + "" + decode("") + Util.safeJSValue(tag.getLabel()) + "");
        } else
        {
            if (isDisabled())
            {
                sb.append(decode(""));
            }
            sb.append(decode("")
                    + grid.getKeyValue(decode(""), tag.getLabel())
                    + decode("")
                    + this.grid.getResourcePath(decode("")) + decode("")
                    + decode("")
                    + this.grid.getResourcePath(decode("")) + decode("")
                    + decode("") + this.grid.getResourcePath(decode("")) + ""
                    + decode("") + Util.safeJSValue(tag.getLabel()) + "");
        }
        script.append("" + BaseTag.LINE_SEP);
        grid.addScript(tableId, script.toString());
    }

    /**
     * @hidden
     * @param grid
     *            Grid that owns this tag
     * @return the id of the action table of the grid, shared by its actions
     */
    protected String getTableId(Grid grid)
    {
        return generateId(grid);
    }

    /**
     * Decodes an obfuscated string constant.
     */
    private static String decode(String s)
    {
        char[] chars = s.toCharArray();
        int length = chars.length;
        int i = 0;
        do
        {
            int key;
            switch (i % 5)
            {
                case 0:
                    key = 125;
                    break;
                case 1:
                    key = 77;
                    break;
                case 2:
                    key = 117;
                    break;
                case 3:
                    key = 86;
                    break;
                default:
                    key = 40;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
            i++;
        } while (i < length);
        return new String(chars);
    }
}
