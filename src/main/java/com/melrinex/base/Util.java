/*
 * Static string helpers that escape or strip markup, map special and non-ASCII characters to
 * replacement text, and check an attribute value against an allowed list, throwing
 * InvalidAttributeException that names the tag's class. They also replace substrings, parse
 * numbers with fallbacks, tokenize, build attribute fragments, wrap values for script text and
 * rewrite a URL's query string. replace does the substring work for stripHTML, the script helpers
 * and the query rewriting, and each fixed text comes from the private xorDecrypt at the moment it
 * is used. The class keeps no state, so its methods can be called in any order.
 */
package com.melrinex.base;

import com.melrinex.exception.InvalidAttributeException;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Holds only static methods and no fields, so calls share nothing.
 */
public class Util {
        
	/**
	 * Escapes four characters: double quote (34), '<' (60), '>' (62) and single quote (39), each
	 * by its own replacement text, and leaves the rest alone. The buffer is created only at the
	 * first character that needs escaping, so input without any of them is returned as the same
	 * instance, and null or empty input comes back unchanged.
	 */
	@SuppressWarnings({"squid:S1643", "squid:S3776"})
    public static String XSSFilter(String data) {
        if(data != null && data.length() != 0){
            StringBuffer escaped = null;
            for(int k = 0; k < data.length(); k++)
            {
                String strReplacement = null;
                switch(data.charAt(k))
                {
                   case 34: 
                       strReplacement = xorDecrypt("");
                       break;

                   case 60: 
                       strReplacement = xorDecrypt("");
                       break;

                   case 62: 
                       strReplacement = xorDecrypt("");
                       break;

                   case 39: 
                       strReplacement = xorDecrypt("");
                       break;
                }
                // Before the first match nothing is copied; at that match the prefix data[0,k) is
                // copied in one piece, e.g. for "ab<c" the prefix "ab" is appended when k is 2,
                // and every later character is appended one at a time.
                if(escaped == null){
                    if(strReplacement != null){
                        // The extra capacity of 50 leaves room for replacements longer than the
                        // single characters they stand for.
                        escaped = new StringBuffer(data.length() + 50);
                        if(k > 0){
                        	escaped.append(data.substring(0, k));
                        }
                        escaped.append(strReplacement);
                    }
                }else{
                    if(strReplacement == null){
                    	escaped.append(data.charAt(k));
                    }
                    else{
                    	escaped.append(strReplacement);
                    }
                }
            }
       
            if(escaped == null){
            	return data;
            }else{
            	return escaped.toString();
            }
        }else{
        	return data;
        }
    }
    
	/**
	 * Drops everything from a '<' up to and including the next '>', then runs six text
	 * replacements over what is left; null gives null.
	 */
	@SuppressWarnings("squid:S3776")
    public static String stripHTML(String data)
    {
        if(data != null)
        {
            StringBuffer buff = new StringBuffer(data.length() * 2);
            char a[] = data.toCharArray();
            // A single flag rather than a depth counter, so for "a<b<c>d" the second '<' just
            // keeps it set and the result is "ad"; an unclosed '<' drops the rest of the text, and
            // a stray '>' outside a tag is dropped by the second test below.
            boolean insideTag = false;
            for(int i = 0; i < a.length; i++)
            {
                if(a[i] == '<')
                {
                    insideTag = true;
                }else
                if(a[i] == '>')
                {
                    insideTag = false;
                }
                if(!insideTag && a[i] != '>')
                {
                    buff.append(a[i]);
                }
            }
            // The replacements run after tag removal, in this order, each on the previous one's
            // output, so an earlier replacement can create or remove a match for a later one; only
            // the first uses a space as its replacement.
            data = buff.toString();
            data = replace(data, xorDecrypt(""), " ");
            data = replace(data, xorDecrypt(""), "");
            data = replace(data, xorDecrypt(""), "");
            data = replace(data, xorDecrypt(""), "");
            data = replace(data, xorDecrypt(""), "");
            data = replace(data, xorDecrypt(""), "");
            return data;
        }else
        {
            return null;
        }
    }
    
