package com.syrerio.das.ordb;

import java.sql.Connection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * This class manages the identification of classes in the metadata and
 * those on the server.
 * 
 * This class maintains a relationship between a class name and an
 * identifier.  No corruption of identifiers can be allowed.
 * 
 *
 */
 
class RdbClassMapper implements IRdbConstants
{
   private static final String COPYRIGHT =
      "Licensed Materials - Property of Tivoli Systems\n" +
      "(C)Copyright by Tivoli Systems, an IBM Company 1999.\n" +
      "All Rights Reserved.\n" +
      "US Government Users Restricted Rights - Use, duplication \n" +
      "or disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";

   // probe points
   private static final int PROBE001 = 1;
   private static final int PROBE002 = 2;
   private static final int PROBE003 = 3;
   private static final int PROBE004 = 4;
   private static final int PROBE005 = 5;
   private static final int PROBE006 = 6;
   private static final int PROBE007 = 7;
   private static final int PROBE008 = 8;
   private static final int PROBE009 = 9;
   private static final int PROBE010 = 10;


   // static constants
   private static final int START_OF_EXTERNAL_BASE   = 1000;

   private static final int STATE_NOT_INITIALIZED = 0;
   private static final int STATE_INITIALIZED     = 1;

   // members that change
   private int      state_                  = STATE_NOT_INITIALIZED;

   /**
    * Internal identifiers run from 1 to 999. External ones start above 1000, so the two ranges
    * never meet.
    */
   private int      identifierInternalBase_ = 0;
   private int      identifierExternalBase_ = START_OF_EXTERNAL_BASE;

   private RdbDatabase  db_                     = null;
   /**
    * Both maps are filled only through addToTables, which keeps them in step.
    */
   private Hashtable     classToID_              = new Hashtable();
   private Hashtable     idToClass_              = new Hashtable();

   /*
    * The constructor
    */
   RdbClassMapper( RdbDatabase db)
   {
      db_ = db;
   }

   /*
    * Adds a new entry to the class table.  This method is thread-safe
    * 
    * @param className Name of class to add to table
    * @param description description stored with the entry
    */
   synchronized void addEntry( String className, String description)
   throws RdbErrorException
   {
      // single-threaded from here, no one else can access this instance

      if( state_ == STATE_NOT_INITIALIZED)
      {
         // do the initialization
         refreshTablesFromDatabase();

         // The state is set only after the refresh succeeds, so a failed refresh is tried again on
         // the next call.
         state_ = STATE_INITIALIZED;
      }


      // A name already mapped costs nothing: no identifier is used and the database is not
      // touched.
      if( ! entryExistsInClassTable( className))
      {
         // increment the identifier
         identifierExternalBase_++;

         // if we roll to end of integer, reset to start of external base
         if( identifierExternalBase_ == 0)
            identifierExternalBase_ = START_OF_EXTERNAL_BASE;

         // skip identifiers that are already in use
         while( entryExistsInIdentifierTable( identifierExternalBase_))
            identifierExternalBase_++;


         // add the new entry to the metadata and internal tables
         newEntry( className, description);
      }
   }

   /*
    * Add an internal entry.
    */
   void addInternalEntry( String className)
   throws RdbErrorException
   {
      final String METHOD = "addInternalEntry";

      // Pre-increment makes the first internal identifier 1. Reaching 1000 throws, so at most 999
      // internal entries fit.
      identifierInternalBase_++;
      if( identifierInternalBase_ == START_OF_EXTERNAL_BASE)
      {
         String message = "RDB105 Logic error. ";
         throw new RdbErrorException( message,
                                      "RdbClassMapper." + METHOD,
                                      PROBE001);
      }

      addToTables( className, new Integer( identifierInternalBase_));
   }

   /*
    * Add a new entry to the class tables
    */
   private void addToTables( String className, Integer identifier)
   {
      // Hashtable rejects null keys and values with NullPointerException. Re-adding a name
      // replaces its identifier, but the old identifier's reverse entry stays.
      classToID_.put( className, identifier);
      idToClass_.put( identifier, className);
   }

