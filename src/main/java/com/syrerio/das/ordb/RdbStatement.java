package com.syrerio.das.ordb;

import com.ibm.logging.IGate;
import com.syrerio.das.common.DASisLoggable;

import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;

/**
 * RdbStatement.java
 * The Statement interface is used to execute SQL statements and obtain the 
 * results produced by them. A Statement object is created on a Connection, using 
 * the createStatement method.
 *
 * @see  RdbDatabase
 */
public class RdbStatement implements IRdbConstants {

  private static final String CLASS_NAME = "RdbStatement";

  private static final String COPYRIGHT =
    "Licensed Materials - Property of Northwind Software\n"
    + "(C)Copyright by Northwind Software, a Contoso Company 1999.\n"
    + "All Rights Reserved.\n"
    + "US Government Users Restricted Rights - Use, duplication \n"
    + "or disclosure restricted by GSA ADP Schedule Contract with Contoso.";

  /**
   * The wrapped JDBC statement. Every method uses it without a null check, so the constructor must
   * be given a non-null Statement.
   */
  private Statement myStatement_ = null;

  /**
   * Passed unchanged to each RdbResultSet that executeQuery builds. It stays null unless code in
   * this package assigns it.
   */
  RdbAttributeBinder binder_ = null;

  /**
   * Constructs an RdbStatement object.
   * @param newStatement - the statement to be used.
   * @stereotype constructor
   */
  RdbStatement(Statement newStatement) {
    // The constructor traces entry only, with its own masks, and records no exit.
    if( ((IGate) RdbRASServices.RdbTracer).isLogging() && 
      DASisLoggable.isLoggable( RdbRASServices.RdbTracer, 19840L ) )
        RdbRASServices.RdbTracer.entry( 2048L,
                                        CLASS_NAME,
                                        "RdbStatement" );
    myStatement_ = newStatement;
  }

  /**
   * Clears all the warnings reported on this Statement object. After a call 
   * to clearWarnings, the method getWarnings will return null until a new 
   * warning is reported on this Statement object .
   */
  public void clearWarnings()
  throws RdbErrorException, RdbRecoverableException.ERdbRetryTransaction,
  RdbRecoverableException.ERdbOperationCancelled {
    boolean probe;

  // Sampled once, so the exit trace matches the entry trace even if logging is switched on or off
  // during the call.
  probe = ( ((IGate) RdbRASServices.RdbTracer).isLogging() && 
      DASisLoggable.isLoggable( RdbRASServices.RdbTracer, 16768L ) );

  if( probe )
  {
    RdbRASServices.RdbTracer.entry( 16384L,
                                    CLASS_NAME,
                                    "clearWarnings" );
  }


    try {
      myStatement_.clearWarnings();
    }

    catch( SQLException sqlex ) {
      // processSQLException throws on every path, so the exit trace below runs only when the JDBC
      // call succeeded.
      processSQLException( sqlex,
                           "RdbStatement.clearWarnings",
                           2 );
    }

  if( probe )
  {
  RdbRASServices.RdbTracer.exit( 16384L,
                                   CLASS_NAME,
                                   "clearWarnings" );
  }


  }

  /**
   * Releases a Statement object's database and JDBC resources 
   * immediately instead of waiting for this to happen when it 
   * is automatically closed; it is generally good practice to 
   * release resources as soon as you are finished with them 
   * to avoid tying up database resources.
   * Must be called within an active RdbTransaction.
   */
  public void close()
  throws RdbErrorException, RdbRecoverableException.ERdbRetryTransaction,
  RdbRecoverableException.ERdbOperationCancelled {
    RdbTransaction currentTransaction = null;
    boolean probe;

  probe = ( ((IGate) RdbRASServices.RdbTracer).isLogging() && 
      DASisLoggable.isLoggable( RdbRASServices.RdbTracer, 16768L ) );

  if( probe )
  {
    RdbRASServices.RdbTracer.entry( 16384L,
                                    CLASS_NAME,
                                    "close" );
  }


      try {
        // The transaction is looked up before the JDBC close but tested only after it. With no
        // active transaction, the statement is therefore already closed when RDB117 is raised.
        currentTransaction = RdbTransaction.current();
      myStatement_.close();

      if( currentTransaction == null ) {
  // This is not an SQLException, so it leaves the method directly and does not pass through
  // processSQLException.
  throw new RdbErrorException( "RDB117 Close must be issued on an active RdbTransaction",
             "RdbStatement.Close",
             12 );
      }

      // Reached only after a successful close inside an active transaction.
      currentTransaction.closeUserStatement( this );
      }

      catch( SQLException sqlex ) {
        processSQLException( sqlex,
                             "RdbStatement.close",
                             4 );
      }

  if( probe )
  {
  RdbRASServices.RdbTracer.exit( 16384L,
                                   CLASS_NAME,
                                   "close" );
  }

  }

