/*
 * Wraps one database's connection in a transaction that goes from CREATED to BEGUN and back to
 * CREATED, and that one or more named threads can belong to. A transaction is built from a
 * database plus either an isolation level or properties naming the isolation level and retrieve
 * locking mode. begin() takes a connection from the database, binds it to the calling thread,
 * applies the isolation level and records the thread both in the instance's thread list and in a
 * static map from thread name to transaction. Statement and prepare calls check for BEGUN and
 * membership, then go to the connection RdbConnection reports for the current thread. commit() and
 * abort() close prepared statements, release the connection to its database, drop the member
 * threads from the static map and return to CREATED so begin can run again.
 */
package com.syrerio.das.ordb;

import com.ibm.logging.IGate;
import com.syrerio.das.common.DASisLoggable;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

public class RdbTransaction 
{
	private static final String COPYRIGHT  =
        "Licensed Materials - Property of Acme Software\n" +
	"(C)Copyright by Acme Software, an Acme Holdings Company 1999.\n" +
	"All Rights Reserved.\n" +
	"US Government Users Restricted Rights - Use, duplication \n" +
	"or disclosure restricted by GSA ADP Schedule Contract with Acme Holdings.";

	private static final String CLASS_NAME = "RdbTransaction";

	public static final String RDB_TRANSACTION_NONE =
			"TRANSACTION_NONE";
	public static final String RDB_TRANSACTION_READ_UNCOMMITTED =
			"TRANSACTION_READ_UNCOMMITTED";
	public static final String RDB_TRANSACTION_READ_COMMITTED =
			"TRANSACTION_READ_COMMITTED";
	public static final String RDB_TRANSACTION_REPEATABLE_READ =
			"TRANSACTION_REPEATABLE_READ";
	public static final String RDB_TRANSACTION_SERIALIZABLE =
			"TRANSACTION_SERIALIZABLE";
	public static final String RDB_TRANSACTION_SHARED_RETRIEVE =
			"TRANSACTION_SHARED_RETRIEVE";
	public static final String RDB_TRANSACTION_EXCLUSIVE_RETRIEVE =
			"TRANSACTION_EXCLUSIVE_RETRIEVE";
	public static final String RDB_ISOLATION_LEVEL = "RDBIsolationLevel";
	public static final String RDB_RETRIEVAL_LOCKING_MODE =
			"RDBRetrievalLockingMode";
	public static final String RDB_TRANSACTION_MODE = "RDBTransactionMode";

	public static final int RDB_TRANSACTION_SHARED_RETRIEVE_VAL = 1001;
	public static final int RDB_TRANSACTION_EXCLUSIVE_RETRIEVE_VAL = 1002;

	public static final int RDB_MAX_OPEN_STATEMENTS = 100;

	static public int CREATED = 0;
	static public int BEGUN = 1;
	static public int COMMITTING = 2;
	static public int ABORTING = 3;

	/**
	 * Shared by every instance: maps a thread name to the transaction that thread has begun or
	 * joined, so a thread name maps to at most one transaction at a time. It is read by current()
	 * and updated by begin, join, leave, commit and abort.
	 */
	private static Hashtable threadToTrans_ = new Hashtable();

	/**
	 * Holds CREATED before begin and after commit or abort, BEGUN while work is allowed, and
	 * COMMITTING or ABORTING only during those calls. If a commit step throws, the state stays
	 * COMMITTING.
	 */
	private int status_;
	private String transName_ = null;
	/**
	 * Names of the threads that began or joined this transaction. Most operations check the
	 * caller's name against this list before touching a connection.
	 */
	private Vector myThreads_ = new Vector();
	/**
	 * Maps each participating database to the connection assigned to it by begin. It is filled by
	 * begin and cleared by commit and abort, so it is empty whenever the state is CREATED.
	 */
	private Hashtable conns_ = new Hashtable();
	/**
	 * Has length one and is filled only by the constructors, so every loop over it runs exactly
	 * once, for the constructor's database.
	 */
	private RdbDatabase databases_[] = new RdbDatabase[1];
	/**
	 * Level used by the begin overloads that take no level, fixed at construction.
	 */
	private int ctorIsolationLevel_;
	/**
	 * Level actually applied to the connection by the latest begin. It stays 0 until the first
	 * begin, so getTransactionIsolation returns 0 before that.
	 */
	private int isolationLevel_;
	/**
	 * Holds RDB_TRANSACTION_SHARED_RETRIEVE_VAL or RDB_TRANSACTION_EXCLUSIVE_RETRIEVE_VAL when set
	 * from a constructor, but setRetrieveLockingMode stores any int.
	 */
	private int lockingMode_;

