package com.melrinex.form;

import com.melrinex.base.BaseTag;
import com.melrinex.base.DotJError;
import com.melrinex.base.Util;
import com.melrinex.exception.RequiredAttributeException;
import com.melrinex.exception.SyntaxException;
import com.melrinex.grid.BeanComparator;
import com.melrinex.io.DataSet;
import com.melrinex.util.BeanUtil;

import java.sql.ResultSet;
import java.util.Arrays;
import java.util.Collection;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * OptionListTag appends &lt;OPTION&gt; elements inside a &lt;SELECT&gt;
 * block based on a data source.
 */
public class OptionListTag extends BaseTag {

    private String valueDataField = null;
    private String labelDataField = null;
    private boolean sort = false;
    private DataSet dataSet = null;
    private Object[] dataArray = null;
    private Collection collection = null;
    private SelectTag selectTag = null;

    /**
     * Default Constructor
     */
    public OptionListTag() {
    }

    /**
     * Copy Constructor
     */
    public OptionListTag(OptionListTag tag) {

        super(tag);
        valueDataField = tag.valueDataField;
        labelDataField = tag.labelDataField;
        setSort(tag.getSort());
        dataSet = tag.dataSet;
        dataArray = tag.dataArray;
        collection = tag.collection;
        selectTag = tag.selectTag;


    }

    /**
     * This method is called by the JSP container after the Tag has finished running
     */
    public void release() {
        super.release();
        valueDataField = null;
        labelDataField = null;
        sort = false;
        dataSet = null;
        dataArray = null;
        collection = null;
        selectTag = null;
    }

    /**
     * Sets the data field used for the option values
     *
     * @param valueDataField String
     */
    public void setValuedatafield(String valueDataField) {
        this.valueDataField = valueDataField;
    }

    /**
     * Sets the data field used for the option labels
     *
     * @param labelDataField String
     */
    public void setLabeldatafield(String labelDataField) {
        this.labelDataField = labelDataField;
    }

    /**
     * Sets the data source: a ResultSet, a DataSet or a Collection of beans.
     * A null value yields an empty DataSet.
     *
     * @param datasrc Object
     */
    public void setDatasrc(Object datasrc) {
        if (datasrc == null) {
            this.dataSet = new DataSet();
        } else if (datasrc instanceof ResultSet) {
            this.dataSet = new DataSet((ResultSet) datasrc, true);
        } else if (datasrc instanceof DataSet) {
            this.dataSet = (DataSet) datasrc;
        } else if (datasrc instanceof Collection) {
            dataSet = null;
            collection = (Collection) datasrc;
            dataArray = collection.toArray();
        }
    }

    /**
     * getSort method
     *
     * @return boolean
     */
    public boolean getSort() {
        return sort;
    }

    /**
     * setSort method
     *
     * @param sort boolean
     */
    public void setSort(boolean sort) {
        this.sort = sort;
    }

    /**
     * setSort method
     *
     * @param sort String
     */
    public void setSort(String sort) {
        this.sort = Util.parseBoolean(sort, false);
    }

    protected void setSelectTag(SelectTag st) {
        this.selectTag = st;
    }

    /**
     * Called when the starting tag of this tag is encountered by the JSP container
     *
     * @throws JspException
     * @return int
     */
    public int doStartTag() throws JspException {
        super.doStartTag();

        //Get selectTag object from an enclosing tag
        selectTag = (SelectTag) TagSupport.findAncestorWithClass(this, selectTagClass == null ? (selectTagClass = loadClass(decodeString11(""))) : selectTagClass);
        if (this.selectTag == null) {
            DotJError err = new DotJError( 
			decodeString11(""), this);
            release();
            throw new SyntaxException(err.toString());
        }
        return EVAL_BODY_BUFFERED;
    }

    /**
     * Called when the ending tag of this tag is encountered by the JSP container
     *
     * @throws JspException
     * @return int
     */
    public int doEndTag() throws JspException {
      
            if (!checkLicense()) {
                return EVAL_PAGE;
            }
            if (this.valueDataField == null) {
                DotJError err = new DotJError( 
			decodeString11(""), this);
                release();
                throw new RequiredAttributeException(err.toString());
            }
			
			
            try {
                pageContext.getOut().println(getHTML());
            } catch (Exception ex) {
                DotJError err = new DotJError(ex, ex.getMessage(), this);
                release();
                throw new JspException(err.toString());
            }
        
        return EVAL_PAGE;
    }

    /**
     * getHTML method
     *
     * @return String
     */
    public String getHTML() {
        StringBuffer buf = new StringBuffer(256);
        if (this.sort) {
            if (this.dataSet != null) {
                this.dataSet.sort(this.dataSet.getColumnIndex(this.labelDataField), 1, null);
            } else if (this.dataArray != null) {
                BeanComparator bcom = new BeanComparator(this.labelDataField, 1);
                Arrays.sort(this.dataArray, bcom);
            }
        }

        int rowIndex = 0;
        Object val = null;

        do {
            rowIndex++;
            if (rowIndex > this.getRowCount()) {
                break;
            }
            val = getCell(rowIndex, this.valueDataField);
            if (val == null) {
                continue;
            }

            buf.append(decodeString11(""));
            if (this.selectTag.isValueSelected(val.toString())) {
                buf.append(decodeString11(""));
            }
            buf.append(decodeString11(""));
            buf.append(val.toString());
            buf.append(decodeString11(""));
            if (this.labelDataField == null) {
                buf.append(val.toString());
            } else {
                val = getCell(rowIndex, this.labelDataField);
                if (val != null) {
                    buf.append(val.toString());
                } else {
                    buf.append(getCell(rowIndex, this.valueDataField).toString());
                }
            }
            buf.append(decodeString11(""));

        } while (true);
        return buf.toString();
    }

    /**
     * Returns the number of rows in the data source
     *
     * @return int
     */
    public int getRowCount() {
        if (this.dataSet != null) {
            return this.dataSet.getRowCount();
        } else if (this.collection != null) {
            return this.collection.size();
        } else {
            return 0;
        }
    }

    /**
     * Gets the value of the designated column in the given row (starting from 1).
     *
     * @param row int
     * @param column String
     * @return Object
     */
    public Object getCell(int row, String column) {
        try {
            if (this.dataSet != null) {
                return this.dataSet.getObject(row, column);
            } else {
                if (this.dataArray == null) {
                    return null;
                }
                Object obj = this.dataArray[row - 1];
                try {
                    return BeanUtil.getProperty(obj, column);
                } catch (Exception ex) {
                    return null;
                }
            }
        } catch (Exception ex) {
            return null;
        }
    }

    static Class selectTagClass;

    static Class loadClass(String name) {
        try {
            try {
                return Class.forName(name);
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError().initCause(e);
            }
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    // XOR each character with a repeating five-value key
    private static String decodeString11(String original) {
        char[] array = original.toCharArray();
        int index = 0;
        do {
            int key;
            switch (index % 5) {
                case 0:
                    key = 104;
                    break;
                case 1:
                    key = 79;
                    break;
                case 2:
                    key = 19;
                    break;
                case 3:
                    key = 27;
                    break;
                default:
                    key = 59;
                    break;
            }
            array[index] = (char) (array[index] ^ key);
            index++;
        } while (index < array.length);
        return new String(array);
    }

    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        throw (T) throwable;
    }

}