  /**
   * Executes an SQL statement that returns a single ResultSet.
   *
   * @param sql an SQL statement to be sent to the database, typically a 
   *        static SQL SELECT statement
   * @return a ResultSet that contains the data produced by the query; never null
   */
  public RdbResultSet executeQuery(String sql)
  throws RdbErrorException, RdbRecoverableException.ERdbRetryTransaction,
  RdbRecoverableException.ERdbOperationCancelled {
    RdbResultSet rdbResultSet = null;
    boolean probe;       // Did tracing go On or Off?

  // The execute methods test a different logging mask from the getters and setters. Their entry
  // traces and SQL text appear only under that mask.
  probe = ( ((IGate) RdbRASServices.RdbTracer).isLogging() && 
      DASisLoggable.isLoggable( RdbRASServices.RdbTracer, 19840L ) );
  if( probe )
  {
    RdbRASServices.RdbTracer.entry( 16384L,
                                    CLASS_NAME,
                                    "executeQuery" );
  }


      try {
  if( probe )
  {
    // The full SQL text goes to the trace, and only when probe is true.
    RdbRASServices.RdbTracer.text( 1024L,
                                   CLASS_NAME,
                                   "executeQuery",
                                   sql );
  }


  // A new wrapper is made on every call, and it shares binder_ with any earlier result sets.
  rdbResultSet = new RdbResultSet( myStatement_.executeQuery( sql ),
                                     binder_);
      }

      catch( SQLException sqlex ) {
        processSQLException( sqlex,
                             "RdbStatement.executeQuery",
                             1 );
      }

  if( probe )
  {
  RdbRASServices.RdbTracer.exit( 16384L,
                                   CLASS_NAME,
                                   "executeQuery" );
  }

      // Never null on a normal return, because a failed query always leaves through
      // processSQLException.
      return rdbResultSet;
    }

  /**
   * Executes an SQL INSERT, UPDATE or DELETE statement. In addition, 
   * SQL statements that return nothing, such as SQL DDL statements, 
   * can be executed.
   *
   * @param sql an SQL INSERT, UPDATE or DELETE statement or an SQL 
   *        statement that returns nothing
   * @return either the row count for INSERT, UPDATE or DELETE statements, 
   *         or 0 for SQL statements that return nothing
   */
  public int executeUpdate(String sql)
  throws RdbErrorException, RdbRecoverableException.ERdbRetryTransaction,
           RdbRecoverableException.ERdbOperationCancelled {
  int updateCount = 0;
    boolean probe;

  probe = ( ((IGate) RdbRASServices.RdbTracer).isLogging() && 
      DASisLoggable.isLoggable( RdbRASServices.RdbTracer, 19840L ) );

  if( probe )
  {
    RdbRASServices.RdbTracer.entry( 16384L,
                                    CLASS_NAME,
                                    "executeUpdate" );
  }


      try {
  if( probe )
  {
    RdbRASServices.RdbTracer.text( 1024L,
                                   CLASS_NAME,
                                   "executeUpdate",
                                   sql );
  }


  // The driver's count is returned as is. The initial 0 is never returned, because a failure
  // throws instead.
  updateCount = myStatement_.executeUpdate( sql );
      }

      catch( SQLException sqlex ) {
        processSQLException( sqlex,
                             "RdbStatement.executeUpdate",
                             13 );
      }

  if( probe )
  {
  RdbRASServices.RdbTracer.exit( 16384L,
                                 CLASS_NAME,
                                 "executeUpdate" );
  }


      return updateCount;
    }

