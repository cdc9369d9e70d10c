/*
 * Manages a pool of JDBC connections to one relational database and sends persistence operations
 * for registered Java classes to the connection bound to the calling thread. Each open overload
 * checks the pool limits, resets all state through initializeDatabase and creates the minimum
 * number of connections. assignConnection then lends connections to transactions, growing the pool
 * up to the maximum and blocking when none is free; releaseConnection takes them back, shrinks the
 * pool or completes a pending close. Insert, retrieve, update, delete and association queries find
 * the object's RdbSchema in schemas_ by class name and delegate to the thread's RdbConnection.
 * Credentials are held in fields only in enciphered form, using the nested Helper cipher, so that
 * later connections can be made on demand.
 */
package com.syrerio.das.ordb;

import com.ibm.logging.IGate;
import com.ibm.logging.Logger;
import com.syrerio.das.common.DASisLoggable;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;

import javax.sql.DataSource;

/**
 * The IRdbQueryParser side supplies the sqlTokensSupported_ and sqlTokensNotSupported_ arrays that
 * initializeDatabase copies into hash tables. The pool methods open, close, assignConnection and
 * releaseConnection synchronize on this object and coordinate through wait and notifyAll.
 */
public class RdbDatabase implements IRdbConstants, IRdbQueryParser
{

  private static final String COPYRIGHT =
        "Licensed Materials - Property of Example Software\n"
      + "(C)Copyright by Example Software, an Acme Holdings Company 1999.\n"
      + "All Rights Reserved.\n"
      + "US Government Users Restricted Rights - Use, duplication \n"
      + "or disclosure restricted by GSA ADP Schedule Contract with Acme Holdings.";

  private static final String   CLASS_NAME = "RdbDatabase";

  /**
   * State codes returned by getStatus and named by stateStr. Open sets OPENED, or OPENED_DEGRADED
   * when fewer than the minimum connections could be made. Close sets CLOSING, and CLOSED follows
   * once no connection is lent out, or at once when the close is forced.
   */
  public static final int       OPENED_DEGRADED    = 1;
  public static final int       OPENED        = 2;
  public static final int       PAUSED        = 3;
  public static final int       CLOSING       = 4;
  public static final int       CLOSED        = 5;

  /**
   * Starts as CLOSED so that only an open call is accepted at first. getRdbConn, join, leave and
   * assignConnection refuse work while the state is CLOSED or CLOSING.
   */
  private int                   state_ = CLOSED;
  /**
   * Used by assignConnection, which calls DriverManager with this URL whenever dataSource_ is
   * null.
   */
  private String                url_ = null;
  /**
   * When set, assignConnection gets new pool connections from this DataSource instead of from
   * DriverManager.
   */
  private DataSource            dataSource_ = null;
  /**
   * Pool floor. Open tries to create this many connections, and releaseConnection closes a
   * returned connection as surplus only while numberConn_ is above this value.
   */
  private int                   minConn_ = 0;
  /**
   * Pool ceiling. assignConnection creates a new connection only while numberConn_ is below this
   * value.
   */
  private int                   maxConn_ = 0;
  /**
   * Connections currently lent to transactions, stored with the connection as both key and value
   * so the table works as a set. While it is non-empty, a non-forced close leaves the database
   * CLOSING rather than CLOSED.
   */
  private Hashtable             assignedConn_;
  /**
   * Idle connections. Because this is a stack, the most recently released connection is the next
   * one handed out.
   */
  private Stack                 unassignedConn_;
  /**
   * Maps each transaction that holds a connection to its start time in milliseconds, stored as a
   * Long. releaseConnection turns the entry into a duration for the timing statistics and then
   * removes it.
   */
  private Hashtable             transactions_;
  /**
   * Count of live connections, idle or lent. It rises in open and assignConnection and falls when
   * releaseConnection closes a surplus one. It also numbers new connections, so the third one made
   * is named conn2.
   */
  private int                   numberConn_ = 0;
  /**
   * Threads blocked in assignConnection. While this is above zero, releaseConnection puts a
   * returned connection back on the stack instead of closing it as surplus.
   */
  private int                   waitingThreadCount_ = 0;
  /**
   * The SQLException that stopped open short of the minimum. It is passed on as the cause inside
   * the ERdbOpenedDegraded warning.
   */
  private SQLException          openDegradedException = null;

  /**
   * Cipher used by encrypt and decrypt. initializeDatabase replaces it with a new instance on
   * every open.
   */
  private Helper                helper_;
  /**
   * Passed to helper1 during encrypt, which rewrites this array in place before both key schedules
   * are derived from it.
   */
  private byte[]                rawInKey_ =  {(byte)0x67, (byte)0xa2, (byte)0x33, (byte)0x78, (byte)0x65, (byte)0x8d, (byte)0x62, (byte)0x67};
  /**
   * Two key schedules built by encrypt from the same transformed key, one for enciphering and one
   * for deciphering. decrypt reads desDecryptKey_, so it works only after encrypt has run for the
   * current open.
   */
  private int[]                 desEncryptKey_ = null;
  private int[]                 desDecryptKey_ = null;
  /**
   * Credentials padded with blanks to a multiple of eight bytes and then enciphered.
   * encryptedUser_ stays null after an open from a DataSource without credentials, and
   * assignConnection takes that null as the signal to call getConnection with no arguments.
   */
  private byte[]                encryptedUser_ = null;
  private byte[]                encryptedPassword_ = null;

  /**
   * Statistics since the last open; initializeDatabase resets them and the getTotal getters return
   * them. Each counter is bumped at a fixed point in its method. For insert and
   * executeSQLStatement that point comes before the work is done, so failed attempts are included.
   */
  private int                   totalTransactions_ = 0;
  private int                   totalInserts_ = 0;
  private int                   totalUpdates_ = 0;
  int                           totalDeletes_ = 0;
  private int                   totalRetrieves_ = 0;
  int                           totalQueries_ = 0;
  /**
   * Running total and maximum of the transaction durations, in milliseconds, that
   * releaseConnection computes from transactions_.
   */
  private long                  totalTransactionTime_ = 0;
  private long                  maximumTransactionTime_ = 0;
  private int                   totalAborts_ = 0;
  private int                   totalSQLExecutes_ = 0;

  // Collection of schemas defined within this database.
  private Hashtable             schemas_;

  // Hashtables to map between Persistent Java classes and
  // Database Tables.
  protected Hashtable           classToTable_;
  protected Hashtable           tableToClass_;

  private static Logger  rdbTracer_ = null;
  /**
   * Created by initializeDatabase. initInternalRdbTables asks it to prepare the internal tables
   * before any internal schema is registered.
   */
  private RdbMetaData   metaData_ = null;
  /**
   * Resolves the class id inside an RdbObjectID to a class name for the ID-based delete and
   * retrieve methods.
   */
  RdbClassMapper        classMapper_ = null;
  RdbInheritanceMap     inheritanceMap_ = null;
  RdbPreparedStatements preparedStatements_ = null;
  /**
   * Product code that RdbProductMapper derives from the product name reported by the first
   * connection open makes; zero until then.
   */
  private int           productID_ = 0;
  /**
   * Persistent schema record, either loaded or created by initPersistentSchema, or created by
   * initInternalRdbTables for a new database. Its DUID base seeds duidFactory_, and getGuid reads
   * its GUID value.
   */
  RdbPersistentSchema   persistentSchemaInfo_ = null;
  int                   specialKBase_ = 0;
  /**
   * Built from persistentSchemaInfo_.getDuidBase() once per initialization; initializeDatabase
   * sets it back to null.
   */
  RdbDuidFactory        duidFactory_ = null;

  String  toObjectDynamicColumnName_ = null;
  String  fromObjectDynamicColumnName_ = null;
  String  assosObjectDynamicColumnName_ = null;

  // used to track if the private classes are created
  boolean finternalClassesInitialized_ = false;

  // keep track so initPersistentSchema() can be disregarded
  boolean fPersistentSchemaInitialized_ = false;

  // Unsupported/supported tokens used to parse SQL statements
  Hashtable sqlSupported_ = null;
  /**
   * Both tables map each token to the string "TRUE". Only the presence of a key matters, so a
   * non-null get means the token is in that list.
   */
  Hashtable sqlNotSupported_ = null;
  
  // table name qualifier
  private String                tableNameQualifier_ = "";
  
  // create logging
  private String                createLoggingFileName_ = null;
  /**
   * Writer opened by setCreateLoggingFileName. Its presence is what isCreateLoggingActive reports,
   * and close closes it and sets the field back to null.
   */
  private RdbFileWriter          createLogger_ = null;

  // counter used to assure unique suffixes for dynamic variable names
  // (created on an as needed basis)
  private int                   columnNameIndex_ = 0;
  
////////////////////////////////////////////////////////////////////////////////

  public RdbDatabase()
  {
    final String METHOD_NAME = "RdbDatabase";

    // The pools, schema tables and cipher are not built here. They come from initializeDatabase,
    // which each open calls, so methods that touch schemas_ or the pools need a prior open.
    state_ = CLOSED;

    // Tracing runs only when the tracer is logging and DASisLoggable accepts this mask. Each
    // method computes such a flag once and guards its entry and exit calls with it, so tracing
    // costs one check when it is off.
    final boolean db_trace_flag =
      (
        ( (IGate) RdbRASServices.RdbTracer ).isLogging() &&
        DASisLoggable.isLoggable(RdbRASServices.RdbTracer, 18816L) );
    if (db_trace_flag) {
        RdbRASServices.RdbTracer.entry(2048L, CLASS_NAME,
                                METHOD_NAME, new Integer(state_) );
    }

    // Get the singleton which initializes the properties.
    RdbPropertyManager.getSingleton();

    if (db_trace_flag) {
        RdbRASServices.RdbTracer.exit(2048L, CLASS_NAME,
                                METHOD_NAME);
    }
  }

////////////////////////////////////////////////////////////////////////////////

  void addSchema(RdbSchema schema) throws RdbErrorException
  {
    final String  METHOD_NAME = "addSchema";

    final boolean db_trace_flag =
      (
        ( (IGate) RdbRASServices.RdbTracer ).isLogging() &&
        DASisLoggable.isLoggable(RdbRASServices.RdbTracer, 65920L) );

    if (db_trace_flag) {
        RdbRASServices.RdbTracer.entry(65536L, CLASS_NAME, METHOD_NAME);
    }

    // Schemas are keyed by persistent class name. A second schema for the same name is rejected
    // with RDB106 instead of replacing the first, so a class can be registered only once per open.
    // schemas_ is private and created only in initializeDatabase, so this needs an open to have
    // run.
    RdbSchema s = (RdbSchema)schemas_.get(schema.getClassName());
    if (s == null) {
      schemas_.put(schema.getClassName(), schema);
    }
    else {
      throw new RdbErrorException("RDB106 RdbSchema already exists for: " +
                                  s.className_,
                                  CLASS_NAME + "." + METHOD_NAME,
                                  1);
    }

    if (db_trace_flag) {
      RdbRASServices.RdbTracer.exit(65536L, CLASS_NAME, METHOD_NAME, schema.getClassName());
    }
  }


///////////////////////////////////////////////////////////////////////////////

  synchronized RdbConnection assignConnection(RdbTransaction transaction) throws
                                                   RdbErrorException
  {
    final String  METHOD_NAME = "assignConnection";

    final boolean db_trace_flag =
      (
        ( (IGate) RdbRASServices.RdbTracer ).isLogging() &&
        DASisLoggable.isLoggable(RdbRASServices.RdbTracer, 65920L) );

    if (db_trace_flag) {
      RdbRASServices.RdbTracer.entry(65536L, CLASS_NAME, METHOD_NAME);
    }

    RdbConnection       connection = null;
    String              debug_message = null;

    // Only CLOSED and CLOSING are refused here; OPENED_DEGRADED and PAUSED still hand out
    // connections.
    if (state_ != CLOSED && state_ != CLOSING)
    {
      // max connections not allocated yet
      // try to allocate an additional connection

      try
      {
        // Growth step: a connection is created only when none is idle and the pool is below
        // maxConn_. For example, with maxConn_ 4, numberConn_ 2 and an empty stack, a connection
        // named conn2 is made and pushed, then popped further down for this transaction. An idle
        // connection is always reused before a new one is made.
        if (unassignedConn_.empty() && numberConn_ < maxConn_)
        {
          // The connection source matches the open overload that was used. With no DataSource,
          // DriverManager is called with url_. With a DataSource but no stored credentials, its
          // no-argument getConnection is used. Otherwise the DataSource gets the decrypted user
          // and password.
          Connection c = dataSource_ == null ?
                         DriverManager.getConnection(url_,
                                                    decrypt(encryptedUser_),
                                                    decrypt(encryptedPassword_) ) :
                         encryptedUser_ == null ? dataSource_.getConnection() :
                         dataSource_.getConnection(decrypt(encryptedUser_),
                                                   decrypt(encryptedPassword_) );
          // Transactions commit explicitly, so every pooled connection has auto-commit turned off,
          // just like those made by open.
          c.setAutoCommit(false);
          numberConn_++;
          // numberConn_ has already been incremented, so subtracting one gives the same zero-based
          // name that open would have given this connection.
          connection = new RdbConnection(c, this, "conn" + (numberConn_-1) );
          unassignedConn_.push(connection);
          // A database opened short of its minimum becomes OPENED only when growth reaches exactly
          // minConn_. For example, after opening with 2 of 3, the next creation makes numberConn_
          // 3 and clears the degraded state.
          if (state_ == OPENED_DEGRADED && numberConn_ == minConn_)
          {
            state_ = OPENED;
          }
          debug_message = "Create connection ";

        }

        // if there's a connection available then allocate it

        else if (!unassignedConn_.empty() )
        {
          debug_message = "Use connection ";
        }

      }
      catch (SQLException se)
      {
        if (!"57030".equals(se.getSQLState()))//ignore if rdb is shutting down
        {
          se.printStackTrace();
        }
      }

      // A failed creation above is not rethrown; control falls through to this wait loop. Whether
      // or not creation worked, a caller with no idle connection blocks on this object's monitor
      // until releaseConnection pushes one and calls notifyAll, or until close wakes it.
      try
      {

        // see if an unassigned connection can be found

        while ( unassignedConn_.empty() )
        {

          // No unassigned connections yet, so wait for one.

          RdbDebugio.output(RdbDebugio.TRANS, transaction.getName() +
                            " Waiting for a connection");
          // The count lets releaseConnection see that a thread is waiting, so it returns the
          // connection to the stack rather than closing it as surplus.
          waitingThreadCount_++;
          // wait releases the monitor, so releaseConnection and close can run in the meantime. The
          // loop tests the stack again after each wake because another woken waiter may have taken
          // the connection first.
          this.wait();
          waitingThreadCount_--;
          debug_message = "Use connection ";

          // close sets CLOSING and calls notifyAll, so a woken waiter must check the state and
          // give up with RDB113 instead of waiting again.
          if (state_ == CLOSED || state_ == CLOSING)
          {

            throw new RdbErrorException(
                  "RDB113 The database is in an incorrect state for this operation - "
                  + stateStr(state_),
                  CLASS_NAME + "." + METHOD_NAME, 15);
          }
        }
      }
      catch (java.lang.InterruptedException e)
      {
        // An interrupt during the wait ends the request with RDB116; no connection has been taken
        // at this point.
        throw new RdbErrorException(
              "RDB116 A connection was not allocated because the thread was interrupted",
              CLASS_NAME + "." + METHOD_NAME, 16);
      }

      // retrieve first available connection from the pool of
      // unassigned connections

      connection = (RdbConnection)unassignedConn_.pop();
      // Recording the connection as lent is what keeps a non-forced close in CLOSING until the
      // connection comes back.
      assignedConn_.put(connection, connection);

      // releaseConnection reads this start time back for the same transaction object to compute
      // the transaction's duration.
      transactions_.put(transaction, new Long(System.currentTimeMillis()));
      totalTransactions_++;
      RdbDebugio.output(RdbDebugio.TRANS, debug_message + connection.getName()
                        + " for " + transaction.getName());
    }
    else   // get out with an exception.
    {
      throw new RdbErrorException(
                  "RDB113 The database is in an incorrect state for this operation - "
                  + stateStr(state_), CLASS_NAME + "." + METHOD_NAME,
                  13);
    }

    if (db_trace_flag) {
      RdbRASServices.RdbTracer.exit(65536L, CLASS_NAME, METHOD_NAME);
    }

    return connection;
  }

