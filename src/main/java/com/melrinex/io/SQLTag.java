package com.melrinex.io;

import com.melrinex.base.BaseTag;
import com.melrinex.base.DotJError;
import com.melrinex.base.Util;
import com.melrinex.base.interfaces.IServletSupport;
import com.melrinex.exception.InvalidAttributeException;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Properties;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;
import javax.sql.DataSource;

/**
 * This class is a jsp tag to execute sql query and store the result into {@link DataSet}.
 *
 */
public class SQLTag extends BaseTag implements IServletSupport {
	//private fields
	private String driver=null;
	private String uri=null;
	private String userid=null;
	private String password=null;
	private Connection connection=null;
	private String datasrcname=null;
	private int maxrows=-1;
	private int fetchsize=-1;
	private int timeout=-1;
	private Properties properties=null;
	private ArrayList parameters=null;
	private TransactionTag transactionTag=null;

	/**
	 * create a new SQL tag.
	 */
	public SQLTag() {
		parameters=new ArrayList();
	}

	/**
	 * release all resources.
	 *
	 * @see com.melrinex.base.BaseTag#release()
	 */
	public void release() {
		driver=null;
		uri=null;
		userid=null;
		password=null;
		connection=null;
		datasrcname=null;
		properties=null;
		maxrows=-1;
		fetchsize=-1;
		timeout=-1;
		if(parameters!=null)
			parameters.clear();
		transactionTag=null;
	}

	/**
	 * this method is used to set connection properties.
	 *
	 * @param properties
	 */
	public void setProperties(Properties properties) {
		this.properties=properties;
	}

	/**
	 * this method is used to set the attribute maxrows same as Statement maxrows.
	 *
	 * @param maxrows
	 */
	public void setMaxrows(String maxrows) {
		this.maxrows=Util.parseInt(maxrows,-1);
	}

	/**
	 * this method is used to set the attribute maxrows same as Statement maxrows.
	 *
	 * @param maxrows
	 */
	public void setMaxrows(int maxrows) {
		this.maxrows=maxrows;
	}

	/**
	 * this method is used to set the attribute fetchsize same as Statement fetchsize.
	 *
	 * @param fetchsize
	 */
	public void setFetchsize(String fetchsize) {
		this.fetchsize=Util.parseInt(fetchsize,-1);
	}

	/**
	 * this method is used to set the attribute fetchsize same as Statement fetchsize.
	 *
	 * @param fetchsize
	 */
	public void setFetchsize(int fetchsize) {
		this.fetchsize=fetchsize;
	}

	/**
	 * this method is used to set the attribute timeout same as Statement timeout value.
	 *
	 * @param timeout
	 */
	public void setTimeout(String timeout) {
		this.timeout=Util.parseInt(timeout,-1);
	}

	/**
	 * this method is used to set the attribute timeout same as Statement timeout value.
	 *
	 * @param timeout
	 */
	public void setTimeout(int timeout) {
		this.timeout=timeout;
	}

	/**
	 * this method is used to set jdbc driver class name.
	 *
	 * @param value
	 */
	public void setDriver(String value) {
		driver=trimString(value);
	}

	/**
	 * this method is used to set jdbc data source uri.
	 *
	 * @param value
	 */
	public void setUri(String value) {
		uri=trimString(value);
	}

	/**
	 * this method is used to set jdbc userid.
	 *
	 * @param value
	 */
	public void setUserid(String value) {
		userid=trimString(value);
	}

	/**
	 * this method is used to set jdbc password.
	 *
	 * @param value
	 */
	public void setPassword(String value) {
		password=trimString(value);
	}

	/**
	 * this method is used to use connection from some other source.
	 *
	 * @param connection
	 */
	public void setConnection(Connection connection) {
		this.connection=connection;
	}

	/**
	 * this method is used to set the datasource jndi name.
	 *
	 * @param datasrcname
	 */
	public void setDatasrcname(String datasrcname) {
		this.datasrcname=datasrcname;
	}

	/**
	 * this method is for internal use only.
	 *
	 * @param parameter
	 */
	protected void addParameter(ParameterTag parameter) {
		parameters.add(parameter);
	}