   /*
    * Create the internal entries.  This method takes an array of class names
    * and adds each one as an internal entry.
    */
   void createInternalEntries( String classNamesAndIDs[])
   throws RdbErrorException
   {
      int index = 0;
      // Identifiers follow array order. On a fresh mapper, element 0 gets 1 and element 1 gets 2.
      for( index=0; index < classNamesAndIDs.length; index++)
      {
         addInternalEntry( classNamesAndIDs[ index]);
      }
   }

   /*
    * Dump the table to stdout
    */
   void dumpClassMappingTables()
   {
      // Both key enumerations are taken before printing starts, and this method is not
      // synchronized.
      Enumeration classes = classToID_.keys();
      Enumeration ids = idToClass_.keys();

      String className = null;
      int identifier = 0;

      System.out.println( "Classes to Identifiers");
      System.out.println( "--------------------------------------");
      while( classes.hasMoreElements())
      {
         className = (String) classes.nextElement();
         System.out.println( new StringBuffer("Class: ").append(className).append(
                             " : Identifier: ").append(getClassID( className)).toString());
      }

      System.out.println( "");
      System.out.println( "Identifiers to Classes:");
      System.out.println( "--------------------------------------");
      while( ids.hasMoreElements())
      {
         identifier = ((Integer) ids.nextElement()).intValue();
         System.out.println( new StringBuffer("Identifier: ").append(identifier).append(
                             " Class: ").append(getClassName( identifier)).toString());
      }

      System.out.println("");
   }

   /*
    * Check to see if entry is present in class table
    */
   private boolean entryExistsInClassTable( String className)
   {
      boolean exists = false;

      Integer key = (Integer) classToID_.get( className);
      if( key != null)
         exists = true;

      return exists;
   }

   /*
    * Check to see if entry is present in identifier table
    */
   private boolean entryExistsInIdentifierTable( int identifier)
   {
      boolean exists = false;

      String className = (String) idToClass_.get( new Integer( identifier));
      if( className != null)
         exists = true;

      return exists;
   }

   /*
    * Return the id for a class name
    */
   int getClassID( String className)
   {
      // An unmapped name yields 0.
      int identifier = 0;

      Integer key = (Integer) classToID_.get( className);

      if( key != null)
         identifier = key.intValue();

      return identifier;
   }

   /*
    * Return the class name from the class id
    */
   String getClassName( int identifier)
   {
      String className = null;
      className = (String) idToClass_.get( new Integer( identifier));

      // Never returns null. Unknown identifiers yield this fixed text.
      if( className == null)
         className = "NOT A PERSISTENT CLASS";

      return className;
   }

