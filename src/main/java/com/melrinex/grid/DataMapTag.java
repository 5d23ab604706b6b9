/*
 * Builds a key/value map in a JSP tag and, if the tag has a non-empty id, stores a copy of it as a
 * request attribute under that id. The table is cleared at the start tag. At the end tag, a
 * validated type may load state or country pairs from StaticData before the copy is stored. The
 * copy constructor moves the table to the copy and gives the original tag a fresh one, so the
 * stored map keeps its entries when the tag instance is reused.
 */
package com.melrinex.grid;

import com.melrinex.base.BaseTag;
import com.melrinex.base.StaticData;
import com.melrinex.base.Util;

import java.util.Hashtable;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTag;

/******************************************************************************
 *  DataMap tag class.
 *
 */
 
 public class  DataMapTag extends BaseTag {
   
	public static final String NULL_VALUE       = "";
	public static final String TYPE_STATES      = "";
	public static final String TYPE_COUNTRIES   = "";
	
	private String     type       = null;
	private Hashtable  keyValues  = null;

	/**************************************************************************
	 * Constructor
	 * 
	 */
	public DataMapTag() {
	   super();
	   type       = null;
	   // Capacity 20 with load factor 10 means the table rehashes only after more than 200
	   // entries.
	   keyValues  = new Hashtable(20,10.0f);
	}

	protected DataMapTag(DataMapTag tag) {
	   super(tag);
	   this.type       = tag.type;
	   this.keyValues  = tag.keyValues;
	   // The copy takes ownership of the table.
	   tag.keyValues = new Hashtable(20,10.0f);
	}

	public void release() {
		super.release();
		type       = null;
		keyValues  = new Hashtable(20,10.0f);
	}
   
	protected String getType() { return type; }
  
	public void setType(String type) { this.type = type; }

	/**
	 * A null key is stored under a fixed substitute key, because Hashtable rejects null keys.
	 * getMappedValue maps null the same way, so a null lookup finds it.
	 */
	public void addKeyValue(String key, String value) { if (key == null) keyValues.put(decode(""), value); else keyValues.put(key, value); }

	public Object getMappedValue(String key) { return key == null ? keyValues.get(decode("")) : keyValues.get(key); }
   
	public int doStartTag() throws JspException {    
		super.doStartTag();
		// Clearing here keeps entries from an earlier use of the tag instance out of this map.
		if (keyValues!=null) keyValues.clear();
		return BodyTag.EVAL_BODY_BUFFERED;
	}

	public int doEndTag() throws JspException {      
		if (!checkLicense()) return EVAL_PAGE;
		if (type != null) {
			// The type must be one of two allowed names. Preloaded pairs are added after the body,
			// so they replace body entries with the same key.
			Util.isValid (new String[] {decode(""), decode("")}, decode(""), type, true, this);
			if (type.equals(decode(""))) addGlobalStates();
			else if (type.equals(decode(""))) addGlobalCountries();
		}
		if (getId() == null) return EVAL_PAGE;
		// An empty id stores nothing.
		if (getId().length() > 0) { 
			request.setAttribute (getId(), new DataMapTag(this));
		}
		return EVAL_PAGE;
	}
    
     /**
      * Adds every row of the static table, using its key and value columns.
      */
     private void addGlobalStates() {
         int len = StaticData.globalStates.length;
         for (int i = 0; i < len; i++) { this.addKeyValue (StaticData.globalStates[i][StaticData.INDEX_STATE_KEY], StaticData.globalStates[i][StaticData.INDEX_STATE_VALUE]); }
         }
 
     private void addGlobalCountries() { 
         int len = StaticData.globalCountries.length;
         for (int i = 0; i < len; i++) { this.addKeyValue (StaticData.globalCountries[i][StaticData.INDEX_COUNTRY_KEY], StaticData.globalCountries[i][StaticData.INDEX_COUNTRY_VALUE]); }
         }
 
    /**
     * XORs each character with one of five constants chosen by position modulo 5.
     */
    private static String decode(String s){
		char[] array = s.toCharArray();
		int len = array.length;
		int i = 0;
		do {
			switch(i%5){
				case 0: array[i] = (char)(array[i] ^  72); break;
				case 1: array[i] = (char)(array[i] ^  88); break;
				case 2: array[i] = (char)(array[i] ^ 101); break;
				case 3: array[i] = (char)(array[i] ^  10); break;
				default: array[i] = (char)(array[i] ^  62); break;
			}
			i++;
		} while (i < len);
		return new String(array);
	}
}
