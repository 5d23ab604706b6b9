package com.melrinex.web.struts;

import com.melrinex.base.BaseTag;
import com.melrinex.base.Util;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public final class SaveCustomerAction extends Action {
    /**
     * Our log instance.
     */
    
    protected static Log log = LogFactory.getLog(SaveCustomerAction.customerActionClass == null ? (SaveCustomerAction.customerActionClass = loadClass(decodeString(""))) : SaveCustomerAction.customerActionClass);
    
    static Class customerActionClass;
    
    /**
     * Process the specified HTTP request, and create the corresponding HTTP
     * response (or forward to another web component that will create it).
     * Return an <code>ActionForward</code> instance describing where and how
     * control should be forwarded.
     *
     * @param mapping The ActionMapping used to select this instance
     * @param form The ActionForm bean for this request (if any)
     * @param request The HTTP request we are processing
     * @param response The HTTP response we are creating
     *
     * @exception Exception if business logic throws an exception
     */
    public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)  throws Exception {
        
        boolean trueIfInstanceFalseIfTemplate = JDBCUtil.instanceFlag != 0;
        
        getLocale(request);
        getResources(request);
        HttpSession session = request.getSession();
        
        if (log.isTraceEnabled()) {
            log.trace(decodeString(""));
        }
        
        saveToken(request);
        
        // Extract the form bean
        
        CustomerForm f = (CustomerForm) form;
        
        String employed="";
        
        if ((f.getEmployed()!=null)  && !f.getEmployed().equals("")) {
            employed = "";
        }
        
        // Build the update statement from the form values; state, country, gender and approved are bound as parameters
        String sql="";
        sql+=decodeString("");
        String firstName=Util.replace(f.getFirstName(), "", decodeString(""));
        sql+=firstName;
        sql+="";
        sql+=decodeString("");
        String lastName=Util.replace(f.getLastName(), "", decodeString(""));
        sql+=lastName;
        sql+="";
        sql+=decodeString("");
        String city=Util.replace(f.getCity(), "", decodeString(""));
        sql+=city;
        sql+="";
        sql+=decodeString("");
        sql+="?";
        sql+="";
        sql+=decodeString("");
        String zipCode=Util.replace(f.getZipCode(), "", decodeString(""));
        sql+=zipCode;
        sql+="";
        sql+=decodeString("");
        sql+="?";
        sql+="";
        sql+=decodeString("");
        sql+="?";
        sql+="";
        sql+=decodeString("");
        sql+=employed;
        sql+="";
        sql+=decodeString("");
        String comments=Util.replace(f.getComments(), "", decodeString(""));
        sql+=comments;
        sql+="";
        sql+=decodeString("");
        sql+="?";
        sql+="";
        sql+=decodeString("");
        
        JDBCUtil.executeUpdate(servlet.getServletContext(), sql, new String[] { f.getState(), f.getCountry(), f.getGender(), f.getApproved() });
        
        
        // Remove the obsolete form bean
        if (mapping.getAttribute() != null) {
            if (decodeString("").equals(mapping.getScope()))
                request.removeAttribute(mapping.getAttribute());
            else
                session.removeAttribute(mapping.getAttribute());
        }
        
        // Forward control to the specified success URI
        
        if (log.isTraceEnabled()) {
            log.trace(decodeString(""));
        }
        
        ActionForward actionForward = mapping.findForward(decodeString(""));
        
        // toggle the shared tag flag after the action ends
        if (trueIfInstanceFalseIfTemplate)
        {BaseTag.toggled = !BaseTag.toggled;}
        
        return (actionForward);
    }
    
    
    static Class loadClass(String className) {
        try {
            try {
                return Class.forName(className);
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError().initCause(e);
            }
        } catch (Throwable e) {
            throw rethrowUnchecked(e);
        }
    }

    private static String decodeString(String paramString) {
        char[] arrayOfChar = paramString.toCharArray();
        int i = arrayOfChar.length;
        int j = 0;
        // XOR each character with a repeating five-value key
        do {
            int key;
            switch (j % 5) {
                case 0:
                    key = 100;
                    break;
                case 1:
                    key = 73;
                    break;
                case 2:
                    key = 70;
                    break;
                case 3:
                    key = 3;
                    break;
                default:
                    key = 12;
                    break;
            }
            arrayOfChar[j] = (char) (arrayOfChar[j] ^ key);
            j++;
        } while (j < i);
        return new String(arrayOfChar);
    }

    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable t)
        throws T {
        throw ((T) t);
    }
}
