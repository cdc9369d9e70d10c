/*
 * Defines the package's error exception: numeric error types that SQL failures map to, RDBnnn
 * message prefixes that start error text, and a nested exception that keeps the driver's
 * SQLException. mapSQLException finds the current database's product and picks the lookup key: the
 * leading Oracle code for Oracle, or the SQLState for any other product. It passes that key to
 * RdbErrorMapper.mapErrorType, whose lookup table must already be built. Callers then build
 * exceptions whose message starts with one of the prefixes.
 */
package com.syrerio.das.ordb;

import java.sql.SQLException;
import java.util.Enumeration;

public class RdbErrorException extends RdbBaseException {
	private static final String COPYRIGHT =
		"Licensed Materials - Property of Northwind Labs\n"
			+ "(C)Copyright by Northwind Labs, a Contoso Company 1999.\n"
			+ "All Rights Reserved.\n"
			+ "US Government Users Restricted Rights - Use, duplication \n"
			+ "or disclosure restricted by GSA ADP Schedule Contract with Contoso.";

	/**
	 * Error types produced by the mapping; RdbErrorMapper.mapErrorType turns each error name read
	 * from the properties into one of these, and falls back to 1 for anything it does not
	 * recognise.
	 */
	static final int RDBEXCEPTION_UNMAPPED_ERROR = 1;
	static final int RDBEXCEPTION_RETRY_TRANSACTION = 2;
	static final int RDBEXCEPTION_STATEMENT_CANCELLED = 3;
	static final int RDBEXCEPTION_DUPLICATE_OBJECT_CREATED = 4;
	static final int RDBEXCEPTION_TABLE_ALREADY_EXISTS = 5;
	static final int RDBEXCEPTION_OBJECT_NOT_FOUND = 6;
	static final int RDBEXCEPTION_INVALID_DATABASE_URL = 7;
	static final int RDBEXCEPTION_UNKNOWN_USER_OR_PASSWORD = 8;
	static final int RDBEXCEPTION_ALL_CONNECTIONS_USED = 9;
	static final int RDBEXCEPTION_INDEX_ALREADY_EXISTS = 10;
	static final int RDBEXCEPTION_TABLE_DOESNT_EXIST = 11;