  public void clearTable(String tableName) throws RdbErrorException,
      RdbRecoverableException.ERdbOperationCancelled,
      RdbRecoverableException.ERdbRetryTransaction {
    
    // The single name is wrapped in an array and validated like the others. getSchema looks it up
    // as a persistent class name, so it must be a registered class name, not a table name.
    String classNames[] = new String[1];
    classNames[0] = tableName;
    clearTable(classNames);
  }
  
  public void clearTable(String classNames[]) throws RdbErrorException,
      RdbRecoverableException.ERdbOperationCancelled,
      RdbRecoverableException.ERdbRetryTransaction {

    final String METHOD_NAME = "clearTable";
    RdbSchema schema;

    final boolean db_trace_flag =
        (
            ( (IGate) RdbRASServices.RdbTracer ).isLogging() &&
            DASisLoggable.isLoggable(RdbRASServices.RdbTracer, 16768L)
        );

    if (db_trace_flag) {
        RdbRASServices.RdbTracer.entry(16384L, CLASS_NAME, METHOD_NAME);
    }

    // getRdbConn is called first, so a closed database or a thread without a transaction fails
    // before any name is checked.
    RdbConnection rdbConn = getRdbConn(METHOD_NAME);

    // Every name is validated before anything is cleared. A single unknown name raises RDB104,
    // after the registered keys are listed through printEnumeration, and leaves all tables
    // untouched.
    for (int i = 0; i < classNames.length; i++) {

      schema = getSchema(classNames[i]);

      if (schema == null) {
        RdbErrorException.printEnumeration(schemas_.keys());
        throw new RdbErrorException("RDB104 Persistent Class not found: " +
                                    classNames[i],
                                    CLASS_NAME + "." + METHOD_NAME,
                                    51);
      }

    }
    // All the validated names go to the thread's connection in a single call.
    rdbConn.clearTable(classNames);

    if (db_trace_flag) {
        RdbRASServices.RdbTracer.exit(16384L, CLASS_NAME, METHOD_NAME);
    }
  }
  public synchronized void close(boolean force)
  {
    RdbConnection c;
    RdbTransaction t;

    final String  METHOD_NAME = "close";

    final boolean db_trace_flag =
      (
        ( (IGate) RdbRASServices.RdbTracer ).isLogging() &&
        DASisLoggable.isLoggable(RdbRASServices.RdbTracer, 16768L) );
    if (db_trace_flag) {
        RdbRASServices.RdbTracer.entry(16384L, CLASS_NAME, METHOD_NAME);
    }

    // if a create-logger exists, close it and drop it, so a reopened database logs nothing until
    // setCreateLoggingFileName is called again.
    if (createLogger_ != null)
    {
        createLogger_.close();
        createLogger_ = null;
    }

    // first we need to set state to closing so no more getConnection will be
    // possible

    state_ = CLOSING;
    try
    {
      // Waiters in assignConnection are woken only after the state is CLOSING, so each one throws
      // RDB113 instead of taking a connection released during the close.
      this.notifyAll();

      // Cancel all the transactions so they won't block while trying
      // to acquire a database connection and keep the connection
      // indefinitely. Also abort all transactions.

      if (force)
      {
        // Only a forced close touches transactions. Each transaction is cancelled and then
        // aborted, with failures swallowed so that one failing transaction cannot stop the rest,
        // and the table is emptied afterwards.
        Enumeration tenum = transactions_.keys();
        while (tenum.hasMoreElements())
        {
          t = (RdbTransaction) tenum.nextElement();
          try
          {
            t.cancel();
          }
          catch (RdbErrorException e)
          {
            //Just ignore on close abort
          }
          try
          {
            t.abort(false);
          }
          catch (Exception e)
          {
            //Just ignore on close abort
          }
        }
        transactions_.clear();
      }

      // Idle connections are closed at once in both modes. Lent connections are closed later, by
      // releaseConnection, while the state is CLOSING.
      while ( !unassignedConn_.empty() )
      {

        c = (RdbConnection)unassignedConn_.pop();
        RdbDebugio.output(RdbDebugio.TRANS, "   close unassigned connection " +
            c.getName());
        try
        {
          c.close();
        }
        catch (RdbErrorException e)
        {
        }
      }

    }
    catch (Exception sqle)
    {
      //Just ignore on close abort
    }

    // A non-forced close with connections still lent stays CLOSING; the last releaseConnection
    // then clears schemas_ and sets CLOSED. A forced close, or one with nothing lent, finishes
    // here and discards the registered schemas.
    if (force || assignedConn_.isEmpty())
    {
      schemas_.clear();
      state_ = CLOSED;
    }

    if (db_trace_flag) {
        RdbRASServices.RdbTracer.exit(16384L, CLASS_NAME, METHOD_NAME);
    }

  }

///////////////////////////////////////////////////////////////////////////////

  void closePreparedStatements(String tableName, int opNumber) throws
      RdbErrorException
  {
    // Acts on the calling thread's connection rather than on any pool member, so only prepared
    // statements held by that connection are affected.
    RdbConnection.getRdbConnectionForThisThread().closePreparedStatement(tableName,
        opNumber);
  }

///////////////////////////////////////////////////////////////////////////////

  public static RdbDatabase current()
  {
    // The database is found through the thread's connection, so a thread outside any transaction
    // gets null rather than an exception.
    RdbConnection c = RdbConnection.getRdbConnectionForThisThread();

    if (c == null)
    {
      return null;
    }

    else
    {
      return c.getDatabase();
    }
  }

///////////////////////////////////////////////////////////////////////////////

  private String decrypt(byte[] in)
  {
    // A new iv per call matches encrypt, which also starts each credential from a newly allocated
    // iv, so the chaining lines up block for block. The output has the same length as the input.
    byte[] iv = new byte[8];
    byte[] out = new byte[in.length];
    String result = null;    // Return value is the string representation of
                             // the unpadded result

    helper_.helper3(false, desDecryptKey_, iv, in, 0, in.length, out, 0);
    // The deciphered bytes become a String in the platform charset, and trim removes the blanks
    // that encrypt appended. For example, "admin" padded to "admin   " deciphers back to "admin".
    result = new String(out);
    result = result.trim();   // Remove padding characters

    return(result);
  }

///////////////////////////////////////////////////////////////////////////////

  public void delete(IRdbPersistable object) throws RdbErrorException,
      RdbRecoverableException.ERdbObjectNotFound,
      RdbRecoverableException.ERdbOperationCancelled,
      RdbRecoverableException.ERdbRetryTransaction,
      RdbRecoverableException.ERdbDuplicateObject
  {
    final String METHOD_NAME = "delete";
    Object schema;
    String objectClassName;

    final boolean db_trace_flag =
        (
            ( (IGate) RdbRASServices.RdbTracer ).isLogging() &&
            DASisLoggable.isLoggable(RdbRASServices.RdbTracer, 16768L)
        );

    if (db_trace_flag) {
        RdbRASServices.RdbTracer.entry(16384L, CLASS_NAME, METHOD_NAME);
    }

    schema = null;
    RdbConnection rdbConn = getRdbConn("Delete");
    // The schema is chosen by the object's runtime class name, so an instance of an unregistered
    // subclass gets RDB104 even if its superclass is registered.
    objectClassName = object.getClass().getName();
    schema = getSchema(objectClassName);
    if (schema instanceof RdbSchema) {
      // An object with no primary key value has no row to address, so it is rejected with RDB144
      // before the connection does any work.
      if ( ( (RdbSchema) schema).getPrimaryKeyValue(object) == null) {
        throw new RdbErrorException("RDB144 Object ID is null ",
                                    CLASS_NAME + "." + METHOD_NAME,
                                    37);
      }
      else {
        rdbConn.delete(object, objectClassName, (RdbSchema) schema);
        // Counted only after the connection's delete returns, so failed deletes are not included.
        totalDeletes_++;
      }
    }
    else {
      RdbErrorException.printEnumeration(schemas_.keys());
      throw new RdbErrorException("RDB104 Class not found: " + objectClassName,
                                  CLASS_NAME + "." + METHOD_NAME, 27);
    }

    if (db_trace_flag) {
        RdbRASServices.RdbTracer.exit(16384L, CLASS_NAME, "retrieve");
    }

  }


///////////////////////////////////////////////////////////////////////////////

  public void delete(RdbObjectID objID) throws RdbErrorException,
      RdbRecoverableException.ERdbObjectNotFound,
      RdbRecoverableException.ERdbOperationCancelled,
      RdbRecoverableException.ERdbDuplicateObject,
      RdbRecoverableException.ERdbRetryTransaction
  {
    final String METHOD_NAME = "delete";
    Object schema;
    String objectClassName;
    RdbClassMapper classTracker;

    final boolean db_trace_flag =
        (
            ( (IGate) RdbRASServices.RdbTracer ).isLogging() &&
            DASisLoggable.isLoggable(RdbRASServices.RdbTracer, 16768L)
        );

    if (db_trace_flag) {
        RdbRASServices.RdbTracer.entry(16384L, CLASS_NAME, METHOD_NAME);
    }

    schema = null;
    // Checked before getRdbConn, so a null ID is reported as RDB144 even when the database is
    // closed.
    if (objID == null) {
      throw new RdbErrorException("RDB144 Object ID is null ",
                                  CLASS_NAME + "." + METHOD_NAME, 39);
    }
    RdbConnection rdbConn = getRdbConn("Delete");
    // The class id is resolved through the class mapper of the connection's database; getSchema
    // then looks the resulting name up in this database's schemas_.
    classTracker = rdbConn.getDatabase().classMapper_;
    objectClassName = classTracker.getClassName(objID.getClassID());
    schema = getSchema(objectClassName);
    if (schema instanceof RdbSchema) {
      rdbConn.delete(objID, objectClassName, (RdbSchema) schema);
    }
    else {
      RdbErrorException.printEnumeration(schemas_.keys());
      throw new RdbErrorException("RDB104 Class not found: " + objectClassName,
                                  CLASS_NAME + "." + METHOD_NAME, 30);
    }

    // Reached only when the delete returned, because the other branch always throws.
    totalDeletes_++;

    if (db_trace_flag) {
        RdbRASServices.RdbTracer.exit(16384L, CLASS_NAME, METHOD_NAME);
    }

  }


///////////////////////////////////////////////////////////////////////////////

  public void deleteFromNodes(String associationClassName,
                              IRdbPersistable fromObject) throws
      RdbErrorException, RdbRecoverableException.ERdbRetryTransaction,
      RdbRecoverableException.ERdbOperationCancelled,
      RdbRecoverableException.ERdbDuplicateObject,
      RdbRecoverableException.ERdbObjectNotFound
  {
    final String METHOD_NAME = "deleteFromNodes";
    RdbAssociationSchema schema;
    boolean subclasses;

    final boolean db_trace_flag =
        (
            ( (IGate) RdbRASServices.RdbTracer).isLogging() &&
            DASisLoggable.isLoggable(RdbRASServices.RdbTracer, 16768L)
        );

    if (db_trace_flag) {
        RdbRASServices.RdbTracer.entry(16384L, CLASS_NAME, METHOD_NAME);
    }

    // Subclass matching is always off for deletes made through this method.
    subclasses = false;

      RdbConnection rdbConn = getRdbConn("DeleteFromNodes");

      // The cast lets null through, so an unregistered association name reaches the RDB104 branch.
      schema = (RdbAssociationSchema)getSchema(associationClassName);

      if (schema != null)
      {
        // The connection receives the association's name, its schema and the given object, and
        // does the actual delete; this method only resolves and checks the schema.
        rdbConn.deleteFromNodes(associationClassName, schema, fromObject,
                                subclasses);
    }
    else
    {
      RdbErrorException.printEnumeration(schemas_.keys());
      throw new RdbErrorException(
                  "RDB104 Class not found: " + associationClassName,
                  CLASS_NAME + "." + METHOD_NAME,
                  32);
    }

    if (db_trace_flag) {
        RdbRASServices.RdbTracer.exit(16384L, CLASS_NAME, "deletFromNodes");
    }

  }


///////////////////////////////////////////////////////////////////////////////

  public void deleteToNodes(String associationClassName,
                            IRdbPersistable endPointObject) throws
      RdbErrorException, RdbRecoverableException.ERdbRetryTransaction,
      RdbRecoverableException.ERdbOperationCancelled,
      RdbRecoverableException.ERdbDuplicateObject,
      RdbRecoverableException.ERdbObjectNotFound
  {
    final String METHOD_NAME = "deleteToNodes";
    RdbAssociationSchema schema;
    boolean subclasses;

    final boolean db_trace_flag =
        (
            ( (IGate) RdbRASServices.RdbTracer ).isLogging() &&
            DASisLoggable.isLoggable(RdbRASServices.RdbTracer, 16768L)
        );

    if (db_trace_flag) {
        RdbRASServices.RdbTracer.entry(16384L, CLASS_NAME, METHOD_NAME);
    }

    // As in deleteFromNodes, subclass matching is always off, and a null schema from an unknown
    // name leads to RDB104.
    subclasses = false;

      RdbConnection rdbConn = getRdbConn("DeleteToNodes");

      schema = (RdbAssociationSchema)getSchema(associationClassName);

      if (schema != null)
      {
        rdbConn.deleteToNodes(associationClassName, schema, endPointObject,
                              subclasses);
    }
    else
    {
      RdbErrorException.printEnumeration(schemas_.keys());
      throw new RdbErrorException(
                  "RDB104 Class not found: " + associationClassName,
                  CLASS_NAME + "." + METHOD_NAME,
                  31);
    }

    if (db_trace_flag) {
        RdbRASServices.RdbTracer.exit(16384L, CLASS_NAME, METHOD_NAME);
    }

  }


///////////////////////////////////////////////////////////////////////////////

