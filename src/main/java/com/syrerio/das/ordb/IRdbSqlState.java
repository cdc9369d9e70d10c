/*
 * Package-private tables of SQLSTATE strings grouped by condition: a main list of 21 codes, a list
 * of three ORA-prefixed codes, and an empty placeholder. The arrays gather the single constants so
 * they can be scanned as a set.
 */
package com.syrerio.das.ordb;

/**
 * IRdbSqlState.java
 */
interface IRdbSqlState
{

	/** The Tivoli copyright */
	final static String COPYRIGHT =
		"Licensed Materials - Property of Tivoli Systems\n"
			+ "(C)Copyright by Tivoli Systems, an IBM Company 1999.\n"
			+ "All Rights Reserved.\n"
			+ "US Government Users Restricted Rights - Use, duplication \n"
			+ "or disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";

	/** DB2 SQLSTATE */

	static final String SQLSTATE_DUPLICATE_KEY = "23505";
	/**
	 * Most conditions come as a pair: a plain code and a second one with W as its third character;
	 * the two share their first two characters except in the connection-limit and
	 * function-sequence pairs.
	 */
	static final String SQLSTATE_DUPLICATE_KEY2 = "23W01";

	static final String SQLSTATE_TRANSACTION_DEADLOCK = "40001";
	static final String SQLSTATE_TRANSACTION_DEADLOCK2 = "40W01";

	static final String SQLSTATE_INVALID_DATABASE_URL = "08001";
	static final String SQLSTATE_INVALID_DATABASE_URL2 = "08W01";

	static final String SQLSTATE_UNKNOWN_USER_OR_PASSWORD = "08004";
	static final String SQLSTATE_UNKNOWN_USER_OR_PASSWORD2 = "08W02";

	static final String SQLSTATE_ALL_CONNECTIONS_USED = "57030";
	static final String SQLSTATE_ALL_CONNECTIONS_USED2 = "08W03";

	/**
	 * Four separate codes mean the object to be created already exists: one general, one for
	 * tables, one for indexes and one W-coded.
	 */
	static final String SQLSTATE_DUPLICATE_OBJECT = "42S01";
	static final String SQLSTATE_TABLE_ALREADY_EXISTS = "S0001";
	static final String SQLSTATE_INDEX_ALREADY_EXISTS = "S0011";
	static final String SQLSTATE_OBJECT_ALREADY_EXISTS2 = "42W03";

	static final String SQLSTATE_FUNCTION_SEQUENCE_ERROR = "S1010";
	static final String SQLSTATE_FUNCTION_SEQUENCE_ERROR2 = "HYW05";

	static final String SQLSTATE_OBJECT_NOT_FOUND = "02000";
	static final String SQLSTATE_OBJECT_NOT_FOUND2 = "02W01";

	/**
	 * UNDEFINED_NAME has no W-coded partner.
	 */
	static final String SQLSTATE_UNDEFINED_NAME = "42S02";

	static final String SQLSTATE_TABLE_DOESNT_EXIST = "S0002";
	static final String SQLSTATE_TABLE_DOESNT_EXIST2 = "42W02";

	/**
	 * Holds each of the 21 codes declared above exactly once, in an order that differs from the
	 * declarations; a code left out here would be missed by a scan of the array even though its
	 * constant exists.
	 */
	static final String[] db2SqlStates =
		{
			SQLSTATE_DUPLICATE_KEY,
			SQLSTATE_DUPLICATE_KEY2,

			SQLSTATE_TABLE_DOESNT_EXIST,
			SQLSTATE_TABLE_DOESNT_EXIST2,

			SQLSTATE_TRANSACTION_DEADLOCK,
			SQLSTATE_TRANSACTION_DEADLOCK2,

			SQLSTATE_INVALID_DATABASE_URL,
			SQLSTATE_INVALID_DATABASE_URL2,

			SQLSTATE_UNKNOWN_USER_OR_PASSWORD,
			SQLSTATE_UNKNOWN_USER_OR_PASSWORD2,

			SQLSTATE_ALL_CONNECTIONS_USED,
			SQLSTATE_ALL_CONNECTIONS_USED2,

			SQLSTATE_DUPLICATE_OBJECT,
			SQLSTATE_OBJECT_NOT_FOUND,
			SQLSTATE_OBJECT_NOT_FOUND2,
			SQLSTATE_TABLE_ALREADY_EXISTS,
			
			SQLSTATE_FUNCTION_SEQUENCE_ERROR,
			SQLSTATE_FUNCTION_SEQUENCE_ERROR2,

			SQLSTATE_INDEX_ALREADY_EXISTS,
			
			SQLSTATE_UNDEFINED_NAME,
			SQLSTATE_OBJECT_ALREADY_EXISTS2
	};

	/** ORACLE SQLSTATE */

	static final String ORACLE_SQLSTATE_TABLE_ALREADY_EXISTS = "ORA-00955";
	
	static final String ORACLE_SQLSTATE_DUPLICATE_OBJECT = "ORA-00001";
	
	static final String ORACLE_SQLSTATE_TABLE_DOESNT_EXIST = "ORA-00942";

	/**
	 * Holds all three ORA-prefixed codes, which are nine characters long rather than the five of
	 * the codes above.
	 */
	static final String[] oracleSqlStates =
		{
			ORACLE_SQLSTATE_TABLE_ALREADY_EXISTS,
			ORACLE_SQLSTATE_DUPLICATE_OBJECT,
			ORACLE_SQLSTATE_TABLE_DOESNT_EXIST
		};
		
	/** INFORMIX SQLSTATE */
	
	static final String INFORMIX_SQLSTATE_ = "";
	
} /* ENDINTERFACE */
