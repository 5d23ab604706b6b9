/*
 * Holds two lookup tables of key/value string pairs, one for states and one for countries, and the
 * column indexes used to read them. Each cell is produced by passing a literal through
 * decryptString while the class initializes, so the tables are filled once, the first time the
 * class is used. The arrays are public, static and not final, so every caller shares the same
 * arrays and a write by one caller is seen by all the others.
 */
package com.melrinex.base;

/**
 * Has only static members; callers read the arrays directly and pick a column with the INDEX
 * constants.
 */
public class StaticData {
	/**
	 * Column indexes into a row of globalStates: each row is a two-element array with the key at
	 * column 0 and the value at column 1. These are plain static fields rather than constants, so
	 * a reassignment would change how every reader picks a column.
	 */
	public static short INDEX_STATE_KEY = 0;
	public static short INDEX_STATE_VALUE = 1;
	/**
	 * Column indexes into a row of globalCountries, using the same layout as the state rows: key
	 * at column 0, value at column 1.
	 */
	public static short INDEX_COUNTRY_KEY = 0;
	public static short INDEX_COUNTRY_VALUE = 1;	
	
	
	/**
	 * Each inner array is one state entry with exactly two cells, so only the indexes 0 and 1
	 * (INDEX_STATE_KEY and INDEX_STATE_VALUE) are valid within a row. Cells are decoded while the
	 * class initializes, so an exception thrown by decryptString here would stop the class from
	 * loading.
	 */
	public static String[][] globalStates = {
		{decryptString(""),decryptString("")},
		{decryptString(""),decryptString("")},{decryptString(""),decryptString("")},
		{decryptString(""),decryptString("")},{decryptString(""),decryptString("")},
		{decryptString(""),decryptString("")},{decryptString(""),decryptString("")},
		{decryptString(""),decryptString("")},
		{decryptString(""),decryptString("")},{decryptString(""),decryptString("")},
		{decryptString(""),decryptString("")},{decryptString(""),decryptString("")},
		{decryptString(""),decryptString("")},{decryptString(""),decryptString("")},
		{decryptString(""),decryptString("")},{decryptString(""),decryptString("")},
		{decryptString(""),decryptString("")},{decryptString(""),decryptString("")},
		{decryptString(""),decryptString("")},{decryptString(""),decryptString("")},
		{decryptString(""),decryptString("")},{decryptString(""),decryptString("")},
		{decryptString(""),decryptString("")},{decryptString(""),decryptString("")},
		{decryptString(""),decryptString("")},{decryptString(""),decryptString("")},
		{decryptString(""),decryptString("")},{decryptString(""),decryptString("")},
		{decryptString(""),decryptString("")},{decryptString(""),decryptString("")},
		{decryptString(""),decryptString("")},{decryptString(""),decryptString("")},
		{decryptString(""),decryptString("")},
		{decryptString(""),decryptString("")},{decryptString(""),decryptString("")},
		{decryptString(""),decryptString("")},{decryptString(""),decryptString("")},
		{decryptString(""),decryptString("")},{decryptString(""),decryptString("")},
		{decryptString(""),decryptString("")},{decryptString(""),decryptString("")},
		{decryptString(""),decryptString("")},{decryptString(""),decryptString("")},
		{decryptString(""),decryptString("")},{decryptString(""),decryptString("")},{decryptString(""),decryptString("")},
		{decryptString(""),decryptString("")},{decryptString(""),decryptString("")},
		{decryptString(""),decryptString("")},
		{decryptString(""),decryptString("")},
		{decryptString(""),decryptString("")},{decryptString(""),decryptString("")},
	};
   
