/*
 * Wraps a JDBC ResultSet so callers deal in the package's own exception types and trace output
 * instead of SQLException. Most public methods follow the same shape. Each computes a debug flag
 * from the shared tracer, traces entry and delegates to the wrapped result set. It routes any
 * SQLException to RdbStatement.processSQLException with a caller label and a number, traces exit,
 * and returns a preset default if that handler returns. An optional RdbAttributeBinder, given at
 * construction, turns caller column positions into real result-set columns and supplies class and
 * attribute names for object-id and serialized reads. Callers advance with next() before reading a
 * row.
 */
package com.syrerio.das.ordb;

import com.ibm.logging.IGate;
import com.syrerio.das.common.DASisLoggable;
import com.syrerio.das.ordb.RdbRecoverableException.ERdbOperationCancelled;
import com.syrerio.das.ordb.RdbRecoverableException.ERdbRetryTransaction;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.SQLWarning;

/**
 * Instances come only from the package-private constructor, so code outside the package receives
 * them ready-made.
 */
public class RdbResultSet implements IRdbConstants {

    /**
     * The JDBC result set every call delegates to; set once by the constructor and not replaced
     * anywhere in this class.
     */
    private ResultSet myResultSet_ = null;

    /**
     * Maps caller column positions and attribute/class names onto real result-set columns. May be
     * null, and then getInt, getObject and getBigDecimal by index use the caller's index
     * unchanged. The object-id and serializable getters dereference it without a check, so they
     * need a binder.
     */
    RdbAttributeBinder binder_ = null;

    /**
     * Class label passed to every tracer call in this class.
     */
    private static final String CLASS_NAME = "RdbResultSet";	

    public void clearWarnings() throws RdbErrorException, ERdbRetryTransaction, ERdbOperationCancelled {
        // Tracing happens only when the tracer is logging and this mask is enabled. The flag is
        // computed once per call so the entry and exit traces agree.
        boolean debug = ((IGate) RdbRASServices.RdbTracer).isLogging() && DASisLoggable.isLoggable(RdbRASServices.RdbTracer, 16768L);

        if ( debug == true ) {
            RdbRASServices.RdbTracer.entry(16384L, CLASS_NAME, "clearWarnings");
        }
        try {
            myResultSet_.clearWarnings();

        } catch (SQLException e) {
          // Hands the failure to the shared handler, which maps it onto the package's exception
          // types; the label and number identify which call failed.
          RdbStatement.processSQLException(e, "RdbResultSet.clearWarnings", 1);
        }

        if ( debug == true ) {
            RdbRASServices.RdbTracer.exit(16384L, CLASS_NAME, "clearWarnings");
        }
    }

    public void close() throws RdbErrorException, ERdbRetryTransaction, ERdbOperationCancelled {
        boolean debug = ((IGate) RdbRASServices.RdbTracer).isLogging() && DASisLoggable.isLoggable(RdbRASServices.RdbTracer, 16768L);

        if ( debug == true ) {
            RdbRASServices.RdbTracer.entry(16384L, CLASS_NAME, "close");
        }
        try {
            myResultSet_.close();

        } catch (SQLException e) {
          RdbStatement.processSQLException(e, "RdbResultSet.close", 3);
        }

        if ( debug == true ) {
            RdbRASServices.RdbTracer.exit(16384L, CLASS_NAME, "close");
        }
    }

    public int findColumn(String columnName) throws RdbErrorException, ERdbRetryTransaction, ERdbOperationCancelled {
      // Stays 0 if the lookup fails and the handler returns, and 0 is never a valid JDBC column
      // index since those start at 1.
      int columnIndex = 0;

        boolean debug = ((IGate) RdbRASServices.RdbTracer).isLogging() && DASisLoggable.isLoggable(RdbRASServices.RdbTracer, 16768L);

        if ( debug == true ) {
            RdbRASServices.RdbTracer.entry(16384L, CLASS_NAME, "findColumn");
        }
        try {
            columnIndex = myResultSet_.findColumn(columnName);
        } catch (SQLException e) {
          RdbStatement.processSQLException(e, "RdbResultSet.findColumn", 4);
        }

        if ( debug == true ) {
            RdbRASServices.RdbTracer.exit(16384L, CLASS_NAME, "findColumn");
        }
        return columnIndex;
    }

