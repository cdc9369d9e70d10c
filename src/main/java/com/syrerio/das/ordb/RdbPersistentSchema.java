package com.syrerio.das.ordb;

import com.syrerio.das.guid.Guid;
import com.syrerio.das.guid.GuidFactory;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Vector;

//
// file com/syrerio/das/ordb/RdbPersistentSchema.java
//
// This file is the persistable for the schema counter object.
// It holds the foreign key, unique constraint, unique index, index
// and duid bases together with the database guid. The persistable
// can be seen in database and thus it can be manipulated.
//

class RdbPersistentSchema implements IRdbPersistable, IRdbConstants {
    static final private int PROBE001 = 1;
    static final private int PROBE002 = 2;
    static final private int PROBE003 = 3;
    static final private int PROBE004 = 4;
    static final private int PROBE005 = 5;
    static final private String COPYRIGHT = "Licensed Materials - Property of Northwind Labs\n" + "(C)Copyright by Northwind Labs, a Contoso company 1999.\n" + "All Rights Reserved.\n" + "US Government Users Restricted Rights - Use, duplication \n" + "or disclosure restricted by GSA ADP Schedule Contract with Contoso Ltd.";
    RdbObjectID rdbObjectID_ = null;
    private int foreignKeyBase_ = 0;
    private int uniqueConstraintBase_ = 0;
    private int uniqueIndexBase_ = 0;
    private int indexBase_ = 0;
    private int duidBase_ = 1;
    private Guid dbGuid_ = GuidFactory.generateGuid();
    private byte[] dbGuidValue_ = dbGuid_.getByteArrayUID();
    
    public RdbPersistentSchema() {
    }
    void adjustDuidBase() {
      duidBase_++;
    }
    
    /**
     * Each adjust method hands out the current value and then advances it. For example, a base of
     * 0 returns 0 and leaves 1 behind.
     */
    int adjustForeignKeyBase() {
        foreignKeyBase_ ++;
        return(foreignKeyBase_ - 1);
    }
    
    int adjustIndexBase() {
        indexBase_ ++;
        return(indexBase_ - 1);
    }
    
    int adjustUniqueConstraintBase() {
        uniqueConstraintBase_ ++;
        return(uniqueConstraintBase_ - 1);
    }
    
    int adjustUniqueIndexBase() {
        uniqueIndexBase_ ++;
        return(uniqueIndexBase_ - 1);
    }
    
    byte[] getDatabaseGuidValue(){
      return dbGuidValue_;
    }
    
    int getDuidBase() {
        return(duidBase_);
    }
    
