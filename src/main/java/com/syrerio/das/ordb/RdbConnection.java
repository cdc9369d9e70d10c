package com.syrerio.das.ordb;

import com.ibm.logging.IGate;
import com.syrerio.das.common.DASisLoggable;

import java.lang.reflect.Field;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

/**
 * Wraps one JDBC connection for one or more threads taking part in a transaction. It caches
 * prepared statements per class and type, and tracks which statement is running so another thread
 * can cancel it. All executing methods are synchronized on the instance.
 */
class RdbConnection implements IRdbConstants {
    
    private static final String COPYRIGHT = "Licensed Materials - Property of Acme Widgets\n" + "(C)Copyright by Acme Widgets, an Acme Group Company 1999.\n" + "All Rights Reserved.\n" + "US Government Users Restricted Rights - Use, duplication \n" + "or disclosure restricted by GSA ADP Schedule Contract with Acme Group.";
    
    private static final String CLASS_NAME = "RdbConnection";
    /**
     * Shared by every connection and keyed by the thread's name, not the Thread object. So a
     * thread name maps to at most one connection at a time, and any thread that reuses a name sees
     * that name's entry.
     */
    private static Hashtable threadToConn_ = new Hashtable();
    private Connection conn_ = null;
    private RdbDatabase db_ = null;
    /**
     * Holds the statement currently executing so that cancel() can reach it from another thread.
     * Callers set it just before executing and clear it after a normal return.
     */
    private Statement activeStmt_ = null;
    private Statement stmt_ = null;
    private int defaultTransactionIsolation_ = 0;
    private int currentTransactionIsolation_ = 0;
    private String name_ = null;
    /**
     * Cache of wrapped prepared statements keyed by class name and statement type, e.g.
     * "Person;2". A statement stays here and stays counted on the transaction until one of the
     * closePreparedStatement methods removes it.
     */
    private Hashtable pStmts_ = new Hashtable();
    private Vector myThreads_ = new Vector();
    
    
    
    /**
     * The isolation the driver reports as default is taken as the connection's current level.
     * Commit and abort restore this level, so a connection handed in at some other level would be
     * cached wrongly until the first change.
     */
    RdbConnection(Connection conn,RdbDatabase db,String id) throws RdbErrorException {
        conn_ = conn;
        db_ = db;
        name_ = id;
        try{
            defaultTransactionIsolation_ = conn_.getMetaData().getDefaultTransactionIsolation(); 
            currentTransactionIsolation_ = defaultTransactionIsolation_;
        }catch(SQLException sqle){
            throw new RdbErrorException.ERdbSQLException(CLASS_NAME + ".RdbConnection",1,sqle);
        }
    }
    
    
    synchronized void abort() throws RdbErrorException {
        try{
   
            // Rollback comes first. If it throws, the thread mappings and isolation level stay as
            // they were, and the caller receives the wrapped SQLException.
            conn_.rollback();
            Enumeration threads = myThreads_.elements();
            while (threads.hasMoreElements()){
                String thread = (String )threads.nextElement();
                threadToConn_.remove(thread );
            }
            myThreads_.removeAllElements();
            // Each new transaction starts at the driver's default isolation, whatever level the
            // previous transaction raised it to.
            setTransactionIsolation(defaultTransactionIsolation_);
            
        }catch(SQLException e){
            throw new RdbErrorException.ERdbSQLException(CLASS_NAME + ".abort",39,e);
        }
    }
    
    
    /**
     * A thread may join only one transaction at a time. A name already mapped to any connection,
     * including this one, is refused.
     */
    synchronized void assignThread() throws RdbErrorException {
        String threadName = Thread.currentThread().getName();
        if (threadToConn_.containsKey(threadName)){
            throw new RdbErrorException("RDB118 This thread is already participating in a transaction",CLASS_NAME + ".assignThread",42);
        }
        String name = Thread.currentThread().getName();
        threadToConn_.put(name,this);
        myThreads_.addElement(name);
        
    }
    
    /**
     * Deliberately not synchronized. Every executing method holds this connection's lock while its
     * statement runs, so cancel() must be callable from another thread without waiting for that
     * lock. It reads activeStmt_ unlocked and only clears it when the driver's cancel succeeds.
     */
    void cancel()  throws RdbErrorException {
        // Read once, as the executing thread may clear the field at any moment.
        Statement active = activeStmt_;
        if (active !=null) {
            try {
                active.cancel();
                activeStmt_ = null;
            } catch (SQLException e){
                throw new RdbErrorException.ERdbSQLException(CLASS_NAME + ".cancel",41,e);
            }
        }
    }
    
