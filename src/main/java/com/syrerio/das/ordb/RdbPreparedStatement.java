package com.syrerio.das.ordb;

import com.syrerio.das.common.DASisLoggable;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.SQLWarning;

/**
 * An object that represents a precompiled SQL statement. 
 */
public class RdbPreparedStatement implements IRdbConstants {
  //--------------------------------------------------------------------
  // ---------------       Class Constants     -------------------------
  //--------------------------------------------------------------------
  /**
   *  Revision control copyright information.
   */
  private static final String COPYRIGHT =
    "Licensed Materials - Property of Example Systems\n" +
    "(C)Copyright by Example Systems, an Example Company 1999.\n" +
    "All Rights Reserved.\n" +
    "US Government Users Restricted Rights - Use, duplication \n" +
    "or disclosure restricted by GSA ADP Schedule Contract " +
    "with Example Corp.";

  /**
   * Tag used to identify the class on all trace and log entries.
   */
  private static final String CLASS_NAME = "RdbPreparedStatement";

  //--------------------------------------------------------------------
  // ---------------      Class Attributes      ------------------------
  //--------------------------------------------------------------------
    /**
     * The JDBC prepared statement this class encapsulates
     */
    private PreparedStatement myStatement_ = null;

    /**
     * The SQL associated with the statement 
     */
     private String mySql_ = null;

    /**
     * The binder which handles incoming parameters
     */
    private RdbAttributeBinder binder_ = null;

  //--------------------------------------------------------------------
  // ---------------      Public Methods          ----------------------
  //--------------------------------------------------------------------

  /**
   * Constructs an <code>RdbPreparedStatement</code>. 
   */
  RdbPreparedStatement(PreparedStatement pstmt, String sql, RdbAttributeBinder binder) {
      // Package-private, so only code in this package creates instances. Only the entry is traced
      // here, with the SQL text; there is no matching exit trace. None of the three arguments is
      // checked for null; a null binder only fails later, in the setters that map indexes through
      // it.
      final String method = "RdbPreparedStatement";
      if(RdbRASServices.RdbTracer.isLogging() && 
         DASisLoggable.isLoggable(RdbRASServices.RdbTracer, 19840L))
         RdbRASServices.RdbTracer.entry(2048L, CLASS_NAME, method, sql);

    // From here this wrapper owns the JDBC statement; close() closes it and removes this wrapper
    // from the current transaction.
    myStatement_ = pstmt;
    mySql_ = sql;
    binder_ = binder;
  }

  /**
   * Clears the current parameter values of this prepared statement.
   * @exception RdbErrorException A non recoverable error was encountered.
   * @exception RdbRecoverableException.ERdbRetryTransaction A recoverable error was encountered, retry the transaction
   * @exception RdbRecoverableException.ERdbOperationCancelled Deadlock breaking victim, retry the operation
   */
  public void clearParameters() 
  throws RdbErrorException, 
         RdbRecoverableException.ERdbRetryTransaction, 
         RdbRecoverableException.ERdbOperationCancelled {
      final String method = "clearParameters";
      // The trace decision is taken once per call so that the entry and exit records always pair
      // up, even if the trace level changes mid-call. Because of the &&, isLoggable is only asked
      // when the tracer is logging. If an exception leaves the method, the exit record is not
      // written.
      boolean tracing = RdbRASServices.RdbTracer.isLogging() &&
                        DASisLoggable.isLoggable(RdbRASServices.RdbTracer, 
                                                 16768L);

      if (tracing)
        RdbRASServices.RdbTracer.entry(16384L, CLASS_NAME, method);

      try {    
        // After clearing, every parameter has to be bound again before the next execute.
        myStatement_.clearParameters();
      } catch (SQLException sqlxc) {
        // The SQLException is handed to RdbStatement, which maps it to the Rdb exception types
        // declared on this method.
        RdbStatement.processSQLException(sqlxc, CLASS_NAME+".clearParameters", 
                                         12);      
      }      

      if (tracing)          
        RdbRASServices.RdbTracer.exit(16384L, CLASS_NAME, method);      
  }
  
