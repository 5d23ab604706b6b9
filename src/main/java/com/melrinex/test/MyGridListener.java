/*
 * Reports row events on standard output and selects the current row when its command name matches
 * a fixed value. The grid calls rowBegin and rowEnd around each row and columnBegin and columnEnd
 * around each cell, passing contexts that these methods read and update in place. Detailed row and
 * column logging sits behind three flags that start false and are not changed anywhere in this
 * class.
 */
package com.melrinex.test;

import com.melrinex.grid.interfaces.IColumnContext;
import com.melrinex.grid.interfaces.IColumnTag;
import com.melrinex.grid.interfaces.IGridCommandEventArgs;
import com.melrinex.grid.interfaces.IGridListener;
import com.melrinex.grid.interfaces.IRowContext;
import com.melrinex.grid.interfaces.ISortContext;

public class MyGridListener implements IGridListener {

	private boolean logRowDetails = false;
	private boolean logColumnDetails = false;
	private boolean logCommands = false;
    
    public MyGridListener(){
    }

	public boolean doCustomSort(ISortContext sortContext) {
		return false;
	}

	public void rowBegin(IGridCommandEventArgs commandEventArgs, IRowContext rowContext) {
		if(logCommands)System.out.println(decryptString("")+commandEventArgs.getCommandName());
		if(logRowDetails)System.out.println(decryptString("")+rowContext.getPageNumber()+decryptString("")+rowContext.getRowNumber()+decryptString("")+rowContext.isRowVisible()+decryptString("")+rowContext.isSelected()+decryptString("")+rowContext.getRowKeyFields());
		
		// Unlike the flagged logging above, this line with row number, command name and selection
		// state is printed for every row.
		System.out.println(decryptString("")+rowContext.getRowNumber()+decryptString("")+commandEventArgs.getCommandName()+decryptString("")+rowContext.isSelected()+decryptString(""));
		
		// The fixed literal is the receiver of equals, so a null command name fails the match
		// instead of throwing.
		if(decryptString("").equals(commandEventArgs.getCommandName())){
			System.out.println(decryptString(""));
			rowContext.setRowSelected(true);
		}
	}

	public void rowEnd(IGridCommandEventArgs commandEventArgs, IRowContext rowContext) {
		if(logRowDetails)System.out.println(decryptString("")+rowContext.getPageNumber()+decryptString("")+rowContext.getRowNumber()+decryptString("")+rowContext.isRowVisible()+decryptString("")+rowContext.isSelected()+decryptString("")+rowContext.getRowKeyFields());
	}

	public void columnBegin(IRowContext rowContext, IColumnContext columnContext, IColumnTag tag) {
		if(logColumnDetails)System.out.println(decryptString("")+columnContext.getColumnNumber()+decryptString("")+columnContext.isColumnVisible()+decryptString("")+columnContext.getColumnStyleClass()+decryptString("")+columnContext.getColumnType()+decryptString("")+columnContext.getCellRawValue()+decryptString("")+columnContext.getCellFormattedValue()+decryptString("")+columnContext.getCellInnerHTML()+decryptString("")+columnContext.getCellOuterHTML());
		
		// Cell index 2 of the current row is read for every column, and a null raw value is
		// treated as an empty string before the comparison.
		Object text = rowContext.getCellRawValue(2);
		String value = (text == null) ? ""
				: text.toString();
		// Only when that row value matches and the column being rendered is number 3 is the
		// column's raw value replaced by the matched text.
		if (value.equals(decryptString("")) && columnContext.getColumnNumber() == 3) {
			columnContext.setColumnRawValue(value, false);
		}

	}

	public void columnEnd(IRowContext rowContext, IColumnContext columnContext, IColumnTag tag) {
	}
	
	// XOR each character with a repeating five-value key
	private static String decryptString(String s) {
		String indecipherable = s;
		char[] decrypted = indecipherable.toCharArray();
		char key = 0;
		int len = decrypted.length;
		for (int i = 0; i < len; i++) {
			switch (i % 5) {
				case 0: key = 12; break;
				case 1: key = 108; break;
				case 2: key = 29; break;
				case 3: key = 38; break;
				case 4: key = 35; break;
			};
			decrypted[i] = (char)(decrypted[i] ^ key);
		}
		return new String(decrypted);
	}


}
