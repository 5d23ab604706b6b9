package com.melrinex.grid.interfaces;

/**
 * Interface describing methods each data column must implement.
 */
public interface IDataColumnTag extends IColumnTag {

}
