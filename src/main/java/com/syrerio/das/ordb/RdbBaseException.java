package com.syrerio.das.ordb;

import com.ibm.logging.IGate;
import com.syrerio.das.common.DASisLoggable;

/**
 * Base exception for all RDB exceptions
 *
 */
abstract class RdbBaseException extends Exception 
{
   private static final String COPYRIGHT =
      "Licensed Materials - Property of Tivoli Systems\n" +
      "(C)Copyright by Tivoli Systems, an IBM Company 1999.\n" +
      "All Rights Reserved.\n" +
      "US Government Users Restricted Rights - Use, duplication \n" +
      "or disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";
   
   private static final String CLASS_NAME = "RdbBaseException";
   
   // severity constants
   protected static int RDB_WARNING = 1;
   protected static int RDB_RECOVERABLE = 2;
   protected static int RDB_ERROR = 3;

   
   /*
    * Default constructor for the RdbBaseException exception class
    */
   RdbBaseException() 
   {
      // Records nothing in either the message log or the trace.
      super();
   }

   /*
    * This constructor is used to throw an exception.  It will record the exception
    * in the appropriate log.
    *
    * @param message message text
    * @param methodName name of method in which the exception occurred
    * @param probePoint number indicating where in the method the exception
    * occurred
    * @param severity severity of the exception
    */
   RdbBaseException(String message, String methodName, int probePoint, int severity) 
   {
      super(message);
      final String METHOD = "RdbBaseException";
              
      // Both the gate and the trace level must allow it. The check is made once, before anything
      // is logged.
      boolean tracingOn = ((IGate) RdbRASServices.RdbTracer).isLogging() && 
                          DASisLoggable.isLoggable(RdbRASServices.RdbTracer, 512L);
   
      // Only RDB_ERROR goes to the message log. Warnings and recoverable errors can reach only the
      // trace.
      if (severity == RDB_ERROR)
      {
      String exceptionString = new StringBuffer("Exception ").append(getClass().getName()).append(": Method: ").append(
         methodName).append(" ProbePoint: ").append(probePoint).append(": ").append( message).toString();
               
      // log this exception
      Throwable exception = new Throwable(exceptionString);
      // The Throwable is never thrown. It only carries the text and a call stack to the logger.
      RdbRASServices.RdbMessageLogger.exception(4L,
                                    CLASS_NAME, 
                                    METHOD,
                                    exception);
      }
       
      // Independent of severity, so an error raised while tracing is on is recorded in both
      // places.
      if (tracingOn)
      {
      String exceptionString = new StringBuffer("Exception ").append(getClass().getName()).append(": Method: ").append(
                                   methodName).append(" ProbePoint: ").append(probePoint).append(": ").append( message).toString();
               
      // trace this exception
      Throwable exception = new Throwable(exceptionString);
      RdbRASServices.RdbTracer.exception(512L,
                                    CLASS_NAME, 
                                    METHOD,
                                    exception);
      }
   }
}
