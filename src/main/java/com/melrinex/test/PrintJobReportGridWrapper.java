/*
 * GridWrapper subclass whose only addition is its job type, a string decoded from a literal each
 * time it is asked for.
 */
package com.melrinex.test;

public class PrintJobReportGridWrapper extends GridWrapper {
	public String getJobType() {
		// A new String is built on every call, so compare results with equals, not ==.
		return decrypt("");
	}

	// XOR-decodes an obfuscated string literal
	private static String decrypt(String s) {
		char[] chars = s.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 8;
				break;
			case 1:
				key = 19;
				break;
			case 2:
				key = 106;
				break;
			case 3:
				key = 67;
				break;
			default:
				key = 56;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars);
	}
}
