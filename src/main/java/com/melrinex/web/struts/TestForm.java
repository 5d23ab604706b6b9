package com.melrinex.web.struts;

import com.melrinex.form.FormValidatorTag;
import com.melrinex.form.dotJFormError;
import com.melrinex.form.interfaces.IFormValidator;

import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;

/**
 * Form bean holding a first and a last name.
 *
 */
public final class TestForm extends ActionForm {

    /**
     * The user's last name.
     */
    private String lastName = null;

    /**
     * The user's firstName.
     */
    private String firstName = null;


   /**
     * Return the user's last name.
     */
    public String getLastName() {
        return this.lastName;
    }


    /**
     * Set the user's last name.
     *
     * @param lastName The new last name
     */
    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    /**
     * Return the user's first name.
     */
    public String getFirstName() {
        return this.firstName;
    }


    /**
     * Set the user's firstName.
     *
     * @param firstName The new firstName
     */
    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }


    /**
     * Reset bean properties to their default state, as needed.
     *
     * @param mapping The mapping used to select this instance
     * @param request The servlet request we are processing
     */
    public void reset(ActionMapping mapping, HttpServletRequest request) {

        // Reset the name properties
        this.lastName = null;
        this.firstName = null;

    }

    /**
     * Validate the properties that have been set from this HTTP request,
     * and return an <code>ActionErrors</code> object that encapsulates any
     * validation errors that have been found.
     *
     * @param mapping The mapping used to select this instance
     * @param request The servlet request we are processing
     */
    public ActionErrors validate(ActionMapping mapping, HttpServletRequest request) {
    	
    	boolean trueIfInstanceFalseIfTemplate = JDBCUtil.instanceFlag != 0;
        
        ActionErrors errors = super.validate(mapping, request);
        
        if(errors == null)
        {
            errors = new ActionErrors();
        }
        
        
        // Get dotJFormValidator from the http request
        IFormValidator dotJFormValidator = FormValidatorTag.getDotJFormValidator(request);

        //Perform field validations
        dotJFormValidator.validate();
        
        //requirement check
        
        if(!trueIfInstanceFalseIfTemplate)
        {
            
            // cache the request in the validator
            dotJFormValidator.cacheHttpRequest(request);
            
            if(firstName!=null)
                
                if (decodeString("").equals(firstName))
                    
                    dotJFormValidator.addFieldError(decodeString(""), decodeString(""),
                                             
                                             "" + firstName+decodeString(""));
            
        }
        
        
            for (Iterator it = dotJFormValidator.getErrors().get(); it.hasNext(); ) {
                dotJFormError errorMessage = (dotJFormError) it.next();
                    
                    errors.add(errorMessage.getFieldName(), new ActionError(errorMessage.getErrorMsgKey()) );
                    
                    if(trueIfInstanceFalseIfTemplate)
                    {
                        
                        break;  // Just break and return only the first error found.
                    
                    }
                    
            }
            
            if(!trueIfInstanceFalseIfTemplate && errors.size() > 0)
            {
                request.setAttribute(decodeString(""), new Boolean(false));
            }
                                
                                return errors;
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
                    key = 40;
                    break;
                case 1:
                    key = 90;
                    break;
                case 2:
                    key = 7;
                    break;
                case 3:
                    key = 31;
                    break;
                default:
                    key = 89;
                    break;
            }
            arrayOfChar[j] = (char) (arrayOfChar[j] ^ key);
            j++;
        } while (j < i);
        return new String(arrayOfChar);
    }
}
