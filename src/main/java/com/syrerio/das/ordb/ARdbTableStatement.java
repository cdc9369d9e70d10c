package com.syrerio.das.ordb;

/**
 * ARdbTableStatement.java
 * Abstract Class for building database specific table statements.
 */
 
abstract class ARdbTableStatement
{
	/**
	 * Subclasses build the statement text for one database kind and report failure as
	 * RdbErrorException.
	 */
	private final static String COPYRIGHT = "" +IRdbConstants.COPYRIGHT;

	/**
	 * Return the statement for the given table of the database.
	 */
	abstract String getStatement(RdbDatabase database, String tableName)throws RdbErrorException;

} /* ENDCLASS */