  /**
   * Clears all the warnings reported
   */
  public void clearWarnings() 
  throws RdbErrorException, 
         RdbRecoverableException.ERdbRetryTransaction, 
         RdbRecoverableException.ERdbOperationCancelled {
      final String method = "setObject";
      boolean tracing = RdbRASServices.RdbTracer.isLogging() &&
                        DASisLoggable.isLoggable(RdbRASServices.RdbTracer, 
                                                 16768L);

      if (tracing)
        RdbRASServices.RdbTracer.entry(16384L, CLASS_NAME, method);

      try {    
        myStatement_.clearWarnings();
      } catch (SQLException sqlxc) {
        RdbStatement.processSQLException(sqlxc, CLASS_NAME+".clearWarnings", 
                                         2);      
      }      

      if (tracing)          
        RdbRASServices.RdbTracer.exit(16384L, CLASS_NAME, method);      
  }  

   /**
   * Releases the underlying JDBC statement and removes this statement from
   * the current <code>RdbTransaction</code>.
   * @exception RdbErrorException A non recoverable error was encountered, or no transaction is active.
   * @exception RdbRecoverableException.ERdbRetryTransaction A recoverable error was encountered, retry the transaction
   * @exception RdbRecoverableException.ERdbOperationCancelled Deadlock breaking victim, retry the operation
   */
   public void close() 
   throws RdbErrorException, 
          RdbRecoverableException.ERdbRetryTransaction, 
          RdbRecoverableException.ERdbOperationCancelled {
      final String method = "close";
      boolean tracing = RdbRASServices.RdbTracer.isLogging() &&
                        DASisLoggable.isLoggable(RdbRASServices.RdbTracer, 
                                                 16768L);

      if (tracing)
        RdbRASServices.RdbTracer.entry(16384L, CLASS_NAME, method);

      try {    
        // The transaction is looked up before the statement is closed. The check for a missing one
        // comes after the close.
        RdbTransaction tx = RdbTransaction.current();
        // Closing comes before the transaction check, so the JDBC statement is already closed when
        // RDB117 is thrown for a missing transaction.
        myStatement_.close();

        if (tx == null)
            throw new RdbErrorException("RDB117 Close must be issued on an active RdbTransaction", 
                                         "RdbPreparedStatment.Close", 
                                         15);
                                         
        // This is only reached when the JDBC close succeeded, since a SQLException from close()
        // jumps straight to the catch.
        tx.closeUserPreparedStatement(this);
      } catch (SQLException sqlxc) {
        RdbStatement.processSQLException(sqlxc, CLASS_NAME+".close", 
                                         4);      
      }      

      if (tracing)          
        RdbRASServices.RdbTracer.exit(16384L, CLASS_NAME, method);      
  }


  /**
   * Executes an SQL statement that returns a single <code>ResultSet</code>.
   * @exception RdbErrorException A non recoverable error was encountered.
   * @exception RdbRecoverableException.ERdbRetryTransaction A recoverable error was encountered, retry the transaction
   * @exception RdbRecoverableException.ERdbOperationCancelled Deadlock breaking victim, retry the operation
   * @return a <code>ResultSet</code> that contains the data produced by the
   * query
   */
  public RdbResultSet executeQuery() 
  throws RdbErrorException, 
         RdbRecoverableException.ERdbRetryTransaction, 
         RdbRecoverableException.ERdbOperationCancelled {
      final String method = "executeQuery";
      boolean tracing = RdbRASServices.RdbTracer.isLogging() &&
                        DASisLoggable.isLoggable(RdbRASServices.RdbTracer, 
                                                 17792L);

      if (tracing)
        RdbRASServices.RdbTracer.entry(16384L, CLASS_NAME, method);

      // This stays null if processSQLException returns instead of throwing.
      RdbResultSet returnValue = null;

      try {    
       // The SQL text is written only when the entry was traced, so it always sits between an
       // entry and an exit record.
       if (tracing)
         RdbRASServices.RdbTracer.text(1024L, CLASS_NAME, method, mySql_);

        // The binder is passed on to the result set together with the JDBC result.
        returnValue = new RdbResultSet(myStatement_.executeQuery(), binder_);
      } catch (SQLException sqlxc) {
        RdbStatement.processSQLException(sqlxc, CLASS_NAME+".executeQuery", 
                                         1);      
      }
      
      if (tracing)
        RdbRASServices.RdbTracer.exit(16384L, CLASS_NAME, method);      
      

      return returnValue;
  }


