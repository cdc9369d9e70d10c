/*
 * Warning-level exceptions for the relational layer. The package-private constructor always passes
 * RDB_WARNING as the severity to RdbBaseException, and the two nested classes build fixed messages
 * about connection limits.
 */
package com.syrerio.das.ordb;

import java.sql.SQLException;

public class RdbWarningException extends RdbBaseException {
    private static final String COPYRIGHT = 
    "Licensed Materials - Property of Acme Software\n" + 
    "(C)Copyright by Acme Software, an Acme Group Company 1999.\n" + 
    "All Rights Reserved.\n" + 
    "US Government Users Restricted Rights - Use, duplication \n" + 
    "or disclosure restricted by GSA ADP Schedule Contract with Acme Group.";

	RdbWarningException(String message, String location, int probe) {
		super(message, location, probe, RDB_WARNING);
	}

	public static class ERdbOpenedDegraded extends RdbWarningException {
		public ERdbOpenedDegraded(int numberAllocated, String location, int probe, SQLException ex) {
			// The message includes the number of connections actually allocated, plus the
			// SQLException's message and SQLState; ex must not be null, because its methods are
			// called.
			super("GEM_SQLERROR: The minimum number of connections could not be allocated. Only " + numberAllocated + " were " + "allocated. " + ex.getMessage() + " SQLState: " + ex.getSQLState(), location, probe);
		}
	}

	public static class ERdbConnectionsValueTooBig extends RdbWarningException {
		public ERdbConnectionsValueTooBig(int databaseMax, String location, int probe) {
			// The message reports the database maximum that the minimum or maximum connections
			// value was lowered to.
			super("RDB_SQLERROR: The minimum or maximum connections value has been lowered to the database's maximum connections value, " + databaseMax + ".", location, probe);
		}
	}
}