	/**
	 * Maps characters to replacement text: a fixed table covers quote, ampersand, apostrophe, the
	 * angle brackets, backslash, line feed, 8364 and several Latin-1 characters, and any other
	 * char at or above 0x80 gets a numeric form built from its code. Like XSSFilter it copies
	 * lazily, so text needing no change is returned as is, while null gives an empty string rather
	 * than null.
	 */
	@SuppressWarnings("squid:S3776")
    public static String encode(String s)
    {
        if(s != null)
        {
            StringBuffer sbuf = null;
            int len = s.length();
            for(int i = 0; i < len; i++)
            {
                String code = null;
                char ch = s.charAt(i);
                switch(ch)
                {
                   case 160: 
                       code = xorDecrypt("");
                       break;

                   case 187: 
                       code = xorDecrypt("");
                       break;

                   case 34: 
                       code = xorDecrypt("");
                       break;

                   case 38: 
                       code = xorDecrypt("");
                       break;

                   case 39: 
                       code = xorDecrypt("");
                       break;

                   case 60: 
                       code = xorDecrypt("");
                       break;

                   case 62: 
                       code = xorDecrypt("");
                       break;

                   case 92: 
                       code = xorDecrypt("");
                       break;

                   case 171: 
                       code = xorDecrypt("");
                       break;

                   case 10: 
                       code = "";
                       break;

                   case 8364: 
                       code = xorDecrypt("");
                       break;

                   case 196: 
                       code = xorDecrypt("");
                       break;

                   case 246: 
                       code = xorDecrypt("");
                       break;

                   case 214: 
                       code = xorDecrypt("");
                       break;

                   case 228: 
                       code = xorDecrypt("");
                       break;

                   case 220: 
                       code = xorDecrypt("");
                       break;

                   case 252: 
                       code = xorDecrypt("");
                       break;

                   case 223: 
                       code = xorDecrypt("");
                       break;

                   default:
                       // Any other non-ASCII character becomes a numeric reference
                       if(ch >= 0x80)
                       {
                           // Works per UTF-16 char, so a character outside the Basic Multilingual
                           // Plane is written as two numbers, one per surrogate; e.g. 'é' (233) is
                           // not in the table and is written with the number 233.
                           int codePoint = ch;
                           code = (new StringBuffer()).append(xorDecrypt("")).append(codePoint).append("").toString();
                       }
                       break;
                }
                // Any non-null code starts the copy: characters before i are taken from the source
                // in one substring, and later unchanged ones are appended one at a time.
                if(code != null)
                {
                    if(sbuf == null)
                    {
                        sbuf = new StringBuffer(s.substring(0, i));
                    }
                    sbuf.append(code);
                } else
                if(sbuf != null)
                {
                    sbuf.append(ch);
                }
            }
            if(sbuf == null)
            {
                return s;
            } else
            {
                return sbuf.toString();
            }
        } else
        {
            return "";
        }
    }
    
	/**
	 * Returns quietly when value matches any entry of validValues, compared with equals or
	 * equalsIgnoreCase as caseSensitivity says; otherwise it throws InvalidAttributeException
	 * whose message names the tag's class, the value, the label, the case rule and each non-empty
	 * allowed value on its own line. A null value never matches, because both comparisons return
	 * false for null, and an empty validValues array always throws.
	 */
	@SuppressWarnings({"squid:S3776"})
	public static void isValid(String validValues[], String label, String value, boolean caseSensitivity, BaseTag tag)
    throws InvalidAttributeException
{
    boolean isValid = false;
    for(int i = 0; i < validValues.length; i++)
    {
        if(caseSensitivity ? !validValues[i].equals(value) : !validValues[i].equalsIgnoreCase(value)){
        	continue;
        }
        isValid = true;
        break;
    }

    if(isValid){
    	return;
    }
    StringBuffer buf = new StringBuffer();
    buf.append((new StringBuffer()).append(xorDecrypt("")).append(tag.getClass().getName()).append(xorDecrypt("")).toString());
    // Null or non-blank values are embedded as they are (StringBuffer prints null as "null"),
    // while a blank value gets its own fixed text instead.
    if(value == null || value.trim().length() != 0)
    {
        buf.append((new StringBuffer()).append("").append(value).append("").toString());
    } else
    {
        buf.append(xorDecrypt(""));
    }
    buf.append(xorDecrypt(""));
    buf.append((new StringBuffer()).append(label).append("").toString());
    if(caseSensitivity)
    {
        buf.append(xorDecrypt(""));
    } else
    {
        buf.append(xorDecrypt(""));
    }
    // Empty allowed values are left out of this listing but still count as matches in the check
    // above.
    for(int i = 0; i < validValues.length; i++)
    {
        if(validValues[i].length() > 0)
        {
            buf.append((new StringBuffer()).append(xorDecrypt("")).append(validValues[i]).append("\n").toString());
        }
    }

    throw new InvalidAttributeException(buf.toString());
}