	private static int PROBE001 = 01;
	private static int PROBE002 = 02;
	private static int PROBE003 = 03;
	private static int PROBE004 = 04;
	private static int PROBE005 = 05;
	private static int PROBE006 = 06;
	private static int PROBE007 = 07;
	private static int PROBE008 = 8;
	private static int PROBE009 = 9;
	private static int PROBE010 = 10;
	private static int PROBE011 = 11;
	private static int PROBE013 = 13;
	private static int PROBE012 = 12;
	private static int PROBE014 = 14;
	private static int PROBE015 = 15;
	private static int PROBE016 = 16;
	private static int PROBE017 = 17;
	/**
	 * Count of open user statements, despite the name. It is set to 0 by begin and by commit and
	 * moved by the package-level increment and decrement methods.
	 */
	private int incrementPstmtCount_ = 0;

	/**
	 * Defaults to read-committed isolation; the locking mode becomes shared retrieve in the
	 * delegated constructor.
	 */
	public RdbTransaction(RdbDatabase database)
	{
		this(database, Connection.TRANSACTION_READ_COMMITTED);
	}

	public RdbTransaction(RdbDatabase database, int isolationLevel)
	{
		// The tracing test is done once, so the entry and exit trace calls are both made or both
		// skipped, even if logging settings change during the call.
		boolean b = ((IGate) RdbRASServices.RdbTracer).isLogging()
					&& DASisLoggable.isLoggable(
	                    RdbRASServices.RdbTracer, 18816L);
			if (b)  RdbRASServices.RdbTracer
					.entry(2048L,
						   RdbTransaction.CLASS_NAME,
				           "RdbTransaction");
		
		status_ = CREATED;
		databases_[0] = database;


		ctorIsolationLevel_ = isolationLevel;
		// Shared retrieve is the default locking mode; change it later with
		// setRetrieveLockingMode.
		lockingMode_ = RDB_TRANSACTION_SHARED_RETRIEVE_VAL;
		if (b) RdbRASServices.RdbTracer
				.exit(2048L,
					  RdbTransaction.CLASS_NAME,
			          "RdbTransaction");

	}

