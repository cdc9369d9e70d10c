/*
 * Maps association classes, objects that link a from object to a to object, onto relational
 * tables, and keeps a shared master relation table with one row per link. On top of the base
 * schema it adds hidden from/to reference columns and builds SQL text for linked nodes,
 * association objects, association class ids, updates and master-row deletes, which
 * buildPreparedStatements registers with the database. Read methods first run a registered
 * master-table query for a parent's duid to get class ids, then build and run a temporary join
 * query per returned class. Delete methods walk the linked nodes and remove each node together
 * with every association object touching it. buildPreparedStatements must run before the read
 * methods, which reuse the class-id strings it sets.
 */
package com.syrerio.das.ordb;

import java.lang.reflect.Field;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Relies on the base schema's attribute array, primary key index, table name, class id and
 * database handle (db_); this class adds association columns and statements on top of them.
 */
public class RdbAssociationSchema extends RdbSchema {

  private static final String COPYRIGHT=
    "Licensed Materials - Property of Acme Data\n"+
      "(C)Copyright by Acme Data, a Globex Company 1999.\n"+
      "All Rights Reserved.\n"+
      "US Government Users Restricted Rights - Use, duplication \n"+
      "or disclosure restricted by GSA ADP Schedule Contract with "+
      "Globex Inc.";
  /**
   * Selectors for buildAssociations, deciding whether the statement it builds is stored as the
   * to-association or the from-association query.
   */
  static final int TO_ASSOS=1000;
  static final int FROM_ASSOS=1001;
  private static final String RDBFROMID_ATTRIBUTE_NAME="fromRdbObjectID_";
  private static final String RDBFROMID_COLUMN_NAME="FROM_RDB_UID";
  private static final String RDBTOID_ATTRIBUTE_NAME="toRdbObjectID_";
  private static final String RDBTOID_COLUMN_NAME="TO_RDB_UID";
  /**
   * Positions of the from and to reference attributes in attributeArray_; set when the internal
   * attributes are added and looked up again by name in setInternalIndexes.
   */
  private int fromIndex_;
  private int toIndex_;
  /**
   * Unqualified master relation table name; the constructor prefixes it with the database table
   * qualifier to form masterTable_, the name used in every statement built here.
   */
  static final String MASTERTABLE="MASTER_RELATION";
  /**
   * Generated SQL text, null until buildPreparedStatements fills it through the build methods and
   * registers it under this class name.
   */
  private String getToNodesStatement_=null;
  private String getFromNodesStatement_=null;
  private String deleteToNodesStatement_=null;
  private String getToAssociationsStatement_=null;
  private String getFromAssociationsStatement_=null;
  private String deleteFromNodesStatement_=null;
  private String updateStatement_=null;
  private String deleteMasterStatement_=null;
  private String parentClass_;
  private String childClass_;
  /**
   * Variants whose IN list also covers each child class; they stay null when the inheritance map
   * reports no children for this class.
   */
  String getToNodesStatementWithSubClasses_=null;
  String getToAssociationsStatementWithSubClasses_=null;
  String getAssociationsStatementWithSubClasses_=null;
  String getFromAssociationsStatementWithSubClasses_=null;
  String getFromNodesStatementWithSubClasses_=null;
  String deleteToNodesStatementWithSubClasses_=null;
  String deleteFromNodesStatementWithSubClasses_=null;
  /**
   * Tails of an IN list, each ending with ' ) ' to close the parenthesis the statement builders
   * open. For class 7 with children 12 and 15, classHierarchyString_ is '7 ) ' and the subclass
   * form is ' 12,15,7 ) '.
   */
  private String classHierarchyString_=null;
  private String classHierarchyStringWithSubclasses_=null;
  private String masterTable_=null;

  public RdbAssociationSchema(RdbDatabase db,String className,String tableName)
                                               throws RdbErrorException {
    super(db,className,tableName);
    // Qualifying once here means every statement built later names the same qualified master
    // table.
    masterTable_ = db.getTableQualifier() + MASTERTABLE;
  }

