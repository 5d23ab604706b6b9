/*
 * Grid listener that sets column 5's raw value to the String it already holds, and leaves the
 * other columns, the rows and sorting alone.
 */
package com.melrinex.test;

import com.melrinex.grid.interfaces.IColumnContext;
import com.melrinex.grid.interfaces.IColumnTag;
import com.melrinex.grid.interfaces.IGridCommandEventArgs;
import com.melrinex.grid.interfaces.IGridListener;
import com.melrinex.grid.interfaces.IRowContext;
import com.melrinex.grid.interfaces.ISortContext;

public class TestListener implements IGridListener {

	public boolean doCustomSort(ISortContext context) {
		return false;
	}

	public void rowBegin(IGridCommandEventArgs command, IRowContext rowContext) {
	}

	public void rowEnd(IGridCommandEventArgs command, IRowContext rowContext) {
	}

	public void columnBegin(IRowContext rowContext,
			IColumnContext columnContext, IColumnTag columnTag) {
		// Only column 5 is handled, and its value is read from the column context, not from the
		// row.
		if (columnContext.getColumnNumber() == 5) {
			Object rawValue = columnContext.getCellRawValue();
			// Null values are skipped, and a value that is not a String throws ClassCastException
			// at the cast.
			if (rawValue != null) {
				columnContext.setColumnRawValue(identity((String) rawValue), true);
			}
		}
	}

	public void columnEnd(IRowContext rowContext,
			IColumnContext columnContext, IColumnTag columnTag) {
	}

	/**
	 * Returns its argument unchanged, so the value set equals the value read.
	 */
	private String identity(String val) {
		return val;
	}

}
