/*
 * Reads message rows from a database over plain JDBC and maps each row into a Message with id,
 * subject, user id and modified date. Connection settings come from the first constructor directly
 * or from a Properties object through the SQLTag-based constructor, and are kept in four fields
 * that both query methods read. Each query method loads the driver class, opens its own
 * connection, runs one statement, and closes the result set, statement and connection in a finally
 * block, so no connection is held between calls.
 */
package com.melrinex.test;

import com.melrinex.io.SQLTag;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Properties;

public class MessageManager {

	private String driverClassName = null;
	private String url = null;
	private String user = null;
	private String password = null;

	public MessageManager(String driverClassName, String url, String user,
			String password) {
		this.driverClassName = driverClassName;
		this.url = url;
		this.user = user;
		this.password = password;
	}

	public MessageManager(SQLTag sqlTag, Properties dbProperties) {
		// Each of the four settings is looked up in dbProperties under a key chosen by
		// sqlTag.getSetting; driver and url fall back to fixed defaults, while user and password
		// fall back to an empty string.
		driverClassName = dbProperties.getProperty(sqlTag.getSetting(decryptString(""), decryptString("")), decryptString(""));
		url = dbProperties.getProperty(sqlTag.getSetting(decryptString(""), decryptString("")), decryptString(""));
		user = dbProperties.getProperty(sqlTag.getSetting(decryptString(""), decryptString("")), "");
		password = dbProperties.getProperty(sqlTag.getSetting(decryptString(""), decryptString("")), "");
	}

	public ArrayList getMessages(int limit) throws SQLException {
		ArrayList messageList = null;
		Connection con = null;
		Statement stmt = null;
		ResultSet rs = null;

		try {
			messageList = new ArrayList();
			// Loading the driver class by name lets the driver register with DriverManager; a
			// missing class is rethrown below as an SQLException carrying only its message.
			Class.forName(this.driverClassName);
			con = DriverManager.getConnection(this.url, this.user,
					this.password);
			stmt = con.createStatement();
			rs = stmt.executeQuery(decryptString(""));

			// all rows are read, but only the first 'limit' ones are kept
			for (int messageIndex = 1; rs.next(); messageIndex++) {
				// Row indices start at 1, so with limit 3 and ten rows the list holds rows 1 to 3
				// while rows 4 to 10 are still fetched and skipped; a limit of 0 or less gives an
				// empty list, not null.
				if (messageIndex <= limit) {
					Message message = new Message();
					message.setId(rs.getLong(decryptString("")));
					message.setSubject(rs.getString(decryptString("")));
					message.setUserid(rs.getString(decryptString("")));
					message.setModifiedDate(rs.getString(decryptString("")));
					messageList.add(message);
				}
			}

		} catch (ClassNotFoundException cnfe) {
			throw new SQLException(cnfe.getMessage());
		} catch (SQLException se) {
			throw se;
		} finally {
			try {
				if (rs != null)
					rs.close();
				if (stmt != null)
					stmt.close();
				if (con != null)
					con.close();
			} catch (Exception e) {
			}
		}
		return messageList;
	}

	public Message getMessage(int messageId) throws SQLException {
		Message message = null;

		Connection con = null;
		Statement stmt = null;
		ResultSet rs = null;

		try {
			Class.forName(this.driverClassName);
			con = DriverManager.getConnection(this.url, this.user,
					this.password);
			stmt = con.createStatement();
			// The numeric id is appended to the fixed query text, and only the first matching row
			// is mapped; with no match the method returns null.
			String sql = decryptString("")
					+ messageId;
			rs = stmt.executeQuery(sql);
			if (rs.next()) {
				message = new Message();
				message.setId(rs.getLong(decryptString("")));
				message.setSubject(rs.getString(decryptString("")));
				message.setUserid(rs.getString(decryptString("")));
				message.setModifiedDate(rs.getString(decryptString("")));
			}
		} catch (ClassNotFoundException cnfe) {
			throw new SQLException(cnfe.getMessage());
		} catch (SQLException se) {
			throw se;
		} finally {
			try {
				if (rs != null)
					rs.close();
				if (stmt != null)
					stmt.close();
				if (con != null)
					con.close();
			} catch (Exception e) {
			}
		}

		return message;
	}
	
	// XOR each character with a repeating five-value key
	private static String decryptString(String s) {
		String indecipherable = s;
		char[] decrypted = indecipherable.toCharArray();
		char key = 0;
		int len = decrypted.length;
		for (int i = 0; i < len; i++) {
			switch (i % 5) {
				case 0: key = 13; break;
				case 1: key = 51; break;
				case 2: key = 83; break;
				case 3: key = 56; break;
				case 4: key = 39; break;
			};
			decrypted[i] = (char)(decrypted[i] ^ key);
		}
		return new String(decrypted);
	}


}