    public BigDecimal getBigDecimal(int columnIndex, int scale) throws RdbErrorException, ERdbRetryTransaction, ERdbOperationCancelled {
        // Returned as zero if the read fails and processSQLException returns instead of throwing.
        BigDecimal value = new BigDecimal(0.0);

        // Value getters check a different mask from housekeeping calls such as close and next.
        boolean debug = ((IGate) RdbRASServices.RdbTracer).isLogging() && DASisLoggable.isLoggable(RdbRASServices.RdbTracer, 17792L);

        if ( debug == true ) {
            RdbRASServices.RdbTracer.entry(16384L, CLASS_NAME, "getBigDecimal");
        }

        try {

            int mapped_cIdx = columnIndex;

            // If the binder was used on the query then we need to get the real index based on what columnIndex is
            if ( (binder_ != null) ) {
            	// Example: if the caller asks for column 2 and the binder maps it to 4, the value
            	// is read from real column 4, while the trace below still shows 2.
            	mapped_cIdx = binder_.getSelectedRealIndex(columnIndex);
            }
            // Now use the mapped_cIdx for your data access needs
            value = myResultSet_.getBigDecimal(mapped_cIdx, scale);

            if ( debug == true ) {
                RdbRASServices.RdbTracer.text(1024L, CLASS_NAME, "getBigDecimal", Integer.toString(columnIndex), String.valueOf(value));
            }
        } catch (SQLException e) {
            RdbStatement.processSQLException(e, "RdbResultSet.getBigDecimal", 12);
        }
        if ( debug == true ) {
            RdbRASServices.RdbTracer.exit(16384L, CLASS_NAME, "getBigDecimal");
        }
        return value;
    }

    public BigDecimal getBigDecimal(String columnName, int scale) throws RdbErrorException, ERdbRetryTransaction, ERdbOperationCancelled {
        BigDecimal value = new BigDecimal(0.0);

        boolean debug = ((IGate) RdbRASServices.RdbTracer).isLogging() && DASisLoggable.isLoggable(RdbRASServices.RdbTracer, 17792L);

        if ( debug == true ) {
            RdbRASServices.RdbTracer.entry(16384L, CLASS_NAME, "getBigDecimal");
        }

        try {
            // Name lookups go straight to JDBC; the binder is not consulted here, unlike the
            // index-based overload.
            value = myResultSet_.getBigDecimal(columnName, scale);

            if ( debug == true ) {
                RdbRASServices.RdbTracer.text(1024L, CLASS_NAME, "getBigDecimal", columnName, String.valueOf(value));
            }
        } catch (SQLException e) {
            RdbStatement.processSQLException(e, "RdbResultSet.getBigDecimal", 11);
        }
        if ( debug == true ) {
            RdbRASServices.RdbTracer.exit(16384L, CLASS_NAME, "getBigDecimal");
        }
        return value;
    }

    public int getInt(int columnIndex) throws RdbErrorException, ERdbRetryTransaction, ERdbOperationCancelled {

        boolean debug = ((IGate) RdbRASServices.RdbTracer).isLogging() && DASisLoggable.isLoggable(RdbRASServices.RdbTracer, 17792L);
        if ( debug == true ) {
            RdbRASServices.RdbTracer.entry(16384L, CLASS_NAME, "getInt");
        }
        // Stays 0 on a handled failure. A SQL NULL also reads as 0 through JDBC getInt, so callers
        // use wasNull to tell them apart.
        int value = 0;

        try {
            int mapped_cIdx = columnIndex;

            // If the binder was used on the query then we need to get the real index based on what columnIndex is
            if ( (binder_ != null) ) {
            	// Same mapping as getBigDecimal: the caller's position becomes the real column
            	// only when a binder is present.
            	mapped_cIdx = binder_.getSelectedRealIndex(columnIndex);
            }
            // Now use the mapped_cIdx for your data access needs
            value = myResultSet_.getInt(mapped_cIdx);

            if ( debug == true ) {
                RdbRASServices.RdbTracer.text(1024L, CLASS_NAME, "getInt", Integer.toString(columnIndex), String.valueOf(value));
            }
        } catch (SQLException e) {
            RdbStatement.processSQLException(e, "RdbResultSet.getInt", 9);
        }
        if ( debug == true ) {
            RdbRASServices.RdbTracer.exit(16384L, CLASS_NAME, "getInt");
        }
        return value;
    }

