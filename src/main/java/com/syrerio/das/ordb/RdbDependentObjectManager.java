package com.syrerio.das.ordb;

import java.util.Enumeration;
import java.util.Vector;

///////////////////////////////////////////////////////////////////////////

// The RdbDependentObjectManager class will managed the list of dependent class
// definitions. This code supports the declaration that a class with a
// collection of another class will store the collected elements within the
// context of the same table.

///////////////////////////////////////////////////////////////////////////

class RdbDependentObjectManager {
	
	private static final String COPYRIGHT = 
			"Licensed Materials - Property of Tivoli Systems\n" +
			"(C)Copyright by Tivoli Systems, an IBM Company 1999.\n" +
			"All Rights Reserved.\n" +
			"US Government Users Restricted Rights - Use, duplication \n" +
			"or disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";

	// Vector of RdbDependentObjects
	
	private Vector dependentObjects_ = new Vector();	// The directly defined dependents
	
	// The following objects are used in gathering all of the dependent
	// classes together.
	
	private Vector allDependentClasses_ = null;			// All of the dependent classes
	private Vector dependentClasses_ = null;			// The directly defined class dependents
	private Vector allDependentTables_ = null;			// All of the tables involved
	private Vector dependentTables_ = null;				// The directly defined table dependents
	
	// Backlinks
	
	RdbSchema owningSchema_ = null;
	RdbDatabase db_ = null;
	
	
	// Probes
	private final static int PROBE001 = 1;
	private final static int PROBE002 = 2;
	private final static int PROBE003 = 3;
	private final static int PROBE004 = 4;
	private final static int PROBE005 = 5;
	private final static int PROBE006 = 6;
	private final static int PROBE007 = 7;
	private final static int PROBE008 = 8;

	/**
	 * The owning schema is fixed here, and every schema lookup during dependent calculation goes
	 * through db_.
	 */
	RdbDependentObjectManager(RdbSchema pOwningSchema, RdbDatabase pDb) {
		owningSchema_ = pOwningSchema;
		db_ = pDb;
	}
	
/** calculateDependents Knowing the list of directly defined dependent
classes, it is now time to fill all of the schemas with all of their
dependents and then represent the complete list within the dependents
list.
@exception RdbErrorException
*/

	void calculateDependents() throws RdbErrorException {

		// The lists are created on the first call and only appended to afterwards. Calling this
		// again adds every dependent a second time.
		if (allDependentClasses_ == null) allDependentClasses_ = new Vector();
		if (allDependentTables_ == null) allDependentTables_ = new Vector();

		if (dependentClasses_ == null) dependentClasses_ = new Vector();
		if (dependentTables_ == null) dependentTables_ = new Vector();

		// Go thru the dependent list.
		
		for (Enumeration e = dependentObjects_.elements(); e.hasMoreElements();) {
			
			// Indicate that we are working thru this list of dependents.
			owningSchema_.setCycleCheck(true);
			
			// Get the RdbDependentObject
			RdbDependentObject dob = (RdbDependentObject) e.nextElement();

			// We know that this class is a dependent, so add it to the current level
			// list, the next aggregrated list and the tables list.
			
			allDependentClasses_.addElement(dob.getDependentClassName());
			// Direct dependents go into both the per-level lists and the aggregate lists. Deeper
			// levels go only into the aggregate lists.
			dependentClasses_.addElement(dob.getDependentClassName());

			// Each table name is added alongside its class name, so the table lists line up index
			// by index with the class lists. This lookup uses the trimmed class name.
			allDependentTables_.addElement((String) db_.classToTable_.get((dob.getDependentClassName()).trim()));	
			dependentTables_.addElement((String) db_.classToTable_.get((dob.getDependentClassName()).trim()));	

			// Get the schema of the dependent for processing.
			RdbSchema ds = db_.getSchema(dob.getDependentClassName());

			// Quick check to ensure that the schema exists and its buildMapping() method has been called.
			if (ds == null) {
				throw new RdbErrorException("RDB158 RdbSchema not defined for class: " +
					dob.getDependentClassName(),
					"RdbDependentObjectManager.calculateDependents",PROBE005);
			}
			// A dependent's own buildMapping must already have run. Dependent classes therefore
			// have to be registered before their owners' dependents are calculated.
			if (ds.getGenerateMapping() != true) {
				throw new RdbErrorException("RDB160 buildMapping() method not called for Class: " +
					dob.getDependentClassName(),
					"RdbDependentObjectManager.calculateDependents",PROBE007);
			}

			// Mark the dependent class as such.
			if (ds.isADependent() == false) {
				// Only the first owner to reach a schema is recorded; later owners leave it
				// unchanged.
				ds.setDependent();
				ds.addDependentOwnerReference(owningSchema_);
			}
			
			// We must now follow this chain of dependents
			calculateSubDependents(allDependentClasses_,allDependentTables_,ds);

			// Turn off the cycle check for the current level is complete.
			clearCycleCheck(allDependentClasses_);
			
		}
		
		// Indicate that we have gone through all the levels of dependent objects.
		owningSchema_.setCycleCheck(false);
		
	}

/** calculateSubDependents Calculate the Dependent Objects at other levels 
within the hierarchy.
@param pAllDependentClasses The list of dependentClasses being aggregated.
@param pAllDependentTables The list of dependentTables being aggregated.
@param pSchema The RdbSchema being searched for subdependents.
@exception RdbErrorException
*/
	
