package com.syrerio.das.ordb;

import java.sql.SQLException;

/**
* RdbRecoverableException is superclass of all recoverable exceptions.<br>
* Recoverable exceptions require action outside of the RDB library to take some action to<br>
* correct the problem before the user attempts to persist the object.
*/
public class RdbRecoverableException extends RdbBaseException
{
  private static final String COPYRIGHT = "Licensed Materials - Property of Example Systems\n(C)Copyright by Example Systems, an Example Company 1999.\nAll Rights Reserved.\nUS Government Users Restricted Rights - Use, duplication \nor disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

  /**
   * Set only by the SQLException constructor. When set, it replaces the superclass message.
   */
  private SQLException ex_ = null;

  RdbRecoverableException() {}

  /**
  * @param msg  Message text
  * @param method  Throwing method
  * @param msgNo Message Number
  */
   RdbRecoverableException(String msg,
                                               String method,
                                               int msgNo)
   {
     super(msg, method, msgNo, RdbBaseException.RDB_RECOVERABLE);
   }

  /**
  * Constructor
  * @param ex SQLException
  */
   RdbRecoverableException(SQLException ex)
   {
     ex_ = ex;
   }


   /**
    * The wrapped SQLException's message wins over the message passed to the superclass.
    */
   public String getMessage()
   {
     if(ex_ != null) {
       return ex_.getMessage();
     }
     return super.getMessage();
   }


  /**
  * RdbRecoverableException- ERdbRetryTransaction<br>
  * Recoverable exceptions require action outside of the RDB library to take some action to
  * correct the problem before the user attempts to persist the object.
  */
  public static class ERdbRetryTransaction extends RdbRecoverableException
  {
    /**
     * The message is built from ex, so ex must be non-null or construction throws
     * NullPointerException. The SQLState is copied into the text, and ex_ stays null.
     */
    ERdbRetryTransaction(String method, int msgNo, SQLException ex)
    {
      super("RDB135 " + ex.getMessage() + " SQLState: " + ex.getSQLState(),
            method, msgNo);
    }
  }

  /**
  * RdbRecoverableException-ERdbTableExists<br>
  * Recoverable exceptions require action outside of the RDB library to take some action to
  * correct the problem before the user attempts to persist the object.
  */
  public static class ERdbTableExists extends RdbRecoverableException
  {
    /**
     * Like the other SQLException wrappers, this needs a non-null ex and keeps only its message
     * and SQLState.
     */
    ERdbTableExists(String method, int msgNo, SQLException ex)
    {
      super("RDB128 " + ex.getMessage() + " SQLState: " + ex.getSQLState(),
            method, msgNo);
    }
  }

     /**
      * Internal use only
      */
     public static class ERdbInvalidDatabaseDriver extends RdbRecoverableException
     {
       /**
        * Only the driver name is recorded, with no SQLException.
        */
       ERdbInvalidDatabaseDriver(String method, int msgNo,
                                 String driverName)
       {
         super("RDB115 Database driver " + driverName + " not found",
                method, msgNo);
       }
     }

    /**
     * Internal use only
     */
    public static class ERdbInvalidDatabaseURL extends RdbRecoverableException
    {
      ERdbInvalidDatabaseURL(String method, int msgNo, SQLException ex)
      {
        super("RDB129 " + ex.getMessage() + " SQLState: " + ex.getSQLState(),
               method, msgNo);
      }
    }

    /**
     * Internal use only
     */
    public static class ERdbAuthorization extends RdbRecoverableException
    {
      ERdbAuthorization(String method, int msgNo, SQLException ex)
      {
        super("RDB130 " + ex.getMessage() + " SQLState: " + ex.getSQLState(),
               method, msgNo);
      }
    }

    /**
     * Internal use only
     */
    public static class ERdbDuplicateObject extends RdbRecoverableException
    {
      ERdbDuplicateObject(String method, int msgNo, SQLException ex)
      {
        super("RDB131 " + ex.getMessage() + " SQLState: " + ex.getSQLState(),
               method, msgNo);
      }
    }

    /**
     * Internal use only
     */
    public static class ERdbEndPointNotFound extends RdbRecoverableException
    {
      /**
       * The caller's text is prefixed with the message number.
       */
      ERdbEndPointNotFound(String msg, String method,
                           int msgNo)
      {
        super ("RDB132 " + msg, method, msgNo);
      }
    }

    /**
     * Internal use only
     */
    public static class ERdbObjectNotFound extends RdbRecoverableException
    {
      ERdbObjectNotFound(String method, int msgNo, SQLException ex)
      {
        super("RDB132 " + ex.getMessage() + " SQLState: " + ex.getSQLState(),
               method, msgNo);
      }
    }

    /**
     * Internal use only
     */
    public static class ERdbNoConnections extends RdbRecoverableException
    {
      ERdbNoConnections(String method, int msgNo, SQLException ex)
      {
        super("RDB133 " + ex.getMessage() + " SQLState: " + ex.getSQLState(),
               method, msgNo);
      }
    }

    /**
     * Internal use only
     */
    public static class ERdbOperationCancelled extends RdbRecoverableException
    {
      /**
       * The caller's text is prefixed with RDB134. Insert, retrieve and update dumps all declare
       * this exception.
       */
      ERdbOperationCancelled(String msg, String method,
                             int msgNo)
      {
        super ("RDB134 " + msg, method, msgNo);
      }
    }

}