  /**
   * Shared body of the two association reads; objColumn is the master column that holds the
   * parent's id (FROM_OBJID for to-associations, TO_OBJID for from-associations). wpstmt must
   * return association class ids in a column named ASSOS_CLASSID, and the association objects of
   * every class found are appended to one Vector.
   */
  private Vector ProcessAssociations(RdbConnection rdbConnection,
                                     RdbWrapPreparedStatement wpstmt,
                                     Object     parentObject,
                                     boolean includeProperSubClasses,
                                     String objColumn)
  throws 
         com.syrerio.das.ordb.RdbErrorException, 
         com.syrerio.das.ordb.RdbRecoverableException.ERdbRetryTransaction,
         com.syrerio.das.ordb.RdbRecoverableException.ERdbOperationCancelled
  {
	  // Structures to handle processing the results of the queries
	  RdbAttribute attrb; 
	  // The schema comes from the parent's runtime class but is indexed with this schema's
	  // primaryKeyIndex_, so both schemas must hold the key attribute at the same position.
	  String parentClassName=parentObject.getClass().getName();
	  RdbSchema schemaParent=db_.getSchema(parentClassName);
	  attrb=schemaParent.attributeArray_[primaryKeyIndex_];
	  Field fld=attrb.field_;
	  Vector retObjects = new Vector(INIT_VECTOR_SIZE,INCREMENT_VECTOR_SIZE);
	  RdbDuid duid = null;
	  PreparedStatement  pstmt = wpstmt.getPstmt();

	  //extract the RdbDuid from the parent object
	  try {
		  // Only an object-id key is bound; for any other key type nothing is bound here and duid
		  // stays null for the per-class queries below.
		  switch (attrb.attributeType_){ 
		  case RDB_PRIMARY_KEY: // object id key
			  RdbObjectID myRdbObjectID = (RdbObjectID)fld.get(parentObject);
			  duid = myRdbObjectID.getRdbDuid();
			  // The duid takes the first placeholder pair, the object column and its dynamic
			  // partner, matching the 'col = ? AND dyncol = ?' pair the master statements open
			  // with.
			  pstmt=setRdbDuidValue(myRdbObjectID,pstmt,1);
			  break;
		  } //end-switch
		  
		  // Executing the query to the get the Objects id and classname
		   ResultSet rSet = pstmt.executeQuery();
		   
		   // For all the entries in the result set, get the class ids & extract the actual objects
		   // from their respective tables and add them to our returned Object vector
		   while(rSet.next()){
		
			  // Each row carries one association class id, which the grouped master statement
			  // returns once per class; it is turned into a class name, a schema and a table for
			  // the follow-up join.
			  Integer assosClassId = new Integer(rSet.getInt("ASSOS_CLASSID"));
			  String className=db_.classMapper_.getClassName(assosClassId.intValue());
			  RdbSchema schema=db_.getSchema(className);
			  // The IN list covers only this class unless subclasses were asked for and a subclass
			  // variant was built. For class 7 with children 12 and 15 it becomes ' 12,15,7 ) ' in
			  // place of '7 ) '.
			  String classIds = classHierarchyString_;
			  boolean useSubClasses = includeProperSubClasses && 
				  getToNodesStatementWithSubClasses_ != null;
			  if (useSubClasses)classIds = classHierarchyStringWithSubclasses_;
			  String tableName = (String)db_.classToTable_.get(className);
			  // Column list qualified with the table name, so the join's SELECT returns exactly
			  // the columns parseObject expects for that schema.
			  String attributeNames = buildAttributeList(schema,tableName);
			  
			  // build the statement
			  String getObjectsStatement = buildGetObjectsStatement(
				  tableName,
				  attributeNames,
				  objColumn,
				  getObjColumnMate(objColumn),
				  "ASSOS_OBJID",
				  db_.assosObjectDynamicColumnName_,
				  classIds);
			  // The join is registered under a fixed temporary name, obtained through the
			  // connection, run, and then closed and unregistered, so each class in the loop
			  // reuses the same name for its own statement.
			  db_.preparedStatements_.add("RdbAssociationSchema",
										  RdbPreparedStatements.TEMP_ASSOCIATION,
										  getObjectsStatement);
			  try {
			  PreparedStatement pstmtObjs = 
				  rdbConnection.getPreparedStatement("RdbAssociationSchema",RdbPreparedStatements.TEMP_ASSOCIATION).getPstmt();
			  // Binds the parent's duid again, now into the join's own first placeholder pair.
			  pstmtObjs=setRdbDuidValue(duid,pstmtObjs,1);
			  ResultSet rsObjs = pstmtObjs.executeQuery();
			  // Get the objects for this id
			  schema.parseObject(retObjects,rsObjs,null,null,-1);
			  
			  } finally {
			  // Also after a failure, so slot 21 is free for the next registration.
			  rdbConnection.closePreparedStatement("RdbAssociationSchema",RdbPreparedStatements.TEMP_ASSOCIATION);
			  db_.preparedStatements_.remove("RdbAssociationSchema",RdbPreparedStatements.TEMP_ASSOCIATION);
			  }
			  // Counts each per-class join; the query that produced the class ids is counted once
			  // after the loop.
			  db_.totalQueries_++;
		   }
		   
		   // close the result set
		   rSet.close();
		   db_.totalQueries_++;
	  
		   // We are finished return the Vector of objects
	  }
	  catch(SQLException sqle){
		  // If execption is for deadlock then throw a ERdbRetryTransaction
		  if (RdbErrorException.mapSQLException(sqle)== RdbErrorException.RDBEXCEPTION_RETRY_TRANSACTION)
			  throw new RdbRecoverableException.ERdbRetryTransaction("RdbAssociationSchema.ProcessAssociations",29,sqle);
		  else 
		  // If database state is not good or connection (not transaction) then profilem then throw error
		  if(RdbErrorException.mapSQLException(sqle)==RdbErrorException.RDBEXCEPTION_STATEMENT_CANCELLED){
			  // A cancellation while the database status is at or past CLOSING is reported as a
			  // hard error; at any earlier status it is reported as a recoverable cancellation by
			  // another thread.
			  int curState = db_.getStatus();
			  if(curState >= RdbDatabase.CLOSING)
				  throw new RdbErrorException("RDB113 The database is in an " +
											  "incorrect state for this operation - " +
											  db_.stateStr(curState) ,"RdbAssociationSchema.ProcessAssociations",30);
			  else
				  throw new RdbRecoverableException.ERdbOperationCancelled("Another thread cancelled the " +
														  "ProcessAssociations",
														  "RdbAssociationSchema.ProcessAssociations",31);
		  }
		  else  //may just be standard sql exception , throw and find in debugging
				  throw new RdbErrorException.ERdbSQLException("RdbAssociationSchema.ProcessAssociations", 
										 11,sqle," Query Failed on Master Relationship Table, Duid = "+duid);
	  } 
	  catch(IllegalAccessException iae){
		  // Reflection refused access to the key field; the message names the key column and this
		  // schema's class.
		  throw new RdbErrorException("RDB112 Illegal access exception accessing field: " +
										attrb.columnName_ + " on class: " + className_, 
										"RdbAssociationSchema.ProcessAssociations",
										35);
	  }

	  // Return the vector
	  return retObjects;
  }   
  /**
   * Adds, after the base attributes, two reference columns, first from and then to, each followed
   * by a SHORT and an INT column named RDBC_ plus a dynamic index. Every one of these columns is
   * made not null. fromIndex_ and toIndex_ keep the array positions of the two references.
   */
  protected void addInternalAttributes() throws RdbErrorException{
	  super.addInternalAttributes();
	  String dynColName ="RDBC_" + getDynamicColumnNameIndex(className_);
	  // 13: object id, 14: short, 6: int
	  fromIndex_ = addInternalRdbAttribute(RDBFROMID_ATTRIBUTE_NAME,
										   RDBFROMID_COLUMN_NAME,
										   RDB_PERSISTENT_OBJECT_REFERENCE,
										   false,
										   0);
	  // Not-null rules are attached by attribute name straight after each column is added.
	  addNotNull(RDBFROMID_ATTRIBUTE_NAME);
	  addInternalRdbAttribute(dynColName,
										dynColName,
										SHORT,
										false,
										0,
										true,
										false);
	  addNotNull(dynColName);

	  // A fresh index is requested before each dynamic column so that each one gets its own RDBC_
	  // name.
	  dynColName="RDBC_" + getDynamicColumnNameIndex(className_);
	  addInternalRdbAttribute(
							dynColName,
							dynColName,
							INT,
							false,
							0,
							true,
							false);
	addNotNull(dynColName);

	dynColName ="RDBC_" + getDynamicColumnNameIndex(className_);
	// The to reference gets the same layout as the from reference: the reference column, then the
	// SHORT and INT dynamic columns added below.
	toIndex_ = addInternalRdbAttribute(
										RDBTOID_ATTRIBUTE_NAME,
										RDBTOID_COLUMN_NAME,
										RDB_PERSISTENT_OBJECT_REFERENCE,
										false,
										0);
	addNotNull(RDBTOID_ATTRIBUTE_NAME);

	  addInternalRdbAttribute(dynColName,
										dynColName,
										SHORT,
										false,
										0,
										true,
										false);
	 addNotNull(dynColName);

	 dynColName="RDBC_" + getDynamicColumnNameIndex(className_);
	  addInternalRdbAttribute(
							dynColName,
							dynColName,
							INT,
							false,
							0,
							true,
							false);
	 addNotNull(dynColName);
  }
  /**
   * Builds the association-class query for one direction: objColumnName holds the parent's id,
   * objColumnM2 is its dynamic partner, and nodeType picks the field that receives the text. It
   * also rebuilds both class-id strings, which buildGetFromNodes later reads.
   */
  private void buildAssociations(String objColumnName,
										 String objColumnM2,int nodeType){
	Vector children = db_.inheritanceMap_.getChildren(classID_);
	// With children the subclass string restarts from a single space; with none it is left
	// untouched, so it stays null and no subclass variant is built.
	if (children.size() > 0) classHierarchyStringWithSubclasses_ = " ";
	for (Enumeration classIds = children.elements(); 
		 classIds.hasMoreElements(); ){
	   // Each child id is passed through Integer, appended and followed by a comma, so this class
	   // id can close the list after the loop.
	   classHierarchyStringWithSubclasses_ += 
		new Integer(classIds.nextElement().toString());
	   classHierarchyStringWithSubclasses_ += ",";
	}
	// This class alone, closing the IN parenthesis that buildMasterTableStatement opens.
	classHierarchyString_= classID_ + " ) ";
	String retString=buildMasterTableStatement(classHierarchyString_,
								"ASSOS_CLASSID",
								objColumnName,objColumnM2);
	if(nodeType == RdbAssociationSchema.TO_ASSOS) getToAssociationsStatement_=retString;
	if(nodeType == RdbAssociationSchema.FROM_ASSOS) getFromAssociationsStatement_=retString;
	if (classHierarchyStringWithSubclasses_ != null) {
		classHierarchyStringWithSubclasses_ += classID_ + " ) ";
		String retStringWithSubClasses=buildMasterTableStatement(classHierarchyStringWithSubclasses_,
								"ASSOS_CLASSID",
								objColumnName,objColumnM2);
		if(nodeType == RdbAssociationSchema.TO_ASSOS)
			getToAssociationsStatementWithSubClasses_ = retStringWithSubClasses;
		if(nodeType == RdbAssociationSchema.FROM_ASSOS)
			getFromAssociationsStatementWithSubClasses_ = retStringWithSubClasses;
	}

  }
  /**
   * Joins every column of the schema, each prefixed with the table name. For table T with columns
   * A and B the result is 'T.A, T.B', with no separator after the last column.
   */
  private String buildAttributeList(RdbSchema schema,String tableName){
	String retString="";
	int numColumns=schema.getTotalNumberOfColumns();
	for (int i=0;i<numColumns;i++){
		retString+=tableName+"."+schema.attributeArray_[i].columnName_;
		if (i<numColumns-1) retString+=", ";
	}
	return retString;
  }    
  /**
   * The parent is the TO end here: rows are matched on TO_OBJID and its dynamic column, and each
   * row returns the FROM object's id, dynamic column and class id, which
   * executeAssociationDeleteFromNodes reads by those names.
   */
  private void buildDeleteFromNodes(){
	Vector children = db_.inheritanceMap_.getChildren(classID_);
	if (children.size() > 0) classHierarchyStringWithSubclasses_ = " ";
	for (Enumeration classIds = children.elements();
				classIds.hasMoreElements(); ){
	   classHierarchyStringWithSubclasses_ +=
		new Integer(classIds.nextElement().toString());
	   classHierarchyStringWithSubclasses_ += ",";
	}
	classHierarchyString_= classID_ + " ) ";
	 deleteFromNodesStatement_=
	buildMasterTableDeleteStatement(
									classHierarchyString_,
									"FROM_OBJCLASSID",
									"TO_OBJID",
									db_.toObjectDynamicColumnName_,
									"FROM_OBJID",
									db_.fromObjectDynamicColumnName_
									);
	if (classHierarchyStringWithSubclasses_ != null) {
		classHierarchyStringWithSubclasses_ += classID_ + " ) ";
		deleteFromNodesStatementWithSubClasses_ = 
		buildMasterTableDeleteStatement(
									classHierarchyStringWithSubclasses_,
									"FROM_OBJCLASSID",
									"TO_OBJID",
									db_.toObjectDynamicColumnName_,
									"FROM_OBJID",
									db_.fromObjectDynamicColumnName_);
	}
  }
  /**
   * Built only once; later calls keep the first text. Its two placeholders take the association
   * object's duid.
   */
  void buildDeleteMasterStatement(){
	if(deleteMasterStatement_ == null){
	  deleteMasterStatement_= "DELETE "+"FROM " +
			   masterTable_+ " WHERE " +
			   "ASSOS_OBJID" +
			   " =  ? AND "+db_.assosObjectDynamicColumnName_+" = ?";
	}
  }
  /**
   * Mirror of buildDeleteFromNodes with the parent as the FROM end: rows are matched on
   * FROM_OBJID, and the TO object's id, dynamic column and class id are returned for
   * executeAssociationDeleteToNodes.
   */
  private void buildDeleteToNodes(){
	  Vector children = db_.inheritanceMap_.getChildren(classID_);
	  if (children.size() > 0) classHierarchyStringWithSubclasses_ = " ";
	  for (Enumeration classIds = children.elements();
				  classIds.hasMoreElements(); ){
			 classHierarchyStringWithSubclasses_ +=
			  new Integer(classIds.nextElement().toString());
			 classHierarchyStringWithSubclasses_ += ",";
	  }
	  classHierarchyString_= classID_ + " ) ";
	   deleteToNodesStatement_=
	   buildMasterTableDeleteStatement(
									   classHierarchyString_,
									   "TO_OBJCLASSID",
									   "FROM_OBJID",
									   db_.fromObjectDynamicColumnName_,
									   "TO_OBJID",
									   db_.toObjectDynamicColumnName_
									   );
	  if (classHierarchyStringWithSubclasses_ != null) {
		  classHierarchyStringWithSubclasses_ += classID_ + " ) ";
		  deleteToNodesStatementWithSubClasses_ = 
		  buildMasterTableDeleteStatement(
									   classHierarchyStringWithSubclasses_,
									   "TO_OBJCLASSID",
									   "FROM_OBJID",
									   db_.fromObjectDynamicColumnName_,
									   "TO_OBJID",
									   db_.toObjectDynamicColumnName_
									   );
		 }
  }
  /**
   * For from-associations the parent appears in the master table as TO_OBJID.
   */
  private void buildGetFromAssociations(){
	String objColumn="TO_OBJID";
	String objColumnM2=getObjColumnMate(objColumn);
	int doWhat=RdbAssociationSchema.FROM_ASSOS;
	buildAssociations(objColumn,objColumnM2,doWhat);
  }
  /**
   * Builds no class-id strings of its own; it reuses those left by the buildAssociations call made
   * just before it in buildPreparedStatements, so that order must hold.
   */
  private void buildGetFromNodes(){
	  getFromNodesStatement_=
		 buildMasterTableStatement(classHierarchyString_,
									"FROM_OBJCLASSID",
									"TO_OBJID",
									db_.toObjectDynamicColumnName_
									);
	  if (classHierarchyStringWithSubclasses_ != null)
			getFromNodesStatementWithSubClasses_ = 
					   buildMasterTableStatement(classHierarchyStringWithSubclasses_,
									"FROM_OBJCLASSID",
									"TO_OBJID",
									db_.toObjectDynamicColumnName_);
  }
  /**
   * The join keeps master rows whose objColumn pair equals the bound duid and whose ASSOS_CLASSID
   * is in classIds. It then matches assosColumn and its partner to the object table's RDB_UID and
   * RDB_UID2 and orders by RDB_UID. classIds must end with ' ) ', since this text opens the IN
   * list and the AND that follows it relies on that parenthesis being closed.
   */
  private String buildGetObjectsStatement(String objectTableName,
									String attributeNames,
									String objColumn,
									String objColumnM2,
									String assosColumn,
									String assosColumnM2,
									String classIds){
	return "SELECT "+attributeNames+  
						  " FROM "+objectTableName+" , "+masterTable_+
						  " WHERE "+masterTable_+"."+objColumn+
						  " = ? AND "+masterTable_+"."+objColumnM2 +" = ?"+
						  " AND "+masterTable_+
						  "."+"ASSOS_CLASSID"+" IN ("+classIds+" AND "+masterTable_+
						  "."+assosColumn+" = "+objectTableName+
						  "."+"RDB_UID"+" AND "+masterTable_+
						  "."+assosColumnM2+" = "+objectTableName+
						  "."+"RDB_UID2"+" ORDER BY "+objectTableName+
						  "."+"RDB_UID";
  }