    /**
     * Deletes every row from the table of each listed class that has a generated mapping. Unmapped
     * classes are skipped, and an empty array does nothing.
     */
    synchronized void clearTable(String[] ClassNames) throws RdbErrorException,RdbRecoverableException.ERdbOperationCancelled, RdbRecoverableException.ERdbRetryTransaction{
        int tracerFlag = 0;
        // Tracing is enabled only when the tracer is logging and accepts level 1024. The flag is
        // computed once per call.
        if (((IGate) RdbRASServices.RdbTracer).isLogging() && DASisLoggable.isLoggable(RdbRASServices.RdbTracer, 1024L)){
            tracerFlag = 1;
        }

        PreparedStatement pstmt = null;
        RdbWrapPreparedStatement pStmt = null;
        RdbSchema schema = null;
        String sql = null;
        String sqlPrefix = "DELETE FROM ";
        //
        // Clear the tables of data.  Only mapped classes have a table
        // to clear; all others are ignored.
        //
        for (int classNum = 0; classNum < ClassNames.length; classNum++) {
            schema = db_.getSchema(ClassNames[classNum]);
            if (schema.getGenerateMapping())  {
                sql=sqlPrefix + schema.tableName_;
                // The SQL must be registered before getPreparedStatement is called, because on a
                // cache miss that method reads the SQL for (className,type) from
                // db_.preparedStatements_.
                db_.preparedStatements_.add(CLASS_NAME,RdbPreparedStatements.CLEAR_TABLE,sql);
                //
                // At this point we have no statements yet prepared so we need to make one for
                // this one
                //
                pStmt = getPreparedStatement(CLASS_NAME,RdbPreparedStatements.CLEAR_TABLE);
                pstmt=pStmt.getPstmt();
                if (tracerFlag==1){
                    RdbRASServices.RdbTracer.text(1024L,CLASS_NAME,"clearTable",pStmt.getSqlString());
                }
                activeStmt_=pstmt;
                try {
                    pstmt.executeUpdate();
                } catch (SQLException e){
                    // The mapped code, not the raw SQLState, picks the exception. Code 2 asks the
                    // caller to retry the whole transaction, code 3 is checked against the
                    // database status, and anything else is wrapped with the class name. The other
                    // executing methods below follow the same scheme.
                    if (RdbErrorException.mapSQLException(e)==RdbErrorException.RDBEXCEPTION_RETRY_TRANSACTION) {
                        //
                        // End the transaction so that we can retry the clear table (that  is why this has the
                        // word Recoverable in it).
                        //
                        throw new RdbRecoverableException.ERdbRetryTransaction(CLASS_NAME + ".clearTable",65,e);
                    } else if (RdbErrorException.mapSQLException(e)==RdbErrorException.RDBEXCEPTION_STATEMENT_CANCELLED) {
                        //
                        // Check to see if the user disconnected while in the middle of the clear table
                        //
                        int state  = db_.getStatus();
                        // A database status of 4 or above is reported as a hard error naming that
                        // state. Below 4 the failure is reported as a recoverable cancellation.
                        if (state >= RdbDatabase.CLOSING) {
                            throw new RdbErrorException("RDB113 ClearTable can not be done because the database is in an incorrect state - " + RdbDatabase.stateStr(state),CLASS_NAME + ".clearTable",66);
                        } else {
                            //
                            // We do not know why the statement was not executed so we simply note the exception
                            //
                            throw new RdbRecoverableException.ERdbOperationCancelled("Another thread cancelled the clearTable",CLASS_NAME + ".clearTable",66);
                        }
                    } else {
                        //
                        // A SQL specific exception has occured. Let's show the class name and then the exception
                        //
                        throw new RdbErrorException.ERdbSQLException(CLASS_NAME + ".clearTable",67,schema.className_,e);
                    }
                } finally {
                
                // Closing and unregistering the statement after each table, even when its DELETE
                // fails, matters because every table uses the same key, CLASS_NAME with type 23.
                // If the cached entry were left in pStmts_, the next class would reuse the
                // previous table's DELETE instead of preparing its own.
                closePreparedStatement(CLASS_NAME,RdbPreparedStatements.CLEAR_TABLE);
                db_.preparedStatements_.remove(CLASS_NAME,RdbPreparedStatements.CLEAR_TABLE);
                activeStmt_=null;
                }
            }
        }
    }
    
    
    /**
     * Closes every cached statement, then the connection. Unlike closePreparedStatement(), it
     * leaves pStmts_ and the transaction's statement count untouched.
     */
    synchronized void close() throws RdbErrorException {
        try{
            try{
            Enumeration myStmts = pStmts_.elements();
            while (myStmts.hasMoreElements()){

                ((RdbWrapPreparedStatement)myStmts.nextElement()).getPstmt().close();
            }
            }finally{
            // The connection is closed even when closing a statement fails.
            conn_.close();
            }
        }catch(SQLException e){
            throw new RdbErrorException.ERdbSQLException(CLASS_NAME + ".close",40,e);
        }
    }
    
    
    /**
     * Closes every cached statement and then empties the cache. The transaction's count is reset
     * by begin and commit, so it is not lowered here.
     */
    synchronized void closePreparedStatement()throws RdbErrorException{
        Enumeration myStmts = pStmts_.elements();
        while (myStmts.hasMoreElements()){

            RdbWrapPreparedStatement pStmt = (RdbWrapPreparedStatement)myStmts.nextElement();
            
            if ( pStmt != null) {
                try {
                    pStmt.getPstmt().close();
                } catch (SQLException e){
                    //
                    // A SQL specific exception has occured. Let's show the class name and then the exception
                    //
                    throw new RdbErrorException.ERdbSQLException(CLASS_NAME + ".closePreparedStatement",63,e);
                }
            }
        }
        pStmts_.clear();
    }
    
    
    /**
     * Does nothing if the statement is not cached.
     */
    synchronized void closePreparedStatement(String className,int type) throws RdbErrorException {
        RdbWrapPreparedStatement pStmt = (RdbWrapPreparedStatement)pStmts_.get(RdbPreparedStatements.buildName(className,type));
        
        if ( pStmt != null) {
            try {
                pStmt.getPstmt().close();
                RdbTransaction td = RdbTransaction.current();
                // The entry is removed and the count lowered only after close succeeds. If close
                // throws, both stay as they were.
                pStmts_.remove(RdbPreparedStatements.buildName(className,type));
                td.decrementPstmtCount();
                RdbDebugio.output("Single Number of open statements on transaction " + td.getName()   + " : " + td.getPstmtCount());
            } catch (SQLException e){
                //
                // A SQL specific exception has occured. Let's show the class name and then the exception
                //
                throw new RdbErrorException.ERdbSQLException(CLASS_NAME +".closePreparedStatement",62,e);
            }
        }
    }
    
    
    synchronized void commit() throws RdbErrorException {
        try{
            
            // Same ordering as abort(): threads are released and isolation reset only after the
            // commit succeeds.
            conn_.commit();
            Enumeration threads = myThreads_.elements();
            while (threads.hasMoreElements()){
                String thread = (String )threads.nextElement();
                threadToConn_.remove(thread);
            }
            myThreads_.removeAllElements();
            setTransactionIsolation(defaultTransactionIsolation_);
            
        }catch(SQLException e){
            throw new RdbErrorException.ERdbSQLException(CLASS_NAME + ".commit",38,e);
        }
    }
    
    
    RdbPreparedStatement createUserPreparedStatement(RdbTransaction td,String sql,RdbAttributeBinder binder) throws RdbErrorException, RdbRecoverableException.ERdbRetryTransaction, RdbRecoverableException.ERdbOperationCancelled {
        
        int maxNumPstmt  = RdbTransaction.RDB_MAX_OPEN_STATEMENTS;
        
        // The count is raised before the check and undone on refusal, so the limit admits exactly
        // 100. At 100 the increment gives 101, which is refused, and the count goes back to 100,
        // the figure shown in the message. Statements created here are counted on the transaction
        // but never placed in pStmts_, so closePreparedStatement() does not close them.
        td.incrementPstmtCount();
        if (td.getPstmtCount() >maxNumPstmt){    
            //
            // Too many open statements: undo the count and refuse
            // to create another one
            //
            td.decrementPstmtCount();
            throw new RdbErrorException("RDB147 Number of open statements on transaction " + td.getName() + " : " + td.getPstmtCount() , CLASS_NAME + ".createUserPreparedStatement",77);    
        }
        try {
            // The returned statement belongs to the caller. It is not cached here and the
            // connection never reuses it.
            return new RdbPreparedStatement(conn_.prepareStatement(sql),sql,binder);
            
            
        } catch (SQLException e){
            // No statement was made, so the count raised above is undone.
            td.decrementPstmtCount();
            
            if (RdbErrorException.mapSQLException(e)==RdbErrorException.RDBEXCEPTION_RETRY_TRANSACTION) {
                //
                // End the transaction so that we can retry the query (that  is why this has the
                // word Recoverable in it).
                //
                throw new RdbRecoverableException.ERdbRetryTransaction(CLASS_NAME + ".createUserPreparedStatement",72,e);
                
            } else if (RdbErrorException.mapSQLException(e)==RdbErrorException.RDBEXCEPTION_STATEMENT_CANCELLED) {
                //
                // Check to see if the user disconnected while in the middle of the query
                //
                int state  = db_.getStatus();
                if (state >= RdbDatabase.CLOSING) {
                    throw new RdbErrorException("RDB113 createStatement was not done because the database is in an incorrect state - " + RdbDatabase.stateStr(state),CLASS_NAME + ".createUserPreparedStatement",73);
                } else {
                    //
                    // We do not know why the statement was not executed so we simply note the exception
                    //
                    throw new RdbRecoverableException.ERdbOperationCancelled("Another thread cancelled the query",CLASS_NAME+ ".createUserPreparedStatement",74);
                }
            } else {
                //
                // A SQL specific exception has occured. Let's show the class name and then the exception
                //
                throw new RdbErrorException.ERdbSQLException(CLASS_NAME+ ".createUserPreparedStatement",75,"RdbPreparedStatement",e);
            }
        }
    }
    
    
    RdbStatement createUserStatement(RdbTransaction td) throws RdbErrorException, RdbRecoverableException.ERdbRetryTransaction, RdbRecoverableException.ERdbOperationCancelled {
        
        int maxNumPstmt  = RdbTransaction.RDB_MAX_OPEN_STATEMENTS;
        
        // Same limit as createUserPreparedStatement: a plain Statement counts toward the same
        // per-transaction total of 100 as prepared ones.
        td.incrementPstmtCount();
        if (td.getPstmtCount() >maxNumPstmt){    
            //
            // Too many open statements: undo the count and refuse
            // to create another one
            //
            td.decrementPstmtCount();
            throw new RdbErrorException("RDB147 Number of open statements on transaction " + td.getName() + " : " + td.getPstmtCount() , CLASS_NAME + ".createUserStatement",76);    
        }
        try {
            return new RdbStatement(conn_.createStatement());
            
            
        } catch (SQLException e){
            // No statement was made, so the count raised above is undone.
            td.decrementPstmtCount();
            
            if (RdbErrorException.mapSQLException(e)==RdbErrorException.RDBEXCEPTION_RETRY_TRANSACTION) {
                //
                // End the transaction so that we can retry the query (that  is why this has the
                // word Recoverable in it).
                //
                throw new RdbRecoverableException.ERdbRetryTransaction(CLASS_NAME + ".createUserStatement",68,e);
                
            } else if (RdbErrorException.mapSQLException(e)==RdbErrorException.RDBEXCEPTION_STATEMENT_CANCELLED) {
                //
                // Check to see if the user disconnected while in the middle of the query
                //
                int state  = db_.getStatus();
                if (state >= RdbDatabase.CLOSING) {
                    throw new RdbErrorException("RDB113 createStatement was not done because the database is in an incorrect state - " + RdbDatabase.stateStr(state),CLASS_NAME + ".createUserStatement",69);
                } else {
                    //
                    // We do not know why the statement was not executed so we simply note the exception
                    //
                    throw new RdbRecoverableException.ERdbOperationCancelled("Another thread cancelled the query",CLASS_NAME+ ".createUserStatement",70);
                }
            } else {
                //
                // A SQL specific exception has occured. Let's show the class name and then the exception
                //
                throw new RdbErrorException.ERdbSQLException(CLASS_NAME+ ".createUserStatement",71,"RdbStatement",e);
            }
        }
    }
    
    
    /**
     * Order matters: the association master record is deleted first, then dependent records, then
     * the object's own row, using statement types 22 and 19.
     */
    synchronized void delete(IRdbPersistable pObj,String className,RdbSchema schema) throws RdbErrorException, RdbRecoverableException.ERdbObjectNotFound, RdbRecoverableException.ERdbOperationCancelled, RdbRecoverableException.ERdbRetryTransaction, RdbRecoverableException.ERdbDuplicateObject {
        
        RdbWrapPreparedStatement pStmt = null;
        PreparedStatement pstmt = null;
        
        boolean debugRAS = RdbDebugio.getDebugRAS();
        int tracerFlag = 0;
        if (((IGate) RdbRASServices.RdbTracer).isLogging() && DASisLoggable.isLoggable(RdbRASServices.RdbTracer, 1024L)){
            tracerFlag = 1;
        }

        // The key is taken from pObj once and used for the master record, the dependents lookup
        // and the final delete.
        RdbObjectID primaryKeyValue = schema.getPrimaryKeyValue(pObj);        
        
        if (schema instanceof RdbAssociationSchema) {
            //
            // Delete the association's master record first
            //
            pStmt = getPreparedStatement(className,RdbPreparedStatements.DELETE_MASTER);
            pstmt=pStmt.getPstmt();
            activeStmt_=pstmt;
            ((RdbAssociationSchema)schema).deleteMasterRecord(pStmt,className,primaryKeyValue);
            activeStmt_=null;
        }
        //
        // Now take care of any dependent records
        //
        if (schema.dependents_ != null) {
            // The object is retrieved again by key, so the dependents deleted are those reached
            // from the retrieved object rather than from pObj.
            IRdbPersistable obj = db_.retrieve(primaryKeyValue);
            schema.deleteDependents(obj,this);
        }
        //
        // At this point we have no statements yet prepared so we need to make one for
        // this one
        //
        pStmt = getPreparedStatement(className,RdbPreparedStatements.DELETE);
        try {
            //
            // Create the prepared statement for this object
            //
            pStmt.prepareRetrieve(schema,primaryKeyValue,pObj);
            pstmt=pStmt.getPstmt();
            activeStmt_=pstmt;
            if (debugRAS){
                StringBuffer out= new StringBuffer();
                
                System.out.println(pStmt.getSqlString());
                System.out.println(RdbRasDump.getDUIDParmValue(pObj,schema,out).toString());
            }
            if (tracerFlag==1){
                StringBuffer out= new StringBuffer();
                RdbRASServices.RdbTracer.text(1024L,CLASS_NAME,"delete",pStmt.getSqlString(),RdbRasDump.getRetrieveParmValues(pObj,schema,out).toString());
            }
            //
            // Now execute the delete
            //
            pstmt.executeUpdate();
            activeStmt_=null;
            
            // A warning mapped to code 6 on the delete is reported as ERdbObjectNotFound. The
            // whole warning chain is walked, and every warning is printed before it is checked.
            SQLWarning warning = pstmt.getWarnings();
            activeStmt_=null;
            while (warning!=null) {
                System.out.println(":::::::::::::::::::found a warning, state="+warning.getSQLState());
                if (RdbErrorException.mapSQLException(warning) == RdbErrorException.RDBEXCEPTION_OBJECT_NOT_FOUND) {
                    throw new RdbRecoverableException.ERdbObjectNotFound(CLASS_NAME + ".delete",52,warning);
                }
                //
                // Move on to the next warning if there is one
                //
                warning = warning.getNextWarning();
            }
            
        } catch (SQLException e){
            
            if (RdbErrorException.mapSQLException(e)==RdbErrorException.RDBEXCEPTION_RETRY_TRANSACTION) {
                //
                // End the transaction so that we can retry the delete (that  is why this has the
                // word Recoverable in it).
                //
                throw new RdbRecoverableException.ERdbRetryTransaction(CLASS_NAME + ".delete",53,e);
                
            } else if (RdbErrorException.mapSQLException(e)==RdbErrorException.RDBEXCEPTION_STATEMENT_CANCELLED) {
                //
                // Check to see if the user disconnected while in the middle of the delete
                //
                int state  = db_.getStatus();
                if (state >= RdbDatabase.CLOSING) {
                    throw new RdbErrorException("RDB113 Delete can not be done because the database is in an incorrect state - " + RdbDatabase.stateStr(state),CLASS_NAME + ".delete",54);
                } else {
                    //
                    // We do not know why the statement was not executed so we simply note the exception
                    //
                    throw new RdbRecoverableException.ERdbOperationCancelled("Another thread cancelled the delete",CLASS_NAME + ".delete",55);
                }
            } else {
                //
                // A SQL specific exception has occured. Let's show the class name and then the exception
                //
                throw new RdbErrorException.ERdbSQLException(CLASS_NAME + ".delete",56,className,e);
            }
        }
    }
    
    
    /**
     * Same order as the delete by object, but it is keyed directly by oid and uses statement types
     * 22 and 18. No tracing is done here.
     */
    synchronized void delete(RdbObjectID oid,String className,RdbSchema schema) throws RdbErrorException, RdbRecoverableException.ERdbObjectNotFound, RdbRecoverableException.ERdbOperationCancelled, RdbRecoverableException.ERdbDuplicateObject, RdbRecoverableException.ERdbRetryTransaction {
        
        RdbWrapPreparedStatement pStmt = null;
        PreparedStatement pstmt = null;
        
        boolean debugRAS = RdbDebugio.getDebugRAS();
        if (schema instanceof RdbAssociationSchema) {
            //
            // Delete the association's master record first
            //
            pStmt = getPreparedStatement(className,RdbPreparedStatements.DELETE_MASTER);
            pstmt=pStmt.getPstmt();
            activeStmt_=pstmt;
            ((RdbAssociationSchema)schema).deleteMasterRecord(pStmt,className,oid);
            activeStmt_=null;
        }
        // As in the other delete, the stored object is retrieved by oid before its dependents are
        // removed.
        if (schema.dependents_ != null) {
            IRdbPersistable obj = db_.retrieve(oid);
            schema.deleteDependents(obj,this);
        }
        //
        // At this point we have no statements yet prepared so we need to make one for
        // this one
        //
        pStmt = getPreparedStatement(className,RdbPreparedStatements.RDB_DELETE);
        try {
            //
            // Create the prepared statement for this object
            //
            pStmt.prepareRdbRetrieve(oid);
            pstmt=pStmt.getPstmt();
            activeStmt_=pstmt;
            if (debugRAS){
                StringBuffer out= new StringBuffer();
                
                System.out.println(pStmt.getSqlString());
                System.out.println(RdbRasDump.getDUIDParmValue(oid,out).toString());
            }
            //
            // Now execute the delete
            //
            pstmt.executeUpdate();
            activeStmt_=null;
            
            SQLWarning warning = pstmt.getWarnings();
            activeStmt_=null;
            while (warning!=null) {
                System.out.println(":::::::::::::::::::found a warning, state="+warning.getSQLState());
                if (RdbErrorException.mapSQLException(warning) == RdbErrorException.RDBEXCEPTION_OBJECT_NOT_FOUND) {
                    throw new RdbRecoverableException.ERdbObjectNotFound(CLASS_NAME + ".delete",52,warning);
                }
                //
                // Move on to the next warning if there is one
                //
                warning = warning.getNextWarning();
            }
        } catch (SQLException e){
            
            if (RdbErrorException.mapSQLException(e)==RdbErrorException.RDBEXCEPTION_RETRY_TRANSACTION) {
                //
                // End the transaction so that we can retry the delete (that  is why this has the
                // word Recoverable in it).
                //
                throw new RdbRecoverableException.ERdbRetryTransaction(CLASS_NAME + ".delete",53,e);
                
            } else if (RdbErrorException.mapSQLException(e)==RdbErrorException.RDBEXCEPTION_STATEMENT_CANCELLED) {
                //
                // Check to see if the user disconnected while in the middle of the delete
                //
                int state  = db_.getStatus();
                if (state >= RdbDatabase.CLOSING) {
                    throw new RdbErrorException("RDB113 Delete can not be done because the database is in an incorrect state - " + RdbDatabase.stateStr(state),CLASS_NAME + ".delete",54);
                } else {
                    //
                    // We do not know why the statement was not executed so we simply note the exception
                    //
                    throw new RdbRecoverableException.ERdbOperationCancelled("Another thread cancelled the delete",CLASS_NAME + ".delete",55);
                }
            } else {
                //
                // A SQL specific exception has occured. Let's show the class name and then the exception
                //
                throw new RdbErrorException.ERdbSQLException(CLASS_NAME + ".delete",56,className,e);
            }
        }
    }
    
    
    synchronized void deleteFromNodes(String className,RdbAssociationSchema schema,IRdbPersistable fromObj,boolean subclasses) throws RdbErrorException,RdbRecoverableException.ERdbOperationCancelled,RdbRecoverableException.ERdbRetryTransaction,RdbRecoverableException.ERdbDuplicateObject, RdbRecoverableException.ERdbObjectNotFound {
        
        RdbWrapPreparedStatement pStmt = null;
        PreparedStatement pstmt =null;
        
        boolean debugRAS = RdbDebugio.getDebugRAS();
        int tracerFlag = 0;
        if (((IGate) RdbRASServices.RdbTracer).isLogging() && DASisLoggable.isLoggable(RdbRASServices.RdbTracer, 1024L)){
            tracerFlag = 1;
        }

        if (subclasses){
            pStmt = getPreparedStatement(className,RdbPreparedStatements.DELETE_FROM_NODES);
            
        } else {
            pStmt = getPreparedStatement(className,RdbPreparedStatements.DELETE_FROM_NODES);
        }
        pstmt=pStmt.getPstmt();
        activeStmt_=pstmt;
        if (debugRAS){
            StringBuffer out= new StringBuffer();
            System.out.println(pStmt.getSqlString());
            // The trace looks up the schema of fromObj's runtime class, which can differ from the
            // association's own schema.
            String className2 = fromObj.getClass().getName();
            RdbSchema schema2 = db_.getSchema(className2);
            System.out.println(RdbRasDump.getDUIDParmValue(fromObj,schema2,out).toString());
        }
        if (tracerFlag==1){
            StringBuffer out= new StringBuffer();
            String className2 = fromObj.getClass().getName();
            RdbSchema schema2 = db_.getSchema(className2);
            RdbRASServices.RdbTracer.text(1024L,CLASS_NAME,"deleteFromNodes",pStmt.getSqlString(),RdbRasDump.getRetrieveParmValues(fromObj,schema2,out).toString());
        }
        schema.executeAssociationDeleteFromNodes(this,pStmt,fromObj,subclasses);
        activeStmt_=null;
        
    }
    
    
    synchronized void deleteToNodes(String className,RdbAssociationSchema schema,IRdbPersistable fromObj,boolean subclasses) throws RdbErrorException,RdbRecoverableException.ERdbOperationCancelled,RdbRecoverableException.ERdbRetryTransaction,RdbRecoverableException.ERdbDuplicateObject, RdbRecoverableException.ERdbObjectNotFound {
        
        RdbWrapPreparedStatement pStmt = null;
        PreparedStatement pstmt =null;
        
        boolean debugRAS = RdbDebugio.getDebugRAS();
        int tracerFlag = 0;
        if (((IGate) RdbRASServices.RdbTracer).isLogging() && DASisLoggable.isLoggable(RdbRASServices.RdbTracer, 1024L)){
            tracerFlag = 1;
        }

        if (subclasses){
            pStmt = getPreparedStatement(className,RdbPreparedStatements.DELETE_TO_NODES);
            
        } else {
            pStmt = getPreparedStatement(className,RdbPreparedStatements.DELETE_TO_NODES);
        }
        pstmt=pStmt.getPstmt();
        activeStmt_=pstmt;
        if (debugRAS){
            StringBuffer out= new StringBuffer();
            System.out.println(pStmt.getSqlString());
            String className2 = fromObj.getClass().getName();
            RdbSchema schema2 = db_.getSchema(className2);
            System.out.println(RdbRasDump.getDUIDParmValue(fromObj,schema2,out).toString());
        }
        if (tracerFlag==1){
            StringBuffer out= new StringBuffer();
            String className2 = fromObj.getClass().getName();
            RdbSchema schema2 = db_.getSchema(className2);
            RdbRASServices.RdbTracer.text(1024L,CLASS_NAME,"deleteToNodes",pStmt.getSqlString(),RdbRasDump.getRetrieveParmValues(fromObj,schema2,out).toString());
        }
        schema.executeAssociationDeleteToNodes(this,pStmt,fromObj,subclasses);
        activeStmt_=null;
        
    }
    
    
    /**
     * Runs arbitrary SQL on the shared Statement from getStmt(). The failing SQL text is attached
     * to the wrapped error.
     */
    synchronized void executeSQLStatement(String sql) throws RdbErrorException, RdbRecoverableException.ERdbOperationCancelled, RdbRecoverableException.ERdbRetryTransaction {
        
        try {
            //
            // Execute the direct
            //
            Statement stmt = getStmt();
            activeStmt_=stmt;
            stmt.executeUpdate(sql);
            activeStmt_=null;
            
        } catch (SQLException e){
            
            if (RdbErrorException.mapSQLException(e)==RdbErrorException.RDBEXCEPTION_RETRY_TRANSACTION) {
                //
                // End the transaction so that we can retry the statement (that  is why this has the word
                // Recoverable in it).
                //
                throw new RdbRecoverableException.ERdbRetryTransaction(CLASS_NAME + ".executeSQLStatement",58,e);
                
            } else if (RdbErrorException.mapSQLException(e)==RdbErrorException.RDBEXCEPTION_STATEMENT_CANCELLED) {
                //
                // Check to see if the user disconnected while in the middle of the executeSQLStatement
                //
                int state  = db_.getStatus();
                if (state >= RdbDatabase.CLOSING) {
                    throw new RdbErrorException("RDB113 ExecuteSQLStatment can not be done because the database is in an incorrect state - " + RdbDatabase.stateStr(state),CLASS_NAME + ".executeSQLState",59);
                } else {
                    //
                    // We do not know why the statement was not executed so we simply note the exception
                    //
                    throw new RdbRecoverableException.ERdbOperationCancelled("Another thread cancelled the executeSQLStatement",CLASS_NAME + ".executeSQLStatment",60);
                }
            } else {
                //
                // A SQL specific exception has occured. Let's show the class name and then the exception
                //
                throw new RdbErrorException.ERdbSQLException(CLASS_NAME + ".executeSQLStatement",61,e,sql);
            }
        }
    }
    
    
    RdbDatabase getDatabase()  {
        return db_;
    }
    
    
    /**
     * Reads the association classes linked to pObj using statement type 16. The trace looks up the
     * schema of pObj's runtime class.
     */
    synchronized Vector getFromAssociationClasses(IRdbPersistable pObj,RdbSchema schema,String className) throws RdbErrorException,RdbRecoverableException.ERdbOperationCancelled,RdbRecoverableException.ERdbRetryTransaction {
        
        RdbWrapPreparedStatement pStmt = null;
        PreparedStatement pstmt =null;
        
        boolean debugRAS = RdbDebugio.getDebugRAS();
        int tracerFlag = 0;
        if (((IGate) RdbRASServices.RdbTracer).isLogging() && DASisLoggable.isLoggable(RdbRASServices.RdbTracer, 1024L)){
            tracerFlag = 1;
        }
        //
        // Retrieve the classes corresponding association end point from the
        // association's middle tier
        //
        pStmt = getPreparedStatement(className,RdbPreparedStatements.GET_FROM_ASSOS_CLASSID);
        pstmt=pStmt.getPstmt();
        activeStmt_=pstmt;
        if (debugRAS){
            StringBuffer out= new StringBuffer();
            String className2 = pObj.getClass().getName();
            RdbSchema schema2 = schema.db_.getSchema(className2);
            System.out.println(pStmt.getSqlString());
            System.out.println(RdbRasDump.getDUIDParmValue(pObj,schema2,out).toString());
        }
        if (tracerFlag==1){
            StringBuffer out= new StringBuffer();
            String className2 = pObj.getClass().getName();
            RdbSchema schema2 = schema.db_.getSchema(className2);
            RdbRASServices.RdbTracer.text(1024L,CLASS_NAME,"getFromAssociationClasses",pStmt.getSqlString(),RdbRasDump.getRetrieveParmValues(pObj,schema2,out).toString());
        }
        // The vector comes from the association schema's static helper. activeStmt_ is cleared
        // only when the helper returns normally.
        Vector v = RdbAssociationSchema.executeAssociationGetFromAssociationClasses(this,pStmt,pObj,schema);
        activeStmt_=null;
        return v;
        
    }
    
