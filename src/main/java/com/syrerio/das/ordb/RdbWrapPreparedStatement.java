/*
 * Wraps one JDBC prepared statement, created from a SQL string at construction, and fills its
 * parameters from persistable objects for insert, retrieve, update and timestamp-only update. The
 * bind methods walk the schema's attribute array or its list of key attribute indexes, and most
 * take the parameter position from the loop counter. Object ids go through
 * RdbSchema.setRdbDuidValue, object references also get a class id two positions further on, and
 * plain values are read by reflection and bound in processCommonAttributes. A SQLException is
 * turned into the package's exceptions: a retry-transaction mapping becomes ERdbRetryTransaction,
 * a cancelled statement becomes ERdbOperationCancelled or an error depending on database state,
 * and anything else becomes an ERdbSQLException. The bind methods only set parameters; nothing in
 * this class executes or closes the statement.
 */
package com.syrerio.das.ordb;

import java.lang.reflect.Field;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;

class RdbWrapPreparedStatement implements IRdbConstants {
	private static final String COPYRIGHT = "Licensed Materials - Property of Foobar Labs\n(C)Copyright by Foobar Labs, a Quux Group Company 1999.\nAll Rights Reserved.\nUS Government Users Restricted Rights - Use, duplication \nor disclosure restricted by GSA ADP Schedule Contract with Quux Group.";

	/**
	 * Kept for the ERdbSQLException raised when preparing fails and for show().
	 */
	private String			sqlString_;
	/**
	 * Assigned only in the constructor; if preparing fails the constructor throws, so no instance
	 * is built without a statement.
	 */
	private PreparedStatement	pstmt_;
	
	private static final String 	EMPTY_VALUE = " Null Value";

	/**
	 * constructor. here we essentially prepare the statement.
	 */
	RdbWrapPreparedStatement(Connection conn, String sqlString)
	throws RdbErrorException, RdbRecoverableException.ERdbOperationCancelled, RdbRecoverableException.ERdbRetryTransaction
	{
		sqlString_ = sqlString;

		try {
			pstmt_ = conn.prepareStatement(sqlString_);
		}
		catch (SQLException exc) {
			// The mapping is checked in order: retry first, then cancellation, and any other
			// mapping falls through to the generic SQL error that carries the statement text.
			if (RdbErrorException.mapSQLException(exc) == RdbErrorException.RDBEXCEPTION_RETRY_TRANSACTION)
				throw new RdbRecoverableException.ERdbRetryTransaction("RdbWrapPreparedStatement.RdbWrapPreparedStatement", 1, exc);
			else if (RdbErrorException.mapSQLException(exc) == RdbErrorException.RDBEXCEPTION_STATEMENT_CANCELLED) {
				// The state comes from RdbDatabase.current() here, whereas the bind methods ask
				// the schema's own database.
				int state = RdbDatabase.current().getStatus();
				// At or past CLOSING the cancel is reported as a hard error; below it, it is
				// reported as a recoverable cancellation by another thread.
				if (state >= RdbDatabase.CLOSING)
					throw new RdbErrorException("RDB113 The database is in an incorrect state - " + RdbDatabase.stateStr(state), "RdbWrapPreparedStatement.RdbWrapPreparedStatement", 2);
				else
					throw new RdbRecoverableException.ERdbOperationCancelled("Another thread cancelled the update", "RdbWrapPreparedStatement.RdbWrapPreparedStatement", 3);
			}

			else
				throw new RdbErrorException.ERdbSQLException( "RdbWrapPreparedStatement.RdbWrapPreparedStatement", 4, sqlString_, exc);
		}
	}

	PreparedStatement getPstmt() {
		return pstmt_;
	}
	
	String getSqlString() {
		return sqlString_;
	}
	