  /**
   * For to-associations the parent appears in the master table as FROM_OBJID.
   */
  private void buildGetToAssociations(){
	String objColumn="FROM_OBJID";
	String objColumnM2=getObjColumnMate(objColumn);
	int doWhat=RdbAssociationSchema.TO_ASSOS;
	buildAssociations(objColumn,objColumnM2,doWhat);
  }
  /**
   * Class-id strings are rebuilt here as in buildAssociations; the statement then returns the
   * TO_OBJCLASSID values for rows where the parent is the FROM end.
   */
  private void buildGetToNodes(){
	Vector children = db_.inheritanceMap_.getChildren(classID_);
	if (children.size() > 0) classHierarchyStringWithSubclasses_ = " ";
	for (Enumeration classIds = children.elements();
		 classIds.hasMoreElements(); ){
	   classHierarchyStringWithSubclasses_ +=
		new Integer(classIds.nextElement().toString());
	   classHierarchyStringWithSubclasses_ += ",";
	}
	classHierarchyString_= classID_ + " ) ";
	getToNodesStatement_=
	   buildMasterTableStatement(classHierarchyString_,
									"TO_OBJCLASSID",
									"FROM_OBJID",
									db_.fromObjectDynamicColumnName_);
	if (classHierarchyStringWithSubclasses_ != null) {
		classHierarchyStringWithSubclasses_ += classID_ + " ) ";
		getToNodesStatementWithSubClasses_ = 
		   buildMasterTableStatement(classHierarchyStringWithSubclasses_,
										"TO_OBJCLASSID",
										"FROM_OBJID",
										db_.fromObjectDynamicColumnName_);
	}
  }
  /**
   * Unlike buildMasterTableStatement there is no GROUP BY, so each matching master row comes back
   * once. The selected columns are the association dynamic column, the class id column and the
   * selected object column with its dynamic partner.
   */
  private String buildMasterTableDeleteStatement(String classIds,
										String classIdColumn,
										String whereColumn,
										String whereDynamicColumn,
										String selectColumn,
										String selectDynamicColumn
										){
	return
	"select "+masterTable_+"."+db_.assosObjectDynamicColumnName_+","+masterTable_+
									"."+classIdColumn+","+
								   masterTable_+"."+selectColumn+","+
								   masterTable_+"."+selectDynamicColumn
									+" from "+masterTable_+
				   " WHERE "+masterTable_+"."+whereColumn+" = ?  AND "+masterTable_
				   +"."+whereDynamicColumn+" = ? AND "+masterTable_+
								   "."+"ASSOS_CLASSID"
								   +" IN ( "+classIds;
  }
  /**
   * Returns one row per distinct classIdColumn value. With class list '7 ) ' the text ends '...
   * ASSOS_CLASSID IN ( 7 )  GROUP BY <master>.<classIdColumn>'.
   */
  private String buildMasterTableStatement(String classIds,
								String classIdColumn,
								String whereColumn,
							   String whereDynamicColumn)
  {
	 return "select "+masterTable_+
							   "."+classIdColumn+" from "+masterTable_+
				   " WHERE "+masterTable_+"."+whereColumn+" = ? AND "+masterTable_
				   +"."+whereDynamicColumn+" = ? AND "+masterTable_+
								   "."+"ASSOS_CLASSID"
								   +" IN ( "+classIds+" GROUP BY "
								   +masterTable_+"."+classIdColumn;
  }
  /**
   * Builds every statement text first and registers afterwards. buildGetToNodes and
   * buildGetToAssociations come first, and buildGetFromAssociations must stay directly before
   * buildGetFromNodes, which reads the class-id strings it leaves behind.
   */
  protected void buildPreparedStatements(RdbDatabase db)
  throws RdbErrorException
  {
	super.buildPreparedStatements(db);
	buildGetToNodes();
	buildGetToAssociations();
	buildGetFromAssociations();
	buildGetFromNodes();
	buildDeleteToNodes();
	buildDeleteFromNodes();
	buildUpdateStatement();
	buildDeleteMasterStatement();
	// Each text is registered under this schema's class name, paired with the statement kind the
	// execute methods later ask the connection for.
	RdbPreparedStatements preparedStatements = db.preparedStatements_;
	preparedStatements.add(className_,RdbPreparedStatements.GET_TO_NODES,
									 getToNodesStatement_);
	preparedStatements.add(className_,RdbPreparedStatements.GET_TO_ASSOCIATIONS,
									 getToAssociationsStatement_);
	preparedStatements.add(className_,RdbPreparedStatements.GET_FROM_ASSOCIATIONS,
									 getFromAssociationsStatement_);
	preparedStatements.add(className_,RdbPreparedStatements.DELETE_TO_NODES,
									deleteToNodesStatement_);
	preparedStatements.add(className_,RdbPreparedStatements.GET_FROM_NODES,
									 getFromNodesStatement_);
	preparedStatements.add(className_,RdbPreparedStatements.DELETE_FROM_NODES,
									deleteFromNodesStatement_);
	preparedStatements.add(className_,RdbPreparedStatements.UPDATE_ASSOCIATION, updateStatement_);
	preparedStatements.add(className_,RdbPreparedStatements.DELETE_MASTER, deleteMasterStatement_);
	// Subclass variants are added only when they were built, which requires the class to have
	// children.
	if (getToNodesStatementWithSubClasses_ != null)
		preparedStatements.add(className_,RdbPreparedStatements.GET_TO_NODES_WITH_SUBCLASSES,getToNodesStatementWithSubClasses_);
	if (getFromNodesStatementWithSubClasses_ != null)
		preparedStatements.add(className_,RdbPreparedStatements.GET_FROM_NODES_WITH_SUBCLASSES,getFromNodesStatementWithSubClasses_);
  } 
  /**
   * SET lists only non-internal columns and WHERE lists the composite key columns. For columns
   * NAME and SIZE with a one-column key RDB_UID the text is 'UPDATE T SET NAME = ?, SIZE = ?
   * WHERE (RDB_UID = ? )'.
   */
  private void buildUpdateStatement(){
	updateStatement_="UPDATE " + tableName_+" SET ";
	for (int i=0;i<totalNumberOfColumns_;i++){
	  if (!attributeArray_[i].internal_){
		updateStatement_+=attributeArray_[i].columnName_;
		if (i<totalNumberOfColumns_-1) updateStatement_+=" = ?, ";
		else updateStatement_+= " = ? ";
	  }
	}
	updateStatement_+=" WHERE (";
	// Each key column gets its own placeholder; prepareUpdate binds them after all SET values, in
	// this same order.
	String colArray[] = compositePrimaryKey_.getColumnNames();
	for (int i=0;i<colArray.length;i++){
	  if (i == colArray.length-1)
	  updateStatement_ += colArray[i]+" = ? )";
	  else updateStatement_ += colArray[i] + " = ? AND ";
	}
	if (RdbDebugio.getDebug()) System.out.println("updateStatement: "+updateStatement_);
  }
  protected void commitMapping() throws RdbErrorException{
	super.commitMapping();
  }
  
