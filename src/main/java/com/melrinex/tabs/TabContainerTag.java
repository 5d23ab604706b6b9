/*
 * Renders a JSP tab set from the tabs gathered through addTab. doStartTag empties the tab list,
 * resets the index counter and reads any posted tab command into commandArgs before the body runs.
 * doEndTag writes the header, then has each tab render itself with this container, its index and
 * the last index. While rendering, tabs can call back into isTabSelected, buildTabHeader and the
 * style and name helpers. The command arguments are then stored as a page attribute under the
 * container id, and release clears all per-use state.
 */
package com.melrinex.tabs;

import com.melrinex.base.BaseTag;
import com.melrinex.base.DotJError;
import com.melrinex.base.Util;

import java.io.IOException;
import java.util.ArrayList;

import javax.servlet.jsp.JspException;

/**
* The TabContainerTag class collects its TabTag children and renders them
* as a set of tabs, of which the selected one is shown.
*/
public class TabContainerTag extends BaseTag
{
    /**
    * The tabs added by the TabTag children, in page order.
    */
    private ArrayList tabs = new ArrayList();

    /**
    * The index given to the next TabTag child.
    */
    private int tabCount = 0;

    /**
    * The inline style of the container.
    */
    private String style = null;

    /**
    * The CSS class of the container.
    */
    private String styleClass = null;

    /**
    * When set, every tab is rendered, one below the other, for printing.
    */
    private boolean printLayout = false;

    /**
    * The command posted to this container, if any.
    */
    private TabContainerCommandEventArgs commandArgs = null;

    /**
    * A public Constructor.
    */
    public TabContainerTag()
    {
        super();
    }

    public void release()
    {
        super.release();
        // A new list rather than a cleared one, so that a reused instance starts with no tabs from
        // an earlier use.
        tabs = new ArrayList();
        tabCount = 0;
        style = null;
        styleClass = null;
        printLayout = false;
        commandArgs = null;
    }

    /**
    * Sets the inline style of the container.
    */
    public void setStyle(String value)
    {
        this.style = value;
    }

    /**
    * Sets the CSS class of the container.
    */
    public void setStyleclass(String value)
    {
        this.styleClass = value;
    }

    /**
    * Sets the print layout, in which every tab is shown.
    */
    public void setPrintlayout(String value)
    {
        this.printLayout = Util.parseBoolean(value, false);
    }

    public boolean getPrintlayout()
    {
        return printLayout;
    }

    /**
    * Returns the inline style of the container, or null when none is set.
    */
    protected String getStyleAttr()
    {
        return style;
    }

    /**
    * Returns the inline style of the container, or an empty string.
    */
    protected String getContainerStyle()
    {
        return safeString(style);
    }

    /**
    * Returns the class attribute of the container, or an empty string.
    */
    protected String getClassAttr()
    {
        return getKeyValue("class", styleClass);
    }

    /**
    * Returns the CSS class of a part of the container: the container class
    * followed by the part name, or the part name alone.
    */
    protected String resolveStyle(String part)
    {
        // No separator is inserted, so a class of "tabs" and a part of "Header" give "tabsHeader".
        return safeString(styleClass) + part;
    }

    /**
    * Returns the id of the container followed by the given suffix.
    */
    protected String buildName(String suffix)
    {
        return getId() + suffix;
    }

    protected int nextTabIndex()
    {
        // Post-increment hands out 0, 1, 2 and so on in call order; the count restarts at 0 in
        // doStartTag and release.
        return tabCount++;
    }

    protected void addTab(TabTag tab)
    {
        tabs.add(tab);
    }

    /**
    * Returns true when the tab is the one to show: the tab posted by the
    * client, else the tab marked as selected, else the first tab.
    */
    protected boolean isTabSelected(TabTag tab, int index)
    {
        String posted = commandArgs == null ? null : commandArgs.getSelectedTabName();
        // An empty posted name counts as no post, so selection falls through to the flagged or
        // first tab.
        if (posted != null && posted.length() > 0)
        {
            // Once a tab name is posted, only the name decides; if no tab carries that name, no
            // tab is selected.
            return posted.equals(tab.getTabName());
        }
        // Only the first flagged tab counts, matched by identity, so later flagged tabs are never
        // shown.
        for (int i = 0; i < tabs.size(); i++)
        {
            TabTag other = (TabTag) tabs.get(i);
            if (other.isSelected())
            {
                return other == tab;
            }
        }
        // With nothing posted or flagged, only index 0 is selected; for three tabs, indexes 0, 1
        // and 2 give true, false and false.
        return index == 0;
    }

    /**
    * Builds the row of tab images shown above the given tab: the given
    * tab with its on image, every other tab with its off image.
    */
    protected String buildTabHeader(TabTag tab, int currentIndex)
    {
        // 100 characters per tab is only an initial size; the buffer grows as needed.
        StringBuffer header = new StringBuffer(100 * tabs.size());
        header.append("<table cellspacing=\"0\" cellpadding=\"0\"><tr>");
        for (int i = 0; i < tabs.size(); i++)
        {
            TabTag other = (TabTag) tabs.get(i);
            header.append("<td>");
            // For currentIndex 1 of three tabs, the row shows off, on and off images.
            header.append(i == currentIndex
                ? other.getImageOnHTML(true, false, null, null)
                : other.getImageOffHTML(true, false, null, null));
            header.append("</td>");
        }
        header.append("</tr></table>").append(LINE_SEP);
        return header.toString();
    }

    public int doStartTag() throws JspException
    {
        super.doStartTag();
        tabs = new ArrayList();
        tabCount = 0;
        // Built before the body is evaluated, so tabs asking isTabSelected during rendering
        // already see the posted tab.
        commandArgs = new TabContainerCommandEventArgs(this);
        if (TabContainerCommandEventArgs.isYourCommand(request))
        {
            commandArgs.handleCommand(request);
        }
        // The buffered body is not printed by doEndTag; only the markup the tabs render reaches
        // the page.
        return EVAL_BODY_BUFFERED;
    }

    public int doEndTag() throws JspException
    {
        // When the check fails, nothing is written and the rest of the page still runs.
        if (!checkLicense())
        {
            return EVAL_PAGE;
        }

        StringBuffer output = new StringBuffer(1024);
        writeHeader(output);
        // With no tabs, lastIndex is -1 and the loop does not run, so only the header is written.
        int lastIndex = tabs.size() - 1;
        for (int i = 0; i <= lastIndex; i++)
        {
            TabTag tab = (TabTag) tabs.get(i);
            output.append(tab.renderTab(this, i, lastIndex, i == lastIndex));
        }

        try
        {
            pageContext.getOut().print(output.toString());
        }
        catch (IOException e)
        {
            DotJError error = new DotJError(e, e.getMessage(), this);
            // State is cleared before the exception leaves, so the instance is not left holding
            // this page's tabs.
            release();
            throw new JspException(error.toString());
        }

        // Without an id there is no attribute name, so the command arguments are not published.
        if (getId() != null)
        {
            pageContext.setAttribute(getId(), commandArgs);
        }
        return EVAL_PAGE;
    }
}