  /**
   * The maximum number of bytes in a return value from a column is returned.
   * @exception RdbErrorException A non recoverable error was encountered.
   * @exception RdbRecoverableException.ERdbRetryTransaction A recoverable error was encountered, retry the transaction
   * @exception RdbRecoverableException.ERdbOperationCancelled Deadlock breaking victim, retry the operation
   * @return the size in bytes of the max column size or if a limit is not set, <code>0</code> is returned
   */
  public int getMaxFieldSize() 
  throws RdbErrorException, 
         RdbRecoverableException.ERdbRetryTransaction, 
         RdbRecoverableException.ERdbOperationCancelled {
    final String method = "getMaxFieldSize";
    boolean tracing = RdbRASServices.RdbTracer.isLogging() &&
                      DASisLoggable.isLoggable(RdbRASServices.RdbTracer, 
                                               16768L);

    if (tracing)
      RdbRASServices.RdbTracer.entry(16384L, CLASS_NAME, method);

    // JDBC also uses 0 for "no limit". So if processSQLException returns without throwing, a
    // failed call looks the same as an unlimited setting.
    int returnValue = 0;

    try {    
       returnValue = myStatement_.getMaxFieldSize();
    } catch (SQLException sqlxc) {
       RdbStatement.processSQLException(sqlxc, CLASS_NAME+".getMaxFieldSize", 
                                         5);      
    }

    if (tracing)
      RdbRASServices.RdbTracer.exit(16384L, CLASS_NAME, method);      

    return returnValue;    
  }

  /**
   * The maximum number of rows that a <code>ResultSet</code> may contain.
   * @exception RdbErrorException A non recoverable error was encountered.
   * @exception RdbRecoverableException.ERdbRetryTransaction A recoverable error was encountered, retry the transaction
   * @exception RdbRecoverableException.ERdbOperationCancelled Deadlock breaking victim, retry the operation
   * @return the current maximum row limit
   */
  public int getMaxRows() 
  throws RdbErrorException, 
         RdbRecoverableException.ERdbRetryTransaction, 
         RdbRecoverableException.ERdbOperationCancelled {
    final String method = "getMaxRows";
    boolean tracing = RdbRASServices.RdbTracer.isLogging() &&
                      DASisLoggable.isLoggable(RdbRASServices.RdbTracer, 
                                               16768L);

    if (tracing)
      RdbRASServices.RdbTracer.entry(16384L, CLASS_NAME, method);

    // 0 also means "no row limit". A failed call that processSQLException does not turn into an
    // exception therefore reads as unlimited.
    int returnValue = 0;

    try {    
      returnValue = myStatement_.getMaxRows();
    } catch (SQLException sqlxc) {
      RdbStatement.processSQLException(sqlxc, CLASS_NAME+".getMaxRows", 
                                       7);      
    }
    
    if (tracing)
      RdbRASServices.RdbTracer.exit(16384L, CLASS_NAME, method);      

    return returnValue;    
  }


  /**
   * Returns the number of seconds the driver will wait for a <code>Statement</code> to execute.
   * @exception RdbErrorException A non recoverable error was encountered.
   * @exception RdbRecoverableException.ERdbRetryTransaction A recoverable error was encountered, retry the transaction
   * @exception RdbRecoverableException.ERdbOperationCancelled Deadlock breaking victim, retry the operation
   * @return the current query timeout limit in seconds; <code>0</code> = unlimited
   */
  public int getQueryTimeout() 
  throws RdbErrorException, 
         RdbRecoverableException.ERdbRetryTransaction, 
         RdbRecoverableException.ERdbOperationCancelled {
    final String method = "getQueryTimeout";
    boolean tracing = RdbRASServices.RdbTracer.isLogging() &&
                      DASisLoggable.isLoggable(RdbRASServices.RdbTracer, 
                                               16768L);

    if (tracing)
      RdbRASServices.RdbTracer.entry(16384L, CLASS_NAME, method);

    // 0 also means "no timeout". A failed call that processSQLException does not turn into an
    // exception therefore reads as unlimited.
    int returnValue = 0;

    try {    
      returnValue = myStatement_.getQueryTimeout();
    } catch (SQLException sqlxc) {
      RdbStatement.processSQLException(sqlxc, CLASS_NAME+".getQueryTimeout", 
                                         9);      
    }

    if (tracing)
      RdbRASServices.RdbTracer.exit(16384L, CLASS_NAME, method);      

    return returnValue;    
  }
 