  /**
   * Delete the persisted bits from the Master database
   *
   */
  protected void deleteMasterRecord(RdbWrapPreparedStatement wpstmt,
			  String masterTableName, RdbObjectID rdbObjectID)
  	throws RdbErrorException, 
  			com.syrerio.das.ordb.RdbRecoverableException.ERdbRetryTransaction,
			com.syrerio.das.ordb.RdbRecoverableException.ERdbOperationCancelled,
			com.syrerio.das.ordb.RdbRecoverableException.ERdbObjectNotFound
  {
 	// Binds the association object's duid into the ASSOS_OBJID placeholder pair of the statement
 	// from buildDeleteMasterStatement and executes it.
 	try{
		RdbDatabase.current();
		PreparedStatement  pstmt = wpstmt.getPstmt();
		pstmt=setRdbDuidValue(rdbObjectID,pstmt,1);
		pstmt.executeUpdate();
		return;
    }
	catch(SQLException sqle){	
		// If execption is for deadlock then throw a ERdbRetryTransaction
		if (RdbErrorException.mapSQLException(sqle)==RdbErrorException.RDBEXCEPTION_RETRY_TRANSACTION)
			throw new RdbRecoverableException.ERdbRetryTransaction(
								"RdbAssociationSchema.deleteMasterRecord",52,sqle);
		else 
		// If database state is not good or connection (not transaction) then profilem then throw error
		if(RdbErrorException.mapSQLException(sqle)==RdbErrorException.RDBEXCEPTION_STATEMENT_CANCELLED){
			// The same status test as in the read methods separates a closing database from a
			// cancellation by another thread.
			int curState = db_.getStatus();
			if(curState >= RdbDatabase.CLOSING)
				throw new RdbErrorException("RDB113 The database is in an " +
							  "incorrect state for this operation - " +
							  db_.stateStr(curState),
							  "RdbAssociationSchema.deleteMasterRecord", 53);
			else
				throw new RdbRecoverableException.ERdbOperationCancelled(
								"Another thread cancelled the " +
								"deleteMasterRecord",
								"RdbAssociationSchema.deleteMasterRecord", 54);
		}
		else  //may just be standard sql exception , throw and find in debugging
			throw new RdbErrorException.ERdbSQLException(
								"RdbAssociationSchema.deleteMasterRecord", 
								55,sqle,
								" Delete Failed on Master Relationship Table, Duid = "
								+rdbObjectID.toString());
    }
  }
  /**
   * Reads, through wpstmt, the from nodes linked to the parent. For each one it deletes the node
   * and then every association object whose master row names that node at either end. SQL failures
   * are mapped the same way as in the read methods.
   */
  void executeAssociationDeleteFromNodes(RdbConnection rdbConnection,
										 RdbWrapPreparedStatement wpstmt,
										 Object parentObject,
										 boolean includeProperSubClasses)
  throws 
         com.syrerio.das.ordb.RdbErrorException,
  		 com.syrerio.das.ordb.RdbRecoverableException.ERdbRetryTransaction,
		 com.syrerio.das.ordb.RdbRecoverableException.ERdbOperationCancelled,
		 com.syrerio.das.ordb.RdbRecoverableException.ERdbDuplicateObject,
		 com.syrerio.das.ordb.RdbRecoverableException.ERdbObjectNotFound
  {
	String parentClassName=parentObject.getClass().getName();
	RdbSchema schemaParent=db_.getSchema(parentClassName);
	RdbAttribute attrb=schemaParent.attributeArray_[primaryKeyIndex_];
	Field fld=attrb.field_;
	RdbDuid duid = null;
	PreparedStatement  pstmt = wpstmt.getPstmt();
	try {
		switch (attrb.attributeType_){
		case RDB_PRIMARY_KEY: // object id key
			RdbObjectID myRdbObjectID = (RdbObjectID)fld.get(parentObject);
			duid = myRdbObjectID.getRdbDuid();
			pstmt=setRdbDuidValue(myRdbObjectID,pstmt,1);								
			break;
		  } //end-switch
		
		   ResultSet rSet = pstmt.executeQuery();
		   while(rSet.next()){
			  // The three columns read here must be the ones returned by the buildDeleteFromNodes
			  // statement.
			  Integer fromObjClassId = new Integer(rSet.getInt("FROM_OBJCLASSID"));
			  Integer myFromObjectID = new Integer(rSet.getInt("FROM_OBJID"));
			  Short myFromDynamicColumn =
						   new Short(rSet.getShort(db_.fromObjectDynamicColumnName_));

			  String className=db_.classMapper_.getClassName(fromObjClassId.intValue());

			  //
			  // build RdbDuid and RdbObjectID - Relational Database Unique identifier
			  //
			  RdbDuid uid = new RdbDuid(myFromObjectID.intValue(),
										myFromDynamicColumn.shortValue(),
										className);
			  // The rebuilt object id identifies the node by id, dynamic column and class name,
			  // which db_.delete needs to remove it.
			  RdbObjectID rdbObjectID = new RdbObjectID(db_,uid);
			  //remove concrete class
			  db_.delete(rdbObjectID);
			  //remove association class if one exists
			  RdbQuery myQuery =
					new RdbQuery(db_,"com.syrerio.das.ordb.RdbMasterRelationshipTable",
				"(toNodeObjectID_= ? AND "+db_.toObjectDynamicColumnName_+
			" = ?) OR (fromNodeObjectID_=? AND "+db_.fromObjectDynamicColumnName_+" = ?)");

			// The same id and dynamic column are bound to both halves of the OR, so master rows
			// are found whether the deleted node was the TO or the FROM end.
			myQuery.bind(myFromObjectID);
			myQuery.bind(new Integer(myFromDynamicColumn.intValue()));
			myQuery.bind(myFromObjectID);
			myQuery.bind(new Integer(myFromDynamicColumn.intValue()));
			// The query is closed right after it runs; the returned Vector is walked afterwards.
			Vector collection = myQuery.execute(db_);
			myQuery.close();
			for (Enumeration assosObjs = collection.elements();
								assosObjs.hasMoreElements(); ) {
			   RdbMasterRelationshipTable masterObj =
			   (RdbMasterRelationshipTable)assosObjs.nextElement();
			   RdbObjectID assosObjectID = masterObj.getAssosObjectID();
			   // The association object id from the master row gets the association class id
			   // before deletion, so the delete reaches that class.
			   assosObjectID.setClassID(masterObj.getAssociationClassID());
			   db_.delete(assosObjectID);
			}
		   }
			rSet.close();
		   db_.totalQueries_++;
	}
	catch(SQLException sqle){
		// If execption is for deadlock then throw a ERdbRetryTransaction
		if (RdbErrorException.mapSQLException(sqle)==RdbErrorException.RDBEXCEPTION_RETRY_TRANSACTION)
			throw new RdbRecoverableException.ERdbRetryTransaction("RdbAssociationSchema.executeAssociationDeleteFromNodes",26,sqle);
		else
		// If database state is not good or connection (not transaction) then profilem then throw error
		if(RdbErrorException.mapSQLException(sqle)==RdbErrorException.RDBEXCEPTION_STATEMENT_CANCELLED){
			int curState = db_.getStatus();
			if(curState >= RdbDatabase.CLOSING)
				throw new RdbErrorException("RDB113 The database is in an " +
											  "incorrect state for this operation - " +
											  db_.stateStr(curState) ,"RdbAssociationSchema.executeAssociationDeleteFromNodes",27);
			else
				throw new RdbRecoverableException.ERdbOperationCancelled("Another thread cancelled the " +
														  "executeAAssociationDeleteFromNodes","RdbAssociationSchema.executeAssociationDeleteFromNodes",28);
			}
		else  
			throw new RdbErrorException.ERdbSQLException("RdbAssociationSchema.executeAssociationDeleteFromNodes", 9,sqle," Query Failed on Master Relationship Table, RdbDuid = "+duid);
	} 
	catch(IllegalAccessException iae){
		throw new RdbErrorException("RDB112 Illegal access exception accessing field: " +
										attrb.columnName_ + " on class: " + className_, 
										"RdbAssociationSchema.executeAssociationDeleteFromNodes",34);
	}

  }   
  /**
   * Mirror of executeAssociationDeleteFromNodes for the to side: reads the to nodes linked to the
   * parent, deletes each, then deletes every association object that names it at either end.
   */
  void executeAssociationDeleteToNodes(RdbConnection rdbConnection,
											RdbWrapPreparedStatement wpstmt,
                  Object parentObject,boolean includeProperSubClasses)
  throws  com.syrerio.das.ordb.RdbErrorException,
  		  com.syrerio.das.ordb.RdbRecoverableException.ERdbRetryTransaction,
		  com.syrerio.das.ordb.RdbRecoverableException.ERdbOperationCancelled,
		  com.syrerio.das.ordb.RdbRecoverableException.ERdbDuplicateObject,
		  com.syrerio.das.ordb.RdbRecoverableException.ERdbObjectNotFound
  {
 	 String parentClassName=parentObject.getClass().getName();
	  
	 RdbSchema schemaParent=db_.getSchema(parentClassName);

	 RdbAttribute attrb=schemaParent.attributeArray_[primaryKeyIndex_];
	 Field fld=attrb.field_;
	 RdbDuid duid = null;
	 PreparedStatement  pstmt = wpstmt.getPstmt();
	 try {
		  switch (attrb.attributeType_){
			case RDB_PRIMARY_KEY: // object id key
				RdbObjectID myRdbObjectID = (RdbObjectID)fld.get(parentObject);
				duid = myRdbObjectID.getRdbDuid();
				pstmt=setRdbDuidValue(myRdbObjectID,pstmt,1);
			break;
		 } //end-switch
		   ResultSet rSet = pstmt.executeQuery();
		   while(rSet.next()){
			  Integer toObjClassId = new Integer(rSet.getInt("TO_OBJCLASSID"));
			  Integer myToObjectID = new Integer(rSet.getInt("TO_OBJID"));
			  Short myToDynamicColumn =
						   new Short(rSet.getShort(db_.toObjectDynamicColumnName_));

			  // The class id read from the row is turned into a class name so the duid carries the
			  // concrete class of the node.
			  String className=db_.classMapper_.getClassName(toObjClassId.intValue());

			  //
			  // build RdbDuid and RdbObjectID - Relational Database Unique identifier
			  //
			  RdbDuid uid = new RdbDuid(myToObjectID.intValue(),
										myToDynamicColumn.shortValue(),
										className);
			  RdbObjectID rdbObjectID = new RdbObjectID(db_,uid);
			  //remove concrete class
			  db_.delete(rdbObjectID);
			  //remove association class if one exists
			  RdbQuery myQuery =
					new RdbQuery(db_,"com.syrerio.das.ordb.RdbMasterRelationshipTable",
				"(toNodeObjectID_= ? AND "+db_.toObjectDynamicColumnName_+
			" = ?) OR (fromNodeObjectID_=? AND "+db_.fromObjectDynamicColumnName_+" = ?)");

			myQuery.bind(myToObjectID);
			myQuery.bind(new Integer(myToDynamicColumn.intValue()));
			myQuery.bind(myToObjectID);
			myQuery.bind(new Integer(myToDynamicColumn.intValue()));
			Vector collection = myQuery.execute(db_);
			myQuery.close();
			// If the assoication exists then remove from Master Relation Table
			for (Enumeration assosObjs = collection.elements();
				assosObjs.hasMoreElements(); ) {
			   RdbMasterRelationshipTable masterObj =
					(RdbMasterRelationshipTable)assosObjs.nextElement();
			   RdbObjectID assosObjectID = masterObj.getAssosObjectID();
			   assosObjectID.setClassID(masterObj.getAssociationClassID());
			   db_.delete(assosObjectID);
			}
		   }
		   rSet.close();
		   db_.totalQueries_++;
	  }
	  catch(SQLException sqle){
		// If execption is for deadlock then throw a ERdbRetryTransaction
		if (RdbErrorException.mapSQLException(sqle)==RdbErrorException.RDBEXCEPTION_RETRY_TRANSACTION)
			throw new RdbRecoverableException.ERdbRetryTransaction("RdbAssociationSchema. executeAssociationDeleteToNodes",17,sqle);
		else
		// If database state is not good or connection (not transaction) then profilem then throw error
		if(RdbErrorException.mapSQLException(sqle)==RdbErrorException.RDBEXCEPTION_STATEMENT_CANCELLED){
			int curState = db_.getStatus();
			if(curState >= RdbDatabase.CLOSING)
				throw new RdbErrorException("RDB113 The database is in an " +
											  "incorrect state for this operation - " +
											  db_.stateStr(curState) ,"RdbAssociationSchema. executeAssociationDeleteToNodes",18);
			else
				throw new RdbRecoverableException.ERdbOperationCancelled("Another thread cancelled the " +
														  "deleteToNodes","RdbAssociationSchema. executeAssociationDeleteToNodes",19);
		}
		else  //may just be standard sql exception , throw and find in debugging
			throw new RdbErrorException.ERdbSQLException("RdbAssociationSchema.executeAssociationDeleteToNodes", 9,sqle," Query Failed on Master Relationship Table, RdbDuid = "+duid);
	  } 
	  catch(IllegalAccessException iae){
		throw new RdbErrorException("RDB112 Illegal access exception accessing field: " +
										attrb.columnName_ + " on class: " + className_, 
										"RdbAssociationSchema.executeAssociationDeleteToNodes",33);
	  }
  }  
  