    /**
     * Replaces every non-overlapping occurrence of oldValue from left to right. Null data, a null
     * or empty oldValue, or no occurrence returns data itself, and a null newValue is treated as
     * empty. Example: replace("a.b.c", ".", "-") copies "a" and then "b", each followed by "-",
     * then the tail "c", giving "a-b-c".
     */
    public static String replace(String data, String oldValue, String newValue)
    {
        if(data == null)
        {
            return data;
        }
        if(oldValue == null || oldValue.length() == 0)
        {
            return data;
        }
        final int oldLength = oldValue.length();
        int oldSize = data.length();
        int old = data.indexOf(oldValue);
        if(old == -1)
        {
            return data;
        }
        if(newValue == null)
        {
            newValue = "";
        }
        StringBuffer patchBuff = new StringBuffer(oldSize);
        int current;
        // After each match, current moves past it and the next search starts there, so replacing
        // "aa" in "aaa" matches once, and text put in by newValue is never searched again.
        for(current = 0; old != -1; current = old + oldLength)
        {
            patchBuff.append(data.substring(current, old));
            patchBuff.append(newValue);
            old = data.indexOf(oldValue, old + oldLength);
        }

        // Copies the part after the last match, if any remains.
        if(current < oldSize)
        {
            patchBuff.append(data.substring(current));
        }
        return patchBuff.toString();
    }
    
    /**
     * Leaves data untouched and returns a fresh buffer even when nothing matched.
     */
    public static StringBuffer replace(StringBuffer data, String oldValue, String newValue)
    {
        if(data == null)
        {
            return data;
        }
        return new StringBuffer(replace(data.toString(), oldValue, newValue));
    }
    
    /**
     * A non-null value is true only when it equals one fixed text, ignoring case; any other
     * non-null value is false, and defaultValue is used only for null.
     */
    public static boolean parseBoolean(String value, boolean defaultValue)
    {
        if(value != null)
        {
            return value.equalsIgnoreCase(xorDecrypt(""));
        } else
        {
            return defaultValue;
        }
    }
    
    /**
     * Integer.parseInt throws NumberFormatException for null, blank or out-of-range text, so
     * parseInt("12x", 5) and parseInt(null, 5) both return 5.
     */
    public static int parseInt(String str, int defaultValue)
    {
        int value = defaultValue;
        try
        {
            value = Integer.parseInt(str);
        }
        catch(NumberFormatException e) { }
        return value;
    }
    
    public static long parseLong(String str, long defaultValue)
    {
        long value = defaultValue;
        try
        {
            value = Long.parseLong(str);
        }
        catch(NumberFormatException e) { }
        return value;
    }
    
    /**
     * Here and in parseDouble, only NumberFormatException is caught, so the default covers
     * malformed numeric text.
     */
    public static float parseFloat(String str, float defaultValue)
    {
        float value = defaultValue;
        try
        {
            value = Float.parseFloat(str);
        }
        catch(NumberFormatException e) { }
        return value;
    }
    
    public static double parseDouble(String str, double defaultValue)
    {
        double value = defaultValue;
        try
        {
            value = Double.parseDouble(str);
        }
        catch(NumberFormatException e) { }
        return value;
    }
    
    /**
     * Appends each token of str to vector. StringTokenizer skips empty tokens and treats each
     * delimiter character as a separator on its own, so "a,,b" with "," adds only "a" and "b".
     */
    public static void parseValues(Vector vector, String str, String delimiter)
    {
        StringTokenizer tokenizer = new StringTokenizer(str, delimiter);
        while(tokenizer.hasMoreTokens()){vector.add(tokenizer.nextToken());
        }
    }
    