    synchronized Vector getFromAssociations(String className,RdbAssociationSchema schema,IRdbPersistable fromObj,boolean subclasses) throws RdbErrorException,RdbRecoverableException.ERdbOperationCancelled,RdbRecoverableException.ERdbRetryTransaction {
        
        RdbWrapPreparedStatement pStmt = null;
        PreparedStatement pstmt =null;
        
        boolean debugRAS = RdbDebugio.getDebugRAS();
        int tracerFlag = 0;
        if (((IGate) RdbRASServices.RdbTracer).isLogging() && DASisLoggable.isLoggable(RdbRASServices.RdbTracer, 1024L)){
            tracerFlag = 1;
        }

        if (subclasses){
            pStmt = getPreparedStatement(className,RdbPreparedStatements.GET_FROM_ASSOCIATIONS);
        } else {
            pStmt = getPreparedStatement(className,RdbPreparedStatements.GET_FROM_ASSOCIATIONS);
        }
        pstmt=pStmt.getPstmt();
        activeStmt_=pstmt;
        if (debugRAS){
            StringBuffer out= new StringBuffer();
            String className2 = fromObj.getClass().getName();
            RdbSchema schema2 = schema.db_.getSchema(className2);
            System.out.println(pStmt.getSqlString());
            System.out.println(RdbRasDump.getDUIDParmValue(fromObj,schema2,out).toString());
        }
        if (tracerFlag==1){
            StringBuffer out= new StringBuffer();
            String className2 = fromObj.getClass().getName();
            RdbSchema schema2 = schema.db_.getSchema(className2);
            RdbRASServices.RdbTracer.text(1024L,CLASS_NAME,"getFromAssociations",pStmt.getSqlString(),RdbRasDump.getRetrieveParmValues(fromObj,schema2,out).toString());
        }
        
        Vector v = schema.executeAssociationGetFromAssociations(this,pStmt,fromObj,subclasses);
        activeStmt_=null;
        return v;
        
    }
    
    
    synchronized Vector getFromNodes(String className,RdbAssociationSchema schema,IRdbPersistable fromObj,boolean subclasses) throws RdbErrorException,RdbRecoverableException.ERdbOperationCancelled,RdbRecoverableException.ERdbRetryTransaction {
        
        RdbWrapPreparedStatement pStmt = null;
        PreparedStatement pstmt =null;
        
        boolean debugRAS = RdbDebugio.getDebugRAS();
        int tracerFlag = 0;
        if (((IGate) RdbRASServices.RdbTracer).isLogging() && DASisLoggable.isLoggable(RdbRASServices.RdbTracer, 1024L)){
            tracerFlag = 1;
        }

        // The with-subclasses statement, type 8, is used only when the schema has one. Otherwise
        // subclass requests fall back to type 6.
        if (subclasses){
            if (schema.getToNodesStatementWithSubClasses_!=null){
                pStmt = getPreparedStatement(className,RdbPreparedStatements.GET_FROM_NODES_WITH_SUBCLASSES);
                
            }else{
                pStmt = getPreparedStatement(className,RdbPreparedStatements.GET_FROM_NODES);
            }
        } else {
            pStmt = getPreparedStatement(className,RdbPreparedStatements.GET_FROM_NODES);
        }
        pstmt=pStmt.getPstmt();
        activeStmt_=pstmt;
        if (debugRAS){
            StringBuffer out= new StringBuffer();
            System.out.println(pStmt.getSqlString());
            String className2 = fromObj.getClass().getName();
            RdbSchema schema2 = db_.getSchema(className2);
            System.out.println(RdbRasDump.getDUIDParmValue(fromObj,schema2,out).toString());
        }
        if (tracerFlag==1){
            StringBuffer out= new StringBuffer();
            String className2 = fromObj.getClass().getName();
            RdbSchema schema2 = db_.getSchema(className2);
            RdbRASServices.RdbTracer.text(1024L,CLASS_NAME,"getFromNodes",pStmt.getSqlString(),RdbRasDump.getRetrieveParmValues(fromObj,schema2,out).toString());
        }

        Vector v = schema.executeAssociationGetFromNodes(this,pStmt,fromObj,subclasses);
        activeStmt_=null;
        return v;
        
    }
    
    
    String getName()  {
        return name_;
    }
    
    
    /**
     * Prepares raw SQL outside the cache. The statement is neither stored in pStmts_ nor counted
     * on the transaction.
     */
    PreparedStatement getPreparedStatement(String pSql) throws RdbErrorException {
        
        try {
            return conn_.prepareStatement(pSql);
        } catch (SQLException e){
            //
            // A SQL specific exception has occured. Let's show the class name and then the exception
            //
            throw new RdbErrorException.ERdbSQLException(CLASS_NAME + ".getPreparedStatement",46,e,pSql);
        }
    }
    
    
    RdbWrapPreparedStatement getPreparedStatement(String className,int type) throws RdbErrorException, RdbRecoverableException.ERdbOperationCancelled, RdbRecoverableException.ERdbRetryTransaction {
        
        
        return getPreparedStatement(className,type,null);
    }
    
    
    /**
     * Returns the cached statement for (className,type), preparing and counting it only on the
     * first request. Every call then checks the transaction's total against the limit of 100, so
     * once the total passes 100 even cached statements are refused until the count drops again.
     */
    RdbWrapPreparedStatement getPreparedStatement(String className,int type,Hashtable actualPreparedStatements) throws RdbErrorException, RdbRecoverableException.ERdbOperationCancelled, RdbRecoverableException.ERdbRetryTransaction {
        
        RdbWrapPreparedStatement pStmt = (RdbWrapPreparedStatement)pStmts_.get(RdbPreparedStatements.buildName(className,type));
        RdbTransaction td = RdbTransaction.current();
        int maxNumPstmt  = RdbTransaction.RDB_MAX_OPEN_STATEMENTS;
        String sqlPrepareStmt = null;
        if (pStmt == null){
            
            // For "Query" with a supplied map, the SQL is looked up under "Query;" plus the type.
            // The cache key ignores the map, so a later call with the same type gets the statement
            // prepared from the first map's SQL for as long as it stays cached.
            if (className.equals("Query") && actualPreparedStatements!=null) {
                sqlPrepareStmt = (String)actualPreparedStatements.get(new String("Query" + ";" + type));
                
            } else {
                sqlPrepareStmt = db_.preparedStatements_.get(className,type);
            }
            pStmt = new RdbWrapPreparedStatement(conn_,sqlPrepareStmt);
            // This key must match what RdbPreparedStatements.buildName produces for the same
            // arguments. The lookup here and both closePreparedStatement methods use buildName, so
            // a mismatch would leave statements cached and counted forever.
            pStmts_.put(className + ";" +type,pStmt);
            // Only a newly prepared statement raises the count. Reusing a cached one costs nothing
            // toward the limit.
            td.incrementPstmtCount();
        }
        
        if (td.getPstmtCount() >maxNumPstmt){    
            //
            // Too many open statements on this transaction
            //
            throw new RdbErrorException("RDB147 Number of open statements on transaction " + td.getName() + " : " + td.getPstmtCount() , CLASS_NAME + ".getPreparedStatement",64);    
        }
        
        return pStmt;
        
    }
    
    
    /**
     * Returns null when the current thread's name has not been assigned to any connection.
     */
    static RdbConnection getRdbConnectionForThisThread() {
        String threadName = Thread.currentThread().getName();
        return (RdbConnection)threadToConn_.get(threadName);
    }
    
    
    /**
     * Lazily creates one plain Statement per connection. executeSQLStatement and the SQL-string
     * query share it. It is not synchronized itself; its callers hold the connection lock.
     */
    Statement getStmt() throws RdbErrorException {
        if (stmt_==null) {
            try{
                
                stmt_ = conn_.createStatement();
            }catch(SQLException e){
                throw new RdbErrorException.ERdbSQLException(CLASS_NAME + ".getStmt",44,e);
            }
        }
        return stmt_;
    }
    
    
    /**
     * Mirror of getFromAssociationClasses using statement type 15.
     */
    synchronized Vector getToAssociationClasses(IRdbPersistable pObj,RdbSchema schema,String className) throws RdbErrorException,RdbRecoverableException.ERdbOperationCancelled,RdbRecoverableException.ERdbRetryTransaction {
        
        RdbWrapPreparedStatement pStmt = null;
        PreparedStatement pstmt =null;
        
        boolean debugRAS = RdbDebugio.getDebugRAS();
        int tracerFlag = 0;
        if (((IGate) RdbRASServices.RdbTracer).isLogging() && DASisLoggable.isLoggable(RdbRASServices.RdbTracer, 1024L)){
            tracerFlag = 1;
        }

        //
        // Retrieve the classes corresponding association end point from the
        // association's middle tier
        //
        pStmt = getPreparedStatement(className,RdbPreparedStatements.GET_TO_ASSOS_CLASSID);
        pstmt=pStmt.getPstmt();
        activeStmt_=pstmt;
        if (debugRAS){
            StringBuffer out= new StringBuffer();
            String className2 = pObj.getClass().getName();
            RdbSchema schema2 = schema.db_.getSchema(className2);
            System.out.println(pStmt.getSqlString());
            System.out.println(RdbRasDump.getDUIDParmValue(pObj,schema2,out).toString());
        }
        if (tracerFlag==1){
            StringBuffer out= new StringBuffer();
            String className2 = pObj.getClass().getName();
            RdbSchema schema2 = schema.db_.getSchema(className2);
            RdbRASServices.RdbTracer.text(1024L,CLASS_NAME,"getToAssociationsClasses",pStmt.getSqlString(),RdbRasDump.getRetrieveParmValues(pObj,schema2,out).toString());
        }
        Vector v = RdbAssociationSchema.executeAssociationGetToAssociationClasses(this,pStmt,pObj,schema);
        activeStmt_=null;
        return v;
        
    }
    
    
    synchronized Vector getToAssociations(String className,RdbAssociationSchema schema,IRdbPersistable toObj,boolean subclasses) throws RdbErrorException,RdbRecoverableException.ERdbOperationCancelled,RdbRecoverableException.ERdbRetryTransaction {
        
        RdbWrapPreparedStatement pStmt = null;
        PreparedStatement pstmt =null;
        
        boolean debugRAS = RdbDebugio.getDebugRAS();
        int tracerFlag = 0;
        if (((IGate) RdbRASServices.RdbTracer).isLogging() && DASisLoggable.isLoggable(RdbRASServices.RdbTracer, 1024L)){
            tracerFlag = 1;
        }

        if (subclasses){
            pStmt = getPreparedStatement(className,RdbPreparedStatements.GET_TO_ASSOCIATIONS);
        } else {
            pStmt = getPreparedStatement(className,RdbPreparedStatements.GET_TO_ASSOCIATIONS);
        }
        pstmt=pStmt.getPstmt();
        activeStmt_=pstmt;
        if (debugRAS){
            StringBuffer out= new StringBuffer();
            String className2 = toObj.getClass().getName();
            RdbSchema schema2 = schema.db_.getSchema(className2);
            System.out.println(pStmt.getSqlString());
            System.out.println(RdbRasDump.getDUIDParmValue(toObj,schema2,out).toString());
        }
        if (tracerFlag==1){
            StringBuffer out= new StringBuffer();
            String className2 = toObj.getClass().getName();
            RdbDatabase db = schema.db_;
            RdbSchema schema2 = db_.getSchema(className2);
            RdbRASServices.RdbTracer.text(1024L,CLASS_NAME,"getToAssociations",pStmt.getSqlString(),RdbRasDump.getRetrieveParmValues(toObj,schema2,out).toString());
        }
        
        Vector v = schema.executeAssociationGetToAssociations(this,pStmt,toObj,subclasses);
        activeStmt_=null;
        return v;
        
    }