	/**
	 * Reads the isolation level and locking mode from the RDB_ISOLATION_LEVEL and
	 * RDB_RETRIEVAL_LOCKING_MODE keys. A missing key falls back to read committed and shared
	 * retrieve.
	 */
	public RdbTransaction(RdbDatabase database, Properties props)
	{
		boolean b = ((IGate) RdbRASServices.RdbTracer).isLogging()
					&& DASisLoggable.isLoggable(
	                    RdbRASServices.RdbTracer, 18816L);
			if (b)  RdbRASServices.RdbTracer
					.entry(2048L,
						   RdbTransaction.CLASS_NAME,
				           "RdbTransaction");
		
		String propVal;
		propVal = props.getProperty(RdbTransaction.RDB_ISOLATION_LEVEL);
		if (propVal!=null)
		{
			// Matching ignores case. For example, "serializable" becomes "SERIALIZABLE", equals
			// RDB_TRANSACTION_SERIALIZABLE, and gives Connection.TRANSACTION_SERIALIZABLE.
			propVal = propVal.toUpperCase();
			// A present but unrecognised value matches no branch, so the field keeps its default
			// of 0, the same value as Connection.TRANSACTION_NONE.
			if (propVal.equals(RDB_TRANSACTION_READ_UNCOMMITTED))
				ctorIsolationLevel_ = Connection.TRANSACTION_READ_UNCOMMITTED;
			else if (propVal.equals(RDB_TRANSACTION_READ_COMMITTED))
				ctorIsolationLevel_ = Connection.TRANSACTION_READ_COMMITTED;
			else if (propVal.equals(RDB_TRANSACTION_REPEATABLE_READ))
				ctorIsolationLevel_ = Connection.TRANSACTION_REPEATABLE_READ;
			else if (propVal.equals(RDB_TRANSACTION_SERIALIZABLE))
				ctorIsolationLevel_ = Connection.TRANSACTION_SERIALIZABLE;
			else if (propVal.equals(RDB_TRANSACTION_NONE))
				ctorIsolationLevel_ = Connection.TRANSACTION_NONE;
		}
		else
			ctorIsolationLevel_ = Connection.TRANSACTION_READ_COMMITTED;


		propVal = props.getProperty(RDB_RETRIEVAL_LOCKING_MODE);
		if (propVal!=null)
		{
			// As with the isolation level, an unrecognised mode matches no branch and leaves
			// lockingMode_ at 0, which is neither of the two _VAL constants.
			propVal = propVal.toUpperCase();
			if (propVal.equals(RDB_TRANSACTION_SHARED_RETRIEVE))
				lockingMode_ = RDB_TRANSACTION_SHARED_RETRIEVE_VAL;
			else if (propVal.equals(RDB_TRANSACTION_EXCLUSIVE_RETRIEVE))
				lockingMode_ = RDB_TRANSACTION_EXCLUSIVE_RETRIEVE_VAL;
		}
		else
			lockingMode_ = RDB_TRANSACTION_SHARED_RETRIEVE_VAL;

		status_ = CREATED;
		databases_[0] = database;
		if (b) RdbRASServices.RdbTracer
				.exit(2048L,
					  RdbTransaction.CLASS_NAME,
			          "RdbTransaction");

	}

	/**
	 * Rollback a transaction for only this thread
	 */
	public synchronized void abort()
	{
		abort(true);
	}

	/**
	 * Rollback a transaction for this thread only or for all threads
	 */
	synchronized void abort(boolean thisThreadOnly)
	{
		// With thisThreadOnly true the caller must be a member thread; with false, any thread can
		// roll back the whole transaction. Outside BEGUN, or for a non-member, only a message is
		// printed and nothing is thrown, unlike commit.
		boolean b = ((IGate) RdbRASServices.RdbTracer).isLogging()
					&& DASisLoggable.isLoggable(
	                    RdbRASServices.RdbTracer, 16768L);
			if (b) RdbRASServices.RdbTracer
				.entry(16384L,
					   RdbTransaction.CLASS_NAME,
		               "abort");
		
		if (status_ == BEGUN)
		{
			RdbDebugio.output
				(RdbDebugio.TRANS,
				 "   aborting transaction " + transName_);

			if (myThreads_.contains(Thread.currentThread().getName())
				|| !thisThreadOnly)
			{
				// ABORTING is what releaseConnection receives, so the database can tell a rollback
				// from a commit.
				status_ = ABORTING;
				RdbConnection c;
				for(int i= 0; i<databases_.length; i++)
				{
					// The connection comes from conns_, filled by begin, not from the caller's
					// thread binding, so a rollback requested by any thread reaches the
					// transaction's own connection.
					c = (RdbConnection)conns_.get(databases_[i]);
					// A failed close still rolls back, and the connection is released either way.
					try
					{
						try
						{
							c.closePreparedStatement();
						}
						finally
						{
							try
							{
								c.abort();
							}
							finally
							{
								databases_[i].releaseConnection(this, c, status_);
							}
						}
					}
					catch (RdbErrorException e)
					{
						// An RdbErrorException from any of the three steps is printed and the loop
						// goes on, so the cleanup below still runs and the transaction ends in
						// CREATED.
						System.out.println(e);
					}
				}
				// Every member thread is removed from the shared map, not only the caller, so
				// current() returns null for all of them afterwards.
				conns_.clear();
				for(Enumeration e=myThreads_.elements();e.hasMoreElements();)
				{
					threadToTrans_.remove((String)e.nextElement());
				}
				myThreads_.removeAllElements();
				// Going back to CREATED lets begin() run again on this same object.
				status_ = CREATED;
			}
			else
			{
				System.out.println (" Method: RdbTransaction.abort "
					+ " ProbePoint: " + PROBE005 + " "
					+ "RDB117 " + "This thread is not part of a "
					+ "transaction");
				System.out.println ("Write this error message to RAS log");
			}
		}
		else
		{
			System.out.println (" Method: RdbTransaction.abort "
				+ " ProbePoint: " + PROBE006  + " "
				+ "RDB120 " + "Abort was not done because the "
				+ "transaction is in an incorrect state - "
				+ stateStr(status_));
			System.out.println ("Write this error message to RAS log");
		}
		if (b) RdbRASServices.RdbTracer
					.exit(16384L,
						  RdbTransaction.CLASS_NAME,
			  	          "abort");
		
	}