    public static void parseValues(ArrayList arrList, String str, String delimiter)
    {
        StringTokenizer tokenizer = new StringTokenizer(str, delimiter);
        while(tokenizer.hasMoreTokens()){ arrList.add(tokenizer.nextToken());
        }
    }
    
    /**
     * Splits the same way as parseValues, but into a new Vector presized by countTokens.
     */
    public static Vector tokenize(String str, String delimiter)
    {
        StringTokenizer tokenizer = new StringTokenizer(str, delimiter);
        Vector rval = new Vector(tokenizer.countTokens());
        while(tokenizer.hasMoreTokens()){ rval.add(tokenizer.nextToken());
        }
        return rval;
    }
    public static ArrayList tokenizeToList(String str, String delimiter)
    {
        StringTokenizer tokenizer = new StringTokenizer(str, delimiter);
        ArrayList rval = new ArrayList(tokenizer.countTokens());
        while(tokenizer.hasMoreTokens()){ rval.add(tokenizer.nextToken());
        }
        return rval;
    }
   
    /**
     * Concatenates the getKeyValue output for each entry, casting keys and values to String; the
     * order is the Hashtable's enumeration order, which is not insertion order.
     */
    public static String putAttributes(Hashtable keyValues)
    {
        StringBuffer strBuffer = new StringBuffer();
        String keyToken = null;
        // The update clause runs after the body, so each append uses the key just read in that
        // pass.
        for(Enumeration keys = keyValues.keys(); keys.hasMoreElements(); strBuffer.append(getKeyValue(keyToken, (String)keyValues.get(keyToken)))){
        	keyToken = (String)keys.nextElement();
        }

        return strBuffer.toString();
    }
    
    /**
     * Returns an attribute fragment starting with a space, or nothing when value is null or blank;
     * whether value contains a double quote selects which of two surroundings is used.
     */
    public static String getKeyValue(String name, String value)
    {
        if(null == value || value.trim().length() == 0)
        {
            return "";
        }
        if(value.indexOf('"') >= 0){
        	return (new StringBuffer()).append(" ").append(name).append(xorDecrypt("")).append(value).append("").toString();
        }else{
        	return (new StringBuffer()).append(" ").append(name).append(xorDecrypt("")).append(value).append("").toString();
        }
    }
    
	/**
	 * Case-insensitive membership test over String elements; a null vector or null key gives
	 * false, and the first match ends the scan.
	 */
	@SuppressWarnings("squid:S3776")
    public static boolean inVector(Vector vector, String key)
    {
        if(vector == null){
        	return false;
        }
        boolean isPresent = false;
        for(int i = 0; i < vector.size(); i++)
        {
            String value = (String)vector.elementAt(i);
            isPresent = value.equalsIgnoreCase(key);
            if(isPresent){
            	break;
            }
        }
        
        return isPresent;        
    }
    
    /**
     * Same test as inVector, applied to an ArrayList.
     */
    public static boolean inArrayList(ArrayList list, String key)
    {
        if(list == null){
        	return false;
        }
        boolean isPresent = false;
        for(int i = 0; i < list.size(); i++)
        {
            String value = (String)list.get(i);
            isPresent = value.equalsIgnoreCase(key);
            if(isPresent){
            	break;
            }
        }
        return isPresent;        		
    }
    
	/**
	 * The array is sized by countTokens before any token is read, so the loop fills it exactly.
	 */
	@SuppressWarnings("squid:S3776")
    public static String[] splitText(String strValue, String delimiter)
    {
        StringTokenizer tokenizer = new StringTokenizer(strValue, delimiter);
        String values[] = new String[tokenizer.countTokens()];
        for(int i = 0; tokenizer.hasMoreElements(); i++){
        	values[i] = tokenizer.nextToken();
        }
        return values;        
    }
    
