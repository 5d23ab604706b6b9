/*
 * Holds the three strings of a command posted to a named tag object and gives subclasses the
 * helpers to read it from a request. applyPostedValue and applyKeyValue replace the defaults only
 * with non-empty input, and isCommandPresent matches the posted object name. computeStamp and
 * getCommandEventFieldName find and name the numbered request parameters. getSerializedValue packs
 * the three values under fixed keys through SerializedProperties.
 */
package com.melrinex.base;

import com.melrinex.base.interfaces.ICommandEventArgs;

import java.util.Enumeration;

import javax.servlet.http.HttpServletRequest;

/**
 * Common base of the command events that a tag reads from a posted request:
 * the name of the object that the command was issued to, the command name
 * and its argument.
 */
public abstract class CommandEventArgs implements ICommandEventArgs
{
	private static final String KEY_OBJECT_NAME = "objectName";
	private static final String KEY_COMMAND_NAME = "commandName";
	private static final String KEY_COMMAND_ARGUMENT = "commandArgument";

	/**
	 * All three start empty and are only replaced by non-empty values or copied from another
	 * instance, so the getters never return null.
	 */
	private String objectName = "";
	private String commandName = "";
	private String commandArgument = "";

	protected CommandEventArgs()
	{
	}

	/**
	 * Copy constructor.
	 */
	protected CommandEventArgs(CommandEventArgs args)
	{
		this.objectName = args.objectName;
		this.commandName = args.commandName;
		this.commandArgument = args.commandArgument;
	}

	public String getObjectName()
	{
		return objectName;
	}

	public String getCommandName()
	{
		return commandName;
	}

	public String getCommandArgument()
	{
		return commandArgument;
	}

	public boolean IsGet(HttpServletRequest r)
	{
		return "GET".equalsIgnoreCase(r.getMethod());
	}

	public boolean IsPost(HttpServletRequest r)
	{
		return "POST".equalsIgnoreCase(r.getMethod());
	}

	/**
	 * Serializes the object name, command name and argument.
	 */
	public String getSerializedValue()
	{
		SerializedProperties data = new SerializedProperties();
		data.addValue(KEY_OBJECT_NAME, objectName);
		data.addValue(KEY_COMMAND_NAME, commandName);
		data.addValue(KEY_COMMAND_ARGUMENT, commandArgument);
		return data.serialize(false);
	}

	/**
	 * Takes the command name that was posted, if any.
	 */
	protected void applyPostedValue(String value)
	{
		// A null or empty value keeps the current command name, so a missing parameter cannot
		// blank a name set earlier.
		if (value != null && value.length() > 0)
			commandName = value;
	}

	/**
	 * Takes the command argument (the key of the row, page or tab) that was posted, if any.
	 */
	protected void applyKeyValue(String value)
	{
		if (value != null && value.length() > 0)
			commandArgument = value;
	}

	/**
	 * Returns true when the posted object name names the given object.
	 */
	protected boolean isCommandPresent(String name, String postedName)
	{
		// A null or empty name never matches, even when the posted name is empty too.
		return name != null && name.length() > 0 && name.equals(postedName);
	}

	/**
	 * Returns one more than the highest sequence number posted in a parameter
	 * named prefix followed by that number, or 0 when none was posted.
	 */
	protected static int computeStamp(HttpServletRequest request, String prefix)
	{
		// Example with prefix "cmd" and parameters cmd0 and cmd3: stamp goes to 1, then 4, and 4
		// is returned. A suffix that parses to the -1 default is never >= stamp and is skipped. A
		// request with no matching parameter returns 0.
		int stamp = 0;
		Enumeration names = request.getParameterNames();
		while (names.hasMoreElements())
		{
			String name = (String) names.nextElement();
			if (name.startsWith(prefix))
			{
				int seq = Util.parseInt(name.substring(prefix.length()), -1);
				if (seq >= stamp)
					stamp = seq + 1;
			}
		}
		return stamp;
	}

	/**
	 * Names the request parameter that holds a field of the command
	 * issued to the named object at the given sequence number.
	 */
	protected static String getCommandEventFieldName(String name, String prefix, int seq)
	{
		// No separator is inserted: ("grid", "cmd", 2) gives "cmdgrid2".
		return prefix + name + seq;
	}
}
