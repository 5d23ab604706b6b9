/*
 * Struts action that loads a customer record with a fixed query and exposes it to the view as a
 * CustomerForm. It copies the columns of the first row into the form by decoded column names. The
 * form, whether Struts supplied it or it was created here, is stored under the mapping's attribute
 * name. The action then returns the forward named by a decoded literal.
 */
package com.melrinex.web.struts;

import com.melrinex.io.DataSet;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public final class DisplayCustomerAction extends Action {

    /**
     * The logger's class is resolved by name during class initialization. A missing class raises
     * NoClassDefFoundError.
     */
    protected static Log log = LogFactory.getLog(DisplayCustomerAction.classForName(DisplayCustomerAction.decryptString("")));

    public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        // The results of these three calls are discarded, so they run only for side effects such
        // as creating a session.
        getLocale(request);
        getResources(request);
        request.getSession();

        if (log.isTraceEnabled())
            log.trace(DisplayCustomerAction.decryptString(""));

        saveToken(request);

        String sql = DisplayCustomerAction.decryptString("");
        // executeQuery can return null, and that case is checked before the rows are read.
        DataSet dataSet = JDBCUtil.executeQuery(servlet.getServletContext(), sql);

        // When Struts supplies no bean, a new one is created so a form is always stored in the
        // request.
        if (form == null) // no form bean present yet
            form = new CustomerForm();

        // The mapping must configure a CustomerForm bean; a form of any other type makes this cast
        // throw ClassCastException.
        CustomerForm customerForm = (CustomerForm) form;

        // Only the first row is read, and next() moves onto it. With no row, or a null DataSet,
        // the form keeps its current values, which are the defaults for a newly created bean.
        if (dataSet != null && dataSet.next()) {
            customerForm.setId(dataSet.getLong(DisplayCustomerAction
                    .decryptString("")));
            customerForm.setLastName(dataSet.getString(DisplayCustomerAction
                    .decryptString("")));
            customerForm.setFirstName(dataSet.getString(DisplayCustomerAction
                    .decryptString("")));
            customerForm.setCity(dataSet.getString(DisplayCustomerAction
                    .decryptString("")));
            customerForm.setState(dataSet.getString(DisplayCustomerAction
                    .decryptString("")));
            customerForm.setZipCode(dataSet.getString(DisplayCustomerAction
                    .decryptString("")));
            customerForm.setCountry(dataSet.getString(DisplayCustomerAction
                    .decryptString("")));
            customerForm.setGender(dataSet.getString(DisplayCustomerAction
                    .decryptString("")));
            customerForm.setEmployed(dataSet.getString(DisplayCustomerAction
                    .decryptString("")));
            customerForm.setComments(dataSet.getString(DisplayCustomerAction
                    .decryptString("")));
            customerForm.setApproved(dataSet.getString(DisplayCustomerAction
                    .decryptString("")));
        }

        // The form is stored under the name the action mapping declares, which is where the view
        // looks it up.
        request.setAttribute(mapping.getAttribute(), customerForm);
        if (log.isTraceEnabled())
            log.trace(DisplayCustomerAction.decryptString(""));

        return (mapping.findForward(DisplayCustomerAction
                .decryptString("")));
    }

    /**
     * Wraps the checked ClassNotFoundException in an unchecked NoClassDefFoundError, keeping the
     * cause, so the call can be used in the static logger initializer.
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
                k = 48;
                break;
            case 1:
                k = 74;
                break;
            case 2:
                k = 77;
                break;
            case 3:
                k = 63;
                break;
            case 0:
                k = 53;
            }
            // For example, index 0 gives 0 % 5 = 0, so that character is XORed with 53.
            chars[i] = (char)(c ^ k);
            i++;
        } while (i < len);

        return new String(chars);

    }
}