	/**
	 *  Start the transaction
	 */
	public synchronized void begin() throws RdbErrorException
	{
		// Uses the level given at construction, not the level of any earlier begin.
		this.begin(databases_[0], ctorIsolationLevel_);
	}

	/**
	 *  Start the transaction
	 */
	public synchronized void begin(int isolationLevel) 
        throws RdbErrorException
	{
		this.begin(databases_[0], isolationLevel);
	}

	/**
	 *  Start the transaction on a database
	 */
	public synchronized void begin(RdbDatabase database)
        throws RdbErrorException
	{
		begin(database, ctorIsolationLevel_);
	}

	/**
	 *  Start the transaction on a database
	 */
	public synchronized void begin(RdbDatabase database, int isolationLevel)
	    throws RdbErrorException
	{
		boolean b = ((IGate) RdbRASServices.RdbTracer).isLogging()
					&& DASisLoggable.isLoggable(
	                    RdbRASServices.RdbTracer, 16768L);
			if (b) RdbRASServices.RdbTracer
				.entry(16384L,
					   RdbTransaction.CLASS_NAME,
		               "begin");
		
		// Only CREATED passes this test, since the states are 0 to 3. A second begin without
		// commit or abort throws RDB120 naming the current state.
		if (status_ < BEGUN)
		{
			RdbConnection conn;
			isolationLevel_ = isolationLevel;
			incrementPstmtCount_ = 0;
			for (int i=0; i<databases_.length; i++)
			{
				// The database passed in must be this transaction's own database. A different one
				// throws before any connection is assigned, so nothing needs undoing.
				if (databases_[i] != database)
					throw new RdbErrorException(
						"RDB119 The database indicated on begin() is not "
						+ "participating in this transaction",
						"RdbTransaction.begin()",
						PROBE001);
				// The connection is taken from the database, bound to the calling thread so
				// getRdbConnectionForThisThread finds it later, stored in conns_ for commit and
				// abort, and then given the isolation level.
				conn = databases_[i].assignConnection(this);
				conn.assignThread();
				conns_.put(databases_[i], conn);
				conn.setTransactionIsolation(isolationLevel_);
			}
			// Membership is keyed by thread name, and the map entry is what current() looks up.
			String threadName = Thread.currentThread().getName();
			myThreads_.addElement(threadName);
			threadToTrans_.put(threadName, this);
			// The state changes only after every connection is set up, so a failure above leaves
			// the transaction in CREATED.
			status_ = BEGUN;
            if (RdbDebugio.getDebug() || RdbDebugio.getDebugTrans())
			{
				String sIsoLvl = null;
				if (isolationLevel_==Connection.TRANSACTION_READ_UNCOMMITTED)
					sIsoLvl = "read uncommitted";
				else if (isolationLevel_ == Connection.TRANSACTION_READ_COMMITTED)
					sIsoLvl = "read committed";
				else if (isolationLevel_ == Connection.TRANSACTION_REPEATABLE_READ)
					sIsoLvl = "repeatable read";
				else if (isolationLevel_ == Connection.TRANSACTION_SERIALIZABLE)
					sIsoLvl = "serializable";
				else
					sIsoLvl = "read committed";
 			}

			// Logs the applied isolation level as an Integer when level 1024 tracing is on.
			if (((IGate) RdbRASServices.RdbTracer).isLogging()
						&& DASisLoggable.isLoggable(
		                    RdbRASServices.RdbTracer, 1024L))
				RdbRASServices.RdbTracer
					.text(1024L,
						  RdbTransaction.CLASS_NAME,
				  	      "begin",
				  	      "Isolation Level: ",
				  	      new Integer(isolationLevel_));
		}
		else
			throw new RdbErrorException(
				"RDB120 " + "Begin was not done because the transaction '"
				+ transName_
                + "' is in an incorrect state - "
				+ stateStr(status_),
				"RdbTransaction.begin",
				PROBE002);
		if (b) RdbRASServices.RdbTracer
					.exit(16384L,
						  RdbTransaction.CLASS_NAME,
			  	          "begin");
		
		return;
	}

