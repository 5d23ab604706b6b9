/*
 * Supplies sort settings, sublist paging counts and column summary text to the grid from values
 * stored on the listener. Callers fill post, sort column and type, row count, page count and
 * thread total through the setters before rendering; doCustomSort, doSublist and
 * getColumnSummaryTotal then read those fields, while the row and column callbacks do nothing.
 */
package com.melrinex.test;

import com.melrinex.grid.interfaces.IColumnContext;
import com.melrinex.grid.interfaces.IColumnTag;
import com.melrinex.grid.interfaces.IGridCommandEventArgs;
import com.melrinex.grid.interfaces.IGridListener2;
import com.melrinex.grid.interfaces.IRowContext;
import com.melrinex.grid.interfaces.ISortContext;
import com.melrinex.grid.interfaces.ISublistContext;

public class MyGridSublistListener implements IGridListener2 {

	private boolean post = false;
	private int sortColumn = 1;
	private int sortType = 0;
	/**
	 * Until set, the sublist reports one page and zero rows; PAGE_SIZE is not read inside this
	 * class.
	 */
	private int pageCount = 1;
	private int rowCount = 0;
	private int threadTotal = 0;
	public static final int PAGE_SIZE = 10;

	public MyGridSublistListener(){
	}

	public boolean isPost() {
		return post;
	}

	public void setPost(boolean post) {
		this.post = post;
	}
	
	public void setThreadTotal(int total) {
		this.threadTotal = total;
	}

	public void setSortColumn(int sortColumn) {
		this.sortColumn = sortColumn;
	}

	public void setSortType(int sortType) {
		this.sortType = sortType;
	}

	public void  setRowCount(int rowCount){
		this.rowCount =rowCount;
	}
	
	public void  setPageCount(int pageCount){
		this.pageCount =pageCount;
	}

	public boolean doCustomSort(ISortContext sortContext) {
		// apply the configured sort only for non-post requests
		if (!post) {
			sortContext.setSortColumnNumber(sortColumn);
			sortContext.setSortType(sortType);
		}

		return true;
	}

	public void rowBegin(IGridCommandEventArgs commandEventArgs,
			IRowContext rowContext) {
	}

	public void rowEnd(IGridCommandEventArgs commandEventArgs,
			IRowContext rowContext) {
	}

	public void columnBegin(IRowContext rowContext,
			IColumnContext columnContext, IColumnTag tag) {
	}

	public void columnEnd(IRowContext rowContext,
			IColumnContext columnContext, IColumnTag tag) {
	}

	public boolean doSublist(ISublistContext sublistContext) {
		// sublist processing is enabled; returning 'false' disables it
		boolean sublistEnabled = true;
		if(sublistEnabled){
			// These counts are whatever the setters last stored, so they must be set before the
			// grid calls doSublist.
			sublistContext.setRowCount(rowCount);
			sublistContext.setPageCount(pageCount);
			sublistContext.setProcessVisibleRowsOnly(true); //We enable processing only visible(current page) rows
		}
		return sublistEnabled;
	}
	
	public String getColumnSummaryTotal(String summary, IColumnTag columnTag){
		// A tag with no summary skips both comparisons and gets the fallback text; the summary
		// argument plays no part in the result.
		if(columnTag.getSummary() != null){
			if(columnTag.getSummary().equals(decryptString(""))){
				// With rowCount 42, for instance, the summary cell shows the text 42.
				return "" + rowCount;
			}else if(columnTag.getSummary().equals(decryptString(""))){
				return "" + threadTotal;
			}
		}
		return decryptString("");
	}

	// XOR each character with a repeating five-value key
	private static String decryptString(String s) {
		String indecipherable = s;
		char[] decrypted = indecipherable.toCharArray();
		char key = 0;
		int len = decrypted.length;
		for (int i = 0; i < len; i++) {
			switch (i % 5) {
				case 0: key = 45; break;
				case 1: key = 99; break;
				case 2: key = 3; break;
				case 3: key = 108; break;
				case 4: key = 33; break;
			};
			decrypted[i] = (char)(decrypted[i] ^ key);
		}
		return new String(decrypted);
	}
}
