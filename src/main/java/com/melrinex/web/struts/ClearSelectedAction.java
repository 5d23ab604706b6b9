/*
 * Struts action that checks a posted form for a clear command, stores the result as a request
 * attribute and chooses which forward to return. It reads the command event through
 * FormValidatorTag, passes the clear flag to getDotJFormValidator, and has the validator cache the
 * request before it looks at the grid command. A sort command, or a grid command whose name
 * matches a decoded literal, replaces the default forward name. The private decryptString supplies
 * every attribute, command and forward name.
 */
package com.melrinex.web.struts;

import com.melrinex.base.interfaces.ICommandEventArgs;
import com.melrinex.form.FormValidatorTag;
import com.melrinex.form.interfaces.IFormValidator;
import com.melrinex.grid.interfaces.IGridCommandEventArgs;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public final class ClearSelectedAction extends Action {

    /**
     * The logger's class is loaded by name through classForName. If that class is missing, the
     * NoClassDefFoundError is raised while this class is being initialized.
     */
    protected static Log log = LogFactory.getLog(ClearSelectedAction.classForName(ClearSelectedAction.decryptString("")));

    public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        // Struts' saveToken stores a new transaction token in the session.
        saveToken(request);

        String fwd = ClearSelectedAction.decryptString("");
        // Stays false unless a posted command name matches. The same object is stored as a request
        // attribute even when the request is not a post.
        Boolean isClearCmd = new Boolean(false);

        ICommandEventArgs cmdArgs = FormValidatorTag.getCommandEvent(request);

        if (cmdArgs.IsPost(request)) {
            if (ClearSelectedAction.decryptString("").equals(cmdArgs.getCommandName())) {
                isClearCmd = new Boolean(true);
            }
            // The clear decision is made before the validator is fetched, so the validator is
            // obtained with the flag already set.
            IFormValidator validator = FormValidatorTag.getDotJFormValidator(request, isClearCmd);

            validator.cacheHttpRequest(request);

            // Only grid command events can change the forward. Any other event keeps the default.
            if (validator.getCommandEvent() instanceof IGridCommandEventArgs) {
                IGridCommandEventArgs gridCmdArgs = (IGridCommandEventArgs) validator.getCommandEvent();

                // A sort command takes priority. The command name is compared only when the
                // command is not a sort.
                if (gridCmdArgs.isSortCommand()) {
                    fwd = ClearSelectedAction.decryptString("");
                } else if (gridCmdArgs.getCommandName().equals(ClearSelectedAction.decryptString(""))) {
                    fwd = ClearSelectedAction.decryptString("");
                }
            }
        }

        request.setAttribute(ClearSelectedAction.decryptString(""), isClearCmd);

        return mapping.findForward(fwd);
    }

    /**
     * Wraps the checked ClassNotFoundException in an unchecked NoClassDefFoundError, keeping the
     * original as its cause, so the call can be used in a static field initializer.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    /**
     * Uses the same five-key rotating XOR as User but with its own keys. A string encoded with
     * this class's keys therefore decodes correctly only through this method.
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
                k = 35;
                break;
            case 1:
                k = 117;
                break;
            case 2:
                k = 4;
                break;
            case 3:
                k = 28;
                break;
            case 0:
                k = 8;
            }
            // For example, index 3 gives 3 % 5 = 3, so that character is XORed with 28.
            chars[i] = (char)(c ^ k);
            i++;
        } while (i < len);

        return new String(chars);

    }
}