  private void encrypt(String user, String password)
  {

    byte[] iv = null;
    int padLength = 0;

    // helper1 transforms rawInKey_ in place, and each call to encrypt transforms it again. Both
    // schedules below are built from the same result, so decrypt stays consistent with encrypt
    // within one open.
    helper_.helper1(rawInKey_);
    desEncryptKey_ = helper_.helper2(true, rawInKey_, 0, rawInKey_.length);
    desDecryptKey_ = helper_.helper2(false, rawInKey_, 0, rawInKey_.length);

    // Pads with blanks to a multiple of eight characters because helper3 works on 8-byte blocks.
    // "admin" (length 5) gets 3 blanks. A length of 8 gives padLength 8, which means no padding,
    // and an empty string likewise stays empty.
    padLength = 8 - user.length() % 8;
    if (padLength != 8)    // Pad user to 8 character boundary
    {
      for (int i = 0; i < padLength; i++)
      {
        user += " ";
      }
    }

    padLength = 8 - password.length() % 8;
    if (padLength != 8)    // Pad password to 8 character boundary
    {
      for (int i = 0; i < padLength; i++)
      {
        password += " ";
      }
    }

    // Each credential starts from its own newly allocated iv, and helper3 writes the final chain
    // value back into that array. The user and password are therefore chained independently of
    // each other, which decrypt relies on.
    iv = new byte[8];
    byte[] userBytes = user.getBytes();
    encryptedUser_ = new byte[userBytes.length];
    helper_.helper3(true, desEncryptKey_, iv, userBytes, 0,
                    userBytes.length, encryptedUser_, 0);

    iv = new byte[8];
    byte[] passwordBytes = password.getBytes();
    encryptedPassword_ = new byte[passwordBytes.length];
    helper_.helper3(true, desEncryptKey_, iv, passwordBytes, 0,
                    passwordBytes.length, encryptedPassword_, 0);

    return;
  }


///////////////////////////////////////////////////////////////////////////////
  public void executeSQLStatement(String sqlStatement) throws RdbErrorException,
      RdbRecoverableException.ERdbOperationCancelled,
      RdbRecoverableException.ERdbRetryTransaction {

  final String METHOD_NAME = "executeSQLStatement";

  final boolean db_trace_flag =
        (
            ( (IGate) RdbRASServices.RdbTracer ).isLogging() &&
            DASisLoggable.isLoggable(RdbRASServices.RdbTracer, 16768L)
        );

    if (db_trace_flag) {
        RdbRASServices.RdbTracer.entry(16384L, CLASS_NAME,
                                       METHOD_NAME);
    }

  RdbConnection rdbConn = getRdbConn("ExecuteSQLStatement");
  // Counted before execution, so a statement that fails is still included in getTotalSQLExecutes.
  totalSQLExecutes_++;
  // The statement text goes to the thread's connection unchanged; no schema lookup or token check
  // happens here.
  rdbConn.executeSQLStatement(sqlStatement);

  if (db_trace_flag) {
      RdbRASServices.RdbTracer.exit(16384L, CLASS_NAME,
                                    METHOD_NAME);
  }

}

///////////////////////////////////////////////////////////////////////////////

  RdbClassMapper getClassMapper()
  {
    return classMapper_;
  }

///////////////////////////////////////////////////////////////////////////////

  public String getColumnName(String attrName, String className) throws
      RdbErrorException
  {
    String table, column;
    Object schema;

    table = column = null;
    // Reads schemas_ directly. The instanceof test below also covers null, so an unknown class
    // gives RDB104.
    schema = (RdbSchema)schemas_.get(className);
    if (schema instanceof RdbSchema) {
      column = ( (RdbSchema) schema).getColumnName(attrName);
      if (column == null) {
        throw new RdbErrorException("RDB100 Attribute not defined: " + attrName,
                                    CLASS_NAME + ".getColumnName", 53);
      }

      // The result is the table name, a dot and the column name; for example, a tableName_ of EMP
      // and a column NAME give "EMP.NAME". An attribute without a column mapping gives RDB100
      // first.
      table = ( (RdbSchema) schema).tableName_;
      table += ".";
      table += column;
    }
    else {
      throw new RdbErrorException("RDB104 Class not found: " + className,
                                  CLASS_NAME + ".getColumnName", 54);
    }
    return table;


  }

  RdbFileWriter getCreateLogger() {

    return createLogger_;
  }

///////////////////////////////////////////////////////////////////////////////

  public int getCurrentConnections()
  {
    // Counts idle and lent connections alike, so it can exceed the number currently in use.
    return numberConn_;
  }

///////////////////////////////////////////////////////////////////////////////

  int getDynamicColumnNameIndex(String columnName)
  {
      // columnName is not used. Each call returns the next integer, starting at 1 after
      // initializeDatabase resets the counter to 0, so generated suffixes stay distinct within one
      // open.
      columnNameIndex_++;
      return columnNameIndex_;
  }

///////////////////////////////////////////////////////////////////////////////

  public Vector getFromAssociationClasses(IRdbPersistable toEndPoint) throws
      RdbErrorException, RdbRecoverableException.ERdbRetryTransaction,
      RdbRecoverableException.ERdbOperationCancelled
  {
    final String METHOD_NAME = "getFromAssociationsClasses";
    RdbSchema schema;
    Vector returnValue;

    final boolean operation_trace_flag =
        (
            ( (IGate) RdbRASServices.RdbTracer ).isLogging() &&
            DASisLoggable.isLoggable(RdbRASServices.RdbTracer, 16768L)
        );

    if (operation_trace_flag) {
        RdbRASServices.RdbTracer.entry(16384L, CLASS_NAME, METHOD_NAME);
    }

    RdbConnection rdbConn = getRdbConn("GetFromAssociationsClasses");

    // Always uses the internal relationship class that initInternalClasses registers. A call made
    // before that registration gets RDB104 naming this class.
    String pClass = "com.syrerio.das.ordb.RdbMasterRelationshipTable";

    schema = getSchema(pClass);
    returnValue = null;
    if (schema != null) {
      returnValue = rdbConn.getFromAssociationClasses(toEndPoint,
          schema,
          pClass);
    }
    else {
      RdbErrorException.printEnumeration(schemas_.keys());
      throw new RdbErrorException("RDB104 Class not found: " + pClass,
                                  CLASS_NAME + "." + METHOD_NAME, 35);
    }

    if (operation_trace_flag) {
        RdbRASServices.RdbTracer.exit(16384L, CLASS_NAME, METHOD_NAME);
    }

    return returnValue;
  }


///////////////////////////////////////////////////////////////////////////////

  public Vector getFromAssociations(String associationClassName,
                                    IRdbPersistable toEndPoint) throws
      RdbErrorException, RdbRecoverableException.ERdbRetryTransaction,
      RdbRecoverableException.ERdbOperationCancelled
  {
    final String METHOD_NAME = "getFromAssociations";
    RdbAssociationSchema schema;
    Vector returnValue;
    boolean subclasses;

    final boolean operation_trace_flag =
        (
            ( (IGate) RdbRASServices.RdbTracer).isLogging() &&
            DASisLoggable.isLoggable(RdbRASServices.RdbTracer, 16768L)
        );

    if (operation_trace_flag) {
        RdbRASServices.RdbTracer.entry(16384L, CLASS_NAME, METHOD_NAME);
    }

    // Subclass matching is always off here, whereas getFromNodes and getToNodes take it as a
    // parameter.
    subclasses = false;

      RdbConnection rdbConn = getRdbConn("GetFromAssociations");

      schema = (RdbAssociationSchema)getSchema(associationClassName);
      returnValue = null;
      if (schema != null)
      {
        returnValue = rdbConn.getFromAssociations(associationClassName,
                                                  schema, toEndPoint,
                                                  subclasses);
    }
    else
    {
      RdbErrorException.printEnumeration(schemas_.keys());
      throw new RdbErrorException(
                  "RDB104 Class not found: " + associationClassName,
                  CLASS_NAME + "." + METHOD_NAME,
                  33);
    }

    if (operation_trace_flag) {
        RdbRASServices.RdbTracer.exit(16384L, CLASS_NAME, METHOD_NAME);
    }

    return returnValue;
  }

///////////////////////////////////////////////////////////////////////////////
  public Vector getFromNodes(String associationClassName,
                             IRdbPersistable endPointObject,
                             boolean subclasses) throws RdbErrorException,
      RdbRecoverableException.ERdbRetryTransaction,
      RdbRecoverableException.ERdbOperationCancelled
  {
    final String      METHOD_NAME = "getFromNodes";
    RdbAssociationSchema schema;
    Vector returnValue;

    final boolean operation_trace_flag =
      (
        ( (IGate) RdbRASServices.RdbTracer ).isLogging() &&
        DASisLoggable.isLoggable(RdbRASServices.RdbTracer, 16768L) );
    if (operation_trace_flag) {
        RdbRASServices.RdbTracer.entry(16384L, CLASS_NAME, METHOD_NAME);
    }


      RdbConnection rdbConn = getRdbConn("GetFromNodes");
      schema = (RdbAssociationSchema)getSchema(associationClassName);
      returnValue = null;

      // Unlike the association getters, the caller's subclasses flag is passed straight to the
      // connection.
      if (schema != null) {
        returnValue = rdbConn.getFromNodes(associationClassName,
                                           schema, endPointObject,
                                           subclasses);
    }
    else {
      RdbErrorException.printEnumeration(schemas_.keys());
      throw new RdbErrorException(
            "RDB104 Class not found: " + associationClassName,
            CLASS_NAME + "." + METHOD_NAME,
            29);
    }

    if (operation_trace_flag) {
        RdbRASServices.RdbTracer.exit(16384L, CLASS_NAME, METHOD_NAME);
    }

    return returnValue;
  }

///////////////////////////////////////////////////////////////////////////////

  byte[] getGuid() {

    // Null until a persistent schema has been loaded or created by initPersistentSchema or
    // initInternalRdbTables.
    if (this.persistentSchemaInfo_ != null) {
      return this.persistentSchemaInfo_.getDatabaseGuidValue();
    }
    else {
      return null;
    }
  }

///////////////////////////////////////////////////////////////////////////////

  public int getMaximumConnections()
  {
    return maxConn_;
  }

///////////////////////////////////////////////////////////////////////////////

  public long getMaximumTransactionTime()
  {
    return maximumTransactionTime_;
  }

///////////////////////////////////////////////////////////////////////////////

  public int getMinimumConnections()
  {
    return minConn_;
  }

  ///////////////////////////////////////////////////////////////////////////////

  int getProductID() {
    return productID_;
  }

///////////////////////////////////////////////////////////////////////////////
  RdbConnection getRdbConn(String methodName) throws RdbErrorException
  {
    final String METHOD_NAME = "getRdbConn";

    final boolean operation_trace_flag =
      (
        ( (IGate) RdbRASServices.RdbTracer ).isLogging() &&
        DASisLoggable.isLoggable(RdbRASServices.RdbTracer, 65920L) );
    if (operation_trace_flag) {
      RdbRASServices.RdbTracer.text(65536L, CLASS_NAME, METHOD_NAME, methodName);
    }
    // The state is tested first, so a closed database is reported as such even for threads that do
    // hold a connection.
    if (state_ == CLOSED || state_ == CLOSING) {
      throw new RdbErrorException(methodName +
                                  " was not done because the database is in an incorrect state for this operation - "
                                  +
                                  stateStr(state_),
                                  CLASS_NAME + ".getDbConn",
                                  18);
    }

    // The connection comes from the calling thread's binding, so every operation runs inside
    // whatever transaction that thread is running; without one, RDB117 is thrown.
    RdbConnection connection = RdbConnection.getRdbConnectionForThisThread();


    if (connection == null) {
      throw new RdbErrorException(
            "RDB117 This thread is not part of a transaction",
            CLASS_NAME + ".getDbConn",
            19);
    }

    if (operation_trace_flag) {
        RdbRASServices.RdbTracer.text(65536L, CLASS_NAME, METHOD_NAME,
                                      connection.getName() );

    }

    return connection;
  }
///////////////////////////////////////////////////////////////////////////////

  public RdbSchema getSchema(String persistentClassName) {
	  // Returns null for an unregistered name; callers turn that null into RDB104.
	  RdbSchema result = (RdbSchema) schemas_.get(persistentClassName);
	  return result;
  }

///////////////////////////////////////////////////////////////////////////////

  public int getStatus()
  {
    return state_;
  }

///////////////////////////////////////////////////////////////////////////////

  public String getTableName(String className) throws RdbErrorException
  {
    String table = null;
    Object schema = null;

    // Unlike getSchema, this throws RDB104 for an unknown class instead of returning null.
    schema = (RdbSchema)schemas_.get(className);
    if (schema instanceof RdbSchema) {
      table = ( (RdbSchema) schema).getTableName();
    }
    else {
      throw new RdbErrorException("RDB104 Class not found: " + className,
                                  CLASS_NAME + ".getTableName", 52);
    }
    return table;
  }

  ///////////////////////////////////////////////////////////////////////////////

  String getTableQualifier() {
    return tableNameQualifier_;
  }
  ///////////////////////////////////////////////////////////////////////////////

  public Vector getToAssociationClasses(IRdbPersistable fromEndPoint) throws
      RdbErrorException, RdbRecoverableException.ERdbRetryTransaction,
      RdbRecoverableException.ERdbOperationCancelled
  {
    final String      METHOD_NAME = "getToAssociationsClasses";
    RdbSchema schema;
    Vector returnValue;

    final boolean operation_trace_flag =
      (
        ( (IGate) RdbRASServices.RdbTracer ).isLogging() &&
        DASisLoggable.isLoggable(RdbRASServices.RdbTracer, 16768L) );
    if (operation_trace_flag) {
        RdbRASServices.RdbTracer.entry(16384L, CLASS_NAME, METHOD_NAME);
    }

      RdbConnection rdbConn = getRdbConn("GetToAssociationClasses");
      // Uses the same internal relationship class as getFromAssociationClasses, so both need
      // initInternalClasses to have run.
      String pClass = "com.syrerio.das.ordb.RdbMasterRelationshipTable";

      schema = getSchema(pClass);
      returnValue = null;

      if (schema != null)
      {
        returnValue = rdbConn.getToAssociationClasses(fromEndPoint, schema,
            pClass);
    }
    else
    {
      RdbErrorException.printEnumeration(schemas_.keys());
      throw new RdbErrorException(
                  "RDB104 Class not found: " + pClass,
                  CLASS_NAME + "." + METHOD_NAME,
                  34);
    }

    if (operation_trace_flag) {
        RdbRASServices.RdbTracer.exit(16384L, CLASS_NAME, METHOD_NAME);
    }

    return returnValue;
  }


///////////////////////////////////////////////////////////////////////////////

