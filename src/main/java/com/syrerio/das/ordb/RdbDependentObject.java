package com.syrerio.das.ordb;

import java.lang.reflect.Field;

///////////////////////////////////////////////////////////////////////////

// The RdbDependentObject class is used to manage a class that has been
// declared as saved with the owning class's table.

///////////////////////////////////////////////////////////////////////////


class RdbDependentObject {
	
	private static final String COPYRIGHT = 
			"Licensed Materials - Property of Tivoli Systems\n" +
			"(C)Copyright by Tivoli Systems, an IBM Company 1999.\n" +
			"All Rights Reserved.\n" +
			"US Government Users Restricted Rights - Use, duplication \n" +
			"or disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";

	// State information.
	private String attributeName_ = null;
	private String dependentClassName_ = null;
	private Class class_ = null;
	private Field field_ = null;
	private Class dependentFieldType = null;		// The type of the field in the class.
	
	// Probes
	
	private final static int PROBE001 = 1;
	private final static int PROBE002 = 2;
	private final static int PROBE003 = 3;
	private final static int PROBE004 = 4;
	
	/**
	 * Holds the reflective Field for the attribute pAttributeName declared on pClass.
	 */
	RdbDependentObject(String pAttributeName, String pDependentClassName, Class pClass) throws RdbErrorException {
		
		attributeName_ = pAttributeName;
		dependentClassName_ = pDependentClassName;
		class_ = pClass;
		
		// Set up the Field
		try {
			// getDeclaredField only sees fields declared on class_ itself, not inherited ones.
			// setAccessible allows private fields to be read and written.
			field_ = class_.getDeclaredField(attributeName_);
			field_.setAccessible(true);
		}
		catch (NoSuchFieldException nse) {
			// A missing field fails construction, so every instance holds a non-null field_.
			throw new RdbErrorException(
				"RDB100 Attribute not defined: " + attributeName_ + " on class: " + class_.getName(),
				"RdbDependentObject.RdbDependentObject",PROBE001);
		}
	}

	
	String getAttributeName() {
		return attributeName_;
	}
	
	
	String getDependentClassName() {
		return dependentClassName_;
	}
	
	Field getField() {
		return field_;
	}
	
	Class getObjectClass() {
		return class_;
	}
	
	
}
