package com.melrinex.web.struts;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Action class for the display test form.
 *
 */
public final class DisplayTestAction extends Action {
    
    // --------------------------------------------------------- Instance Variables

    /**
     * The Log instance for this class.
     */
    protected static Log log = LogFactory.getLog(DisplayTestAction.class);
    
    public DisplayTestAction() {
        super();
    }
    
    /**
     * Process a test form request.
     * @param actionMapping The ActionMapping containing the possible forwards
     * @param actionForm Form containing the test information
     * @param request The HTTP Request we are processing
     * @param httpServletResponse The HTTP Response we are processing
     */
    public ActionForward execute(
			    ActionMapping actionMapping,
			    ActionForm actionForm,
			    HttpServletRequest request,
			    HttpServletResponse httpServletResponse) throws Exception {
        
        saveToken(request);
        // Create a new test form instance if none was supplied
        if (actionForm == null) { 
            actionForm = new TestForm(); 
        } 
        TestForm testForm = (TestForm) actionForm;
        request.setAttribute(actionMapping.getAttribute(), testForm);
        
        if(request.getAttribute(decode("")) == null && request.getMethod().equalsIgnoreCase(decode(""))){
            return actionMapping.findForward(decode(""));
        }
        
        return actionMapping.findForward(decode(""));
    }

    // --------------------------------------------------------- Private Methods

    /**
     * Decodes a string literal stored in XOR-encoded form.
     */
    private static String decode(String s) {
        char[] chars = s.toCharArray();
        int i = 0;
        do {
            int key;
            switch (i % 5) {
                case 0:
                    key = 119;
                    break;
                case 1:
                    key = 124;
                    break;
                case 2:
                    key = 57;
                    break;
                case 3:
                    key = 61;
                    break;
                default:
                    key = 114;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
            i++;
        } while (i < chars.length);
        return new String(chars);
    }
    
}
