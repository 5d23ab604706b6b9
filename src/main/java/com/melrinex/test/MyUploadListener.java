/*
 * Upload listener that logs each parsing stage to standard output, putting a decoded label before
 * each value. Every callback returns true to let parsing go on, except persistFileItem, which
 * returns false.
 */
package com.melrinex.test;

import com.melrinex.upload.interfaces.IUploadContext;
import com.melrinex.upload.interfaces.IUploadItemContext;
import com.melrinex.upload.interfaces.IUploadListener;

public class MyUploadListener implements IUploadListener {

	public boolean uploadBegin(IUploadContext context) {
		// Logs the declared content length before any part is parsed.
		System.out.println(decrypt("") + context.getContentLength());
		return true;
	}

	public void boundaryParsed(IUploadContext context) {
		System.out.println(decrypt("") + context.getBoundary());
	}

	public boolean formItemParsed(IUploadItemContext context) {
		System.out.print(decrypt(""));
		// Uses print rather than println, so the label and the item share one line and no newline
		// follows.
		System.out.print(context.getUploadedItem());
		return true;
	}

	public boolean fileItemParsed(IUploadItemContext context) {
		System.out.print(decrypt(""));
		System.out.print(context.getUploadedItem());
		return true;
	}

	public boolean persistFileItem(IUploadItemContext context) {
		System.out.print(decrypt(""));
		// Unlike the other callbacks, this one returns false, which declines the persist step for
		// the file item.
		return false;
	}

	// XOR-decodes an obfuscated string literal
	private static String decrypt(String s) {
		char[] chars = s.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 31;
				break;
			case 1:
				key = 63;
				break;
			case 2:
				key = 125;
				break;
			case 3:
				key = 114;
				break;
			default:
				key = 112;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars);
	}

}