    public int getInt(String columnName) throws RdbErrorException, ERdbRetryTransaction, ERdbOperationCancelled {
        int value = 0;
      boolean debug = ((IGate) RdbRASServices.RdbTracer).isLogging() && DASisLoggable.isLoggable(RdbRASServices.RdbTracer, 17792L);
      if ( debug == true ) {
		RdbRASServices.RdbTracer.entry(16384L, CLASS_NAME, "getInt");
      }

      try {
        // Like the other name-based getters, this bypasses the binder's index mapping.
        value = myResultSet_.getInt(columnName);
        if ( debug == true ) {
          RdbRASServices.RdbTracer.text(1024L, CLASS_NAME, "getInt", columnName, String.valueOf(value));
        }
      }
      catch (SQLException e) {
      	RdbStatement.processSQLException(e, "RdbResultSet.getInt", 11);
      }
      if ( debug == true ) {
		RdbRASServices.RdbTracer.exit(16384L, CLASS_NAME, "getInt");
      }
      return value;
    }

    public ResultSetMetaData getMetaData() throws RdbErrorException, ERdbRetryTransaction, ERdbOperationCancelled {

        // Stays null if the handler returns after a failure.
        ResultSetMetaData value = null;

        boolean debug = ((IGate) RdbRASServices.RdbTracer).isLogging() && DASisLoggable.isLoggable(RdbRASServices.RdbTracer, 16768L);

        if ( debug == true ) {
          RdbRASServices.RdbTracer.entry(16384L, CLASS_NAME, "getMetaData");
        }
        try {
	        value = myResultSet_.getMetaData();
	    } catch (SQLException e) {
           RdbStatement.processSQLException(e, "RdbResultSet.findColumn", 5);
        }

        if ( debug == true ) {
          RdbRASServices.RdbTracer.exit(16384L, CLASS_NAME, "getMetaData");
        }
        return value;
    }

    public Object getObject(int columnIndex) throws RdbErrorException, ERdbRetryTransaction, ERdbOperationCancelled {

        // Null both for a SQL NULL column and for a failure the handler lets pass.
        Object value = null;

        boolean debug = ((IGate) RdbRASServices.RdbTracer).isLogging() && DASisLoggable.isLoggable(RdbRASServices.RdbTracer, 17792L);
        if ( debug == true ) {
            RdbRASServices.RdbTracer.entry(16384L, CLASS_NAME, "getObject");
        }
        try {
            	int mapped_cIdx = columnIndex;
        	// If the binder was used on the query then we need to get the real index based on what columnIndex is
        		if ( (binder_ != null) ) {
        			// The traced index below is the caller's position, not the mapped one.
        			mapped_cIdx = binder_.getSelectedRealIndex(columnIndex);
        	 	}
            // Now use the mapped_cIdx for your data access needs
            	value = myResultSet_.getObject(mapped_cIdx);

            if ( debug == true ) {
                RdbRASServices.RdbTracer.text(1024L, CLASS_NAME, "getObject", Integer.toString(columnIndex), value);
            }                    	
        } catch (SQLException e) {
             RdbStatement.processSQLException(e, "RdbResultSet.getObject", 6);
        }
        if ( debug == true ) {
            RdbRASServices.RdbTracer.exit(16384L, CLASS_NAME, "getObject");
        }
        return value;
    }