   /*
    * Adds new identifier for all to see
    */
   private synchronized void newEntry( String className, String description)
   throws RdbErrorException
   {
      final String METHOD = "newEntry";
      
      RdbClassTableEntry entry = null;

      // start the transaction
      RdbTransaction tx = new RdbTransaction( db_);
      tx.setName( "RdbAddClassTableEntry");

      try
      {
         int numberOfRetries = 0;
         int CONST_REPEAT_COUNT = MAXIMUM_RETRY_COUNT;
         boolean retryTransaction = true;
         boolean retryQuery = true;
         Vector entries = null;

         // set up tx for transaction retry loop
         tx.begin( Connection.TRANSACTION_SERIALIZABLE);

         // make the query
         String whereClause = new StringBuffer("className_ = '").append(
                               className).append("'").toString();

         // Looks for the class by exact name so an identifier already stored by another client is
         // reused rather than duplicated.
         RdbQuery query = new RdbQuery( db_,
                                "com.syrerio.das.ordb.RdbClassTableEntry",
                                whereClause);

         // execute the query, retaining pointer to server object
         // retry up to 100 times
         while (numberOfRetries < CONST_REPEAT_COUNT &&
                retryTransaction == true)
         {
            // increment the count of retries attempted
            numberOfRetries = numberOfRetries + 1;

            // execute the query
            if ( numberOfRetries == CONST_REPEAT_COUNT)
               throw new RdbErrorException( new StringBuffer("RDB138 ").append(
                                            "RdbAddClassTable transaction retry exceeded.").toString(),
                                            "RdbClassMapper.refreshTablesFromDatabase",
                                            PROBE010);
            else
            {
               int numberOfQueryRetries = 0;
               // Each ERdbRetryTransaction costs a 500 ms pause, for up to 100 attempts.
               while (numberOfQueryRetries < CONST_REPEAT_COUNT &&
                      retryQuery == true)
               {
                  numberOfQueryRetries++;
                  try
                  {
                     // execute the query
                     entries = query.execute();
                     retryQuery = false;
                  }
                  catch (RdbRecoverableException.ERdbRetryTransaction retryException)
                  {
                     // try to sleep for 1/2 second
                     try
                     {
                        Thread.sleep( RETRY_WAIT_IN_MILLIS);
                     }
                     catch( InterruptedException sleepException)
                     {
                        // ignored
                     }
                  }
                  catch (RdbRecoverableException.ERdbOperationCancelled opCanc)
                  {
                     // Cancellation aborts the transaction and ends every retry loop at once.
                     tx.abort();
                     retryTransaction = false;
                     throw new RdbErrorException( new StringBuffer("RDB109 ").append(
                                                  "Transaction cancelled.").toString(),
                                                  "RdbClassMapper." + METHOD,
                                                  PROBE005);
                  }
               }
               if( retryQuery == true)
                  throw new RdbErrorException( new StringBuffer("RDB138 ").append(
                                               "RdbAddClassTable transaction retry exceeded.").toString(),
                                               "RdbClassMapper." + METHOD,
                                               PROBE006);

               // if we find no entries, we need to update the client class table
               if( entries.size() == 0)
               {
                  boolean       retryInsert = true;
                  int           numberOfInsertRetries = 0;

                  // get a class object, set values
                  entry = new RdbClassTableEntry( className, identifierExternalBase_, description);

                  // write it to db
                  while ( retryInsert == true)
                  {
                     // A duplicate means another client stored this name or identifier first. The
                     // transaction is then rolled back and run again, so the query finds their
                     // entry or the next identifier is tried.
                     try
                     {
                        // The entry carries the identifier addEntry just chose.
                        db_.insert( entry);           // send the object back to the database
                        retryInsert = false;
                     }
                     catch( RdbRecoverableException.ERdbDuplicateObject dupe)
                     {
                        // duplicate id/name, stop retrying the insert
                        retryInsert = false;
                        tx.abort();
                        tx.begin( Connection.TRANSACTION_SERIALIZABLE);
                        retryQuery = true;
                        identifierExternalBase_++;
                     }
                     catch( RdbRecoverableException.ERdbOperationCancelled opCanc)
                     {
                        tx.abort();
                        retryInsert = false;
                        retryTransaction = false;
                        throw new RdbErrorException( new StringBuffer("RDB109 ").append(
                                                     "Transaction cancelled.").toString(),
                                                     "RdbClassMapper." + METHOD,
                                                     PROBE004);
                     }
                     catch( RdbRecoverableException.ERdbRetryTransaction retryException)
                     {
                        if( ++numberOfInsertRetries == CONST_REPEAT_COUNT)
                           throw new RdbErrorException( new StringBuffer("RDB138 ").append(
                                                        "RdbAddClassTable transaction retry exceeded.").toString(),
                                                        "RdbClassMapper." + METHOD,
                                                        PROBE008);
                        // try to sleep for 1/2 second
                        try
                        {
                           Thread.sleep( RETRY_WAIT_IN_MILLIS);
                        }
                        catch( InterruptedException sleepException)
                        {
                           // ignored
                        }
                     }
                     catch( RdbRecoverableException.ERdbEndPointNotFound endNotFound)
                     {
                        // this is a logic error
                        String message = "RDB105 Logic error. ";
                        throw new RdbErrorException( message,
                                                     "RdbClassMapper." + METHOD,
                                                     14);
                     }
                  }
               }
               else if( entries.size() != 1)
               {
                  // ERROR there should only be 1
                  String message = "RDB105 Database potentially corrupt.";
                  throw new RdbErrorException( message,
                                               "RdbClassMapper." + METHOD,
                                               PROBE002);
               }
               else
               {
                  // we found an entry, make sure we use their value
                  RdbClassTableEntry entryTemp = (RdbClassTableEntry)entries.firstElement();
                  // The stored identifier wins over the local choice. Example: if the database
                  // holds 1005 for this name, the base becomes 1005 and the next new class starts
                  // its search at 1006.
                  identifierExternalBase_ = entryTemp.getIdentifier();
               }

               // after a duplicate the transaction is run again
               if( retryQuery == true)
                  continue;

               // we are done with tx
               // if there was an error, we would be out of here
               retryTransaction = false;
               // The commit comes before addToTables, so the in-memory maps never hold an
               // identifier from a rolled-back insert.
               tx.commit();

               // we are done with tx and updates, update tables now
               addToTables( className, new Integer( identifierExternalBase_));
            }
         }
      } // end try block
      catch (RdbErrorException rdbException)
      {
         // only open transactions come through here
         tx.abort();
         // Catches only RdbErrorException. Other exceptions leave this method without an abort
         // here.
         tx = null;

         // rethrow the exception
         throw rdbException;
      }
   }

