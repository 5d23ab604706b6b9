package com.melrinex.form;

import java.io.File;
import java.io.Serializable;

/**
 * Represents either a form field or a file that was uploaded to the server with the request.<p>
 * 
 * The <b>getType</b> method returns a short that can be any of the following values:
 * <!-- docs.start.ignore -->
 * 
 * <ul class="pub-list">
 * <li>ITEM_TYPE_UNKNOWN</li>
 * <li>ITEM_TYPE_FILE</li>
 * <li>ITEM_TYPE_FORM</li>
 * </ul>
 * <!-- docs.end.ignore --> 
 * <!-- docs.start.ignore -->
 * 
 * To check whether it's a file or form parameter, use the following methods:
 * 
 * <ul class="pub-list">
 * <li>isFormItem(): Returns "true" if this item is not a file item, returns "false" otherwise.</li>
 * <li>isFileItem(): Returns "true" if this item is a file item, returns "false" otherwise.</li>
 * </ul>
 * 
 * The <b>isRejected</b> method returns "true" if the item was rejected. To
 * determine why it was rejected, use the <b>getRejectedReason</b> method.
 * <p>
 * <!-- docs.end.ignore -->
 */

public class UploadedFile implements Serializable {
    /**
     * The item type of this item if its type unknown and can not be determined by the system
     * 
     * @see #getType()
     */
    static public short ITEM_TYPE_UNKNOWN = 0;

    /**
     * The item type of this item if it is a form field item
     * 
     * @see #getType()
     */
    static public short ITEM_TYPE_FORM = 1;

    /**
     * The item type of this item if it is a file item
     * 
     * @see #getType()
     */
    static public short ITEM_TYPE_FILE = 2;

    private boolean rejected = false; // Did we reject this file
    private String rejectedReason = ""; // If we rejected this file, why?

    private String fullFilename = null; // The original filename
    private String filename = null; // The "saved" filename
    private String fieldName = null; // The field name.
    private int dataStart; // Where the data starts.
    private int dataEnd; // Where the data ends.
    private String contentType = ""; // What is the content type?
    
    public File file = null;
    private byte[] bytes = null;

    private short type = ITEM_TYPE_UNKNOWN;

    private boolean passedFilter = true;

    private Object customObject = null;

    /**
     * Sets the object type of this object
     */
    protected void setType(short type) {
        this.type = type;
    }

    /**
     * Gets the object type of this object
     * 
     * @return One of: {ITEM_TYPE_UNKNOWN, ITEM_TYPE_FORM, ITEM_TYPE_FILE}
     */
    public short getType() {
        return type;
    }

    /**
     * @return If the item is a file
     * @see #getType
     */
    public boolean isFileItem() {
        if (getType() == ITEM_TYPE_FILE) return true;
        return false;
    }

    /**
     * @return If the item is a form field
     * @see #getType
     */
    public boolean isFormItem() {
        return !isFileItem();
    }

    /**
     * Gets the type name of this object
     */
    public String getTypeName() {
        if (type == ITEM_TYPE_FORM)
            return decode("");
        else if (type == ITEM_TYPE_FILE)
            return decode("");
        else
            return decode("");
    }

    /**
     * Is the item rejected
     */
    public boolean isRejected() {
        return rejected;
    }

    /**
     * Accessor for "is rejected"
     */
    public void setRejected(boolean rejected) {
        this.rejected = rejected;
    }

    /**
     * Returns any message that was set in conjuction with the rejection
     */
    public String getRejectedReason() {
        return rejectedReason;
    }

    /**
     * Accessor for the "why it was rejected" variable
     */
    public void setRejectedReason(String rejectedReason) {
        this.rejectedReason = rejectedReason;
    }

    /**
     * Provides the data as a byte array.
     */
    public byte[] getBytes() {
        return bytes;
    }

    /**
     * Sets the data bytes
     */
    protected void setBytes(byte data[], int start, int end) {
        bytes = new byte[end - start];
        System.arraycopy(data, start, bytes, 0, end - start);
    }

