package com.melrinex.form.interfaces;

import com.melrinex.form.FormDataBinder;

/**
 An interface to retrieve a form data binder.
 */
public interface IDataBinder {

    /**
     * Key to set/get form binder from request scope.
     */
    public static final String DOTJ_KEY_FORMBINDER = "";
    
    /**
     * Retrieve the current form data binder.
     * @return FormDataBinder
     */
    public FormDataBinder getFormDataBinder();
}