    synchronized Vector getToNodes(String className,RdbAssociationSchema schema,IRdbPersistable fromObj,boolean subclasses) throws RdbErrorException,RdbRecoverableException.ERdbOperationCancelled,RdbRecoverableException.ERdbRetryTransaction {
        
        RdbWrapPreparedStatement pStmt = null;
        PreparedStatement pstmt =null;
        
        boolean debugRAS = RdbDebugio.getDebugRAS();
        int tracerFlag = 0;
        if (((IGate) RdbRASServices.RdbTracer).isLogging() && DASisLoggable.isLoggable(RdbRASServices.RdbTracer, 1024L)){
            tracerFlag = 1;
        }

        // The subclass variant, type 7, is chosen only when the schema defines that statement.
        // Otherwise type 5 serves both cases.
        if (subclasses){
            if (schema.getToNodesStatementWithSubClasses_!=null){
                pStmt = getPreparedStatement(className,RdbPreparedStatements.GET_TO_NODES_WITH_SUBCLASSES);
                
            }else{
                pStmt = getPreparedStatement(className,RdbPreparedStatements.GET_TO_NODES);
            }
        } else {
            pStmt = getPreparedStatement(className,RdbPreparedStatements.GET_TO_NODES);
        }
        pstmt=pStmt.getPstmt();
        activeStmt_=pstmt;
        if (debugRAS){
            StringBuffer out= new StringBuffer();
            System.out.println(pStmt.getSqlString());
            String className2 = fromObj.getClass().getName();
            RdbSchema schema2 = db_.getSchema(className2);
            System.out.println(RdbRasDump.getDUIDParmValue(fromObj,schema2,out).toString());
        }
        if (tracerFlag==1){
            StringBuffer out= new StringBuffer();
            String className2 = fromObj.getClass().getName();
            RdbSchema schema2 = db_.getSchema(className2);
            RdbRASServices.RdbTracer.text(1024L,CLASS_NAME,"getToNodes",pStmt.getSqlString(),RdbRasDump.getRetrieveParmValues(fromObj,schema2,out).toString());
        }

        Vector v = schema.executeAssociationGetToNodes(this,pStmt,fromObj,subclasses);
        activeStmt_=null;
        return v;
        
    }
    
    
    /**
     * Inserts the object's row and then, when the schema is an association, its association rows.
     * Next come dependents, inserted recursively with this row's oid as their parent id. The oid
     * returned is the one prepareInsert produced for this row.
     */
    synchronized RdbObjectID insert(IRdbPersistable pObj,String className,RdbSchema schema,boolean compositionIsLocking,boolean inlineInsertOfAssociation,RdbObjectID dependentObjOID) throws RdbErrorException, RdbRecoverableException.ERdbDuplicateObject, RdbRecoverableException.ERdbOperationCancelled,RdbRecoverableException.ERdbRetryTransaction, RdbRecoverableException.ERdbEndPointNotFound {
        
        RdbWrapPreparedStatement pStmt = null;
        PreparedStatement pstmt = null;
        
        boolean debugRAS = RdbDebugio.getDebugRAS();
        int tracerFlag = 0;
        if (((IGate) RdbRASServices.RdbTracer).isLogging() && DASisLoggable.isLoggable(RdbRASServices.RdbTracer, 1024L)){
            tracerFlag = 1;
        }

        try {
            //
            // At this point we have no statements yet prepared so we need to make one for
            // this one
            //
            pStmt = getPreparedStatement(className,RdbPreparedStatements.INSERT);
            //
            // Creates the prepare
            //
            RdbObjectID oid = pStmt.prepareInsert(schema,pObj,compositionIsLocking,dependentObjOID);
            pstmt=pStmt.getPstmt();
            if (debugRAS){
                StringBuffer out= new StringBuffer();
                System.out.println(pStmt.getSqlString());
                System.out.println(RdbRasDump.getInsertParmValues(pObj,schema,out,dependentObjOID).toString());
            }
            if (tracerFlag==1){
                StringBuffer out= new StringBuffer();
                RdbRASServices.RdbTracer.text(1024L,CLASS_NAME,"insert",pStmt.getSqlString(),RdbRasDump.getInsertParmValues(pObj,schema,out,dependentObjOID).toString());
            }
            
            activeStmt_=pstmt;
            pstmt.executeUpdate();
            activeStmt_=null;
            //
            // If this is an association we also have to take care of adding the item
            // to the middle tables
            //
            if (schema instanceof RdbAssociationSchema) {
                ((RdbAssociationSchema)schema).insertAssociationObject(pObj,inlineInsertOfAssociation);
            }
            // Only dependent fields holding a Collection are inserted. A null or non-collection
            // value is skipped without error.
            if (schema.dependents_ != null) {
                for (Enumeration deps = schema.dependents_.getDependentObjects().elements(); deps.hasMoreElements();){
                    RdbDependentObject subThing = (RdbDependentObject)deps.nextElement();
                    String subClassName = subThing.getDependentClassName();
                    RdbSchema subSchema = schema.dependents_.db_.getSchema(subClassName);
                    try {
                        Field f = subThing.getField();
                        Object subObj = f.get(pObj);
                        if (subObj instanceof Collection) {
                            Collection subE = (Collection)subObj;
                            
                            for (Iterator subi = subE.iterator();subi.hasNext();){
                                // The locking and inline flags pass unchanged to each dependent,
                                // and the new parent oid replaces dependentObjOID.
                                insert((IRdbPersistable)subi.next(),subClassName,subSchema,compositionIsLocking,inlineInsertOfAssociation,oid);
                            }
                        }
                        
                    } catch (IllegalAccessException ea) {
                        throw new RdbErrorException("RDB112 Illegal access for field: " + subThing.getAttributeName() + " on class: " + className,CLASS_NAME + ".insert",58);
                    } catch (IllegalArgumentException ea) {
                        throw new RdbErrorException("RDB112 Illegal argument for field: " + subThing.getAttributeName() + " on class: " + className,CLASS_NAME + ".insert",78);
                    }
                }
                
            }
            
            return oid;
        } catch (SQLException e){
            
            // Only insert, update and updateTimestamp map code 4, turning it into
            // ERdbDuplicateObject before the retry and cancel checks.
            if (RdbErrorException.mapSQLException(e)==RdbErrorException.RDBEXCEPTION_DUPLICATE_OBJECT_CREATED) {
                throw new RdbRecoverableException.ERdbDuplicateObject(CLASS_NAME + ".insert",2,e);
                
            } else if (RdbErrorException.mapSQLException(e)==RdbErrorException.RDBEXCEPTION_RETRY_TRANSACTION) {
                //
                // End the transaction so that we can retry the insert (that  is why this has the
                // word Recoverable in it).
                //
                throw new RdbRecoverableException.ERdbRetryTransaction(CLASS_NAME + ".insert",3,e);
            } else if (RdbErrorException.mapSQLException(e)==RdbErrorException.RDBEXCEPTION_STATEMENT_CANCELLED) {
                //
                // Check to see if the user disconnected while in the middle of the insert
                //
                int state  = db_.getStatus();
                if (state >= RdbDatabase.CLOSING) {
                    throw new RdbErrorException("RDB113 Insert can not be done because the database is in an incorrect state - " + RdbDatabase.stateStr(state),CLASS_NAME + ".insert",4);
                } else {
                    //
                    // We do not know why the statement was not executed so we simply note the exception
                    //
                    throw new RdbRecoverableException.ERdbOperationCancelled("Another thread cancelled the insert",CLASS_NAME+ ".insert",5);
                }
            } else {
                
                //
                // A SQL specific exception has occured. Let's show the class name and then the exception
                //
                System.out.println("SQLException on class " + schema.className_);
                throw new RdbErrorException.ERdbSQLException(CLASS_NAME + ".insert",6,className,e);
            }
        }
    }