	/**
	 * Not synchronized, so another thread can call it while a synchronized method such as commit
	 * holds this object's lock. It calls cancel on every connection in conns_ and does nothing
	 * when conns_ is empty, as in CREATED.
	 */
	public void cancel()
		throws RdbErrorException
	{
		boolean b = ((IGate) RdbRASServices.RdbTracer).isLogging()
					&& DASisLoggable.isLoggable(
		                    RdbRASServices.RdbTracer, 16768L);
			if (b) RdbRASServices.RdbTracer
				.entry(16384L,
					   RdbTransaction.CLASS_NAME,
		               "cancel");
		
		for(Enumeration e=conns_.elements();e.hasMoreElements();)
		{
			RdbConnection conn = (RdbConnection)e.nextElement();
			RdbDebugio.output
				(RdbDebugio.TRANS,
				 "   cancelling transaction " + transName_);
			conn.cancel();
		}
		if (b) RdbRASServices.RdbTracer
					.exit(16384L,
					      RdbTransaction.CLASS_NAME,
			  	          "cancel");

	}

	/**
	 * Both close callbacks only lower the open-statement count. The statement argument is not
	 * used.
	 */
	void closeUserPreparedStatement(RdbPreparedStatement user)
	{
		decrementPstmtCount();
	}

	void closeUserStatement(RdbStatement user)
	{
		decrementPstmtCount();
	}

	public synchronized void commit()
	   throws RdbErrorException
	{
		boolean b = ((IGate) RdbRASServices.RdbTracer).isLogging()
					&& DASisLoggable.isLoggable(
		                    RdbRASServices.RdbTracer, 16768L);
			if (b) RdbRASServices.RdbTracer
				.entry(16384L,
					   RdbTransaction.CLASS_NAME,
		               "commit");
		
		// Commit needs BEGUN and a calling thread that is a member; otherwise it throws RDB120 or
		// RDB117 and changes no state.
		if (status_ == BEGUN)
		{
			String threadName = Thread.currentThread().getName();
			if (myThreads_.contains(threadName))
			{
				status_ = COMMITTING;
				// Commits through the connection RdbConnection reports for the calling thread. If
				// this or a later step throws, the state stays COMMITTING, conns_ and the thread
				// maps are not cleared, and begin, commit and abort will all refuse to run.
				RdbConnection.getRdbConnectionForThisThread().commit();
				RdbConnection conn;
				for(int i= 0; i<databases_.length; i++)
				{
					conn = (RdbConnection)conns_.get(databases_[i]);
					conn.closePreparedStatement();
					// Passes COMMITTING so the database knows the connection is being released
					// after a commit.
					databases_[i].releaseConnection(this, conn, status_);
				}
				// The open-statement count is reset here, while abort leaves it unchanged until
				// the next begin.
				incrementPstmtCount_ = 0;
				conns_.clear();
				for(Enumeration e=myThreads_.elements();e.hasMoreElements();)
				{
					threadToTrans_.remove((String)e.nextElement());
				}
				myThreads_.removeAllElements();
				// Back to CREATED, so the object can be begun again.
				status_ = CREATED;
				if (b) RdbRASServices.RdbTracer
					.exit(16384L,
						  RdbTransaction.CLASS_NAME,
			  	          "commit");
				
				return;
			}
			else
				throw new RdbErrorException
					("RDB117 This thread is not part of a transaction",
					"RdbTransaction.commit",
					PROBE003);
		}
		else
			throw new RdbErrorException(
                "RDB120 " + "Commit was not done because the transaction is "
                + "in an incorrect state - "
				+ stateStr(status_),
				"RdbTransaction.commit",
				PROBE004);

	}

