/*
 * JSP tag that supplies one parameter to an enclosing SQLTag. doStartTag finds the nearest SQLTag
 * ancestor and fails if there is none, then accepts type only if it is one of a fixed set of
 * java.sql.Types constants. doEndTag hands the enclosing tag a copy holding value and type. The
 * tag body is never evaluated, so value comes only from attributes.
 */
package com.melrinex.io;

import com.melrinex.base.BaseTag;
import com.melrinex.base.DotJError;
import com.melrinex.exception.InvalidAttributeException;
import com.melrinex.exception.SyntaxException;

import java.sql.Types;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

public class ParameterTag extends BaseTag
{
	/**
	 * Holds whatever the setter called last stored; setValue(int) stores its decimal text.
	 */
	private Object value = null;
	/**
	 * Defaults to VARCHAR, which release() restores.
	 */
	private int type = Types.VARCHAR;
	/**
	 * Looked up on each doStartTag and cleared by release().
	 */
	private SQLTag parentTag = null;
	
	public ParameterTag()
	{}
	
	/**
	 * The copy takes only value and type, so later setter calls or release() on this instance do
	 * not change what the SQLTag already holds; parentTag stays null in the copy.
	 */
	protected ParameterTag(ParameterTag param)
	{
		this.value = param.value;
		this.type = param.type;
	}
	
	public void release()
	{
		super.release();
		value = null;
		parentTag = null;
		type = Types.VARCHAR;
	}
	
	protected Object getStoredValue()
	{
		return value;
	}
	
	public void setValue(Object value)
	{
		this.value = value;
	}
	
	public void setValue(String value)
	{
		this.value = value;
	}
	
	public void setValue(int value)
	{
		// For example 42 is stored as the String "42", not as an Integer.
		this.value = new String("" + value);
	}
	
	protected int getType()
	{
		return type;
	}
	
	public void setType(int type)
	{
		this.type = type;
	}
	
	public int doStartTag() throws JspException
	{
		super.doStartTag();
		// findAncestorWithClass walks up through enclosing tags, so the SQLTag may be any
		// ancestor, not only the direct parent.
		parentTag = (SQLTag)TagSupport.findAncestorWithClass(this,SQLTag.class);
		if(parentTag == null)
		{
			release();
			DotJError dotjErr = new DotJError(decryptString(""), this);
			throw new SyntaxException(dotjErr.toString());
		}
		// Every accepted constant falls through to the single break; any other int, such as a
		// vendor-specific code, reaches default and fails the tag.
		switch(type)
		{
		 	case Types.ARRAY:
		 	case Types.BIT:
		 	case Types.TINYINT:
		 	case Types.SMALLINT:
		 	case Types.INTEGER:
		 	case Types.BIGINT:
		 	case Types.FLOAT:
		 	case Types.REAL:
		 	case Types.DOUBLE:
		 	case Types.NUMERIC:
		 	case Types.DECIMAL:
		 	case Types.CHAR:
		 	case Types.VARCHAR:
		 	case Types.DATE:
		 	case Types.TIME:
		 	case Types.TIMESTAMP:
		 	case Types.BINARY:
		 	case Types.VARBINARY:
			case Types.LONGVARCHAR:
		 	case Types.LONGVARBINARY:
		 	case Types.BLOB:
		 	case Types.CLOB:
		 	case Types.DISTINCT:
		 	case Types.JAVA_OBJECT:
		 	case Types.NULL:
		 	case Types.REF:
		 	case Types.STRUCT:
		 	case Types.OTHER:	break;
		 	default:
		 			// The error text is built from many pieces, and addError attaches one more
		 			// entry before release() and the throw.
		 			StringBuffer message = new StringBuffer(decryptString(""));
		 			message.append(decryptString(""));
		 			message.append(decryptString(""));
		 			message.append(decryptString(""));
		 			message.append(decryptString(""));
		 			message.append(decryptString(""));
		 			message.append(decryptString(""));
		 			message.append(decryptString(""));
		 			message.append(decryptString(""));
		 			message.append(decryptString(""));
		 			message.append(decryptString(""));
		 			message.append(decryptString(""));
		 			message.append(decryptString(""));
		 			message.append(decryptString(""));
		 			message.append(decryptString(""));
		 			message.append(decryptString(""));
		 			message.append(decryptString(""));
		 			message.append(decryptString(""));
		 			message.append(decryptString(""));
		 			message.append(decryptString(""));
		 			message.append(decryptString(""));
		 			message.append(decryptString(""));
		 			message.append(decryptString(""));
		 			message.append(decryptString(""));
		 			message.append(decryptString(""));
		 			message.append(decryptString(""));
		 			message.append(decryptString(""));
		 			message.append(decryptString(""));
		 			message.append(decryptString(""));
		 			DotJError dotjErr = new DotJError(message.toString(),
		 							 				   this);
		 			dotjErr.addError(decryptString(""),decryptString(""));
		 			release();
		 			throw new InvalidAttributeException(dotjErr.toString());
		}
		// SKIP_BODY means any body content between the tags is ignored.
		return SKIP_BODY;
	}
	
	public int doEndTag() throws JspException
	{
		// When checkLicense() fails, the tag adds no parameter to the SQLTag.
		if(!checkLicense()) return EVAL_PAGE;
		ParameterTag param = new ParameterTag(this);
		// parentTag is set in doStartTag, which the JSP lifecycle runs before doEndTag; a missing
		// ancestor has already thrown there.
		parentTag.addParameter(param);
		return EVAL_PAGE;
	}
	
	// XORs each character with a five-character rotating key
	private static String decryptString(String encrypted)
    {
        char encryptedChars[] = encrypted.toCharArray();
        int len = encryptedChars.length;
        int strIndex = 0;
        do
        {
            char encChar = encryptedChars[strIndex];
            char newChar;
            // The key character is chosen by position modulo 5, so positions 0, 5 and 10 share one
            // key character.
            switch(strIndex % 5) 
            {
            case 0:
                newChar = ')';
                break;
            case 1:
                newChar = 'd';
                break;
            case 2:
                newChar = 'P';
                break;
            case 3:
                newChar = 'b';
                break;
            default:
                newChar = 'a';
                break;
            }
            encryptedChars[strIndex] = (char) (encChar ^ newChar);
            strIndex++;
        }
        while(strIndex < len);

        return new String(encryptedChars);
    }
}