	/**
	 * Message-number prefixes, each ending in a space so free text can follow directly, as in the
	 * RDB161 "File error on ..." message from RdbFileWriter.
	 */
	static final String MSG_ATTRIBUTE_NOT_DEFINED = "RDB100 ";
	static final String MSG_REGISTER_METHOD_DOES_NOT_EXIST = "RDB101 ";
	static final String MSG_CLASS_NOT_PERSISTABLE = "RDB102 ";
	static final String MSG_ERROR_INVOKING_REGISTER_METHOD = "RDB103 ";
	static final String MSG_CLASS_NOT_FOUND = "RDB104 ";
	static final String MSG_LOGIC_ERROR = "RDB105 ";
	static final String MSG_RDBSCHEMA_ALREADY_EXISTS = "RDB106 ";
	static final String MSG_NODE_DOES_NOT_EXIST = "RDB107 ";
	static final String MSG_PARENT_NODE_DOES_NOT_EXIST = "RDB108 ";
	static final String MSG_TRANSACTION_CANCELLED = "RDB109 ";
	static final String MSG_OWNED_OBJECT_NOT_FOUND = "RDB110 ";
	static final String MSG_ILLEGAL_ARGUMENT = "RDB111 ";
	static final String MSG_ILLEGAL_ACCESS = "RDB112 ";
	static final String MSG_DATABASE_WRONG_STATE = "RDB113 ";
	static final String MSG_MINIMUM_CONNECTIONS_INVALID = "RDB114 ";
	static final String MSG_DATABASE_DRIVER_UNKNOWN = "RDB115 ";
	static final String MSG_THREAD_INTERRUPTED = "RDB116 ";
	static final String MSG_NO_TRANSACTION = "RDB117 ";
	static final String MSG_TRANSACTION_IN_PROGRESS = "RDB118 ";
	static final String MSG_DATABASE_NOT_IN_TRANSACTION = "RDB119 ";
	static final String MSG_TRANSACTION_WRONG_STATE = "RDB120 ";
	static final String MSG_FROM_OBJECT_NOT_FOUND = "RDB121 ";
	static final String MSG_TO_OBJECT_NOT_FOUND = "RDB122 ";
	static final String MSG_ARRAY_OUT_OF_BOUNDS = "RDB123 ";
	static final String MSG_IO_EXCEPTION = "RDB124 ";
	static final String MSG_UNKNOWN_HOST_EXCEPTION = "RDB125 ";
	static final String MSG_DUPLICATE_ATTRIBUTE_DEFINITION = "RDB126 ";
	static final String MSG_NEW_INSTANCE_ERROR = "RDB127 ";
	static final String MSG_TABLE_EXISTS = "RDB128 ";
	static final String MSG_INVALID_URL = "RDB129 ";
	static final String MSG_AUTHORIZATION = "RDB130 ";
	static final String MSG_DUPLICATE_OBJECT = "RDB131 ";
	static final String MSG_OBJECT_NOT_FOUND = "RDB132 ";
	static final String MSG_NO_CONNECTIONS = "RDB133 ";
	static final String MSG_OPERATION_CANCELLED = "RDB134 ";
	static final String MSG_RETRY_TRANSACTION = "RDB135 ";
	static final String MSG_UNMAPPED_SQL_EXCEPTION = "RDB136 ";
	static final String MSG_PRODUCT_NOT_FOUND = "RDB137 ";
	static final String MSG_TRANSACTION_RETRY_EXCEEDED = "RDB138 ";
	static final String MSG_ATTRIBUTE_SIZE_EXCEPTION = "RDB139 ";
	static final String MSG_ALLOW_NULL_VALUE_FAILED = "RDB140 ";
	static final String MSG_GUID_GENERATION_FAILED = "RDB141 ";
	static final String MSG_BAD_FOREIGN_KEY_CLASS = "RDB166 ";
	static final String MSG_ADD_UNIQUE_CONSTRAINT_FAILED = "RDB142 ";
	static final String MSG_BAD_UNIQUE_CONSTRAINT_CLASS = "RDB143 ";
	static final String MSG_NULL_OBJECT_ID = "RDB144 ";
	static final String MSG_ADD_PRIMARY_KEY_FAILED = "RDB145 ";
	static final String MSG_DUPLICATE_PRIMARY_KEYS = "RDB146 ";
	static final String MSG_MAX_OPEN_STATEMENTS_ON_TRANSACTIION = "RDB147 ";
	static final String MSG_MAX_TABLENAME_LEN_EXCEEDED = "RDB148 ";
	static final String MSG_MAX_COLUMN_NAME_LEN_EXCEEDED = "RDB149 ";
	static final String MSG_SQL_TOKEN_NOT_SUPPORTED= "RDB150 ";
	static final String MSG_ILLEGAL_DEPENDENT_OBJECT_ACCESS = "RDB151 ";
	static final String MSG_IO_OPTIONAL_DATA_EXCEPTION = "RDB152 ";
	static final String MSG_COLLECTION_NOT_SUPPORTED = "RDB153 ";
	static final String MSG_INVALID_CLASS_SPECIFIED = "RDB154 ";

	static final String MSG_QUERY_PARMS_NOT_BOUND = "RDB155 ";
	static final String MSG_COUNT_NOT_SUPPORTED = "RDB156 ";