  /**
   * Gets the maximum size of a character/binary type field.
   * The maximum size of a character or binary attribute in a 
   * RdbResultSet object's rows. If this limit is exceeded, 
   * the excess data is silently discarded.
   *
   * @return an integer indicating the maximum attribute size 
   *         in bytes; 0 means that there is no limit
   */
  public int getMaxFieldSize()
  throws RdbErrorException, RdbRecoverableException.ERdbRetryTransaction,
           RdbRecoverableException.ERdbOperationCancelled {
    int maxSize = 0; // maximum size of field in bytes

  boolean probe;

  probe = ( ((IGate) RdbRASServices.RdbTracer).isLogging() && 
      DASisLoggable.isLoggable( RdbRASServices.RdbTracer, 16768L ) );

  if( probe )
  {
    RdbRASServices.RdbTracer.entry( 16384L,
                                    CLASS_NAME,
                                    "getMaxFieldSize" );
  }


      try {
  maxSize = myStatement_.getMaxFieldSize();
      }

      catch( SQLException sqlex ) {
        processSQLException( sqlex,
                             "RdbStatement.getMaxFieldSize",
                             5 );
      }

  if( probe )
  {
  RdbRASServices.RdbTracer.exit( 16384L,
                                   CLASS_NAME,
                                   "getMaxFieldSize" );
  }


      return maxSize;
    }

  /**
   * Retrieves the maximum number of rows that a RdbResultSet 
   * object may contain. If the limit is exceeded, the excess 
   * rows are silently dropped.
   *
   * @return the current maximum row limit; zero means unlimited
   */
  public int getMaxRows()
  throws RdbErrorException, RdbRecoverableException.ERdbRetryTransaction, 
           RdbRecoverableException.ERdbOperationCancelled {
    int maxRows = 0; // maximum number of rows

  boolean probe;

  probe = ( ((IGate) RdbRASServices.RdbTracer).isLogging() && 
      DASisLoggable.isLoggable( RdbRASServices.RdbTracer, 16768L ) );

  if( probe )
  {
    RdbRASServices.RdbTracer.entry( 16384L,
                                    CLASS_NAME,
                                    "getMaxRows" );
  }


      try {
  maxRows = myStatement_.getMaxRows();
      }

      catch( SQLException sqlex ) {
        processSQLException( sqlex,
                             "RdbStatement.getMaxRows",
                             7 );
      }

  if( probe )
  {
  RdbRASServices.RdbTracer.exit( 16384L,
                                   CLASS_NAME,
                                   "getMaxRows" );
  }


      return maxRows;
    }

  /**
   * Retrieves the number of seconds the driver will wait for a 
   * Statement object to execute. If the limit is exceeded, a 
   * SQLException is thrown.
   *
   * @return the current query timeout limit in seconds; 
   *         zero means unlimited.
   */
  public int getQueryTimeout()
  throws RdbErrorException, RdbRecoverableException.ERdbRetryTransaction,
           RdbRecoverableException.ERdbOperationCancelled {
    int timeout = 0;

  boolean probe;

  probe = ( ((IGate) RdbRASServices.RdbTracer).isLogging() && 
      DASisLoggable.isLoggable( RdbRASServices.RdbTracer, 16768L ) );

  if( probe )
  {
    // Traced as "queryTimeout" rather than the method name. The entry and exit calls must keep
    // using the same string.
    RdbRASServices.RdbTracer.entry( 16384L,
                                    CLASS_NAME,
                                    "queryTimeout" );
  }


      try {
  timeout = myStatement_.getQueryTimeout();
      }

      catch( SQLException sqlex ) {
        processSQLException( sqlex,
                             "RdbStatement.getQueryTimeout",
                             9 );
      }

  if( probe )
  {
  RdbRASServices.RdbTracer.exit( 16384L,
                                   CLASS_NAME,
                                   "queryTimeout" );
  }


      return timeout;
    }

