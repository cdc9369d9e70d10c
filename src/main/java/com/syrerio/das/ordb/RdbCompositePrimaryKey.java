package com.syrerio.das.ordb;

///////////////////////////////////////////////////////////////////////////

// The RdbCompositePrimaryKey class as a PrimaryKey on a table
// consisting of more than one column.

///////////////////////////////////////////////////////////////////////////


class RdbCompositePrimaryKey extends ARdbTableStatement {

	
	private static final String COPYRIGHT = 
			"Licensed Materials - Property of Tivoli Systems\n" +
			"(C)Copyright by Tivoli Systems, an IBM Company 1999.\n" +
			"All Rights Reserved.\n" +
			"US Government Users Restricted Rights - Use, duplication \n" +
			"or disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";

	/**
	 * These are parallel arrays: entry i of columnNames_ and of keyIndexii_ belongs to
	 * attributeName_[i].
	 */
	private String[] attributeName_ = null;			// Attribute names
	private String[] columnNames_ = null;			// The Column Names
	private RdbSchema schema_ = null;				// Store the schema ...
	private int[] keyIndexii_ = null;				// Index values of key columns.
	
	private final static String nameBase_ = "RDBPK_";
	
	private final static int PROBE001 = 1;
	private final static int PROBE002 = 2;

/** RdbCompositePrimaryKey constructor.
@param pAttributeNames The array of Strings containing the names of the listed attributes
@param pSchema The RdbSchema to which this pk belongs
*/	
	
	RdbCompositePrimaryKey(String[] pAttributeNames, RdbSchema pSchema) {
		
		attributeName_ = pAttributeNames;
		schema_ = pSchema;
		
	}



/** addNotNull indicates that the columns must be created 
either as 'not instantiatable' columns (negation of what NULL
means).
@exception RdbErrorException
*/

	void addNotNull() throws RdbErrorException {
		
		// Marks every key attribute not null in the owning schema.
		for (int i = 0; i < attributeName_.length; i++) {
			schema_.addNotNull(attributeName_[i]);
		}
		
	}




/** Get the attributeName array
@return the attributeName array
*/

	String[] getAttributeNames() {
		return attributeName_;
	}
	
/** Get the columnNames array
@return the columnNames array
*/

	String[] getColumnNames() {
	// The result is cached after the first call. getKeyIndexii and getStatement overwrite the
	// cache with freshly looked-up names.
	if (columnNames_ == null) {
		columnNames_ = new String[attributeName_.length];
		for (int i = 0; i < attributeName_.length; i++) {
			columnNames_[i] = schema_.getColumnName(attributeName_[i]);
		}
	}
	
	return columnNames_;
	}
	
	
	int[] getKeyIndexii() {
		if (keyIndexii_ == null) {
			// Also fills columnNames_, so both arrays are rebuilt together from schema_.
			columnNames_ = new String[attributeName_.length];
			keyIndexii_ = new int[attributeName_.length];
			for (int  i = 0; i < attributeName_.length; i++) {
				columnNames_[i] = schema_.getColumnName(attributeName_[i]);
				keyIndexii_[i] = schema_.getIndex(attributeName_[i]);
			}
		}
		return keyIndexii_;
	}
	
	
	// Builds the ALTER TABLE statement that adds the primary key
	// constraint to the table of the named class.
	
	String getStatement(RdbDatabase pDatabase, String pClassName) throws RdbErrorException {
		
	// Looks up the schema by class name rather than using schema_, and rebuilds both cached arrays
	// from it.
	RdbSchema s = pDatabase.getSchema(pClassName);
	int productID = pDatabase.getProductID();
	
	if (s == null) {
		throw new RdbErrorException("RDB143 RdbSchema doesn't exist for: " + pClassName,
				"RdbCompositePrimaryKey.getStatement",PROBE001);
	}
	
	// First get the column names.		
	columnNames_ = new String[attributeName_.length];

	keyIndexii_ = new int[attributeName_.length];
	for (int i = 0; i < attributeName_.length; i++) {
			columnNames_[i] = s.getColumnName(attributeName_[i]);
			// An unknown attribute stops here with RDB100, before any constraint number is
			// consumed.
			if (columnNames_[i] == null) {
				throw new RdbErrorException("RDB100 Attribute " + attributeName_[i] + 
					" not defined on class " + s.className_,
					"RdbCompositePrimaryKey.getStatement",PROBE002);
			}
			keyIndexii_[i] = s.getIndex(attributeName_[i]);
	}
	
	
	String constraintName = null;

	// Without persistent schema info, names come from the in-memory specialKBase_ counter. The
	// post-increment gives each call a new number.
	if (pDatabase.persistentSchemaInfo_ == null) {
		// Here this method gets used to create the ClassTable.
		constraintName = "RDBK" + pDatabase.specialKBase_++;  // For temp situation only.
	} else {
		constraintName = nameBase_ + pDatabase.persistentSchemaInfo_.adjustUniqueConstraintBase();
	}

	String temp = "ALTER TABLE " + s.tableName_ + " ADD CONSTRAINT ";
	// The constraint number is consumed even when product ID 4 leaves the name out.
	if (productID != RdbProductMapper.ID_INFORMIX) {
		temp = temp + constraintName;
	}
	// Note: for product ID 4 the constraint name is omitted.
	
	temp = temp + " PRIMARY KEY (";
	
	// The closing parenthesis follows the last name, so at least one attribute is needed. For
	// example, columns A and B on table T give "ALTER TABLE T ADD CONSTRAINT RDBPK_7 PRIMARY KEY
	// (A,B)".
	for (int i = 0; i < attributeName_.length; i++) {
		temp = temp + columnNames_[i];
		if (i == attributeName_.length - 1) {
			temp = temp + ")";
		} else {
			temp = temp + ",";
		}
	}

	
	if (RdbDebugio.getDebug()) System.out.println(temp);
	
		
	return temp;

	}

}