  /**
   * The direction comes only from the statement passed in wpstmt; the to and from wrappers share
   * the same body.
   */
  static Vector executeAssociationGetFromAssociationClasses(RdbConnection rdbConnection,
												   RdbWrapPreparedStatement wpstmt,
												   Object     parentObject,
												   RdbSchema  pThis)
  	throws com.syrerio.das.ordb.RdbErrorException, 
		   com.syrerio.das.ordb.RdbRecoverableException.ERdbRetryTransaction,
		   com.syrerio.das.ordb.RdbRecoverableException.ERdbOperationCancelled
  {
	  return processGetAssociationClasses(rdbConnection,wpstmt,parentObject,pThis);
  }
   
  /**
   * The parent is the TO end of its from-associations, so the master rows are matched on TO_OBJID.
   */
  Vector executeAssociationGetFromAssociations(RdbConnection rdbConnection,
											   RdbWrapPreparedStatement wpstmt,
						   Object parentObject,boolean includeProperSubClasses)
  	throws com.syrerio.das.ordb.RdbErrorException, 
		   com.syrerio.das.ordb.RdbRecoverableException.ERdbRetryTransaction,
		   com.syrerio.das.ordb.RdbRecoverableException.ERdbOperationCancelled

  {
	return ProcessAssociations(rdbConnection,wpstmt,parentObject,
										  includeProperSubClasses,
										  "TO_OBJID"); 
  }
  /**
   * Works like ProcessAssociations, but for each class returned it joins on TO_OBJID and
   * FROM_OBJID so that the from-node objects, not the association objects, are returned.
   */
  Vector executeAssociationGetFromNodes(RdbConnection rdbConnection,
										RdbWrapPreparedStatement wpstmt,
										Object     parentObject,
										boolean includeProperSubClasses)
  	throws com.syrerio.das.ordb.RdbErrorException, 
		   com.syrerio.das.ordb.RdbRecoverableException.ERdbRetryTransaction,
		   com.syrerio.das.ordb.RdbRecoverableException.ERdbOperationCancelled
  {
	 String parentClassName=parentObject.getClass().getName();
	 RdbSchema schemaParent = db_.getSchema(parentClassName);
	 RdbAttribute attrb = schemaParent.attributeArray_[primaryKeyIndex_];
	 Field fld = attrb.field_;
	 Vector retObjects = new Vector(INIT_VECTOR_SIZE,INCREMENT_VECTOR_SIZE);
	 RdbDuid duid = null;
	 PreparedStatement  pstmt = wpstmt.getPstmt();
	 try {
		switch (attrb.attributeType_){ 
		case RDB_PRIMARY_KEY: // object id key
			RdbObjectID myRdbObjectID = (RdbObjectID)fld.get(parentObject);
			duid = myRdbObjectID.getRdbDuid();
			pstmt=setRdbDuidValue(myRdbObjectID,pstmt,1);
			break;
		} //end-switch
		
		   ResultSet rSet = pstmt.executeQuery();
		   while(rSet.next()){
			  Integer fromObjClassId = 
			  new Integer(rSet.getInt("FROM_OBJCLASSID"));
			  String className=
			   db_.classMapper_.getClassName(fromObjClassId.intValue());
			  RdbSchema schema=db_.getSchema(className);
			  // The IN list widens to subclasses only when requested and a from-nodes subclass
			  // variant exists.
			  String classIds=classHierarchyString_;
			  boolean useSubClasses=includeProperSubClasses && getFromNodesStatementWithSubClasses_ != null;
			  if(useSubClasses) classIds =  classHierarchyStringWithSubclasses_;
			  String tableName = (String)db_.classToTable_.get(className);
			  String attributeNames=buildAttributeList(schema,tableName);
			//building Query
			  String getObjectsStatement=
	   buildGetObjectsStatement(tableName,attributeNames,"TO_OBJID",
								getObjColumnMate("TO_OBJID"),"FROM_OBJID",
								getObjColumnMate("FROM_OBJID"),classIds);
			  // Uses the same temporary registration and unregistration cycle as
			  // ProcessAssociations, once per class found.
			  db_.preparedStatements_.add("RdbAssociationSchema",
									 RdbPreparedStatements.TEMP_ASSOCIATION,
									 getObjectsStatement);
			  PreparedStatement pstmtObjs = 
				rdbConnection.getPreparedStatement(
					"RdbAssociationSchema",RdbPreparedStatements.TEMP_ASSOCIATION).getPstmt();
			  pstmtObjs=setRdbDuidValue(duid,pstmtObjs,1);
			  ResultSet rsObjs = pstmtObjs.executeQuery();
			  schema.parseObject(retObjects,rsObjs,null,null,-1);
			  rdbConnection.closePreparedStatement(
								  "RdbAssociationSchema",
								  RdbPreparedStatements.TEMP_ASSOCIATION);
			  db_.preparedStatements_.remove("RdbAssociationSchema",
											 RdbPreparedStatements.TEMP_ASSOCIATION);
			  db_.totalQueries_++;
		   }
		   rSet.close();
		   db_.totalQueries_++;
	 }
	  catch(SQLException sqle){
		 // If execption is for deadlock then throw a ERdbRetryTransaction
		if (RdbErrorException.mapSQLException(sqle)==RdbErrorException.RDBEXCEPTION_RETRY_TRANSACTION)
			throw new RdbRecoverableException.ERdbRetryTransaction("RdbAssociationSchema.executeAssociationGetFromNode",20,sqle);
		else
		// If database state is not good or connection (not transaction) then profilem then throw error
		if(RdbErrorException.mapSQLException(sqle)==RdbErrorException.RDBEXCEPTION_STATEMENT_CANCELLED){
			int curState = db_.getStatus();
			if(curState >= RdbDatabase.CLOSING)
				throw new RdbErrorException("RDB113 The database is in an " +
											  "incorrect state for this operation - " +
											  db_.stateStr(curState) ,"RdbAssociationSchema.executeAssociationGetFromNode",21);
			else
				throw new RdbRecoverableException.ERdbOperationCancelled("Another thread cancelled the " +
														  "getFromNodes","RdbAssociationSchema.executeAssociationGetFromNode",22);
			}
		else  //may just be standard sql exception , throw and find in debugging
			throw new RdbErrorException.ERdbSQLException("RdbAssociationSchema.executeAssociationGetFromNodes", 2,sqle," Query Failed on Master Relationship Table, DUID = "+duid );
	  }
	  catch(IllegalAccessException iae){
		throw new RdbErrorException("RDB112 Illegal access exception accessing field: " +
										attrb.columnName_ + " on class: " + className_, 
										"RdbAssociationSchema.executeAssociationGetFromNodes",7);
	  }
	return retObjects;
  }
  static Vector executeAssociationGetToAssociationClasses(RdbConnection rdbConnection,
											RdbWrapPreparedStatement wpstmt,
											Object parentObject,
											RdbSchema pThis)
  	throws com.syrerio.das.ordb.RdbErrorException, 
		   com.syrerio.das.ordb.RdbRecoverableException.ERdbRetryTransaction,
		   com.syrerio.das.ordb.RdbRecoverableException.ERdbOperationCancelled
 { 
	return processGetAssociationClasses(rdbConnection,wpstmt,parentObject,pThis);
  } 
  /**
   * The parent is the FROM end of its to-associations, so the master rows are matched on
   * FROM_OBJID.
   */
  Vector executeAssociationGetToAssociations(RdbConnection rdbConnection,
											RdbWrapPreparedStatement wpstmt,
											Object parentObject,
											boolean includeProperSubClasses)
  	throws com.syrerio.das.ordb.RdbErrorException, 
		   com.syrerio.das.ordb.RdbRecoverableException.ERdbRetryTransaction,
		   com.syrerio.das.ordb.RdbRecoverableException.ERdbOperationCancelled
  {
	return ProcessAssociations(rdbConnection,wpstmt,parentObject,
										includeProperSubClasses,
										"FROM_OBJID");
  }
  /**
   * Mirror of executeAssociationGetFromNodes: for each class returned it joins on FROM_OBJID =
   * parent and TO_OBJID = RDB_UID, returning the to-node objects.
   */
  Vector executeAssociationGetToNodes(RdbConnection rdbConnection,
									  RdbWrapPreparedStatement wpstmt,
									  Object parentObject,
									  boolean includeProperSubClasses) 
  	throws com.syrerio.das.ordb.RdbErrorException, 
		   com.syrerio.das.ordb.RdbRecoverableException.ERdbRetryTransaction,
		   com.syrerio.das.ordb.RdbRecoverableException.ERdbOperationCancelled
  {
	  String parentClassName=parentObject.getClass().getName();
	  RdbSchema schemaParent=db_.getSchema(parentClassName);
	  RdbAttribute attrb=schemaParent.attributeArray_[primaryKeyIndex_];
	  Field fld=attrb.field_;
	  Vector retObjects = new Vector(INIT_VECTOR_SIZE,INCREMENT_VECTOR_SIZE);
	  RdbDuid duid=null;
	  PreparedStatement  pstmt = wpstmt.getPstmt();
	  
	  //set RdbObjectID | RdbDUID  of ParentObject
	  
	  try {
		switch (attrb.attributeType_){ 
		case RDB_PRIMARY_KEY: // object id key
			RdbObjectID myRdbObjectID = (RdbObjectID)fld.get(parentObject);
			duid = myRdbObjectID.getRdbDuid();
			pstmt=setRdbDuidValue(myRdbObjectID,pstmt,1);
		  break;
		} //end-switch
		
		   ResultSet rSet = pstmt.executeQuery();
		   while(rSet.next()){
			   Integer toObjClassId = new Integer(rSet.getInt("TO_OBJCLASSID"));
			   String className=db_.classMapper_.getClassName(toObjClassId.intValue());

			   RdbSchema schema=db_.getSchema(className);
			   // The IN list widens to subclasses only when requested and a to-nodes subclass
			   // variant exists.
			   String classIds=classHierarchyString_;
			   boolean useSubClasses=includeProperSubClasses && getToNodesStatementWithSubClasses_ != null;
			   if (useSubClasses) classIds =  classHierarchyStringWithSubclasses_;
			   String tableName = (String)db_.classToTable_.get(className);
			   String attributeNames=buildAttributeList(schema,tableName);

			   //building Query
			   String getObjectsStatement=
						buildGetObjectsStatement(tableName,attributeNames,"FROM_OBJID",
															getObjColumnMate("FROM_OBJID"),"TO_OBJID",
															getObjColumnMate("TO_OBJID"),classIds);
			   // Registered, used, closed and unregistered within one iteration, so the next class
			   // can reuse the temporary name.
			   db_.preparedStatements_.add("RdbAssociationSchema",
										   RdbPreparedStatements.TEMP_ASSOCIATION,
										   getObjectsStatement);
			   PreparedStatement pstmtObjs = 
										   rdbConnection.getPreparedStatement(
										   "RdbAssociationSchema",RdbPreparedStatements.TEMP_ASSOCIATION).getPstmt();
			   pstmtObjs=setRdbDuidValue(duid,pstmtObjs,1);
			   ResultSet rsObjs = pstmtObjs.executeQuery();
			   schema.parseObject(retObjects,rsObjs,null,null,-1);
			   rdbConnection.closePreparedStatement(
								  "RdbAssociationSchema",
								  RdbPreparedStatements.TEMP_ASSOCIATION);
			   db_.preparedStatements_.remove("RdbAssociationSchema",
											  RdbPreparedStatements.TEMP_ASSOCIATION);
			   db_.totalQueries_++;
		   }
		   rSet.close();
		   db_.totalQueries_++;
	  }
	  catch(SQLException sqle){
		  // If execption is for deadlock then throw a ERdbRetryTransaction
		  if (RdbErrorException.mapSQLException(sqle)==RdbErrorException.RDBEXCEPTION_RETRY_TRANSACTION)
			  throw new RdbRecoverableException.ERdbRetryTransaction("RdbAssociationSchema.executeAssociationGetToNodes",14,sqle);
		  else
		  // If database state is not good or connection (not transaction) then profilem then throw error
		  if(RdbErrorException.mapSQLException(sqle)==RdbErrorException.RDBEXCEPTION_STATEMENT_CANCELLED){
			  int curState = db_.getStatus();
			  if(curState >= RdbDatabase.CLOSING)
				  throw new RdbErrorException("RDB113 The database is in an " +
											  "incorrect state for this operation - " +
											  db_.stateStr(curState) ,"RdbAssociationSchema.executeAssociationGetToNodes",15);
			  else
				  throw new RdbRecoverableException.ERdbOperationCancelled("Another thread cancelled the " +
														  "getToNodes","RdbAssociationSchema.executeAssociationGetToNodes",16);
		  }
		  else  //may just be standard sql exception , throw and find in debugging
			  throw new RdbErrorException.ERdbSQLException("RdbAssociationSchema.executeAssociationGetToNodes", 1,sqle," Query Failed on Master Relationship Table, Duid = "+duid);
	  }
	  catch(IllegalAccessException iae){
		  throw new RdbErrorException("RDB112 Illegal access exception accessing field: " +
										attrb.columnName_ + " on class: " + className_, 
										"RdbAssociationSchema.executeAssociationGetToNodes",32);
	  }
	  return retObjects;
  }
  /**
   * Builds and inserts the Master Relation entry for an association object.
   * @param checkEndPoints whether both end objects must exist in the database
   */
	protected void insertAssociationObject(Object obj, boolean checkEndPoints)
		throws RdbErrorException,
			   com.syrerio.das.ordb.RdbRecoverableException.ERdbDuplicateObject,
			   com.syrerio.das.ordb.RdbRecoverableException.ERdbRetryTransaction,
			   com.syrerio.das.ordb.RdbRecoverableException.ERdbOperationCancelled,
			   com.syrerio.das.ordb.RdbRecoverableException.ERdbEndPointNotFound
 	{
		// The database used for the end-point checks and for the insert is the one
		// RdbDatabase.current() returns.
		RdbDatabase db;
		db = RdbDatabase.current();
		RdbObjectID toRdbObjectID,objectID,fromRdbObjectID;

		try {
			// The object's own id and its from and to references are read by reflection at the
			// positions kept in primaryKeyIndex_, fromIndex_ and toIndex_.
			Field fld = attributeArray_[primaryKeyIndex_].field_;
			objectID = (RdbObjectID)fld.get(obj);
			fld = attributeArray_[fromIndex_].field_;
			fromRdbObjectID = (RdbObjectID)fld.get(obj);
			fld = attributeArray_[toIndex_].field_;
			toRdbObjectID = (RdbObjectID)fld.get(obj);
			// A missing end reference is a hard error; the from end is checked before the to end.
			if (fromRdbObjectID == null){
				throw new RdbErrorException(
						"RDB121 From Object not found on Association class: " +
						className_,"RdbAssociationSchema.insertAssociationObject",
						3);
			}
			if (toRdbObjectID == null) {
				throw new RdbErrorException(
						"RDB122 To Object not found on Association class: " +
						className_,"RdbAssociationSchema.insertAssociationObject",
						4);
			}
		  	// With checkEndPoints each end is retrieved under the class name mapped from its class
		  	// id; a missing object raises the recoverable ERdbEndPointNotFound, from end first.
		  	if(checkEndPoints){
				// See if FROM object exists
				if(db.retrieve(db_.classMapper_.getClassName(fromRdbObjectID.getClassID()),
					 fromRdbObjectID)==null)
					throw new RdbRecoverableException.ERdbEndPointNotFound(
								"From Object not found on Association class: " + className_ +
								" RdbObjectID: "+fromRdbObjectID.toString(),
								"RdbAssociation.insertAssociationObject",
								5);
				// See if TO object exists
				if(db.retrieve(db_.classMapper_.getClassName(toRdbObjectID.getClassID()),
					 toRdbObjectID)==null)
					throw new RdbRecoverableException.ERdbEndPointNotFound(
								"To Object not found on Association class: " + className_ +
								" RdbObjectID: "+toRdbObjectID.toString(),
								"RdbAssociation.insertAssociationObject",
								6);
			}
			// The master row ties the association object's id to its two end ids and is inserted
			// like any other persistent object.
			RdbMasterRelationshipTable assos = new RdbMasterRelationshipTable(objectID,
			fromRdbObjectID,
			toRdbObjectID);
			db.insert(assos);

		}
		catch (IllegalAccessException e) {
			throw new RdbErrorException(
				"RDB112 Illegal access exception accessing information on " +
				"class: " + className_,"RdbAssociationSchema.insertAssociationObject",
				8);

		}
	}
	/**
	* Sets the parameters of the update statement from the object's
	* attributes, in the order used by the prepared statement.
	*/
  void prepareUpdate(RdbWrapPreparedStatement wpstmt,IRdbPersistable obj)
  throws RdbErrorException,
  		 com.syrerio.das.ordb.RdbRecoverableException.ERdbObjectNotFound,
  		 com.syrerio.das.ordb.RdbRecoverableException.ERdbOperationCancelled,
		 com.syrerio.das.ordb.RdbRecoverableException.ERdbRetryTransaction,
  		 com.syrerio.das.ordb.RdbRecoverableException.ERdbDuplicateObject,
		 com.syrerio.das.ordb.RdbRecoverableException.ERdbEndPointNotFound
  {
	/*
	* attribute array pointers
	*/
	PreparedStatement  pstmt = wpstmt.getPstmt();
	// Binds values in the order of the statement from buildUpdateStatement. The loop runs over
	// every column, then once more over the key column indexes, so i >= totalNumberOfColumns_
	// marks the WHERE part. currentIndex is the last placeholder filled, and each binding
	// increments it first.
	int columnIndexii[] = compositePrimaryKey_.getKeyIndexii();
	int columnIndex=0;
	int currentIndex=0;
	RdbPassIntByRef currentIndexRef = new RdbPassIntByRef(0);
	RdbAttribute attrb;
	Field fld;


	for (int i = 0; i < totalNumberOfColumns_ + columnIndexii.length; i++){
		if (i >= totalNumberOfColumns_)
							columnIndex = columnIndexii[i - totalNumberOfColumns_];
		else columnIndex = i;
		attrb = attributeArray_[columnIndex];
		fld = attrb.field_;
		// Sub-attributes are skipped entirely and bind no placeholder.
		if (attrb.subAttribute_) continue;
		try {
			switch (attrb.attributeType_){
				// A non-internal reference uses three placeholders: the duid pair and then the
				// class id. Starting from 0, the duid fills 1 and 2, the class id fills 3, and the
				// next attribute starts at 4.
				case RDB_PERSISTENT_OBJECT_REFERENCE: // object reference
				  if ( !attrb.internal_) {
					  RdbObjectID myObject_id = (RdbObjectID)fld.get(obj);
					  if (myObject_id != null) {
						  currentIndex++;
						  setRdbDuidValue(myObject_id,pstmt,currentIndex);
						  currentIndex++;
						  String myClassName = myObject_id.getRdbDuid().getClassName();
						  currentIndex++;
						  pstmt.setInt(currentIndex,
									  db_.classMapper_.getClassID(myClassName));
					  }
					else {
						// must set null for RdbObjectID
						RdbDuid d = new RdbDuid(0, (short)0,"NOT A PERSISTENT CLASS");
						// A null reference is written as a zero duid with class id 0, keeping the
						// same three-placeholder layout.
						currentIndex++;
						setRdbDuidValue(d,pstmt,currentIndex);
						currentIndex++;
						currentIndex++;
						pstmt.setInt(currentIndex,0);
					}
				    }
				    break;
				// Keys are skipped in the SET pass and bound only in the WHERE pass, as a duid
				// pair.
				case RDB_PRIMARY_KEY: // object id key, only set in the WHERE part
				  if (i >= totalNumberOfColumns_)
				  {
					  RdbObjectID myObject_id = (RdbObjectID)fld.get(obj);
					  currentIndex++;
					  setRdbDuidValue(myObject_id,pstmt,currentIndex);
					  currentIndex++;
				  }
				  break;
				default:
				  // The cursor goes through RdbPassIntByRef so processCommonAttributes can advance
				  // it; internal attributes bind nothing and leave it unchanged.
				  currentIndexRef.setInt(currentIndex);
				  if (!attrb.internal_)
					processCommonAttributes(attrb,fld,obj,wpstmt,currentIndexRef);
				  currentIndex=currentIndexRef.getInt();
			  }// end switch
		}
		catch (IllegalAccessException e1) {
						throw new RdbErrorException(
							"RDB112 Illegal access for field: " + attrb.columnName_ +
							" on class: " + className_, 
							"RdbAssociationSchema.prepareUpdate",
							45);
		}
		catch (SQLException s1){
			if (RdbErrorException.mapSQLException(s1)==RdbErrorException.RDBEXCEPTION_RETRY_TRANSACTION)
				throw new RdbRecoverableException.ERdbRetryTransaction("RdbAssociationSchema.prepareUpdate",46,s1);
			else
				throw new RdbErrorException.ERdbSQLException("RdbAssociationSchema.prepareUpdate", 47, className_,s1);
		}
	} //end-for
  } 
  /**
   * Binds one value of a simple type at the next placeholder and writes the advanced cursor back
   * to currentIndexRef. On an exception the reference keeps its old value. A type not listed here
   * raises RDB105.
   */
  private void processCommonAttributes(RdbAttribute attrb,Field fld,
                                        IRdbPersistable obj,
                                        RdbWrapPreparedStatement wpstmt,
                                        RdbPassIntByRef currentIndexRef)
  	throws RdbErrorException, 
		   com.syrerio.das.ordb.RdbRecoverableException.ERdbRetryTransaction,
		   com.syrerio.das.ordb.RdbRecoverableException.ERdbOperationCancelled
  {                                          
      PreparedStatement  pstmt = wpstmt.getPstmt();
	  int currentIndex=currentIndexRef.getInt();
	  try {
		switch (attrb.attributeType_)
		{
			// Booleans are stored as a short, 1 for true and 0 for false.
			case BOOLEAN:
			  if(fld.getBoolean(obj)) {
				  currentIndex++;
				  pstmt.setShort(currentIndex,(short)1);
			  }
			  else {
				  currentIndex++;
				  pstmt.setShort(currentIndex,(short)0);
			  }
			  break;
			// A single byte is sent as a one-element byte array.
			case BYTE:
			  byte byVal = fld.getByte(obj);
			  byte[] myBytes = new byte[1];
			  myBytes[0] = byVal;
			  currentIndex++;
              pstmt.setBytes(currentIndex,myBytes);
			  break;
				  case BYTE_ARRAY:
					byte[] arr;
					arr = (byte[]) fld.get(obj);
					currentIndex++;
					pstmt.setBytes(currentIndex,arr);
					break;
				  case FLOAT:
			  float fltval=fld.getFloat(obj);
			  currentIndex++;
			  pstmt.setFloat(currentIndex,fltval);
			  break;
				case INT:
			  int intVal=fld.getInt(obj);
			  currentIndex++;
			  pstmt.setInt(currentIndex,intVal);
			  break;
				case SHORT:
			  short sVal=fld.getShort(obj); 
			  currentIndex++;
			  pstmt.setShort(currentIndex,sVal);
			  break;
			case STRING:
			  String sCharVal=(String)fld.get(obj);
			  currentIndex++;
			  pstmt.setString(currentIndex,sCharVal);
			  break;
			// A null timestamp is replaced by the current time rather than written as null.
			case JAVA_SQL_TIMESTAMP:
			  Timestamp timeStampVal=(Timestamp)fld.get(obj);
			  if (timeStampVal == null) timeStampVal = new Timestamp(System.currentTimeMillis());
			  currentIndex++;
			  pstmt.setTimestamp(currentIndex,timeStampVal);
			  break;
			// The field value is serialized through RdbSchema.serializeObject and bound as bytes;
			// the field and class names go along for its messages.
			case SERIALIZABLE_OBJECT:
			  Object workObject = fld.get(obj);
			  String fName=attrb.attributeName_;
			  byte myBytes2[] = RdbSchema.serializeObject(workObject,fName,className_);
			  currentIndex++;
			  pstmt.setBytes(currentIndex,myBytes2);
			  workObject = null;
			  break;
			default:
				throw new RdbErrorException("RDB105 Logic error. ", 
											"RdbAssociationSchema.processCommonAttributes",
											48);
		}
	}
	catch(IllegalAccessException iae){
		throw new RdbErrorException(
							"RDB112 Illegal access for field: " +
							attrb.attributeName_ + " on class: " + className_, 
							"RdbAssociationSchema.processCommonAttributes",
							49);
	}
	catch(SQLException se){
		if (RdbErrorException.mapSQLException(se)==RdbErrorException.RDBEXCEPTION_RETRY_TRANSACTION)
			throw new RdbRecoverableException.ERdbRetryTransaction("RdbAssociationSchema.processCommonAttributes",50,se);
		else throw  new RdbErrorException.ERdbSQLException("RdbAssociationSchema.processCommonAttributes", 51, className_,se);
	}
	// Cursor updated so remember location
	currentIndexRef.setInt(currentIndex);

  }     
  