	/**
	 * Country entries, with the same two-cell row layout as globalStates. They are read with
	 * INDEX_COUNTRY_KEY and INDEX_COUNTRY_VALUE. The array is filled during class initialization
	 * after globalStates, because static initializers run in the order they appear in the source.
	 */
	public static String[][] globalCountries = { 
			{decryptString(""),decryptString("")},
			{decryptString(""),decryptString("")},{decryptString(""),decryptString("")},
			{decryptString(""),decryptString("")},{decryptString(""),decryptString("")},
			{decryptString(""),decryptString("")},{decryptString(""),decryptString("")},
			{decryptString(""),decryptString("")},{decryptString(""),decryptString("")},
			{decryptString(""),decryptString("")},{decryptString(""),decryptString("")},
			{decryptString(""),decryptString("")},{decryptString(""),decryptString("")},
			{decryptString(""),decryptString("")},{decryptString(""),decryptString("")},
			{decryptString(""),decryptString("")},{decryptString(""),decryptString("")},
			{decryptString(""),decryptString("")},{decryptString(""),decryptString("")},
			{decryptString(""),decryptString("")},{decryptString(""),decryptString("")},
			{decryptString(""),decryptString("")},{decryptString(""),decryptString("")},
			{decryptString(""),decryptString("")},{decryptString(""),decryptString("")},
			{decryptString(""),decryptString("")},{decryptString(""),decryptString("")},
			{decryptString(""),decryptString("")},
			{decryptString(""),decryptString("")},{decryptString(""),decryptString("")},
			{decryptString(""),decryptString("")},
			{decryptString(""),decryptString("")},
			{decryptString(""),decryptString("")},{decryptString(""),decryptString("")},
			{decryptString(""),decryptString("")},{decryptString(""),decryptString("")},
			{decryptString(""),decryptString("")},{decryptString(""),decryptString("")},
			{decryptString(""),decryptString("")},{decryptString(""),decryptString("")},
			{decryptString(""),decryptString("")},
			{decryptString(""),decryptString("")},{decryptString(""),decryptString("")},
			{decryptString(""),decryptString("")},{decryptString(""),decryptString("")},
			{decryptString(""),decryptString("")},
			{decryptString(""),decryptString("")},
			{decryptString(""),decryptString("")},{decryptString(""),decryptString("")},
			{decryptString(""),decryptString("")},
			{decryptString(""),decryptString("")},
			{decryptString(""),decryptString("")},{decryptString(""),decryptString("")},
			{decryptString(""),decryptString("")},{decryptString(""),decryptString("")},
			{decryptString(""),decryptString("")},{decryptString(""),decryptString("")},
			{decryptString(""),decryptString("")},{decryptString(""),decryptString("")},
			{decryptString(""),decryptString("")},{decryptString(""),decryptString("")},
			{decryptString(""),decryptString("")},
			{decryptString(""),decryptString("")},{decryptString(""),decryptString("")},
			{decryptString(""),decryptString("")},{decryptString(""),decryptString("")},
			{decryptString(""),decryptString("")},{decryptString(""),decryptString("")},
			{decryptString(""),decryptString("")},{decryptString(""),decryptString("")},
			{decryptString(""),decryptString("")},
			{decryptString(""),decryptString("")},{decryptString(""),decryptString("")},
			{decryptString(""),decryptString("")},{decryptString(""),decryptString("")},
			{decryptString(""),decryptString("")},{decryptString(""),decryptString("")},
			{decryptString(""),decryptString("")},{decryptString(""),decryptString("")},
			{decryptString(""),decryptString("")},{decryptString(""),decryptString("")},
			{decryptString(""),decryptString("")},{decryptString(""),decryptString("")},
			{decryptString(""),decryptString("")},{decryptString(""),decryptString("")},
			{decryptString(""),decryptString("")},{decryptString(""),decryptString("")},
			{decryptString(""),decryptString("")},{decryptString(""),decryptString("")},
			{decryptString(""),decryptString("")},{decryptString(""),decryptString("")},
			{decryptString(""),decryptString("")},{decryptString(""),decryptString("")},
			{decryptString(""),decryptString("")},{decryptString(""),decryptString("")},
			{decryptString(""),decryptString("")},
			{decryptString(""),decryptString("")},
			{decryptString(""),decryptString("")},
			{decryptString(""),decryptString("")},{decryptString(""),decryptString("")},
			{decryptString(""),decryptString("")},{decryptString(""),decryptString("")},
			{decryptString(""),decryptString("")},{decryptString(""),decryptString("")},
			{decryptString(""),decryptString("")},
			{decryptString(""),decryptString("")},{decryptString(""),decryptString("")},
			{decryptString(""),decryptString("")},{decryptString(""),decryptString("")},
			{decryptString(""),decryptString("")},{decryptString(""),decryptString("")},
			{decryptString(""),decryptString("")},{decryptString(""),decryptString("")},
			{decryptString(""),decryptString("")},{decryptString(""),decryptString("")},
			{decryptString(""),decryptString("")},
			{decryptString(""),decryptString("")},
			{decryptString(""),decryptString("")},{decryptString(""),decryptString("")},
			{decryptString(""),decryptString("")},
			{decryptString(""),decryptString("")},{decryptString(""),decryptString("")},
			{decryptString(""),decryptString("")},{decryptString(""),decryptString("")},
			{decryptString(""),decryptString("")},
			{decryptString(""),decryptString("")},{decryptString(""),decryptString("")},
			{decryptString(""),decryptString("")},{decryptString(""),decryptString("")},
			{decryptString(""),
			decryptString("")},
			{decryptString(""),decryptString("")},{decryptString(""),decryptString("")},
			{decryptString(""),decryptString("")},{decryptString(""),decryptString("")},
			{decryptString(""),decryptString("")},{decryptString(""),decryptString("")},
			{decryptString(""),decryptString("")},{decryptString(""),decryptString("")},
			{decryptString(""),decryptString("")},{decryptString(""),decryptString("")},
			{decryptString(""),decryptString("")},{decryptString(""),decryptString("")},
			{decryptString(""),decryptString("")},
			{decryptString(""),decryptString("")},{decryptString(""),decryptString("")},
			{decryptString(""),decryptString("")},{decryptString(""),decryptString("")},
			{decryptString(""),decryptString("")},{decryptString(""),decryptString("")},
			{decryptString(""),decryptString("")},{decryptString(""),decryptString("")},
			{decryptString(""),decryptString("")},{decryptString(""),decryptString("")},
			{decryptString(""),decryptString("")},
			{decryptString(""),decryptString("")},
			{decryptString(""),decryptString("")},
			{decryptString(""),decryptString("")},{decryptString(""),decryptString("")},
			{decryptString(""),decryptString("")},{decryptString(""),decryptString("")},{decryptString(""),decryptString("")},
			{decryptString(""),decryptString("")},
			{decryptString(""),decryptString("")},
			{decryptString(""),decryptString("")},{decryptString(""),decryptString("")},
			{decryptString(""),decryptString("")},{decryptString(""),decryptString("")},
			{decryptString(""),decryptString("")},{decryptString(""),decryptString("")},
			{decryptString(""),decryptString("")},{decryptString(""),decryptString("")},
			{decryptString(""),decryptString("")},{decryptString(""),decryptString("")},
			{decryptString(""),decryptString("")},{decryptString(""),decryptString("")},{decryptString(""),decryptString("")},
			{decryptString(""),decryptString("")},{decryptString(""),decryptString("")},{decryptString(""),decryptString("")},
			{decryptString(""),decryptString("")},{decryptString(""),decryptString("")},
			{decryptString(""),decryptString("")},{decryptString(""),decryptString("")},
			{decryptString(""),decryptString("")},
			{decryptString(""),decryptString("")},
			{decryptString(""),decryptString("")},
			{decryptString(""),decryptString("")},
			{decryptString(""),decryptString("")},{decryptString(""),decryptString("")},
			{decryptString(""),decryptString("")},
			{decryptString(""),decryptString("")},{decryptString(""),decryptString("")},
			{decryptString(""),decryptString("")},{decryptString(""),decryptString("")},
			{decryptString(""),decryptString("")},{decryptString(""),decryptString("")},
			{decryptString(""),decryptString("")},{decryptString(""),decryptString("")},
			{decryptString(""),decryptString("")},{decryptString(""),decryptString("")},
			{decryptString(""),decryptString("")},
			{decryptString(""),decryptString("")},{decryptString(""),decryptString("")},
			{decryptString(""),decryptString("")},{decryptString(""),decryptString("")},
			{decryptString(""),decryptString("")},{decryptString(""),decryptString("")},
			{decryptString(""),decryptString("")},{decryptString(""),decryptString("")},
			{decryptString(""),decryptString("")},
			{decryptString(""),decryptString("")},
			{decryptString(""),decryptString("")},
			{decryptString(""),decryptString("")},
			{decryptString(""),decryptString("")},{decryptString(""),decryptString("")},{decryptString(""),decryptString("")},
			{decryptString(""),decryptString("")},{decryptString(""),decryptString("")},
			{decryptString(""),decryptString("")},{decryptString(""),decryptString("")},{decryptString(""),decryptString("")},
			{decryptString(""),decryptString("")},{decryptString(""),decryptString("")},
			{decryptString(""),decryptString("")},{decryptString(""),decryptString("")},
			{decryptString(""),decryptString("")},{decryptString(""),decryptString("")},
			{decryptString(""),decryptString("")},
			{decryptString(""),decryptString("")},{decryptString(""),decryptString("")},{decryptString(""),decryptString("")},
			{decryptString(""),decryptString("")},{decryptString(""),decryptString("")},
			{decryptString(""),decryptString("")},
			{decryptString(""),decryptString("")},
			{decryptString(""),decryptString("")},
			{decryptString(""),decryptString("")},{decryptString(""),decryptString("")},
			{decryptString(""),decryptString("")},{decryptString(""),decryptString("")},
			{decryptString(""),decryptString("")},
	};	
	

