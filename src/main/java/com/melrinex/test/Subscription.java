/*
 * Class with no state whose toString returns one decoded literal, appended to an empty string.
 */
package com.melrinex.test;

public class Subscription {

	public String toString() {
		String ret = "";

		// Decoded again on every toString call, and no field affects the result.
		ret += decrypt("");

		return ret;
	}

	// XOR-decodes an obfuscated string literal
	private static String decrypt(String s) {
		char[] chars = s.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 19;
				break;
			case 1:
				key = 92;
				break;
			case 2:
				key = 123;
				break;
			case 3:
				key = 78;
				break;
			default:
				key = 79;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars);
	}

}