  /**
   * Runs wpstmt with the object's primary key duid and returns each ASSOS_CLASSID as an Integer,
   * in row order. The database comes from the given schema, so this method can stay static. Each
   * class id is also written to the debug output together with its class name.
   */
  static private Vector processGetAssociationClasses(RdbConnection rdbConnection,
                                                     RdbWrapPreparedStatement wpstmt,
                                                     Object obj,
                                                     RdbSchema schema)
  	throws com.syrerio.das.ordb.RdbErrorException, 
           com.syrerio.das.ordb.RdbRecoverableException.ERdbRetryTransaction,
           com.syrerio.das.ordb.RdbRecoverableException.ERdbOperationCancelled
  {
	  Vector classIds = new Vector(INIT_VECTOR_SIZE,INCREMENT_VECTOR_SIZE);
	  String parentClassName=obj.getClass().getName();
	  RdbDatabase db=schema.db_;
	  RdbSchema tmpSchema=db.getSchema(parentClassName);
	  // The key is read through the schema of the object's runtime class, which can differ from
	  // the schema passed in.
	  RdbObjectID objectID=tmpSchema.getPrimaryKeyValue((IRdbPersistable)obj);
	  PreparedStatement pstmt = wpstmt.getPstmt();
	  // Execute the query and extract the Objects related info and gets the
	  // classids of the same. The classids will be later on used in processing
	  // the retrieval of the objects
	  try{  
		  ResultSet rSet = setRdbDuidValue(objectID,pstmt,1).executeQuery();
		  while(rSet.next()){
			  // For every entry in the result set, extract the class id
			  // and add it to the class ids vector 
			  Integer assosClassId = new Integer(rSet.getInt("ASSOS_CLASSID"));
			  classIds.addElement(assosClassId);
			  String classname=db.classMapper_.getClassName(assosClassId.intValue());                                            
			  RdbDebugio.output("classid = "+assosClassId+"Name = "+classname);
		  }
		   rSet.close();
		   // Increment the counter of the queries being fired and return the class ids
		   db.totalQueries_++;
	  }
	  catch(SQLException sqle){
		// If execption is for deadlock then throw a ERdbRetryTransaction
		if (RdbErrorException.mapSQLException(sqle)==RdbErrorException.RDBEXCEPTION_RETRY_TRANSACTION)
			throw new RdbRecoverableException.ERdbRetryTransaction("RdbAssociationSchema.processGetToAssociationClasses",23,sqle);
		else
		// If database state is not good or connection (not transaction) then profilem then throw error
		if(RdbErrorException.mapSQLException(sqle)==RdbErrorException.RDBEXCEPTION_STATEMENT_CANCELLED){
			int curState = db.getStatus();
			if(curState >= RdbDatabase.CLOSING)
				throw new RdbErrorException("RDB113 The database is in an " +
											  "incorrect state for this operation - " +
											  db.stateStr(curState) ,"RdbAssociationSchema.processGetToAssociationClasses",24);
			else
				throw new RdbRecoverableException.ERdbOperationCancelled(
							"Another thread cancelled the " +
							"GetToAssociationClasses",
							"RdbAssociationSchema.processGetToAssociationClasses",25);
		}
		else throw new RdbErrorException.ERdbSQLException("RdbAssociationSchema.processGetToAssociationClasses", 13, sqle, " Query Failed on Master Relationship Table, RdbDuid = "+objectID.getRdbDuid());
	  }
	  return classIds;
  }
  