	/**
	 * this method is internal to create a new connection.
	 *
	 * @param props
	 * @return Connection
	 * @exception SQLException
	 */
	private Connection openConnection(Properties props) throws SQLException {
		//get the jdbc driver class
		String strdriver=props.getProperty(getSetting(decodeLiteral(""),decodeLiteral("")),decodeLiteral(""));
		//get the datasource url from the properties
		String strurl=props.getProperty(getSetting(decodeLiteral(""),decodeLiteral("")),decodeLiteral(""));
		//get the user id from jdbc properties
		String struserid=props.getProperty(getSetting(decodeLiteral(""),decodeLiteral("")),"");
		//get the password from the jdbc properties
		String strpassword=props.getProperty(getSetting(decodeLiteral(""),decodeLiteral("")),"");

		//define local connection
		Connection connection=null;

		try {
			//load class
			Class.forName(strdriver);
			//get the connection
			connection=DriverManager.getConnection(strurl,struserid,strpassword);
		} catch (ClassNotFoundException e) {
			//throw back sql exception
			throw new SQLException(decodeLiteral("")+strdriver+decodeLiteral("")+e.getClass()+decodeLiteral("")+e.getMessage());

		} catch (SQLException ex) {
			//throw back the exception
			throw ex;
		}
		//return local connection
		return connection;
	}

	/**
	 * this method is internal to get the connection details from naming service.
	 *
	 * @param dataSource
	 * @return Connection
	 * @exception SQLException
	 */
	private Connection lookupConnection(String dataSource) throws SQLException {
		//name used for the lookup
		String name=dataSource;
		//check for datasource
		if(!name.startsWith(decodeLiteral(""))) {
			//add prefix
			name=decodeLiteral("")+name;
		}

		InitialContext ctx=null;
		try {
			//create new initial context
			ctx=new InitialContext();
			//lookup datasource from naming service
			DataSource ds=(DataSource)ctx.lookup(name);
			//return the connection
			return ds.getConnection();
		} catch (NamingException e) {
			throw new SQLException(decodeLiteral("")+dataSource+decodeLiteral("")+e.getClass()+decodeLiteral("")+e.getMessage());

		} catch (SQLException ex) {
			//throw back the exception
			throw ex;
		} finally {
			//close the naming context
			try {
				if(ctx!=null)
					ctx.close();
			} catch (NamingException e) {
			}
		}
	}

	/**
	 * this method is internal to create a new connection.
	 *
	 * @param strdriver
	 * @param strurl
	 * @param struserid
	 * @param strpassword
	 * @return Connection
	 * @exception SQLException
	 */
	private Connection openConnection(String strdriver,String strurl,String struserid, String strpassword) throws SQLException {
		//define local connection
		Connection connection=null;

		try {
			//load class
			Class.forName(strdriver);
			//get the connection
			connection=DriverManager.getConnection(strurl,struserid,strpassword);
		} catch (ClassNotFoundException e) {
			//throw back sql exception
			throw new SQLException(decodeLiteral("")+strdriver+decodeLiteral("")+e.getClass()+decodeLiteral("")+e.getMessage());
		} catch (SQLException ex) {
			//throw back the exception
			throw ex;
		}
		//return local connection
		return connection;
	}

	/**
	 * this method is used to get an instance of {@link DataSet} from the query.
	 *
	 * @param sql
	 * @param props
	 * @return DataSet
	 * @exception SQLException
	 */
	public DataSet executeQuery(String sql,Properties props) throws SQLException {
		//define local connection
		Connection connection=null;
		//define local statement
		Statement statement=null;
		//define local result set
		ResultSet resultSet=null;
		//define dataset
		DataSet ds=null;
		try {
			//open connection
			connection=openConnection(props);
			//create new statement
			statement=connection.createStatement();
			//execute the sql query
			resultSet=statement.executeQuery(sql);
			//instantiate new dataset
			ds=new DataSet(resultSet,true);
		} catch (SQLException ex) {
			//throw back the exception
			throw ex;
		} finally {
			//close the resources forcefully
			closeQuietly(resultSet,statement,connection);
		}
		//return the dataset
		return ds;
	}

	/**
	 * this method is used to execute dml queries like create,insert,update and delete the tables.
	 *
	 * @param sql
	 * @param props
	 * @return integer
	 * @exception SQLException
	 */
	public int execute(String sql,Properties props) throws SQLException {
		//define local connection
		Connection connection=null;
		//define local statement
		Statement statement=null;
		//define the result set
		ResultSet resultSet=null;
		//update count
		int count=0;

		try {
			//open connection
			connection=openConnection(props);
			//create new statement
			statement=connection.createStatement();
			//execute the sql query
			count=statement.executeUpdate(sql);
		} catch (SQLException ex) {
			//throw back the exception
			throw ex;
		} finally {
			//close the connection forecefully
			closeQuietly(resultSet,statement,connection);
		}
		//return the count
		return count;
	}

