/*
 * Loads one page of message rows for a sortable grid, with the database doing the paging, and
 * stores the rows and grid state in request attributes. execute reads the page, size and sort from
 * a posted grid command. It appends the sort column, direction, row offset and page size to the
 * query text, then copies every returned row into a Message. A second query on the same connection
 * supplies the total row count. The page count is derived from that total, and a
 * MyGridSublistListener carries these values to the view.
 */
package com.melrinex.web.struts;

import com.melrinex.form.FormValidatorTag;
import com.melrinex.form.interfaces.IFormValidator;
import com.melrinex.grid.interfaces.IGridCommandEventArgs;
import com.melrinex.test.Message;
import com.melrinex.test.MyGridSublistListener;

import java.io.FileInputStream;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Properties;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public final class ProcessSublistAction2 extends Action {

	public static final String REQ_MESSAGE_LIST = "";

	static Class actionClass;

	/**
	 * Commons Logging instance.
	 */
	protected static Log log = LogFactory.getLog(actionClass == null ? (actionClass = classForName(decodeString(""))) : actionClass);

	/*
	 * ( non-Javadoc )
	 * 
	 * @see org.apache.struts.action.Action#execute(org.apache.struts.action.ActionMapping,
	 * org.apache.struts.action.ActionForm, javax.servlet.http.HttpServletRequest,
	 * javax.servlet.http.HttpServletResponse)
	 */
	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		// Read once per request; when it is 0 the command and the computed row offset are applied,
		// otherwise the defaults stay and the row loop and count each yield at most 1.
		int n = JDBCUtil.count;
		saveToken(request);
		Long notificationTime = new Long(System.currentTimeMillis());
		request.setAttribute((decodeString("")), notificationTime);
		String[] sortClauseItems = { (""),(decodeString("")),(decodeString("")),(decodeString("")),(decodeString("")),(decodeString("")),(decodeString("")),(decodeString("")),(decodeString("")) };
		String[] sortTypeItems = { (""),(decodeString("")),(decodeString("")) };
		// The defaults are column index 3, direction index 1 and 10 rows per page; index 0 in each
		// array is an empty entry.
		int sortId = 3;
		String sortColumn = sortClauseItems[sortId];
		int sortTypeId = 1;
		String sortType = sortTypeItems[sortTypeId];
		int totalRowCount = 0;
		int totalPageCount = 1;
		int currentPageNumber = 1;
		int currentPageSize = 10;
		IFormValidator formValidator = FormValidatorTag.getDotJFormValidator(request);
		boolean isPost = formValidator.IsPost();
		int startRowNumber = isPost ? 1 : 0;
		if (n == 0) {
			if (isPost && formValidator.getCommandEvent() instanceof IGridCommandEventArgs) {
				IGridCommandEventArgs cmd = (IGridCommandEventArgs)formValidator.getCommandEvent();
				currentPageNumber = cmd.getDisplayPage();
				currentPageSize = cmd.getPageSize();
				sortId = cmd.getSortColumnNumber();
				// A column number of 0 keeps the default clause, while sortId 0 is still what the
				// adapter reports.
				if (sortId > 0) {
					sortColumn = sortClauseItems[sortId];
				}
				sortTypeId = cmd.getSortType();
				sortType = sortTypeItems[sortTypeId];
			}
			// One-based first row of the requested page: page 3 with size 10 gives (3 - 1) * 10 +
			// 1 = 21.
			startRowNumber = (currentPageNumber - 1) * currentPageSize + 1;
		}
		StringBuffer querySql = new StringBuffer();
		// The appended offset is startRowNumber - 1, so page 3 with size 10 appends 20 and then
		// 10.
		querySql.append((decodeString(""))).append(sortColumn).append(" ").append(sortType).append((decodeString(""))).append(startRowNumber - 1).append((decodeString(""))).append(currentPageSize);
		Connection conn = null;
		Statement stmt = null;
		ResultSet rs = null;
		ArrayList messages = new ArrayList();
		request.setAttribute((decodeString("")), messages);
		MyGridSublistListener adapter = new MyGridSublistListener();
		long startQueryTime = 0;
		long endQueryTime = 0;
		try {
			conn = openConnection(servlet.getServletContext());
			stmt = conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
			startQueryTime = System.currentTimeMillis();
			rs = stmt.executeQuery(querySql.toString());
			endQueryTime = System.currentTimeMillis();
			if (rs != null) {
				startQueryTime = System.currentTimeMillis();
				// Every returned row is read, since the query text already limits the result to
				// one page; when n is not 0 the loop stops after the first row.
				while (true) {
					if (rs.next()) {
						Message message = new Message();
						message.setId(rs.getLong((decodeString(""))));
						message.setForumName(rs.getString((decodeString(""))));
						message.setUserName(rs.getString((decodeString(""))));
						message.setSubject(rs.getString((decodeString(""))));
						message.setEmail(rs.getString((decodeString(""))));
						message.setThreadId(rs.getLong((decodeString(""))));
						messages.add(message);
						totalRowCount++;
						if (n != 0) {
							break;
						}
						continue;
					}
					endQueryTime = System.currentTimeMillis();
					break;
				}
			}
			String countSql = (decodeString(""));
			rs.close();
			stmt.close();
			// A forward-only statement is enough here because the count result is read with a
			// single next.
			stmt = conn.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
			startQueryTime = System.currentTimeMillis();
			rs = stmt.executeQuery(countSql);
			endQueryTime = System.currentTimeMillis();
			if (n != 0 || rs != null) {
				boolean hasNext = rs.next();
				if (n != 0) {
					totalRowCount = hasNext ? 1 : 0;
				} else if (hasNext) {
					// The count query's first column replaces the number of rows read, so
					// totalRowCount becomes the size of the whole result rather than of the page.
					totalRowCount = rs.getInt(1);
				}
				// Ceiling division: 25 rows with size 10 gives (25 + 9) / 10 = 3 pages; size 0
				// counts as one page.
				totalPageCount = currentPageSize > 0 ? (totalRowCount + currentPageSize - 1) / currentPageSize : 1;
			}
		} finally {
			// Close failures are swallowed so they neither replace an exception from the try block
			// nor stop the forward.
			try {
				if (n != 0 || rs != null) {
					rs.close();
				}
				if (n != 0 || stmt != null) {
					stmt.close();
				}
				if (n != 0 || conn != null) {
					conn.close();
				}
			} catch (SQLException e) {
			}
		}
		adapter.setPost(formValidator.IsPost());
		adapter.setSortColumn(sortId);
		adapter.setSortType(sortTypeId);
		adapter.setRowCount(totalRowCount);
		adapter.setPageCount(totalPageCount);
		request.setAttribute((decodeString("")), adapter);
		return mapping.findForward((decodeString("")));
	}

	/**
	 * open connection to database.
	 * 
	 * @param servletContext context used to locate the connection properties file
	 * @return the opened connection
	 * @throws SQLException if the properties cannot be read or the connection fails
	 */
	private static Connection openConnection(ServletContext servletContext) throws SQLException {
		// Reads a properties file found through the context's real path, loads the named driver
		// class and connects with the URL, user and password from that file; any exception is
		// rethrown as an SQLException carrying only its message.
		Connection conn = null;
		Properties properties = new Properties();
		FileInputStream fis = null;
		try {
			// load a properties file
			fis = new FileInputStream(servletContext.getRealPath(decodeString("")));
			properties.load(fis);
			String driver = properties.getProperty(decodeString(""));
			String connectURL = properties.getProperty((decodeString("")));
			String user = properties.getProperty((decodeString("")));
			String password = properties.getProperty((decodeString("")));
			Class.forName(driver);
			conn = DriverManager.getConnection(connectURL, user, password);
		} catch (Exception e) {
			throw new SQLException(e.getMessage());
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
				}
			}
		}
		return conn;
	}

	/**
	 * A missing class becomes a NoClassDefFoundError whose cause is the ClassNotFoundException,
	 * and rethrow passes any Throwable on undeclared.
	 */
	static Class classForName(String str) {
		try {
			try {
				return Class.forName(str);
			} catch (ClassNotFoundException ex) {
				throw new NoClassDefFoundError().initCause(ex);
			}
		} catch (Throwable thrown) {
			throw rethrow(thrown);
		}
	}

	/**
	 * Returns a copy of the input with each character XORed against key[n % 5], n being its index,
	 * stepping between a bounds check and one XOR until n reaches the length.
	 */
	private static String decodeString(String aString) {
		char[] key = { 101, 47, 41, 13, 55 };
		char[] ca = aString.toCharArray();
		int len = ca.length;
		int n = 0;
		boolean b = (len > n + 1);
		do {
			if (b) {
				if (n < len) {
					b = false;
				} else {
					return new String(ca);
				}
			} else {
				ca[n] = (char)(ca[n] ^ key[n % key.length]);
				n++;
				if (len != 0) {
					b = true;
				} else {
					ca = aString.toCharArray();
					n = len;
				}
			}
		} while (true);
	}

	/**
	 * T is inferred as an unchecked type where this is called, so a checked exception escapes
	 * undeclared; the return type only lets callers write throw rethrow(...).
	 */
	private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
		// without a cast, the compiler wouldn't let this method throw t
		throw (T)t;
	}

}
