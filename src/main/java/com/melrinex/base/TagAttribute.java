package com.melrinex.base;

import java.io.Serializable;

/** 
 * TagAttribute contains all the data for an HTML tag attribute.
 */
public class TagAttribute implements Serializable 
{
	/** The name of the attribute */
	private String attributeName = "";
	/** The value of the attribute */
	private String attributeValue = "";
	/** True if the tag is a HTML tag, false otherwise */
	private boolean htmlTag = true;
	
	/**
	 * Creates a new TagAttribute object with the given name, value and HTML tag switch.
	 * 
	 * @param name Name of the Attribute
	 * @param value Value of the Attribute
	 * @param isHTMLTag Whether the attribute belongs to an HTML tag or not (like span, div, etc.)
	 */
	public TagAttribute(String name, String value, boolean isHTMLTag)
	{
		this.attributeName = name;
		this.attributeValue = value;
		this.htmlTag = isHTMLTag;  
	}
	
	/**
	 * Creates a copy of the given {@link TagAttribute} object and stores it internally. 
	 * 
	 * @param tagAttribute TagAttribute object to copy
	 */
	public TagAttribute(TagAttribute tagAttribute)
	{
		this.attributeName = tagAttribute.attributeName;
		this.attributeValue = tagAttribute.attributeValue;
		this.htmlTag = tagAttribute.htmlTag;
	}

	/**
	 * Creates a new TagAttribute object with the given name and value. The HTML tag switch is set to true
	 * by default.
	 * 
	 * @param name Name of the Attribute
	 * @param value Value of the Attribute
	 */
	public TagAttribute(String name, String value)
	{
		this(name, value, true);
	}
	
	/** 
	 * Returns the name of this Attribute 
	 * 
	 * @return String containing the name of the Attribute
	 */
	public String getName()
	{
		return this.attributeName;
	}
	
	/** 
	 * Returns the value of the Attribute 
	 * 
	 * @return String containing the value of the Attribute
	 */
	public String getValue()
	{
		return this.attributeValue;
	}
	
	/**
	 * Sets the value of the TagAttribute.
	 * 
	 * @param value String containing the new value
	 */
	public void setValue(String value)
	{
		this.attributeValue = value;
	}
	
	/** 
	 * Returns whether the value of the Attribute is a native tag or not (like span, div, etc.) 
	 * 
	 * @return boolean representing whether the value is a native tag (true) or not (false)
	 */
	public boolean isHTMLTag()
	{
		return this.htmlTag;
	}
	
	/** 
	 * Sets whether the underlying property represents a native HTML tag or not. 
	 * 
	 * @param flag boolean true, in case the the property represents a native HTML tag, false, otherwise
	 */
	public void setHTMLTag(boolean flag)
	{
		this.htmlTag = flag;
	}
	
}
