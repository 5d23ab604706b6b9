package com.melrinex.parts;

import com.melrinex.base.BaseTag;

public class BaseWidget {
	/**
	 * The character to be used for new line separators.
	 */
	protected static final String lineSeparator = BaseTag.LINE_SEP;
	
	/** 
	 * Shared state read by the markup writers.
	 */
	public static int counter;	

	/**
	 * Write an Alt attribute
	 * 
	 * @param markup
	 *            String to be appended
	 * @param value
	 *            what the value should be
	 */
	public static void writeAlt(java.lang.StringBuffer markup, java.lang.String value) {
		writeAttribute(markup, com.melrinex.parts.BaseWidget.decodeMarkup(""), value);
	}

	/**
	 * Write out a Border attribute
	 * 
	 * @param markup
	 *            StringBuffer to write to
	 * @param value
	 *            new value
	 */
	public static void writeBorder(java.lang.StringBuffer markup, java.lang.String value) {
		writeAttribute(markup, com.melrinex.parts.BaseWidget.decodeMarkup(""), value);
	}

	/**
	 * Write a class attribute
	 * 
	 * @param markup
	 *            StringBuffer to be appended to
	 * @param value
	 *            String to be appended
	 */
	public static void writeClass(java.lang.StringBuffer markup, java.lang.String value) {
		writeAttribute(markup, com.melrinex.parts.BaseWidget.decodeMarkup(""), value);
	}

	/**
	 * Write out a Height attribute
	 * 
	 * @param markup
	 *            StringBuffer to be appended to
	 * @param value
	 *            String to be appended
	 */
	public static void writeHeight(java.lang.StringBuffer markup, java.lang.String value) {

		writeAttribute(markup, com.melrinex.parts.BaseWidget.decodeMarkup(""), value);
	}

	/**
	 * Writes out an Id attribute
	 * 
	 * @param markup
	 *            StringBuffer to be appended to
	 * @param id
	 *            String to be appended
	 */
	public static void writeId(java.lang.StringBuffer markup, java.lang.String id) {
		writeAttribute(markup, com.melrinex.parts.BaseWidget.decodeMarkup(""), id);
	}

	/**
	 * Writes out a onClick attribute
	 * 
	 * @param markup
	 *            StringBuffer to be appended to
	 * @param value
	 *            triggering event
	 */
	public static void writeOnClick(java.lang.StringBuffer markup, java.lang.String value) {
		writeAttribute(markup, com.melrinex.parts.BaseWidget.decodeMarkup(""), value);
	}

	/**
	 * Write out an onMouseDown attrbiute
	 * 
	 * @param markup
	 *            StringBuffer to be appended to
	 * @param value
	 *            triggering event
	 */
	public static void writeOnMouseDown(java.lang.StringBuffer markup, java.lang.String value) {
		writeAttribute(markup, com.melrinex.parts.BaseWidget.decodeMarkup(""), value);
	}

	/**
	 * Writes out an onMouseOut attribute
	 * 
	 * @param markup
	 *            StringBuffer to be appended to
	 * @param value
	 *            triggering event
	 */
	public static void writeOnMouseOut(java.lang.StringBuffer markup, java.lang.String value) {
		writeAttribute(markup, com.melrinex.parts.BaseWidget.decodeMarkup(""), value);
	}

	/**
	 * Write out an onMouseOver attribute
	 * 
	 * @param markup
	 *            StringBuffer to be appended to
	 * @param value
	 *            triggering event
	 */
	public static void writeOnMouseOver(java.lang.StringBuffer markup, java.lang.String value) {
		writeAttribute(markup, com.melrinex.parts.BaseWidget.decodeMarkup(""), value);
	}

	/**
	 * Write out a SRC attribute
	 * 
	 * @param markup
	 *            StringBuffer to be appended to
	 * @param value
	 *            new value
	 */
	public static void writeSrc(java.lang.StringBuffer markup, java.lang.String value) {
		writeAttribute(markup, com.melrinex.parts.BaseWidget.decodeMarkup(""), value);
	}
	
	/**
	 * Write out a style attribute
	 * 
	 * @param markup StringBuffer to be appended to
	 * @param value value of the attribute
	 */
	public static void writeStyle (java.lang.StringBuffer markup, java.lang.String value) {
		writeAttribute(markup,com.melrinex.parts.BaseWidget.decodeMarkup(""),value);
	}
	
	/** 
	 * Write out a title attribute
	 * 
	 * @param markup StringBuffer to be appended to
	 * @param value new value
	 */
	public static void writeTitle (java.lang.StringBuffer markup, java.lang.String value) {
		writeAttribute(markup,com.melrinex.parts.BaseWidget.decodeMarkup(""),value);
	}

	/** 
	 * Writes out a width attribute
	 * @param markup StringBuffer to be appended to 
	 * @param value new value
	 */
	public static void writeWidth(java.lang.StringBuffer markup, java.lang.String value) {
		writeAttribute(markup,com.melrinex.parts.BaseWidget.decodeMarkup(""),value);
	}