    public Object getObject(String columnName) throws RdbErrorException, ERdbRetryTransaction, ERdbOperationCancelled {
        // Null for a SQL NULL column or a handled failure.
        Object value = null;

        boolean debug = ((IGate) RdbRASServices.RdbTracer).isLogging() && DASisLoggable.isLoggable(RdbRASServices.RdbTracer, 17792L);
        if ( debug == true ) {
            RdbRASServices.RdbTracer.entry(16384L, CLASS_NAME, "getObject");
        }

	    try {
		    value = myResultSet_.getObject(columnName);

            if ( debug == true ) {
                RdbRASServices.RdbTracer.text(1024L, CLASS_NAME, "getObject", columnName, value);
            }
        } catch (SQLException e) {
         RdbStatement.processSQLException(e, "RdbResultSet.getObject", 7);
        }
        if ( debug == true ) {
        RdbRASServices.RdbTracer.exit(16384L, CLASS_NAME, "getObject");
        }
        return value;
    }

    /**
     * Builds an object id from a reference column group that the binder locates. A null reference
     * yields a null return without any further reads.
     */
    public RdbObjectID getObjectID(int columnIndex) throws RdbErrorException, ERdbRetryTransaction, ERdbOperationCancelled {

        RdbDuid duid = null;
        RdbObjectID obj_id = null;

        boolean debug = ((IGate) RdbRASServices.RdbTracer).isLogging() && DASisLoggable.isLoggable(RdbRASServices.RdbTracer, 17792L);
        if ( debug == true ) {
            RdbRASServices.RdbTracer.entry(16384L, CLASS_NAME, "getObjectID");
        }

        // The duid is read first under a placeholder class name only to test whether the reference
        // is null; this read sits outside the try block.
        if (!RdbSchema.nullRdbDuid(RdbSchema.getRdbDuidValue(myResultSet_,binder_.getSelectedRealIndex(columnIndex), "NOT A PERSISTENT CLASS" ))) {

            try {
         	     // The class id is stored two columns after the duid's first column. Example: a
         	     // duid starting at real column 5 takes its class id from column 7.
         	     int classId = myResultSet_.getInt(binder_.getSelectedRealIndex(columnIndex) + 2);
            	 // The duid is read again, now under the class name the database's class mapper
            	 // gives for the stored id, so the id reflects the row's actual class.
            	 duid = RdbSchema.getRdbDuidValue(myResultSet_, binder_.getSelectedRealIndex(columnIndex), binder_.getDB().classMapper_.getClassName(classId));
 	             // Uses the binder's database, the same one whose class mapper resolved the name.
 	             obj_id = new RdbObjectID(binder_.getDB(),duid);
           } catch (SQLException e) {
               RdbStatement.processSQLException(e, "RdbResultSet.getInt", 13);
          }
        }
        if ( debug == true ) {
            // Only the caller's index is traced; the resulting id is not.
            RdbRASServices.RdbTracer.text(1024L, CLASS_NAME, "getObjectID", Integer.toString(columnIndex));
        }
        if ( debug == true ) {
            RdbRASServices.RdbTracer.exit(16384L, CLASS_NAME, "getObjectID");
        }
        return obj_id;
    }

    /**
     * Same two-step read as the index overload, but the binder locates the columns from the
     * attribute and class names. The class id stored in the row, not className, decides the class
     * the duid is read under.
     */
    public RdbObjectID getObjectID(String attributeName, String className) throws RdbErrorException, ERdbRetryTransaction, ERdbOperationCancelled {

        RdbDuid duid = null;
        RdbObjectID obj_id = null;

        boolean debug = ((IGate) RdbRASServices.RdbTracer).isLogging() && DASisLoggable.isLoggable(RdbRASServices.RdbTracer, 17792L);
        if ( debug == true ) {
            RdbRASServices.RdbTracer.entry(16384L, CLASS_NAME, "getObjectID");
        }

        if (!RdbSchema.nullRdbDuid(RdbSchema.getRdbDuidValue(myResultSet_,binder_.getSelectedRealIndex(attributeName, className), "NOT A PERSISTENT CLASS" ))) {

            try {
         	     // Two columns past the located duid start, as in the index overload.
         	     int classId = myResultSet_.getInt(binder_.getSelectedRealIndex(attributeName, className) + 2);
            	 duid = RdbSchema.getRdbDuidValue(myResultSet_, binder_.getSelectedRealIndex(attributeName, className), binder_.getDB().classMapper_.getClassName(classId));
 	             obj_id = new RdbObjectID(binder_.getDB(),duid);
           } catch (SQLException e) {
               RdbStatement.processSQLException(e, "RdbResultSet.getInt", 13);
          }
        }
        if ( debug == true ) {
            RdbRASServices.RdbTracer.text(1024L, CLASS_NAME, "getObjectID",
            	String.valueOf(attributeName),
            	String.valueOf(className));
        }
        if ( debug == true ) {
            RdbRASServices.RdbTracer.exit(16384L, CLASS_NAME, "getObjectID");
        }
        return obj_id;
    }
    
