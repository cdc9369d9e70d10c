/*
 * Creates the class table, which records each persistent class's name, integer identifier and
 * table name, optionally after dropping every table it lists. initRdbTables runs everything inside
 * one RdbTransaction. In drop mode it reads TABLE_NAME from the class table, drops each listed
 * table, then drops the class table and its extension table. It then creates the class table with
 * product-specific column types, adds its primary key and two unique indexes, and commits. A
 * missing table during the drops or an existing table during creation is tolerated, while other
 * SQL errors abort the transaction and are rethrown as RdbErrorException.
 */
package com.syrerio.das.ordb;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

class RdbMetaData implements IRdbConstants
{
   private static final String COPYRIGHT =
      "Licensed Materials - Property of Acme Soft\n" +
      "(C)Copyright by Acme Soft, an Example Group Company 1999." +
      "\nAll Rights Reserved." +
      "\nUS Government Users Restricted Rights - Use, duplication " +
      "\nor disclosure restricted by GSA ADP Schedule Contract with Example Group.";

   private static final int PROBE001 = 1;
   private static final int PROBE002 = 2;
   private static final int PROBE003 = 3;
   private static final int PROBE004 = 4;
   /**
    * Supplies the table qualifier, the product ID and the create logger used throughout
    * initRdbTables.
    */
   private RdbDatabase db_ = null;
   RdbMetaData(RdbDatabase db)
   {
      db_ = db;
   }

