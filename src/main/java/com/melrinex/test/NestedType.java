/*
 * Mutable bean holding a string, first set from a decoded literal, and an int that starts at 10,
 * with plain getters and setters.
 */
package com.melrinex.test;

public class NestedType {

	/**
	 * Decoded once per instance at construction. setString replaces it with no null check, so
	 * getString can return null.
	 */
	private String string = decrypt("");
	private int intType = 10;

	public String getString() {
		return string;
	}

	public void setString(String string) {
		this.string = string;
	}

	public int getIntType() {
		return intType;
	}

	public void setIntType(int intType) {
		this.intType = intType;
	}

	// XOR-decodes an obfuscated string literal
	private static String decrypt(String s) {
		char[] chars = s.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 101;
				break;
			case 1:
				key = 31;
				break;
			case 2:
				key = 109;
				break;
			case 3:
				key = 86;
				break;
			default:
				key = 63;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars);
	}
}
