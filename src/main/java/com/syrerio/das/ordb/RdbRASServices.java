package com.syrerio.das.ordb;

import com.ibm.logging.ILogger;
import com.ibm.logging.ILoggerCfg;
import com.syrerio.util.logging.LogManagerFactory;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Instances of this static class define and instantiate data used in RAS Services code. ( JRAS )
 * Separated into separate class, for ease of maintenance.
 */
public final class RdbRASServices {
    /**
     * Never referenced in code.
     */
    private static final String COPYRIGHT =
            "Licensed Materials - Property of Northwind Labs\n(C)Copyright by Northwind Labs, a Contoso Company 1999.\nAll Rights Reserved.\nUS Government Users Restricted Rights - Use, duplication \nor disclosure restricted by GSA ADP Schedule Contract with Contoso Corp.";

    /**
     * Class name used in messages
     */
    private static final String CLASS_NAME = "RdbRASServices";

    /**
     * Static Log and Tracing objects used throughout the runtime code
     */
    public static ILogger RdbTracer = null;
    /**
     * Callers such as RdbQuery dereference RdbTracer directly, so the class fails to load, with
     * the cause, if the static initializer cannot create both loggers.
     */
    public static ILogger RdbMessageLogger = null;

    /**
     * Names of the trace and message loggers.
     */
    public static final String RdbTracerName = "FWPRdbTraceLogger";
    public static final String RdbMessageName = "FWPRdbMessageLogger";

    static {
        // A failure here is printed to standard output. Class loading still completes unless a
        // logger could not be created.
        try {
            // Try to get trace logger
            RdbTracer = LogManagerFactory.getTraceLogger(RdbRASServices.RdbTracerName);

            // Try to get message logger
            RdbMessageLogger = LogManagerFactory.getMessageLogger(RdbRASServices.RdbMessageName);

            String traceInit = null;
            // InetAddress.toString gives "hostname/address", and that string becomes the client
            // name on both loggers.
            try {
                InetAddress myHost = InetAddress.getLocalHost();
                traceInit = myHost.toString();

            } catch (UnknownHostException uhex) {
                // Without a host, the loggers are used without a client name set.
                System.out.println(CLASS_NAME + ": UnknownHostException thrown ");
            }

            // If hostname obtain, set client name for trace and message loggers
            if (traceInit != null) {
                ((ILoggerCfg) RdbTracer).setClient(traceInit);
                ((ILoggerCfg) RdbMessageLogger).setClient(traceInit);
            }
        } catch (Exception e) {
            System.out.println("Exception in RdbRAServices " + e);
            if (RdbTracer == null || RdbMessageLogger == null)
                throw new ExceptionInInitializerError(e);
        }
    }

} // class RdbRASServices