	/** 
	 * Sets the Unselectable attribute 
	 * @param markup StringBuffer to be appended to
	 * @param styleMarkup StringBuffer 
	 */
	public static void makeUnselectable(StringBuffer markup, StringBuffer styleMarkup) {
		if (markup != null) {
			writeAttribute(markup,
					com.melrinex.parts.BaseWidget.decodeMarkup(""),
					com.melrinex.parts.BaseWidget.decodeMarkup(""));
		}
		if (styleMarkup != null) {
			queueStyleAttribute(styleMarkup,com.melrinex.parts.BaseWidget.decodeMarkup(""),com.melrinex.parts.BaseWidget.decodeMarkup(""));
		}
	}

	/** 
	 * Writes out a Tag name based on the value
	 * @param markup StringBuffer to be appended to
	 * @param value value of the tag
	 */
	public static void writeTag(java.lang.StringBuffer markup, java.lang.String value) {
		if (markup != null) {
			markup.append("");
			markup.append(value);
			markup.append("");
		}
	}

	/**
	 * Writes out an attribute
	 * 
	 * @param markup
	 *            StringBuffer to be appended to
	 * @param key
	 *            String to be appended
	 * @param value
	 *            value of the attribute
	 */

	public static void writeAttribute(StringBuffer markup, String key,String value) {
		int count = counter;
		if (markup != null) {
			String realValue = key; // the value checked before appending
			if (count == 0) {
				if (realValue == null) {
					return;
				}
				realValue = value;
			}

			if (count == 0) {
				if (realValue == null) {
					return;
				}
				realValue = value.trim();
			}
			int length = realValue.length();
			if (count == 0) {
				if (length == 0) {
					return;
				}
				markup.append(" ");
				markup.append(key);
				length = value.indexOf('"');
			}

			if (length > 0) {
				markup.append(com.melrinex.parts.BaseWidget
						.decodeMarkup(""));
				markup.append(value);
				markup.append("");
				if (count == 0) {
					return;
				}
			}
			markup.append(com.melrinex.parts.BaseWidget
					.decodeMarkup(""));
			markup.append(value);
			markup.append("");
		}
	}

	/**
	 * Write out a style cursor
	 * 
	 * @param markup
	 *            StringBuffer to be appended to
	 * @param value
	 *            String to be appended
	 */

	public static void queueStyleCursor(java.lang.StringBuffer markup, java.lang.String value) {
		queueStyleAttribute(markup,com.melrinex.parts.BaseWidget.decodeMarkup(""),value);
	}

	/**
	 * Write out a style float
	 * 
	 * @param markup
	 *            StringBuffer to be appended to
	 * @param value
	 *            String to be appended
	 */
	public static void queueStyleFloat(java.lang.StringBuffer markup, java.lang.String value) {
		queueStyleAttribute(markup,com.melrinex.parts.BaseWidget.decodeMarkup(""),value);
	}
	
	/**
	 * Write out a style height
	 * 
	 * @param markup
	 *            StringBuffer to be appended to
	 * @param value
	 *            String to be appended
	 */
	public static void queueStyleHeight(java.lang.StringBuffer markup, java.lang.String value) {
		queueStyleAttribute(markup,com.melrinex.parts.BaseWidget.decodeMarkup(""),value);
	}
	
	/** 
	 * Writes out a style left value
	 * @param markup StringBuffer to be appended to 
	 * @param left new value
	 */
	public static void queueStyleLeft(java.lang.StringBuffer markup,
			java.lang.String left) {
		queueStyleAttribute(markup, com.melrinex.parts.BaseWidget.decodeMarkup(""), left);
	}

	/** 
	 * Writes out a style overflow value
	 * @param markup StringBuffer to be appended to
	 * @param overflow new value
	 */
	public static void queueStyleOverflow(java.lang.StringBuffer markup,
			java.lang.String overflow) {
		queueStyleAttribute(markup, com.melrinex.parts.BaseWidget.decodeMarkup(""),
				overflow);
	}

	/** 
	 * Writes out a style paddingBottom value
	 * @param markup StringBuffer to be appended to
	 * @param paddingBottom new value
	 */
	public static void queueStylePaddingBottom(java.lang.StringBuffer markup,
			java.lang.String paddingBottom) {
		queueStyleAttribute(markup, com.melrinex.parts.BaseWidget.decodeMarkup(""),
				paddingBottom);
	}

	/**
	 * Writes out a style paddingTop value
	 * 
	 * @param markup StringBuffer to be appended to
	 * @param paddingTop
	 *            new value
	 */
	public static void queueStylePaddingTop(java.lang.StringBuffer markup,
			java.lang.String paddingTop) {
		queueStyleAttribute(markup,
				com.melrinex.parts.BaseWidget.decodeMarkup(""), paddingTop);
	}

	/** 
	 * Writes out a style position value
	 * @param markup StringBuffer to be appended to 
	 * @param position new value
	 */
	public static void queueStylePosition(java.lang.StringBuffer markup,
			java.lang.String position) {
		queueStyleAttribute(markup, com.melrinex.parts.BaseWidget.decodeMarkup(""),
				position);
	}

