/*
 * Translates database-specific error codes into RdbErrorException error types. One shared instance
 * holds a table from product.code keys to error names. initDefaultProperties supplies the built-in
 * db and oracle entries, initLookupTable copies into the table those codes that IRdbSqlState
 * lists, and the static mapErrorType reads it through the shared instance. getSingleton and then
 * initLookupTable must run before any mapping, because mapErrorType reads both without checking.
 */
package com.syrerio.das.ordb;

import java.util.Hashtable;
import java.util.Properties;

class RdbErrorMapper extends ARdbMapper implements IRdbConstants {
	private static final String COPYRIGHT = "Licensed Materials - Property of Northwind Labs\n"
			+ "(C)Copyright by Northwind Labs, a Contoso Company 1999.\n"
			+ "All Rights Reserved.\n"
			+ "US Government Users Restricted Rights - Use, duplication \n"
			+ "or disclosure restricted by GSA ADP Schedule Contract with Contoso.";

	private static final String PROPERTIES_FILE_NAME = "rdb.properties";
	/**
	 * Error names used as property values; mapErrorType compares a value to these exactly, case
	 * included.
	 */
	private static final String RDB_UNMAPPED_ERROR = "RDB_UNMAPPED_ERROR";
	private static final String RDB_RETRY_TRANS = "RDB_RETRY_TRANS";
	private static final String RDB_STMT_CANCELLED = "RDB_STMT_CANCELLED";
	private static final String RDB_DUPLICATE_OBJECT = "RDB_DUPLICATE_OBJECT";
	private static final String RDB_TABLE_ALREADY_EXISTS = "RDB_TABLE_ALREADY_EXISTS";
	private static final String RDB_OBJECT_NOT_FOUND = "RDB_OBJECT_NOT_FOUND";
	private static final String RDB_INVALID_DB_URL = "RDB_INVALID_DB_URL";
	private static final String RDB_UNKN_USER_PASSWORD = "RDB_UNKN_USER_PASSWORD";
	private static final String RDB_ALL_CONNS_USED = "RDB_ALL_CONNS_USED";
	private static final String RDB_INDEX_ALREADY_EXISTS = "RDB_INDEX_ALREADY_EXISTS";
	private static final String RDB_TABLE_DOESNT_EXIST = "RDB_TABLE_DOESNT_EXIST";

	/**
	 * Null until initLookupTable runs.
	 */
	private Hashtable errorTable_ = null; // For all products.

	private static final int PROBE001 = 1;
	private static final int PROBE002 = 2;

	private static RdbErrorMapper theErrorMapper_ = null;

	private RdbErrorMapper() {
	}

	/**
	 * Synchronized and rechecks for null, so threads that pass getSingleton's unlocked test
	 * together still create only one instance.
	 */
	private static synchronized void allocateSingleton() {
		if (theErrorMapper_ == null) {
			theErrorMapper_ = new RdbErrorMapper();
		}
	}

	/**
	* Builds the "product.state" to error name table from the properties.
	**/
	private Hashtable buildErrorTable(Properties aProps) {
		int i = 0;
		Hashtable table = new Hashtable();
		String value = null;
		String key = null;
		String theKeys[] = null;

		// Ids 1 to 5 index RdbProductMapper.productName at pId - 1; id 2 reads the Oracle list and
		// every other id reuses the DB2 list. A null list ends the whole product loop.
		for (int pId = 1; pId < 6; pId++) {
			theKeys = null;
			switch (pId) {
				case 1 :
					theKeys = IRdbSqlState.db2SqlStates;
					break;
				case 2 :
					theKeys = IRdbSqlState.oracleSqlStates;
					break;
				default :
					theKeys = IRdbSqlState.db2SqlStates;
					break;
			}
			if (theKeys == null) {
				break;
			}

			for (i = 0; i < theKeys.length; i++) {
				key = RdbProductMapper.productName[pId - 1] + "." + theKeys[i];
				// MAP the key back to the property value and place an entry in the table
				value = aProps.getProperty(key.trim());
				// A product's list is read only up to its first code with no property, so codes
				// listed after that are not loaded even when the properties define them.
				if (value == null) {
					break;
				}
				table.put(key, value);
			}
		} // end of product loop

		return table;
	}

	/**
	 * Prefix that mapErrorType puts before the code: db for DB2, oracle for Oracle, and a single
	 * space for any other id, a prefix that no default entry uses.
	 */
	static String getProductName(int aProductId) {
		String productName = " ";

		switch (aProductId) {
			case RdbProductMapper.ID_DB2 :
				productName = "db";
				break;
			case RdbProductMapper.ID_ORACLE :
				productName = "oracle";
				break;
		}

		return productName;
	}

	public static RdbErrorMapper getSingleton() {
		if (theErrorMapper_ == null) {
			allocateSingleton();
		}
		return theErrorMapper_;
	}

