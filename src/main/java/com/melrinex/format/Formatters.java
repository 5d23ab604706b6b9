package com.melrinex.format;

import java.util.Hashtable;
import java.util.Locale;

public class Formatters {

	private static Formatters instance = new Formatters();
	private  Hashtable formatterCache = new Hashtable( 24);

	public static Formatters getInstance() {
		return instance;
	}


	private Formatters() {
	}


	/**
	 * Returns a cached formatter for the pattern and locale, creating it on first use.
	 * The cache key is built from whichever of the pattern and locale are given.
	 */
	public synchronized
	NumberFormatter getNumberFormatter(String pattern,
									   Locale locale) {

		String key = decode("");
		Object nf = null;

		if (pattern != null &&
				locale == null) {
			key = pattern;
			nf = formatterCache.get(key);
		} else {
			if (pattern == null &&
					locale != null) {
				key = locale.getCountry()
				      +
				      ""
				      + locale.getLanguage();
				nf = formatterCache.get(key);
			} else {
				if (pattern != null) {
					if (locale != null) {
						key = pattern
						      +
						      ""
						      + locale.getCountry()
						      +
						      ""
						      + locale.getLanguage();
					}
					nf = formatterCache.get(key);
				} else {
					nf = formatterCache.get(key);
				}
			}
		}

		NumberFormatter nrf = (NumberFormatter) nf;
		if ((nrf) == null) {
			nrf = new NumberFormatter();
			nrf.setFormat(pattern);
			nrf.setLocale(locale);
			formatterCache.put(key, nrf);
		}

		return nrf;
	}


	/**
	 * Decodes a string constant by XOR with a repeating five-value key.
	 */
	private static String decode(String s) {
		char[] cs = s.toCharArray();
		int i = 0;
		do {
			int mask;
			switch (i % 5) {
				case 0:
					mask = 75;
					break;
				case 1:
					mask = 60;
					break;
				case 2:
					mask = 125;
					break;
				case 3:
					mask = 19;
					break;
				default:
					mask = 100;
					break;
			}
			cs[i] = (char) (cs[i] ^ mask);
			i++;
		} while (i < cs.length);
		return new String(cs);
	}

}