  /**
   * Return the SQL associated with this prepared statement
   * @return A <code>String</code> representing the SQL for this prepared statement
   */
   public String getSQL() {

    // This returns the SQL given to the constructor unchanged. It never traces or throws, and it
    // still works after close().
    return mySql_;    
  }

   /**
   * The first warning reported by calls on this <code>Statement</code> is returned.
   * A <code>null</code> is returned if no warnings were reported.
   * @exception RdbErrorException A non recoverable error was encountered.
   * @exception RdbRecoverableException.ERdbRetryTransaction A recoverable error was encountered, retry the transaction
   * @exception RdbRecoverableException.ERdbOperationCancelled Deadlock breaking victim, retry the operation
   * @return the first SQLWarning reported or <code>null</code>
   */
  public SQLWarning getWarnings() 
  throws RdbErrorException, 
         RdbRecoverableException.ERdbRetryTransaction, 
         RdbRecoverableException.ERdbOperationCancelled {
    final String method = "getWarnings";
    boolean tracing = RdbRASServices.RdbTracer.isLogging() &&
                      DASisLoggable.isLoggable(RdbRASServices.RdbTracer, 
                                               16768L);

    if (tracing)
      RdbRASServices.RdbTracer.entry(16384L, CLASS_NAME, method);

    // null also means "no warnings", so a failed call that processSQLException does not rethrow
    // reads as a clean statement.
    SQLWarning returnValue = null;

    try {    
      returnValue = myStatement_.getWarnings();
    } catch (SQLException sqlxc) {
      RdbStatement.processSQLException(sqlxc, CLASS_NAME+".getWarnings", 
                                         3);      
    }

    if (tracing)
      RdbRASServices.RdbTracer.exit(16384L, CLASS_NAME, method);      

    return returnValue;    
  }
 
 /**
   * If escape scanning is on the statement will do escape substitution
   * before sending the statement to the database.
   * @param enable <code>true</code> to enable; <code>false</code> to disable
   * @exception RdbErrorException A non recoverable error was encountered.
   * @exception RdbRecoverableException.ERdbRetryTransaction A recoverable error was encountered, retry the transaction
   * @exception RdbRecoverableException.ERdbOperationCancelled Deadlock breaking victim, retry the operation
   */
  public void setEscapeProcessing(boolean enable) 
  throws RdbErrorException, 
         RdbRecoverableException.ERdbRetryTransaction, 
         RdbRecoverableException.ERdbOperationCancelled {
    final String method = "setEscapeProcessing";
    boolean tracing = RdbRASServices.RdbTracer.isLogging() &&
                      DASisLoggable.isLoggable(RdbRASServices.RdbTracer, 
                                               16768L);

    if (tracing)
      RdbRASServices.RdbTracer.entry(16384L, CLASS_NAME, method);

    try {    
      myStatement_.setEscapeProcessing(enable);
    } catch (SQLException sqlxc) {
      RdbStatement.processSQLException(sqlxc, CLASS_NAME+".setEscapeProcessing", 
                                         11);      
    }

    if (tracing)
      RdbRASServices.RdbTracer.exit(16384L, CLASS_NAME, method);      
     
  }
    