  public Vector getToAssociations(String associationClassName,
                                  IRdbPersistable fromEndPoint) throws
      RdbErrorException, RdbRecoverableException.ERdbRetryTransaction,
      RdbRecoverableException.ERdbOperationCancelled
  {
    final String      METHOD_NAME = "getToAssociations";
    RdbAssociationSchema schema;
    Vector returnValue;
    boolean subclasses;

    final boolean operation_trace_flag =
      (
        ( (IGate) RdbRASServices.RdbTracer ).isLogging() &&
        DASisLoggable.isLoggable(RdbRASServices.RdbTracer, 16768L) );
    if (operation_trace_flag)
    {
        RdbRASServices.RdbTracer.entry(16384L, CLASS_NAME, METHOD_NAME);
    }

    // Subclass matching is always off here, as in getFromAssociations.
    subclasses = false;

      RdbConnection rdbConn = getRdbConn("GetToAssociations");

      schema = (RdbAssociationSchema)getSchema(associationClassName);
      returnValue = null;
      if (schema != null)
      {
        returnValue = rdbConn.getToAssociations(associationClassName,
                                                schema, fromEndPoint,
                                                subclasses);
    }
    else
    {
      RdbErrorException.printEnumeration(schemas_.keys());
      throw new RdbErrorException(
                  "RDB104 Class not found: " + associationClassName,
                  CLASS_NAME + "." + METHOD_NAME,
                  36);
    }

    if (operation_trace_flag) {
        RdbRASServices.RdbTracer.exit(16384L, CLASS_NAME, METHOD_NAME);
    }

    return returnValue;
  }
///////////////////////////////////////////////////////////////////////////////

  public Vector getToNodes(String associationClassName,
                           IRdbPersistable objectInstance,
                           boolean subclasses) throws
      RdbErrorException, RdbRecoverableException.ERdbRetryTransaction,
      RdbRecoverableException.ERdbOperationCancelled
  {
    final String METHOD_NAME = "getToNodes";
    RdbAssociationSchema schema;
    Vector returnValue;

    final boolean operation_trace_flag =
        (
            ( (IGate) RdbRASServices.RdbTracer).isLogging() &&
            DASisLoggable.isLoggable(RdbRASServices.RdbTracer, 16768L)
        );

    if (operation_trace_flag) {
        RdbRASServices.RdbTracer.entry(16384L, CLASS_NAME,
                                       METHOD_NAME);
    }

    RdbConnection rdbConn = getRdbConn("GetToNodes");

    schema = (RdbAssociationSchema) getSchema(associationClassName);
    returnValue = null;

    // The caller's subclasses flag goes straight to the connection; a null schema from an unknown
    // name leads to RDB104.
    if (schema != null) {
      returnValue = rdbConn.getToNodes(associationClassName,
                                       schema, objectInstance,
                                       subclasses);
    }
    else {
      RdbErrorException.printEnumeration(schemas_.keys());
      throw new RdbErrorException(
            "RDB104 Class not found: " + associationClassName,
            CLASS_NAME + "." + METHOD_NAME,
            28);
    }

    if (operation_trace_flag) {
        RdbRASServices.RdbTracer.exit(16384L, CLASS_NAME, METHOD_NAME);
    }

    return returnValue;
  }
///////////////////////////////////////////////////////////////////////////////

  public int getTotalAborts()
  {
    return totalAborts_;
  }

///////////////////////////////////////////////////////////////////////////////

  public int getTotalDeletes()
  {
    return totalDeletes_;
  }

///////////////////////////////////////////////////////////////////////////////

  public int getTotalInserts()
  {
    return totalInserts_;
  }

///////////////////////////////////////////////////////////////////////////////

  public int getTotalQueries()
  {
    return totalQueries_;
  }

///////////////////////////////////////////////////////////////////////////////

  public int getTotalRetrieves()
  {
    return totalRetrieves_;
  }

///////////////////////////////////////////////////////////////////////////////

  public int getTotalSQLExecutes()
  {
    return totalSQLExecutes_;
  }


///////////////////////////////////////////////////////////////////////////////

  public long getTotalTransactionTime()
  {
    return totalTransactionTime_;
  }

///////////////////////////////////////////////////////////////////////////////

  public int getTotalTransactions()
  {
    // Counts connections handed out by assignConnection, one per call that returns a connection.
    return totalTransactions_;
  }

///////////////////////////////////////////////////////////////////////////////

  public int getTotalUpdates()
  {
    return totalUpdates_;
  }

///////////////////////////////////////////////////////////////////////////////

  public String getURL()
  {
    return url_;
  }

///////////////////////////////////////////////////////////////////////////////
  void  initClassMapper() {
    // Replaces the mapper with a new one bound to this database; initializeDatabase does the same
    // on every open.
    classMapper_ = new RdbClassMapper(this);
  }
///////////////////////////////////////////////////////////////////////////////


  private void initInternalClasses() throws RdbErrorException  {
    final String      METHOD_NAME = "initInternalClasses";

    final boolean operation_trace_flag =
      (
        ( (IGate) RdbRASServices.RdbTracer ).isLogging() &&
        DASisLoggable.isLoggable(RdbRASServices.RdbTracer, 8576L) );
    if (operation_trace_flag) {
      RdbRASServices.RdbTracer.entry(8192L, CLASS_NAME, METHOD_NAME);
    }

    // The flag is set before registration and cleared by initializeDatabase. The internal classes
    // are therefore registered once per open, even though both registerPersistentClasses and
    // initInternalRdbTables call this method.
    if (!finternalClassesInitialized_) {
      finternalClassesInitialized_ = true;
      String[] classNames = {
          "com.syrerio.das.ordb.RdbClassTableEntry",
          "com.syrerio.das.ordb.RdbMasterRelationshipTable",
          "com.syrerio.das.ordb.RdbPersistentSchema",
          "com.syrerio.das.ordb.RdbClassTableExtension"
      };

      // The relationship class in this list is the one that the association class lookups in this
      // file depend on.
      RdbSchema.registerInternalPersistentClasses(classNames, this);

      if (operation_trace_flag) {
          RdbRASServices.RdbTracer.exit(8192L, CLASS_NAME, METHOD_NAME);
      }
    }

}
///////////////////////////////////////////////////////////////////////////////

  public void initInternalRdbTables(boolean newDatabase) throws
      RdbErrorException
  {
    final String      METHOD_NAME = "initInternalRdbTables";

    final boolean operation_trace_flag =
      (
        ( (IGate) RdbRASServices.RdbTracer ).isLogging() &&
        DASisLoggable.isLoggable(RdbRASServices.RdbTracer, 16768L) );
    if (operation_trace_flag)
    {
        RdbRASServices.RdbTracer.entry(16384L, CLASS_NAME, METHOD_NAME, new Boolean(newDatabase));
    }

    // Order of steps: the metadata object prepares the tables, the internal classes are
    // registered, the persistent schema is created or loaded, and only then are the internal
    // tables created from their schemas.
    metaData_.initRdbTables(newDatabase);

    // Only three of the four internal classes are passed to createTables; RdbClassTableEntry is
    // registered by initInternalClasses but is not in this list.
    String[] classNames = {"com.syrerio.das.ordb.RdbPersistentSchema",
                          "com.syrerio.das.ordb.RdbMasterRelationshipTable",
                          "com.syrerio.das.ordb.RdbClassTableExtension"};

    initInternalClasses();

    // A new database gets a fresh persistent schema marked as initialized, so a later
    // initPersistentSchema, for example from registerPersistentClasses, does not try to read it
    // back. The DUID factory is built from the base before adjustDuidBase is called.
    if (newDatabase) {
      persistentSchemaInfo_ = new RdbPersistentSchema();
      duidFactory_ = new RdbDuidFactory(persistentSchemaInfo_.getDuidBase());
      fPersistentSchemaInitialized_ = true;
      persistentSchemaInfo_.adjustDuidBase();
    } else {
      // An existing database loads its stored schema record instead.
      initPersistentSchema();
    }


    RdbSchema.createTables(classNames, this, newDatabase);

    if (operation_trace_flag) {
        RdbRASServices.RdbTracer.exit(16384L, CLASS_NAME, METHOD_NAME);
    }
  }
  ///////////////////////////////////////////////////////////////////////////////

  private void initPersistentSchema() throws RdbErrorException {
    final String      METHOD_NAME = "initPersistentSchema";

    final boolean operation_trace_flag =
      (
        ( (IGate) RdbRASServices.RdbTracer ).isLogging() &&
        DASisLoggable.isLoggable(RdbRASServices.RdbTracer, 8576L) );
    if (operation_trace_flag) {
      RdbRASServices.RdbTracer.entry(8192L, CLASS_NAME, METHOD_NAME);
    }
    if (!fPersistentSchemaInitialized_) {
      // The flag is set before the load, so any call back into this method during
      // refreshFromDatabase returns at once instead of loading again.
      fPersistentSchemaInitialized_ = true;
      if (this.persistentSchemaInfo_ == null) {
        try {
          this.persistentSchemaInfo_ =
              RdbPersistentSchema.refreshFromDatabase(this);
        }

        catch (RdbErrorException x) {
          // Only a missing schema table (mapped code 11) leads to the fresh schema below. Any
          // other failure is thrown, as a default id base could repeat ids already handed out.
          if (!(x instanceof RdbErrorException.ERdbSQLException) || RdbErrorException.mapSQLException(
              ((RdbErrorException.ERdbSQLException) x).getSQLException()) != RdbErrorException.RDBEXCEPTION_TABLE_DOESNT_EXIST) {
            // Clearing the flag again lets a later call retry the load rather than keep a
            // half-initialized state.
            fPersistentSchemaInitialized_ = false;
            throw x;
          }
        }

        // Reached when the schema table was missing or the load returned null; a default schema
        // then supplies the DUID base.
        if (this.persistentSchemaInfo_ == null) {
          this.persistentSchemaInfo_ = new RdbPersistentSchema();
        }

      }
      // Built once per initialization, from whichever schema was loaded or created.
      duidFactory_ = new RdbDuidFactory(persistentSchemaInfo_.getDuidBase());
    }

    if (operation_trace_flag) {
        RdbRASServices.RdbTracer.exit(8192L, CLASS_NAME, "initInternalRdbTables");
    }
  }
///////////////////////////////////////////////////////////////////////////////

    void  initializeDatabase() {

    // The new Helper rebuilds its permutation and S tables, so every open pays that setup cost.
    helper_ = new Helper();

    url_ = null;
    dataSource_ = null;
    encryptedUser_ = null;
    minConn_ = 0;
    maxConn_ = 0;
    // Fresh pools and tables mean nothing from a previous open survives, including registered
    // schemas and statistics; each open has to register its classes again.
    assignedConn_ = new Hashtable();
    unassignedConn_ = new Stack();
    transactions_ = new Hashtable();
    numberConn_ = 0;
    waitingThreadCount_ = 0;
    openDegradedException = null;

    totalTransactions_ = 0;
    totalInserts_ = 0;
    totalUpdates_ = 0;
    totalDeletes_ = 0;
    totalRetrieves_ = 0;
    totalQueries_ = 0;
    totalTransactionTime_ = 0;
    maximumTransactionTime_ = 0;
    totalAborts_ = 0;
    totalSQLExecutes_ = 0;

    schemas_ = new Hashtable();
    classToTable_ = new Hashtable();
    tableToClass_ = new Hashtable();

    inheritanceMap_ = new RdbInheritanceMap(this);
    classMapper_ = new RdbClassMapper(this);
    metaData_ = new RdbMetaData(this);
    preparedStatements_ = new RdbPreparedStatements();

    productID_ = 0;
    persistentSchemaInfo_ = null;
    specialKBase_ = 0;
    duidFactory_ = null;

    toObjectDynamicColumnName_ = null;
    fromObjectDynamicColumnName_ = null;
    assosObjectDynamicColumnName_ = null;

    // used to track if the private classes are created
    finternalClassesInitialized_ = false;

    // keep track so initPersistentSchema() can be disregarded
    fPersistentSchemaInitialized_ = false;

    columnNameIndex_ = 0;

    // create Hash structure for efficient lookup of standard sql predicate
    // parsing
    sqlNotSupported_ = new Hashtable();
    // Each array entry becomes a key, so a token listed twice simply overwrites the same entry.
    for (int i = 0; i < IRdbQueryParser.sqlTokensNotSupported_.length; i++) {
      sqlNotSupported_.put(IRdbQueryParser.sqlTokensNotSupported_[i], "TRUE");
    }
    sqlSupported_ = new Hashtable();
    for (int i = 0; i < IRdbQueryParser.sqlTokensSupported_.length; i++) {
      sqlSupported_.put(IRdbQueryParser.sqlTokensSupported_[i], "TRUE");
    }

  }
///////////////////////////////////////////////////////////////////////////////

  public void insert(IRdbPersistable object) throws RdbErrorException,
      RdbRecoverableException.ERdbDuplicateObject,
      RdbRecoverableException.ERdbOperationCancelled,
      RdbRecoverableException.ERdbRetryTransaction,
      RdbRecoverableException.ERdbEndPointNotFound {

    final String METHOD_NAME = "insert";
    Object schema;
    String objectClassName;

    final boolean db_trace_flag =
        (
            ( (IGate) RdbRASServices.RdbTracer).isLogging() &&
            DASisLoggable.isLoggable(RdbRASServices.RdbTracer, 17792L)
        );

    if (db_trace_flag) {
        RdbRASServices.RdbTracer.entry(16384L, CLASS_NAME,
                                       METHOD_NAME);
    }

    schema = null;
    RdbConnection rdbConn = getRdbConn("Insert");
    // The schema is looked up by the object's runtime class name.
    objectClassName = object.getClass().getName();
    schema = getSchema(objectClassName);
    if (schema instanceof RdbSchema) {
      RdbSchema temp = (RdbSchema)schema;
      // Dependent classes may not be inserted on their own; RDB151 is thrown before any counter or
      // connection work.
      if (temp.isADependent() == true) {
        throw new RdbErrorException(
                "RDB151 Dependent class cannot be directly accessed: " +
                objectClassName,
                CLASS_NAME + "." +
                METHOD_NAME, 46);

      }
      // Counted before the connection inserts, so a failed insert is still counted.
      totalInserts_++;

      if (db_trace_flag) {
          RdbRASServices.RdbTracer.text(1024L, CLASS_NAME, METHOD_NAME,
              objectClassName);
      }

      // insertUnique passes true as the fourth argument and keeps the returned ID; this overload
      // passes false and ignores the result. The fifth argument leaves the inherited-duplicate
      // warning off.
      rdbConn.insert(object, objectClassName, (RdbSchema)schema, false, false,
                     null);

    }
    else {
      RdbErrorException.printEnumeration(schemas_.keys());
      throw new RdbErrorException("RDB104 Class not found: " + objectClassName,
                                  CLASS_NAME + "." + METHOD_NAME, 21);
    }

    if (db_trace_flag) {
        RdbRASServices.RdbTracer.exit(16384L, CLASS_NAME,
                                      METHOD_NAME);
    }

  }


