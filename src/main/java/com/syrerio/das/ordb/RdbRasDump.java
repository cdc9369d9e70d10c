/*
 * Builds trace text that lists the values bound to the parameter markers of insert, retrieve,
 * update and key statements for a persistent object. Each entry point first appends the "
 * Parameter Values: " header to the caller's StringBuffer. It then walks the schema's attributes,
 * reads each field by reflection and appends one entry per marker through addParameterValues,
 * which puts ", " between entries. Object-id columns become a duid entry followed by a class id or
 * timestamp entry, and plain types go through processCommonAttributes. The update variant holds
 * the primary key duid back and appends it after every other column.
 */
package com.syrerio.das.ordb;

import com.syrerio.das.guid.GuidFactory;

import java.lang.reflect.Field;
import java.sql.Timestamp;

/**
 * For internal use <br>
 * Sole purpose is to dump values of parm markers for ras trace
 */

class RdbRasDump implements IRdbConstants
{
  private static final String COPYRIGHT = "Licensed Materials - Property of Example Systems\n(C)Copyright by Example Systems, an Example Company 1999.\nAll Rights Reserved.\nUS Government Users Restricted Rights - Use, duplication \nor disclosure restricted by GSA ADP Schedule Contract with Example Corp.";
  /**
   * Written in place of null values and reference-less keys; the leading space makes an entry read
   * ", Null Value" once appended.
   */
  private static final String EMPTY_VALUE = " Null Value";
  /**
   * Its length is also the threshold addParameterValues uses to tell whether any entry follows the
   * header yet.
   */
  private static final String PARAMETERS = " Parameter Values: ";


  /**
   * Appends one entry, using StringBuffer.append(Object) for non-null values and EMPTY_VALUE for
   * null, and returns the same buffer so calls can be chained.
   */
  private static StringBuffer addParameterValues (
                                                 Object cellValue,
                                                 StringBuffer sb)
  {
    int len = sb.length();  // Is buffer empty?

    // The header is 19 characters, so the first entry after it sees length 19 and gets no comma,
    // while later entries see at least 20 and do. The whole buffer length is compared, so text the
    // caller put in sb before the header counts too. A first entry that is an empty string leaves
    // the length at 19, and the next entry then gets no comma either.
    if(len >  PARAMETERS.length()) {
      sb.append(", ");      // Put a comma between parm values
    }
    if(cellValue != null) {
      sb.append(cellValue);
    }
    else {
      sb.append(EMPTY_VALUE);
    }
    return sb;
  }

 /**
  * Appends the header to whatever sb already holds; nothing is removed, so every entry point
  * depends on it running before any value is added.
  */
 private static StringBuffer clearParameterValues ( StringBuffer sb)
 {
   sb.append(PARAMETERS);
   return sb;
 }

 /**
  * Turns a key into one entry: null gives " Null Value", an RdbObjectID contributes its RdbDuid,
  * and an RdbDuid is used directly; the duid's toString() is the text written.
  */
 private static StringBuffer dumpRdbDuidValue (Object pk,
                                               StringBuffer sb)
 {
   RdbDuid duid = null;

     if(pk == null) {
       return addParameterValues(EMPTY_VALUE, sb);
     }

     if( pk instanceof RdbObjectID) {
       RdbObjectID key = (RdbObjectID)pk;
       duid = key.getRdbDuid();
     }
     else
     if( pk instanceof RdbDuid) {
       duid = (RdbDuid)pk;
     }
   return addParameterValues(duid.toString(), sb);
 }

 /**
  * Traces a key-only statement: header, then the duid of the primary key value the schema extracts
  * from object.
  */
 static StringBuffer getDUIDParmValue (IRdbPersistable object,
                                       RdbSchema asmt,
                                       StringBuffer sb) throws RdbErrorException
  {
    clearParameterValues(sb);
    return dumpRdbDuidValue(asmt.getPrimaryKeyValue(object), sb);
  }