   /**
   * Sets the limit for the maximum number of bytes in a column to the given number of bytes.
   * This is the maximum limit for the return of data from the column. A limit of <code>0</code>
   * means there is no limit
   * @param byteLimit Integer maximum number of bytes from a column <code>0</code> for no limit
   * @exception RdbErrorException A non recoverable error was encountered.
   * @exception RdbRecoverableException.ERdbRetryTransaction A recoverable error was encountered, retry the transaction
   * @exception RdbRecoverableException.ERdbOperationCancelled Deadlock breaking victim, retry the operation
   */
  public void setMaxFieldSize(int byteLimit) 
  throws RdbErrorException, 
         RdbRecoverableException.ERdbRetryTransaction, 
         RdbRecoverableException.ERdbOperationCancelled {
    final String method = "setMaxFieldSize";
    boolean tracing = RdbRASServices.RdbTracer.isLogging() &&
                      DASisLoggable.isLoggable(RdbRASServices.RdbTracer, 
                                               16768L);

    if (tracing)
      RdbRASServices.RdbTracer.entry(16384L, CLASS_NAME, method);

    try {    
      // A byteLimit of 0 removes the limit. JDBC raises SQLException for a negative value, and
      // that exception goes through the handler below.
      myStatement_.setMaxFieldSize(byteLimit);
    } catch (SQLException sqlxc) {
      RdbStatement.processSQLException(sqlxc, CLASS_NAME+".setMaxFieldSize", 
                                         6);      
    }

    if (tracing)
      RdbRASServices.RdbTracer.exit(16384L, CLASS_NAME, method);      
  }


   /**
   * Sets the limit for the maximum number of rows that any
   * <code>ResultSet</code> can contain to the given number.
   * @exception RdbErrorException A non recoverable error was encountered.
   * @exception RdbRecoverableException.ERdbRetryTransaction A recoverable error was encountered, retry the transaction
   * @exception RdbRecoverableException.ERdbOperationCancelled Deadlock breaking victim, retry the operation
   * @param maxRows the new max rows limit; <code>0</code> means unlimited
   */
  public void setMaxRows(int maxRows) 
  throws RdbErrorException, 
         RdbRecoverableException.ERdbRetryTransaction, 
         RdbRecoverableException.ERdbOperationCancelled {
    final String method = "setMaxRows";
    boolean tracing = RdbRASServices.RdbTracer.isLogging() &&
                      DASisLoggable.isLoggable(RdbRASServices.RdbTracer, 
                                               16768L);

    if (tracing)
      RdbRASServices.RdbTracer.entry(16384L, CLASS_NAME, method);

    try {    
      // maxRows of 0 means unlimited. JDBC raises SQLException for a negative value.
      myStatement_.setMaxRows(maxRows);
    } catch (SQLException sqlxc) {
      RdbStatement.processSQLException(sqlxc, CLASS_NAME+".setMaxRows", 
                                         8);      
    }

    if (tracing)
      RdbRASServices.RdbTracer.exit(16384L, CLASS_NAME, method);      
  }


  /**
   * Bind the value of null to a prepared statement parameter
   * @param i The parameter number to set
   * @param sqlType The SQL type to which this value is set, i.e. <code>java.sql.Types.VARCHAR</code>
   * @exception RdbErrorException A non recoverable error was encountered.
   * @exception RdbRecoverableException.ERdbRetryTransaction A recoverable error was encountered, retry the transaction
   * @exception RdbRecoverableException.ERdbOperationCancelled Deadlock breaking victim, retry the operation
   */
  public void setNull(int i, int sqlType) 
  throws RdbErrorException, 
         RdbRecoverableException.ERdbRetryTransaction, 
         RdbRecoverableException.ERdbOperationCancelled {
    final String method = "setNull";
    boolean tracing = RdbRASServices.RdbTracer.isLogging() &&
                      DASisLoggable.isLoggable(RdbRASServices.RdbTracer, 
                                               16768L);

    if (tracing)
      RdbRASServices.RdbTracer.entry(16384L, CLASS_NAME, method);

    try {    
      // i is passed straight to JDBC as the 1-based parameter index. The object-id and
      // serializable setters instead map i through the binder.
      myStatement_.setNull(i, sqlType);      
    } catch (SQLException sqlxc) {
      RdbStatement.processSQLException(sqlxc, CLASS_NAME+".setNull", 
                                         13);      
    }

    if (tracing)
      RdbRASServices.RdbTracer.exit(16384L, CLASS_NAME, method);      
  }

