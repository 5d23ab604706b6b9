/*
 * Rewrites cell output column by column while rows and sorting keep their default handling.
 * columnBegin overlays column 1 with the row number, wraps a named field of the row in different
 * text for even and odd rows in column 2, and extends the style class of column 5 when another
 * field matches a fixed value. Both column callbacks can dump the full column context to standard
 * output, but only while logColumns is true, and it starts false and is not set in this class.
 */
package com.melrinex.test;

import com.melrinex.grid.interfaces.IColumnContext;
import com.melrinex.grid.interfaces.IColumnTag;
import com.melrinex.grid.interfaces.IGridCommandEventArgs;
import com.melrinex.grid.interfaces.IGridListener;
import com.melrinex.grid.interfaces.IRowContext;
import com.melrinex.grid.interfaces.ISortContext;

public class MyGridListenerCustomImages implements IGridListener {

	private boolean logColumns = false;

	public boolean doCustomSort(ISortContext sortContext) {
		return false;
	}

	public void rowBegin(IGridCommandEventArgs commandEventArgs,
			IRowContext rowContext) {
	}

	public void rowEnd(IGridCommandEventArgs commandEventArgs,
			IRowContext rowContext) {
	}

	public void columnBegin(IRowContext rowContext,
			IColumnContext columnContext, IColumnTag tag) {

		if(logColumns) {
			System.out.println(decryptString("")
					+ columnContext.getColumnNumber() + decryptString("") + tag.getLabel()
					+ decryptString("")
					+ columnContext.isColumnVisible()
					+ decryptString("")
					+ columnContext.getColumnStyleClass()
					+ decryptString("") + columnContext.getColumnType()
					+ decryptString("")
					+ columnContext.getCellRawValue()
					+ decryptString("")
					+ columnContext.getCellFormattedValue()
					+ decryptString("")
					+ columnContext.getCellInnerHTML()
					+ decryptString("")
					+ columnContext.getCellOuterHTML());
		}

		// The overlay is the row number as a decimal string, so row 7 shows 7.
		if(columnContext.getColumnNumber() == 1) {
			columnContext.overlayColumnValue("" + rowContext.getRowNumber());
		}
		
		// overlay the second column differently for even and odd rows
		if (columnContext.getColumnNumber() == 2) {
			// The raw value is fetched by field name and cast to String, so a value of another
			// type throws ClassCastException and a null one is concatenated as the text null.
			String value = (String) rowContext.getCellRawValue(decryptString(""));
			// Row 4 takes this branch and row 5 the else branch; both wrap the same value and
			// differ only in the surrounding fragments.
			if (rowContext.getRowNumber() % 2 == 0) {
				columnContext.overlayColumnValue(decryptString("")+value+decryptString(""));
			} else {
				columnContext.overlayColumnValue(decryptString("")+value+decryptString(""));
			}
		}
		
		if (columnContext.getColumnNumber() == 5) {
			// append a style class when the cell value matches
			String value = (String) rowContext.getCellRawValue(decryptString(""));
			// A missing field value leaves the style class unchanged; the early return skips
			// nothing else because the column 5 check is the last step.
			if (value == null)
				return;
			// Case is ignored in the match, and the fragment is appended to the existing class
			// rather than replacing it.
			if (value.equalsIgnoreCase(decryptString(""))) {
				columnContext.setColumnStyleClass(columnContext
						.getColumnStyleClass() + decryptString(""));
			}
		}
		
	}

	public void columnEnd(IRowContext rowContext,
			IColumnContext columnContext, IColumnTag tag) {

		if(logColumns) {
			System.out.println(decryptString("")
					+ columnContext.getColumnNumber()+ decryptString("") + tag.getLabel()
					+ decryptString("")
					+ columnContext.isColumnVisible()
					+ decryptString("")
					+ columnContext.getColumnStyleClass()
					+ decryptString("") + columnContext.getColumnType()
					+ decryptString("")
					+ columnContext.getCellRawValue()
					+ decryptString("")
					+ columnContext.getCellFormattedValue()
					+ decryptString("")
					+ columnContext.getCellInnerHTML()
					+ decryptString("")
					+ columnContext.getCellOuterHTML());
		}

		
	}
	
	// XOR each character with a repeating five-value key
	private static String decryptString(String s) {
		String indecipherable = s;
		char[] decrypted = indecipherable.toCharArray();
		char key = 0;
		int len = decrypted.length;
		for (int i = 0; i < len; i++) {
			switch (i % 5) {
				case 0: key = 123; break;
				case 1: key = 32; break;
				case 2: key = 48; break;
				case 3: key = 10; break;
				case 4: key = 49; break;
			};
			decrypted[i] = (char)(decrypted[i] ^ key);
		}
		return new String(decrypted);
	}


}