 /**
  * Same as the schema form but for a key the caller already holds.
  */
 static StringBuffer getDUIDParmValue (RdbObjectID key,
                                       StringBuffer sb) throws RdbErrorException
  {
    clearParameterValues(sb);
    return dumpRdbDuidValue(key, sb);
  }

/**
 * Produces entries in schema column order for an insert; savePK supplies the owner key for
 * DEPENDENT_OWNER columns. A null obj yields only the header.
 */
static StringBuffer getInsertParmValues(
                              Object obj,
                              RdbSchema asmt,
                              StringBuffer sb,
                              RdbObjectID savePK)
                              throws RdbErrorException,
                               RdbRecoverableException.ERdbOperationCancelled,
                               RdbRecoverableException.ERdbRetryTransaction
{

  int  i             = 0;
  RdbAttribute attr   = null;
  java.lang.reflect.Field f = null;
  boolean isColValueDefault = false;
  // One holder is shared by every column of the loop and passed to processCommonAttributes, which
  // writes back the value it read.
  RdbPassIntByRef colValueLen = new RdbPassIntByRef(0);
  RdbObjectID key    = null;
  int        sClass  = 0;
  int timestamp      = 0;

  clearParameterValues(sb);
  if(obj == null) {
    return sb;
  }
  // Visits every column in attributeArray_ up to totalNumberOfColumns_, unlike the retrieve
  // variant, which uses only key columns.
  for(i=0; i < asmt.totalNumberOfColumns_; i++) {
    attr = asmt.attributeArray_[i];
    f  = attr.field_;
    // Sub-attributes produce no marker of their own, so they add no entry.
    if(attr.subAttribute_ == true ) {
      continue;
    }
    try {
      switch(attr.attributeType_) {
        case RdbSchema.RDB_PERSISTENT_OBJECT_REFERENCE :  // object id: duid plus class id
          isColValueDefault = false;
          key = ( RdbObjectID)f.get(obj);
          if(key != null) {
            dumpRdbDuidValue(key, sb);
            // The class id comes from the schema's own class name, not from the referenced
            // object's duid, as the update variant does.
            sClass = asmt.db_.classMapper_.getClassID(asmt.className_);
            addParameterValues(new Integer(sClass), sb);
          }
          else {
            int sclassID = 0;
            int sid = 0;
            // A null reference still yields two entries, a placeholder duid built from class 0 and
            // id 0 and then "0", so the entry count matches the two markers of a non-null
            // reference.
            RdbDuid duid = new RdbDuid(sclassID, (short)sid,
                                            "NOT A PERSISTENT CLASS");
            dumpRdbDuidValue(duid, sb);
            addParameterValues("0", sb);
          }
          break;
        case RdbSchema.RDB_PRIMARY_KEY :  // object id: duid plus timestamp
          isColValueDefault = false;
          key = ( RdbObjectID)f.get(obj);
          if(key != null) {
            dumpRdbDuidValue(key, sb);
            timestamp = key.getTimestamp();
            addParameterValues(new Integer(timestamp), sb);
          }
          else {
            // A null primary key gives a single entry here, one fewer than the duid-plus-timestamp
            // pair a non-null key gives.
            addParameterValues(EMPTY_VALUE, sb);
          }
	  break;
        case RdbSchema.DEPENDENT_OWNER:  // primary key object id
          // Uses the caller's savePK rather than the field; a null savePK is written as " Null
          // Value".
          dumpRdbDuidValue(savePK, sb);
          break;
        default:
          isColValueDefault = processCommonAttributes(attr, f, obj, isColValueDefault,
                                       colValueLen, asmt, sb);
          break;
      }
    } // end of try block
    catch(IllegalAccessException e) {
      // Reflection failures become RdbErrorException with message number 3, naming the column and
      // class.
      throw new RdbErrorException("RDB112 Illegal access for field: " +
                                  attr.columnName_ + " on class: " +
                                  asmt.className_, "RdbRasDump.getInsertParmValues", 3);
    }
  }
  return sb;
}

/**
 * Traces the predicate markers of a retrieve: only the attributes named by the composite primary
 * key, in the order getRequestedAttributeArray returns them. A null obj yields only the header.
 */
static StringBuffer getRetrieveParmValues(
                              Object obj,
                              RdbSchema asmt,
                              StringBuffer sb)
                              throws RdbErrorException,
                                     RdbRecoverableException.ERdbOperationCancelled,
                                     RdbRecoverableException.ERdbRetryTransaction
{

  int  i             = 0;
  RdbAttribute attr   = null;
  java.lang.reflect.Field f = null;
  boolean isColValueDefault = false;
  RdbPassIntByRef colValueLen = new RdbPassIntByRef(0);
  RdbObjectID key    = null;
  int        sClass  = 0;
  int timestamp      = 0;


  clearParameterValues(sb);
  if(obj == null) {
    return sb;
  }
  // We need only the primary key columns to build parameter marker
  // list for the retrieve

  String[]        pkAttrNames  = asmt.getCompositePrimaryKey().getAttributeNames();
  // Key attribute names are mapped back to their RdbAttribute entries so the same per-type
  // handling as insert can be applied.
  RdbAttribute[] predicateAttrs = asmt.getRequestedAttributeArray(pkAttrNames);

  for(i=0; i < predicateAttrs.length; i++) {
    attr = predicateAttrs[i];
    f  = attr.field_;
    if(attr.subAttribute_ == true ) {
      continue;
    }
    try {
      switch(attr.attributeType_) {
        case RdbSchema.RDB_PERSISTENT_OBJECT_REFERENCE:  // object id: duid plus class id
          isColValueDefault = false;
          key = ( RdbObjectID)f.get(obj);
          if(key != null) {
            dumpRdbDuidValue(key, sb);
            sClass = asmt.db_.classMapper_.getClassID(asmt.className_);
            addParameterValues(new Integer(sClass), sb);
          }
          else {
            int sclassID = 0;
            int sid = 0;
            RdbDuid duid = new RdbDuid(sclassID, 
                                       (short)sid, "NOT A PERSISTENT CLASS");
            dumpRdbDuidValue(duid, sb);
            addParameterValues("0", sb);
          }
	  break;
        case RdbSchema.RDB_PRIMARY_KEY:  // object id: duid plus timestamp
          isColValueDefault = false;
          key = ( RdbObjectID)f.get(obj);
          if(key != null) {
            dumpRdbDuidValue(key, sb);
            timestamp = key.getTimestamp();
            addParameterValues(new Integer(timestamp), sb);
          }
          else {
            addParameterValues(EMPTY_VALUE, sb);
          }
	  break;
        case RdbSchema.DEPENDENT_OWNER:  // primary key object id
          // Owner columns get no entry in a retrieve trace.
          break;
        default:
          isColValueDefault = processCommonAttributes(attr, f, obj, isColValueDefault,
                                              colValueLen, asmt, sb);
          break;
      }
    } // end of try block
    catch(IllegalAccessException e) {
      throw new RdbErrorException("RDB112 Illegal access for field: " +
                                  attr.columnName_ + " on class: " +
                                  asmt.className_, "RdbRasDump.getRetrieveParmValues",
                                   6);
    }
  }
  return sb;
}

/**
 * Traces an update in column order except for the primary key: its timestamp is written where the
 * column falls, and its duid is appended after all other columns. A null obj yields only the
 * header.
 */
static StringBuffer getUpdateParmValues(
                              Object obj,
                              RdbSchema asmt,
                              StringBuffer sb)
                              throws RdbErrorException,
                                     RdbRecoverableException.ERdbDuplicateObject,
                                     RdbRecoverableException.ERdbObjectNotFound,
                                     RdbRecoverableException.ERdbOperationCancelled,
                                     RdbRecoverableException.ERdbRetryTransaction
{
  int  i             = 0;
  RdbAttribute attr   = null;
  java.lang.reflect.Field f = null;
  boolean isColValueDefault = false;
  RdbPassIntByRef colValueLen = new RdbPassIntByRef(0);
  RdbObjectID key    = null;
  RdbDuid savePrimaryKey = null;
  int        sClass  = 0;
  int timestamp      = 0;

  clearParameterValues(sb);
  if(obj == null) {
    return sb;
  }
  for(i=0; i < asmt.totalNumberOfColumns_; i++) {
    attr = asmt.attributeArray_[i];
    f  = attr.field_;
    if(attr.subAttribute_ == true ) {
      continue;
    }
    try {
      switch(attr.attributeType_) {
        case RdbSchema.RDB_PERSISTENT_OBJECT_REFERENCE:  // object id: duid plus class id
          isColValueDefault = false;
          key = ( RdbObjectID)f.get(obj);
          if(key != null) {
            dumpRdbDuidValue(key, sb);
            RdbDuid duid = key.getRdbDuid();
            String className = duid.getClassName();
            // Unlike insert and retrieve, the class id is looked up from the class name stored in
            // the referenced object's own duid.
            sClass = asmt.db_.classMapper_.getClassID(className);               
            addParameterValues(new Integer(sClass), sb);
          }
          else {
            int sclassID = 0;
            int sid = 0;
            RdbDuid duid = new RdbDuid(sclassID, (short)sid, "NOT A PERSISTENT CLASS");
            dumpRdbDuidValue(duid, sb);
            addParameterValues("0", sb);
          }
          break;
        case RdbSchema.RDB_PRIMARY_KEY:  // timestamp now, duid written last
          isColValueDefault = false;
          key = ( RdbObjectID)f.get(obj);
          // Only the last primary key column seen is kept, since each one overwrites
          // savePrimaryKey.
          savePrimaryKey = saveRdbDuidValue(key);
          timestamp = key.getTimestamp();
          addParameterValues(new Integer(timestamp), sb);
	  break;
        default:
          isColValueDefault = processCommonAttributes(attr, f, obj, isColValueDefault,
                                              colValueLen, asmt, sb);
          break;
      }
    } // end of try block
    catch(IllegalAccessException e) {
      throw new RdbErrorException("RDB112 Illegal access for field: " +
                                  attr.columnName_ + " on class: " +
                                  asmt.className_, "RdbRasDump.getUpdateParmValues",
                                   2);
    }

  }
  // If no column was a primary key, savePrimaryKey is still null and the final entry is " Null
  // Value".
  return writeRdbDuidValue(savePrimaryKey, sb);
}


/**
 * Appends exactly one entry for a plain-typed field and returns the default flag, which each
 * handled type sets to false, so every path that returns gives false. Unknown types throw RDB105
 * and reflection failures throw RDB112 with message number 5.
 */
private static boolean processCommonAttributes( RdbAttribute attr,
                                                Field f,
                                                Object obj,
                                                boolean isColValueDefault,                         
                                                RdbPassIntByRef colValueLen,
                                                RdbSchema asmt,
                                                StringBuffer sb)
                                                throws RdbErrorException,
                                       RdbRecoverableException.ERdbRetryTransaction,
                                       RdbRecoverableException.ERdbOperationCancelled
{
  Object value;
  byte[] bValue       ;
  // The length is read here so it can be written back unchanged at the end, leaving the caller's
  // running value as it was.
  int addedColLen = colValueLen.getInt();

  try {
    switch(attr.attributeType_) {
      case RdbSchema.BOOLEAN:  // boolean
        isColValueDefault = false;
        // Booleans are traced as numbers, for example true becomes the entry "1".
        int iBool = (f.getBoolean(obj) == true) ? 1 : 0;
        addParameterValues(new Integer(iBool), sb);
        break;
      case RdbSchema.BYTE:  // byte
        isColValueDefault = false;
        byte b = f.getByte(obj);
        // A single byte is wrapped in a one-element array so GuidFactory.toHexString can render it
        // like a byte array.
        bValue = new byte[1];
        bValue[0] = b;
        value = EMPTY_VALUE;
        if(bValue !=  null) {
          value = GuidFactory.toHexString(bValue);
        }
        addParameterValues(value, sb);
        break;
      case RdbSchema.BYTE_ARRAY:  // byte array
        isColValueDefault = false;
        bValue = (byte[])f.get(obj);
        value = EMPTY_VALUE;
        if(bValue !=  null) {
          value = GuidFactory.toHexString(bValue);
        }
        addParameterValues(value, sb);
        break;
      case RdbSchema.FLOAT:  // float
        isColValueDefault = false;
        float fValue = f.getFloat(obj);
        addParameterValues(new Float(fValue), sb);
        break;
      case RdbSchema.INT:  // int
        isColValueDefault = false;
        int iValue = f.getInt(obj);
        addParameterValues(new Integer(iValue), sb);
        break;
      case RdbSchema.JAVA_SQL_TIMESTAMP:  // timestamp
        isColValueDefault = false;
        Timestamp tsValue = (Timestamp)f.get(obj);
        value = EMPTY_VALUE;
        if(tsValue !=  null) {
          value = tsValue.toString();
        }
        addParameterValues(value, sb);
        break;
      case RdbSchema.SHORT:  // short
        isColValueDefault = false;
        short hValue = f.getShort(obj);
        addParameterValues(new Short(hValue), sb);
        break;
      case RdbSchema.STRING:  // string
        isColValueDefault = false;
        // A null string reaches addParameterValues as null and is written as " Null Value".
        addParameterValues((String)f.get(obj), sb);
        break;
      case RdbSchema.SERIALIZABLE_OBJECT:  // object
        isColValueDefault = false;
        // Serializable values are appended by their toString(); a null field gives " Null Value".
        value = f.get(obj);
        addParameterValues(value, sb);
        break;
      default:
        throw new RdbErrorException("RDB105 Logic error. Data type: " +
                                    attr.attributeType_, "RdbRasDump.processCommonAttributes", 4);
    }
  }
  catch(IllegalAccessException e) {
    throw new RdbErrorException("RDB112 Illegal access for field: " +
                                attr.attributeName_ + " on class: " +
                                asmt.className_, "RdbRasDump.processCommonAttributes", 5);
  }
  colValueLen.setInt(addedColLen); // restore to original value
  return isColValueDefault;
}


/**
 * Extracts the duid without writing anything: an RdbObjectID gives its RdbDuid, an RdbDuid is
 * returned as is, and null or any other type gives null.
 */
private static RdbDuid saveRdbDuidValue (Object pk)
{
  RdbDuid duid = null;

    if( pk instanceof RdbObjectID) {
      RdbObjectID key = (RdbObjectID)pk;
      duid = key.getRdbDuid();
    }
    else
    if( pk instanceof RdbDuid) {
      duid = (RdbDuid)pk;
    }
  return duid;
}

/**
 * Writes the duid held back by the update trace, or " Null Value" when none was found.
 */
private static StringBuffer writeRdbDuidValue (RdbDuid duid,
                                               StringBuffer sb)
{
    if(duid != null) {
       return addParameterValues(duid.toString(), sb);
    }
    return addParameterValues(EMPTY_VALUE, sb);
}



}