	/**
	 * Tokens that are not integers become -1, e.g. "1,x,3" with "," gives {1, -1, 3}, so a real -1
	 * in the input looks the same as a bad token.
	 */
	@SuppressWarnings("squid:S3776")
    public static int[] splitInts(String strValue, String delimiter)
    {
        StringTokenizer tokenizer = new StringTokenizer(strValue, delimiter);
        int values[] = new int[tokenizer.countTokens()];
        for(int i = 0; tokenizer.hasMoreElements(); i++){
        	values[i] = parseInt(tokenizer.nextToken(), -1);
        }
        return values;
    }
    /**
     * Picks one of four cases by whether two marker texts occur in value. With only the first
     * marker, value is wrapped as is; the other cases may run a replace before wrapping in double
     * quotes. Null or empty input returns one fixed text.
     */
    public static String safeJSValue(String value){
        if(value == null || value.length() == 0)
            return xorDecrypt("");
        String str = value;
        int numValue = str.indexOf("");
        int strValue = str.indexOf("");
        if(numValue != -1 && strValue == -1){
        	return (new StringBuffer()).append("").append(str).append("").toString();
        }
        if(numValue == -1 && strValue != -1){
        	str = replace(str, "", xorDecrypt(""));
        }
        if(numValue != -1 && strValue != -1){
        	str = replace(str, "", xorDecrypt(""));
        }
        return (new StringBuffer()).append('"').append(str).append('"').toString();               
    }
    
    /**
     * Same four-way choice as safeJSValue, but each case applies its own replacement and
     * surrounding text to value.
     */
    public static String safeJSValue2(String value){
        if(value == null || value.length() == 0){
        	return xorDecrypt("");
        }
        String str = value;
        int numValue = str.indexOf("");
        int strValue = str.indexOf("");
        if(numValue != -1 && strValue == -1){
        	return (new StringBuffer()).append("").append(replace(str, "", xorDecrypt(""))).append("").toString();
        }
        if(numValue == -1 && strValue != -1){
        	return (new StringBuffer()).append("").append(replace(str, "", xorDecrypt(""))).append("").toString();
        }
        if(numValue != -1 && strValue != -1){
        	str = replace(replace(str, "", xorDecrypt("")), "", xorDecrypt(""));
        }
        return (new StringBuffer()).append("").append(str).append("").toString();
    }
    
    /**
     * Like safeJSValue, except that both single-marker cases wrap value without replacing
     * anything, and only the case with both markers runs a replace.
     */
    public static String safeJSValue3(String value){
        if(value == null || value.length() == 0){
        	return xorDecrypt("");
        }
        String str = value;
        int numValue = str.indexOf("");
        int strValue = str.indexOf("");
        if(numValue != -1 && strValue == -1){
        	return (new StringBuffer()).append("").append(str).append("").toString();
        }
        if(numValue == -1 && strValue != -1){
        	return (new StringBuffer()).append("").append(str).append("").toString();
        }
        if(numValue != -1 && strValue != -1){
        	str = replace(str, "", xorDecrypt(""));
        }
        return (new StringBuffer()).append("").append(str).append("").toString();               
    }
    
    /**
     * Null and empty input each map to a fixed text; otherwise three substitutions run in order,
     * each only when its target occurs, each working on the previous result.
     */
    public static String JavascriptEncode(String s){
    	
    	if(s == null){
        	return xorDecrypt("");
        }
        if(s.length() == 0){
        	return xorDecrypt("");
        }
        String ret = s;
        if(ret.indexOf("") != -1){
        	ret = replace(ret, "", xorDecrypt(""));
        }
        if(ret.indexOf("") != -1){
        	ret = replace(ret, "", xorDecrypt(""));
        }
        if(ret.indexOf("") != -1){
        	ret = replace(ret, "", xorDecrypt(""));
        }
        return ret;
    }
    
	/**
	 * Input equal to one fixed text gives null and input equal to another gives an empty string;
	 * otherwise three substitutions run in order, each only when its target occurs.
	 */
	@SuppressWarnings("squid:S3776")
    public static String JavascriptDecode(String s){
        
        if(xorDecrypt("").equals(s)){
        	return null;
        }
        if(xorDecrypt("").equals(s)){
        	return "";
        }
        String ret = s;
        if(ret.indexOf(xorDecrypt("")) != -1){
        	ret = replace(ret, xorDecrypt(""), "");
        }
        if(ret.indexOf(xorDecrypt("")) != -1){
        	ret = replace(ret, xorDecrypt(""), "");
        }
        if(ret.indexOf(xorDecrypt("")) != -1){
        	ret = replace(ret, xorDecrypt(""), "");
        }
        return ret;
    }
    