    static synchronized RdbPersistentSchema refreshFromDatabase(RdbDatabase database) throws RdbErrorException {
        RdbPersistentSchema pSchema = null;
        int retryCount = 0;
        boolean retry = true;
        
        // Create a transaction for this operation and retry the transaction until it
        // can be comitted. Upon commit the duid base of the persistent schema
        // object has been incremented while holding the write lock on it.
        //
        
        RdbTransaction trans = new RdbTransaction(database);
        trans.setName("RdbRefreshPersistentSchema");
        trans.begin(Connection.TRANSACTION_SERIALIZABLE);
        
        // The query names this class and passes an empty string as its third argument. Every row
        // it returns is read, but only the first is used.
        RdbQuery query = new RdbQuery(database, "com.syrerio.das.ordb.RdbPersistentSchema", "");
        
        Vector query_result = null;
        // The counter is taken before each attempt, and reaching 100 throws. So the query runs at
        // most 99 times, with a 500 ms pause after each ERdbRetryTransaction.
        while ((retryCount < MAXIMUM_RETRY_COUNT) && (retry)) {
            if ((++retryCount)==MAXIMUM_RETRY_COUNT) {
                trans.abort();
                throw new RdbErrorException("RDB138 RdbRefreshPersistentSchema transaction retry exceeded.", "RdbPersistentSchema.refreshFromDatabase", PROBE001);
            }
            
            try {
                // Get all objects matching the query.
                query_result = query.execute();
                retry = false;
                // Only the first object returned is used.
                // If there is no object, null is returned.
                if (query_result.size()!=0) {
                    // If the table is empty, pSchema stays null, the transaction still commits,
                    // and null is returned.
                    pSchema = (RdbPersistentSchema)query_result.firstElement();
                    pSchema.updateGlobalCounter(trans);
                }
                trans.commit();
            }
            catch (RdbRecoverableException.ERdbOperationCancelled oc) {
                trans.abort();
                trans = null;
                throw new RdbErrorException("RDB109 Transaction cancelled.", "RdbPersistentSchema.refreshFromDatabase", PROBE002);
            }
            catch (RdbErrorException.ERdbSQLException sqle) {
                // A mapped code of 6 ends the loop and commits instead of failing. pSchema is then
                // whatever the try block left, possibly null. Every other SQL error aborts and is
                // rethrown.
                if (RdbErrorException.mapSQLException(sqle.getSQLException())!=RdbErrorException.RDBEXCEPTION_OBJECT_NOT_FOUND) {
                    trans.abort();
                    trans = null;
                    throw sqle;
                }
                else {
                    retry = false;
                    trans.commit();
                }
            }
            catch (RdbErrorException re) {
                trans.abort();
                trans = null;
                throw re;
            }
            catch (RdbRecoverableException.ERdbRetryTransaction rt) {
                try {
                    Thread.sleep(RETRY_WAIT_IN_MILLIS);
                }
                catch (InterruptedException ie) {
                }
            }
        }
        return(pSchema);
    }
    
    public void registerSchema(RdbDatabase database) throws RdbErrorException {
        RdbSchema schema = new RdbSchema(database, "com.syrerio.das.ordb.RdbPersistentSchema", "RDB_SCHEMA");
        // Each quoted name equals a field of this class and pairs it with its column. Renaming a
        // field means changing the string here as well.
        schema.addInteger("foreignKeyBase_", "FK_INDEX");
        schema.addInteger("uniqueConstraintBase_", "UC_INDEX");
        schema.addInteger("uniqueIndexBase_", "UI_INDEX");
        schema.addInteger("indexBase_", "I_INDEX");
        schema.addInteger("duidBase_", "DUID_INDEX");
        schema.addByteArray("dbGuidValue_","DB_GUID", Guid.IDENTIFIER_SIZE);
        schema.buildMapping();
    }
    
    
    private void setDuidBase(int base){
        duidBase_ = base;
    }
    
    
    
    // This method atomically updates the base object.
   
    void updateGlobalCounter(RdbTransaction trans) throws RdbErrorException, RdbRecoverableException.ERdbOperationCancelled, RdbRecoverableException.ERdbRetryTransaction {
        // Retrieve with a write lock so that no other transaction
        // sees intermediate values.
        // 1. get new copy of RdbPersistentSchema
        // 2. adjust base
        // 3. update global counter
        
        int originalLockMode = trans.getRetrieveLockingMode();
        // The stricter mode is set only for the single retrieve below. It is put back when this
        // method ends, also when it throws, so later retrieves in the same transaction keep their
        // own mode.
        trans.setRetrieveLockingMode(RdbTransaction.RDB_TRANSACTION_EXCLUSIVE_RETRIEVE_VAL);
        
        RdbDatabase destinationDatabase = RdbConnection.getRdbConnectionForThisThread().getDatabase();
        RdbPersistentSchema newPCount = null;
        
        try {
            newPCount = (RdbPersistentSchema)destinationDatabase.retrieve(rdbObjectID_);
            // The increment is applied to the freshly read copy, not to this object, so the stored
            // value is the one advanced. For example, if the row holds 41 and this object holds
            // 37, the row and this object both end at 42.
            newPCount.adjustDuidBase();
            this.setDuidBase(newPCount.getDuidBase());
            destinationDatabase.update(newPCount);
        }
        catch (RdbRecoverableException.ERdbDuplicateObject dup) {
            // ignored
        }
        catch (RdbRecoverableException.ERdbObjectNotFound onf) {
            System.out.println("Fix me ED");
        }
        catch (RdbRecoverableException.ERdbEndPointNotFound epnf) {
            System.out.println("Fix this too ED.");
        }
        finally {
            trans.setRetrieveLockingMode(originalLockMode);
        }
    }
    