   /*
    * Refresh the hashtables from the database
    *
    * The transaction involved ensures all table entries are registered
    */
   synchronized void refreshTablesFromDatabase()
   throws RdbErrorException
   {
      final String METHOD = "refreshTablesFromDatabase";

      // The check at the top of each pass throws on the hundredth pass, so the query runs at most
      // 99 times.
      int numberOfRetries = 0;
      int CONST_REPEAT_COUNT = MAXIMUM_RETRY_COUNT;
      boolean retryTransaction = true;

      // start the transaction
      RdbTransaction tx = new RdbTransaction( db_);
      // The empty where clause passed below selects every stored class entry.
      tx.setName( "RdbRefreshClassTable");

      // set up tx for transaction retry loop
      tx.begin( Connection.TRANSACTION_SERIALIZABLE);

      // make the query
      RdbQuery query = new RdbQuery( db_,
                                      "com.syrerio.das.ordb.RdbClassTableEntry",
                                      "");

      Vector entries = null;

      // execute the query, retaining pointer to server object
      // retry up to 100 times
      while (numberOfRetries < CONST_REPEAT_COUNT &&
             retryTransaction == true)
      {
         // increment the count of retries attempted
         numberOfRetries = numberOfRetries + 1;

         // execute the query
         if ( numberOfRetries == CONST_REPEAT_COUNT)
         {
            tx.abort();
            throw new RdbErrorException( new StringBuffer("RDB138 ").append(
                                         "RdbRefreshClassTable transaction retry exceeded.").toString(),
                                         "RdbClassMapper." + METHOD,
                                         PROBE009);
         }
         else
         {
            try
            {
               // execute the query
               entries = query.execute();

               // close the transaction
               tx.commit();
               // Cleared once committed, because the work is finished and the entries are only
               // copied into memory from here on.
               tx = null;

               // transaction went ok. let's break out now
               retryTransaction = false;

               // An empty table leaves the maps and identifierExternalBase_ as they were.
               if( entries.size() != 0)
               {
                  // go through list and add all the values to RAM tables

                  // use enumeration
                  Enumeration elements = entries.elements();

                  // while there are elements, cycle through
                  while( elements.hasMoreElements())
                  {
                     RdbClassTableEntry entry = (RdbClassTableEntry) elements.nextElement();

                     // add entry to hashtable
                     addToTables( entry.getClassName(), new Integer( entry.getIdentifier()));

                     // Raises the base to the highest stored identifier so new ones are issued
                     // above it. Example: stored 1001 and 1004 make the base 1004, and addEntry
                     // then tries 1005.
                     if( entry.getIdentifier() > identifierExternalBase_)
                        identifierExternalBase_ = entry.getIdentifier();
                  }
               }
            }
            catch (RdbRecoverableException.ERdbOperationCancelled opCanc)
            {
               tx.abort();
               tx = null;
               retryTransaction = false;
               throw new RdbErrorException( new StringBuffer("RDB109 ").append(
                                            "Transaction cancelled.").toString(),
                                            "RdbClassMapper." + METHOD,
                                            PROBE003);
            }
            catch (RdbErrorException rdbException)
            {
               // Aborts and rethrows without retrying. Only ERdbRetryTransaction leads to another
               // pass.
               tx.abort();
               tx = null;
               retryTransaction = false;
               throw rdbException;
            }
            catch (RdbRecoverableException.ERdbRetryTransaction retryException)
            {
               // try to sleep for 1/2 second
               try
               {
                  // Pauses 500 ms before the next pass. An interrupt only shortens the pause.
                  Thread.sleep( RETRY_WAIT_IN_MILLIS);
               }
               catch( InterruptedException sleepException)
               {
                  // ignored
               }
            }
         }
      }
   }

}
