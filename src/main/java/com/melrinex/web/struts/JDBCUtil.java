/*
 * Opens a new JDBC connection for each call and runs one SQL query or update on it. The driver
 * class, URL, user and password come from a properties file located through the servlet context.
 * Query methods wrap the ResultSet in a DataSet before a finally block closes the statement and
 * connection. Update methods return the driver's row count. The variants that take a String array
 * bind each element as a string to the statement's placeholders in order.
 */
package com.melrinex.web.struts;

import com.melrinex.io.DataSet;

import java.io.FileInputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;

import javax.servlet.ServletContext;

public class JDBCUtil 
{
	public static int count=0;
	public static int toggleCount;
	public static int instanceFlag;
	
	/**
	 * Sends s as literal SQL with nothing bound. The DataSet is built from the still-open
	 * ResultSet before the finally block closes the statement and connection.
	 */
	public static DataSet executeQuery(ServletContext context,String s) throws SQLException {
       
	      Connection c = null; //the db connection
	      Statement stmt = null; //the JDBC statment
	      ResultSet rs = null; //the resultset returned
	      try{
	         c = getConnection(context); //connect to the db server
	         stmt = c.createStatement(); 
	         rs = stmt.executeQuery(s); // send the query to the server
	         return new DataSet ( rs, false ); //return out
	      } 
	      catch (SQLException sqlEx) { throw sqlEx; }
	      finally { //close our connection
	         // Errors from closing are swallowed, so they never replace the returned value or the
	         // SQLException already in flight.
	         try{
	            if(c != null) {
	               //close the statement objects
	               if ( stmt != null ) stmt.close();
	               //close connection
	               if (c != null ) {
	                  c.close();
	               }
	            }
	         }
	         catch(Exception sqlEx) {}
	      }
       
	}
   
	/**
	 * Binds the parameters by position. For example, a query with one ? and the array {"42"} sends
	 * "42" as a string. A null or empty array binds nothing.
	 */
	public static DataSet executeQuery(ServletContext context,String s,String[] params) throws SQLException {
       
	      Connection c = null; //the db connection
	      PreparedStatement stmt = null; //the JDBC statment
	      ResultSet rs = null; //the resultset returned
	      try{
	         c = getConnection(context); //connect to the db server
	         stmt = c.prepareStatement(s); 
	         // JDBC placeholder indexes start at 1, so element i goes to index i + 1.
	         for (int i = 0; params != null && i < params.length; i++) {
	            stmt.setString(i + 1, params[i]);
	         }
	         rs = stmt.executeQuery(); // send the query to the server
	         return new DataSet ( rs, false ); //return out
	      } 
	      catch (SQLException sqlEx) { throw sqlEx; }
	      finally { //close our connection
	         try{
	            if(c != null) {
	               //close the statement objects
	               if ( stmt != null ) stmt.close();
	               //close connection
	               if (c != null ) {
	                  c.close();
	               }
	            }
	         }
	         catch(Exception sqlEx) {}
	      }
       
	}
   
	/**
	 * Returns the count the driver reports for the statement. For example, an UPDATE that changes
	 * three rows returns 3.
	 */
	public static int executeUpdate(ServletContext context,String s) throws SQLException {
        
      Connection c = null;
      Statement stmt = null;
      try{
        c = getConnection(context);
        stmt = c.createStatement();
        return stmt.executeUpdate(s);
      }
      catch (SQLException sqlEx) { throw sqlEx; }
      finally {
         try {
            if(c != null) {
               if ( stmt != null ) stmt.close();
               if (c != null ) {
                  c.close();
               }
            }
         }
         catch(Exception sqlEx) {}
      }
   }
   
   

	/**
	 * Binds parameters the same way as the parameterised query. With no catch block, an
	 * SQLException propagates unchanged while the finally block still closes the statement and
	 * connection.
	 */
	public static int executeUpdate(ServletContext context,String s,String[] params) throws SQLException {
        
      Connection c = null;
      PreparedStatement stmt = null;
      try{
        c = getConnection(context);
        stmt = c.prepareStatement(s);
        for (int i = 0; params != null && i < params.length; i++) {
           stmt.setString(i + 1, params[i]);
        }
        return stmt.executeUpdate();
      }
      finally {
         try {
            if(c != null) {
               if ( stmt != null ) stmt.close();
               c.close();
            }
         }
         catch(Exception sqlEx) {}
      }
   }

	/**
	 * Reads the properties file on every call, loads the driver class by name, then asks
	 * DriverManager for a connection. Any failure, such as a missing file or an unknown driver
	 * class, is rethrown as an SQLException that keeps only the original message.
	 */
	public static Connection getConnection(ServletContext context) throws SQLException {
         
      String driver = null;
      String url = null;
      String user = null;
      String password = null;
      Connection c = null;
      Properties properties = new Properties();
      
      try{
    	 // getRealPath maps a path inside the web application to a filesystem path.
    	 // Try-with-resources closes the stream once the properties are loaded.
    	 try (FileInputStream in = new FileInputStream(context.getRealPath(decode("")))) {
    	    properties.load(in);
    	 }
         driver = properties.getProperty(decode(""));
         url = properties.getProperty(decode(""));
         user = properties.getProperty(decode(""));
         password = properties.getProperty(decode(""));
         // Loading the class by name lets a driver register itself with DriverManager before the
         // connection request.
         Class.forName(driver);
         c=DriverManager.getConnection(url,user,password);
         return c;
      }
      catch (Exception sqlEx) {
         throw new SQLException(sqlEx.getMessage());
      }
   }

    /**
     * Decodes a string literal stored in XOR-encoded form.
     */
    private static String decode(String s) {
        // XORs each character with one of five keys chosen by its index mod 5, so index 7 uses the
        // case 2 key. Applying the method twice returns the input.
        char[] chars = s.toCharArray();
        int i = 0;
        do {
            int key;
            switch (i % 5) {
                case 0:
                    key = 78;
                    break;
                case 1:
                    key = 13;
                    break;
                case 2:
                    key = 120;
                    break;
                case 3:
                    key = 83;
                    break;
                default:
                    key = 108;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
            i++;
        } while (i < chars.length);
        return new String(chars);
    }
}