  /**
   * Finds the two reference indexes by attribute name, so they match the positions in the current
   * attribute array.
   */
  protected void setInternalIndexes(){
	  super.setInternalIndexes();
		  fromIndex_ = getIndex(RDBFROMID_ATTRIBUTE_NAME);
		  toIndex_ = getIndex(RDBTOID_ATTRIBUTE_NAME);
	  }
  /**
  * Update Association Object will use the parameters listed
  * to update the user table. We construct this processing using
  * an update statement . The update Statement must be in
  * proper order of attributes due to the limitiation of updateUsing column
  * name
  */
  protected void updateAssociationObject(String STMT_NAME ,
                                 Object obj,
                                 RdbConnection rdbConnection)
                                           throws RdbErrorException,
  								     com.syrerio.das.ordb.RdbRecoverableException.ERdbDuplicateObject,
  									 com.syrerio.das.ordb.RdbRecoverableException.ERdbRetryTransaction,
  									 com.syrerio.das.ordb.RdbRecoverableException.ERdbOperationCancelled,
  									 com.syrerio.das.ordb.RdbRecoverableException.ERdbObjectNotFound,
  						   			 com.syrerio.das.ordb.RdbRecoverableException.ERdbEndPointNotFound
  {
	// Updates the association object's own table row through the UPDATE_ASSOCIATION statement
	// registered under STMT_NAME; the master relation row is not touched.
	RdbDatabase db;
	db = RdbDatabase.current();
	RdbObjectID key = null;
	try {
		Field fld = attributeArray_[primaryKeyIndex_].field_;
		// The key is read first so that a failed update can report it.
		key = (RdbObjectID)fld.get(obj);
		RdbWrapPreparedStatement pstmt = 
			rdbConnection.getPreparedStatement(STMT_NAME,RdbPreparedStatements.UPDATE_ASSOCIATION);
		PreparedStatement stmt = pstmt.getPstmt();
		// All placeholders are bound by prepareUpdate before the update runs.
		prepareUpdate(pstmt,(IRdbPersistable)obj);
		stmt.executeUpdate();
	}
	catch (IllegalAccessException e) {
		throw new RdbErrorException(
                    "RDB112 Illegal access exception accessing information on " +
                    "class: " + className_,"RdbAssociationSchema.updateAssociationObject",
				40);

	}
	catch (SQLException s1){
			if (RdbErrorException.mapSQLException(s1)==RdbErrorException.RDBEXCEPTION_RETRY_TRANSACTION)
				throw new RdbRecoverableException.ERdbRetryTransaction("RdbAssociationSchema.updateAssociationObject",41,s1);
			else
			// If database state is not good or connection (not transaction) then profilem then throw error
			if(RdbErrorException.mapSQLException(s1)==RdbErrorException.RDBEXCEPTION_STATEMENT_CANCELLED){
				// As elsewhere, a cancellation while the database is closing becomes RDB113; any
				// other cancellation is reported as recoverable.
				int curState = db_.getStatus();
				if(curState >= RdbDatabase.CLOSING)
					throw new RdbErrorException("RDB113 The database is in an " +
												  "incorrect state for this operation - " +
												  db_.stateStr(curState) ,"RdbAssociationSchema.updateAssociationObject",42);
				else
					throw new RdbRecoverableException.ERdbOperationCancelled("Another thread cancelled the " +
															  "updateAssociationObject","RdbAssociationSchema.updateAssociationObject",43);
			}
			else
			throw new RdbErrorException.ERdbSQLException("RdbAssociationSchema.updateAssociationObject", 44,s1," Update Association Failed, Duid = "+key.toString());
	  }                                 

  }
}