	protected RdbObjectID prepareInsert(RdbSchema connRdbSchema, IRdbPersistable item, boolean nullDuid, RdbObjectID refDuid) 
	throws RdbErrorException, RdbRecoverableException.ERdbDuplicateObject, RdbRecoverableException.ERdbOperationCancelled, RdbRecoverableException.ERdbRetryTransaction, RdbRecoverableException.ERdbEndPointNotFound
	{
		Field field = null;
		int duidVal = 0;
		int	classId = 0;
		RdbObjectID duid = null;
		RdbObjectID objectRef = null;
		RdbObjectID insertedId = null;

		RdbAttribute[] attrs = connRdbSchema.getAttributeArray();
		RdbPassIntByRef columnCount = new RdbPassIntByRef(0);

		// An id already held by the item is reused; a new one is generated only when the item has
		// none.
		duid = connRdbSchema.getPrimaryKeyValue(item);

		if (duid == null) {
			RdbDuid myRdbDuid = null;

			// nullDuid selects the static null-id generator instead of the database's own id
			// factory.
			if (nullDuid)
				myRdbDuid = RdbDuidFactory.generateNullRdbDuid(connRdbSchema.getClassName());
			else
				myRdbDuid = connRdbSchema.getDB().duidFactory_.generateRdbDuid(connRdbSchema.getClassName());

			if (myRdbDuid == null)
				throw new RdbErrorException("RDB141 RdbDuid Generation failed.", "RdbSchema.prepareInsert", 24);

			duid = new RdbObjectID(connRdbSchema.getDB(), myRdbDuid);
		}

		// Attribute i is bound at parameter i+1, so the insert's placeholders must follow the
		// attribute array order. A sub-attribute is skipped, and its position is left unbound by
		// this loop.
		for (int i = 0; i < connRdbSchema.getTotalNumberOfColumns(); i++) {
			/*
			 * currAttr - current attribute to be processed.
			 * field - field object for use in getting/setting attribute value from/to user class.
			 */
			RdbAttribute currAttr = attrs[i];
			field = currAttr.field_;

			if (!currAttr.subAttribute_) {
				try {
					/*
					* we switch on attribute type. RdbObjectIds ( if they make it this far )
					* and RdbDuids are handled specially here.
					 * process all other attribute types with the processCommonAttributes()
					 * method.
					*/
					switch (currAttr.attributeType_) {

					// A reference binds its id at i+1 and its class id at i+3; for example a
					// reference at attribute 2 fills parameters 3 and 5.
					case RdbSchema.RDB_PERSISTENT_OBJECT_REFERENCE:
						objectRef = (RdbObjectID) field.get(item);

						if (objectRef != null) {
							String cname = objectRef.getRdbDuid().getClassName();
							classId = connRdbSchema.getDB().classMapper_.getClassID( cname );
							RdbSchema.setRdbDuidValue(objectRef, pstmt_, i+1);
							pstmt_.setInt(i+3, classId);
						}
						else {
							// A null reference binds an empty id and duidVal, which is 0 here
							// because it is only ever assigned 0.
							RdbSchema.setRdbDuidValue(RdbSchema.createEmptyRdbDuid(), pstmt_, i+1);
							pstmt_.setInt(i+3, duidVal);
						}

						break;

					case RdbSchema.RDB_PRIMARY_KEY:
						// The id is written back into the item's field, so after the insert the
						// object carries the key it was stored under.
						RdbSchema.setRdbDuidValue(duid, pstmt_, i+1);

						// set in object
						field.set(item, duid);

						duidVal = 0;
						// The timestamp is reset to 0 on the id object and the same 0 is bound two
						// positions after the id.
						duid.setTimestamp(duidVal);	// no time stamps saved for objectids.

						pstmt_.setInt(i+3, duidVal);

						// set for return
						insertedId = duid;
						break;

					// The owner id is bound only when refDuid is given; otherwise this position is
					// left as it was.
					case RdbSchema.DEPENDENT_OWNER:
						if (refDuid != null)
							RdbSchema.setRdbDuidValue(refDuid, pstmt_, i+1);

						break;

					default:
						processCommonAttributes(i+1, currAttr, field, item, connRdbSchema);
						break;
					}
				}

				catch (IllegalAccessException ex) {
					// Raised when reflection cannot read or write the field.
					throw new RdbErrorException("RDB112 Illegal access for field: " + currAttr.columnName_ + " on class: " + connRdbSchema.getClassName(), "RdbSchema.prepareInsert", 25);
				}

				catch (SQLException ex) {
					if (RdbErrorException.mapSQLException(ex) == RdbErrorException.RDBEXCEPTION_RETRY_TRANSACTION)
						throw new RdbRecoverableException.ERdbRetryTransaction("RdbSchema.prepareInsert", 26, ex);
					else
						throw new RdbErrorException.ERdbSQLException( "RdbSchema.prepareInsert", 27, connRdbSchema.getClassName(), ex );
				}
			}
		}

		// Returns null when no top-level attribute has the primary key type.
		return insertedId;
	}