	/**
	 * this method is used to get an instance of {@link DataSet}.
	 *
	 * @param sql
	 * @param dataSource
	 * @return DataSet
	 * @exception SQLException
	 */
	public DataSet executeQuery(String sql,String dataSource) throws SQLException {
		//define local connection
		Connection connection=null;
		//define local statement
		Statement statement=null;
		//define local result set
		ResultSet resultSet=null;
		//define the dataset
		DataSet ds=null;

		try {
			//open connection
			connection=lookupConnection(dataSource);
			//create new statement
			statement=connection.createStatement();
			//execute the sql query
			resultSet=statement.executeQuery(sql);
			//instantiate new dataset
			ds=new DataSet(resultSet,true);
		} catch (SQLException ex) {
			//throw back the exception
			throw ex;
		} finally {
			//close the resources forcefully
			closeQuietly(resultSet,statement,connection);
		}
		//return the dataset
		return ds;
	}

	/**
	 * this method is used to execute dml queries like create,insert,update and delete the tables.
	 *
	 * @param sql
	 * @param dataSource
	 * @return integer
	 * @exception SQLException
	 */
	public int execute(String sql,String dataSource) throws SQLException {
		//define local connection
		Connection connection=null;
		//define local statement
		Statement statement=null;
		//define the result set
		ResultSet resultSet=null;
		//update count
		int count=0;

		try {
			//open connection
			connection=lookupConnection(dataSource);
			//create new statement
			statement=connection.createStatement();
			//execute the sql query
			count=statement.executeUpdate(sql);
		} catch (SQLException ex) {
			//throw back the exception
			throw ex;
		} finally {
			//close the connection forecefully
			closeQuietly(resultSet,statement,connection);
		}
		//return the count
		return count;
	}

	/**
	 * this method is used to get an instance of {@link DataSet}.
	 *
	 * @param sql
	 * @param strdriver
	 * @param strurl
	 * @param struserid
	 * @param strpassword
	 * @return DataSet
	 * @exception SQLException
	 */
	public DataSet executeQuery(String sql,String strdriver,String strurl,String struserid,String strpassword) throws SQLException {
		//define local connection
		Connection connection=null;
		//define local statement
		Statement statement=null;
		//define local result set
		ResultSet resultSet=null;
		//define the dataset
		DataSet ds=null;

		try {
			//open connection
			connection=openConnection(strdriver,strurl,struserid,strpassword);
			//create new statement
			statement=connection.createStatement();
			//execute the sql query
			resultSet=statement.executeQuery(sql);
			//instantiate new dataset
			ds=new DataSet(resultSet,true);
		} catch (SQLException ex) {
			//throw back the exception
			throw ex;
		} finally {
			//close the resources forcefully
			closeQuietly(resultSet,statement,connection);
		}
		//return the dataset
		return ds;
	}

	/**
	 * this method is used to execute dml queries like create,insert,update and delete the tables.
	 *
	 * @param sql
	 * @param strdriver
	 * @param strurl
	 * @param struserid
	 * @param strpassword
	 * @return integer
	 * @exception SQLException
	 */
	public int execute(String sql,String strdriver,String strurl,String struserid,String strpassword) throws SQLException {
		//define local connection
		Connection connection=null;
		//define local statement
		Statement statement=null;
		//define the result set
		ResultSet resultSet=null;
		//update count
		int count=0;

		try {
			//open connection
			connection=openConnection(strdriver,strurl,struserid,strpassword);
			//create new statement
			statement=connection.createStatement();
			//execute the sql query
			count=statement.executeUpdate(sql);
		} catch (SQLException ex) {
			//throw back the exception
			throw ex;
		} finally {
			//close the all resources forecefully
			closeQuietly(resultSet,statement,connection);
		}
		//return the count
		return count;
	}

	/**
	 * this method is internal and in use by container to trigger start tag of SQLTag.
	 *
	 * @return integer
	 * @exception JspException
	 */
	public int doStartTag() throws JspException {
		//trigger start tag
		super.doStartTag();
		//verify parameters
		if(parameters!=null)
			//clear the parameters
			parameters.clear();
		//return status
		return EVAL_BODY_BUFFERED;
	}