  public void insert(IRdbPersistable object,
                     boolean warnOnInheritedDuplicateObject) throws
      RdbErrorException,
      RdbRecoverableException.ERdbDuplicateObject,
      RdbRecoverableException.ERdbOperationCancelled,
      RdbRecoverableException.ERdbRetryTransaction,
      RdbRecoverableException.ERdbEndPointNotFound {

    final String METHOD_NAME = "insert";
    Object schema;
    String objectClassName;

    final boolean db_trace_flag =
        (
            ( (IGate) RdbRASServices.RdbTracer ).isLogging() &&
            DASisLoggable.isLoggable(RdbRASServices.RdbTracer, 16768L)
        );

    if (db_trace_flag) {
        RdbRASServices.RdbTracer.entry(16384L, CLASS_NAME, METHOD_NAME);
    }

    schema = null;

    RdbConnection rdbConn = getRdbConn("Insert");
    objectClassName = object.getClass().getName();
    schema = getSchema(objectClassName);
    if (schema instanceof RdbSchema) {
      RdbSchema temp = (RdbSchema)schema;
      if (temp.isADependent() == true) {
        throw new RdbErrorException(
                "RDB151 Dependent class cannot be directly accessed: " +
                objectClassName,
                CLASS_NAME + "." + METHOD_NAME, 45);

      }

      totalInserts_++;
      // The caller's flag becomes the fifth argument, which is the only difference from the
      // single-argument insert.
      rdbConn.insert(object, objectClassName, (RdbSchema)schema, false,
                     warnOnInheritedDuplicateObject, null);
    }
    else {
      RdbErrorException.printEnumeration(schemas_.keys());
      throw new RdbErrorException("RDB104 Class not found: " + objectClassName,
                                  CLASS_NAME + "." + METHOD_NAME, 21);
    }

    if (db_trace_flag) {
        RdbRASServices.RdbTracer.exit(16384L, CLASS_NAME, METHOD_NAME);
    }

  }

////////////////////////////////////////////////////////////////////////////////

  RdbObjectID insertUnique(IRdbPersistable object) throws RdbErrorException,
      RdbRecoverableException.ERdbDuplicateObject,
      RdbRecoverableException.ERdbOperationCancelled,
      RdbRecoverableException.ERdbRetryTransaction,
      RdbRecoverableException.ERdbEndPointNotFound {
    final String METHOD_NAME = "insertUnique";
    Object schema;
    String objectClassName;
    RdbObjectID objID;

    final boolean db_trace_flag =
        (
            ( (IGate) RdbRASServices.RdbTracer ).isLogging() &&
            DASisLoggable.isLoggable(RdbRASServices.RdbTracer, 16768L)
        );

    if (db_trace_flag) {
        RdbRASServices.RdbTracer.entry(16384L, CLASS_NAME, METHOD_NAME);

    }

    schema = null;
    objID = null;
    RdbConnection rdbConn = getRdbConn("Insert");
    objectClassName = object.getClass().getName();
    schema = getSchema(objectClassName);
    if (schema instanceof RdbSchema) {
      RdbSchema temp = (RdbSchema)schema;
      if (temp.isADependent() == true) {
        throw new RdbErrorException(
                "RDB151 Dependent class cannot be directly accessed: " +
                objectClassName,
                CLASS_NAME + "." + METHOD_NAME, 44);

      }

      totalInserts_++;

      if (db_trace_flag) {
          RdbRASServices.RdbTracer.text(1024L, CLASS_NAME, METHOD_NAME,
              objectClassName);
      }

      // Passing true as the fourth argument is what sets this apart from insert; the RdbObjectID
      // the connection returns is handed back to the caller.
      objID = rdbConn.insert(object, objectClassName, (RdbSchema)schema, true,
                             false, null);
    }
    else {
      RdbErrorException.printEnumeration(schemas_.keys());
      throw new RdbErrorException("RDB104 Class not found: " + objectClassName,
                                  CLASS_NAME + "." + METHOD_NAME, 21);
    }


    if (db_trace_flag) {
        RdbRASServices.RdbTracer.entry(16384L, CLASS_NAME, METHOD_NAME,
                                      objID); }

    return objID;
  }

  ////////////////////////////////////////////////////////////////////////////////

  boolean isCreateLoggingActive()  {

    // True from setCreateLoggingFileName until close drops the writer.
    if (createLogger_ != null) {
      return true;
    }
    return false;
  }
////////////////////////////////////////////////////////////////////////////////

  void join() throws RdbErrorException
  {
    if (state_ == CLOSED || state_ == CLOSING)
    {
      throw new RdbErrorException(
                  "The database is in an incorrect state for this operation - "
                  + stateStr(state_),
                  CLASS_NAME + ".join", 1);
    }

    // Joining needs an open database and a current transaction on this thread; the transaction's
    // joinDb does the actual linking.
    RdbTransaction t = RdbTransaction.current();

    if (t != null)
    {
      t.joinDb(this);
    }

    else
    {
      throw new RdbErrorException(
                  "This thread is not part of a transaction",
                  CLASS_NAME + ".join", 1);
    }

  }

////////////////////////////////////////////////////////////////////////////////

  void leave() throws RdbErrorException
  {
    if (state_ == CLOSED || state_ == CLOSING)
    {
      throw new RdbErrorException(
                  "The database is in an incorrect state for this operation - "
                  + stateStr(state_),
                  CLASS_NAME + ".leave", 1);
    }

    // Mirrors join: the same state and transaction checks, then the transaction's leaveDb does the
    // unlinking.
    RdbTransaction t = RdbTransaction.current();

    if (t != null)
    {
      t.leaveDb(this);
    }

    else
    {
      throw new RdbErrorException(
                  "This thread is not part of a transaction",
                  CLASS_NAME + ".leave", 1);
    }

}

////////////////////////////////////////////////////////////////////////////////

  public synchronized void open(String       driver,
                                String       url,
                                int          minConn,
                                int          maxConn,
                                String       userid,
                                String       password)
      throws RdbErrorException, RdbRecoverableException.ERdbInvalidDatabaseDriver,
      RdbRecoverableException.ERdbInvalidDatabaseURL,
      RdbRecoverableException.ERdbAuthorization,
      RdbRecoverableException.ERdbNoConnections,
      RdbWarningException.ERdbOpenedDegraded,
      RdbWarningException.ERdbConnectionsValueTooBig
  {
    final String      METHOD_NAME = "open";

    final boolean operation_trace_flag =
      (
        ( (IGate) RdbRASServices.RdbTracer ).isLogging() &&
        DASisLoggable.isLoggable(RdbRASServices.RdbTracer, 16768L) );
    if (operation_trace_flag) {
        RdbRASServices.RdbTracer.entry(16384L, CLASS_NAME, METHOD_NAME, driver, url);
    }


    // Only the user id reaches this trace line; the password is replaced by asterisks.
    RdbRASServices.RdbTracer.text(1024L, CLASS_NAME, METHOD_NAME,
                                  "user: " + userid + " password: " +
                                  "********");
    int connJustChanged = 0;
    int maxConnJustChanged = 0;
    // Checks run in order: the database must be CLOSED, minConn must be at least 1, and minConn
    // must not exceed maxConn. For example, a minimum of 3 with a maximum of 2 fails with RDB114.
    if (state_ != CLOSED)
    {
      throw new RdbErrorException(
                  "RDB113 Open was not done because the database is in an incorrect state for this operation - "
                  + stateStr(state_),
                  CLASS_NAME + "." + METHOD_NAME, 2);
    }
    else if (minConn < 1)
    {
      throw new RdbErrorException(
                  "RDB114 Minimum connections value " + minConn +
                  " is invalid",
                  CLASS_NAME + "." + METHOD_NAME, 3);
    }
    else if (minConn > maxConn)
    {
      throw new RdbErrorException(
                  "RDB114 Minimum connections value " + minConn +
                  " is greater than maximum connections value " + maxConn,
                  CLASS_NAME + "." + METHOD_NAME, 4);
    }

    // Earlier state is reset only after the arguments pass, so a rejected call leaves the current
    // database untouched.
    initializeDatabase();
    minConn_ = minConn;
    maxConn_ = maxConn;
    url_ = url;

    try
    {
      // Loading the driver class lets it register with DriverManager before getConnection is
      // called; a missing class becomes ERdbInvalidDatabaseDriver.
      Class.forName(driver);       // Make sure the class is loaded
    }
    catch (ClassNotFoundException cnfe)
    {
      throw new RdbRecoverableException.ERdbInvalidDatabaseDriver(
          CLASS_NAME + "." +  METHOD_NAME, 5, driver);
    }

    Connection c;
    int i = 0;

    // Up to minConn_ connections are made here; assignConnection creates more later, up to
    // maxConn_.
    for (i = 0; i < minConn_; i++)
    {
      try
      {
        c = DriverManager.getConnection(url_, userid, password);
      }
      catch (SQLException se)
      {
        // A bad URL or bad credentials fails the whole open, no matter which attempt hit it.
        if ( (RdbErrorException.mapSQLException(se)) == RdbErrorException.RDBEXCEPTION_INVALID_DATABASE_URL)
        {
          throw new RdbRecoverableException.ERdbInvalidDatabaseURL(
              CLASS_NAME + "." + METHOD_NAME, 6,
              se);
        }
        else if ( (RdbErrorException.mapSQLException(se)) == RdbErrorException.RDBEXCEPTION_UNKNOWN_USER_OR_PASSWORD)
        {
          throw new RdbRecoverableException.ERdbAuthorization(
              CLASS_NAME + "." + METHOD_NAME, 7, se);
        }

        else if (i == 0)   // none opened!
        {
          // With no connection made yet, exhausted server connections become ERdbNoConnections and
          // any other failure becomes a generic ERdbSQLException carrying the driver and URL.
          if ( (RdbErrorException.mapSQLException(se)) == RdbErrorException.RDBEXCEPTION_ALL_CONNECTIONS_USED)
          {
            throw new RdbRecoverableException.ERdbNoConnections(CLASS_NAME + "." +
                METHOD_NAME,
                8, se);
          }
          throw new RdbErrorException.ERdbSQLException(CLASS_NAME + "." +
              METHOD_NAME,
              9,
              se, driver + " " + url_);
          }
          else     // opened too few
          {
          // After at least one success, a failure ends the loop early and keeps its cause, so the
          // database opens degraded with the connections it already has.
          openDegradedException = se;
          break;
        }
      }

      try
      {
        // Only the first connection is asked for the product name used for productID_.
        if (i == 0)
        {
          setProductID(c.getMetaData() );

          int tmpInt = 0;
          RdbDebugio.output(RdbDebugio.TRANS,
                  "max number of connections allowed by this db = " + tmpInt);
              if ((tmpInt < maxConn_) && (tmpInt != 0))
              {
            if (tmpInt < minConn_)
            {
              minConn_=tmpInt;
              connJustChanged = 1;
            }
            maxConn_=tmpInt;
            maxConnJustChanged = 1;
          }
        }
        c.setAutoCommit(false);

        // Named before the increment, so the names run conn0, conn1 and so on.
        RdbConnection connection = new RdbConnection(c, this, "conn" + numberConn_);

        unassignedConn_.push(connection);

        RdbDebugio.output(RdbDebugio.TRANS, "Create connection conn" + numberConn_);
        numberConn_++;
      }
      catch (SQLException e)
      {
        throw new RdbErrorException.ERdbSQLException(CLASS_NAME + "." + METHOD_NAME,
            20,
            e);
      }
    }

    // i is below minConn_ only after a break. For example, with minConn 3 a failure on the third
    // attempt leaves both i and numberConn_ at 2 and the state OPENED_DEGRADED.
    if (i<minConn_)
    {
      state_ = OPENED_DEGRADED;
    }
    else
    {
      state_ = OPENED;
    }

    // The credentials are stored enciphered only after the connections exist, so assignConnection
    // can later create more with the same user and password.
    encrypt(userid, password);

    // These warnings are thrown after state_ is set and the credentials are stored, so the
    // database is usable even though the caller sees an exception. The degraded warning takes
    // priority over the two too-big warnings.
    if (state_ == OPENED_DEGRADED)
    {
        throw new RdbWarningException.ERdbOpenedDegraded(numberConn_,
          CLASS_NAME + "." + METHOD_NAME, 11,
          openDegradedException);
    }
    else if (connJustChanged == 1)
    {
      throw new RdbWarningException.ERdbConnectionsValueTooBig(minConn_,
          CLASS_NAME + "." + METHOD_NAME, 11);
    }
    else if (maxConnJustChanged == 1)
    {
      throw new RdbWarningException.ERdbConnectionsValueTooBig(maxConn_,
          CLASS_NAME + "." + METHOD_NAME, 12);
    }

    if (operation_trace_flag) {
        RdbRASServices.RdbTracer.exit(16384L, CLASS_NAME, METHOD_NAME,
                                      new Integer(state_));
    }

  }

////////////////////////////////////////////////////////////////////////////////

  public synchronized void open(
                                DataSource   ds,
                                int          minConn,
                                int          maxConn)
      throws RdbErrorException, RdbRecoverableException.ERdbInvalidDatabaseDriver,
      RdbRecoverableException.ERdbInvalidDatabaseURL,
      RdbRecoverableException.ERdbAuthorization,
      RdbRecoverableException.ERdbNoConnections,
      RdbWarningException.ERdbOpenedDegraded,
      RdbWarningException.ERdbConnectionsValueTooBig

