package com.melrinex.grid;

import com.melrinex.base.BaseTag;
import com.melrinex.base.DotJError;
import com.melrinex.exception.RequiredAttributeException;
import com.melrinex.exception.SyntaxException;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * DataMapValue defines an individual key/value mapping entry of the
 * enclosing data map tag.
 * 
 */
public class DataMapValue extends BaseTag {

    /** old value to replace */
    private String      oldValue     = null;
    /** new value to assign */
    private String      newValue     = null;
    /** related "parent" datamap tag */
    private DataMapTag  dataMapTag   = null;

    /**
     * Releases all members and prepares tag for reuse.
     */
    public void release() {
        super.release();
        oldValue      = null;
        newValue      = null;
        dataMapTag    = null;
    }

    /**
     * Allows multiple key/value mappings.
     * 
     * @param value old value
     */
    public void setOldvalue(String value) {
        oldValue = value;
    }

    /**
     * Allows multiple key/value mappings.
     * 
     * @param value new value
     */
    public void setNewvalue(String value) {
        newValue = value;
    }

    /**
     * Validates the parent tag and the required attributes.
     * 
     * @return EVAL_BODY_BUFFERED requests evaluation of the body
     * @exception JspException catastrophic error (known DotJError)
     */
    public int doStartTag() throws JspException {

        super.doStartTag();

        dataMapTag = (DataMapTag)TagSupport.findAncestorWithClass(this, dataMapTagClass != null ? dataMapTagClass : (dataMapTagClass = classForName(decodeString16(""))));
        if (dataMapTag == null) {
            DotJError err = new DotJError(decodeString16(""), this);
            release();
            throw new SyntaxException(err.toString());
        }

        if (!(dataMapTag.getType() == null)) {
            DotJError err = new DotJError(decodeString16(""), this);
            release();
            throw new SyntaxException(err.toString());
        }

        if (oldValue == null || oldValue != null && oldValue.length() == 0) {
            DotJError err = new DotJError(decodeString16(""), this);
            release();
            throw new RequiredAttributeException(err.toString());
        }

        if (newValue == null || newValue != null && newValue.length() == 0) {
            DotJError err = new DotJError(decodeString16(""), this);
            release();
            throw new RequiredAttributeException(err.toString());
        }

        return EVAL_BODY_BUFFERED;

    }

    /**
     * Registers the key/value pair with the parent tag. Called after body is processed.
     * 
     * @return EVAL_PAGE
     * @exception JspException catastrophic error (known DotJError) 
     */
    public int doEndTag() throws JspException {
        if (!checkLicense()) {
        	return EVAL_PAGE;
        }

        dataMapTag.addKeyValue(oldValue, newValue);

        return EVAL_PAGE;

    }

    // cached DataMapTag class
    static Class dataMapTagClass;
    
    /*
     * Loads a class by name.
     */
    static Class classForName(String s)
	{
	   try {
            return Class.forName(s);
        }
	   catch(ClassNotFoundException classnotfoundexception)
       {
	      throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(classnotfoundexception);
	    }
	}


    // XOR-decodes an obfuscated string with a five-character key
    private static String decodeString16(String param) {
	    char result[] = param.toCharArray();
	    int len = result.length;
	    int step = 0;
	    do {
	      int keyChar;
	      switch (step % 5) {
	        case 0:
	          keyChar = 18;
	          break;
	        case 1:
	          keyChar = 24;
	          break;
	        case 2:
	          keyChar = 36;
	          break;
	        case 3:
	          keyChar = 99;
	          break;
	        default:
	          keyChar = 62;
	      }
	      result[step] = (char)(result[step] ^ keyChar);
	      step++;
	    } while (step < len);

	    return new String(result);
	  }
	
}