	public synchronized RdbStatement createStatement()
		throws RdbErrorException,
			RdbRecoverableException.ERdbRetryTransaction,
			RdbRecoverableException.ERdbOperationCancelled
	{
		boolean b = ((IGate) RdbRASServices.RdbTracer).isLogging()
					&& DASisLoggable.isLoggable(
		                    RdbRASServices.RdbTracer, 16768L);
			if (b) RdbRASServices.RdbTracer
				.entry(16384L,
					   RdbTransaction.CLASS_NAME,
		               "createStatement");
		
		RdbStatement stmt = null;
		// Same checks as commit. The statement is created on the calling thread's connection with
		// this transaction as its owner.
		if (status_ == BEGUN)
		{
			String threadName = Thread.currentThread().getName();
			if (myThreads_.contains(threadName))
			{
				stmt = RdbConnection.getRdbConnectionForThisThread().createUserStatement(this);
				if (b) RdbRASServices.RdbTracer
					.exit(16384L,
						  RdbTransaction.CLASS_NAME,
			  	          "createStatement");
				
				return stmt;
			}
			else
				throw new RdbErrorException
					("RDB117 This thread is not part of a transaction",
					"RdbTransaction.createStatement",
					PROBE012);
		}
		else
			throw new RdbErrorException(
                "RDB120 " + "createStatement was not done because the "
                + "transaction is in an incorrect state - "
				+ stateStr(status_),
				"RdbTransaction.createStatement",
				PROBE013);

	}

	/**
	 *  Get current transaction
	 *
	 *  NOTE: Each thread may have 0 or 1 transaction.  Only that thread can
	 *  get its transaction.
	 */
	public static RdbTransaction current()
	{
		// Lookup is by thread name in the shared map. It returns null for a thread that has not
		// begun or joined a transaction, or whose transaction has ended.
		String threadName = Thread.currentThread().getName();
		return (RdbTransaction)(threadToTrans_.get(threadName));
	}

	/**
	 * Can drop below zero if more statements are closed than were counted.
	 */
	int decrementPstmtCount()
	{
		incrementPstmtCount_--;
		return incrementPstmtCount_;
	}

	/**
	 * get transaction name
	 */
	public String getName()
	{
		return transName_;
	}

	PreparedStatement getPreparedStatement
		(String sql, int databaseIndex)
		throws RdbErrorException,
			RdbRecoverableException.ERdbOperationCancelled,
			RdbRecoverableException.ERdbRetryTransaction
	{
		// Unlike createStatement, these two getters print a message and return null instead of
		// throwing. The databaseIndex argument plays no part in choosing the connection.
		if (status_ == BEGUN)
		{
			String threadName = Thread.currentThread().getName();
			if (myThreads_.contains(threadName))
			{
				return RdbConnection.getRdbConnectionForThisThread().
						getPreparedStatement(sql);
			}
			else
				System.out.println
					("RdbTransaction.getPreparedStatement - "
					+ "this thread hasn't begun or joined this transaction.");
		}
		else
			System.out.println
				("RdbTransaction.getPreparedStatement - "
				+ "this transaction has not been started.");

		return null;
	}

	int getPstmtCount()
	{
		return incrementPstmtCount_;
	}

	/**
	 * get the locking mode for transaction.
	 */
	public int getRetrieveLockingMode()
	{
		return lockingMode_;
	}

	public Statement getStatement()
		throws RdbErrorException
	{
		if (status_ == BEGUN)
		{
			String threadName = Thread.currentThread().getName();
			if (myThreads_.contains(threadName))
			{
				// Returns the JDBC Statement held by the calling thread's connection.
				return RdbConnection.getRdbConnectionForThisThread().getStmt();
			}
			else
				System.out.println
					("RdbTransaction.getStatement - "
					+ "this thread hasn't begun or joined this transaction.");
		}
		else
			System.out.println
				("RdbTransaction.getStatement - "
				+ "this transaction has not been started.");

		return null;
	}

	/**
	 * Get transaction status
	 */
	public int getStatus()
	{
		return status_;
	}

	/**
	 * Get transaction isolation level
	 */
	public int getTransactionIsolation()
	{
		return isolationLevel_;
	}

