package com.syrerio.das.ordb;

/** This class represents one entry in the ClassTable.
 */

class RdbClassTableEntry implements IRdbPersistable {
	private static final String COPYRIGHT = 
			"Licensed Materials - Property of Tivoli Systems\n" +
			"(C)Copyright by Tivoli Systems, an IBM Company 1999.\n" +
			"All Rights Reserved.\n" +
			"US Government Users Restricted Rights - Use, duplication \n" +
			"or disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";

	/**
	 * Width of both string columns registered below.
	 */
	final private static int MAX_INDEXED_STRING_SIZE = 251;

	private RdbObjectID rdbObjectID_;

	// Instance Variables that we want saved.
	
	private String className_;							// The name of the class
	private int identifier_;							// The 'key' field used as a foreign key
	private String tableName_;							// The name of the table
	
	
	public RdbClassTableEntry () {}
	
/** RdbClassTableEntry As a primary key constructor used at runtime.
@param pClassName The name of the class
@param pIdentifier The unique identifier for the ClassTable entry that is used
for cross-referencing
@param pTableName The name of the table in which the realization of the class
is stored.
*/

	RdbClassTableEntry(String pClassName, int pIdentifier, String pTableName) {
		
		className_ = pClassName;
		identifier_ = pIdentifier;
		tableName_ = pTableName;
		
	}
	
	
	String getClassName() {
		return className_;
	}
	
	int getIdentifier() {
		return identifier_;
	}
	
	String getTableName() {
		return tableName_;
	}
	
	/**
	 * Returns the field name used for TABLE_NAME. It must stay equal to the tableName_ argument in
	 * registerSchema and to the field's own name.
	 */
	String getTableNameAttribute() {
		return "tableName_";
	}
	
// The registerSchema method fulfills the responsibility of adding the
// correct columns to be managed by the Rdb layer. This method determines
// the structure of all of the tables within the relational database.

	public void registerSchema (RdbDatabase pDatabase) throws RdbErrorException {
		// Maps this class to CLASSTABLE. Each add call pairs a field name, spelled exactly as in
		// this class, with its column name.
		RdbSchema s = new RdbSchema(pDatabase, "com.syrerio.das.ordb.RdbClassTableEntry","CLASSTABLE");

		s.addString("className_","CLASS_NAME",MAX_INDEXED_STRING_SIZE);
		s.addInteger("identifier_", "IDENTIFIER");
		s.addString("tableName_","TABLE_NAME",MAX_INDEXED_STRING_SIZE);

		// Now build it.
		s.buildMapping();
	}
}
