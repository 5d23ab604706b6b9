package com.melrinex.form.interfaces;

import com.melrinex.base.interfaces.ICommandEventArgs;
import com.melrinex.form.dotJFormErrors;

import javax.servlet.http.HttpServletRequest;

/**
 Interface for enforcing a set of methods required for the dotj
 form validator.
 */
public interface IFormValidator {

	/**
	 Validates the form and returns the result.
	 */
	boolean validate();


	/**
	 * Add an error to a field.*/
	void addFieldError(String element, String type, String message);

	/**
	 * Returns true if the RequestMethod is Post.*/
	boolean IsPost();

	/**
	 * Returns true if the RequestMethod is Get.*/
	boolean IsGet();


	/**
	 * Returns true if the page is valid, false otherwise.
	 */
	boolean PageIsValid();

	/**
	 * Returns the errors from the previous validation.
	 */
	dotJFormErrors getErrors();

    /**
     * Returns an ICommandEventArgs descendent that includes Command and Arguments.
     */
    ICommandEventArgs getCommandEvent();

    /**
     * Caches the HttpRequest object
     */
    void cacheHttpRequest( HttpServletRequest aRequest);
}