    /**
     * Get the size of the part of the original file
     */
    public int getDataLength() {
        return (dataEnd - dataStart);
    }

    /**
     * Get the size of the file as it would be if saved
     */
    public int getFileLength() {
        return (dataEnd - dataStart);
    }

    /**
     * Returns the content type.
     */
    public String getContentType() {
        return contentType;
    }

    /**
     * Set the content type
     */
    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    /**
     * Returns the original filename
     */
    public String getFullFilename() {
        return fullFilename;
    }

    /**
     * Set the full/original filename
     */
    public void setFullFilename(String fullFilename) {
        this.fullFilename = fullFilename;
    }

    /**
     * Returns the filename
     */
    public String getFilename() {
        return filename;
    }

    /**
     * Accessor for the filename
     */
    public void setFilename(String filename) {
        this.filename = filename;
    }

    /**
     * Returns the name of the field for this file upload
     */
    public String getFieldName() {
        return fieldName;
    }

    /**
     * Accessor for the data's field name
     */
    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    /**
     * Accessor for the data start position
     */
    protected int getDataStart() {
        return dataStart;
    }

    /**
     * Accessor for the data start position
     */
    protected void setDataStart(int dataStart) {
        this.dataStart = dataStart;
    }

    /**
     * Accessor for the data end position
     */
    protected int getDataEnd() {
        return dataEnd;
    }

    /**
     * Accessor for the data end position
     */
    protected void setDataEnd(int dataEnd) {
        this.dataEnd = dataEnd;
    }

    /**
     * Has it passed through the filter?
     */
    public boolean getPassedFilter() {
        return passedFilter;
    }

    /**
     * Sets the passed filter parameter.
     */
    public void setPassedFilter(boolean passedFilter) {
        this.passedFilter = passedFilter;
    }

    /**
     * Used to hold custom information you might be interested in associating with an uploaded file item. You will need
     * to typecast this to your own custom object when you want to use it.
     */
    public Object getCustomObject() {
        return customObject;
    }

    /**
     * Used to associate an object (casted into an object), to something specific. When you need it again, you should
     * retrieve this object for use. You will need to typecast it into the custom type you used when you set it.
     */
    public void setCustomObject(Object customObject) {
        this.customObject = customObject;
    }

    /**
     * Discards all data in the byte[].
     */
    public void discardMemory() {
        bytes = null;
    }

    /**
     * Lists all the field:value pairs
     */
    public String toString() {
        StringBuffer sb = new StringBuffer(128);
        sb.append(decode(""));
        sb.append(new StringBuffer().append(decode("")).append(getTypeName()).append(decode(""))
                .toString());
        sb.append(new StringBuffer().append(decode("")).append(getPassedFilter()).append(decode(""))
                .toString());
        sb.append(new StringBuffer().append(decode("")).append(getContentType()).append(decode(""))
                .toString());
        sb.append(new StringBuffer().append(decode("")).append(getDataLength()).append(decode(""))
                .toString());
        sb.append(new StringBuffer().append(decode("")).append(getFieldName()).append(decode(""))
                .toString());
        sb.append(new StringBuffer().append(decode("")).append(getFileLength()).append(decode(""))
                .toString());
        sb.append(new StringBuffer().append(decode("")).append(getFilename()).append(decode(""))
                .toString());
        sb.append(new StringBuffer().append(decode("")).append(getFullFilename()).append(decode(""))
                .toString());
        sb.append(new StringBuffer().append(decode("")).append(isRejected()).append(decode(""))
                .toString());
        sb.append(new StringBuffer().append(decode("")).append(getRejectedReason())
                .append(decode("")).toString());
        sb.append(decode(""));
        return sb.toString();
    }


// XOR-decodes an obfuscated string literal with a five-key cycle
private static String decode(String src) {
char[] ret = src.toCharArray();
for (int i = 0; i < ret.length; i++) {
int key;
switch (i % 5) {
case 0: key = 61; break;
case 1: key = 83; break;
case 2: key = 82; break;
case 3: key = 41; break;
default: key = 42; break;
}
ret[i] ^= (char) key;
}
return new String(ret);
}}
