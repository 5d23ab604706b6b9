/*
 * Forces the grid's sort column and sort type from values stored beforehand, leaving row and cell
 * events untouched. Callers set post, sortColumn and sortType through the setters before the grid
 * calls doCustomSort.
 */
package com.melrinex.test;

import com.melrinex.grid.interfaces.IColumnContext;
import com.melrinex.grid.interfaces.IColumnTag;
import com.melrinex.grid.interfaces.IGridCommandEventArgs;
import com.melrinex.grid.interfaces.IGridListener;
import com.melrinex.grid.interfaces.IRowContext;
import com.melrinex.grid.interfaces.ISortContext;

public class MyGridListenerCustomSort implements IGridListener {

	private boolean post = false;
	/**
	 * Sorting defaults to column 1 with sort type 0 until the setters change them.
	 */
	private int sortColumn = 1;
	private int sortType = 0;

	public MyGridListenerCustomSort(){
	}

	public boolean isPost() {
		return post;
	}

	public void setPost(boolean post) {
		this.post = post;
	}

	public int getSortColumn() {
		return sortColumn;
	}

	public void setSortColumn(int sortColumn) {
		this.sortColumn = sortColumn;
	}

	public int getSortType() {
		return sortType;
	}

	public void setSortType(int sortType) {
		this.sortType = sortType;
	}

	public boolean doCustomSort(ISortContext sortContext) {
		
		// apply the configured sort only for non-post requests
		if (!post) {
			sortContext.setSortColumnNumber(sortColumn);
			sortContext.setSortType(sortType);
		}

		// True is returned even when post is true, in which case the sort context keeps whatever
		// the grid supplied.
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


}