	static final String MSG_RDBTABLE_ALREADY_EXISTS = "RDB157 ";
	static final String MSG_RDBSCHEMA_NOT_DEFINED = "RDB158 ";
	static final String MSG_DEPENDENT_CYCLE_DETECTED = "RDB159 ";
	static final String MSG_NO_BUILD_MAPPING = "RDB160 ";
	static final String MSG_FILE_IO_ERROR = "RDB161 ";
	static final String MSG_INVALID_INTERNAL_ATTRIBUTE = "RDB162 ";
	static final String MSG_INVALID_ATTRIBUTE_TYPE = "RDB163 ";
	static final String MSG_SQL_SYNTAX_ERROR = "RDB164 ";
	static final String MSG_NO_EXPRESSIONS_AFTER_ORDERBY = "RDB165 ";

	/**
	 * Every instance carries the base class's RDB_ERROR category; aErrorType holds either a mapped
	 * type or, from some callers, a probe number marking which check threw.
	 */
	RdbErrorException(String aMsg, String aLocation, int aErrorType) {
		super(aMsg, aLocation, aErrorType, RDB_ERROR);
	}

	/**
	* Maps an SQLException to one of the RDBEXCEPTION_ error types.
	**/
	static int mapSQLException(SQLException aEx) {
		int errorType = RDBEXCEPTION_UNMAPPED_ERROR;
		// When no database is current on this thread of calls, DB2 is assumed, so the SQLState
		// branch is taken.
		int productId = RdbProductMapper.ID_DB2;
		RdbDatabase db = RdbDatabase.current();
		if (db != null) {
			productId = db.getProductID();
		}
		// product 3 is Oracle
		if (productId == RdbProductMapper.ID_ORACLE) {
			// If oracle error, use the ORA- Error code to distinguish.
			String oraErr = aEx.getMessage();
			// The key is the first nine characters of the message: a message starting ORA-00942
			// gives key oracle.ORA-00942 and, with the default entry in the table, type 11. A
			// message shorter than nine characters makes substring throw.
			errorType = RdbErrorMapper.mapErrorType(oraErr.substring(0, 9), productId);
		} else {
			// assume use sqlstate
			errorType = RdbErrorMapper.mapErrorType(aEx.getSQLState(), productId);
		}
		return errorType;
	}

	/**
	* Nested class for SQL exceptions.
	**/
	public static class ERdbSQLException extends RdbErrorException {

		/**
		 * The driver's exception, kept so callers can still read its vendor error code and
		 * SQLState through getSQLException.
		 */
		private java.sql.SQLException ex_ = null;

		/**
		 * Each constructor starts the text with RDB136, the unmapped-SQL number, then adds the
		 * driver message and SQLState; this one puts the class name between them. aErrorType
		 * passes through unchanged.
		 */
		ERdbSQLException(String aLocation, int aErrorType, String aClassName, java.sql.SQLException aEx) {
			super("RDB136 " + aEx.getMessage() + " Class Name: " + aClassName + " SQLState: " + aEx.getSQLState(), aLocation, aErrorType);
			// IMPL Save the Sql exception
			ex_ = aEx;
		}

		ERdbSQLException(String aLocation, int aErrorType, java.sql.SQLException aEx) {
			super("RDB136 " + aEx.getMessage() + " SQLState: " + aEx.getSQLState(), aLocation, aErrorType);
			ex_ = aEx;
		}

		/**
		 * Variant that puts caller-supplied text between the driver message and the SQLState.
		 */
		ERdbSQLException(String aLocation, int aErrorType, java.sql.SQLException aEx, String aErrorText) {
			super("RDB136 " + aEx.getMessage() + " Error Text: " + aErrorText + " SQLState: " + aEx.getSQLState(), aLocation, aErrorType);
			ex_ = aEx;
		}

		/**
		 * Never null for a built instance, since each constructor reads aEx before storing it.
		 */
		public java.sql.SQLException getSQLException() {
			return ex_;
		}

	}

	/**
	 * Prints each remaining element on its own line through its toString; the enumeration is used
	 * up afterwards.
	 */
	static void printEnumeration(Enumeration aEnum) {
		while (aEnum.hasMoreElements()) {
			Object object = aEnum.nextElement();
			System.out.println(object);
		}
	}

}