	// XORs each character with a repeating five-character key.
	private static String decryptString(String str){
		// Works on a copy of the input's characters and builds a new String from them, so the
		// argument itself is left unchanged. XOR is its own inverse, so running the result through
		// this method a second time gives back the input.
		char[] chars = str.toCharArray();
		char current;
		// index is the next character to transform. It also selects the key character, so the key
		// position always matches the character's position in the string.
		int length = chars.length;
		int index = 0;
		int advanced;
		// The advanced flag decides what the outer loop does next. When it is 1, the outer loop
		// checks whether index has reached the end. When it is 0, the next character is
		// transformed. A one-character string starts at 0 and goes straight to its only character,
		// while a longer string starts by checking the bounds.
		if(length<=1){
			advanced=0;
		}else{
			advanced=1;
		}
		// The outer loop and the inner loop alternate: the inner loop transforms one character,
		// then the outer loop checks the bounds. The method only returns from the index >= length
		// check, after each position from 0 to length - 1 has been transformed exactly once.
		while(true){
			// On this pass the flag is cleared, so the next pass transforms the character at
			// index, unless every character has already been transformed.
			if(advanced!=0){
				if(index>=length)
					return new String (chars);
				advanced=0;
				continue;
			}
			// position starts at index, so the character that is written is the same one whose
			// index chose the key character.
			int position = index;
			while(true){
				current = chars[position];
				// The key repeats every five characters. For a seven-character string, positions 0
				// to 4 use key slots 0 to 4, and positions 5 and 6 go back to slots 0 and 1.
				int keyIndex = index%5 ;
				if(keyIndex==0){
					// Each branch XORs the character with one fixed key character. The cast back
					// to char keeps the result within 16 bits, so the result is always a valid
					// char value.
					current = (char)(current ^ (int)'X');
				}else if(keyIndex==1){
					current = (char)(current ^ (int)'\u001a');
				}else if(keyIndex==2){
					current = (char)(current ^ (int)'j');
				}else if(keyIndex==3){
					current = (char)(current ^ (int)'-');
				}else{
					current = (char)(current ^ (int)'3');
				}
				// The transformed character is written back in place, so the final new
				// String(chars) contains every transformed character in its original order.
				chars[position] = current;
				// Moving index forward here is what ends the method: after the last character,
				// index equals length and the outer bounds check returns.
				index++;
				
				// For any string that reaches this point, the inner loop transforms a single
				// character, sets the flag, and returns control to the outer loop for the bounds
				// check.
				if(length!=0 ){
					advanced= 1;
					break;
				} else {
					position = length; 
					chars = chars;
				}
			}
		}
	}
}