	/**
	 * Adds one to the open-statement count and returns the new value, which commit and begin reset
	 * to 0.
	 */
	int incrementPstmtCount()
	{
		incrementPstmtCount_++;
		return incrementPstmtCount_;
	}

	/**
	 *  Join a transaction
	 */
	private synchronized void join()
	   throws RdbErrorException
	{
		// Joins on the transaction's only database.
		join(databases_[0]);
	}

	/**
	 *  Join a transaction on a database
	 */
	private synchronized void join(RdbDatabase database)
	    throws RdbErrorException
	{
		if (status_ == BEGUN)
		{
			RdbDebugio.output
				(RdbDebugio.TRANS,
				 "********************************************Joining "
				 + transName_);
			String threadName = Thread.currentThread().getName();
			// A thread that is already a member is left as it is, so joining twice does nothing.
			if (!myThreads_.contains(threadName))
			{
				// The thread first leaves any other transaction, so the shared map keeps at most
				// one transaction per thread name.
				RdbTransaction t = (RdbTransaction)threadToTrans_.get(threadName);
				if (t!=null)
					t.leave();
				// Binds the calling thread to the connection this transaction already holds for
				// the database, so later per-thread lookups reach this transaction. The database
				// must already be in conns_ from begin.
				RdbConnection conn = (RdbConnection)conns_.get(database);
				conn.assignThread();
				myThreads_.addElement(threadName);
				threadToTrans_.put(threadName, this);
			}
		}
		else
			throw new RdbErrorException(
                "The transaction is in an incorrect state for this "
                + "operation - " + stateStr(status_),
				"RdbTransaction.join",
				PROBE007);
		return;
	}

	/**
	 *  Ensure that a database is part of the transaction
	 */
	synchronized void joinDb(RdbDatabase database)
		throws RdbErrorException
	{

		// Switches the calling thread's connection binding to this transaction's connection for
		// the database, without changing thread membership.
		if (status_ == BEGUN)
		{
			RdbConnection conn = (RdbConnection)conns_.get(database);
			if (conn==null)
				throw new RdbErrorException("The database is not participating "
                    + "in this transaction",
					"RdbTransaction.joinDb()",
					PROBE008);

			// Any connection bound to this thread is released first, so the thread ends up bound
			// to only the new one.
			RdbConnection myCurrentConn =
				RdbConnection.getRdbConnectionForThisThread();
			if (myCurrentConn != null)
				myCurrentConn.releaseThread();

			conn.assignThread();
		}
		else
			throw new RdbErrorException(
                "The transaction is in an incorrect state for this "
                + "operation - " + stateStr(status_),
				"RdbTransaction.joinDb",
				PROBE009);
		return;
	}

	/**
	 *  Leave a transaction
	 */
	private synchronized void leave()
		throws RdbErrorException
	{
		// A non-member thread passes through without error; only the debug message is written.
		if (status_ == BEGUN)
		{
			String threadName = Thread.currentThread().getName();
			if (myThreads_.contains(threadName))
			{
				RdbConnection myCurrentConn =
					RdbConnection.getRdbConnectionForThisThread();
				// Releases the thread's binding before removing it from both membership records.
				myCurrentConn.releaseThread();
				myThreads_.removeElement(threadName);
				threadToTrans_.remove(threadName);
			}
			RdbDebugio.output
				(RdbDebugio.TRANS,
				 "********************************************Leaving "
				 + transName_);
		}
		else
			throw new RdbErrorException(
                "The transaction is in an incorrect state for this "
                + "operation - " + stateStr(status_),
				"RdbTransaction.leave",
				PROBE007);
		return;
	}

	/**
	 *  Ensure that a database is no longer part of the transaction
	 */
	synchronized void leaveDb(RdbDatabase database)
		throws RdbErrorException
	{
		RdbConnection conn;

		// Undoes joinDb's binding for the database but leaves the thread in myThreads_ and in the
		// shared map.
		if (status_ == BEGUN)
		{
			conn = (RdbConnection)conns_.get(database);
			if (conn!=null)
				conn.releaseThread();
			else
				throw new RdbErrorException("The database is not participating "
                    + "in this transaction",
					"RdbTransaction.leaveDb()",
					PROBE010);
		}
		else
			throw new RdbErrorException(
                "The transaction is in an incorrect state for this "
                + "operation - " + stateStr(status_),
				"RdbTransaction.joinDb",
				PROBE011);
		return;
	}