	void calculateSubDependents(Vector pAllDependentClasses, Vector pAllDependentTables, RdbSchema pSchema) throws RdbErrorException {

	// The owning schema stays flagged for the whole calculation, and each visited schema is
	// flagged here while its own dependents are followed. Reaching a flagged schema again means a
	// cycle, e.g. A depends on B, which depends on A.
	if (pSchema.getCycleCheck() == true) {
		throw new RdbErrorException("RDB159 Recursive dependent class definition involving class: " +
			pSchema.getClassName(),"RdbDependentObjectManager.calculateSubDependents",PROBE006);
	}

	// Indicate that we are working thru this schema.
	pSchema.setCycleCheck(true);
		
	RdbDependentObject dob;
	RdbSchema ds;
	RdbDependentObjectManager dm = pSchema.getDependentManager();
	
	if (dm != null) {
		for (Enumeration e2 = dm.dependentObjects_.elements(); e2.hasMoreElements();) {
			
			// Get the RdbDependentObject
			dob = (RdbDependentObject) e2.nextElement();

			// We know a new level has been found so add it to the appropriate lists.
			pAllDependentClasses.addElement(dob.getDependentClassName());
			pAllDependentTables.addElement(
				(String) db_.classToTable_.get(dob.getDependentClassName()));
	
			// Get the schema of the dependent for processing.
			ds = db_.getSchema(dob.getDependentClassName());
			if (ds == null) {
				throw new RdbErrorException("RDB158 RdbSchema not defined for class: " +
					dob.getDependentClassName(),
					"RdbDependentObjectManager.calculateSubDependents",PROBE001);
			}
			
			// Mark the dependent class as such.
			if (ds.isADependent() == false) {
				ds.setDependent();
				ds.addDependentOwnerReference(pSchema);
			}
			
			// We must now follow this chain of dependents
			calculateSubDependents(allDependentClasses_,allDependentTables_,ds);
		}
	}
		
	// Done with this schema, so a sibling that shares one of its dependents is not taken for a
	// cycle.
	pSchema.setCycleCheck(false);
	}

	
/** clearCycleCheck Going through a list of dependent Classes turning off
the cycleCheck boolean.
@param pClassNames A vector of class name Strings.
*/

	void clearCycleCheck(Vector pClassNames) {

	// Clears the flags of every class collected so far, but not the owner's. A class reached under
	// two different direct dependents is therefore not taken for a cycle, and it ends up listed
	// twice.
	RdbSchema ds;
	Enumeration e;
	String sname;


	for (e = pClassNames.elements(); e.hasMoreElements();) {
			
		// Get the class name
		sname = (String) e.nextElement();
		
		// Get the schema
		ds = db_.getSchema(sname);
		
		// Turn off the cycle check.
		ds.setCycleCheck(false);
	}
	
}
	
	
/** getAllDependentClassNames.
@return the allDependentClasses_ Vector
*/

	Vector getAllDependentClassNames() {
		// These getters return the internal Vectors, not copies. All of them except
		// getDependentObjects return null until calculateDependents has run.
		return allDependentClasses_;
	}

/** getAllDependentTables.
@return the allDependentTables_ Vector
*/
	
	Vector getAllDependentTables() {
		return allDependentTables_;
	}


/** getDependentClassNames.
@return the dependentClasses_ Vector
*/
	
	Vector getDependentClassNames() {
		return dependentClasses_;
	}

/** getDependentObjects.
@return the dependentObjects_ Vector
*/

	Vector getDependentObjects() {
		return dependentObjects_;
	}
	
/** getDependentTables.
@return the dependentTables_ Vector
*/

	Vector getDependentTables() {
		return dependentTables_;
	}

/**
@param pDependentObject The RdbDependentObject that is to be managed.
@exception RdbErrorException
*/
	
	void putDependentObject(RdbDependentObject pDependentObject) throws RdbErrorException {
		
		// Check that a specific collection has not been defined
		// twice (can only be defined once).
		
		for (Enumeration e = dependentObjects_.elements(); e.hasMoreElements();) {
			
			// Get the RdbDependentObject
			
			RdbDependentObject dob = (RdbDependentObject) e.nextElement();
			
			// Duplicates are detected by exact, case-sensitive class name. A second collection of
			// the same class is rejected with RDB154.
			if (dob.getDependentClassName().compareTo(pDependentObject.getDependentClassName()) == 0) {
				throw new RdbErrorException("RDB154 A Collection of the following class has already been defined: " +
				pDependentObject.getDependentClassName() + " for " + owningSchema_.getClassName(),
				"RdbDependentObjectManager.putDependentObject",PROBE008);
			}
			
		}
		// Only direct dependents are stored here; calculateDependents finds the deeper ones.
		dependentObjects_.addElement(pDependentObject);
		
	}
	
	void showAllDependents() {
		String temp = "";
		System.out.println("Start ----------------");
		if (allDependentClasses_ != null) {
			for(Enumeration e = allDependentClasses_.elements(); e.hasMoreElements();) {
				temp = (String) e.nextElement();
				System.out.println("Dependent class is " + temp);
			}
		} else {
			System.out.println("No dependents found for class " + owningSchema_.className_);
		}
		System.out.println("End ----------------");
	}
	
}
