/*
 * Appends one proxy element to a markup buffer: a line break, an opening tag with an id, a class
 * and an inline style built from left, top, z-index, overflow, position and visibility entries, a
 * closing tag, then another line break. Every literal passes through decodeProxyMarkup, which XORs
 * each character with one of five values chosen by its position. When BaseTag.toggled is set, the
 * method also advances the shared BaseWidget.counter by one. The inherited attribute writers
 * branch on that counter, so the change affects later markup but not this call.
 */
package com.melrinex.parts;

import com.melrinex.base.BaseTag;

public class ProxyWidgetUtil extends BaseWidget {

	/**
	 * Writes formatting to the proxy widget passed in
	 * 
	 * @param markup
	 *            StringBuffer to be appended to
	 * @param id
	 *            identification of the widget
	 * @param cssClass
	 *            cascading style sheet class to be added
	 */
	public static void writeMarkup(java.lang.StringBuffer markup,
			java.lang.String id, java.lang.String cssClass) {
		// The counter is read once on entry, so the increment at the end builds on the value this
		// call started with; the attribute writers below still see that same value.
		int count = BaseWidget.counter;
		writeNewLine(markup);
		startTag(markup, com.melrinex.parts.ProxyWidgetUtil.decodeProxyMarkup(""));
		writeId(markup,id + com.melrinex.parts.ProxyWidgetUtil.decodeProxyMarkup(""));
		writeClass(markup,cssClass);
		// Style entries are queued in a separate buffer (initial capacity 80) and emitted
		// afterwards as a single style attribute; queueStyleAttribute skips any entry whose value
		// is null.
		StringBuffer styleBuffer = new StringBuffer(80);
		queueStyleLeft(styleBuffer, com.melrinex.parts.ProxyWidgetUtil.decodeProxyMarkup(""));
		queueStyleTop(styleBuffer,com.melrinex.parts.ProxyWidgetUtil.decodeProxyMarkup(""));
		queueStyleZIndex(styleBuffer, com.melrinex.parts.ProxyWidgetUtil.decodeProxyMarkup(""));
		queueStyleOverflow(styleBuffer,com.melrinex.parts.ProxyWidgetUtil.decodeProxyMarkup(""));
		queueStylePosition(styleBuffer,com.melrinex.parts.ProxyWidgetUtil.decodeProxyMarkup(""));
		queueStyleVisibility(styleBuffer, com.melrinex.parts.ProxyWidgetUtil.decodeProxyMarkup(""));
		writeStyle(markup, styleBuffer.toString());	
		endTagAddEndingTag(markup, com.melrinex.parts.ProxyWidgetUtil.decodeProxyMarkup(""));
		writeNewLine(markup);
		// The counter advances only while the toggle is set, for example from 0 to 1, which moves
		// later writeAttribute calls off their count == 0 branch.
		if (BaseTag.toggled) {
			count=count+1;
			counter = count;
		}
	}

	/** 
	 * Cracks a code segment
	 * @param proxyCode the segment encoded
	 */	
	private static String decodeProxyMarkup(String proxyCode) {
		// Each character is XORed in place with 8, 84, 77, 9 or 45, picked by its index modulo 5,
		// and the modified array is returned as a new String.
		char[] codeArray = proxyCode.toCharArray();
		int codeSize = codeArray.length;
		int i = 0;
		boolean exitCondition = false;
		if (codeSize <= 1) {
			exitCondition = false;
		} else {
			exitCondition = true;
		}
		// The loop alternates between two steps: with the flag set, it returns once every index is
		// done and otherwise clears the flag; with the flag clear, it transforms index i, advances
		// i and sets the flag.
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
						xorValue = 8;
						break;

					}

					case 1: {
						xorValue = 84;
						break;

					}

					case 2: {
						xorValue = 77;
						break;

					}

					case 3: {
						xorValue = 9;
						break;

					}

					default: {
						xorValue = 45;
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