  /**
   * Bind the value of a java object to a prepared statement parameter
   * @param i The parameter number to set
   * @param java The java object to bind this value to
   * @exception RdbErrorException A non recoverable error was encountered.
   * @exception RdbRecoverableException.ERdbRetryTransaction A recoverable error was encountered, retry the transaction
   * @exception RdbRecoverableException.ERdbOperationCancelled Deadlock breaking victim, retry the operation
   */
  public void setObject(int i, Object java) 
  throws RdbErrorException, 
         RdbRecoverableException.ERdbRetryTransaction, 
         RdbRecoverableException.ERdbOperationCancelled {
    final String method = "setObject";
    boolean tracing = RdbRASServices.RdbTracer.isLogging() &&
                      DASisLoggable.isLoggable(RdbRASServices.RdbTracer, 
                                               17792L);

    if (tracing)
      RdbRASServices.RdbTracer.entry(16384L, CLASS_NAME, method);

    try {    
       // The bound value itself is traced, so its string form appears in the trace log.
       if (tracing)
         RdbRASServices.RdbTracer.text(1024L, CLASS_NAME, method, 
                                       String.valueOf(i), java);

      // As with setNull, i is used directly as the JDBC index, with no mapping through the binder.
      myStatement_.setObject(i, java);      
    } catch (SQLException sqlxc) {
      RdbStatement.processSQLException(sqlxc, CLASS_NAME+".setObject", 
                                         14);      
    }

    if (tracing)
      RdbRASServices.RdbTracer.exit(16384L, CLASS_NAME, method);      
  }

  /**
   * Bind the value of a rdb object id object to a prepared statement parameter
   * @param i The parameter number to set
   * @param rdbObjectID The RDB object id to bind this value to
   * @exception RdbErrorException A non recoverable error was encountered.
   * @exception RdbRecoverableException.ERdbRetryTransaction A recoverable error was encountered, retry the transaction
   * @exception RdbRecoverableException.ERdbOperationCancelled Deadlock breaking victim, retry the operation
   */
  public void setObjectID(int i, RdbObjectID rdbObjectID) 
  throws RdbErrorException, 
         RdbRecoverableException.ERdbRetryTransaction, 
         RdbRecoverableException.ERdbOperationCancelled {
    final String method = "setObjectID";
    boolean tracing = RdbRASServices.RdbTracer.isLogging() &&
                      DASisLoggable.isLoggable(RdbRASServices.RdbTracer, 
                                               17792L);

    if (tracing)
      RdbRASServices.RdbTracer.entry(16384L, CLASS_NAME, method);

    // This trace is outside the try, so it is written before any binding is attempted.
    if (tracing)
      RdbRASServices.RdbTracer.text(1024L, CLASS_NAME, method, 
                                    String.valueOf(i), rdbObjectID);

    // i is a bound parameter number. The binder turns it into the real JDBC index where the object
    // id value starts, and that value is bound before the class id.
    RdbSchema.setRdbDuidValue(rdbObjectID, myStatement_, binder_.getBoundRealIndex(i));

    // The class name of the object's duid is looked up in the database class mapper to get the
    // numeric class id.
    String className = rdbObjectID.getRdbDuid().getClassName();
    // The class id goes two past the real index. For example, a real index of 4 puts the class id
    // at parameter 6.
    try {
      // the class id column follows the row id columns of the bound attribute
      myStatement_.setInt(binder_.getBoundRealIndex(i) + 2, 
                          binder_.getDB().classMapper_.getClassID(className));
    } catch(SQLException sqlxc) {
      RdbStatement.processSQLException(sqlxc, CLASS_NAME+".setObject", 
                                       16);      
    }

    if (tracing)
      RdbRASServices.RdbTracer.exit(16384L, CLASS_NAME, method);      
  }  