	void prepareRdbRetrieve(RdbObjectID keyId)
	throws RdbErrorException, RdbRecoverableException.ERdbRetryTransaction
	{
		// Binds only parameter 1, for statements selected by object id alone.
		RdbSchema.setRdbDuidValue(keyId, pstmt_, 1);
	}

	/*
	 * prepareRetrieve -
	 *    binds the primary key values as parameters for a retrieve. The object id
	 *    is bound from ref, all other key attributes are read from keyObj.
	 */
	void prepareRetrieve(RdbSchema connRdbSchema, RdbObjectID ref, IRdbPersistable keyObj)
	throws RdbErrorException, RdbRecoverableException.ERdbOperationCancelled, RdbRecoverableException.ERdbRetryTransaction
	{
		int classId	= 0;
		Field	field	= null;

		RdbAttribute currAttr = null; 

		RdbAttribute[] attrs = connRdbSchema.getAttributeArray();

		// get array of indexes into attrs which are the key attributes.
		int[] keyAttrs = connRdbSchema.getCompositePrimaryKey().getKeyIndexii();

		// Positions follow the place in the key list, not the attribute index: with key indexes
		// {0, 3}, attribute 3 is bound at parameter 2.
		for (int i = 0; i < keyAttrs.length; i ++) {
			/* we must process the duid attribute manually if we cannot find it
			 * as part of the primary key - we assume we have a valid primary
			 * key object which contains only those attributes which are part of the
			 * primary key.
			 */
			if (keyAttrs[i] == connRdbSchema.getPrimaryKeyIndex() ) {
				RdbSchema.setRdbDuidValue(ref, pstmt_, i+1);
			}
			else {
				currAttr = attrs[ keyAttrs[i] ];

				if (!currAttr.subAttribute_) {
					field	  = currAttr.field_; 

					try {
						/*
						 * we switch on attribute type. RdbObjectIds are treated specially here.
						 * process normal attribute types with the processCommonAttributes()
						 * method.
						*/
						switch (currAttr.attributeType_) {
	                        case RdbSchema.RDB_PERSISTENT_OBJECT_REFERENCE:
	                            RdbObjectID keyID = (RdbObjectID) field.get(keyObj);

	                            if (keyID != null) {
	                                RdbSchema.setRdbDuidValue(keyID, pstmt_, i+1);
	                                String cname = keyID.getRdbDuid().getClassName();
	                                classId = connRdbSchema.getDB().classMapper_.getClassID( cname );
	                                pstmt_.setInt(i+3, classId);
	                            }
	                            else {
	                                RdbSchema.setRdbDuidValue(RdbSchema.createEmptyRdbDuid(), pstmt_, i+1);
	                                pstmt_.setInt(i+3, 0);
	                            }

	                            break;

	                        // No value is bound for an owner attribute in a retrieve.
	                        case RdbSchema.DEPENDENT_OWNER:
	                            break;

	                        default:
	                            processCommonAttributes(i+1, currAttr, field, keyObj, connRdbSchema);
	                            break;
						}
					}

					catch (IllegalAccessException ex) {
						throw new RdbErrorException("RDB112 Illegal access for field: " + currAttr.columnName_ + " on class: " + connRdbSchema.getClassName(), "RdbSchema.prepareRetrieve", 12);
					}

					catch (SQLException ex) {
						ex.getSQLState();
	
						// Cancellation is judged against the status of the schema's database.
						if (RdbErrorException.mapSQLException(ex) == RdbErrorException.RDBEXCEPTION_RETRY_TRANSACTION)
							throw new RdbRecoverableException.ERdbRetryTransaction("RdbSchema.prepareRetrieve", 13, ex);
						else if (RdbErrorException.mapSQLException(ex) == RdbErrorException.RDBEXCEPTION_STATEMENT_CANCELLED) {
							int state = connRdbSchema.getDB().getStatus();
	
							if (state >= RdbDatabase.CLOSING)
								throw new RdbErrorException("RDB113 Parse object can not be done because the database is in an incorrect state - " + RdbDatabase.stateStr(state), "RdbSchema.prepareRetrieve", 14);
							else
								throw new RdbRecoverableException.ERdbOperationCancelled("Another thread cancelled the prepareRetrieve call", "RdbSchema.prepareRetrieve", 15);
						}
						else
							throw new RdbErrorException.ERdbSQLException( "RdbSchema.prepareRetreive", 16, connRdbSchema.getClassName(), ex);
					}
				}
			}
		}
	}
	