    protected synchronized void updateSQLLog(RdbDatabase database) throws RdbErrorException, RdbRecoverableException {
        // Perform this work in a transaction.
        RdbTransaction trans = null;
        PreparedStatement selectStatement = null; // The statement which will be used to select the data
        try{
          trans = new RdbTransaction(database);
          trans.setName("updateSQLLog");
          trans.begin();
          
          // Determine the table holding the persistent schema
          RdbConnection conn = RdbConnection.getRdbConnectionForThisThread();
          // The table is found from the class of the database's persistentSchemaInfo_ object, not
          // from this instance.
          String className = database.persistentSchemaInfo_.getClass().getName();
          String tableName = database.getTableName(className);
          String insertStmt = null;
      
          // Get an insert statement which we will use as the basis for the logged statement
          String queryStmt = conn.getPreparedStatement(className, RdbPreparedStatements.INSERT).getSqlString();
          
          // This is a bit of a hack
          queryStmt = queryStmt.substring(0,queryStmt.lastIndexOf('(')+1);
          insertStmt = queryStmt;

          // Create a query
          ResultSet rs = null;
          String selectStmt = "SELECT * FROM "+tableName;
          
          selectStatement = conn.getPreparedStatement(selectStmt);
          try {
              // Run a query to read the current row of the table
              rs = selectStatement.executeQuery();
          }
          catch (SQLException e) {
              throw new RdbErrorException.ERdbSQLException("RdbPersistentSchema.updateSQLLog",PROBE003,selectStmt,e);
          }
          ResultSetMetaData rsMetaData = rs.getMetaData();
          int numCols = rsMetaData.getColumnCount(); // The number of columns in the table
          // Only the row the cursor is on after this call is written to the log.
          rs.next();
          
          // Iterate over the columns
          for (int i = 1; i <= numCols; i++) { // Iterate over the columns
              int colType = rsMetaData.getColumnType(i);
      
              // Set up a new parameter
              if (i > 1)
                  insertStmt += ",";
              
              // Only INTEGER, SMALLINT and VARBINARY columns can be logged. A mapped column of any
              // other type makes the whole call throw.
              switch (colType) { // Process based on the column type
      
                  case Types.INTEGER: {
                      insertStmt += rs.getInt(i);
                      break;
                  }
                  case Types.SMALLINT: {
                      insertStmt += rs.getShort(i);
                      break;
                  }
                  case Types.VARBINARY: {
                      // Handle columns which are byte arrays
                      // Byte arrays are written as hex literals in the x'...' form.
                      insertStmt += "x'"+RdbDuidFactory.toHexString(rs.getBytes(i))+"'";
                      break;
                  }
                  default: {
                      System.out.println("Invalid data type encountered");
                      throw new RdbErrorException("Invalid data type encountered","RdbPersistentSchema.updateSQLLog",PROBE005);
                  }
              }
          }
          insertStmt += ")";
          
          // The finished statement goes to the create logger before the transaction commits.
          database.getCreateLogger().writeString(insertStmt);
          selectStatement.close();
          trans.commit();  
        }
        catch(SQLException e){
          throw new RdbErrorException.ERdbSQLException("RdbPersistentSchema.updateSQLLog",PROBE004,"",e);
        }
        catch(RdbErrorException e){
          throw e;
        }
        finally {
          // A failure after begin closes the select and rolls the transaction back.
          if (trans != null && trans.getStatus() == RdbTransaction.BEGUN) {
            try {
              if (selectStatement != null) selectStatement.close();
            }
            catch (SQLException e) {
            }
            trans.abort();
          }
        }
        
    }
}