    /**
     * Runs the prepared statements for each schema in turn, binding the same values to each. It
     * stops at the first schema whose parseObject reports it is done. vals must not be null,
     * because isEmpty is called on it.
     */
    synchronized boolean query(int[] ids,RdbSchema[] schemas,Hashtable actualPreparedStatements,Vector vals,Vector vec,String[] AttributeNames,int rowLimit) throws RdbErrorException, RdbRecoverableException.ERdbOperationCancelled, RdbRecoverableException.ERdbRetryTransaction {
        
        
        RdbWrapPreparedStatement pStmt = null;
        PreparedStatement pstmt = null;
        int tracerFlag = 0;
        if (((IGate) RdbRASServices.RdbTracer).isLogging() && DASisLoggable.isLoggable(RdbRASServices.RdbTracer, 1024L)){
            tracerFlag = 1;
        }

        try {
            String parms="";
            boolean found = false;
            ResultSet rs = null;
            int max = schemas.length;
            int lastResult=0;
            for (int x = 0; x < max & !found; x++) {

                pStmt = getPreparedStatement("Query",ids[x],actualPreparedStatements);
                pstmt=pStmt.getPstmt();
                //
                // Setup parameters
                //
                if (!vals.isEmpty()) {
                    // Parameters are bound by position from 1 in the order vals holds them. The
                    // parms text is built only for the trace line.
                    int counter = 1;
                    parms = "";
                    for (Enumeration values = vals.elements();values.hasMoreElements();){
                        Object thisObj = values.nextElement();
                        // The class name is compared exactly. Short is final, so every Short value
                        // takes the setShort path and everything else goes through setObject.
                        if (thisObj.getClass().getName().equals("java.lang.Short")) {
                            
                            pstmt.setShort(counter,((Short)thisObj).shortValue());
                        } else {
                            
                            pstmt.setObject(counter,thisObj);
                        }
                        counter++;
                        parms = parms + " " + thisObj.toString();
                    }
                }
                if (tracerFlag==1){
                    RdbRASServices.RdbTracer.text(1024L,CLASS_NAME,"query",pStmt.getSqlString(),parms);
                }
                activeStmt_=pstmt;
                //
                // Get the result set and then parse the object
                //
                rs = pstmt.executeQuery();
                activeStmt_=null;
                
                // If found then, we did a successful iteration and vec has the objects
                found = schemas[x].parseObject(vec,rs,null,AttributeNames,rowLimit);
                // A positive rowLimit is reduced by the rows the schema just added. For example,
                // with a limit of 50, a first schema adding 30 rows leaves 20 for the next one and
                // sets lastResult to 30. Zero or a negative limit is passed on unchanged.
                if(rowLimit>0){
                    rowLimit = rowLimit - (vec.size() - lastResult);
                    lastResult = vec.size();
                }
            }
            return found;
        } catch (SQLException e){
            
            if (RdbErrorException.mapSQLException(e)==RdbErrorException.RDBEXCEPTION_RETRY_TRANSACTION) {
                //
                // End the transaction so that we can retry the query (that is why this has the word
                // Recoverable in it).
                //
                throw new RdbRecoverableException.ERdbRetryTransaction(CLASS_NAME + ".query",24,e);
                
            } else if (RdbErrorException.mapSQLException(e)==RdbErrorException.RDBEXCEPTION_STATEMENT_CANCELLED) {
                //
                // Check to see if the user disconnected while in the middle of the query
                //
                int state  = db_.getStatus();
                if (state >= RdbDatabase.CLOSING) {
                    throw new RdbErrorException("RDB113 Query was not done because the database is in an incorrect state - " + RdbDatabase.stateStr(state),CLASS_NAME + ".query",25);
                } else {
                    //
                    // We do not know why the statement was not executed so we simply note the exception
                    //
                    throw new RdbRecoverableException.ERdbOperationCancelled("Another thread cancelled the query",CLASS_NAME+ ".query",26);
                }
            } else {
                //
                // A SQL specific exception has occured. Show the requested attribute names if any
                //
                String inputAttNames = new String();
                // The requested attribute names are joined without separators, so {"name","size"}
                // is reported as "namesize".
                if(AttributeNames!=null){
                    for (int reqFldCount = 0; reqFldCount <AttributeNames.length ; reqFldCount++) {
                        inputAttNames = inputAttNames + AttributeNames[reqFldCount];
                    }
                    throw new RdbErrorException.ERdbSQLException(CLASS_NAME + ".query",27,e,inputAttNames);
                }else{
                    throw new RdbErrorException.ERdbSQLException(CLASS_NAME + ".query",28,e);
                }

            }
        }
    }
    
    
    /**
     * Here -1 means no row limit, and any other value is reduced by the rows each schema adds. sql
     * must hold an entry for every schema that is reached.
     */
    synchronized boolean query(RdbSchema[] schemas,String[] sql,Vector vec,String[] AttributeNames,int rowLimit) throws RdbErrorException, RdbRecoverableException.ERdbOperationCancelled, RdbRecoverableException.ERdbRetryTransaction {
        
        // Declared outside the try so the handler can report the SQL text that failed.
        int i=0;
        try {
            //
            // boolean to control which class we are currently executing
            //
            boolean found = false;
            //
            // Database objects needed
            //
            Statement stmt = getStmt();
            RdbSchema schema = null;
            ResultSet rs = null;
            int max = schemas.length;

            int lastResult=0;

            //
            // Run each schema's query until one of them reports it is done
            //
            for (i = 0; i < max & !found; i++) {
                schema = schemas[i];
                //
                // Execute the query
                //
                activeStmt_=stmt;
                // The shared Statement is executed once per schema, and under JDBC re-executing a
                // Statement closes its previous ResultSet. So parseObject must finish reading rs
                // before the next iteration.
                rs = stmt.executeQuery(sql[i]);
                activeStmt_=null;
                //
                // If found then, we did a successful iteration and vec has the objects
                found = schema.parseObject(vec,rs,null,AttributeNames,rowLimit);
                // With a limit of 10 and 4 rows from the first schema, the next schema is asked
                // for 6.
                if(rowLimit!=-1){
                    rowLimit = rowLimit - (vec.size()-lastResult);
                    lastResult = vec.size();
                }
            }
            return found;
        } catch (SQLException e){
            
            if (RdbErrorException.mapSQLException(e)==RdbErrorException.RDBEXCEPTION_RETRY_TRANSACTION) {
                //
                // End the transaction so that we can retry the query (that  is why this has the
                // word Recoverable in it).
                //
                throw new RdbRecoverableException.ERdbRetryTransaction(CLASS_NAME + ".query",20,e);
                
            } else if (RdbErrorException.mapSQLException(e)==RdbErrorException.RDBEXCEPTION_STATEMENT_CANCELLED) {
                //
                // Check to see if the user disconnected while in the middle of the query
                //
                int state  = db_.getStatus();
                if (state >= RdbDatabase.CLOSING) {
                    throw new RdbErrorException("RDB113 Query was not done because the database is in an incorrect state - " + RdbDatabase.stateStr(state),CLASS_NAME + ".query",21);
                } else {
                    //
                    // We do not know why the statement was not executed so we simply note the exception
                    //
                    throw new RdbRecoverableException.ERdbOperationCancelled("Another thread cancelled the query",CLASS_NAME+ ".query",22);
                }
            } else {
                //
                // A SQL specific exception has occured. Let's show the class name and then the exception
                //
                throw new RdbErrorException.ERdbSQLException(CLASS_NAME + ".query",23,e,sql[i]);
                
            }
        }
    }
    
    
    /**
     * Sums the first column of the first row from each of the first places statements, so places
     * must not exceed ids.length. Counts of 3 and 4 return 7. A statement that returns no row adds
     * nothing.
     */
    synchronized int queryCount(int[] ids,RdbSchema[] schemas,int places,Vector vals,Hashtable actualPreparedStatements) throws RdbErrorException, RdbRecoverableException.ERdbOperationCancelled, RdbRecoverableException.ERdbRetryTransaction {
        
        RdbWrapPreparedStatement pStmt = null;
        PreparedStatement pstmt = null;
        
        try {
            int toReturn=0;
            ResultSet rs = null;
            //
            // Look at the various prepared statements and schemas to see who we will request data from
            //
            for (int x = 0; x < places; x++) {

                pStmt = getPreparedStatement("Query",ids[x],actualPreparedStatements);
                pstmt = pStmt.getPstmt();
                //
                // Setup parameters
                //
                if (vals!=null){
                    // Unlike query(), a null vals is allowed here and means no parameters are
                    // bound.
                    int counter = 1;
                    for (Enumeration values = vals.elements();values.hasMoreElements();){
                        Object thisObj = values.nextElement();
                        if (thisObj.getClass().getName().equals("java.lang.Short")) {
                            //
                            // Set as a short
                            //
                            pstmt.setShort(counter,((Short)thisObj).shortValue());
                        } else {
                            //
                            // Set as an object
                            //
                            pstmt.setObject(counter,thisObj);
                        }
                        counter++;
                    }
                }
                activeStmt_=pstmt;
                //
                // Execute the query
                //
                rs = pstmt.executeQuery();
                //
                // Get the count back
                //
                if (rs.next()) {
                    toReturn=toReturn + rs.getInt(1);
                }
                activeStmt_=null;
            }

            return toReturn;
        } catch (SQLException e){
            
            if (RdbErrorException.mapSQLException(e)==RdbErrorException.RDBEXCEPTION_RETRY_TRANSACTION) {
                //
                // End the transaction so that we can retry the query (that  is why this has the
                // word Recoverable in it).
                //
                throw new RdbRecoverableException.ERdbRetryTransaction(CLASS_NAME + ".queryCount",29,e);
                
            } else if (RdbErrorException.mapSQLException(e)==RdbErrorException.RDBEXCEPTION_STATEMENT_CANCELLED) {
                //
                // Check to see if the user disconnected while in the middle of the query
                //
                int state  = db_.getStatus();
                if (state >= RdbDatabase.CLOSING) {
                    throw new RdbErrorException("RDB113 Query was not done because the database is in an incorrect state - " + RdbDatabase.stateStr(state),CLASS_NAME + ".queryCount",30);
                } else {
                    //
                    // We do not know why the statement was not executed so we simply note the exception
                    //
                    throw new RdbRecoverableException.ERdbOperationCancelled("Another thread cancelled the queryCount",CLASS_NAME+ ".queryCount",31);
                }
            } else {
                //
                // A SQL specific exception has occured. Let's show the class name and then the exception
                //
                throw new RdbErrorException.ERdbSQLException(CLASS_NAME + ".queryCount",32,e);
            }
        }
    }
    
    
    /**
     * Removes the global entry for the current thread's name whichever connection it points to,
     * then drops the name from this connection's list.
     */
    synchronized void releaseThread() {
        String threadName = Thread.currentThread().getName();
        threadToConn_.remove(threadName);
        myThreads_.removeElement(threadName);
    }