	void prepareUpdate(RdbSchema connRdbSchema, IRdbPersistable item)
	throws RdbErrorException, RdbRecoverableException.ERdbDuplicateObject, RdbRecoverableException.ERdbObjectNotFound, RdbRecoverableException.ERdbOperationCancelled, RdbRecoverableException.ERdbRetryTransaction, RdbRecoverableException.ERdbEndPointNotFound
	{
		int classId	= 0;
		int timestamp = 0;
		RdbObjectID	objectId = null;
		RdbObjectID	classOID = null;

		int column;
		int attributeIndex;
		RdbAttribute currAttr;
		Field	field	 = null;

		RdbAttribute[] attrs = connRdbSchema.getAttributeArray();

		// get array of indexes into attrs which are the key attributes.
		int[] keyAttrs = connRdbSchema.getCompositePrimaryKey().getKeyIndexii();
		
		// The loop runs over every attribute and then over the key attributes again, so the
		// statement has numberOfAttributes + keyAttrs.length positions.
		int numberOfAttributes = connRdbSchema.getTotalNumberOfColumns();

		// iterate over all attributes, then over the key attributes again
		for (int i = 0; i < (numberOfAttributes + keyAttrs.length); i++) {
			column = i+1;

			// For example, with 4 attributes and key indexes {0, 2}, i = 4 binds attribute 0 at
			// column 5 and i = 5 binds attribute 2 at column 6.
			if (i >= numberOfAttributes) {
				attributeIndex = keyAttrs[i-numberOfAttributes];
			}
			else {
				attributeIndex = i;
			}

			currAttr  = attrs[attributeIndex];
			field	  = currAttr.field_; 

			if (!currAttr.subAttribute_) {
				try {
					/*
					 * we switch on attribute type. RdbObjectIds are treated specially here.
					 * process normal attribute types with the processCommonAttributes()
					 * method.
					*/
					switch (currAttr.attributeType_) {
						// As in the insert, a reference fills its id at column and its class id at
						// column+2, with 0 and an empty id when the field is null.
						case RdbSchema.RDB_PERSISTENT_OBJECT_REFERENCE:
							classOID = (RdbObjectID) field.get(item);

							if (classOID != null) {
								RdbSchema.setRdbDuidValue(classOID, pstmt_, column);
								String cname = classOID.getRdbDuid().getClassName();
								classId = connRdbSchema.getDB().classMapper_.getClassID( cname );
								pstmt_.setInt(column+2, classId);
							}
							else {
								RdbSchema.setRdbDuidValue(RdbSchema.createEmptyRdbDuid(), pstmt_, column);
								pstmt_.setInt(column+2, 0);
							}

							break;					

						case RdbSchema.RDB_PRIMARY_KEY:
							objectId = (RdbObjectID) field.get(item);
							RdbSchema.setRdbDuidValue(objectId, pstmt_, column);

							// The timestamp is read and bound only in the first pass; in the key
							// pass only the id is bound. It always goes to parameter 3, whatever
							// the key attribute's position.
							if (i < numberOfAttributes) {
								timestamp = objectId.getTimestamp();
								pstmt_.setInt(3, timestamp);
							}
							break;

						default:
							// Types without a case here are bound by processCommonAttributes,
							// including key attributes in the second pass.
							processCommonAttributes(column, currAttr, field, item, connRdbSchema);
							break;
					}
				}

				catch (IllegalAccessException ex) {
					throw new RdbErrorException("RDB112 Illegal access for field: " + currAttr.columnName_ + " on class: " + connRdbSchema.getClassName(), "RdbSchema.prepareUpdate", 21);
				}

				catch (SQLException ex) {
					if (RdbErrorException.mapSQLException(ex) == RdbErrorException.RDBEXCEPTION_RETRY_TRANSACTION)
						throw new RdbRecoverableException.ERdbRetryTransaction("RdbSchema.prepareUpdate", 22, ex);
					else
						throw new RdbErrorException.ERdbSQLException( "RdbSchema.prepareUpdate", 23, connRdbSchema.getClassName(), ex );
				}
			}
		}
	}

