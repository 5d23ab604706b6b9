/*
 * Struts action that runs a sorted query and a second, fixed query for a grid page, and publishes
 * both DataSets plus a configured grid listener as request attributes. It starts with default sort
 * settings of column 3 and sort type 1. A posted grid command replaces these with its own column
 * number, name and type. The sort type indexes sortDirections, and the chosen direction text is
 * appended to the SQL after the column name. When BaseTag.toggleFlag is set, the action also
 * writes back to JDBCUtil.toggleCount the value it read at the start plus one.
 */
package com.melrinex.web.struts;

import com.melrinex.base.BaseTag;
import com.melrinex.form.FormValidatorTag;
import com.melrinex.form.interfaces.IFormValidator;
import com.melrinex.grid.interfaces.IGridCommandEventArgs;
import com.melrinex.io.DataSet;
import com.melrinex.test.MyGridListenerCustomSort;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public final class CustomSortAction extends Action {

    protected static Log log = LogFactory.getLog(CustomSortAction.classForName(CustomSortAction.decryptString("")));

    public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        // The counter is read once here. The increment at the end is applied to this local copy,
        // not to whatever value the static holds by then.
        int toggleCount = JDBCUtil.toggleCount;
        // The results of these three calls are discarded, so they are made only for their side
        // effects. For example, request.getSession() creates a session if none exists yet.
        getLocale(request);
        getResources(request);
        request.getSession();

        if (log.isTraceEnabled()) {
            log.trace(CustomSortAction.decryptString(""));
        }

        saveToken(request);

        // sortType is used as an index into this array, so it must be 0, 1 or 2. Any other value
        // from a posted command throws ArrayIndexOutOfBoundsException.
        String sortDirections[] = { "", CustomSortAction.decryptString(""), CustomSortAction.decryptString("") };
        int sortColumnNumber = 3;
        String sortColumnName = CustomSortAction.decryptString("");
        int sortType = 1;
        String sortStr = sortDirections[sortType];

        //get the sort settings
        IFormValidator validator = FormValidatorTag.getDotJFormValidator(request);

        // Setting -1 first means the attribute exists on every request. It is overwritten with the
        // column number only when a grid command was posted.
        request.setAttribute(CustomSortAction.decryptString(""), new Integer(-1));
        if (validator.IsPost()) {
            if (validator.getCommandEvent() instanceof IGridCommandEventArgs) {
                IGridCommandEventArgs cmdArgs = (IGridCommandEventArgs) validator.getCommandEvent();
                sortColumnNumber = cmdArgs.getSortColumnNumber();
                request.setAttribute(CustomSortAction.decryptString(""), new Integer(sortColumnNumber));
                sortColumnName = cmdArgs.getSortColumnName();
                sortType = cmdArgs.getSortType();
                // The same 0 to 2 range applies to the posted sort type.
                sortStr = sortDirections[sortType];

            }
        }

        // The query is the decoded prefix, then the column name, a space and the direction text.
        // For example, sortType 2 appends sortDirections[2] after the column name.
        String sql =
                CustomSortAction.decryptString("") + sortColumnName
                        + " " + sortStr;

        DataSet dataSet =
                JDBCUtil.executeQuery(servlet.getServletContext(), sql);
        // The attribute is set only when the query returns a DataSet, so a null result leaves it
        // unset.
        if (dataSet != null)
            request.setAttribute(CustomSortAction.decryptString(""), dataSet);

        //set the listener object
        MyGridListenerCustomSort gridListener =
                new MyGridListenerCustomSort();
        // The listener gets the same post flag, column and sort type that were used to build the
        // query.
        gridListener.setPost(validator.IsPost());
        gridListener.setSortColumn(sortColumnNumber);
        gridListener.setSortType(sortType);
        request.setAttribute(CustomSortAction.decryptString(""), gridListener);

        // This second query is fixed and does not depend on the sort settings. Its result is
        // published under a separate attribute, again only when it is not null.
        sql = CustomSortAction.decryptString("");
        dataSet =
                JDBCUtil.executeQuery(servlet.getServletContext(), sql);
        if (dataSet != null)
            request.setAttribute(CustomSortAction.decryptString(""), dataSet);

        if (log.isTraceEnabled()) {
            log.trace(CustomSortAction.decryptString(""));
        }

        ActionForward forward = mapping.findForward(CustomSortAction.decryptString(""));
        // toggleCount is written back only while the flag is set.
        if (BaseTag.toggleFlag) {
            toggleCount++;
            JDBCUtil.toggleCount = toggleCount;
        }
        return forward;
    }
    
    /**
     * Wraps the checked ClassNotFoundException in an unchecked NoClassDefFoundError so it can be
     * thrown from the static logger initializer.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    /**
     * Uses the same five-key rotating XOR as the other classes, with keys of its own.
     */
    private static String decryptString(String str) {

        char[] chars = str.toCharArray();
        int len = chars.length;

        int i = 0;
        do {
            char c = chars[i];
            int k;
            switch (i % 5) {
            default:
                k = 74;
                break;
            case 1:
                k = 107;
                break;
            case 2:
                k = 68;
                break;
            case 3:
                k = 111;
                break;
            case 0:
                k = 96;
            }
            // For example, index 6 gives 6 % 5 = 1, so that character is XORed with 107.
            chars[i] = (char)(c ^ k);
            i++;
        } while (i < len);

        return new String(chars);

    }
}
