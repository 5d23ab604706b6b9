/*
 * Caches one property bundle per locale and hands a shared instance between request handlers
 * through a request attribute. getLocalizedString checks the cache, calls loadBundle on a miss,
 * then calls itself again so the lookup runs against the newly cached bundle; a key the bundle
 * lacks falls back to the caller's default.
 */
package com.melrinex.base;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.PropertyResourceBundle;

import javax.servlet.http.HttpServletRequest;

public class ContentResources implements Serializable {
    
    protected final static String emptyString = "";
    /**
     * Keyed by the locale's language, a decoded separator and its country, so locales that differ
     * only by variant share one entry.
     */
    private HashMap bundleCache = new HashMap(10);
    
    protected boolean loadBundle(Locale l) {
        PropertyResourceBundle bundle =
            (PropertyResourceBundle)PropertyResourceBundle.getBundle(decodeText(emptyString),
                l, getClass().getClassLoader());
        if (bundle != null)
            bundleCache.put(l.getLanguage() + emptyString + l.getCountry(), bundle);
        return (bundle != null) ? true : false;
    }
    
    protected String getLocalizedString(String key, String defaultString, Locale l) {
        String ret = defaultString;
        PropertyResourceBundle bundle =
            (PropertyResourceBundle)bundleCache.get(l.getLanguage() +
                emptyString + l.getCountry());
        if (bundle == null) {
            if (!loadBundle(l))
                return ret;
            // Recursing only after loadBundle succeeded means the cache lookup now hits, so this
            // recursion goes one level deep.
            return getLocalizedString(key, ret, l);
        }
        try {
           ret = bundle.getString(key);
        } catch (MissingResourceException ignore) {
        }
        if (ret == null)
            ret = defaultString;
        return ret;
    }

    protected static ContentResources fromRequest(HttpServletRequest request) {
        // Uses the same decoded attribute name as storeInRequest, so an instance stored there is
        // returned here; the cast fails if another type was stored under that name.
        return (ContentResources)request.getAttribute(decodeText(emptyString));
    }
    
    protected static void storeInRequest(HttpServletRequest request, ContentResources resources) {
        request.setAttribute(decodeText(emptyString), resources);
    }

/**
 * XORs each character with a five-entry key cycled by index, so output length equals input length
 * and applying it twice restores the input.
 */
private static String decodeText(String text) {
	char[] oldChars = text.toCharArray();
	char[] newChars = new char[oldChars.length];
	int[] key = 
		{0x13, 0x56, 0x21, 0x3e, 0x52};
	
	for(int i=0; i < newChars.length; i++) {
		newChars[i] = (char)(oldChars[i] ^ key[i%5]);
	}
	return new String(newChars);
}
 
}