	/**
	 * prepareUpdateTimeStamp() - 
	 *	     this is for updating the timestamp(s) for objects whose other attributes
	 *	     have not been changed.
	 *           binds the timestamp and the where clause parameters only!
	 **/
	void prepareUpdateTimeStamp(RdbSchema connRdbSchema, RdbObjectID duid, IRdbPersistable keyObj)
	throws RdbErrorException, RdbRecoverableException.ERdbDuplicateObject, RdbRecoverableException.ERdbObjectNotFound, RdbRecoverableException.ERdbOperationCancelled, RdbRecoverableException.ERdbRetryTransaction
	{
		// timestamp is never changed from 0, so parameter 1 always receives 0 in both branches.
		int classId	= 0;
		int timestamp = 0;

		Field	field	= null;
		RdbAttribute currAttr = null; 

		RdbAttribute[] attrs = connRdbSchema.getAttributeArray();

		/* with a user defined primary key and a key object we use the
		 * keyObj to find out which real keys we have.
		 */
		if (connRdbSchema.getUserDefinedPrimaryKey() && keyObj != null) {
			try {
				pstmt_.setInt( 1, timestamp );

				int[] keyAttrs = connRdbSchema.getCompositePrimaryKey().getKeyIndexii();

				// Key parameters start at 2 because parameter 1 holds the timestamp, and a
				// reference's class id goes to i+4: for key indexes {1, 4}, a reference at list
				// place 1 fills parameters 3 and 5.
				for (int i = 0; i < keyAttrs.length; i ++) {
					/* we must process the duid attribute manually if we cannot find it
					 * as part of the primary key - we assume we have a valid primary
					 * key object which contains only those attributes which are part of the
					 * primary key.
					 */
					if (keyAttrs[i] == connRdbSchema.getPrimaryKeyIndex()) {
						// The object-id part of the key comes from duid, not keyObj, and its
						// timestamp is not reset in this branch.
						RdbSchema.setRdbDuidValue(duid, pstmt_, i + 2);
					}
					else { // process user defined primary key
						currAttr = attrs[ keyAttrs[i] ];
	
						if (!currAttr.subAttribute_) {
							field	  = currAttr.field_; 

							/*
							 * we switch on attribute type. RdbObjectIds are treated specially here.
							 * process normal attribute types with the processCommonAttributes()
							 * method.
							*/
							switch (currAttr.attributeType_) {
								case RdbSchema.RDB_PERSISTENT_OBJECT_REFERENCE:
									RdbObjectID keyID = (RdbObjectID) field.get(keyObj);

									if (keyID != null) {
										RdbSchema.setRdbDuidValue(keyID, pstmt_, i + 2);
										String cname = keyID.getRdbDuid().getClassName();
										classId = connRdbSchema.getDB().classMapper_.getClassID( cname );
										pstmt_.setInt(i + 4, classId);
									}
									else {
										RdbSchema.setRdbDuidValue(RdbSchema.createEmptyRdbDuid(), pstmt_, i+2);
										pstmt_.setInt(i + 4, 0);
									}
									break;

								case RdbSchema.DEPENDENT_OWNER:
									break;

								default:
									processCommonAttributes(i + 2, currAttr, field, keyObj, connRdbSchema);
									break;
							}
						}
					}
				}
			}

			catch (IllegalAccessException ex) {
				throw new RdbErrorException("RDB112 Illegal access for field: " + currAttr.columnName_ + " on class: " + connRdbSchema.getClassName(), "RdbWrapPreparedStatement.prepareUpdateTimeStamp", 7);
			}

			catch (SQLException ex) {
				ex.getSQLState();

				if (RdbErrorException.mapSQLException(ex) == RdbErrorException.RDBEXCEPTION_RETRY_TRANSACTION)
					throw new RdbRecoverableException.ERdbRetryTransaction("RdbWrapPreparedStatement.prepareUpdateTimeStamp", 8, ex);
				else if (RdbErrorException.mapSQLException(ex) == RdbErrorException.RDBEXCEPTION_STATEMENT_CANCELLED) {
					int state = connRdbSchema.getDB().getStatus();
	
					if (state >= RdbDatabase.CLOSING)
						throw new RdbErrorException("RDB113 Parse object can not be done because the database is in an incorrect state - " + RdbDatabase.stateStr(state), "RdbWrapPreparedStatement.prepareUpdateTimeStamp", 9);
					else
						throw new RdbRecoverableException.ERdbOperationCancelled("Another thread cancelled the prepareUpdateTimeStamp call", "RdbWrapPreparedStatement.prepareUpdateTimeStamp", 11);
				}
				else
					throw new RdbErrorException.ERdbSQLException( "RdbWrapPreparedStatement.prepareUpdateTimeStamp", 11, connRdbSchema.getClassName(), ex);
			}
		}
		else {	// system defined primary key
			try {
				// With a system key the statement has the timestamp at 1 and the id at 2, and the
				// id object's own timestamp is also reset to 0.
				RdbSchema.setRdbDuidValue(duid, pstmt_, 2);

				timestamp = 0;
				duid.setTimestamp(timestamp);
				pstmt_.setInt( 1, timestamp );
			}  

			catch (SQLException ex) {
				if (RdbErrorException.mapSQLException(ex) == RdbErrorException.RDBEXCEPTION_RETRY_TRANSACTION)
					throw new RdbRecoverableException.ERdbRetryTransaction("RdbWrapPreparedStatement.prepareUpdateTimeStamp", 5, ex);
				else
					throw new RdbErrorException.ERdbSQLException( "RdbWrapPreparedStatement.prepareUpdateTimeStamp", 6, connRdbSchema.getClassName(), ex );
			}
		}
	}
	/*
	 * binds the value of a plain attribute of item as statement parameter arg.
	 */
	private void processCommonAttributes(int arg, RdbAttribute currAttr, Field field, IRdbPersistable item, RdbSchema connRdbSchema)
	throws RdbErrorException, RdbRecoverableException.ERdbRetryTransaction, RdbRecoverableException.ERdbOperationCancelled
	{
		// Only the types listed here can be bound; any other type reaches the default case and
		// raises RDB105.
		try {
			byte[] byteArray = null;
			Object obj = null;

			switch (currAttr.attributeType_) {
				case RdbSchema.BOOLEAN:
					// A boolean is stored as a short: 1 for true, 0 for false.
					pstmt_.setShort(arg, (short) ( field.getBoolean(item) ? 1 : 0));
					break;

				case RdbSchema.BYTE:
					// A single byte is bound as a one-element byte array.
					byte[] barray = new byte[1];
					barray[0] = field.getByte(item);
					pstmt_.setBytes(arg, barray);
					break;

				case RdbSchema.BYTE_ARRAY:
					pstmt_.setBytes(arg, (byte[]) field.get(item));
					break;

				case RdbSchema.FLOAT:
					pstmt_.setFloat(arg, field.getFloat(item));
					break;

				case RdbSchema.INT:
					pstmt_.setInt(arg, field.getInt(item));
					break;

				case RdbSchema.JAVA_SQL_TIMESTAMP: 
					Timestamp t = (Timestamp) field.get(item);
					// A null timestamp is replaced by the current time, so this path never binds a
					// null timestamp.
					if (t == null) { 
						t = new Timestamp(System.currentTimeMillis());
					}
					pstmt_.setTimestamp(arg, t);
					break;

				case RdbSchema.SHORT:
					pstmt_.setShort(arg, field.getShort(item));
					break;

				case RdbSchema.STRING:
					pstmt_.setString(arg, (String) field.get(item));

					break;

				case RdbSchema.SERIALIZABLE_OBJECT:
					// get the object
					obj = field.get(item);

					// serialize the object to byte[]
					byteArray = RdbSchema.serializeObject(obj, currAttr.attributeName_, connRdbSchema.getClassName());

					// save in database
					pstmt_.setBytes(arg, byteArray);
					break;

				default: throw new RdbErrorException("RDB105 Logic error. ", "RdbSchema.processCommonAttributes", 17);
			}
		}

		catch (IllegalAccessException ex) {
			throw new RdbErrorException("RDB112 Illegal access for field: " + currAttr.attributeName_ + " on class: " + connRdbSchema.getClassName(), "RdbSchema.processCommonAttributes", 18);
		}

		catch (SQLException ex) {
			if (RdbErrorException.mapSQLException(ex) == RdbErrorException.RDBEXCEPTION_RETRY_TRANSACTION)
				throw new RdbRecoverableException.ERdbRetryTransaction("RdbSchema.processCommonAttributes", 19, ex);
			else
				throw new RdbErrorException.ERdbSQLException( "RdbSchema.processCommonAttributes", 20, connRdbSchema.getClassName(), ex );
		}
	}
	/**
	 * show() - Shows a little info for this prepared statement.
	 **/
	protected void show() {
		// Prints to standard output only the SQL text, not the bound values.
		System.out.println("----------------------------------");
		System.out.println("Prepared Statement: ");
		System.out.println("SQL:       " + sqlString_);
		System.out.println("----------------------------------");
	}
}