  {
    final String      METHOD_NAME = "open";

    final boolean operation_trace_flag =
      (
        ( (IGate) RdbRASServices.RdbTracer ).isLogging() &&
        DASisLoggable.isLoggable(RdbRASServices.RdbTracer, 16768L) );
    if (operation_trace_flag) {
        RdbRASServices.RdbTracer.entry(16384L, CLASS_NAME, "open using DataSource");
    }


    int connJustChanged = 0;
    int maxConnJustChanged = 0;
    if (state_ != CLOSED)
    {
      throw new RdbErrorException(
                  "RDB113 Open was not done because the database is in an incorrect state for this operation - "
                  + stateStr(state_),
                  CLASS_NAME + "." + METHOD_NAME, 2);
    }
    else if (minConn < 1)
    {
      throw new RdbErrorException(
                  "RDB114 Minimum connections value " + minConn +
                  " is invalid",
                  CLASS_NAME + "." + METHOD_NAME, 3);
    }
    else if (minConn > maxConn)
    {
      throw new RdbErrorException(
                  "RDB114 Minimum connections value " + minConn +
                  " is greater than maximum connections value " + maxConn,
                  CLASS_NAME + "." + METHOD_NAME, 4);
    }

    initializeDatabase();
    minConn_ = minConn;
    maxConn_ = maxConn;
    // No credentials are stored, so encryptedUser_ stays null as initializeDatabase left it, and
    // assignConnection calls the DataSource's getConnection with no arguments.
    dataSource_ = ds;

    Connection c;
    int i = 0;

    for (i = 0; i < minConn_; i++)
    {
      try
      {
        // Every initial connection uses the DataSource's default credentials.
        c = ds.getConnection();
      }
      catch (SQLException se)
      {
        if ( (RdbErrorException.mapSQLException(se)) == RdbErrorException.RDBEXCEPTION_INVALID_DATABASE_URL)
        {
          throw new RdbRecoverableException.ERdbInvalidDatabaseURL(
              CLASS_NAME + "." + METHOD_NAME, 6,
              se);
        }
        else if ( (RdbErrorException.mapSQLException(se)) == RdbErrorException.RDBEXCEPTION_UNKNOWN_USER_OR_PASSWORD)
        {
          throw new RdbRecoverableException.ERdbAuthorization(
              CLASS_NAME + "." + METHOD_NAME, 7, se);
        }

        else if (i == 0)   // none opened!
        {
          if ( (RdbErrorException.mapSQLException(se)) == RdbErrorException.RDBEXCEPTION_ALL_CONNECTIONS_USED)
          {
            throw new RdbRecoverableException.ERdbNoConnections(CLASS_NAME + "." +
                METHOD_NAME,
                8, se);
          }
          throw new RdbErrorException.ERdbSQLException(CLASS_NAME + "." +
              METHOD_NAME,
              9,
              se);
        }
        else     // opened too few
        {
          openDegradedException = se;
          break;
        }
      }

      try
      {
        if (i == 0)
        {
          setProductID(c.getMetaData() );

          int tmpInt = 0;
          RdbDebugio.output(RdbDebugio.TRANS,
                  "max number of connections allowed by this db = " + tmpInt);
              if ((tmpInt < maxConn_) && (tmpInt != 0))
              {
            if (tmpInt < minConn_)
            {
              minConn_=tmpInt;
              connJustChanged = 1;
            }
            maxConn_=tmpInt;
            maxConnJustChanged = 1;
          }
        }
        c.setAutoCommit(false);

        RdbConnection connection = new RdbConnection(c, this, "conn" + numberConn_);

        unassignedConn_.push(connection);

        RdbDebugio.output(RdbDebugio.TRANS, "Create connection conn" + numberConn_);
        numberConn_++;
      }
      catch (SQLException e)
      {
        throw new RdbErrorException.ERdbSQLException(CLASS_NAME + "." + METHOD_NAME,
            20,
            e);
      }
    }

    // Same degraded rule as the driver form; no encrypt step follows because there are no
    // credentials to keep.
    if (i<minConn_)
    {
      state_ = OPENED_DEGRADED;
    }
    else
    {
      state_ = OPENED;
    }

    if (state_ == OPENED_DEGRADED)
    {
        throw new RdbWarningException.ERdbOpenedDegraded(numberConn_,
          CLASS_NAME + "." + METHOD_NAME, 11,
          openDegradedException);
    }
    else if (connJustChanged == 1)
    {
      throw new RdbWarningException.ERdbConnectionsValueTooBig(minConn_,
          CLASS_NAME + "." + METHOD_NAME, 11);
    }
    else if (maxConnJustChanged == 1)
    {
      throw new RdbWarningException.ERdbConnectionsValueTooBig(maxConn_,
          CLASS_NAME + "." + METHOD_NAME, 12);
    }

    if (operation_trace_flag) {
        RdbRASServices.RdbTracer.exit(16384L, CLASS_NAME, METHOD_NAME,
                                      new Integer(state_));
    }

  }
////////////////////////////////////////////////////////////////////////////////

  public synchronized void open(
                                DataSource   ds,
                                int          minConn,
                                int          maxConn,
                                String       userid,
                                String       password)
      throws RdbErrorException, RdbRecoverableException.ERdbInvalidDatabaseDriver,
      RdbRecoverableException.ERdbInvalidDatabaseURL,
      RdbRecoverableException.ERdbAuthorization,
      RdbRecoverableException.ERdbNoConnections,
      RdbWarningException.ERdbOpenedDegraded,
      RdbWarningException.ERdbConnectionsValueTooBig
  {
    final String      METHOD_NAME = "open";

    final boolean operation_trace_flag =
      (
        ( (IGate) RdbRASServices.RdbTracer ).isLogging() &&
        DASisLoggable.isLoggable(RdbRASServices.RdbTracer, 16768L) );
    if (operation_trace_flag) {
        RdbRASServices.RdbTracer.entry(16384L, CLASS_NAME, "open using DataSource url pwd");
    }


    RdbRASServices.RdbTracer.text(1024L, CLASS_NAME, METHOD_NAME,
                                  "user: " + userid + " password: " +
                                  "********");
    int connJustChanged = 0;
    int maxConnJustChanged = 0;
    if (state_ != CLOSED)
    {
      throw new RdbErrorException(
                  "RDB113 Open was not done because the database is in an incorrect state for this operation - "
                  + stateStr(state_),
                  CLASS_NAME + "." + METHOD_NAME, 2);
    }
    else if (minConn < 1)
    {
      throw new RdbErrorException(
                  "RDB114 Minimum connections value " + minConn +
                  " is invalid",
                  CLASS_NAME + "." + METHOD_NAME, 3);
    }
    else if (minConn > maxConn)
    {
      throw new RdbErrorException(
                  "RDB114 Minimum connections value " + minConn +
                  " is greater than maximum connections value " + maxConn,
                  CLASS_NAME + "." + METHOD_NAME, 4);
    }

    initializeDatabase();
    minConn_ = minConn;
    maxConn_ = maxConn;
    // url_ stays null; with dataSource_ set, assignConnection does not use it.
    dataSource_ = ds;

    Connection c;
    int i = 0;

    for (i = 0; i < minConn_; i++)
    {
      try
      {
        // The given credentials are used for the initial connections and then stored enciphered
        // for later ones.
        c = ds.getConnection(userid, password);
      }
      catch (SQLException se)
      {
        if ( (RdbErrorException.mapSQLException(se)) == RdbErrorException.RDBEXCEPTION_INVALID_DATABASE_URL)
        {
          throw new RdbRecoverableException.ERdbInvalidDatabaseURL(
              CLASS_NAME + "." + METHOD_NAME, 6,
              se);
        }
        else if ( (RdbErrorException.mapSQLException(se)) == RdbErrorException.RDBEXCEPTION_UNKNOWN_USER_OR_PASSWORD)
        {
          throw new RdbRecoverableException.ERdbAuthorization(
              CLASS_NAME + "." + METHOD_NAME, 7, se);
        }

        else if (i == 0)   // none opened!
        {
          if ( (RdbErrorException.mapSQLException(se)) == RdbErrorException.RDBEXCEPTION_ALL_CONNECTIONS_USED)
          {
            throw new RdbRecoverableException.ERdbNoConnections(CLASS_NAME + "." +
                METHOD_NAME,
                8, se);
          }
          throw new RdbErrorException.ERdbSQLException(CLASS_NAME + "." +
              METHOD_NAME,
              9,
              se);
        }
        else     // opened too few
        {
          openDegradedException = se;
          break;
        }
      }

      try
      {
        if (i == 0)
        {
          setProductID(c.getMetaData() );

          int tmpInt = 0;
          RdbDebugio.output(RdbDebugio.TRANS,
                  "max number of connections allowed by this db = " + tmpInt);
              if ((tmpInt < maxConn_) && (tmpInt != 0))
              {
            if (tmpInt < minConn_)
            {
              minConn_=tmpInt;
              connJustChanged = 1;
            }
            maxConn_=tmpInt;
            maxConnJustChanged = 1;
          }
        }
        c.setAutoCommit(false);

        RdbConnection connection = new RdbConnection(c, this, "conn" + numberConn_);

        unassignedConn_.push(connection);

        RdbDebugio.output(RdbDebugio.TRANS, "Create connection conn" + numberConn_);
        numberConn_++;
      }
      catch (SQLException e)
      {
        throw new RdbErrorException.ERdbSQLException(CLASS_NAME + "." + METHOD_NAME,
            20,
            e);
      }
    }

    if (i<minConn_)
    {
      state_ = OPENED_DEGRADED;
    }
    else
    {
      state_ = OPENED;
    }

    // Storing the enciphered credentials makes assignConnection pass them to the DataSource
    // instead of using the no-argument form.
    encrypt(userid, password);

    if (state_ == OPENED_DEGRADED)
    {
        throw new RdbWarningException.ERdbOpenedDegraded(numberConn_,
          CLASS_NAME + "." + METHOD_NAME, 11,
          openDegradedException);
    }
    else if (connJustChanged == 1)
    {
      throw new RdbWarningException.ERdbConnectionsValueTooBig(minConn_,
          CLASS_NAME + "." + METHOD_NAME, 11);
    }
    else if (maxConnJustChanged == 1)
    {
      throw new RdbWarningException.ERdbConnectionsValueTooBig(maxConn_,
          CLASS_NAME + "." + METHOD_NAME, 12);
    }

    if (operation_trace_flag) {
        RdbRASServices.RdbTracer.exit(16384L, CLASS_NAME, METHOD_NAME,
                                      new Integer(state_));
    }

  }

  ////////////////////////////////////////////////////////////////////////////////

  public void registerPersistentClasses(String classNames[]) throws
      RdbErrorException
  {

    final String METHOD_NAME = "registerPersistenClasses";

    final boolean db_trace_flag =
        (
            ( (IGate) RdbRASServices.RdbTracer ).isLogging() &&
            DASisLoggable.isLoggable(RdbRASServices.RdbTracer, 16768L)
        );

    if (db_trace_flag) {
        RdbRASServices.RdbTracer.entry(16384L, CLASS_NAME,
                                       METHOD_NAME);
    }

    if (     ( (IGate) RdbRASServices.RdbTracer ).isLogging() &&
        DASisLoggable.isLoggable(RdbRASServices.RdbTracer, 1024L)) {
        RdbRASServices.RdbTracer.text(1024L, CLASS_NAME,
                                      METHOD_NAME,
                                      "Registering All Persistent Classes",
                                      classNames);
    }

    // Register the internal classes.
    this.initInternalClasses();

    // initialize persistent schema value

    this.initPersistentSchema();

    // The internal classes and the persistent schema are set up first; both steps are guarded by
    // flags, so repeated calls only register the new class names.
    RdbSchema.registerPersistentClasses(classNames, this);

    if (db_trace_flag) {
        RdbRASServices.RdbTracer.exit(16384L, CLASS_NAME,
                                      METHOD_NAME);
    }
  }

///////////////////////////////////////////////////////////////////////////////

  synchronized void releaseConnection(RdbTransaction t,
                                      RdbConnection c,
                                      int state) throws RdbErrorException
  {
    final String      METHOD_NAME = "releaseConnection";

    final boolean operation_trace_flag =
      (
        ( (IGate) RdbRASServices.RdbTracer ).isLogging() &&
        DASisLoggable.isLoggable(RdbRASServices.RdbTracer, 65920L) );
    if (operation_trace_flag) {
        RdbRASServices.RdbTracer.entry(65536L, CLASS_NAME, METHOD_NAME);
    }


    // Only CLOSED is refused; during CLOSING the connection must still come back so the close can
    // finish.
    if (state_ == CLOSED)
    {
      throw new RdbErrorException("RDB113 The database is in an incorrect state for this operation - "
          + stateStr(
                  state_),
                  CLASS_NAME + "." + METHOD_NAME, 17);
    }

    long started;
    long duration;

    // t must have received its connection from assignConnection, which stored its start time. For
    // example, a start of 1000 and a release at 1250 give a duration of 250 ms, added to the total
    // and compared with the maximum.
    started = ( (Long)transactions_.get(t)).longValue();
    duration = System.currentTimeMillis() - started;

    if (duration > maximumTransactionTime_)
    {
      maximumTransactionTime_ = duration;
    }

    totalTransactionTime_ += duration;

    transactions_.remove(t);

    // Aborts are counted from the state the caller passes in, not from the transaction object.
    if (state == RdbTransaction.ABORTING) {
      totalAborts_ ++;
    }

    // The connection is removed from the lent set before its fate is decided, so the CLOSING
    // branch can see when the last one is back.
    assignedConn_.remove(c);

    // There are three outcomes. During a close, the connection is closed, and the last one back
    // sets CLOSED. With no thread waiting and more than minConn_ connections, it is closed as
    // surplus; for example, 4 connections with a minimum of 2 drop to 3. Otherwise it is pushed
    // back and waiters are woken.
    if (state_ == CLOSING)
    {
      RdbDebugio.output(RdbDebugio.TRANS, "   close released connection " + c.getName());
      c.close();
      if (assignedConn_.isEmpty() )
      {
        schemas_.clear();
        state_ = CLOSED;
      }
    }

    else if (waitingThreadCount_ == 0 && numberConn_ > minConn_)

    {
      RdbDebugio.output(RdbDebugio.TRANS, "   close >max connection " + c.getName());
      c.close();
      numberConn_--;
    }

    else
    {
      unassignedConn_.push(c);
      // notifyAll wakes every waiter; each one tests the stack again, so only one takes this
      // connection and the rest wait again.
      this.notifyAll();
    }

    if (operation_trace_flag) {
        RdbRASServices.RdbTracer.exit(65536L, CLASS_NAME, METHOD_NAME,
                                      c.getName());
    }

    RdbDebugio.output(RdbDebugio.TRANS, "Release connection " + c.getName());

  }


///////////////////////////////////////////////////////////////////////////////
  public IRdbPersistable retrieve(IRdbPersistable object) throws
      RdbErrorException,
      RdbRecoverableException.ERdbDuplicateObject,
      RdbRecoverableException.ERdbObjectNotFound,
      RdbRecoverableException.ERdbOperationCancelled,
      RdbRecoverableException.ERdbRetryTransaction
  {
    final String      METHOD_NAME = "retrieve";
    Object schema;
    IRdbPersistable returnValue;
     String objectClassName;

    final boolean operation_trace_flag =
      (
        ( (IGate) RdbRASServices.RdbTracer ).isLogging() &&
        DASisLoggable.isLoggable(RdbRASServices.RdbTracer, 16768L) );
    if (operation_trace_flag) {
        RdbRASServices.RdbTracer.entry(16384L, CLASS_NAME, METHOD_NAME);
    }

    returnValue = null;
    RdbConnection rdbConn = getRdbConn("Retrieve");
    objectClassName = object.getClass().getName();
    schema = getSchema(objectClassName);

    if (schema instanceof RdbSchema)
    {

      // The primary key is read before the dependent check because updateTimestamp needs it in
      // exclusive mode.
      RdbObjectID objID = ((RdbSchema) schema).getPrimaryKeyValue(object);
      RdbSchema temp = (RdbSchema) schema;
      if (temp.isADependent() == true) {
        throw new RdbErrorException(
                "RDB151 Dependent class cannot be directly accessed: " +
                objectClassName,
                CLASS_NAME + ".insert", 49);
      }
      // In exclusive retrieve mode, the row's timestamp is updated through the connection before
      // the read, and that write is counted in totalUpdates_ as well as the retrieve.
      if (RdbTransaction.current().getRetrieveLockingMode()==RdbTransaction.RDB_TRANSACTION_EXCLUSIVE_RETRIEVE_VAL)
      {
        totalUpdates_++;
        rdbConn.updateTimestamp(objectClassName, (RdbSchema) schema, objID,
            object);
      }

      totalRetrieves_++;
      returnValue = rdbConn.retrieve(object, objectClassName, (RdbSchema)schema);
    }
    else
    {
      RdbErrorException.printEnumeration(schemas_.keys());
      throw new RdbErrorException(
                  "RDB104 Class not found: " + objectClassName,
                  CLASS_NAME + "." + METHOD_NAME,
                  24);
    }

    if (operation_trace_flag) {
        RdbRASServices.RdbTracer.exit(16384L, CLASS_NAME, METHOD_NAME);
    }

    return returnValue;
  }


///////////////////////////////////////////////////////////////////////////////

