package com.melrinex.base.interfaces;

import javax.servlet.http.HttpServletRequest;

/**
 * Interface used to create CommandEventArgs implementors.
 */
public interface ICommandEventArgs {
	
/**
 * Gets the name of object to which a command event occured.
*/
	public abstract String getObjectName();
/**
 * Gets the command name.
 */
	public abstract String getCommandName();
/**
 * Gets the command argument
 */
	public abstract String getCommandArgument();
/**
 * Returns true only if the request that initiated the event was GET
 */
	public abstract boolean IsGet(HttpServletRequest r);
/**
 *  Returns true only if the request that initiated the event was POST
 */
	public abstract boolean IsPost(HttpServletRequest r);
}