    /**
     * Unlike getObjectID, this skips the null test and the stored class id. The duid is read under
     * the class name the binder recorded for this position, and no SQLException is caught here.
     */
    public RdbObjectID getRDBObjectID(int columnIndex) throws RdbErrorException, ERdbRetryTransaction, ERdbOperationCancelled {

        RdbDuid duid = null;
        RdbObjectID obj_id = null;

        boolean debug = ((IGate) RdbRASServices.RdbTracer).isLogging() && DASisLoggable.isLoggable(RdbRASServices.RdbTracer, 17792L);
        if ( debug == true ) {
            RdbRASServices.RdbTracer.entry(16384L, CLASS_NAME, "getRDBObjectID");
        }
		duid = RdbSchema.getRdbDuidValue(myResultSet_,binder_.getSelectedRealIndex(columnIndex), binder_.getSelectedClassName(columnIndex));
		// No null check is made on the duid before the id is built.
		obj_id = new RdbObjectID(binder_.getDB(), duid);

         if ( debug == true ) {
            RdbRASServices.RdbTracer.text(1024L, CLASS_NAME, "getRDBObjectID", Integer.toString(columnIndex));
        }
        if ( debug == true ) {
            RdbRASServices.RdbTracer.exit(16384L, CLASS_NAME, "getRDBObjectID");
        }
        return obj_id;
    }

    /**
     * Reads the column's raw bytes at the binder's real index. It hands them to
     * RdbSchema.deserializeObject with the attribute and class names the binder recorded for that
     * position.
     */
    public Object getSerializable(int columnIndex) throws RdbErrorException, ERdbRetryTransaction, ERdbOperationCancelled {

        Object value = null;
        boolean debug = ((IGate) RdbRASServices.RdbTracer).isLogging() && DASisLoggable.isLoggable(RdbRASServices.RdbTracer, 17792L);
        if ( debug == true ) {
            RdbRASServices.RdbTracer.entry(16384L, CLASS_NAME, "getSerializable");
        }
	    try {
            value = RdbSchema.deserializeObject(myResultSet_.getBytes(binder_.getSelectedRealIndex(columnIndex)),
            	binder_.getSelectedAttributeName(columnIndex), binder_.getSelectedClassName(columnIndex));

        } catch (SQLException e) {
			// On a handled failure the method returns null.
			RdbStatement.processSQLException(e, "RdbResultSet.getSerializable", 14);
        }
        if ( debug == true ) {
            RdbRASServices.RdbTracer.text(1024L, CLASS_NAME, "getSerializable", Integer.toString(columnIndex));
        }
        if ( debug == true ) {
            RdbRASServices.RdbTracer.exit(16384L, CLASS_NAME, "getSerializable");
        }

        return value;
    }

	/**
	 * Name-based variant: the binder locates the column, and the caller's attribute and class
	 * names pass straight through to deserialization.
	 */
	public Object getSerializable(String attributeName, String className) throws RdbErrorException, ERdbRetryTransaction, ERdbOperationCancelled {

        Object value = null;
        boolean debug = ((IGate) RdbRASServices.RdbTracer).isLogging() && DASisLoggable.isLoggable(RdbRASServices.RdbTracer, 17792L);
        if ( debug == true ) {
            RdbRASServices.RdbTracer.entry(16384L, CLASS_NAME, "getSerializable");
        }
	    try {
			// The same attribute and class names serve both to find the column and to deserialize
			// it.
			value = RdbSchema.deserializeObject(myResultSet_.getBytes(binder_.getSelectedRealIndex(attributeName, className)), attributeName, className);

        } catch (SQLException e) {
			RdbStatement.processSQLException(e, "RdbResultSet.getSerializable", 16);
        }
        if ( debug == true ) {
             RdbRASServices.RdbTracer.text(1024L, CLASS_NAME, "getSerializable", String.valueOf(attributeName), String.valueOf(className));
        }
        if ( debug == true ) {
            RdbRASServices.RdbTracer.exit(16384L, CLASS_NAME, "getSerializable");
        }

        return value;
    }
    