    /**
     * Turns null into an empty string and returns any other value unchanged.
     */
    public static String safeValue(String s){
        if(s == null){
        	return "";
        }else{
        	return s;
        }        
    }
    
	/**
	 * Builds a query string that carries attributID with newValue. A null or blank qString yields
	 * just that pair. If qString starts with attributID in one fixed form, or contains it in
	 * another, occurrences of the pair with searchValue are replaced by the pair with newValue;
	 * otherwise the pair is appended.
	 */
	@SuppressWarnings("squid:S3776")
    public static String makeNewQueryString(String qString, String attributID, String newValue, String searchValue){
        String rval = null;
        if(qString == null || qString.trim().length() == 0)
        {
            rval = (new StringBuffer()).append(attributID).append("").append(newValue).toString();
        } 
        else{
        	if(qString.startsWith((new StringBuffer()).append(attributID).append("").toString()))
            {
                // replace changes every occurrence, so a repeated parameter is updated each time
                // it appears, and if searchValue differs from the current value, qString comes
                // back unchanged.
                rval = replace(qString, (new StringBuffer()).append(attributID).append("").append(searchValue).toString(), (new StringBuffer()).append(attributID).append("").append(newValue).toString());
            }else
            {
                if(qString.indexOf((new StringBuffer()).append("").append(attributID).append("").toString()) != -1)
                {
                    rval = replace(qString, (new StringBuffer()).append("").append(attributID).append("").append(searchValue).toString(), (new StringBuffer()).append("").append(attributID).append("").append(newValue).toString());
                } else
                {
                    rval = (new StringBuffer()).append(qString).append("").append(attributID).append("").append(newValue).toString();
                }
            }
        }
        return rval;
    }
    
    /**
     * Splits url at the first '?' into path and query, rewrites the query through
     * makeNewQueryString, and joins the two again. For example, "/p?a=1" gives the path "/p" and
     * the query "a=1". A url without '?' passes a null query, so the result carries only the new
     * pair, and a null url returns null.
     */
    public static String makeNewURL(String url, String attributID, String newValue, String searchValue){
        if(url == null){
        	return url;
        }
        String tempUrl = url;
        String queryString = null;
        int index = url.indexOf('?');
        if(index != -1)
        {
            tempUrl = url.substring(0, index);
            queryString = url.substring(index + 1);
        }
        return (new StringBuffer()).append(tempUrl).append("").append(makeNewQueryString(queryString, attributID, newValue, searchValue)).toString();
    }
       
    /**
     * XORs each char with one of five fixed keys, chosen by its position modulo 5, so applying the
     * method twice restores the input. count is 1 for a non-empty string and 0 for an empty one,
     * so the loop body runs at most once.
     */
    @SuppressWarnings("squid:S3776")
    private static String xorDecrypt(String str){
    	int len,count;
    	char[] ch;
    	ch = str.toCharArray();
    	len=ch.length;
    	
		int key;
    	if(len <=1)
    		count = len;
    	else
    		count = 1;	
    	while (count!=0)
		{
    		if(count>len)
    			break;
    		for (int i=0; i < len; i++)
    		{
	    		
    			// Position 0 uses 97, position 1 uses 68 and so on, repeating every five chars;
    			// e.g. the sixth char (index 5) uses 97 again.
    			switch(i%5)
    			{
    				case 0: key = 97;		 	//Hardcoded Keys
    						break;
    				case 1: key = 68;			//Hardcoded Keys
    						break;
    				case 2: key = 78;			//Hardcoded Keys
    						break;
    				case 3: key = 66;			//Hardcoded Keys
    						break;
    				default: key = 28;			//Hardcoded Keys
    						break;
    				
    			}
    			
    			// XOR keeps the result within 16 bits, so each char stays a valid char and the
    			// string's length does not change.
    			ch[i] = (char) (ch[i] ^ key);
        	 
    		}
    		count --;
    	}
    	str = new String(ch);
    	return(str);
    	
    }
	    
}