	/**
	 * Adds the built-in entries, replacing any value already under the same key. The names are
	 * already uppercase, so toUpperCase leaves each value equal to the constant that mapErrorType
	 * compares. Several codes share one name; db.23505 and db.23W01 both mean duplicate object.
	 */
	void initDefaultProperties(Properties aDefaultProperties) {
		// build the default properties.
		aDefaultProperties.put("db.23505", RDB_DUPLICATE_OBJECT.toUpperCase());
		aDefaultProperties.put("db.23W01", RDB_DUPLICATE_OBJECT.toUpperCase());
		aDefaultProperties.put("db.40001", RDB_RETRY_TRANS.toUpperCase());
		aDefaultProperties.put("db.40W01", RDB_RETRY_TRANS.toUpperCase());

		aDefaultProperties.put("db.08001", RDB_INVALID_DB_URL.toUpperCase()); // unable to connect to database using URL
		aDefaultProperties.put("db.08W01", RDB_INVALID_DB_URL.toUpperCase()); 
		aDefaultProperties.put("db.08004", RDB_UNKN_USER_PASSWORD.toUpperCase()); // user/password doesn't exist
		aDefaultProperties.put("db.08W02", RDB_UNKN_USER_PASSWORD.toUpperCase());
		aDefaultProperties.put("db.57030", RDB_ALL_CONNS_USED.toUpperCase()); // all connections used error.
		aDefaultProperties.put("db.08W03", RDB_ALL_CONNS_USED.toUpperCase()); // all connections used error.
		aDefaultProperties.put("db.42S01", RDB_TABLE_ALREADY_EXISTS.toUpperCase()); // table already exists.
		aDefaultProperties.put("db.S0001", RDB_TABLE_ALREADY_EXISTS.toUpperCase());
		aDefaultProperties.put("db.S0011", RDB_INDEX_ALREADY_EXISTS.toUpperCase()); // Index already exists.
		aDefaultProperties.put("db.42W03", RDB_TABLE_ALREADY_EXISTS.toUpperCase());
		aDefaultProperties.put("db.S1010", RDB_STMT_CANCELLED.toUpperCase()); // statement cancelled
		aDefaultProperties.put("db.HYW05", RDB_STMT_CANCELLED.toUpperCase());
		aDefaultProperties.put("db.02000", RDB_OBJECT_NOT_FOUND.toUpperCase()); // row not found in database
		aDefaultProperties.put("db.02W01", RDB_OBJECT_NOT_FOUND.toUpperCase());
		aDefaultProperties.put("db.42S02", RDB_TABLE_DOESNT_EXIST.toUpperCase()); // table doesn't exist.
		aDefaultProperties.put("db.S0002", RDB_TABLE_DOESNT_EXIST.toUpperCase());
		aDefaultProperties.put("db.42W02", RDB_TABLE_DOESNT_EXIST.toUpperCase());

		// Default for ORACLE db error codes
		aDefaultProperties.put("oracle.ORA-00955", RDB_TABLE_ALREADY_EXISTS.toUpperCase());
		aDefaultProperties.put("oracle.ORA-00001", RDB_DUPLICATE_OBJECT.toUpperCase());
		aDefaultProperties.put("oracle.ORA-00942", RDB_TABLE_DOESNT_EXIST.toUpperCase());

	}

	/**
	 * Replaces the whole table, so property changes made later are not seen until this runs again.
	 */
	void initLookupTable(Properties aProps) {
		errorTable_ = buildErrorTable(aProps);
	}

	/**
	* Maps a product specific error code to one of the RDBEXCEPTION_ error types.
	**/
	static int mapErrorType(String aSqlState, int aProductID) {
		// Example: ID_DB2 with state 23505 gives key db.23505; if the table holds
		// RDB_DUPLICATE_OBJECT the result is 4, and a missing key or an unknown name gives 1.
		int errType = RdbErrorException.RDBEXCEPTION_UNMAPPED_ERROR;
		String key = null;

		// build key name
		key = RdbErrorMapper.getProductName(aProductID) + "." + aSqlState;

		// map the key to its value
		String value = null;
		// Throws NullPointerException if getSingleton or initLookupTable has not run yet.
		value = (String) theErrorMapper_.errorTable_.get(key);

		// map key value to int value.
		if (value != null) {
			if (value.compareTo(RDB_UNMAPPED_ERROR) == 0)
				errType = RdbErrorException.RDBEXCEPTION_UNMAPPED_ERROR;
			else if (value.compareTo(RDB_RETRY_TRANS) == 0)
				errType = RdbErrorException.RDBEXCEPTION_RETRY_TRANSACTION;
			else if (value.compareTo(RDB_STMT_CANCELLED) == 0)
				errType = RdbErrorException.RDBEXCEPTION_STATEMENT_CANCELLED;
			else if (value.compareTo(RDB_DUPLICATE_OBJECT) == 0)
				errType = RdbErrorException.RDBEXCEPTION_DUPLICATE_OBJECT_CREATED;
			else if (value.compareTo(RDB_TABLE_ALREADY_EXISTS) == 0)
				errType = RdbErrorException.RDBEXCEPTION_TABLE_ALREADY_EXISTS;
			else if (value.compareTo(RDB_OBJECT_NOT_FOUND) == 0)
				errType = RdbErrorException.RDBEXCEPTION_OBJECT_NOT_FOUND;
			else if (value.compareTo(RDB_INVALID_DB_URL) == 0)
				errType = RdbErrorException.RDBEXCEPTION_INVALID_DATABASE_URL;
			else if (value.compareTo(RDB_UNKN_USER_PASSWORD) == 0)
				errType = RdbErrorException.RDBEXCEPTION_UNKNOWN_USER_OR_PASSWORD;
			else if (value.compareTo(RDB_ALL_CONNS_USED) == 0)
				errType = RdbErrorException.RDBEXCEPTION_ALL_CONNECTIONS_USED;
			else if (value.compareTo(RDB_INDEX_ALREADY_EXISTS) == 0)
				errType = RdbErrorException.RDBEXCEPTION_INDEX_ALREADY_EXISTS;
			else if (value.compareTo(RDB_TABLE_DOESNT_EXIST) == 0)
				errType = RdbErrorException.RDBEXCEPTION_TABLE_DOESNT_EXIST;
			else
				errType = RdbErrorException.RDBEXCEPTION_UNMAPPED_ERROR;

		}
		else {
			errType = RdbErrorException.RDBEXCEPTION_UNMAPPED_ERROR;
		}
		return errType;
	}
}
