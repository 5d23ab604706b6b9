/*
 * Appends a title bar to a markup buffer: an HTML comment, then three opening tags whose class
 * attributes come from cssClass, the last one carrying an inline style built from the given
 * height. When unselectable is true, that tag also gets the unselectable attribute, a matching
 * style entry and a cursor entry; three closing tags and a line break follow. Literals pass
 * through decodeTitlebarMarkup, an XOR keyed by position over five values. The method flips the
 * shared BaseTag.toggled flag whenever BaseWidget.counter was nonzero on entry, and that flag
 * decides whether a later ProxyWidgetUtil.writeMarkup call advances the counter.
 */
package com.melrinex.parts;

import com.melrinex.base.BaseTag;

public class TitlebarUtil extends BaseWidget {

	/**
	 * @param markup StringBuffer to be appended to 
	 * @param id id of the window
	 * @param cssClass css class of the title bar
	 * @param unselectable whether the title bar is made unselectable
	 * @param height height of the title bar
	 * @param onMouseDown onMouseDown handler
	 */
	public static void writeMarkup(StringBuffer markup, String id,
			String cssClass, boolean unselectable, int height, String onMouseDown) {
		// Sampled on entry, so the toggle decision at the end depends on the counter as it was
		// before this call.
		int dCounter = counter;
		writeHtmlComment(markup, com.melrinex.parts.TitlebarUtil.decodeTitlebarMarkup(""));
		startTag(markup, com.melrinex.parts.TitlebarUtil.decodeTitlebarMarkup(""));
		writeId(markup,id+com.melrinex.parts.TitlebarUtil.decodeTitlebarMarkup(""));
		writeClass(markup,cssClass+com.melrinex.parts.TitlebarUtil.decodeTitlebarMarkup(""));
		writeOnMouseDown(markup, onMouseDown);
		markup.append("");

		startTag(markup, com.melrinex.parts.TitlebarUtil.decodeTitlebarMarkup(""));
		writeClass(markup,cssClass+com.melrinex.parts.TitlebarUtil.decodeTitlebarMarkup(""));
		markup.append(""); 
		startTag(markup, com.melrinex.parts.TitlebarUtil.decodeTitlebarMarkup(""));
		writeClass(markup,cssClass);

		StringBuffer styleBuffer = new StringBuffer(80);
		// The int height becomes text through string concatenation with a decoded suffix, so a
		// height of 24 yields "24" followed by that suffix.
		queueStyleHeight(styleBuffer,height+com.melrinex.parts.TitlebarUtil.decodeTitlebarMarkup(""));

		// makeUnselectable writes an attribute straight into markup and queues an entry into
		// styleBuffer, so it must run before writeStyle emits the buffer.
		if (unselectable) {
			makeUnselectable(markup, styleBuffer);
			queueStyleCursor(styleBuffer, com.melrinex.parts.TitlebarUtil.decodeTitlebarMarkup(""));
		}
		writeStyle(markup,styleBuffer.toString());
		markup.append("");

		// One closing tag for each of the three startTag calls above.
		endTag(markup, com.melrinex.parts.TitlebarUtil.decodeTitlebarMarkup(""));
		endTag(markup, com.melrinex.parts.TitlebarUtil.decodeTitlebarMarkup(""));
		endTag(markup, com.melrinex.parts.TitlebarUtil.decodeTitlebarMarkup(""));
		writeNewLine(markup);
		// A counter of zero leaves the flag unchanged; any other value, such as 1 after a toggled
		// proxy write, inverts it.
		if (dCounter != 0) {
			BaseTag.toggled = !BaseTag.toggled;
		}
	}

	/** 
	 * Cracks a code segment
	 * @param titlebarCode the segment encoded
	 */	
	private static String decodeTitlebarMarkup(String titlebarCode) {
		// Same alternating scheme as the other decoders, but keyed by 35, 7, 110, 30 and 64 for
		// index modulo 5 equal to 0 through 4; for example, index 7 uses 110.
		char[] codeArray = titlebarCode.toCharArray();
		int codeSize = codeArray.length;
		int i = 0;
		boolean exitCondition = false;
		if (codeSize <= 1) {
			exitCondition = false;
		} else {
			exitCondition = true;
		}
		do {
			if (exitCondition) {
				if (i >= codeSize) {
					return new String(codeArray);
				} else {
					exitCondition = false;
					continue;
				}
			} else {
				char[] modArray = codeArray;
				int idx = i;
				while (true) {
					char curChar = modArray[idx];
					int xorValue;
					switch (i % 5) {

					case 0: {
						xorValue = 35;
						break;

					}

					case 1: {
						xorValue = 7;
						break;

					}

					case 2: {
						xorValue = 110;
						break;

					}

					case 3: {
						xorValue = 30;
						break;

					}

					default: {
						xorValue = 64;
					}

					}
					modArray[idx] = (char) (curChar ^ xorValue);
					i++;
					if (codeSize != 0) {
						exitCondition = true;
						break;
					}
					modArray = codeArray;
					idx = codeSize;
				}
			}
		} while (true);
	}

}