	/** 
	 * Writes out a style top value
	 * @param markup StringBuffer to be appended to
	 * @param top new value
	 */
	public static void queueStyleTop(java.lang.StringBuffer markup,
			java.lang.String top) {
		queueStyleAttribute(markup, com.melrinex.parts.BaseWidget.decodeMarkup(""), top);
	}

	public static void queueStyleTextAlign(java.lang.StringBuffer markup,
			java.lang.String textAlign) {
		queueStyleAttribute(markup, com.melrinex.parts.BaseWidget.decodeMarkup(""),
				textAlign);
	}

	/** 
	 * Write out a style visibility value
	 * @param markup StringBuffer to be appended to 
	 * @param visibility new value
	 */
	public static void queueStyleVisibility(java.lang.StringBuffer markup,
			java.lang.String visibility) {
		queueStyleAttribute(markup, com.melrinex.parts.BaseWidget.decodeMarkup(""),
				visibility);
	}

	/** 
	 * Write out a style width
	 * @param markup StringBuffer to be appended to 
	 * @param width new value
	 */
	public static void queueStyleWidth(java.lang.StringBuffer markup,
			java.lang.String width) {
		queueStyleAttribute(markup, com.melrinex.parts.BaseWidget.decodeMarkup(""),
				width);
	}

	/** 
	 * Write out a style zValue
	 * @param markup StringBuffer to be appended to 
	 * @param zValue new value
	 */
	public static void queueStyleZIndex(java.lang.StringBuffer markup,
			java.lang.String zValue) {
		queueStyleAttribute(markup, com.melrinex.parts.BaseWidget.decodeMarkup(""),
				zValue);
	}	


	/**
	 * Write a style attribute
	 * @param markup StringBuffer to be appended to
	 * @param property property of the style
	 * @param value value of the style
	 */
	public static void queueStyleAttribute(StringBuffer markup,String property,String value) {
		queueStyleAttribute(markup, property, value, null);
	}


	public static void queueStyleAttribute(StringBuffer markup, String property,
			String value, String endtag) {
		if ((markup != null) && (property != null) && (value != null)) {
			markup.append(property);
			markup.append("");
			markup.append(value);

			if (endtag != null) {
				markup.append(endtag);
			}

			markup.append("");
		}

	}	

	/**
	 * Writes out an html comment
	 * @param markup StringBuffer to be appended to
	 * @param commentText value for the comment
	 */
	public static void writeHtmlComment(StringBuffer markup, String commentText) {
		writeHtmlComment(markup, commentText, true);
	}

	/**
	 * Writes out an html comment
	 * @param markup StringBuffer to be appended to
	 * @param value value for the comment
	 * @param newLine whether a line separator follows the comment
	 */
	public static void writeHtmlComment(StringBuffer markup, String value,
			boolean newLine) {
		if ((value != null)
				&& (value.length() > 0)) {
			markup
					.append(com.melrinex.parts.BaseWidget.decodeMarkup(""));
			markup.append(value);
			markup
					.append(com.melrinex.parts.BaseWidget.decodeMarkup(""));

			if (newLine) {
				markup.append(com.melrinex.parts.BaseWidget.lineSeparator);
			}
		}

	}

	/**
	 * Start a new line
	 * @param markup StringBuffer to be appended to
	 */
	public static void writeNewLine(StringBuffer markup) {
		if (markup != null) {
			markup.append(com.melrinex.parts.BaseWidget.lineSeparator);
		}

	}
	

	/**
	 * This method starts a tag
	 * @param markup StringBuffer to be appended to
	 * @param tag name of the tag
	 */
	public static void startTag(StringBuffer markup, String tag) {
		if (markup != null) {
			markup.append("");
			markup.append(tag);
			markup.append(" ");
		}
	}
	
	 
	/**
	 * @param markup StringBuffer to be appended to
	 * @param value Object to be appended
	 */	
	public static void endTagAddEndingTag (StringBuffer markup, String value) {
		if (markup != null) {
			markup.append(com.melrinex.parts.BaseWidget.decodeMarkup(""));
			markup.append(value);
			markup.append("");
		}
	}

	/** 
	 * Ends a tag
	 * @param markup StringBuffer to be appended to
	 * @param value Object to be appended
	 */
	public static void endTag(StringBuffer markup, String value) {
		if (markup != null) {
			markup.append(com.melrinex.parts.BaseWidget
					.decodeMarkup(""));
			markup.append(value);
			markup.append("");
		}
	}	

	/** 
	 * Cracks a code segment
	 * @param code the segment encoded
	 */
	private static String decodeMarkup(String code) {
		char[] codeArray = code.toCharArray();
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
				} 
				exitCondition = false;
				continue;
			} 
			char[] modArray = codeArray;
			int idx = i;
			while (true) {
				char curChar = modArray[idx];
				int xorValue;
				switch (i % 5) {

					case 0: {
						xorValue = 27;
						break;

					}

					case 1: {
						xorValue = 52;
						break;

					}

					case 2: {
						xorValue = 78;
						break;

					}

					case 3: {
						xorValue = 101;
						break;

					}

					default: {
						xorValue = 62;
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
		} while (true);

	}	

}
