package com.melrinex.form;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * The dotJFormErrors class provides the methods used for
 * managing dotJFormError objects.
 */
public class dotJFormErrors {
    public static final String DOTJ_ERROR_ID = "";
    
    private ArrayList errors = new ArrayList();

/**
 *  Initializes a new instance of the dotJFormErrors class.
 */

    public dotJFormErrors() {
    }
/**
 *  Adds a dotJFormError object to the collection.
 *
 *  @param error
 */

    public void addError(dotJFormError error){
        errors.add(error);
    }
/**
 *  Returns the iterator instance of Form Errors collection.
 *
 *  @return java.util.Interator of Form Errors collection.
 */

    public Iterator get() {
        return errors.iterator();
    }
/**
 *  Returns size of Form Errors collection.
 *
 *  @return Size of the Form Errors collection
 */
    public int size() {
        return errors.size();
    }
/**
 *  Empties collection of Form Errors.
 */
    public void clear() {
        errors.clear();
    }
/**
 *  Removes the dotJFormError object with @param fieldName
 *  from the collection.
 *  @param fieldName
 */   
    
    public void removeError(String fieldName) {
        for (dotJFormError e : (ArrayList<dotJFormError>)errors) {
            if(e.getFieldName().equals(fieldName)) {
                errors.remove(e);
                break;
            }
        }        
    }
/**
 *  Returns dotJFormError instance from the collection 
 *  as per @param fieldName
 *  @param fieldName
 *  @return dotJFormError
 *
 */    
    public dotJFormError getError(String fieldName)
    {
        for(Object o : errors) {
            dotJFormError dJErr = (dotJFormError)o;
            if(dJErr.getFieldName().equals(fieldName))
                return dJErr;
        }
        return null;
    }
}