	public synchronized RdbPreparedStatement prepareStatement(
		RdbAttributeBinder binder, String sql)
			throws RdbErrorException,
				RdbRecoverableException.ERdbRetryTransaction,
				RdbRecoverableException.ERdbOperationCancelled
	{
		boolean b = ((IGate) RdbRASServices.RdbTracer).isLogging()
					&& DASisLoggable.isLoggable(
	                    RdbRASServices.RdbTracer, 16768L);
			if (b) RdbRASServices.RdbTracer
				.entry(16384L,
					   RdbTransaction.CLASS_NAME,
		               "prepareStatement");
		
		RdbPreparedStatement pstmt = null;
		// Same BEGUN and membership checks as createStatement. The binder is passed to the calling
		// thread's connection along with the SQL.
		if (status_ == BEGUN)
		{
			String threadName = Thread.currentThread().getName();
			if (myThreads_.contains(threadName))
			{
				pstmt = RdbConnection.getRdbConnectionForThisThread().
					createUserPreparedStatement(this, sql, binder);
				if (b) RdbRASServices.RdbTracer
					.exit(16384L,
						  RdbTransaction.CLASS_NAME,
			  	          "prepareStatement");
				
				return pstmt;
			}
			else
				throw new RdbErrorException
					("RDB117 This thread is not part of a transaction",
					"RdbTransaction.prepareStatement",
					PROBE016);
		}
		else
			throw new RdbErrorException(
                "RDB120 " + "createStatement was not done because the "
                + "transaction is in an incorrect state - "
				+ stateStr(status_),
				"RdbTransaction.prepareStatement",
				PROBE017);

	}

	public synchronized RdbPreparedStatement prepareStatement(String sql)
		throws RdbErrorException,
			RdbRecoverableException.ERdbRetryTransaction,
			RdbRecoverableException.ERdbOperationCancelled
	{
		boolean b = ((IGate) RdbRASServices.RdbTracer).isLogging()
					&& DASisLoggable.isLoggable(
	                    RdbRASServices.RdbTracer, 16768L);
			if (b) RdbRASServices.RdbTracer
				.entry(16384L,
					   RdbTransaction.CLASS_NAME,
		               "prepareStatement");
		
		RdbPreparedStatement pstmt = null;
		if (status_ == BEGUN)
		{
			String threadName = Thread.currentThread().getName();
			if (myThreads_.contains(threadName))
			{
				// Like the binder overload, but passes a null binder.
				pstmt = RdbConnection.getRdbConnectionForThisThread().
					createUserPreparedStatement(this, sql, null);
				if (b) RdbRASServices.RdbTracer
					.exit(16384L,
						  RdbTransaction.CLASS_NAME,
			  	          "prepareStatement");
				
				return pstmt;
			}
			else
				throw new RdbErrorException
					("RDB117 This thread is not part of a transaction",
					"RdbTransaction.prepareStatement",
					PROBE014);
		}
		else
			throw new RdbErrorException(
                "RDB120 " + "createStatement was not done because the "
                + "transaction is in an incorrect state - "
				+ stateStr(status_),
				"RdbTransaction.prepareStatement",
				PROBE015);

	}

	/**
	 * Set transaction name
	 */
	public void setName(String name)
	{
		// The name is used only in debug output and error messages.
		transName_ = name;
	}

	/**
	 * Set the locking mode for transaction.
	 * Default lock mode is shared.
	 */
	public void setRetrieveLockingMode(int mode)
	{
		// The value is stored without checking it, so any int is accepted.
		lockingMode_ = mode;
	}

	private String stateStr(int code)
	{
		// Turns a state number into its name for error messages.
		if (code == CREATED)
			return "CREATED";
		if (code == BEGUN)
			return "BEGUN";
		if (code == COMMITTING)
			return "COMMITTING";
		if (code == ABORTING)
			return "ABORTING";

			// An unknown code gives an empty string, so the message ends after the dash.
			return "";
	}
}
