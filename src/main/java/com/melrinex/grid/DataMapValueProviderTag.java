package com.melrinex.grid;

import com.melrinex.base.BaseTag;
import com.melrinex.base.DotJError;
import com.melrinex.exception.SyntaxException;
import com.melrinex.io.DataSet;
import com.melrinex.util.BeanUtil;

import java.sql.ResultSet;
import java.util.Collection;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * DataMapValueProviderTag reads key/value mapping entries from a data source
 * and adds them to the enclosing data map tag.
 * 
 */
public class DataMapValueProviderTag extends BaseTag {
    /** datafield holding the old value to replace */
    private String      oldValueDataField   = null;
    /** datafield holding the new value to assign */
    private String      newValueDataField   = null;
    /** data source: DataSet */
    private DataSet     dataSet             = null;
    /** data source: Collection of objects as array */
    private Object[]    values              = null;
    /** data source: Collection of objects */
    private Collection  collection          = null;
    /** related "parent" datamap tag */
    private DataMapTag  dataMapTag          = null;

    /**
     * Releases all members and prepares tag for reuse.
     */
    public void release() {
        super.release();
        oldValueDataField     = null;
        newValueDataField     = null;
        dataSet               = null;
        values                = null;
        collection            = null;
        dataMapTag            = null;
    }

    /**
     * Allows multiple or overridden key/value mappings.
     * 
     * @param datafield old value datafield name for this provider
     */
    public void setOldvaluedatafield(String datafield) {
        oldValueDataField = datafield;
    }

    /**
     * Allows multiple or overridden key/value mappings.
     * 
     * @param datafield new value datafield name for this provider
     */
    public void setNewvaluedatafield(String datafield) {
        newValueDataField = datafield;
    }

    /**
     * Saves the data source.<br>
     * Supports a ResultSet, a dotj io DataSet or a collection of java bean objects.
     * A null data source yields an empty DataSet.
     *
     * @param dataSource data source collection of any supported type
     */
    public void setDatasrc(Object dataSource) {

        if (dataSource == null) {
            dataSet = new DataSet();
        } else if (dataSource instanceof ResultSet) {
            dataSet = new DataSet((ResultSet)dataSource, true);
        } else if (dataSource instanceof DataSet) {
            dataSet = (DataSet)dataSource;
        } else if (dataSource instanceof Collection) {
            collection = (Collection)dataSource;
            values = collection.toArray();
        }

    }

    /**
     * Locates the parent data map tag.
     * 
     * @return EVAL_BODY_BUFFERED requests evaluation of the body
     * @exception JspException catastrophic error (known DotJError)
     */
    public int doStartTag() throws JspException {

        super.doStartTag();
        dataMapTag = (DataMapTag)TagSupport.findAncestorWithClass(this, dataMapTagClass != null ? dataMapTagClass : (dataMapTagClass = classForName(decodeString17(""))));
        if (dataMapTag == null) {
            DotJError err = new DotJError(decodeString17(""), this);
            release();
            throw new SyntaxException(err.toString());
        }

        return EVAL_BODY_BUFFERED;

    }

    /**
     * Adds one key/value mapping per data row. Called after body is processed.
     * 
     * @return EVAL_PAGE
     * @exception JspException catastrophic error (known DotJError)
     */
    public int doEndTag() throws JspException {
        if (!checkLicense()) {
        	return EVAL_PAGE;
        }

        try {
            // keys keep the previous row's value when a row holds no string
            String oldKey = null;
            String newKey = null;
            Object tempObject = null;

            for(int i = 0, size = getRowCount(); i < size; i++) {

                if ((tempObject = lookupValue(i + 1, oldValueDataField)) != null && tempObject instanceof String) {
                    oldKey = (String)tempObject;
                }

                if ((tempObject = lookupValue(i + 1, newValueDataField)) != null && tempObject instanceof String) {
                    newKey = (String)tempObject;
                }

                dataMapTag.addKeyValue(oldKey, newKey);
            }

        }
        catch (Exception e) {
            DotJError err = new DotJError(e, e.getMessage(), this);
            release();
            throw new JspException(err.toString());
        }

        return EVAL_PAGE;

    }

    /**
     * Determines total amount of data rows
     * 
     * @return amount of rows
     */
    private int getRowCount() {
        if (dataSet != null) {
            return dataSet.getRowCount();
        } else if (collection != null) {
            return collection.size();
        } else {
            return 0;
        }
    }

    /**
     * Helper function to locate data and perform property lookup.
     * 
     * @param row 1-based row number
     * @param propname datafield or property name
     * @return value found, or null
     */
    private Object lookupValue(int row, String propname) {
        try {
	        if (dataSet != null) {
	            return dataSet.getObject(row, propname);
	        } else {
	            if (values == null)
	            {
	                return null;
	            } else {
	                Object tempObject;
                    try {
                        tempObject = BeanUtil.getProperty(values[row - 1], propname);
                    }
                    catch (Exception ignore) {
                        tempObject = null;
                    }
	                return tempObject;
	            }
	        }
        }
	    catch (Exception err) {
	        return null;
        }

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
	private static String decodeString17(String param) {
	    char result[] = param.toCharArray();
	    int len = result.length;
	    int step = 0;
	    do {
	      int keyChar;
	      switch (step % 5) {
	        case 0:
	          keyChar = 82;
	          break;
	        case 1:
	          keyChar = 8;
	          break;
	        case 2:
	          keyChar = 88;
	          break;
	        case 3:
	          keyChar = 116;
	          break;
	        default:
	          keyChar = 90;
	      }
	      result[step] = (char)(result[step] ^ keyChar);
	      step++;
	    } while (step < len);

	    return new String(result);
	  }
	

    
}
