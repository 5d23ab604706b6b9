package com.melrinex.base.interfaces;

import com.melrinex.exception.RequiredAttributeException;
import com.melrinex.exception.SyntaxException;

import javax.servlet.http.HttpServletRequest;

/**
 * Any tag that needs the request object should implement this interface.
 */
public interface IServletSupport {

/**
 * Called to set the HttpServletRequest instance.
 * 
 * @param r the HttpServletRequest instance
 */
	public abstract void setRequest(HttpServletRequest r);
	public String getHTML()
		throws RequiredAttributeException, SyntaxException;

}
