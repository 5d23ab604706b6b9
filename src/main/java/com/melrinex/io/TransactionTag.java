/*
 * Wraps database work in one transaction: beginTransaction stores a connection and turns off
 * auto-commit, then doEndTag commits it, or rolls back and throws a JspException if the commit
 * fails.
 */
package com.melrinex.io;

import com.melrinex.base.BaseTag;

import java.sql.Connection;
import java.sql.SQLException;

import javax.servlet.jsp.JspException;

/**
 * This tag can be used to create a database transaction.
 *
 */
public class TransactionTag extends BaseTag
{
	private Connection connection = null;
	protected boolean closeOnEnd = true;
	
	public void release()
	{
		this.connection = null;
	}
	
	protected Connection getConnection()
	{
		return this.connection;
	}
	
	/**
	 * Must run before doEndTag; otherwise the connection stays null and doEndTag commits nothing.
	 */
	protected void beginTransaction(Connection con) throws SQLException
	{
		this.connection = con;
		this.connection.setAutoCommit(false);
	}
	
	public int doEndTag() throws JspException
	{
		if (!this.checkLicense()) {
			return EVAL_PAGE;
		}
		
		try
		{
			if (null != this.connection) {
				this.connection.commit();
			}
		} catch (SQLException sqlEx) {
			// a failed commit is rolled back and reported
			try {
				this.connection.rollback();
			} catch (SQLException ignore) {
			}
			throw new JspException(sqlEx);
		} finally {
			// This also runs after a failed commit, so the connection is closed when closeOnEnd is
			// true even while the exception propagates.
			if (null != this.connection && this.closeOnEnd) {
				try {
					this.connection.close();
				} catch (SQLException ignore) {
					// close failures are ignored
				}
			}
		}
		
		return EVAL_PAGE;
	}
}