	 /**
	 * this method is internal and in use by container to trigger the end of the main body.
	 *
	 * @return integer
	 * @exception JspException
	 */
	@Override
	public int doAfterBody() throws JspException {
		//define local statement
		Statement statement=null;
		//define local sql text
		String sqltext=null;
		//whether the connection is closed by this tag
		boolean close=true;
		//locate the transactiontag
		transactionTag=(TransactionTag)TagSupport.findAncestorWithClass(this,TransactionTag.class);
		//define local connection
		Connection connection=null;
		//check for transaction tag
		if(transactionTag!=null) {
			//get the connection
			connection=transactionTag.getConnection();
		}

		try {
			//get the sql text
			sqltext=(getBodyContent()==null)?"":getBodyContent().getString();
			//check if connection is null
			if(connection==null) {
				//check for connection
				if(datasrcname!=null) {
					//assign the connection
					connection=lookupConnection(datasrcname);
				} else if(properties!=null) {
					//create connection from the properties
					connection=openConnection(properties);
				} else if(this.connection!=null) {
					//a connection given from outside is not closed here
					close=false;
					//load the connection
					connection=this.connection;
					//check if connection is closed
					if(connection.isClosed()) {
						//create a dotj error
						DotJError error=new DotJError(decodeLiteral(""),this);
						//release the resources
						release();
						//throw a new invalid attribute exception
						throw new InvalidAttributeException(error.toString());
					}
				} else {
					//declare local variables
					String dbDriver=driver;
					String dbUriName=uri;
					String dbUserName=userid;
					String dbPassword=password;

					if((dbDriver==null) || (dbDriver.equals(""))) {
						//read from properties
						dbDriver=getSetting(decodeLiteral(""),decodeLiteral(""));
					}

					if((dbUriName==null) || (dbUriName.equals(""))) {
						//read from properties
						dbUriName=getSetting(decodeLiteral(""),decodeLiteral(""));
					}

					if((dbUserName==null) || (dbUserName.equals(""))) {
						//read from properties
						dbUserName=getSetting(decodeLiteral(""),decodeLiteral(""));
					}

					if((dbPassword==null) || (dbPassword.equals(""))) {
						//read from properties
						dbPassword=getSetting(decodeLiteral(""),decodeLiteral(""));
					}
					//create connection from the properties
					connection=openConnection(dbDriver,dbUriName,dbUserName,dbPassword);
				}
				//check for connection
				if(transactionTag!=null) {
					//begin transaction
					transactionTag.beginTransaction(connection);
					//assign boolean close
					transactionTag.closeOnEnd=close;
				}
			}
			//check for parameters
			if((parameters==null) || (parameters.size()==0))
				//create new statement
				statement=connection.createStatement();
			else
				//allocate new prepared statement
				statement=connection.prepareStatement(trimString(sqltext));

			//set max rows
			if(maxrows!=-1) {
				//check for max rows condition
				if(maxrows>=0)
					//set max rows
					statement.setMaxRows(maxrows);
			}

			//set the fetch size
			if(fetchsize!=-1) {
				//check for fetch size condition
				if(fetchsize>=0) {
					//try to set the fetch size
					try {
						//set the fetch size
						statement.setFetchSize(fetchsize);
					} catch(Throwable th) {
						//create empty catch block
					}
				}
			}

			//set query timeout
			if(timeout!=-1) {
				//set query timeout
				if(timeout>0)
					//set query timeout
					statement.setQueryTimeout(timeout);
			}

			if((parameters==null) || ((parameters.size()==0))) {
				//execute the query
				statement.execute(trimString(sqltext));
			} else {
				//load the prepared statement
				PreparedStatement pstatement=(PreparedStatement)statement;
				//walk all the parameter tuples
				for(int i=0;i<parameters.size();i++) {
					//get the parameter tag
					ParameterTag parameter=(ParameterTag)parameters.get(i);
					//verify for null value
					if(parameter.getStoredValue()==null) {
						//set null
						pstatement.setNull(i+1,parameter.getType());
					} else {
						//convert the object
						Object value=convertValue(parameter.getStoredValue(),parameter.getType());
						//set to the statement
						pstatement.setObject(i+1,value,parameter.getType());
					}
				}
				//execute the query
				pstatement.execute();
			}
			
			//check for id
			if(getId()==null) {
				//nothing to store
				return SKIP_BODY;
			}
			//load the result set
			ResultSet resultSet=statement.getResultSet();
			//instantiate a dataset
			DataSet set=new DataSet(resultSet,false);
			//set the result set
			pageContext.setAttribute(getId(),set);
			//return the status
			return SKIP_BODY;
		} catch(SQLException ex) {
			//verify the connection and rollback
			try {
				//check for connection and transaction tag's existence
				if((connection!=null) && (transactionTag!=null)) {
					//rollback the transaction if it fails
					connection.rollback();
				}
			} catch(Exception ex1) {
				//create an empty catch body
			}
			//create a dotj error
			DotJError error=new DotJError(ex,ex.getMessage(),this);

			//check if sql text is not null
			if(sqltext!=null) {
				//add sql text to error
				error.addError(decodeLiteral(""),sqltext);
			}
			//create a new jsp exception
			throw new JspException(error.toString());
		} catch(Exception e) {
			//create a dotj error
			DotJError error=new DotJError(e,e.getMessage(),this);
			//throw a new jsp exception
			throw new JspException(error.toString());
		} finally {
			//close all the resources forecefully
			closeQuietly(null,statement,null);
			//check if the connection is owned here and no transaction tag is available
			if(close && transactionTag==null)
				//close the connection too
				closeQuietly(null,null,connection);
		}
	}