   // Creates or re-creates Rdb's meta-data tables.  When dropAllTables is
   // set, all tables listed in the class table are dropped first.
   synchronized void initRdbTables(boolean dropAllTables) throws RdbErrorException
   {
      // The class ID table has the following columns:
      //      RDB_UID, RDB_UID2	INT
      //      RDB_TIMESTAMP		INT
      //	CLASS_NAME		VARCHAR(251)
      //  	IDENTIFIER		INT
      //  	TABLE_NAME		VARCHAR(251)

      String RdbName = db_.getTableQualifier() + "CLASSTABLE";
      // All five create variants start from this prefix, so the qualified table name is the same
      // whichever product is chosen.
      String creatStmtStart = "create table " + RdbName;

      String createSqlProduct1 =  creatStmtStart
         + "(RDB_UID INT NOT NULL, "
         + "RDB_UID2 INT NOT NULL, "
         + "RDB_TIMESTAMP INT, "
         + "CLASS_NAME VARCHAR(251) NOT NULL, "
         + "IDENTIFIER INT NOT NULL, "
         + "TABLE_NAME VARCHAR(251) NOT NULL)";
      // These two indexes make CLASS_NAME and IDENTIFIER each unique, so one class cannot hold two
      // identifiers and two classes cannot share one.
      String idx1 = "CREATE UNIQUE INDEX NAME ON " + RdbName +
                    "(CLASS_NAME)";
      String idx2 = "CREATE UNIQUE INDEX IDENT_INDEX ON " +
                    RdbName + "(IDENTIFIER)";
      String conStatement =
                "ALTER TABLE " + RdbName + " ADD CONSTRAINT "
                +"SPECIALK PRIMARY KEY (RDB_UID,RDB_UID2)";
      String noConName_conStatement =
                "ALTER TABLE " + RdbName + " ADD CONSTRAINT "
                +"PRIMARY KEY (RDB_UID,RDB_UID2)";
      String dropSql = "drop table " + RdbName;
      String dropClassTableExtTable = "drop table " + db_.getTableQualifier() + RdbClassTableExtension.TABLENAME;

      // The Oracle variant uses NUMBER(32) and VARCHAR2 where the others use INT and VARCHAR; the
      // others differ only in Informix's lowercase integer on IDENTIFIER.
      String createSqlProduct3 =  creatStmtStart
         + "(RDB_UID NUMBER(32) NOT NULL, "
         + "RDB_UID2 NUMBER(32) NOT NULL, "
         + "RDB_TIMESTAMP NUMBER(32), "
         + "CLASS_NAME VARCHAR2(251) NOT NULL, "
         + "IDENTIFIER NUMBER(32) NOT NULL, "
         + "TABLE_NAME VARCHAR2(251) NOT NULL)";
      String createSqlProduct5 =  creatStmtStart
         + "(RDB_UID INT NOT NULL, "
         + "RDB_UID2 INT NOT NULL, "
         + "RDB_TIMESTAMP INT, "
         + "CLASS_NAME VARCHAR(251) NOT NULL, "
         + "IDENTIFIER INT NOT NULL, "
         + "TABLE_NAME VARCHAR(251) NOT NULL)";
      String createSqlProduct2 =  creatStmtStart
         + "(RDB_UID INT NOT NULL, "
         + "RDB_UID2 INT NOT NULL, "
         + "RDB_TIMESTAMP INT, "
         + "CLASS_NAME VARCHAR(251) NOT NULL, "
         + "IDENTIFIER INT NOT NULL, "
         + "TABLE_NAME VARCHAR(251) NOT NULL)";
      String createSqlProduct4 =  creatStmtStart
         + "(RDB_UID INT NOT NULL, "
         + "RDB_UID2 INT NOT NULL, "
         + "RDB_TIMESTAMP INT, "
         + "CLASS_NAME VARCHAR(251) NOT NULL, "
         + "IDENTIFIER integer NOT NULL, "
         + "TABLE_NAME VARCHAR(251) NOT NULL)";

      // All drops and creates share this transaction; rejected errors abort it before throwing,
      // and only the end of the method commits.
      RdbTransaction tx = new RdbTransaction(db_);
      tx.setName("RdbMetaDataInit");
      tx.begin();

      // The class table and its extension table are dropped only after the tables listed in the
      // class table, because that list is read from the class table itself.
      String [] dropSqls = {dropSql, dropClassTableExtTable};
      String minStatement;

      // Every drop and create below goes through this one Statement; only the SELECT of table
      // names uses a PreparedStatement.
      Statement oneShot = tx.getStatement();

      int productID = db_.getProductID();

      if (dropAllTables)
      {
         new RdbClassTableEntry();

         RdbResultSet rs = null;
         String dropStmt = "SELECT TABLE_NAME FROM " + RdbName;
         try
         {
            // Read the names of all registered tables and drop each of them.
            RdbConnection rdb = RdbConnection.getRdbConnectionForThisThread();
            // The SELECT runs on the RdbConnection bound to the current thread, not through
            // oneShot.
            PreparedStatement wps = rdb.getPreparedStatement(dropStmt);

            try
            {
                // If the class table does not exist yet, the failure is ignored and rs stays null,
                // so no listed table is dropped.
                ResultSet lrs = wps.executeQuery();
                rs= new RdbResultSet(lrs,null);
            }
            catch (SQLException e)
            {
                if (RdbErrorException.mapSQLException(e) != RdbErrorException.RDBEXCEPTION_TABLE_DOESNT_EXIST)
                    throw new RdbErrorException.ERdbSQLException("RdbMetaData.initRdbTables",PROBE003,
                                                                 dropStmt, e);
            }
            String tableName = null;
            try
            {
            if (rs != null) 
            {
                  while (rs.next())
                  {
                    tableName = (String)rs.getObject(1);
                    String qry = null;
                    // Oracle needs the dependent constraints dropped too.
                    if (db_.getProductID() == RdbProductMapper.ID_ORACLE)
                      qry = "DROP TABLE " + tableName + " CASCADE CONSTRAINTS";
                    else
                      qry = "DROP TABLE " + tableName;

                    try {
                       oneShot.executeUpdate(qry);
                    } catch (SQLException e) {
                       // A retry request ends the whole loop, and a missing table is skipped so
                       // that tables already gone do not stop the drops; any other error ends the
                       // loop with the table name in the message.
                       if (RdbErrorException.mapSQLException(e) == RdbErrorException.RDBEXCEPTION_RETRY_TRANSACTION) 
                             throw new RdbRecoverableException.ERdbRetryTransaction
                                                   ("RdbConnection.insert", 1, e);
                       else if(RdbErrorException.mapSQLException(e) != RdbErrorException.RDBEXCEPTION_TABLE_DOESNT_EXIST)
                                             throw new RdbErrorException.ERdbSQLException("RdbMetaData.initRdbTables",PROBE002,
                                                                 tableName, e);
                    }
                  }
            }
            }
            finally
            {
                  // Closed however the loop ends, also when the SELECT left rs null.
                  try {
                     if (rs != null) rs.close(); 
                     if (wps != null) wps.close();
                  } catch (SQLException e) {
                     System.err.println(e.getMessage());
                     throw new RdbErrorException.ERdbSQLException("RdbMetaData.initRdbTables",PROBE004,
                                                                  tableName, e);
                  }
            }
         }
         catch (RdbErrorException.ERdbSQLException e)
         {
            // A wrapped SQL error whose cause maps to a missing table is swallowed here without
            // aborting, and execution goes on to the final two drops.
            if (RdbErrorException.mapSQLException(e.getSQLException()) != RdbErrorException.RDBEXCEPTION_TABLE_DOESNT_EXIST)
            {
               tx.abort();
               throw e;
            }
         }
         catch (RdbRecoverableException.ERdbOperationCancelled re)
         {
            // A cancelled or retry-requested drop ends the re-initialisation: the transaction is
            // rolled back and the request is reported with its RDB text.
            tx.abort();
            throw new RdbErrorException(re.getMessage(), "RdbMetaData.initRdbTables", PROBE002);
         }
         catch (RdbRecoverableException.ERdbRetryTransaction rt)
         {
            tx.abort();
            throw new RdbErrorException(rt.getMessage(), "RdbMetaData.initRdbTables", PROBE002);
         }


         // Unlike the loop above, this loop ignores a retry request as well as a missing table, so
         // the next drop still runs.
         for (int i=0;i<dropSqls.length;i++) {
           try {
              oneShot.executeUpdate(dropSqls[i]);
           } catch (SQLException e) {
              if  ( (RdbErrorException.mapSQLException(e) != RdbErrorException.RDBEXCEPTION_RETRY_TRANSACTION ) &&
                   (RdbErrorException.mapSQLException(e) != RdbErrorException.RDBEXCEPTION_TABLE_DOESNT_EXIST ))
              {
                   tx.abort();
                   throw new RdbErrorException.ERdbSQLException("RdbMetaData.initRdbTables",PROBE004,
                                                                "", e);
              }
           }
         }
      }
      String createSql = null;
      // When create logging is active, each statement is written to the log just before it runs,
      // so the log also shows the statement that failed.
      if (db_.isCreateLoggingActive()) {
            db_.getCreateLogger().writeCopyright("-- Copyright (c) Example Group 2000.  All Rights reserved.");
      }
      // create the table
      try 
      {
         // pick the create statement for the database product
         if (productID == RdbProductMapper.ID_ORACLE)
         {
            createSql = createSqlProduct3;
         }
         else if (productID == RdbProductMapper.ID_DB2)
         {
            createSql = createSqlProduct1;
         }
         else if (productID == RdbProductMapper.ID_SQLSERVER)
         {
            createSql = createSqlProduct5;
         }
         else if (productID == RdbProductMapper.ID_SYBASE)
         {
            createSql = createSqlProduct2;
         }
         else if (productID == RdbProductMapper.ID_INFORMIX)
         {
            createSql = createSqlProduct4;
         }
         if (db_.isCreateLoggingActive()) {
            db_.getCreateLogger().writeString( createSql );
         }
         oneShot.executeUpdate(createSql);
         // Informix takes the primary key without a constraint name; all other products take the
         // named SPECIALK key.
         if (productID == RdbProductMapper.ID_INFORMIX)
         {
            minStatement = noConName_conStatement;
            if (db_.isCreateLoggingActive()) {
               db_.getCreateLogger().writeString( minStatement );
            }
            oneShot.executeUpdate(minStatement);
         }
         else
         {
            minStatement = conStatement;
            if (db_.isCreateLoggingActive()) {
               db_.getCreateLogger().writeString( minStatement );
            }
            oneShot.executeUpdate(minStatement);
         }
         if (db_.isCreateLoggingActive()) {
            db_.getCreateLogger().writeString( idx1 );
         }
         oneShot.executeUpdate(idx1);
         if (db_.isCreateLoggingActive()) {
            db_.getCreateLogger().writeString( idx2 );
         }
         oneShot.executeUpdate(idx2);
      }
      catch (SQLException e)
      {
         // An existing table is tolerated, so a second call without dropAllTables ends quietly;
         // because the first failing statement ends the try block, the primary key and indexes are
         // not attempted in that case.
         if (RdbErrorException.mapSQLException(e) != RdbErrorException.RDBEXCEPTION_TABLE_ALREADY_EXISTS) 
         {
            tx.abort();
            throw new RdbErrorException.ERdbSQLException
                     ("RdbMetaData.initRdbTables", PROBE001, e, "Table - " + createSql);
         }
      }

      // Commits even when creation stopped at an existing table.
      tx.commit();

   }
}