  /**
   * Retrieves the first warning reported by calls on this 
   * Statement object. Subsequent Statement object warnings 
   * will be chained to this SQLWarning object.
   *
   * @return the first SQLWarning object or null 
   */
  public SQLWarning getWarnings()
  throws RdbErrorException, RdbRecoverableException.ERdbRetryTransaction,
           RdbRecoverableException.ERdbOperationCancelled {
    SQLWarning warning = null;
    boolean probe;

  probe = ( ((IGate) RdbRASServices.RdbTracer).isLogging() && 
      DASisLoggable.isLoggable( RdbRASServices.RdbTracer, 16768L ) );


    if( probe )
  {
      RdbRASServices.RdbTracer.entry( 16384L,
                                    CLASS_NAME,
                                    "getWarnings" );
  }


      try {
  warning =  myStatement_.getWarnings();
      }

      catch( SQLException sqlex ) {
        processSQLException( sqlex,
                             "RdbStatement.getWarnings",
                             3 );
      }

    if( probe )
  {
  RdbRASServices.RdbTracer.exit( 16384L,
                                   CLASS_NAME,
                                   "getWarnings" );
  }

      return warning;
    }

  /**
   * This method is called by catch blocks throughout this class, 
   * and processes a SQLException based on its error code. 
   * It always throws.
   *
   * @param sqlex SQLException object generated by a database operation 
   * @param mrName String representation of method name
   * @param index index into exception message string table; identifies 
   *        exception message as defined in RdbErrorExceptionMsg. Note that 
   *        in certain cases a RDB03xx (generic SQL exception) is generated.
   */
  static void processSQLException( SQLException    sqlex,
           String          mrName,
           int       index )
  throws RdbErrorException, RdbRecoverableException.ERdbRetryTransaction,
  RdbRecoverableException.ERdbOperationCancelled {

    RdbDatabase  currentDB;
    int      connectionStatus;

  // Fetched up front but read only for code 3. mapSQLException may be called twice on the same
  // exception, so it must give the same code both times.
  currentDB = RdbDatabase.current();

    // code 2: the transaction may be retried
  if( RdbErrorException.mapSQLException(sqlex) == RdbErrorException.RDBEXCEPTION_RETRY_TRANSACTION ) {
      throw new RdbRecoverableException.ERdbRetryTransaction(
      mrName, index, sqlex);
    } else if( RdbErrorException.mapSQLException(sqlex) == RdbErrorException.RDBEXCEPTION_STATEMENT_CANCELLED ) {
        // code 3: the query was cancelled, or the connection became unusable
        connectionStatus = currentDB.getStatus();
        // A status of 4 or above is reported as a plain error that includes the state name. Lower
        // statuses surface the cancellation as recoverable.
        if (connectionStatus >= RdbDatabase.CLOSING) {
          throw new RdbErrorException( "RDB113 createStatement was not done because the database is in an incorrect state - " +
                             RdbDatabase.stateStr(connectionStatus),
               mrName,
               index );
        }
        else {
          throw new RdbRecoverableException.ERdbOperationCancelled(
                 "Another thread cancelled the query",
                 mrName, index);
      }
    } else {
        // Every other mapped code wraps the original exception and keeps the caller's method name
        // and index.
        throw new RdbErrorException.ERdbSQLException( mrName,
                                                      index,
                                                      CLASS_NAME,
                                                      sqlex );
    }

  }

  /**
   * Sets escape processing for ODBC-style escape syntax. If this 
   * attribute is on (which is the default), the Java programming 
   * language driver will do escape substitution before sending the 
   * SQL statement to the database.
   *
   * @param enable true to enable escape processing; false to disable it
   */
  public void setEscapeProcessing( boolean enable)
  throws RdbErrorException, RdbRecoverableException.ERdbRetryTransaction,
  RdbRecoverableException.ERdbOperationCancelled {
    boolean probe;

    probe = ( ((IGate) RdbRASServices.RdbTracer).isLogging() && 
        DASisLoggable.isLoggable( RdbRASServices.RdbTracer, 16768L ) );

    if( probe )
  {
    RdbRASServices.RdbTracer.entry( 16384L,
                                    CLASS_NAME,
                                    "setEscapeProcessing" );
  }


      try {
        myStatement_.setEscapeProcessing(enable);
      }

      catch( SQLException sqlex ) {
        processSQLException( sqlex,
                             "RdbStatement.setEscapeProcessing",
                             11 );
      }

  if( probe )
  {
  RdbRASServices.RdbTracer.exit( 16384L,
                                   CLASS_NAME,
                                   "setEscapeProcessing" );
  }


    }