    public SQLWarning getWarnings() throws RdbErrorException, ERdbRetryTransaction, ERdbOperationCancelled {
        // Null when JDBC reports no warnings, or when a failure is handled.
        SQLWarning value = null;

        boolean debug =
            ((IGate) RdbRASServices.RdbTracer).isLogging() && DASisLoggable.isLoggable(RdbRASServices.RdbTracer, 16768L);

        if ( debug == true ) {
            RdbRASServices.RdbTracer.entry(16384L, CLASS_NAME, "getWarnings");
        }
        try {
            value = myResultSet_.getWarnings();
            
        } catch (SQLException e) {
            RdbStatement.processSQLException(e, "RdbResultSet.getWarnings", 2);
        }

        if ( debug == true ) {
          RdbRASServices.RdbTracer.exit(16384L, CLASS_NAME, "getWarnings");
        }
        return value;
    }

    /**
     * Package-private. rs must be non-null because every method dereferences it, while ab may be
     * null, as the binder field allows.
     */
    RdbResultSet(ResultSet rs, RdbAttributeBinder ab) {
        boolean debug = ((IGate) RdbRASServices.RdbTracer).isLogging() && DASisLoggable.isLoggable(RdbRASServices.RdbTracer, 19840L);

        if ( debug == true ) {
          RdbRASServices.RdbTracer.entry(2048L, CLASS_NAME, "RdbResultSet");
        }

        myResultSet_ = rs;
        binder_ = ab;
    }

    public boolean next() throws RdbErrorException, ERdbRetryTransaction, ERdbOperationCancelled {
        // False on a handled failure, so a caller's read loop ends as though the rows ran out.
        boolean nextResults = false;

        boolean debug = ((IGate) RdbRASServices.RdbTracer).isLogging() && DASisLoggable.isLoggable(RdbRASServices.RdbTracer, 16768L);

        if ( debug == true ) {
            RdbRASServices.RdbTracer.entry(16384L, CLASS_NAME, "next");
        }

        try {
            // A JDBC cursor starts before the first row, so this must be called before the first
            // read.
            nextResults = myResultSet_.next();
        }
        catch (SQLException e) {
          RdbStatement.processSQLException(e, "RdbResultSet.next", 8);
        }
        if ( debug == true ) {
            RdbRASServices.RdbTracer.exit(16384L, CLASS_NAME, "next");
        }
        return nextResults;
    }
    
    public boolean wasNull() throws RdbErrorException, ERdbRetryTransaction, ERdbOperationCancelled {
        // JDBC wasNull refers to the most recent column read, so call it right after the getter
        // whose value it should judge.
        boolean wasNull = false;

        boolean debug = ((IGate) RdbRASServices.RdbTracer).isLogging() && DASisLoggable.isLoggable(RdbRASServices.RdbTracer, 16768L);

        if ( debug == true ) {
            RdbRASServices.RdbTracer.entry(16384L, CLASS_NAME, "wasNull");
        }

        try {
            // Reflects the last getter call made through this wrapper, since every getter
            // delegates to the same result set.
            wasNull = myResultSet_.wasNull();
        }
        catch (SQLException e) {
          RdbStatement.processSQLException(e, "RdbResultSet.next", 8);
        }
        if ( debug == true ) {
            RdbRASServices.RdbTracer.exit(16384L, CLASS_NAME, "wasNull");
        }
        return wasNull;
    }    

    private static final String COPYRIGHT =
          "Licensed Materials - Property of Acme Software\n" +
          "(C)Copyright by Acme Software, an Acme Holdings Company 1999.\n" +
          "All Rights Reserved.\n" +
          "US Government Users Restricted Rights - Use, duplication \n" +
          "or disclosure restricted by GSA ADP Schedule Contract " +
          "with Acme Holdings.";
}