  public IRdbPersistable retrieve(RdbObjectID objID) throws
      RdbErrorException,
      RdbRecoverableException.ERdbDuplicateObject,
      RdbRecoverableException.ERdbObjectNotFound,
      RdbRecoverableException.ERdbOperationCancelled,
      RdbRecoverableException.ERdbRetryTransaction
  {
    final String      METHOD_NAME = "retrieve";
    Object schema;
    String objectClassName;
    IRdbPersistable returnValue;

    final boolean operation_trace_flag =
      (
        ( (IGate) RdbRASServices.RdbTracer).isLogging() &&
        DASisLoggable.isLoggable(RdbRASServices.RdbTracer, 16768L) );
    if (operation_trace_flag) {
        RdbRASServices.RdbTracer.entry(16384L, CLASS_NAME, METHOD_NAME);
    }

    returnValue = null;

    if (objID == null)
    {
          throw new RdbErrorException("RDB144 Object ID is null ",
                                      CLASS_NAME + "." + METHOD_NAME,
                                      41);
    }
    RdbConnection rdbConn = getRdbConn("Retrieve");

    // The locking mode is read before the class is resolved. In exclusive mode, updateTimestamp
    // receives a null object because only the ID is known here.
    int lockingMode=RdbTransaction.current().getRetrieveLockingMode();
    // The class name comes from this database's classMapper_, using the class id stored in the ID.
    objectClassName = classMapper_.getClassName(objID.getClassID() );
    schema = getSchema(objectClassName);

    if (schema instanceof RdbSchema)
    {
      RdbSchema temp = (RdbSchema) schema;
      if (temp.isADependent() == true) {
        throw new RdbErrorException(
                "RDB151 Dependent class cannot be directly accessed: " +
                objectClassName,
                CLASS_NAME + ".insert", 48);
      }
      if (lockingMode==RdbTransaction.RDB_TRANSACTION_EXCLUSIVE_RETRIEVE_VAL)
      {
        totalUpdates_++;
        rdbConn.updateTimestamp(objectClassName, (RdbSchema) schema, objID, null);
      }

      totalRetrieves_++;
        returnValue = rdbConn.retrieve(objectClassName, (RdbSchema)schema,
                                       objID);
    }
    else
    {
      RdbErrorException.printEnumeration(schemas_.keys());
      throw new RdbErrorException(
                  "RDB104 Class not found: " + objectClassName,
                  CLASS_NAME + "." + METHOD_NAME,
                  23);
    }



    if (operation_trace_flag) {
        RdbRASServices.RdbTracer.exit(16384L, CLASS_NAME, METHOD_NAME);
    }

    return returnValue;
  }



///////////////////////////////////////////////////////////////////////////////
  IRdbPersistable retrieve(String objectClassName, RdbObjectID objID) throws RdbErrorException,
    RdbRecoverableException.ERdbOperationCancelled,
    RdbRecoverableException.ERdbRetryTransaction {

    final String      METHOD_NAME = "retrieve";
    Object schema;
    IRdbPersistable returnValue;

    final boolean operation_trace_flag =
      (
        ( (IGate) RdbRASServices.RdbTracer ).isLogging() &&
        DASisLoggable.isLoggable(RdbRASServices.RdbTracer, 16768L) );
    if (operation_trace_flag) {
        RdbRASServices.RdbTracer.entry(16384L, CLASS_NAME, METHOD_NAME);
    }

    returnValue = null;

    // Package-private form used when the class name is already known; it skips the exclusive-mode
    // timestamp update that the public retrieves perform.
    RdbConnection rdbConn = getRdbConn("Retrieve");
    schema = getSchema(objectClassName);

    if (schema instanceof RdbSchema)
    {
      RdbSchema temp = (RdbSchema) schema;
      if (temp.isADependent() == true) {
        throw new RdbErrorException(
                "RDB151 Dependent class cannot be directly accessed: " +
                objectClassName,
                CLASS_NAME + ".insert", 50);
      }
      totalRetrieves_++;
      returnValue = rdbConn.retrieve(objectClassName, (RdbSchema)schema, objID);
    }
    else
    {
      RdbErrorException.printEnumeration(schemas_.keys());
      throw new RdbErrorException(
                  "RDB104 Class not found: " + objectClassName,
                  CLASS_NAME + "." + METHOD_NAME, 25);
    }

    if (operation_trace_flag) {
        RdbRASServices.RdbTracer.exit(16384L, CLASS_NAME, METHOD_NAME);
    }

    return returnValue;

  }
////////////////////////////////////////////////////////////////////////////////
  public void setCreateLoggingFileName (String s) throws RdbErrorException {

    this.createLoggingFileName_ = s;
    // A new writer is created on each call and stays active until close drops it.
    createLogger_ = new RdbFileWriter (createLoggingFileName_);

  }


////////////////////////////////////////////////////////////////////////////////

  private void setProductID(DatabaseMetaData dbmd) throws RdbErrorException
  {
    String s;

    try {
      s = dbmd.getDatabaseProductName();
      // RdbProductMapper turns the product name reported by the driver into the code kept in
      // productID_.
      productID_ = RdbProductMapper.mapProductName(s);
    }

    catch (SQLException se) {
      throw new RdbErrorException.ERdbSQLException(CLASS_NAME + ".setProductID", 20, se);
    }

  }

  ////////////////////////////////////////////////////////////////////////////////
  void setTableQualifier(String q) {
    // A dot is appended, so "SALES" becomes "SALES."; the default empty qualifier adds nothing in
    // front of table names.
    tableNameQualifier_ = q + ".";
  }

  ////////////////////////////////////////////////////////////////////////////////

  static String stateStr(int state)
  {

    if (state == OPENED_DEGRADED) {
      return "OPENED_DEGRADED";
    }
    if (state == OPENED) {
      return "OPENED";
    }
    if (state == PAUSED) {
      return "PAUSED";
    }
    if (state == CLOSING) {
      return "CLOSING";
    }
    if (state == CLOSED) {
      return "CLOSED";
    }
    // Codes outside the five states map to an empty string, so error messages can still be built.
    return "";
  }

////////////////////////////////////////////////////////////////////////////////

  public void update(IRdbPersistable object) throws RdbErrorException,
      RdbRecoverableException.ERdbDuplicateObject,
      RdbRecoverableException.ERdbObjectNotFound,
      RdbRecoverableException.ERdbOperationCancelled,
      RdbRecoverableException.ERdbRetryTransaction,
      RdbRecoverableException.ERdbEndPointNotFound {
    final String      METHOD_NAME = "update";
    Object schema;
    String objectClassName;

    final boolean operation_trace_flag =
      (
        ( (IGate) RdbRASServices.RdbTracer ).isLogging() &&
        DASisLoggable.isLoggable(RdbRASServices.RdbTracer, 16768L) );
    if (operation_trace_flag) {
        RdbRASServices.RdbTracer.entry(16384L, CLASS_NAME, METHOD_NAME);
    }

    schema = null;
        RdbConnection rdbConn = getRdbConn("Update");
        objectClassName = object.getClass().getName();
        schema = getSchema(objectClassName);
        if (schema instanceof RdbSchema)
        {

          // Unlike retrieve, the key check comes before the dependent check, so a dependent object
          // with no key reports RDB144.
          if ( ( (RdbSchema) schema).getPrimaryKeyValue(object)==null)
          {
            throw new RdbErrorException("RDB144 Object ID is null ",
                                        CLASS_NAME + "." + METHOD_NAME,
                                        38);
          }
          RdbSchema temp = (RdbSchema) schema;
          if (temp.isADependent() == true) {
          throw new RdbErrorException(
                "RDB151 Dependent class cannot be directly accessed: " +
                objectClassName,
                CLASS_NAME + ".insert", 47);
          }
          rdbConn.update(object, objectClassName, (RdbSchema)schema);
          // Counted only after the connection's update returns.
          totalUpdates_++;
    }
    else
    {
      RdbErrorException.printEnumeration(schemas_.keys());
      throw new RdbErrorException(
                  "RDB104 Class not found: " + objectClassName,
                  CLASS_NAME + "." + METHOD_NAME,
                  22);
    }

    if (operation_trace_flag) {
        RdbRASServices.RdbTracer.exit(16384L, CLASS_NAME, METHOD_NAME);
    }

}

  // DES-style block cipher used to keep the user id and password
  // encrypted in memory.
  private final class Helper
  {
    /**
     * The 512 entries form eight blocks of 64. helper2 indexes blocks 0 to 3 with bits of one
     * 28-bit key half and blocks 4 to 7 with bits of the other.
     */
    private int[]       PC = new int[0x200]; // permutation and compaction table
    private int[]       SP0, SP1;           // S box and permutation tables
    /**
     * Fixed keys set at the end of the constructor and used only by helper1.
     */
    private byte[] keyK1,keyK2;

    /**
     * Builds the permutation table PC and the two S tables from packed bit strings, then sets the
     * fixed keys. helper2 and helper3 read these tables, so a Helper is usable only once
     * construction has finished.
     */
    Helper ()
    {
      // The table data is packed seven bits per character and is read only through getBits, never
      // as text.
      String pcBits = "\010u\0011)Y\033\001(\042N\000$`\014\002-T@ \034\003\015\0218@\023U\006 6\016\001$ \031@!\033\001\012I4H\011X\002K";
      int srcBit = 0;
      int pcp = 0;
      int entry = 0;

      // permutation and compaction table setup
      do
      {
        byte s;
        // Each six-bit entry names an output bit s; the value 0x20 is skipped without using up a
        // source bit position.
        if ((s = getBits(pcBits, entry * 6, 6)) != 0x20)
        {
          // For the current source bit, every index d in the 64-entry block whose bit srcBit is
          // set gets bit s ORed in. Each block therefore maps any 6-bit pattern to the OR of the
          // output bits its set bits select.
          int d = 0;
          do
          {
            if (((1 << srcBit) & d) != 0)
              PC[pcp + d] |= 1 << s;
          } while (++d < 64);
          // After six source bits have been placed, the next 64-entry block begins.
          if ((srcBit = (srcBit + 1) % 6) == 0)
            pcp += 0x40;
        }
      } while (++entry < 56);

      // S box tables
      SP0=new int[0x100];
      SP1=new int[0x100];
      String spBits  = "@\015s\024TY%\036K\013\042\011RYI95%2YW|\003VTI:(\032Ym) &Ctm\004Z\033i\017\010\011P}\033!\026Fz#`\021-iC\007RX6(o\177\0015\134\031aI9)q%0\013K0Z\0264dw\007$\002rl\026EM\031\035ah\004XSU\026.pe\007a@)\026K\032s\026=&$Q\004V\015J\033j\042gO\004\005\024l\016mF[#(3\020)rEG\015pKc\016 \000&J(mM\023\0246Zd\000\004F\032-\035\034y&\034V\020\0168aqSI1%r`\025M9\024S4RFlh";
      String spBits1 = "\001'%dK''$N\030d\011\022yGa4i\023GH\000\021K#G\026#'&fL\000\002\013\026\035\017\014\034\0379C\024\001c-\026RXpV\034xAG\024Z+)\014kRe\177@&aTqOA55VD\002n-$\034n\015\021n\031\000[K)\007\033C$;F\004\005]\024T^rFi-\002\010pYcltX\002k<\001R<lIK\026L9F\010\015\033\006_\023\030S\032.D\031,+\0265\024\026fL\177x\0048iY7\026\0342)s\0005\0312VTSRzJ \015&,UU\024t^RB\005\026<l\030N\032i5\024";
      // The loop runs twice: first it fills SP0 from spBits, then SP1 from spBits1.
      int[] sp=SP0;
      while (true)
      {
        int st = 0;
        int oi = 63;
        int repeat = 0;
        int ti = 0;
        long mask = 0L;
        // si counts the byte lanes from 3 down to 0. Each lane is one full pass over the 256
        // entries, placing byte values at bits si*8 to si*8+7.
        int si = 3;
        do
        {
          int p = 0;
          do
          {
            if (mask == 0L)
            {
              // A zero control byte skips a whole 64-entry run, leaving those entries unchanged in
              // this lane.
              if ((ti = getBits(spBits, st, 8) & 0xff) == 0)
              {
                st += 8;
                p += 0x40;
                continue;
              }
              st += 8;
              // 0xff sets repeat to 2, so the next two completed runs rewind p by 64. One 64-entry
              // range then receives three value-and-mask pairs ORed together.
              if (ti == 0xff)
              {
                repeat = 2;
                continue;
              }
              // Otherwise ti is the byte value, and the next eight bytes form a 64-bit mask read
              // most significant byte first; bit 63 covers the first entry of the run.
              mask = 0L;
              int c = 0;
              do
              {
                mask = (mask << 8) | (getBits(spBits, st, 8) & 0xff);
                st += 8;
              } while (++c < 8);
            }

            // Entry p gets ti in lane si exactly when the mask bit for its position in the run is
            // set.
            if ((mask & (1L << oi)) != 0L)
              sp[p] |= ti << (si * 8);

            p++;
            // After 64 entries the mask is used up, so the next entry reads a new control byte.
            if (--oi < 0)
            {
              oi = 63;
              mask = 0L;
              if (repeat > 0)
              {
                repeat--;
                p -= 0x40;
              }
            }
          } while (p < 0x100);
        } while (--si >= 0);

        // The second pass ends the constructor after setting the two fixed keys used by helper1.
        if (sp != SP0)
        {
          keyK1=new byte[]{(byte)0x7b, (byte)0xE6, (byte)0x6f, (byte)0xf2, (byte)0xef, (byte)0xd4, (byte)0x6E, (byte)0x7E};
          keyK2=new byte[]{(byte)0xc7, (byte)0xc0, (byte)0x96, (byte)0xfd, (byte)0xca, (byte)0xd5, (byte)0xf4, (byte)0xcc};
          return;
        }
        sp = SP1;
        spBits = spBits1;
      }
    }

