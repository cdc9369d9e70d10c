/*
 * Produces a CREATE UNIQUE INDEX statement over a class's attributes, resolving the table and
 * column names through the class's RdbSchema. The index name is the RDBUI_ prefix followed by
 * either an explicit name or a value from the database's persistent schema info.
 */
package com.syrerio.das.ordb;

class RdbUniqueIndex extends ARdbTableStatement {
    private static final String COPYRIGHT = 
    "Licensed Materials - Property of Acme Software\n" + 
    "(C)Copyright by Acme Software, an Acme Group Company 1999.\n" + 
    "All Rights Reserved.\n" + 
    "US Government Users Restricted Rights - Use, duplication \n" + 
    "or disclosure restricted by GSA ADP Schedule Contract with Acme Group.";

	private String attributeName_[] = null;
    /**
     * Stays null with the one-argument constructor, which makes getStatement take the name suffix
     * from adjustUniqueIndexBase.
     */
    private String indexName_ = null;
	private final static String nameBase_ = "RDBUI_";
	private static final int PROBE001 = 1;
	private static final int PROBE002 = 2;

	RdbUniqueIndex(String attributeName[]) {
		super();
		attributeName_ = attributeName;
	}
	RdbUniqueIndex(String attributeName[], String indexName) {
		super();
		attributeName_ = attributeName;
        indexName_ = indexName;
	}

	String getStatement(RdbDatabase database, String className) throws RdbErrorException {
		RdbSchema schema = database.getSchema(className);
		if ( schema == null ) {
			throw new RdbErrorException("RDB143 RdbSchema doesn't exist for: " + className,"RdbUniqueIndex.getStatement", PROBE001);
		}
		// All attributes are validated before any text is built, so a missing column throws RDB100
		// with no partial statement.
		for ( int i=0; i < attributeName_.length; i++ ) {
			if ( schema.getColumnName(attributeName_[i]) == null ) {
				throw new RdbErrorException("RDB100 Attribute " + attributeName_[i] + " not defined on class " + className,"RdbUniqueIndex.getStatement", PROBE002);
			}
		}
		StringBuffer sb = new StringBuffer();
        // adjustUniqueIndexBase is called only when no explicit name was given; a supplied name is
        // appended as is after the prefix.
        if ( indexName_ == null ) {
    		sb.append("CREATE UNIQUE INDEX ").append(nameBase_).append(database.persistentSchemaInfo_.adjustUniqueIndexBase()).append(" ON ").append(schema.tableName_).append(" (");
        }
        else {
    		sb.append("CREATE UNIQUE INDEX ").append(nameBase_).append(indexName_).append(" ON ").append(schema.tableName_).append(" (");
        }
		for ( int i=0; i<attributeName_.length; i++ ) {
			sb.append(schema.getColumnName(attributeName_[i]));
			// A comma goes between columns and a closing parenthesis after the last, so columns
			// A,B give (A,B).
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
