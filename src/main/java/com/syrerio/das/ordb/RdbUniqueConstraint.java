/*
 * Builds the SQL that adds a named unique constraint over a set of a class's attributes, and can
 * mark those same attributes not-null in the class's schema. Both methods look up the class's
 * RdbSchema through the database and throw RdbErrorException when none exists. getStatement checks
 * that every attribute maps to a column before it builds any text.
 */
package com.syrerio.das.ordb;

class RdbUniqueConstraint extends ARdbTableStatement {
    private static final String COPYRIGHT = 
    "Licensed Materials - Property of Acme Software\n" + 
    "(C)Copyright by Acme Software, an Acme Group Company 1999.\n" + 
    "All Rights Reserved.\n" + 
    "US Government Users Restricted Rights - Use, duplication \n" + 
    "or disclosure restricted by GSA ADP Schedule Contract with Acme Group.";

	/**
	 * Stored by reference as passed to the constructor; the array order sets the column order
	 * inside the UNIQUE list.
	 */
	private String attributeName_[] =null;
	private final static String nameBase_ = "RDBUK_";
	private static final int PROBE001 = 1;
	private static final int PROBE002 = 2;
	private static final int PROBE003 = 3;

	RdbUniqueConstraint(String attributeName[]) {
		super();
		attributeName_ = attributeName;
	}


	void addNotNull(RdbDatabase database, String className) throws RdbErrorException {
		RdbSchema schema = database.getSchema(className);
		if ( schema == null ) {
			throw new RdbErrorException("RDB143 RdbSchema doesn't exist for: " + className,"RdbUniqueConstraint.addNotNull", PROBE003);
		}
		int i = 0;
		// Each attribute is passed to the schema's addNotNull in array order.
		for ( i=0; i < attributeName_.length; i++ ) {
			schema.addNotNull(attributeName_[i]);
		}
	}

	String getStatement(RdbDatabase database, String className) throws RdbErrorException {
		RdbSchema schema = database.getSchema(className);
		if ( schema == null ) {
			throw new RdbErrorException("RDB143 RdbSchema doesn't exist for: " + className,"RdbUniqueConstraint.getStatement", PROBE001);
		}
		int i = 0;
		// Every attribute is checked first, so an unmapped one fails with RDB100 before any SQL is
		// built.
		for ( i=0; i < attributeName_.length; i++ ) {
			if ( schema.getColumnName(attributeName_[i]) == null ) {
				throw new RdbErrorException("RDB100 Attribute " + attributeName_[i] + " not defined on class " + className,"RdbUniqueConstraint.getStatement", PROBE002);
			}
		}
		StringBuffer sb = new StringBuffer();
		// The constraint name is the RDBUK_ prefix followed by the value returned from
		// adjustUniqueConstraintBase, which is called once per statement.
		sb.append("ALTER TABLE ").append(schema.tableName_).append(" ADD CONSTRAINT ").append(nameBase_).append(database.persistentSchemaInfo_.adjustUniqueConstraintBase()).append(" UNIQUE (");
		for ( i=0; i<attributeName_.length; i++ ) {
			sb.append(schema.getColumnName(attributeName_[i]));
			// Only the last column closes the list; for example, attributes x,y mapped to columns
			// X_C,Y_C give UNIQUE (X_C,Y_C).
			if ( i==(attributeName_.length-1) ) {
				sb.append(")");
			}
			else {
				sb.append(",");
			}
		}
		sb.trimToSize();
		if (RdbDebugio.getDebug()) { System.out.println(sb.toString()); }
		return sb.toString();
	}
}