   /**
   * Sets the number of seconds the driver will wait for a <code>Statement</code> to execute.
   * @exception RdbErrorException A non recoverable error was encountered.
   * @exception RdbRecoverableException.ERdbRetryTransaction A recoverable error was encountered, retry the transaction
   * @exception RdbRecoverableException.ERdbOperationCancelled Deadlock breaking victim, retry the operation
   * @param timeOut the new query timeout limit in seconds; <code>0</code> means unlimited
   */
  public void setQueryTimeout(int timeOut) 
  throws RdbErrorException, 
         RdbRecoverableException.ERdbRetryTransaction, 
         RdbRecoverableException.ERdbOperationCancelled {
    final String method = "setQueryTimeout";
    boolean tracing = RdbRASServices.RdbTracer.isLogging() &&
                      DASisLoggable.isLoggable(RdbRASServices.RdbTracer, 
                                               16768L);

    if (tracing)
      RdbRASServices.RdbTracer.entry(16384L, CLASS_NAME, method);

    try {    
      // timeOut is in seconds and 0 means unlimited. JDBC raises SQLException for a negative
      // value.
      myStatement_.setQueryTimeout(timeOut);
    } catch (SQLException sqlxc) {
      RdbStatement.processSQLException(sqlxc, CLASS_NAME+".setQueryTimeout", 
                                         11);      
    }

    if (tracing)
      RdbRASServices.RdbTracer.exit(16384L, CLASS_NAME, method);      
     
  }

  /**
   * Bind the value of a rdb object id object to a prepared statement parameter
   * @param i The parameter number to set
   * @param rdbObjectID The RDB object id to bind this value to
   * @exception RdbErrorException A non recoverable error was encountered.
   * @exception RdbRecoverableException.ERdbRetryTransaction A recoverable error was encountered, retry the transaction
   * @exception RdbRecoverableException.ERdbOperationCancelled Deadlock breaking victim, retry the operation
   */
  public void setRDBObjectID(int i, RdbObjectID rdbObjectID) 
  throws RdbErrorException, 
         RdbRecoverableException.ERdbRetryTransaction, 
         RdbRecoverableException.ERdbOperationCancelled {
    final String method = "setRDBObjectID";
    boolean tracing = RdbRASServices.RdbTracer.isLogging() &&
                      DASisLoggable.isLoggable(RdbRASServices.RdbTracer, 
                                               17792L);

    if (tracing)
      RdbRASServices.RdbTracer.entry(16384L, CLASS_NAME, method);

    if (tracing)
      RdbRASServices.RdbTracer.text(1024L, CLASS_NAME, method, 
                                    String.valueOf(i), rdbObjectID);

    // Only the object id value is bound here. Unlike setObjectID, no class id is bound two columns
    // further on.
    RdbSchema.setRdbDuidValue(rdbObjectID, myStatement_, binder_.getBoundRealIndex(i));

    if (tracing)
      RdbRASServices.RdbTracer.exit(16384L, CLASS_NAME, method);      
  }
   
  /**
   * Bind the value of a java object to a prepared statement parameter as
   * serialized bytes
   * @param i The parameter number to set
   * @param java The java object to bind this value to
   * @exception RdbErrorException A non recoverable error was encountered.
   * @exception RdbRecoverableException.ERdbRetryTransaction A recoverable error was encountered, retry the transaction
   * @exception RdbRecoverableException.ERdbOperationCancelled Deadlock breaking victim, retry the operation
   */
  public void setSerializable(int i, Object java) 
  throws RdbErrorException, 
         RdbRecoverableException.ERdbRetryTransaction, 
         RdbRecoverableException.ERdbOperationCancelled {
    final String method = "setSerializable";
    boolean tracing = RdbRASServices.RdbTracer.isLogging() &&
                      DASisLoggable.isLoggable(RdbRASServices.RdbTracer, 
                                               17792L);

    if (tracing)
      RdbRASServices.RdbTracer.entry(16384L, CLASS_NAME, method);

    if (tracing)
      RdbRASServices.RdbTracer.text(1024L, CLASS_NAME, method, 
                                    String.valueOf(i), java);

    try {    
      // The object is serialized together with the attribute and class names the binder holds for
      // parameter i.
      byte bytes[] = RdbSchema.serializeObject(java, 
                                               binder_.getBoundAttributeName(i), 
                                               binder_.getBoundClassName(i));

      // The bytes are bound at the binder's real index for i, not at i itself.
      myStatement_.setBytes(binder_.getBoundRealIndex(i), bytes);
    } catch (SQLException sqlxc) {
      RdbStatement.processSQLException(sqlxc, CLASS_NAME+".clearWarnings", 
                                       17);      
    }

    if (tracing)
      RdbRASServices.RdbTracer.exit(16384L, CLASS_NAME, method);      
  }
} //RdbPreparedStatement
