/*
 * Grid listener that sums columns 1 and 2 over the rows it sees, fills column 3 of each row with
 * column 2 divided by column 1, and gives the same ratio over the sums as column 3's summary.
 * rowBegin adds to the running sums, and getColumnSummaryTotal later reads them. So the summaries
 * cover only the rows passed through rowBegin on this instance. doSublist sets one page whose row
 * count is the one given to the constructor.
 */
package com.melrinex.test;

import com.melrinex.grid.interfaces.IColumnContext;
import com.melrinex.grid.interfaces.IColumnTag;
import com.melrinex.grid.interfaces.IGridCommandEventArgs;
import com.melrinex.grid.interfaces.IGridListener2;
import com.melrinex.grid.interfaces.IRowContext;
import com.melrinex.grid.interfaces.ISortContext;
import com.melrinex.grid.interfaces.ISublistContext;

public class MyTestSublistListener implements IGridListener2 {
	/**
	 * Row count handed to doSublist; it comes from the caller and is not counted from the rows.
	 */
	private int rowCount = 0;
	/**
	 * Running sums that rowBegin adds to and getColumnSummaryTotal reads; nothing in the class
	 * resets them, so reusing an instance keeps adding.
	 */
	private int column1Total = 0;
	private int column2Total = 0;

	public MyTestSublistListener(int rowCount) {
		this.rowCount = rowCount;
	}

	public boolean doCustomSort(ISortContext context) {
		return false;
	}

	public void rowBegin(IGridCommandEventArgs command, IRowContext rowContext) {
		// Raw cells must be String numerals: any other type throws ClassCastException, and
		// non-integer text throws NumberFormatException.
		int value = Integer.parseInt((String) rowContext.getCellRawValue(1));
		column1Total += value;
		value = Integer.parseInt((String) rowContext.getCellRawValue(2));
		column2Total += value;
	}

	public void rowEnd(IGridCommandEventArgs command, IRowContext rowContext) {
	}

	public void columnBegin(IRowContext rowContext,
			IColumnContext columnContext, IColumnTag columnTag) {
		// Multiplying by 1.0 forces floating division: value1 = 4 and value2 = 10 give 2.5, not
		// the integer 2. A zero value1 gives Infinity or NaN instead of an exception.
		if (columnContext.getColumnNumber() == 3) {
			int value1 = Integer.parseInt((String) rowContext
					.getCellRawValue(1));
			int value2 = Integer.parseInt((String) rowContext
					.getCellRawValue(2));
			columnContext.setColumnRawValue(new Double((1.0 * value2)
					/ value1), true);
		}
	}

	public void columnEnd(IRowContext rowContext,
			IColumnContext columnContext, IColumnTag columnTag) {
	}

	// this is required by IGridListener2
	public boolean doSublist(ISublistContext context) {
		// All rows go on a single page, and setProcessVisibleRowsOnly(false) asks for rows to be
		// processed whether or not they are visible.
		context.setRowCount(rowCount);
		context.setPageCount(1);
		context.setProcessVisibleRowsOnly(false);
		return true;
	}

	// this is required by IGridListener2
	public String getColumnSummaryTotal(String rawTotal, IColumnTag columnTag) {
		String ret = decrypt("");
		// Only columns with a summary get a total; the others keep the decoded default. Example:
		// sums of 40 and 50 give "40", "50" and "1.25" for columns 1, 2 and 3.
		if (columnTag.getSummary() != null) {
			if (columnTag.getColumnNumber() == 1) {
				ret = "" + column1Total;
			} else if (columnTag.getColumnNumber() == 2) {
				ret = "" + column2Total;
			} else if (columnTag.getColumnNumber() == 3) {
				ret = "" + (1.0 * column2Total) / column1Total;
			}
		}
		return ret;
	}

	// XOR-decodes an obfuscated string literal
	private static String decrypt(String s) {
		char[] chars = s.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			// The key cycles through five values by character position, and XOR with the same key
			// undoes itself, so this routine both encodes and decodes.
			switch (i % 5) {
			case 0:
				key = 120;
				break;
			case 1:
				key = 60;
				break;
			case 2:
				key = 25;
				break;
			case 3:
				key = 126;
				break;
			default:
				key = 22;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars);
	}
}
