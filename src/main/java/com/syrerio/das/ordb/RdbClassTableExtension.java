package com.syrerio.das.ordb;

/** This class represents an extension to one entry in the ClassTable.
 */

class RdbClassTableExtension implements IRdbPersistable {
	private static final String COPYRIGHT = 
			"Licensed Materials - Property of Tivoli Systems\n" +
			"(C)Copyright by Tivoli Systems, an IBM Company 1999.\n" +
			"All Rights Reserved.\n" +
			"US Government Users Restricted Rights - Use, duplication \n" +
			"or disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";

	final private static int MAX_INDEXED_STRING_SIZE = 251;

	/**
	 * This is not final, and registerSchema reads it when called. Any change must happen before
	 * the schema is registered.
	 */
	static String TABLENAME = "CLASS_EXT";
	private RdbObjectID rdbObjectID_;

	// Instance Variables that we want saved.
	
	private String className_;							// The name of the class
	private int indexBase_;	
	
	
	public RdbClassTableExtension () {}
	
/** RdbClassTableExtension As a primary key constructor used at runtime.
@param pClassName The name of the class
*/

	RdbClassTableExtension(String pClassName) {
		
		// Only the class name is set here, so indexBase_ keeps its default of 0.
		className_ = pClassName;
		
	}
	
	
	String getClassName() {
		return className_;
	}
	
	
// The registerSchema method fulfills the responsibility of adding the
// correct columns to be managed by the Rdb layer. This method determines
// the structure of all of the tables within the relational database.

	public void registerSchema (RdbDatabase pDatabase) throws RdbErrorException {
		
		// Each add call pairs a field name, spelled exactly as in this class, with a column of the
		// TABLENAME table.
		RdbSchema s = new RdbSchema(pDatabase, "com.syrerio.das.ordb.RdbClassTableExtension",TABLENAME);

		s.addString("className_","CLASS_NAME",MAX_INDEXED_STRING_SIZE);
		s.addInteger("indexBase_", "INDEX_BASE");

		// Now build it.
		s.buildMapping();
	}
}