	/**
	 * this method is internal and used to trigger the end of the SQL tag.
	 *
	 * @return integer
	 * @exception JspException
	 */
	public int doEndTag() throws JspException {
		//check for license
		if(!checkLicense())
			//continue with the page
			return EVAL_PAGE;
		//return status
		return EVAL_PAGE;
	}

	//private methods
	private void closeQuietly(ResultSet resultSet,Statement statement,Connection connection) {
		//try to close all resources
		try {
			//verify for result set
			if(resultSet!=null)
				//close the result set
				resultSet.close();
			//verify for statement
			if(statement!=null)
				//close the statement
				statement.close();
			//check for connection
			if(connection!=null)
				//close the connection
				connection.close();
		} catch (Exception e) {
			//ignore exceptions in this case
		}
	}

	//convert the object value based on the sql type.
	private Object convertValue(Object value,int sqltype) {
		//declare value incase if it fails
		Object val=value;
		
		try {
			//process according to type
			if (sqltype == java.sql.Types.INTEGER) {
				//create integer value
				val = Integer.valueOf((String) value);
			} else if (sqltype == java.sql.Types.SMALLINT) {
				//create short value
				val = Short.valueOf((String) value);
			} else if (sqltype == java.sql.Types.TINYINT) {
				//create byte value
				val = Byte.valueOf((String) value);
			} else if (sqltype == java.sql.Types.BIGINT) {
				//create long value
				val = Long.valueOf((String) value);
			} else if (sqltype == java.sql.Types.DECIMAL) {
				//create big decimal
				val = new BigDecimal((String) value);
			} else if (sqltype == java.sql.Types.NUMERIC) {
				//create big decimal
				val = new BigDecimal((String) value);
			} else if (sqltype == java.sql.Types.DOUBLE) {
				//create a double value
				val = Double.valueOf((String) value);
			} else if (sqltype == java.sql.Types.FLOAT) {
				//create a double value
				val = Double.valueOf((String) value);
			} else if (sqltype == java.sql.Types.REAL) {
				//create a float value
				val = Float.valueOf((String) value);
			} else {
				//return the value as it is
				return value;
			}
		} catch(NumberFormatException nfe) {
			//nothing to do in case of exception
		}
		//return value
		return val;
	}

	/**
	 * this method is used to get the HTML output from this tag.
	 *
	 * @return String
	 */
	public String getHTML() {
		return "";
	}

	//decode an encoded literal by a rotating xor key
	private static String decodeLiteral(String value) {
		char[] chars=value.toCharArray();
		for(int i=0;i<chars.length;i++) {
			int key;
			switch(i%5) {
				case 0:
					key=30;
					break;
				case 1:
					key=53;
					break;
				case 2:
					key=9;
					break;
				case 3:
					key=91;
					break;
				default:
					key=101;
					break;
			}
			chars[i]=(char)(chars[i]^key);
		}
		return new String(chars);
	}
}