    private final boolean cmp(byte[] i1, int o1, byte[] i2, int o2, int l)
    {
      do
      {
        if ((--l)<0) return true;
      } while (i1[o1++]==i2[o2++]);

      return false;
    }

    // getBits(): Get [ofs,ofs+bits) from a string holding 7 bits per char
    private final byte getBits (String in, int start, int bits) {
        // Example: start 10 with bits 6 gives character 1 at offset 3. The low four bits of that
        // character are kept, and the top two of its seven bits come from the next character. When
        // the field ends inside one character, the kept bits are shifted right instead.
        int o = start/7;
        int f = start%7;
        byte x = (byte) ((byte) in.charAt(o) & (0x7f>>>f));
        int r = bits - (7-f);
        if (r > 0) return (byte)((x<<r) | ((byte) in.charAt(o + 1) >>> (7-r)));
        if (r < 0) return (byte)(x >>> (-r));
        return x;
    }

    /**
     * Turns an 8-byte key into the working key in place through two fixed-key encipherings;
     * encrypt calls it on rawInKey_ before building the schedules.
     */
    final void helper1(byte[] key)
    {
      byte[] o = new byte[8];
      int[] k1, k2;
      int i;

      for (i=0; i<8; i++)
      {
        // Bit 0 of each key byte is cleared first; o keeps the cleared original for the XOR below.
        key[i]&=~1;
        o[i]=key[i];
      }

      // Schedules for both fixed keys are rebuilt on every call. With a null iv, helper3 enciphers
      // the single 8-byte block without chaining.
      k1=helper2(true, keyK1,0,keyK1.length);
      k2=helper2(true, keyK2,0,keyK2.length);

      // key is both the input and the output, so it is replaced in place.
      helper3(true,k1,null,key,0,key.length,key,0);

      for (i=0; i<8; i++)
      {
        // The enciphered bytes are XORed with the saved originals and then masked: odd positions
        // lose bit 0, while even positions keep only bits 1 to 3. So a value of 0xff becomes 0xfe
        // at an odd position and 0x0e at an even one.
        key[i]=(byte)(o[i]^key[i]);

        if (i%2!=0)
          key[i]&=~1;
        else
          key[i]&=0x0e;
      }

      // A second in-place pass with the other fixed key produces the bytes that encrypt then
      // schedules.
      helper3(true,k2,null,key,0,key.length,key,0);
    }

    // builds the key schedule for the given key bytes
    final int[] helper2(boolean mode, byte[] in, int ofs, int len)
    {
      int[] pc=PC;
      // Thirty-two ints per 8 key bytes: two per round, for 16 rounds.
      int[] x = new int[len*4];
      int i = 0;
      boolean forward = mode;
      do
      {
        // Each 8-byte segment is read as two little-endian ints. The swap steps below exchange
        // masked bit groups between k and l, each using t = ((a>>>n)^b)&mask and XORing t back
        // into both words.
        int k = lsbf(in,ofs+i);
        int l = lsbf(in,ofs+i+4);
        int t;

        //:: permute
        t = ((l>>>4)^k)&0x0f0f0f0f;
        k ^= t;
        l ^= t<<4;
        t = ((k<<18)^k)&0xcccc0000;
        k ^= t^(t>>>18);
        t = ((l<<18)^l)&0xcccc0000;
        l ^= t^(t>>>18);
        t = ((l>>>1)^k)&0x55555555;
        k ^= t;
        l ^= t<<1;
        t = ((k>>>8)^l)&0x00ff00ff;
        l ^= t;
        k ^= t<<8;
        t = ((l>>>1)^k)&0x55555555;
        k ^= t;
        l ^= t<<1;

        // The permuted words are split into two 28-bit halves: d is assembled from bytes of l plus
        // four bits of k, and c is the low 28 bits of k.
        int d = (l<<16)&0x00ff0000 |
                 l     &0x0000ff00 |
                (l>>16)&0x000000ff |
                (k>>4) &0x0f000000;
        int c = k&0x0fffffff;

        //:: calculate
        int ki = 0;
        do
        {
          // The rotation for each round comes from bit ki of 0x7efc: a clear bit gives 1 and a set
          // bit gives 2. Round 0 rotates by 1 and round 2 by 2, and the sixteen amounts total 28,
          // a full turn of each half.
          int zb = ((0x7efc>>ki)&1)==1 ? 2 : 1;

          // Rotates the 28-bit half by zb positions toward bit 0, with the low bits wrapping
          // around to the top.
          c = ((c>>>zb)|(c<<(28-zb)))&0x0fffffff;

          // Four lookups, one in each of PC blocks 0 to 3, each indexed by six bits gathered from
          // c; their OR is the part of the round key drawn from c.
          int zk = pc[         c      &0x003f] |
                   pc[0x040 | (c>> 6)&0x0003 |
                              (c>> 7)&0x003c] |
                   pc[0x080 | (c>>13)&0x000f |
                              (c>>14)&0x0030] |
                   pc[0x0c0 | (c>>20)&0x0001 |
                              (c>>21)&0x0006 |
                              (c>>22)&0x0038];

          d = ((d>>>zb)|(d<<(28-zb)))&0x0fffffff;

          // The same for d, using PC blocks 4 to 7.
          int xk = pc[0x100 |  d     &0x003f] |
                   pc[0x140 | (d>> 7)&0x0003 |
                              (d>> 8)&0x003c] |
                   pc[0x180 | (d>>15)&0x003f] |
                   pc[0x1c0 | (d>>21)&0x000f |
                              (d>>22)&0x0030];

          // Encryption stores round ki of segment i at i*4 + ki*2. Decryption mirrors both the
          // segment position and the round order, so with one 8-byte key round 0 lands at 30 and
          // round 15 at 0. forward also flips after each segment, so consecutive segments
          // alternate direction.
          int o = (mode?i:(len-i-8))*4 + (forward?ki:(15-ki))*2;
          // Each round's two ints interleave the low and high 16-bit halves of zk and xk. The
          // second is rotated left by 4, which helper3 undoes with a right rotation by 4 when it
          // uses that entry.
          x[o] = (xk<<16) | (zk&0x0000ffff);
          int i2 = (zk>>>16) | (xk&0xffff0000);
          x[o+1] = (i2<<4) | (i2>>>28);
        } while (++ki < 16);
        forward = !forward;
        i += 8;
      } while (i < len);
      return x;
    }

    // encrypts (mode true) or decrypts 8-byte blocks, chaining through ivIn
    // when one is given
    final void helper3(boolean mode, int[] key,
             byte[] ivIn,
             byte[] in, int inOfs, int inLen,
             byte[] out, int outOfs)
    {
      int[]     sp0=SP0,
                sp1=SP1;
      int[]     ks=key;

      int       i1=0,i2=0,
                mb=0,mc=0,
                keyLen=ks.length;

      // With an iv, the chain value is loaded from it; without one, each block is handled on its
      // own.
      if (ivIn!=null)
      {
        i1=lsbf(ivIn,0);
        i2=lsbf(ivIn,4);
      }

      // Each pass reads a full 8 bytes, so inLen must be a multiple of 8.
      int end = inLen+inOfs;

      while (inOfs<end)
      {
        int k=lsbf(in, inOfs);
        int l=lsbf(in, inOfs+4);
        inOfs+=8;
        if (ivIn!=null)
        {
          // Encryption XORs the plaintext with the previous ciphertext before enciphering.
          // Decryption saves the incoming ciphertext in mb and mc so that it can become the next
          // chain value.
          if (mode)
          {
            k^=i1;
            l^=i2;
          }
          else
          {
            mb=k;
            mc=l;
          }
        }

        // One pass per 32 schedule entries. An 8-byte key gives one pass and a 24-byte schedule
        // from helper2 gives three, each with its own initial and final permutation.
        int limit = 32;
        do
        {
          int t;

          // initial permutation
          t=((l>>>4)^k)&0x0f0f0f0f;
          k^=t;
          l^=t<<4;
          t=((k>>>16)^l)&0x0000ffff;
          l^=t;
          k^=t<<16;
          t=((l>>>2)^k)&0x33333333;
          k^=t;
          l^=t<<2;
          t=((k>>>8)^l)&0x00ff00ff;
          l^=t;
          k^=t<<8;
          t=((l>>>1)^k)&0x55555555;
          k^=t;
          l^=t<<1;

          // Both halves are rotated left by one before the rounds and rotated back at the start of
          // the final permutation below.
          int left  = (l<<1)|(l>>>31);
          int right = (k<<1)|(k>>>31);

          // Each iteration applies two half-rounds using four schedule entries, so eight
          // iterations cover 16 rounds.
          int ki = limit-32;
          do
          {
            int u  = right^ks[ki+1];
            // The forced bits choose which 64-entry region of a table each lookup hits. a&0x7f
            // with 0x40 forced lands in 64 to 127 and b&0x3f in 0 to 63, while the second-byte
            // lookups land in 192 to 255 and 128 to 191.
            int a  = (u>>>4)|(u<<28)|0xc040c040;
            int b  = (right^ks[ki])|0x80008000;
            left ^= sp0[a&0x7f] | sp0[(a>>>8)&0xff] |
                    sp1[(a>>>16)&0x7f] | sp1[a>>>24] |
                    sp0[b&0x3f] | sp0[(b>>>8)&0xbf] |
                    sp1[(b>>>16)&0x3f] | sp1[(b>>>24)&0xbf];

            u  = left^ks[ki+3];
            a  = (u>>>4)|(u<<28)|0xc040c040;
            b  = (left^ks[ki+2])|0x80008000;
            right ^= sp0[a&0x7f] | sp0[(a>>>8)&0xff] |
                     sp1[(a>>>16)&0x7f] | sp1[a>>>24] |
                     sp0[b&0x3f] | sp0[(b>>>8)&0xbf] |
                     sp1[(b>>>16)&0x3f] | sp1[(b>>>24)&0xbf];
            ki+=4;
          } while (ki<limit);

          // final permutation
          k = (left>>>1)|(left<<31);
          l = (right>>>1)|(right<<31);
          t=((l>>>1)^k)&0x55555555;
          k^=t;
          l^=t<<1;
          t=((k>>>8)^l)&0x00ff00ff;
          l^=t;
          k^=t<<8;
          t=((l>>>2)^k)&0x33333333;
          k^=t;
          l^=t<<2;
          t=((k>>>16)^l)&0x0000ffff;
          l^=t;
          k^=t<<16;
          t=((l>>>4)^k)&0x0f0f0f0f;
          k^=t;
          l^=t<<4;

          limit+=32;
        } while (limit<=keyLen);

        // Afterwards the chain advances. Encryption chains on the new ciphertext; decryption XORs
        // the previous chain value into its output and moves on to the saved ciphertext.
        if (ivIn!=null)
        {
          if (mode)
          {
            i1=k;
            i2=l;
          }
          else
          {
            k^=i1;
            l^=i2;
            i1=mb;
            i2=mc;
          }
        }

        // With out null nothing is written, but the chain still advances.
        if (out!=null)
        {
          lsbf(k,out,outOfs+0,4);
          lsbf(l,out,outOfs+4,4);

          outOfs+=8;
        }

      }

      // The final chain value is written back into ivIn, so the caller's iv array is changed by
      // the call.
      if (ivIn!=null)
      {
        lsbf(i1,ivIn,0,4);
        lsbf(i2,ivIn,4,4);
      }
    }

    private final void lsbf(int in, byte[] out, int ofs, int len)
    {
      for (int ofst = 0; ;ofst++)
      {
        // Writes the low byte first; for example, 0x11223344 with len 4 gives the bytes 44 33 22
        // 11.
        out[ofs + ofst]=(byte)(in>>>(8*ofst));

        if (ofst + 1 >= len)
        {
          return;
        }
      }
    }

    private final int lsbf(byte[] in, int ofs)
    {
      // Reads four bytes with the first as least significant, the inverse of the writer above.
      return  ((in[ofs+0]&0xff)       ) |
              ((in[ofs+1]&0xff)<<8  ) |
              ((in[ofs+2]&0xff)<<16 ) |
              ((in[ofs+3]&0xff)<<24 );
    }

    private final int lsbf(byte[] in, int ofs, int len)
    {
      int o = 0;
      int i = 0;
      do
      {
        o |= (in[ofs + i] & 0xff) << (8 * i);
      } while (++i < len);
      return o;
    }

    private final void msbf(int in, byte[] out, int ofs, int len)
    {
      do
      {
        len--;
        out[ofs++]=(byte)(in>>>len*8);
      } while (len>0);
    }

    private final void msbf(long in, byte[] out, int ofs, int len)
    {
      do
      {
        len--;
        out[ofs++]=(byte)(in>>>len*8);
      } while (len>0);
    }

    private final long msbf(byte[] in, int ofs, int len)
    {
      long x = 0;
      do
      {
        long b = in[ofs++] & 0xff;
        len--;
        x |= b<<(len*8);
      } while (len > 0);
      return x;
    }

    private final int rl(int i, int b) { return (i<<b) | (i>>>-b); }
    private final int rr(int i, int b) { return (i>>>b) | (i<<-b); }
  }

}
