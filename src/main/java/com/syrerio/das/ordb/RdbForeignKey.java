package com.syrerio.das.ordb;

/**
 * A foreign key constraint from attributes of one persisted class to attributes of another.
 * Attribute names are turned into column names through each class's RdbSchema.
 */
class RdbForeignKey extends ARdbTableStatement {
	private static final String COPYRIGHT =
		"Licensed Materials - Property of Northwind Labs\n"
			+ "(C)Copyright by Northwind Labs, a Contoso Company 1999.\n"
			+ "All Rights Reserved.\n"
			+ "US Government Users Restricted Rights - Use, duplication \n"
			+ "or disclosure restricted by GSA ADP Schedule Contract with Contoso.";

	// attributeNames_: These are the attributes on the local class that this field refers to on another class
	private String[] attributeNames_ = null;
	// refersToClassName_: The class name is the class that the field is a reference to.
	private String refersToClassName_ = null;
	// refersToAttributeNames_:  The attribute names_ on the remote class that this field refers to.
	private String[] refersToAttributeNames_ = null;
	private boolean cascadedDelete_ = false;

	// Database object naming prefix.
	private static final String nameBase_ = "FK_";

	private static final int PROBE001 = 1;
	private static final int PROBE002 = 2;
	private static final int PROBE003 = 3;
	private static final int PROBE004 = 4;

	RdbForeignKey(String[] aAttributeNames, String aReferencesClassName, String[] aReferencesAttributeNames, boolean aCascadedDelete) {
		attributeNames_ = aAttributeNames;
		refersToClassName_ = aReferencesClassName;
		refersToAttributeNames_ = aReferencesAttributeNames;
		cascadedDelete_ = aCascadedDelete;
	}

	/**
	* Builds the ALTER TABLE statement that adds this foreign key constraint.
	**/
	String getStatement(RdbDatabase aDatabase, String aClassName) throws RdbErrorException {
		String theStatement = null;
		String column = null;
		String refersToColumn = null;

		// Both schemas and every column are checked before any text is built, so an error never
		// leaves a partly built statement.
		RdbSchema theSchema = aDatabase.getSchema(aClassName);
		if (theSchema == null) {
			throw new RdbErrorException(
				RdbErrorException.MSG_BAD_FOREIGN_KEY_CLASS + "RdbSchema doesn't exist for: " + aClassName,
				"RdbForeignKey.getStatement",
				PROBE001);
		}

		// Verify that the primary class has the attributes.
		for (int i = 0; i < attributeNames_.length; i++) {
			column = theSchema.getColumnName(attributeNames_[i]);
			if (column == null) {
				//error.
				throw new RdbErrorException(
					RdbErrorException.MSG_ATTRIBUTE_NOT_DEFINED
						+ "Foreign key primary attribute "
						+ attributeNames_[i]
						+ " not defined on class "
						+ aClassName,
					"RdbForeignKey.getStatement",
					PROBE002);
			}
		}

		// Verify that the foreign class has the attributes.

		RdbSchema refersToSchema = aDatabase.getSchema(refersToClassName_);
		if (refersToSchema == null) {
			throw new RdbErrorException(
				RdbErrorException.MSG_BAD_FOREIGN_KEY_CLASS + "RdbSchema doesn't exist for: " + refersToClassName_,
				"RdbForeignKey.getStatement",
				PROBE003);
		}

		refersToColumn = null;
		for (int i = 0; i < refersToAttributeNames_.length; i++) {
			refersToColumn = refersToSchema.getColumnName(refersToAttributeNames_[i]);
			if (refersToColumn == null) {
				//error.
				throw new RdbErrorException(
					RdbErrorException.MSG_ATTRIBUTE_NOT_DEFINED
						+ "Foreign key refers to attribute "
						+ refersToAttributeNames_[i]
						+ " not defined on class "
						+ refersToClassName_,
					"RdbForeignKey.getStatement",
					PROBE004);
			}
		}

		// The constraint is named "FK_" followed by whatever adjustForeignKeyBase returns, which
		// is called once per statement. For example, local columns A,B on table T referring to X,Y
		// on table R give "ALTER TABLE T ADD CONSTRAINT FK_<base> FOREIGN KEY (A,B) REFERENCES R(
		// X,Y)", plus " ON DELETE CASCADE" when cascading is on.
		theStatement =
			"ALTER TABLE "
				+ theSchema.tableName_
				+ " ADD CONSTRAINT "
				+ nameBase_
				+ aDatabase.persistentSchemaInfo_.adjustForeignKeyBase()
				+ " FOREIGN KEY (";

		for (int i = 0; i < attributeNames_.length; i++) {
			theStatement += theSchema.getColumnName(attributeNames_[i]);
			// Commas go only between names, never after the last one, and an empty array gives
			// "()".
			if (i < (attributeNames_.length - 1)) {
				theStatement += ",";
			}
		}
		theStatement += ") REFERENCES " + refersToSchema.tableName_ + "( ";

		// now add the list of references to columns for the integrity constraint.
		for (int i = 0; i < refersToAttributeNames_.length; i++) {
			// Referenced columns are listed in array order and pair by position with the local
			// columns.
			theStatement += refersToSchema.getColumnName(refersToAttributeNames_[i]);
			if (i < (refersToAttributeNames_.length - 1)) {
				theStatement += ",";
			}
		}

		// completed the integrity expression, finish it with parenthesis.
		theStatement += ")";

		// now add the option flag for deleting cascaded use
		if (cascadedDelete_ == true) {
			theStatement += " ON DELETE CASCADE";
		}

		// The finished statement is printed only when debug output is on.
		if (RdbDebugio.getDebug())
			System.out.println(theStatement);

		return theStatement;
	}
}