    /**
     * Retrieves by pObj's primary key with statement type 2. It returns null unless parsing yields
     * exactly one object. -1 asks parseObject for no row limit.
     */
    synchronized IRdbPersistable retrieve(IRdbPersistable pObj,String className,RdbSchema schema) throws RdbErrorException, RdbRecoverableException.ERdbOperationCancelled, RdbRecoverableException.ERdbRetryTransaction {

        RdbWrapPreparedStatement pStmt = null;
        PreparedStatement pstmt = null;
        
        boolean debugRAS = RdbDebugio.getDebugRAS();
        int tracerFlag = 0;
        if (((IGate) RdbRASServices.RdbTracer).isLogging() && DASisLoggable.isLoggable(RdbRASServices.RdbTracer, 1024L)){
            tracerFlag = 1;
        }

        try {
            //
            // At this point we have no statements yet prepared so we need to make one for
            // this one
            //
            pStmt = getPreparedStatement(className,RdbPreparedStatements.RETRIEVE);
            //
            // Create the prepared statement for this object
            //
            pStmt.prepareRetrieve(schema,schema.getPrimaryKeyValue(pObj),pObj);
            pstmt=pStmt.getPstmt();
            activeStmt_=pstmt;
            if (debugRAS){
                StringBuffer out= new StringBuffer();
                
                System.out.println(pStmt.getSqlString());
                System.out.println(RdbRasDump.getDUIDParmValue(pObj,schema,out).toString());
            }
            if (tracerFlag==1){
                StringBuffer out= new StringBuffer();
                RdbRASServices.RdbTracer.text(1024L,CLASS_NAME,"retrieve",pStmt.getSqlString(),RdbRasDump.getRetrieveParmValues(pObj,schema,out).toString());
            }
            //
            // Now execute the retrieve
            //
            ResultSet rs = pstmt.executeQuery();
            activeStmt_=null;
            //
            // Parse the object
            //
            Vector v = new Vector();
            schema.parseObject(v,rs,pObj,null,-1); 
            IRdbPersistable persistableObject = null;
            // Zero rows, or more than one, both yield null.
            if (v.size()==1){
               persistableObject = (IRdbPersistable)v.firstElement();
            }
            return persistableObject;
        } catch (SQLException e){
            
            if (RdbErrorException.mapSQLException(e)==RdbErrorException.RDBEXCEPTION_RETRY_TRANSACTION) {
                //
                // End the transaction so that we can retry the retrieve (that  is why this has the
                // word Recoverable in it).
                //
                throw new RdbRecoverableException.ERdbRetryTransaction(CLASS_NAME + ".retrieve",47,e);
                
            } else if (RdbErrorException.mapSQLException(e)==RdbErrorException.RDBEXCEPTION_STATEMENT_CANCELLED) {
                //
                // Check to see if the user disconnected while in the middle of the retrieve
                //
                int state  = db_.getStatus();
                if (state >= RdbDatabase.CLOSING) {
                    throw new RdbErrorException("RDB113 Query was not done because the database is in an incorrect state - " + RdbDatabase.stateStr(state),CLASS_NAME + ".retrieve",48);
                } else {
                    //
                    // We do not know why the statement was not executed so we simply note the exception
                    //
                    throw new RdbRecoverableException.ERdbOperationCancelled("Another thread cancelled the query",CLASS_NAME+ ".retrieve",49);
                }
            } else {
                //
                // A SQL specific exception has occured. Let's show the class name and then the exception
                //
                throw new RdbErrorException.ERdbSQLException(CLASS_NAME + ".retrieve",50,className,e);
            }
        }
    }
    
    
    /**
     * Retrieves by object id with statement type 17. As with the other retrieve, only a single
     * parsed object is returned, and otherwise null.
     */
    synchronized IRdbPersistable retrieve(String className,RdbSchema schema,RdbObjectID dObjID) throws RdbErrorException, RdbRecoverableException.ERdbOperationCancelled, RdbRecoverableException.ERdbRetryTransaction {
        
        RdbWrapPreparedStatement pStmt = null;
        PreparedStatement pstmt = null;
        
        boolean debugRAS = RdbDebugio.getDebugRAS();
        int tracerFlag = 0;
        if (((IGate) RdbRASServices.RdbTracer).isLogging() && DASisLoggable.isLoggable(RdbRASServices.RdbTracer, 1024L)){
            tracerFlag = 1;
        }

        try {
            //
            // At this point we have no statements yet prepared so we need to make one for
            // this one
            //
            pStmt = getPreparedStatement(className,RdbPreparedStatements.RDB_RETRIEVE);
            //
            // Create the prepared statement for this object
            //
            pStmt.prepareRdbRetrieve(dObjID);
            pstmt=pStmt.getPstmt();
            activeStmt_=pstmt;
            if (debugRAS){
                StringBuffer out= new StringBuffer();
                
                System.out.println(pStmt.getSqlString());
                System.out.println(RdbRasDump.getDUIDParmValue(dObjID,out).toString());
            }
            if (tracerFlag==1){
                StringBuffer out= new StringBuffer();
                RdbRASServices.RdbTracer.text(1024L,CLASS_NAME,"retrieve",pStmt.getSqlString(),RdbRasDump.getDUIDParmValue(dObjID,out).toString());
            }
            //
            // Now execute the retrieve
            //
            ResultSet rs = pstmt.executeQuery();
            activeStmt_=null;
            //
            // Parse the object
            //
            Vector v = new Vector();
            schema.parseObject(v,rs,null,null,-1); 
            IRdbPersistable persistableObject = null;
            if (v.size()==1){
               persistableObject = (IRdbPersistable)v.firstElement();
            }
            return persistableObject;
        } catch (SQLException e){
            
            if (RdbErrorException.mapSQLException(e)==RdbErrorException.RDBEXCEPTION_RETRY_TRANSACTION) {
                //
                // End the transaction so that we can retry the retrieve (that  is why this has the
                // word Recoverable in it).
                //
                throw new RdbRecoverableException.ERdbRetryTransaction(CLASS_NAME + ".retrieve",16,e);
                
            } else if (RdbErrorException.mapSQLException(e)==RdbErrorException.RDBEXCEPTION_STATEMENT_CANCELLED) {
                //
                // Check to see if the user disconnected while in the middle of the retrieve
                //
                int state  = db_.getStatus();
                if (state >= RdbDatabase.CLOSING) {
                    throw new RdbErrorException("RDB113 Query was not done because the database is in an incorrect state - " + RdbDatabase.stateStr(state),CLASS_NAME + ".retrieve",17);
                } else {
                    //
                    // We do not know why the statement was not executed so we simply note the exception
                    //
                    throw new RdbRecoverableException.ERdbOperationCancelled("Another thread cancelled the query",CLASS_NAME+ ".retrieve",18);
                }
            } else {
                //
                // A SQL specific exception has occured. Let's show the class name and then the exception
                //
                throw new RdbErrorException.ERdbSQLException(CLASS_NAME + ".retrieve",19,className,e);
            }
        }
    }
    
    
    /**
     * Not synchronized. It is called from the synchronized commit and abort and may also be called
     * directly.
     */
    void setTransactionIsolation(int tlevel) throws RdbErrorException {
        
        //
        // Product 3 gets unsupported levels raised to the next stronger one
        //
        if (db_.getProductID() == RdbProductMapper.ID_ORACLE){
            switch(tlevel){
                case Connection.TRANSACTION_READ_UNCOMMITTED:
                    tlevel=Connection.TRANSACTION_READ_COMMITTED;
                    break;
                case Connection.TRANSACTION_REPEATABLE_READ:
                    tlevel=Connection.TRANSACTION_SERIALIZABLE;
                    break;
                default:// do nothing
            }
        }
        
        // The comparison uses the level after the product mapping, and the cached level is updated
        // only after the driver accepts it. For product 3, a request for REPEATABLE_READ becomes
        // SERIALIZABLE, and no driver call is made if the connection is already at SERIALIZABLE.
        if (tlevel != currentTransactionIsolation_){
            try{
                
                conn_.setTransactionIsolation(tlevel);
                currentTransactionIsolation_=tlevel;
            }catch(SQLException e){
                throw new RdbErrorException.ERdbSQLException(CLASS_NAME + ".setTransactionIsolation",43,e);
            }
        }
    }
    
    
    /**
     * For non-association schemas, dependents are replaced wholesale. The stored ones are deleted
     * first, then the row is updated, then the dependents found on pObj are inserted again.
     * Association schemas hand the whole update to updateAssociationObject.
     */
    synchronized void update(IRdbPersistable pObj,String className,RdbSchema schema) throws RdbErrorException, RdbRecoverableException.ERdbObjectNotFound, RdbRecoverableException.ERdbDuplicateObject, RdbRecoverableException.ERdbOperationCancelled, RdbRecoverableException.ERdbRetryTransaction, RdbRecoverableException.ERdbEndPointNotFound {
        
        RdbWrapPreparedStatement pStmt = null;
        PreparedStatement pstmt = null;
        
        boolean debugRAS = RdbDebugio.getDebugRAS();
        int tracerFlag = 0;
        if (((IGate) RdbRASServices.RdbTracer).isLogging() && DASisLoggable.isLoggable(RdbRASServices.RdbTracer, 1024L)){
            tracerFlag = 1;
        }

        RdbObjectID primaryKeyValue = schema.getPrimaryKeyValue(pObj);        

        // Deleting before the row update and the re-insert means re-inserted dependents never meet
        // the old copies.
        if (schema.dependents_ != null) {
            IRdbPersistable obj = db_.retrieve(primaryKeyValue);
            schema.deleteDependents(obj,this);
        }
        
        // Association schemas do not go through the prepared update path at all.
        if (! (schema instanceof RdbAssociationSchema)) {
            //
            // At this point we have no statements yet prepared so we need to make one for
            // this one
            //
            try {
                pStmt = getPreparedStatement(className,RdbPreparedStatements.UPDATE);
                //
                // Create the prepared statement for this object
                //
                pStmt.prepareUpdate(schema,pObj);
                pstmt=pStmt.getPstmt();
                activeStmt_=pstmt;
                if (debugRAS){
                    StringBuffer out= new StringBuffer();
                    System.out.println(pStmt.getSqlString());
                    System.out.println(RdbRasDump.getUpdateParmValues(pObj,schema,out).toString());
                }
                if (tracerFlag==1){
                    StringBuffer out= new StringBuffer();
                    RdbRASServices.RdbTracer.text(1024L,CLASS_NAME,"update",pStmt.getSqlString(),RdbRasDump.getUpdateParmValues(pObj,schema,out).toString());
                }
                //
                // Now execute the update
                //
                pstmt.executeUpdate();
                if (schema.dependents_ != null) {
                    for (Enumeration deps = schema.dependents_.getDependentObjects().elements();deps.hasMoreElements();){
                        RdbDependentObject subThing = (RdbDependentObject)deps.nextElement();
                        String subClassName = subThing.getDependentClassName();
                        RdbSchema subSchema = schema.dependents_.db_.getSchema(subClassName);
                        try {
                            Field f = subThing.getField();
                            Object subObj = f.get(pObj);
                            if (subObj instanceof Collection) {
                                Collection subE = (Collection)subObj;
                                
                                for (Iterator subi = subE.iterator();subi.hasNext();){
                                    // Dependents are re-inserted with the locking and inline flags
                                    // off and the object's primary key as their parent id.
                                    insert((IRdbPersistable)subi.next(),subClassName,subSchema,false,false,primaryKeyValue);
                                }
                            }
                            
                        } catch (IllegalAccessException ea) {
                            throw new RdbErrorException("RDB112 Illegal access for field: " + subThing.getAttributeName() + " on class: " + className,CLASS_NAME + ".update",58);
                        } catch (IllegalArgumentException ea) {
                            throw new RdbErrorException("RDB112 Illegal argument for field: " + subThing.getAttributeName() + " on class: " + className,CLASS_NAME + ".update",59);
                        }
                    }
                }
                // The warnings are read only after the dependents have been inserted. A warning
                // mapped to code 6 on the update becomes ERdbObjectNotFound.
                SQLWarning warning = pstmt.getWarnings();
                activeStmt_=null;
                while (warning!=null) {
                    System.out.println(":::::::::::::::::::found a warning, state="+warning.getSQLState());
                    if (RdbErrorException.mapSQLException(warning) == RdbErrorException.RDBEXCEPTION_OBJECT_NOT_FOUND) {
                        throw new RdbRecoverableException.ERdbObjectNotFound(CLASS_NAME + ".update",7,warning);
                    }
                    //
                    // Move on to the next warning if there is one
                    //
                    warning = warning.getNextWarning();
                }
            } catch (SQLException e){
                
                if (RdbErrorException.mapSQLException(e)==RdbErrorException.RDBEXCEPTION_DUPLICATE_OBJECT_CREATED) {
                    throw new RdbRecoverableException.ERdbDuplicateObject(CLASS_NAME + ".update",46,e);
                } else if (RdbErrorException.mapSQLException(e)==RdbErrorException.RDBEXCEPTION_RETRY_TRANSACTION) {
                    //
                    // End the transaction so that we can retry the update (that  is why this has the
                    // word Recoverable in it).
                    //
                    throw new RdbRecoverableException.ERdbRetryTransaction(CLASS_NAME + ".update",8,e);

                } else if (RdbErrorException.mapSQLException(e)==RdbErrorException.RDBEXCEPTION_STATEMENT_CANCELLED) {
                    //
                    // Check to see if the user disconnected while in the middle of the update
                    //
                    int state  = db_.getStatus();
                    if (state >= RdbDatabase.CLOSING) {
                        throw new RdbErrorException("RDB113 Update can not be done because the database is in an incorrect state - " + RdbDatabase.stateStr(state),CLASS_NAME + ".update",9);
                    } else {
                        //
                        // We do not know why the statement was not executed so we simply note the exception
                        //
                        throw new RdbRecoverableException.ERdbOperationCancelled("Another thread cancelled the update",CLASS_NAME+ ".update",11);
                    }
                } else {
                    //
                    // A SQL specific exception has occured. Let's show the class name and then the exception
                    //
                    throw new RdbErrorException.ERdbSQLException(CLASS_NAME + ".update",11,className,e);
                }
            }
        } else {
            ((RdbAssociationSchema)schema).updateAssociationObject(className,pObj,this);
        }
    }
    
    
    /**
     * Updates only the timestamp for oid with statement type 10. Its errors carry the same update
     * locations and codes as update().
     */
    synchronized void updateTimestamp(String className,RdbSchema schema,RdbObjectID oid,IRdbPersistable pObj) throws RdbErrorException, RdbRecoverableException.ERdbObjectNotFound, RdbRecoverableException.ERdbDuplicateObject, RdbRecoverableException.ERdbOperationCancelled, RdbRecoverableException.ERdbRetryTransaction {

        RdbWrapPreparedStatement pStmt = null;
        PreparedStatement pstmt = null;
        
        try {
            //
            // At this point we have no statements yet prepared so we need to make one for
            // this one
            //
            pStmt = getPreparedStatement(className,RdbPreparedStatements.UPDATETIME);
            //
            // Create the prepared statement for this object
            //
            pStmt.prepareUpdateTimeStamp(schema,oid,pObj);
            pstmt=pStmt.getPstmt();
            activeStmt_=pstmt;
            //
            // Now execute the update
            //
            pstmt.executeUpdate();
            // A warning mapped to code 6 is reported as ERdbObjectNotFound, just as for a full
            // update.
            SQLWarning warning = pstmt.getWarnings();
            activeStmt_=null;
            while (warning!=null) {
                System.out.println(":::::::::::::::::::found a warning, state="+warning.getSQLState());
                if (RdbErrorException.mapSQLException(warning) == RdbErrorException.RDBEXCEPTION_OBJECT_NOT_FOUND) {
                    throw new RdbRecoverableException.ERdbObjectNotFound(CLASS_NAME + ".update",7,warning);
                }
                //
                // Move on to the next warning if there is one
                //
                warning = warning.getNextWarning();
            }
        } catch (SQLException e){
            
            if (RdbErrorException.mapSQLException(e)==RdbErrorException.RDBEXCEPTION_DUPLICATE_OBJECT_CREATED) {
                throw new RdbRecoverableException.ERdbDuplicateObject(CLASS_NAME + ".update",46,e);
            } else if (RdbErrorException.mapSQLException(e)==RdbErrorException.RDBEXCEPTION_RETRY_TRANSACTION) {
                //
                // End the transaction so that we can retry the update (that  is why this has the
                // word Recoverable in it).
                //
                throw new RdbRecoverableException.ERdbRetryTransaction(CLASS_NAME + ".update",8,e);
                
            } else if (RdbErrorException.mapSQLException(e)==RdbErrorException.RDBEXCEPTION_STATEMENT_CANCELLED) {
                //
                // Check to see if the user disconnected while in the middle of the update
                //
                int state  = db_.getStatus();
                if (state >= RdbDatabase.CLOSING) {
                    throw new RdbErrorException("RDB113 Update can not be done because the database is in an incorrect state - " + RdbDatabase.stateStr(state),CLASS_NAME + ".update",9);
                } else {
                    //
                    // We do not know why the statement was not executed so we simply note the exception
                    //
                    throw new RdbRecoverableException.ERdbOperationCancelled("Another thread cancelled the update",CLASS_NAME+ ".update",11);
                }
            } else {
                //
                // A SQL specific exception has occured. Let's show the class name and then the exception
                //
                throw new RdbErrorException.ERdbSQLException(CLASS_NAME + ".update",11,className,e);
            }
        }
    }
}