  /**
   * Sets the limit for the maximum number of bytes in a result
   * RdbResultSet column. This limit applies only to BINARY, 
   * VARBINARY, LONGVARBINARY, CHAR, VARCHAR, and LONGVARCHAR 
   * fields. If the limit is exceeded, the excess data is silently 
   * discarded. For maximum portability, use values greater 
   * than 256.
   *
   * @param max the new max column size limit in bytes; 
   *        zero means unlimited
   */
  public void setMaxFieldSize(int max)
  throws RdbErrorException, RdbRecoverableException.ERdbRetryTransaction,
  RdbRecoverableException.ERdbOperationCancelled {
    boolean probe;

    probe = ( ((IGate) RdbRASServices.RdbTracer).isLogging() && 
        DASisLoggable.isLoggable( RdbRASServices.RdbTracer, 16768L ) );

    if( probe )
  {
    RdbRASServices.RdbTracer.entry( 16384L,
                                    CLASS_NAME,
                                    "setMaxFieldSize" );
  }


      try {
        // The value is passed through without a range check. JDBC drivers reject a negative limit
        // with an SQLException, which then goes to processSQLException.
        myStatement_.setMaxFieldSize(max);
      }

      catch( SQLException sqlex ) {
        processSQLException( sqlex,
                             "RdbStatement.setMaxFieldSize",
                             6 );
      }

  if( probe )
  {
  RdbRASServices.RdbTracer.exit( 16384L,
                                   CLASS_NAME,
                                   "setMaxFieldSize" );
  }


    }

  /**
   * Sets the limit for the maximum number of rows that any 
   * RdbResultSet object can contain to the given number. 
   * If the limit is exceeded, the excess rows are silently 
   * dropped.
   *
   * @param max the new max rows limit; zero means unlimited
   */
  public void setMaxRows(int max)
  throws RdbErrorException, RdbRecoverableException.ERdbRetryTransaction,
  RdbRecoverableException.ERdbOperationCancelled {
    boolean probe;

    probe = ( ((IGate) RdbRASServices.RdbTracer).isLogging() && 
        DASisLoggable.isLoggable( RdbRASServices.RdbTracer, 16768L ) );

    if( probe )
  {
    RdbRASServices.RdbTracer.entry( 16384L,
                                    CLASS_NAME,
                                    "setMaxRows" );
  }


      try {
        // The value is passed through without a range check. JDBC drivers reject a negative limit
        // with an SQLException, which then goes to processSQLException.
        myStatement_.setMaxRows(max);
      }

      catch( SQLException sqlex ) {
        processSQLException( sqlex,
                             "RdbStatement.setMaxRows",
                             8 );
      }

  if( probe )
  {
  RdbRASServices.RdbTracer.exit( 16384L,
                                   CLASS_NAME,
                                   "setMaxRows" );
  }


    }

  /**
   * Sets the number of seconds the driver will wait for a 
   * Statement object to execute to the given number of 
   * seconds. If the limit is exceeded, a SQLException is thrown.
   * If the value is zero the timeout is disabled.
   *
   * @param seconds the new query timeout limit in seconds; 
   *        zero means unlimited
   */
  public void setQueryTimeout(int seconds)
  throws RdbErrorException, RdbRecoverableException.ERdbRetryTransaction,
  RdbRecoverableException.ERdbOperationCancelled {
    boolean probe;

    probe = ( ((IGate) RdbRASServices.RdbTracer).isLogging() && 
        DASisLoggable.isLoggable( RdbRASServices.RdbTracer, 16768L ) );

    if( probe )
  {
    RdbRASServices.RdbTracer.entry( 16384L,
                                    CLASS_NAME,
                                    "setQueryTimeout" );
  }


      try {
        myStatement_.setQueryTimeout( seconds );
      }

      catch( SQLException sqlex ) {
        processSQLException( sqlex,
                             "RdbStatement.setQueryTimeout",
                             10 );
      }

  if( probe )
  {
  RdbRASServices.RdbTracer.exit( 16384L,
                                   CLASS_NAME,
                                   "setQueryTimeout" );
  }


    }
}
