/*
 * Grid listener whose only action is in columnBegin. When cell 2 of the row equals a decoded
 * literal and the current column is 3, it sets column 3's raw value to that same text. Sorting is
 * left to the grid, and the row and column end hooks do nothing.
 */
package com.melrinex.test;

import com.melrinex.grid.interfaces.IColumnContext;
import com.melrinex.grid.interfaces.IColumnTag;
import com.melrinex.grid.interfaces.IGridCommandEventArgs;
import com.melrinex.grid.interfaces.IGridListener;
import com.melrinex.grid.interfaces.IRowContext;
import com.melrinex.grid.interfaces.ISortContext;

public class TestGridListener implements IGridListener {
	public boolean doCustomSort(ISortContext context) {
		// Returning false leaves sorting to the grid's default.
		return false;
	}

	public void rowBegin(IGridCommandEventArgs command, IRowContext rowContext) {
	}

	public void rowEnd(IGridCommandEventArgs command, IRowContext rowContext) {
	}

	public void columnBegin(IRowContext rowContext,
			IColumnContext columnContext, IColumnTag columnTag) {
		Object rawValue = rowContext.getCellRawValue(2);
		// A null cell becomes "", so equals is never called on null; other values are converted
		// with toString.
		String s = (rawValue == null) ? "" : rawValue.toString();
		// The string test runs for every column, and the column number is checked after it.
		if (s.equals(decrypt("")) && columnContext.getColumnNumber()==3 ) {
			// Passes false as the second argument, where the listeners that set computed numbers
			// pass true.
			columnContext.setColumnRawValue(s, false);
		}
	}

	public void columnEnd(IRowContext rowContext,
			IColumnContext columnContext, IColumnTag columnTag) {
	}

	// XOR-decodes an obfuscated string literal
	private static String decrypt(String s) {
		char[] chars = s.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 33;
				break;
			case 1:
				key = 33;
				break;
			case 2:
				key = 38;
				break;
			case 3:
				key = 79;
				break;
			default:
				key = 126;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars);
	}

}
