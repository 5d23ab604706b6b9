/*
 * Marks a row as not selectable when the row's command name matches a fixed value, and does
 * nothing else. doCustomSort returns false, and the row end and column callbacks are empty.
 */
package com.melrinex.test;

import com.melrinex.grid.interfaces.IColumnContext;
import com.melrinex.grid.interfaces.IColumnTag;
import com.melrinex.grid.interfaces.IGridCommandEventArgs;
import com.melrinex.grid.interfaces.IGridListener;
import com.melrinex.grid.interfaces.IRowContext;
import com.melrinex.grid.interfaces.ISortContext;

public class MyListener implements IGridListener {

    public MyListener(){
    }
	public boolean doCustomSort(ISortContext sortContext) {
		return false;
	}

	public void rowBegin(IGridCommandEventArgs commandEventArgs, IRowContext rowContext) {
		// The literal is the receiver of equals, so a null command name leaves the row selectable
		// instead of throwing.
		if(decryptString("").equals(commandEventArgs.getCommandName())){
			rowContext.setRowSelectable(false);
		}

	}

	public void rowEnd(IGridCommandEventArgs commandEventArgs, IRowContext rowContext) {

	}

	public void columnBegin(IRowContext rowContext, IColumnContext columnContext, IColumnTag tag) {

	}

	public void columnEnd(IRowContext rowContext, IColumnContext columnContext, IColumnTag tag) {

	}
	
	// XOR each character with a repeating five-value key
	private static String decryptString(String s) {
		String indecipherable = s;
		char[] decrypted = indecipherable.toCharArray();
		char key = 0;
		int len = decrypted.length;
		// The key cycles with i % 5, so the sixth character reuses the first key value; XOR with
		// the same sequence twice restores the input.
		for (int i = 0; i < len; i++) {
			switch (i % 5) {
				case 0: key = 123; break;
				case 1: key = 105; break;
				case 2: key = 63; break;
				case 3: key = 39; break;
				case 4: key = 73; break;
			};
			decrypted[i] = (char)(decrypted[i] ^ key);
		}
		return new String(decrypted);
	}


}
