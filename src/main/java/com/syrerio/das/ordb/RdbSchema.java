package com.syrerio.das.ordb;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OptionalDataException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Stack;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 *
 * This class provides core functions for persistent object mapping processing.
 *
 */

public class RdbSchema implements IRdbConstants, IRdbQueryParser {

    /**
     * COPYRIGHT String.
     */
    private static final String COPYRIGHT = "Licensed Materials - Property of Example Corp\n" + "(C)Copyright by Example Corp 1999.\n" + "All Rights Reserved.\n"
            + "US Government Users Restricted Rights - Use, duplication \n" + "or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

    // ///////////////////////////////////TYPE DEFINITIONS ///////////////////////////////////

    /**
     * Defines an attribute of type BOOLEAN
     */
    static final int BOOLEAN = 1;

    /**
     * Defines an attribute of type BYTE
     */
    static final int BYTE = 2;

    /**
     * Defines an attribute of type BYTE_ARRAY
     */
    static final int BYTE_ARRAY = 3;

    /**
     * Defines an attribute of type FLOAT
     */
    static final int FLOAT = 5;

    /**
     * Defines an attribute of type INT
     */
    static final int INT = 6;

    /**
     * Defines an attribute of type JAVA_SQL_TIMESTAMP
     */
    static final int JAVA_SQL_TIMESTAMP = 10;

    /**
     * Defines an attribute of type RDB_PERSISTENT_OBJECT_REFERENCE
     */
    static final int RDB_PERSISTENT_OBJECT_REFERENCE = 13;

    /**
     * Defines an attribute of type SHORT
     */
    static final int SHORT = 14;

    /**
     * Defines an attribute of type STRING
     */
    static final int STRING = 15;

    /**
     * Defines an attribute of type RDB_PRIMARY_KEY
     */
    static final int RDB_PRIMARY_KEY = 17;

    /**
     * Defines an attribute of type RDB_INTERNAL_TIMESTAMP
     */
    static final int RDB_INTERNAL_TIMESTAMP = 18;

    /**
     * Defines an attribute of type DEPENDENT_OWNER
     */
    static final int DEPENDENT_OWNER = 19;

    /**
     * Defines an attribute of type DEPENDENT_OWNER2
     */
    static final int DEPENDENT_OWNER2 = 20;

    /**
     * Defines an attribute of type SERIALIZABLE_OBJECT
     */
    static final int SERIALIZABLE_OBJECT = 21;

    // ///////////////////////////////////////DEFINITIONS ///////////////////////////
    /**
     * Defines the name of the primary key attribute
     */
    static final String RDBOBJECTID_ATTRIBUTE_NAME = "rdbObjectID_";

    /**
     * Defines the name of the primary key column
     */
    static final String RDBOBJECTID_COLUMN_NAME = "RDB_UID";

    /**
     * Defines the name of the second part of the primary key attribute
     */
    static final String RDBOBJECTID_ATTRIBUTE_NAME2 = "rdbObjectID2_";
    /**
     * Defines the name of the second part of the primary key column
     */
    static final String RDBOBJECTID_COLUMN_NAME2 = "RDB_UID2";
    /**
     * Defines the name of the internal timestamp attribute
     */
    static final String RDBTIMESTAMP_ATTRIBUTE_NAME = "rdbTimestamp_";

    /**
     * Defines the name of the internal timestamp column
     */
    static final String RDBTIMESTAMP_COLUMN_NAME = "RDB_TIMESTAMP";

    /**
     * Defines the name of the dependent owner column 1
     */
    static final String RDB_DEPENDENT_OWNER_COLUMN_NAME = "RDB_OWNER1";

    /**
     * Defines the name of the dependent owner column 2
     */
    static final String RDB_DEPENDENT_OWNER_COLUMN_NAME2 = "RDB_OWNER2";

    /**
     * Defines the base name of internal dynamic columns, prefix to RDB_UID columns
     */
    static final String RDB_CLASS_COLUMN_BASE = "RDBC_";

    /**
     * Defines the initial vector size for storage containers
     */
    static final int INIT_VECTOR_SIZE = 50;

    /**
     * Defines vector growth factor
     */
    static final int INCREMENT_VECTOR_SIZE = 2;

    /**
     * Defines IRdbPersistable interface name
     */
    private static final String RDBPERSISTABLE_INTERFACE = "com.syrerio.das.ordb.IRdbPersistable";

    /**
     * Defines name of the RdbDatabase class
     */
    private static final String DATABASE_CLASS = "com.syrerio.das.ordb.RdbDatabase";

    /**
     * Defines the name of the schema registration method
     */
    private static final String REGISTER_METHOD = "registerSchema";

    // ////////////////////////////////PRIVATE INSTANCE VARIABLES //////////////////////////////////

    private Hashtable fieldToColumn_ = new Hashtable();

    /**
     * Set by buildInheritanceMap on the topmost mapped class of a hierarchy. Only root schemas
     * receive the internal object id and timestamp columns.
     */
    private boolean root_ = false;

    /**
     * Mapped database
     */
    protected RdbDatabase db_ = null;

    /**
     * Name of table to which this class is mapped.
     */
    protected String tableName_;

    /**
     * Full class name to which this schema instance is mapped
     */
    protected String className_;

    /**
     * Number of columns to be created from non-internal mapping for this class
     */
    protected int numberOfColumns_ = 0;

    /**
     * Number of internal columns (used to support mapping facilities).
     */
    protected int numberOfInternalColumns_ = 0;

    /**
     * Temporary attribute storage
     */
    protected Hashtable attributes_ = null;

    /**
     * Storage for container of internal attributes
     */
    protected Hashtable internalAttributes_ = null;

    // ================================================================
    // Variables and Methods for handling Primary Key Definition
    // ================================================================
    private String primary_key_name_ = null;

    /**
     * Set only when an attribute is added with the primary key flag, normally RDB_UID on a root.
     * It stays null on other schemas and is used only in the RDB112 message.
     */
    private String primary_key_column_name_ = null;

    /**
     * Array of attributes for this schema, constructed from temporary container attributes_ and internalAttributes_
     */
    protected RdbAttribute[] attributeArray_ = null;

    /**
     * Class object used for introspection.
     */
    protected Class class_ = null;

    /**
     * Total number of user attributes and columns
     */
    protected int totalNumberOfColumns_ = 0;

    /**
     * Index into 'attributeArray_' corresponding to the primary key
     */
    protected int primaryKeyIndex_;

    /**
     * Index into 'attributeArray_' corresponding to the timestamp
     */
    protected int timestampIndex_;

    /**
     * Prepared statement for inserting a row in the mapped table for the class.
     */
    private String insertStatement_ = null;

    /**
     * Prepared statement for updating a row in the mapped table for the class.
     */
    private String updateStatement_ = null;

    /**
     * Prepared statement for retrieving a row by primary key from the mapped table for the class.
     */
    private String retrieveStatement_ = null;

    /**
     * Prepared statement for retrieving a row by rdb object id from the mapped table for the class.
     */
    private String rdbRetrieveStatement_ = null;

    /**
     * 
     * SQL statement used to create the database table: Used by createTables
     * 
     */
    private String createStatement_ = null;

    /**
     * Prepared statement for updating a row timestamp in the mapped table for the class.
     */
    private String updateTimestampStatement_ = null;

    /**
     * Prepared statement for retrieving a row from the "master_relation" table for the class.
     */
    private String getToAssociationClassesStatement_ = null;

    /**
     * Prepared statement for retrieving a row from the "master_relation" table for the class.
     */
    private String getFromAssociationClassesStatement_ = null;

    /**
     * Flag -- if true causes mapping operations for this schema.
     */
    private boolean generateMapping_ = false;

    /**
     * This field references the unique integer that represents this class.
     */
    protected int classID_ = 0;

    /**
     * This stores the indexes defined for this schema instance.
     */
    protected Vector indexVector_ = null;

    /**
     * allIndexVectors_
     * 
     * This vector contains pointers to all indexes defined for a particular class and its supers in the hierarchy.
     */
    protected Vector allIndexVectors_ = new Vector();

    /**
     * This stores the unique indexes defined for this schema instance.
     */
    protected Vector uniqueIndexVector_ = null;

    /**
     * allUniqueIndexVectors_
     * 
     * This vector contains pointers to all unique indexes defined for a particular class and its supers in the hierarchy.
     */
    protected Vector allUniqueIndexVectors_ = new Vector();

    /**
     * This stores the index statements defined for this schema instance.
     */
    protected Vector indexStatements_ = null;

    /**
     * allCompositePrimaryKeys_
     * 
     * This vector contains pointers to all primary key definitions for a particular class and its supers in the hierarchy. This vector should only contain one pointer, one primary key
     * definition per class. If there is more than one, it is cause for an exception to be thrown.
     */
    protected Vector allCompositePrimaryKeys_ = new Vector();

    /**
     * This stores the foreign keys defined for this schema instance.
     */
    protected Vector foreignKeys_ = null;

    /**
     * This stores the foreign key statements defined for this schema instance.
     */
    protected Vector foreignKeyStatements_ = null;

    /**
     * allForeignKeys_
     * 
     * This vector contains pointers to all foreign keys defined for a particular class and its supers in the hierarchy.
     */
    protected Vector allForeignKeys_ = new Vector();

    /**
     * This stores the unique constraints defined for this schema instance.
     */
    protected Vector uniqueConstraintVector_ = null;

    /**
     * allUniqueConstraints_
     * 
     * This vector contains pointers to all unique constraints defined for a particular class and its supers in the hierarchy.
     */
    protected Vector allUniqueConstraints_ = new Vector();

    /**
     * This stores the unique constraint statements defined for this schema instance.
     */
    protected Vector uniqueConstraintsStatements_ = null;

    /**
     * This stores the composite primary key created for this schema instance.
     */
    protected RdbCompositePrimaryKey compositePrimaryKey_ = null;

    /**
     * 
     * Flag to indicate whether the user has defined the primary key or not
     */
    protected boolean userDefinedPrimaryKey_ = false;

    /**
     * 
     * Flag to indicate whether the user has defined the rdbobjectID_ as part of the primary key or not
     */
    protected boolean userDefinedRdbObjectID_ = false;

    /**
     * delete PreparedStatement
     */
    private String deleteStatement_ = null;

    /**
     * rdbdelete PreparedStatement
     */
    private String rdbDeleteStatement_ = null;

    /**
     * Lets commitMapping add the object id index to this schema once, even though every subclass
     * commit visits it.
     */
    private boolean userDefinedPrimaryKeyAlreadyProcessed_ = false;

    // ================================================================
    // Variables and Methods for handling Dependent Objects both during
    // mapping construction and for run-time queries and updates/inserts.
    // ================================================================

    private boolean iAmADependentObject_ = false;

    /**
     * This object stores information on the dependents of this class
     */
    RdbDependentObjectManager dependents_ = null;

    /**
     * The owner schema given to addDependentOwnerReference. It is null for a schema that is not a
     * dependent, which ends buildParentTree's walk.
     */
    private RdbSchema dependentObjectParentSchema_ = null;

    // ==========================================================================================
    // Variables and Methods for handling inheritance and processing
    // inheritance
    /**
     * parentTree_ -- contains vector of schema pointers to all the parent classes of this class class.
     * 
     * Note this vector is only built if this class is dependent on other classes
     */
    private Vector parentTree_ = null;

    private boolean cycleCheck_ = false;

    /**
     * Qualifier name (i.e. owner prefix on name).
     */
    private String qualifierName_ = null;

    /**
     * 
     * The constructor for RdbSchema represents the "Schema" specification required by the APIs for defining/using persistent objects. that can be stored by the API.
     * 
     * @param db
     *            - mapped RdbDatabase object
     * @param className
     *            - fully-qualified java class to which this schema is mapped
     * @param tableName
     *            - name of associated table for class
     * 
     */
    public RdbSchema(RdbDatabase db, String className, String tableName) throws RdbErrorException {

        // A null table name is treated as empty. The 18-character limit applies to the name as
        // passed, before the getTableQualifier prefix is added, and the stored name is
        // upper-cased.
        if (tableName == null)
            tableName = "";
        // Debug
        if (RdbDebugio.getDebug())
            System.out.println("NEW SCHEMA created for: " + className);
        db_ = db;
        if (tableName.length() > RdbTableGenerator.RDB_MAX_TABLENAME_LEN) {
            throw new RdbErrorException("RDB148 Table name exceeds maximum length of 18 for class: " + className, "RdbSchema.RdbSchema", 78);
        }
        tableName_ = tableName.toUpperCase();
        // tableToClass_ is keyed by this qualified, upper-cased name, and classToTable_ stores it.
        tableName_ = db_.getTableQualifier() + tableName_;
        className_ = className;
        if (tableName != "") {
            // Within one database, a table maps to one class and a class to one table. Either
            // clash throws before the schema is added to the database.
            String tableClash = (String) db_.tableToClass_.get(tableName_);
            if (tableClash != null) {
                throw new RdbErrorException("RDB157 Table Name already exists in Database. Table Name: " + tableName + "  Class Name: " + tableClash, "RdbSchema.RdbSchema", 99);
            }
            db_.tableToClass_.put(tableName_, className_);

            String clash = (String) db_.classToTable_.get(className);
            if (clash != null) {
                throw new RdbErrorException("RDB106 RdbSchema already exists for: " + className_, "RdbSchema.RdbSchema", 33);
            } else {
                db_.classToTable_.put(className, tableName_);
            }
        }

        // attributes_ exists from construction, so the user-column code never null-checks it.
        // internalAttributes_ is created only when the first internal attribute is added.
        attributes_ = new Hashtable();

        try {
            class_ = Class.forName(className_);
            // The schema is registered with the database only after the class has loaded, so an
            // unknown class leaves no schema behind.
            db.addSchema(this);
        } catch (ClassNotFoundException cnfe) {
            throw new RdbErrorException("RDB104 Class not found: " + className_, "RdbSchema.RdbSchema", 14);
        }
    }

    /**
     * addAggregate
     * 
     * This method is used to specify that a java.util.Vector container of RDB persisted objects of type className is part of an aggregation. The parameter className specifies the class of
     * which the Vector contains instances.
     * 
     * @param className
     *            is a String representation of the class name... e.g.: className = "com.syrerio.das.db.RdbData"
     * @param attributeName
     *            is a String representation of the attribute name corresponding to the Vector... e.g.: attributeName="ItsData"
     * @return - void
     * 
     */
    public void addAggregate(String attributeName, String className) throws RdbErrorException {
        // getDeclaredField finds only fields the mapped class declares itself, not inherited ones.
        // The field's type must be exactly java.util.Vector; a subclass of Vector or any other
        // collection type throws RDB153.
        String collectionType;
        try {
            Class schemaClass = Class.forName(className_);
            Field field = schemaClass.getDeclaredField(attributeName);
            field.setAccessible(true);
            collectionType = field.getType().getName();
            if (!collectionType.equals("java.util.Vector")) {
                throw new RdbErrorException("RDB153 Collection not supported: " + collectionType + " on class: " + className_, "RdbSchema.addAggregate", 102);
            }
        } catch (ClassNotFoundException cnfe) {
            throw new RdbErrorException("RDB104 Class not found: " + className_, "RdbSchema.addAggregate", 100);
        } catch (NoSuchFieldException nsfe) {
            throw new RdbErrorException("RDB100 Attribute not defined: " + attributeName + " on class: " + className_, "RdbSchema.addAggregate", 101);
        }

        // Validation comes first, so nothing is recorded when it fails.
        addDependentObject(attributeName, className);
    }

    /**
     * addAttribute
     * 
     * Add an attribute to the class mapping definition/specification
     * 
     * @param attributeName
     *            - attribute name
     * @attributeType - mapping type of the attribute
     */
    private int addAttribute(String attributeName, String columnName, int attributeType, boolean primaryKey, boolean internal, int length) throws RdbErrorException {

        // The 18-character limit is checked on the name as given and applies only on this path.
        // The overload below, called directly for dynamic and dependent-owner columns, neither
        // checks length nor upper-cases.
        if (columnName.length() > RdbTableGenerator.RDB_MAX_COLUMN_NAME_LEN) {
            throw new RdbErrorException("RDB149 Column name exceeds maximum length of 18 for class: " + className_, "RdbSchema.RdbSchema", 79);
        }

        return addAttribute(attributeName, columnName.toUpperCase(), attributeType, primaryKey, internal, length, false, true);
    }

    /**
     * 
     * The addAttribute operation allows a user to describe attributes of a persistent object that are required for the representation of a persisted object in the RELATIONAL database.
     * 
     * @param attributeName
     *            - a String representation of the name of the attribute being described for the object
     * @param columnName
     *            - the object's attribute name will be mapped to the String name specified in the columnName parameter
     * @param attributeType
     *            - this parameter may be any of the attribute types defined in the attribute definitions section of this Schema class
     * @param primaryKey
     *            - if the primaryKey flag is set to "true", this attribute will be a part of the primary key of the table this class represents
     * @param internal
     *            - if this flag is set to "true" then the attribute is internal use only
     * @param length
     *            - optional parameter if an attribute type that requires a length is specified
     * @param subAttribute
     *            - if this flag is set to "true" then the attribute is a sub-attribute (i.e. part of a composite attribute)
     * @param reference
     *            - reference flag passed on to the attribute
     * @return - index of the attribute within its container
     */

    private int addAttribute(String attributeName, String columnName, int attributeType, boolean primaryKey, boolean internal, int length, boolean subAttribute, boolean reference)
            throws RdbErrorException {
        // The returned index is the attribute's position in its own container, internal or user,
        // assigned in call order from 0. commitMapping adds the schema's offset to it.
        int myAttributeNumber = -1;
        if (RdbDebugio.getDebug())
            System.out.println("Calling addAttribute: " + attributeName + " for Class: " + className_);

        // Only one attribute per schema may carry the primary key flag; a second one throws
        // RDB105.
        if (primaryKey) {
            if (primary_key_name_ != null) {
                throw new RdbErrorException("RDB105 Logic error. ", "RdbSchema.addAttribute", 34);
            }
            primary_key_name_ = attributeName;
            primary_key_column_name_ = columnName;
        }

        // Duplicates are detected by attribute name across both containers. The containers
        // themselves are keyed by column name.
        String fieldToColumnName = (String) fieldToColumn_.get(attributeName);
        if (fieldToColumnName != null) {
            throw new RdbErrorException("RDB126 Duplicate attribute definition for: " + attributeName + ", column: " + columnName + ", on class: " + className_,
                    "RdbSchema.addAttribute", 35);
        }
        fieldToColumn_.put(attributeName, columnName);

        if (internal) {
            if (internalAttributes_ == null) {
                internalAttributes_ = new Hashtable();
            }
            // The count is read for the new attribute's index before it is incremented, so the
            // first internal attribute gets 0 and the second gets 1.
            internalAttributes_.put(columnName, new RdbAttribute(className_, className_, attributeName, columnName, attributeType, numberOfInternalColumns_, primaryKey, class_, internal, length,
                    subAttribute, reference));
            myAttributeNumber = numberOfInternalColumns_++;
        } else {
            attributes_.put(columnName, new RdbAttribute(className_, className_, attributeName, columnName, attributeType, numberOfColumns_, primaryKey, class_, internal, length, subAttribute,
                    reference));
            myAttributeNumber = numberOfColumns_++;
        }

        return myAttributeNumber;
    }

    /**
     * 
     * This operation allows a user to describe attributes of a persistent object that are required for the representation of a persisted object in the RELATIONAL database.
     * 
     * @param attributeName
     *            - a String representation of the name of the attribute being described for the object
     * @param columnName
     *            - the object's attribute name will be mapped to the String name specified in the columnName parameter
     * 
     */

    public void addBoolean(String attributeName, String columnName) throws RdbErrorException {

        addAttribute(attributeName, columnName, BOOLEAN, false, false, 0);
    }

    /**
     * 
     * This operation allows a user to describe attributes of a persistent object that are required for the representation of a persisted object in the RELATIONAL database.
     * 
     * @param attributeName
     *            - a String representation of the name of the attribute being described for the object
     * @param columnName
     *            - the object's attribute name will be mapped to the String name specified in the columnName parameter
     * 
     */
    public void addByte(String attributeName, String columnName) throws RdbErrorException {

        addAttribute(attributeName, columnName, BYTE, false, false, 0);
    }

    /**
     * 
     * This operation allows a user to describe attributes of a persistent object that are required for the representation of a persisted object in the RELATIONAL database.
     * 
     * @param attributeName
     *            - a String representation of the name of the attribute being described for the object
     * @param columnName
     *            - the object's attribute name will be mapped to the String name specified in the columnName parameter
     * 
     */
    public void addByteArray(String attributeName, String columnName, int length) throws RdbErrorException {

        addAttribute(attributeName, columnName, BYTE_ARRAY, false, false, length);
    }

    /**
     * addDependentObject
     * 
     * This method is used to define Vector containers as part of an aggregation. The parameter attributeName is a String representation of the attribute name corresponding to the Vector container.
     * 
     * @param className
     *            is a String representation of the class name... e.g.: className = "com.syrerio.das.db.RdbData"
     * @param attributeName
     *            is a String representation of the attribute name corresponding to the Vector... e.g.: attributeName="ItsData"
     * @return - void
     * 
     */
    private void addDependentObject(String attributeName, String className) throws RdbErrorException {
        if (dependents_ == null) {
            dependents_ = new RdbDependentObjectManager(this, db_);
        }
        db_.getSchema(className);
        dependents_.putDependentObject(new RdbDependentObject(attributeName, className, class_));
    }

    /**
     * 
     * Add a dependent owner ID reference - for dependent objects only
     */
    protected void addDependentOwnerReference(RdbSchema dependentSchema) throws RdbErrorException {

        // A dependent table gets two owner columns holding its owner's two-part object id.
        // RDB_OWNER1 holds the global counter, and RDB_OWNER2, a sub-attribute, holds the local
        // counter. Attribute and column names are the same, so queryDependents can filter on them
        // by name.
        addAttribute(RDB_DEPENDENT_OWNER_COLUMN_NAME, RDB_DEPENDENT_OWNER_COLUMN_NAME, DEPENDENT_OWNER, false, false, 0, false, false);
        addIndex(RDB_DEPENDENT_OWNER_COLUMN_NAME);
        addAttribute(RDB_DEPENDENT_OWNER_COLUMN_NAME2, RDB_DEPENDENT_OWNER_COLUMN_NAME2, DEPENDENT_OWNER2, false, false, 0, true, false);
        // In this composite index, RDB_OWNER2 comes first, then RDB_OWNER1.
        addIndex(new String[] { RDB_DEPENDENT_OWNER_COLUMN_NAME2, RDB_DEPENDENT_OWNER_COLUMN_NAME });
        // getDependentParentSchema returns this owner schema, which lets buildParentTree walk from
        // a dependent up to its top owner.
        dependentObjectParentSchema_ = dependentSchema;
    }

    /**
     * 
     * This operation allows a user to describe attributes of a persistent object that are required for the representation of a persisted object in the RELATIONAL database.
     * 
     * @param attributeName
     *            - a String representation of the name of the attribute being described for the object
     * @param columnName
     *            - the object's attribute name will be mapped to the String name specified in the columnName parameter
     * 
     */
    public void addFloat(String attributeName, String columnName) throws RdbErrorException {

        addAttribute(attributeName, columnName, FLOAT, false, false, 0);
    }

    /**
     * 
     * This is a convenience method to define a foreign key constraint on a column.
     * 
     * This statement should be used in the registration method of the first class in an inheritance hierarchy. It should not be invoked in registration methods of sub-types (children).
     * 
     * @param columnName
     *            - Name of the column that holds the foreign key
     * @param tableName
     *            - Name of the table that contains the column to which the foreign key will reference
     * @param refcol
     *            - Name of the column to which the foreign key will reference
     * @param deleteCascade
     *            - Boolean indicating whether or not cascade delete should be supported
     * 
     */
    public void addForeignKey(String columnName, String tableName, String refcol, boolean deleteCascade) {

        // Foreign keys are only recorded here. commitMapping gathers them across the hierarchy,
        // and createTables executes them in a second transaction after all tables of the call
        // exist.
        if (foreignKeys_ == null) {
            foreignKeys_ = new Vector();
        }
        if (foreignKeys_ != null) {
            String[] column_array = new String[] { columnName };
            String[] reference_colarray = new String[] { refcol };
            RdbForeignKey newFK = new RdbForeignKey(column_array, tableName, reference_colarray, deleteCascade);
            foreignKeys_.addElement(newFK);
        }

    }

    /**
     * This method specifies that the columns in columnNameArray are to be included as a foreign key. These columns should already have mapped attributes with the same names.
     * 
     * This statement should be used in the registration method of the first class in an inheritance hierarchy. It should not be invoked in registration methods of sub-types (children).
     * 
     * @param columnNameArray
     *            - Name of the columns that hold the foreign key
     * @param tableName
     *            - Name of the table that contains the column to which the foreign key will reference
     * @param deleteCascade
     *            - Boolean indicating whether or not cascade delete should be supported
     * 
     */
    public void addForeignKey(String[] columnNameArray, String tableName, boolean deleteCascade) {

        if (foreignKeys_ == null) {
            foreignKeys_ = new Vector();
        }
        // Without explicit referenced columns, the key points at the target's two-part object id,
        // named here by attribute name.
        String[] reference_colarray = new String[] { RDBOBJECTID_ATTRIBUTE_NAME, RDBOBJECTID_ATTRIBUTE_NAME2 };

        if (foreignKeys_ != null) {
            RdbForeignKey newFK = new RdbForeignKey(columnNameArray, tableName, reference_colarray, deleteCascade);
            foreignKeys_.addElement(newFK);
        }

    }

    /**
     * This method specifies that the columns in columnNameArray are to be included as a foreign key. These columns should already have mapped attributes with the same names.
     * 
     * This statement should be used in the registration method of the first class in an inheritance hierarchy. It should not be invoked in registration methods of sub-types (children).
     * 
     * @param columnNameArray
     *            - Name of the columns that hold the foreign key
     * @param tableName
     *            - Name of the table that contains the column to which the foreign key will reference
     * @param refcolArray
     *            - Name of the columns to which the foreign key will reference. These columns should already exist in the table.
     * @param deleteCascade
     *            - Boolean indicating whether or not cascade delete should be supported
     * 
     */
    public void addForeignKey(String[] columnNameArray, String tableName, String[] refcolArray, boolean deleteCascade) {

        if (foreignKeys_ == null) {
            foreignKeys_ = new Vector();
        }
        if (foreignKeys_ != null) {
            RdbForeignKey newFK = new RdbForeignKey(columnNameArray, tableName, refcolArray, deleteCascade);
            foreignKeys_.addElement(newFK);
        }

    }

    /**
     * This method lets the user define an index on a single column. The column name should be the name of an attribute that has already been mapped.
     * 
     * This statement should be used in the registration method of the first class in an inheritance hierarchy. It should not be invoked in registration methods of sub-types (children).
     * 
     * If an index is specified as unique, then it should be handled as a unique constraint
     * 
     * @param columnName
     *            - Name of the column to be indexed
     * 
     */
    public void addIndex(String columnName) {

        // Index definitions are collected per schema. commitMapping copies those of every schema
        // in the hierarchy into allIndexVectors_ of the committing class.
        String[] colnameArray = new String[] { columnName };
        if (indexVector_ == null) {
            indexVector_ = new Vector();
        }
        if (indexVector_ != null) {
            RdbIndex newIndex = new RdbIndex(colnameArray);
            indexVector_.addElement(newIndex);
        }

    }

    /**
     * This method lets the user define an index on one or more columns. These columns should already have mapped attributes with the same names.
     * 
     * This statement should be used in the registration method of the first class in an inheritance hierarchy. It should not be invoked in registration methods of sub-types (children).
     * 
     * If an index is specified as unique, then it should be handled as a unique constraint
     * 
     * @param columnNameArray
     *            - Names of the columns to be indexed
     * 
     */
    public void addIndex(String[] columnNameArray) {

        if (indexVector_ == null) {
            indexVector_ = new Vector();
        }

        if (indexVector_ != null) {
            RdbIndex newIndex = new RdbIndex(columnNameArray);
            indexVector_.addElement(newIndex);
        }

    }

    /**
     * 
     * This operation allows a user to describe attributes of a persistent object that are required for the representation of a persisted object in the RELATIONAL database.
     * 
     * @param attributeName
     *            - a String representation of the name of the attribute being described for the object
     * @param columnName
     *            - the object's attribute name will be mapped to the String name specified in the columnName parameter
     * 
     */
    public void addInteger(String attributeName, String columnName) throws RdbErrorException {
        addAttribute(attributeName, columnName, INT, false, false, 0);
    }

    /**
     * addInternalAttributes
     * 
     * Add internal rdb tracking attributes to the class mapping definition
     * 
     */
    protected void addInternalAttributes() throws RdbErrorException {
        // Add unique object identifier for this object
        primaryKeyIndex_ = addInternalRdbAttribute(RDBOBJECTID_ATTRIBUTE_NAME, RDBOBJECTID_COLUMN_NAME, RDB_PRIMARY_KEY, true, 0, false, true);
        // RDB_UID2 must be added straight after RDB_UID, because statements and lookups address it
        // as primaryKeyIndex_ + 1 or getIndex(...) + 1. The value just stored in primaryKeyIndex_
        // is a container index. NOT NULL is set through the internal container, since
        // attributeArray_ does not exist yet.
        addNotNull(RDBOBJECTID_ATTRIBUTE_NAME);

        // Add rdbObjectID2_ as a not null column
        addAttribute(RDBOBJECTID_ATTRIBUTE_NAME2, RDBOBJECTID_COLUMN_NAME2, SHORT, false, true, 0, true, false);
        // RDB_UID2 is a SHORT sub-attribute that parseObject reads together with RDB_UID.
        // RDB_TIMESTAMP below is also a sub-attribute and is never read back by parseObject.
        addNotNull(RDBOBJECTID_ATTRIBUTE_NAME2);

        // Add RdbTimestamp column
        timestampIndex_ = addInternalRdbAttribute(RDBTIMESTAMP_ATTRIBUTE_NAME, RDBTIMESTAMP_COLUMN_NAME, RDB_INTERNAL_TIMESTAMP, false, 0, true, false);
    }

    /**
     * addInternalRdbAttribute
     * 
     * Add an internal attribute to the class mapping definition/specification. This is a convenience method for adding internal attributes.
     * 
     * @param attributeName
     *            - attribute name
     * @param columnName
     *            - column name
     * @param attributeType
     *            - mapping type of the attribute
     * @param maxLength
     *            - optional maximum length specification for attribute
     */
    protected int addInternalRdbAttribute(String attributeName, String columnName, int attributeType, boolean primaryKey, int maxLength) throws RdbErrorException {
        return addAttribute(attributeName, columnName, attributeType, primaryKey, true, maxLength);
    }

    /**
     * addInternalRdbAttribute
     * 
     * Add an internal attribute to the class mapping definition/specification. This is a convenience method for adding internal attributes.
     * 
     * @param attributeName
     *            - attribute name
     * @param columnName
     *            - column name
     * @param attributeType
     *            - mapping type of the attribute
     * @param maxLength
     *            - optional maximum length specification for attribute
     */
    protected int addInternalRdbAttribute(String attributeName, String columnName, int attributeType, boolean primaryKey, int maxLength, boolean subAttribute, boolean reference)
            throws RdbErrorException {
        return addAttribute(attributeName, columnName, attributeType, primaryKey, true, maxLength, subAttribute, reference);
    }

    /**
     * 
     * This operation allows a user to describe attributes of a persistent object that are required for the representation of a persisted object in the RELATIONAL database.
     * 
     * @param attributeName
     *            - a String representation of the name of the attribute being described for the object
     * @param columnName
     *            - the object's attribute name will be mapped to the String name specified in the columnName parameter
     * 
     */
    public void addJavaSqlTimestamp(String attributeName, String columnName) throws RdbErrorException {
        addAttribute(attributeName, columnName, JAVA_SQL_TIMESTAMP, false, false, 0);
    }

    /**
     * addNotNull
     * 
     * This method is used during the registerSchema method to use databases features to define an attribute as a not null value. This supports column constraints imposed on creation of the
     * database.
     * 
     * @param attributeName
     *            - attribute name
     * 
     */
    public void addNotNull(String attributeName) throws RdbErrorException {

        // Works before and after commitMapping. Before, only this schema's containers are scanned;
        // afterwards attributeArray_ is searched too, which covers inherited attributes. Because
        // containers and array share the same RdbAttribute objects, flagging an inherited
        // attribute also affects the superclass that declared it.
        boolean entryFound = false;

        // Scan the temp hash tables for internal/user for the attributes by name, turn on not null
        if (internalAttributes_ != null) {
            Enumeration refatt;
            refatt = internalAttributes_.keys();
            while (refatt.hasMoreElements()) {
                RdbAttribute ra = (RdbAttribute) internalAttributes_.get((String) refatt.nextElement());
                if (attributeName.compareTo(ra.attributeName_) == 0) {
                    ra.notNull_ = true;
                    entryFound = true;
                }
            }
        }

        if (attributes_ != null) {
            Enumeration refatt;
            refatt = attributes_.keys();
            while (refatt.hasMoreElements()) {
                RdbAttribute ra = (RdbAttribute) attributes_.get((String) refatt.nextElement());
                if (attributeName.compareTo(ra.attributeName_) == 0) {
                    ra.notNull_ = true;
                    entryFound = true;
                }
            }
        }

        // Scan the actual attributeArray_, turn on not null
        if (attributeArray_ != null) {
            int i = getIndex(attributeName);
            if (i != -1) {
                attributeArray_[i].notNull_ = true;
                entryFound = true;
            }
        }

        // RDB140 is thrown when no scan matched, including a call made before the attribute was
        // added.
        if (entryFound == false) {
            throw new RdbErrorException("RDB140 addNotNull for attribute " + attributeName + " on class " + className_ + " failed.", "RdbSchema.allowNullValue", 57);
        }

    }

    /**
     * 
     * This operation allows a user to describe a persistent reference object in the RELATIONAL database.
     * 
     * @param attributeName
     *            - a String representation of the name of the attribute being described for the object
     * @param columnName
     *            - the object's attribute name will be mapped to the String name specified in the columnName parameter
     * 
     */
    public void addObjectID(String attributeName, String columnName) throws RdbErrorException {
        // Add the object reference
        String columnName2 = RDB_CLASS_COLUMN_BASE + getDynamicColumnNameIndex(className_);
        // An object reference takes three consecutive user columns: the named column for the
        // global counter, a dynamic RDBC_ SHORT column for the local counter, and a dynamic RDBC_
        // INT column for the referenced class ID. parseObject, getColumnNames and getSQLComparison
        // reach the second and third by adding 1 and 2 to the reference's index.
        addAttribute(attributeName, columnName, RDB_PERSISTENT_OBJECT_REFERENCE, false, false, 0);
        // The dynamic columns use their column name as attribute name, so the two suffixes from
        // getDynamicColumnNameIndex must differ, or the second add throws RDB126. They skip the
        // 18-character check and the upper-casing of the public path, and they are marked as
        // sub-attributes so parseObject does not read them on their own.
        addAttribute(columnName2, columnName2, SHORT, false, false, 0, true, false);
        // Add the dynamic column to hold the class ID.
        String columnName3 = RDB_CLASS_COLUMN_BASE + getDynamicColumnNameIndex(className_);
        addAttribute(columnName3, columnName3, INT, false, false, 0, true, false);
    }

    /**
     * addParen
     * 
     * This convenience method adds the appropriate number of closing parenthesis to the SQL query string being constructed. It is used for balancing query expressions that are defined as sub-queries
     * and terminated.
     * 
     * @param rawName
     *            - the expression to which closing parenthesis are appended
     * @param parenCount
     *            - number of closing parenthesis that must be appended
     */
    String addParen(String rawName, int parenCount) {
        // Example: addParen("X", 2) returns "X )  ) ". A count of 0 or less returns the input
        // unchanged.
        for (int i = 0; i < parenCount; i++) {
            rawName = rawName + " " + ") ";
        }
        return rawName;
    }

    /**
     * addPrimaryKey
     * 
     * This method can be used to define a composite primary key containing one or more columns previously mapped using the schema registerSchema methods.
     * 
     * @param attributeName
     *            - attribute name to be used as primary key
     */

    public void addPrimaryKey(String attributeName) throws RdbErrorException {
        String[] attributeArray = new String[1];
        attributeArray[0] = attributeName;
        addPrimaryKey(attributeArray);
    }

    /**
     * addPrimaryKey
     * 
     * This method can be used to define a composite primary key containing one or more columns previously mapped using the schema registerSchema methods. Only one primary key may be defined per
     * class.
     * 
     * @param attributeNameArray
     *            - attribute names that make up the primary key
     */

    public void addPrimaryKey(String[] attributeNameArray) throws RdbErrorException {
        // The flag is set before the duplicate check, so it is also true after a rejected second
        // call.
        userDefinedPrimaryKey_ = true;
        // This allows one key per schema. commitMapping enforces one key per hierarchy with
        // RDB146.
        if (compositePrimaryKey_ == null) {
            // Check to see whether rdbObjectID_ is part of the composite primary key
            for (int i = 0; i < attributeNameArray.length; i++) {
                // Compared against the attribute name rdbObjectID_, not the column name RDB_UID.
                if (attributeNameArray[i].compareTo(RDBOBJECTID_ATTRIBUTE_NAME) == 0) {
                    // Remember that the user included rdbObjectID_ in the key
                    userDefinedRdbObjectID_ = true;
                    break;
                }
            }

            compositePrimaryKey_ = new RdbCompositePrimaryKey(attributeNameArray, this);
        } else {
            throw new RdbErrorException("RDB145 Duplicate primary key defined on class " + className_, "RdbSchema.addPrimaryKey", 64);
        }
    }

    /**
     * 
     * This operation allows a user to describe attributes of a persistent object that are required for the representation of a persisted object in the RELATIONAL database.
     * 
     * @param attributeName
     *            - a String representation of the name of the attribute being described for the object
     * @param columnName
     *            - the object's attribute name will be mapped to the String name specified in the columnName parameter
     * 
     */
    public void addSerializableReference(String attributeName, String columnName, int maxSerializedSize) throws RdbErrorException {
        addAttribute(attributeName, columnName, SERIALIZABLE_OBJECT, false, false, maxSerializedSize);
    }

    /**
     * 
     * This operation allows a user to describe attributes of a persistent object that are required for the representation of a persisted object in the RELATIONAL database.
     * 
     * @param attributeName
     *            - a String representation of the name of the attribute being described for the object
     * @param columnName
     *            - the object's attribute name will be mapped to the String name specified in the columnName parameter
     * 
     */
    public void addShort(String attributeName, String columnName) throws RdbErrorException {
        addAttribute(attributeName, columnName, SHORT, false, false, 0);
    }

    /**
     * 
     * This operation allows a user to describe attributes of a persistent object that are required for the representation of a persisted object in the RELATIONAL database.
     * 
     * @param attributeName
     *            - a String representation of the name of the attribute being described for the object
     * @param columnName
     *            - the object's attribute name will be mapped to the String name specified in the columnName parameter
     * 
     */
    public void addString(String attributeName, String columnName, int maxLength) throws RdbErrorException {
        addAttribute(attributeName, columnName, STRING, false, false, maxLength);
    }

    /**
     * addUniqueConstraint
     * 
     * This method is used during the registerSchema method to use databases features to define an attribute as a unique constraint. This supports column constraints imposed on creation of the
     * database. This method is intended to specify that the database enforce the only one value exists for the value of an attribute.
     * 
     * @param attributeName
     *            - attribute name
     */
    public void addUniqueConstraint(String attributeName) throws RdbErrorException {

        // Unlike addNotNull, only this schema's own containers are searched, so an inherited
        // attribute is not found and throws RDB142. A unique column is also made NOT NULL.
        boolean entryFound = false;

        // Scan the temp hash tables for internal/user for the attributes by name, turn on unique attribute
        if (internalAttributes_ != null) {
            Enumeration refatt;
            refatt = internalAttributes_.keys();
            while (refatt.hasMoreElements()) {
                RdbAttribute ra = (RdbAttribute) internalAttributes_.get((String) refatt.nextElement());
                if (attributeName.compareTo(ra.attributeName_) == 0) {
                    ra.unique_ = true;
                    // The fact that a unique constraint was defined on this column means
                    // that the column should be NOT NULL
                    ra.notNull_ = true;
                    entryFound = true;
                }
            }
        }

        if (attributes_ != null) {
            Enumeration refatt;
            refatt = attributes_.keys();
            while (refatt.hasMoreElements()) {
                RdbAttribute ra = (RdbAttribute) attributes_.get((String) refatt.nextElement());
                if (attributeName.compareTo(ra.attributeName_) == 0) {
                    ra.unique_ = true;
                    // The fact that a unique constraint was defined on this column means
                    // that the column should be NOT NULL
                    ra.notNull_ = true;
                    entryFound = true;
                }
            }
        }

        if (entryFound == false) {
            throw new RdbErrorException("RDB142 addUniqueConstraint for attribute " + attributeName + " on class " + className_ + " failed.", "RdbSchema.addUniqueConstraint", 59);
        }

    }

    /**
     * This method is used to define unique constraints on one or more columns. These columns should already have mapped attributes with the same names.
     * 
     * This can be thought of as a "multikey" unique constraint, unlike addUniqueConstraint(String) which applies to a single column.
     * 
     * This statement should be used in the registration method of the first class in an inheritance hierarchy. It should not be invoked in registration methods of sub-types (children).
     * 
     * @param columnNameArray
     *            - Names of the columns in the constraint
     * 
     */
    public void addUniqueConstraint(String[] columnNameArray) throws RdbErrorException {

        // Multi-column unique constraints run as separate statements in createTables' second
        // transaction. registerPersistentClasses makes their columns NOT NULL before the CREATE
        // text is built.
        if (uniqueConstraintVector_ == null) {
            uniqueConstraintVector_ = new Vector();
        }

        if (uniqueConstraintVector_ != null) {
            RdbUniqueConstraint newUC = new RdbUniqueConstraint(columnNameArray);
            uniqueConstraintVector_.addElement(newUC);
        }

    }

    /**
     * This method lets the user define an unique index on a single column. The column name should be the name of an attribute that has already been mapped.
     * 
     * This statement should be used in the registration method of the first class in an inheritance hierarchy. It should not be invoked in registration methods of sub-types (children).
     * 
     * If an index is specified as unique, then it should be handled as a unique constraint
     * 
     * @param columnName
     *            - Name of the column to be indexed
     * 
     */
    public void addUniqueIndex(String columnName) {
        String[] colnameArray = new String[] { columnName };
        if (uniqueIndexVector_ == null) {
            uniqueIndexVector_ = new Vector();
        }
        if (uniqueIndexVector_ != null) {
            RdbUniqueIndex newUniqueIndex = new RdbUniqueIndex(colnameArray);
            uniqueIndexVector_.addElement(newUniqueIndex);
        }
    }

    /**
     * This method lets the user define a unique index on one or more columns. These columns should already have mapped attributes with the same names.
     * 
     * This statement should be used in the registration method of the first class in an inheritance hierarchy. It should not be invoked in registration methods of sub-types (children).
     * 
     * If an index is specified as unique, then it should be handled as a unique constraint
     * 
     * @param columnNameArray
     *            - Names of the columns to be indexed
     * 
     */
    public void addUniqueIndex(String[] columnNameArray) {

        if (uniqueIndexVector_ == null) {
            uniqueIndexVector_ = new Vector();
        }
        if (uniqueIndexVector_ != null) {
            RdbUniqueIndex newUniqueIndex = new RdbUniqueIndex(columnNameArray);
            uniqueIndexVector_.addElement(newUniqueIndex);
        }
    }

    /**
     * This method lets the user define a unique index on one or more columns. These columns should already have mapped attributes with the same names.
     * 
     * This statement should be used in the registration method of the first class in an inheritance hierarchy. It should not be invoked in registration methods of sub-types (children).
     * 
     * If an index is specified as unique, then it should be handled as a unique constraint
     * 
     * @param columnNameArray
     *            - Names of the columns to be indexed
     * @param indexName
     *            - Name of the index to be created
     * 
     */
    void addUniqueIndex(String[] columnNameArray, String indexName) {

        if (uniqueIndexVector_ == null) {
            uniqueIndexVector_ = new Vector();
        }
        if (uniqueIndexVector_ != null) {
            RdbUniqueIndex newUniqueIndex = new RdbUniqueIndex(columnNameArray, indexName);
            uniqueIndexVector_.addElement(newUniqueIndex);
        }
    }

    /**
     * 
     * This method builds an association class statement.
     * 
     * The following is an example of the statement built:
     * 
     * select DISTINCT <qualifier>MASTER_RELATION.ASSOS_CLASSID from <qualifier>MASTER_RELATION WHERE <qualifier>MASTER_RELATION.<toColumn> = ? AND <qualifier>MASTER_RELATION.<mate column> = ?
     * 
     * @param toColumn
     *            - column on which the statement selects
     * @param queryType
     *            - indicate which kind of association class statement to build (1000 = to, 1001 = from)
     * 
     */
    private void buildAssociationClasses(String toColumn, int queryType) {
        // queryType 1000 fills the 'to' statement, registered under key 15, and 1001 fills the
        // 'from' statement, under key 16. For any other value the built statement is dropped.
        String stmt = buildgetAssociationClassesStatement(toColumn);
        if (queryType == 1000) {
            getToAssociationClassesStatement_ = stmt;
        }
        if (queryType == 1001) {
            getFromAssociationClassesStatement_ = stmt;
        }

    }

    /**
     * 
     * This builds index statements for the class represented by this schema
     * 
     */
    void buildConstraintStatements() throws RdbErrorException {
        // Statements are appended to the vectors. createTables sets each vector to null after
        // executing it, so the next build starts empty.
        if (allForeignKeys_.size() > 0) {
            if (foreignKeyStatements_ == null) {
                foreignKeyStatements_ = new Vector();
            }
            Enumeration e = allForeignKeys_.elements();
            while (e.hasMoreElements()) {
                RdbForeignKey uc = (RdbForeignKey) e.nextElement();
                foreignKeyStatements_.addElement(uc.getStatement(db_, className_));
            }
        }

        if (allUniqueConstraints_.size() > 0) {
            if (uniqueConstraintsStatements_ == null) {
                uniqueConstraintsStatements_ = new Vector();
            }
            Enumeration e = allUniqueConstraints_.elements();
            while (e.hasMoreElements()) {
                RdbUniqueConstraint uc = (RdbUniqueConstraint) e.nextElement();
                uniqueConstraintsStatements_.addElement(uc.getStatement(db_, className_));
            }
        }

        if (allIndexVectors_.size() > 0) {
            if (indexStatements_ == null) {
                indexStatements_ = new Vector();
            }
            Enumeration e = allIndexVectors_.elements();
            while (e.hasMoreElements()) {
                RdbIndex i = (RdbIndex) e.nextElement();
                indexStatements_.addElement(i.getStatement(db_, className_));
            }
        }

        // Unique indexes share indexStatements_ with ordinary indexes and run in the same
        // createTables phase.
        if (allUniqueIndexVectors_.size() > 0) {
            if (indexStatements_ == null) {
                indexStatements_ = new Vector();
            }
            Enumeration e = allUniqueIndexVectors_.elements();
            while (e.hasMoreElements()) {
                RdbUniqueIndex i = (RdbUniqueIndex) e.nextElement();
                indexStatements_.addElement(i.getStatement(db_, className_));
            }
        }
    }

    /**
     * 
     * This method builds a statement to create the table
     * 
     */
    private void buildCreateStatement() throws RdbErrorException {
        // create table
        createStatement_ = " create table " + tableName_ + " ( ";

        // add all columns to statement
        for (int i = 0; i < totalNumberOfColumns_; i++) {
            // Columns are written in attributeArray_ order, the same order the insert, select and
            // update statements use, so positional binding and reading depend on it.
            RdbAttribute attr = attributeArray_[i];

            // add column name
            String columnName = attr.columnName_;
            createStatement_ += columnName;
            createStatement_ += " ";

            // add data definition
            String datatype = RdbTableGenerator.getDataDefinition(db_.getProductID(), attr.attributeType_, attr.attributeSize_, attr.attributeName_, className_);

            createStatement_ += datatype;

            // add not null constraint
            if (attr.notNull_)
                createStatement_ += " NOT NULL";

            // handle unique
            if (attr.unique_)
                createStatement_ += " UNIQUE";

            if (i < totalNumberOfColumns_ - 1) {
                createStatement_ += ", ";
            }
        }
        // Example: ' create table T ( RDB_UID <type> NOT NULL, NAME <type>)'. The primary key is
        // not part of this text; createTables adds it with its own statement.
        createStatement_ += ")";

        // Debug
        if (RdbDebugio.getDebug()) {
            System.out.println("Table create: " + createStatement_);
        }

    }

    /**
     * 
     * This method builds a statement to delete a row
     * 
     */
    private void buildDeleteStatement() {
        // Deletes by the effective composite key, which commitMapping must have set. Example with
        // key columns A and B: 'DELETE FROM T WHERE (A = ? AND B = ? )'.
        deleteStatement_ = "DELETE FROM " + tableName_ + " WHERE (";
        String[] pkColumnArray = compositePrimaryKey_.getColumnNames();
        for (int i = 0; i < pkColumnArray.length; i++) {
            if (i == pkColumnArray.length - 1) {
                deleteStatement_ += pkColumnArray[i] + " = ? )";
            } else {
                deleteStatement_ += pkColumnArray[i] + " = ? AND ";
            }
        }

        // Debug
        if (RdbDebugio.getDebug()) {
            System.out.println("Delete statement:");
            System.out.println(deleteStatement_);
        }

    }

    /**
     * 
     * Build parent trees
     * 
     */
    private void buildDependentObjectSchemaTrees() throws RdbErrorException {
        if (dependents_ != null) {
            buildParentTrees();
        }
    }

    /**
     * 
     * This method builds a statement to retrieve rows in the "master_relation" table where the TO object id is specified.
     * 
     */
    private void buildGetFromAssociationClasses() {

        buildAssociationClasses("TO_OBJID", 1001);
    }

    /**
     * 
     * This method builds a statement to retrieve rows in the "master_relation" table where the FROM object id is specified.
     * 
     */
    private void buildGetToAssociationClasses() {

        buildAssociationClasses("FROM_OBJID", 1000);
    }

    /**
     * 
     * Build inheritance map
     * 
     */
    private void buildInheritanceMap() throws RdbErrorException {

        int classID;
        int superclassID;

        Stack bottomUpStack = new Stack();
        Stack topDownStack = new Stack();
        Class clazz = null;
        Class superClass = null;

        clazz = class_;

        // Only superclasses with a schema are pushed, but the walk goes on through unmapped ones
        // up to Object, so a mapped class above an unmapped one is still found.
        bottomUpStack.push(class_);
        while (clazz != null) {
            if ((superClass = clazz.getSuperclass()) != null) {
                RdbSchema classSchema = db_.getSchema(superClass.getName());
                if (classSchema != null) {
                    bottomUpStack.push(superClass);
                }
            }
            clazz = superClass;
        }

        Class newClazz;
        // The last class pushed is the topmost mapped class, and it becomes the root of this
        // hierarchy. When no superclass is mapped, this class itself is the root.
        clazz = (Class) bottomUpStack.peek();
        RdbSchema schema = db_.getSchema(clazz.getName());
        schema.root_ = true;
        while (!bottomUpStack.empty()) {
            // Moving the classes into a second stack reverses them, so popping now returns them in
            // the order they were pushed above.
            topDownStack.push((Class) bottomUpStack.pop());
        }
        clazz = (Class) topDownStack.pop();
        newClazz = clazz;
        superclassID = 0;
        classID = db_.classMapper_.getClassID(clazz.getName());
        db_.inheritanceMap_.putNode(classID);
        superclassID = classID; // Should be root class...
        Class lastClass = newClazz;
        clazz = null;
        // Every class after the first gets its own node and is linked to the class popped just
        // before it, which is passed as the first argument of setParentNode.
        while (!topDownStack.empty()) {
            clazz = (Class) topDownStack.pop();
            String pcn = clazz.getName();
            RdbSchema parentClassSchema = db_.getSchema(pcn);
            if (parentClassSchema != null) {
                classID = db_.classMapper_.getClassID(clazz.getName());
                db_.inheritanceMap_.putNode(classID);
                try {
                    db_.inheritanceMap_.setParentNode(superclassID, classID);
                    lastClass = clazz;
                    superclassID = classID;
                } catch (RdbInheritanceMap.NodeDoesNotExist ndne) {
                    throw new RdbErrorException("RDB107 Node does not exist: " + superclassID + " for class " + lastClass.getName(), "RdbSchema.buildInheritanceMap", 6);
                } catch (RdbInheritanceMap.ParentNodeDoesNotExist pndne) {
                    throw new RdbErrorException("RDB108 Node does not exist: " + classID + " for class " + clazz.getName(), "RdbSchema.buildInheritanceMap", 8);
                }
            }

        }
    }

    /**
     * 
     * This method builds a statement to insert a row into the mapped table represented by this RdbSchema.
     * 
     */
    private void buildInsertStatement() {
        // Example with columns A, B and C: 'insert into T (A, B, C) values (?,?,?)'.
        // Sub-attributes are included, so the binder must supply every column in attributeArray_
        // order.
        insertStatement_ = "insert into " + tableName_ + " (";
        for (int i = 0; i < totalNumberOfColumns_; i++) {
            String columnName = getAttribute(i).columnName_;
            insertStatement_ += columnName;
            if (i < totalNumberOfColumns_ - 1) {
                insertStatement_ += ", ";
            } else {
                insertStatement_ += ") values (";
            }
        }

        for (int i = 0; i < totalNumberOfColumns_; i++) {
            insertStatement_ += "?";
            if (i < totalNumberOfColumns_ - 1) {
                insertStatement_ += ",";
            } else {
                insertStatement_ += ")";
            }
        }

        // Debug
        if (RdbDebugio.getDebug()) {
            System.out.println("Insert statement:");
            System.out.println(insertStatement_);
        }
    }

    /**
     * 
     * This method constructs join conditions from the dependent heirarchy.
     * 
     */

    String buildJoinCriteria(RdbDependentObjectManager dependentManager, Vector classNameVector, String queryStr, RdbSchema iSchema, RdbDatabase db, String separator) {
        // Appends one EXISTS sub-select for each dependent class of dependentManager that is in
        // classNameVector, then recurses into that dependent's own dependents, so nested
        // aggregates produce nested EXISTS clauses.
        String rawName = queryStr;
        if (dependentManager != null) {
            Vector dependentClassNameVector = dependentManager.getDependentClassNames();
            Enumeration e = dependentClassNameVector.elements();
            while (e.hasMoreElements()) {
                String s = (String) e.nextElement();
                if (classNameVector.contains(s)) {
                    String parentTableName = iSchema.getTableName();
                    String dependentTableName = (String) db.classToTable_.get(s);
                    // The opening parenthesis is not closed here. parseStatement closes it with
                    // addParen after the user's condition has been added.
                    rawName = rawName + separator + "EXISTS" + " " + "(" + "SELECT" + " ";
                    // Select dependent rdb uids
                    rawName = rawName + dependentTableName + "." + RDBOBJECTID_COLUMN_NAME + ",";
                    rawName = rawName + dependentTableName + "." + RDBOBJECTID_COLUMN_NAME2 + " ";
                    rawName = rawName + "FROM" + " " + dependentTableName + " ";
                    rawName = rawName + "WHERE" + " ";
                    // A dependent row belongs to its owner when RDB_OWNER1 and RDB_OWNER2 equal
                    // the owner's RDB_UID and RDB_UID2. Example: ' EXISTS (SELECT
                    // D.RDB_UID,D.RDB_UID2 FROM D WHERE P.RDB_UID = D.RDB_OWNER1 AND P.RDB_UID2 =
                    // D.RDB_OWNER2 '.
                    rawName = rawName + parentTableName + "." + RDBOBJECTID_COLUMN_NAME + " = " + dependentTableName + "." + RDB_DEPENDENT_OWNER_COLUMN_NAME + " AND ";
                    rawName = rawName + parentTableName + "." + RDBOBJECTID_COLUMN_NAME2 + " = " + dependentTableName + "." + RDB_DEPENDENT_OWNER_COLUMN_NAME2 + " ";
                    RdbSchema iSchema2 = db_.getSchema(s);
                    // Deeper levels are always joined with AND, whatever separator the first level
                    // used.
                    rawName = buildJoinCriteria(iSchema2.getDependentManager(), classNameVector, rawName, iSchema2, db, "AND ");
                }
            }
        }
        return rawName;
    }

    /**
     * 
     * This method enables mapping construction processing and causes the 'mapper' to take action to create the mapping(s)... includes creating tables, prepared statements and internal information.
     * 
     */
    public void buildMapping() {
        generateMapping_ = true;
    }

    /**
     * 
     * Build parent trees
     * 
     */
    void buildParentTree(RdbSchema iSchema) {
        // The tree is built on the schema passed in, not on this one.
        RdbSchema parent = null;
        RdbSchema schema = iSchema;
        if (iSchema.parentTree_ == null) {
            iSchema.parentTree_ = new Vector();
        }

        // Walks owner links nearest first until a schema with no owner. The chain must end, since
        // the loop has no other exit. A second call appends the chain again;
        // completeSpecifiedClasses tolerates this because it skips classes already present.
        while (true) {
            parent = schema.getDependentParentSchema();
            if (parent == null) {
                break;
            } else {
                iSchema.parentTree_.addElement(parent);
            }
            schema = parent;
        }

    }

    /**
     * 
     * Build parent trees
     * 
     */
    void buildParentTrees() throws RdbErrorException {
        // Trees are built for each dependent class of this schema. A dependent without a schema
        // throws RDB105.
        Enumeration e;

        e = dependents_.getDependentObjects().elements();
        while (e.hasMoreElements()) {
            RdbDependentObject att = (RdbDependentObject) e.nextElement();
            RdbSchema iSchema = db_.getSchema(att.getDependentClassName());
            if (iSchema == null) {

                throw new RdbErrorException("RDB105 Schema not found for dependent class: " + className_, "RdbSchema.buildParentTrees", 95);
            } else {
                buildParentTree(iSchema);
            }

        }

    }

    /**
     * Must run after commitMapping and setInternalIndexes, and after the master relation's dynamic
     * column names are set. Dependent schemas get no retrieve, rdb retrieve, update or timestamp
     * statements.
     */
    protected void buildPreparedStatements(RdbDatabase db) throws RdbErrorException {

        // Fundamental statements
        buildInsertStatement();
        if (!iAmADependentObject_) {
            buildRetrieveStatement();
            buildRdbRetrieveStatement();
            buildUpdateStatement();
        }

        // Object-relational statements
        buildCreateStatement();

        if (!iAmADependentObject_) {
            buildUpdateTimestampStatement();
        }

        buildGetToAssociationClasses();
        buildGetFromAssociationClasses();
        buildDeleteStatement();
        buildRdbDeleteStatement();

        // Statements are registered per class under numeric keys: 1 insert, 2 retrieve, 17 rdb
        // retrieve, 3 update, 10 timestamp update, 15 and 16 the association lookups, 19 delete by
        // composite key, 18 delete by object id. deleteDependents fetches key 19.
        RdbPreparedStatements statements = db.preparedStatements_;
        statements.add(className_, RdbPreparedStatements.INSERT, insertStatement_);
        if (!iAmADependentObject_) {
            statements.add(className_, RdbPreparedStatements.RETRIEVE, retrieveStatement_);
            statements.add(className_, RdbPreparedStatements.RDB_RETRIEVE, rdbRetrieveStatement_);
            statements.add(className_, RdbPreparedStatements.UPDATE, updateStatement_);
            statements.add(className_, RdbPreparedStatements.UPDATETIME, updateTimestampStatement_);
        }
        statements.add(className_, RdbPreparedStatements.GET_TO_ASSOS_CLASSID, getToAssociationClassesStatement_);
        statements.add(className_, RdbPreparedStatements.GET_FROM_ASSOS_CLASSID, getFromAssociationClassesStatement_);
        statements.add(className_, RdbPreparedStatements.DELETE, deleteStatement_);
        statements.add(className_, RdbPreparedStatements.RDB_DELETE, rdbDeleteStatement_);
    }

    /**
     * 
     * This method builds a statement to delete a row using the rdb object id
     * 
     */
    void buildRdbDeleteStatement() {
        // Relies on RDB_UID2 sitting right after RDB_UID in attributeArray_, which holds because
        // addInternalAttributes adds them back to back.
        rdbDeleteStatement_ = "DELETE FROM " + tableName_ + " WHERE " + attributeArray_[primaryKeyIndex_].columnName_ + " =  ? AND "
                + attributeArray_[primaryKeyIndex_ + 1].columnName_ + " = ?";
        // Debug
        if (RdbDebugio.getDebug()) {
            System.out.println("RdbDelete statement:");
            System.out.println(rdbDeleteStatement_);
        }
    }

    /**
     * 
     * This method builds a statement to retrieve rows in the represented table using the rdb object id
     * 
     */
    private void buildRdbRetrieveStatement() {
        rdbRetrieveStatement_ = "select ";
        for (int i = 0; i < totalNumberOfColumns_; i++) {
            String ss = attributeArray_[i].columnName_;
            rdbRetrieveStatement_ += ss;
            if (i < totalNumberOfColumns_ - 1) {
                rdbRetrieveStatement_ += ", ";
            }
        }
        // Example: 'select RDB_UID, RDB_UID2, ... from T WHERE (RDB_UID = ? AND RDB_UID2 = ?)'.
        // This fetches by object id even when a user-defined key is in effect.
        rdbRetrieveStatement_ += " from " + tableName_ + " WHERE (" + attributeArray_[primaryKeyIndex_].columnName_ + " = ? AND " + attributeArray_[primaryKeyIndex_ + 1].columnName_
                + " = ?)";
        // Debug
        if (RdbDebugio.getDebug()) {
            System.out.println("RdbRetrieve statement:");
            System.out.println(rdbRetrieveStatement_);
        }
    }

    /**
     * 
     * This method builds a statement to retrieve all rows in the represented table on the basis of a composite primary key value
     * 
     */
    private void buildRetrieveStatement() {
        retrieveStatement_ = "select ";
        for (int i = 0; i < totalNumberOfColumns_; i++) {
            String ss = attributeArray_[i].columnName_;
            retrieveStatement_ += ss;
            if (i < totalNumberOfColumns_ - 1) {
                retrieveStatement_ += ", ";
            }
        }
        retrieveStatement_ += " from " + tableName_ + " WHERE (";
        // The WHERE part uses the composite key, which is the object id pair unless a key was
        // declared in the hierarchy.
        String[] pkColumnArray = compositePrimaryKey_.getColumnNames();
        for (int i = 0; i < pkColumnArray.length; i++) {
            if (i == pkColumnArray.length - 1) {
                retrieveStatement_ += pkColumnArray[i] + " = ? )";
            } else {
                retrieveStatement_ += pkColumnArray[i] + " = ? AND ";
            }
        }
        // Debug
        if (RdbDebugio.getDebug()) {
            System.out.println("Retrieve statement:");
            System.out.println(retrieveStatement_);
        }
    }

    /**
     * 
     * This operation constructs a list of table names
     * 
     * @param db
     *            - RdbDatabase
     * @param classNameVector
     *            - classes whose tables are listed
     * @param className
     *            - class name added to the list if not already present
     * @return String- containing table names
     * 
     */
    String buildTables(RdbDatabase db, Vector classNameVector, String className) {
        // className is added to the caller's vector if absent, so the vector changes in place,
        // and every class in the vector needs a classToTable_ entry. Example: classes mapped to T1 and T2 give ' T1, T2 '.
        String parentTableName = " ";
        if (!classNameVector.contains(className)) {
            classNameVector.addElement(className);
        }
        Enumeration e = classNameVector.elements();
        while (e.hasMoreElements()) {
            String classNameIn = (String) e.nextElement();
            parentTableName = parentTableName + ((String) db.classToTable_.get(classNameIn)).toUpperCase();
            if (e.hasMoreElements()) {
                parentTableName += ", ";
            }
        }
        return parentTableName + " ";
    }

    /**
     * 
     * This method builds a statement to update a row in the mapped table represented by this RdbSchema.
     * 
     */
    private void buildUpdateStatement() {
        // Every column is set, key columns included. Bind all values in attributeArray_ order,
        // then the key values for the WHERE part. Example with columns A and B and key A: 'UPDATE
        // T SET A = ?, B = ?  WHERE (A = ? )'.
        updateStatement_ = "UPDATE " + tableName_ + " SET ";

        for (int i = 0; i < totalNumberOfColumns_; i++) {
            String columnName = getAttribute(i).columnName_;
            updateStatement_ += columnName;
            if (i < totalNumberOfColumns_ - 1) {
                updateStatement_ += " = ?, ";
            } else {
                updateStatement_ += " = ? ";
            }
        }
        updateStatement_ += " WHERE (";
        String[] pkColumnArray = compositePrimaryKey_.getColumnNames();
        for (int i = 0; i < pkColumnArray.length; i++) {
            if (i == pkColumnArray.length - 1) {
                updateStatement_ += pkColumnArray[i] + " = ? )";
            } else {
                updateStatement_ += pkColumnArray[i] + " = ? AND ";
            }
        }

        // Debug
        if (RdbDebugio.getDebug()) {
            System.out.println("Update statement:");
            System.out.println(updateStatement_);
        }
    }

    /**
     * The new timestamp binds to parameter 1, and the key columns follow from parameter 2.
     */
    private void buildUpdateTimestampStatement() {
        updateTimestampStatement_ = "UPDATE " + tableName_ + " SET " + RDBTIMESTAMP_COLUMN_NAME + " = ? ";
        updateTimestampStatement_ += " WHERE (";
        String[] pkColumnArray = compositePrimaryKey_.getColumnNames();
        for (int i = 0; i < pkColumnArray.length; i++) {
            if (i == pkColumnArray.length - 1) {
                updateTimestampStatement_ += pkColumnArray[i] + " = ? )";
            } else {
                updateTimestampStatement_ += pkColumnArray[i] + " = ? AND ";
            }
        }

        // Debug
        if (RdbDebugio.getDebug()) {
            System.out.println("Update Timestamp statement:");
            System.out.println(updateTimestampStatement_);
        }
    }

    /**
     * 
     * This method builds an association class statement.
     * 
     * The following is an example of the statement built:
     * 
     * select DISTINCT <qualifier>MASTER_RELATION.ASSOS_CLASSID from <qualifier>MASTER_RELATION WHERE <qualifier>MASTER_RELATION.<toColumn> = ? AND <qualifier>MASTER_RELATION.<mate column> = ?
     * 
     */
    private String buildgetAssociationClassesStatement(String toColumn) {
        // Example with qualifier Q and FROM_OBJID: 'select DISTINCT QMASTER_RELATION.ASSOS_CLASSID
        // from QMASTER_RELATION WHERE QMASTER_RELATION.FROM_OBJID = ? AND QMASTER_RELATION.<from
        // dynamic column> = ?'. The qualifier is prepended with no separator added.
        String tableName = db_.getTableQualifier() + "MASTER_RELATION";

        String statement = "select DISTINCT " + tableName + "." + "ASSOS_CLASSID" + " from " + tableName + " WHERE " + tableName + "." + toColumn + " = ? AND "
                + tableName + "." + getObjColumnMate(toColumn) + " = ?";

        return statement;
    }

    /**
     * 
     * Calls the register methods of super classes that are not registered yet.
     * 
     * @return Vector -- names of the super classes that were registered
     * 
     */
    private Vector callParentRegisterMethods() throws RdbErrorException {

        Class clazz;
        Class superClazz = null;
        Vector classNames = new Vector();

        clazz = class_;
        // Walks every superclass up to Object. A superclass is registered only if it has no
        // schema, declares IRdbPersistable itself, and declares its own
        // registerSchema(RdbDatabase). Lookup failures are ignored, and that superclass stays
        // unregistered.
        while (clazz != null) {
            superClazz = clazz.getSuperclass();
            if (superClazz != null) {
                if (RdbDebugio.getDebug()) {
                    System.out.println("SuperClass is: " + superClazz.getName());
                }
                RdbSchema schema = db_.getSchema(superClazz.getName());
                if (schema == null) {
                    Method registerMethod = null;
                    try {
                        registerMethod = getRegisterMethod(superClazz);
                    } catch (ClassNotFoundException ce) {
                    } catch (NoSuchMethodException nsme) {
                    }
                    if (registerMethod != null) {
                        Object[] argArray = new Object[1];
                        argArray[0] = db_;
                        try {
                            // The superclass is created with newInstance, so an abstract
                            // superclass or one without an accessible no-argument constructor
                            // throws RDB103.
                            registerMethod.invoke(superClazz.newInstance(), argArray);
                            classNames.addElement(superClazz.getName());
                        } catch (IllegalAccessException iae) {
                            throw new RdbErrorException("RDB103 Illegal access exception invoking registerMethod on class: " + superClazz.getName(), "RdbSchema.callParentRegisterMethods",
                                    37);
                        } catch (InstantiationException ie) {
                            throw new RdbErrorException("RDB103 Instantiation exception invoking registerMethod on class: " + superClazz.getName(), "RdbSchema.callParentRegisterMethods",
                                    38);
                        } catch (InvocationTargetException ite) {
                            throw new RdbErrorException("RDB103 Invocation target exception invoking registerMethod on class: " + superClazz.getName(), "RdbSchema.callParentRegisterMethods",
                                    39);
                        }

                    }
                }
            }
            clazz = superClazz;
        }

        // Names are listed nearest superclass first.
        return classNames;
    }

    /**
     * 
     * This operation commits a class mapping.
     * 
     */
    protected void commitMapping() throws RdbErrorException {

        if (RdbDebugio.getDebug()) {
            System.out.println("Commit mapping for class: " + className_);
        }

        Class superClass;
        Class hierClass = null;
        int classIndex = 0;
        RdbSchema currSchema;
        Class currClass = null;
        int p = 0;

        Stack bottomUpStack = new Stack();

        // /////////////////////
        // CALCULATE HIERARCHY
        // /////////////////////

        bottomUpStack.push(class_);
        // classIndex counts this class plus every superclass up to and including Object. Example:
        // C extends B extends A gives 4 pushes. Dropping Object below leaves 3 slots, and a slot
        // stays null when its superclass has no schema.
        classIndex++;
        currClass = class_;
        while (currClass != null) {
            if ((superClass = currClass.getSuperclass()) != null) {
                bottomUpStack.push(superClass);
                classIndex++;
            }
            currClass = superClass;
        }
        // Pop object... base Object class in Java
        hierClass = (Class) bottomUpStack.pop();
        classIndex--;

        // /////////////////////
        // INITIALIZE HIER
        // /////////////////////

        // Create schema hier array
        RdbSchema[] hierSchemaArray = new RdbSchema[classIndex];
        // From here on, classIndex counts only classes that have a schema, and the loops below
        // stop at that count, before any unused slots.
        classIndex = 0;

        // Popping gives the hierarchy top-down, so the root's columns come first and this class's
        // columns come last. parseObject starts from attributeArray_[0], and the key statements
        // expect RDB_UID2 directly after RDB_UID.
        while (!bottomUpStack.empty()) {
            hierClass = (Class) bottomUpStack.pop();
            RdbDebugio.output("Class hier: " + hierClass.getName());
            currSchema = db_.getSchema(hierClass.getName());

            // Classes in the hierarchy may have no schema
            if (currSchema != null) {
                hierSchemaArray[classIndex++] = currSchema;
                // If the user has defined a primary key, add an index on the internal object id columns.
                if ((currSchema.userDefinedPrimaryKey_) && (currSchema.userDefinedPrimaryKeyAlreadyProcessed_ == false)) {
                    // The index is added to the schema being visited, which may be a superclass.
                    // With a user-defined key, RDB_UID and RDB_UID2 are no longer the table key,
                    // but the rdb retrieve and rdb delete statements still filter on them. The
                    // flag on the next line stops a second subclass commit from adding the index
                    // again.
                    String temp2[] = { RDBOBJECTID_ATTRIBUTE_NAME, RDBOBJECTID_ATTRIBUTE_NAME2 };
                    currSchema.userDefinedPrimaryKeyAlreadyProcessed_ = true; // indicate already processed so the index is added only once
                    currSchema.addIndex(temp2);
                }
                // Every schema in the hierarchy contributes its declared key, indexes, foreign keys
                // and unique constraints to this schema's all* vectors, so definitions made on a
                // superclass also become statements for this class.
                if (currSchema.userDefinedPrimaryKey_) {
                    allCompositePrimaryKeys_.addElement(currSchema.compositePrimaryKey_);
                }
                if (currSchema.indexVector_ != null) {
                    Enumeration e = currSchema.indexVector_.elements();
                    while (e.hasMoreElements()) {
                        RdbIndex ri = (RdbIndex) e.nextElement();
                        allIndexVectors_.addElement(ri);
                    }
                }
                if (currSchema.uniqueIndexVector_ != null) {
                    Enumeration e = currSchema.uniqueIndexVector_.elements();
                    while (e.hasMoreElements()) {
                        RdbUniqueIndex rui = (RdbUniqueIndex) e.nextElement();
                        allUniqueIndexVectors_.addElement(rui);
                    }
                }
                if (currSchema.foreignKeys_ != null) {
                    Enumeration e = currSchema.foreignKeys_.elements();
                    while (e.hasMoreElements()) {
                        RdbForeignKey rfk = (RdbForeignKey) e.nextElement();
                        allForeignKeys_.addElement(rfk);
                    }
                }
                if (currSchema.uniqueConstraintVector_ != null) {
                    Enumeration e = currSchema.uniqueConstraintVector_.elements();
                    while (e.hasMoreElements()) {
                        RdbUniqueConstraint ruc = (RdbUniqueConstraint) e.nextElement();
                        allUniqueConstraints_.addElement(ruc);
                    }
                }

            }

        }

        // count columns
        if (RdbDebugio.getDebug())
            System.out.println("********** COMMIT MAP FOR " + className_ + " ****************************");
        for (p = 0; p < classIndex; p++) {
            RdbSchema scm = hierSchemaArray[p];
            if (RdbDebugio.getDebug()) {
                hierSchemaArray[p].showRdbAttributes();
                System.out.println("Columns: " + scm.numberOfColumns_);
            }
            // The total is the sum over the hierarchy of internal and user columns. Example: a
            // root with 3 internal and 2 user columns plus a subclass with 4 user columns gives 9.
            totalNumberOfColumns_ += scm.numberOfColumns_;
            totalNumberOfColumns_ += scm.numberOfInternalColumns_;
            if (RdbDebugio.getDebug()) {
                System.out.println("Total number of columns: " + totalNumberOfColumns_);
                System.out.println("**************************************");
            }
        }

        RdbDebugio.output("Total attributes: " + totalNumberOfColumns_);

        // allocate column array
        attributeArray_ = new RdbAttribute[totalNumberOfColumns_];
        int ssp = 0;

        // add attributes to attributeArray_
        String[] rdbAutoPKArray = { RDBOBJECTID_ATTRIBUTE_NAME, RDBOBJECTID_ATTRIBUTE_NAME2 };
        for (p = 0; p < classIndex; p++) {

            if (hierSchemaArray[p].internalAttributes_ != null) {
                // add container... internal columns
                Enumeration et;
                et = hierSchemaArray[p].internalAttributes_.keys();
                while (et.hasMoreElements()) {
                    RdbAttribute ra = (RdbAttribute) hierSchemaArray[p].internalAttributes_.get((String) et.nextElement());
                    // Each attribute goes to its schema's offset plus the index it got from its
                    // own container. Example: a root with 3 internal and 2 user columns and a
                    // subclass with 4 user columns place the root internals at 0..2, the root user
                    // columns at 3..4 and the subclass columns at 5..8. The array holds the same
                    // RdbAttribute objects as the declaring schema's containers, so a flag set
                    // through one schema's array is seen by every schema that shares the
                    // attribute.
                    attributeArray_[ssp + ra.index_] = ra;
                    if (ra.primaryKey_ == true) {
                        // Only attributes flagged primaryKey_ set this. The public add methods
                        // pass false, so normally only the root's RDB_UID sets it, and
                        // setInternalIndexes recomputes the value by name afterwards.
                        primaryKeyIndex_ = ssp + ra.index_;
                    }

                }
                // Offsets advance by each container's count, which matches the indexes
                // addAttribute hands out in call order.
                ssp += hierSchemaArray[p].numberOfInternalColumns_;
            }
            // add container... user defined columns
            Enumeration et;
            et = hierSchemaArray[p].attributes_.keys();
            while (et.hasMoreElements()) {
                RdbAttribute ra = (RdbAttribute) hierSchemaArray[p].attributes_.get((String) et.nextElement());
                attributeArray_[ssp + ra.index_] = ra;
                if (ra.primaryKey_ == true) {
                    primaryKeyIndex_ = ssp + ra.index_;
                }
            }
            ssp += hierSchemaArray[p].numberOfColumns_;
        }

        // At most one primary key may be declared in the hierarchy.
        if (allCompositePrimaryKeys_.size() > 1) {
            // Only one schema in a hierarchy may declare a primary key. Keys declared on two
            // different schemas throw RDB146.
            throw new RdbErrorException("RDB146 Duplicate primary keys declared on class: " + className_, "RdbSchema.commitMapping", 77);
        } else if (allCompositePrimaryKeys_.size() == 0) {
            // Create one based on the default rdb object id primary key
            compositePrimaryKey_ = new RdbCompositePrimaryKey(rdbAutoPKArray, this);
            // With no declared key, the default key is the two-part object id rdbObjectID_ plus
            // rdbObjectID2_. It is created for this schema alone.
            allCompositePrimaryKeys_.addElement(compositePrimaryKey_);
        } else {
            // We have one defined for this class (could be a user defined primary key)
            compositePrimaryKey_ = (RdbCompositePrimaryKey) allCompositePrimaryKeys_.firstElement();
            // The declared key is shared by reference, possibly with the superclass schema that
            // declared it. Adding it again leaves two entries in the vector, and
            // registerPersistentClasses reads only firstElement.
            allCompositePrimaryKeys_.addElement(compositePrimaryKey_);
        }

        if (RdbDebugio.getDebug()) {
            for (int i = 0; i < totalNumberOfColumns_; i++) {
                RdbAttribute attri = attributeArray_[i];
                attri.show();
            }
            System.out.println("Primary key index: " + primaryKeyIndex_);
        }
    }

    /**
     * 
     * This operation enumerates classes that are considered in a join
     * 
     * @param db
     *            - mapped database
     * @param classNameVector
     *            - caller-provided classes INCLUDING the base/src class
     */
    Vector completeSpecifiedClasses(RdbDatabase db, Vector classNameVector) {
        Enumeration e2;
        RdbSchema schema;
        String classNameIn = null;
        Vector parentTree = null;

        e2 = classNameVector.elements();
        while (e2.hasMoreElements()) {
            classNameIn = (String) e2.nextElement();
            schema = db.getSchema(classNameIn);
            // Every name must have a schema. Vector.elements() sees elements appended during the
            // walk, so classes added from one parent tree are visited and expanded too. The
            // caller's vector is extended in place and returned.
            parentTree = schema.parentTree_;
            // walk the parent tree
            if (parentTree != null) {
                // get the elements one by one...
                Enumeration e3 = parentTree.elements();
                while (e3.hasMoreElements()) {
                    schema = (RdbSchema) e3.nextElement();
                    if (!classNameVector.contains(schema.className_)) {
                        classNameVector.addElement(schema.className_);
                    }
                }

            }
        }

        return classNameVector;
    }

    /**
     * 
     * Copy a RdbDuid... we don't want null references.
     * 
     * @param rdbDuid
     *            - RdbDuid
     * @return RdbDuid
     */
    static RdbDuid copyRdbDuid(RdbDuid rdbDuid) {
        // The copy keeps both counters but not the class name, and it is a separate instance.
        return new RdbDuid(rdbDuid.getGlobalCounter(), rdbDuid.getLocalCounter(), "NOT A PERSISTENT CLASS");
    }

    /**
     * 
     * This static convenience method creates a RdbDuid initialized with 0/0 values to free up a pointer (null injection)
     * 
     * @return RdbDuid
     */
    static RdbDuid createEmptyRdbDuid() {
        // 0/0 is the empty id that nullRdbDuid recognises and that getRdbDuidValue returns for a
        // zero global counter.
        return new RdbDuid(0, (short) 0, "NOT A PERSISTENT CLASS");
    }

    /**
     * 
     * This operation creates tables corresponding to specified classes
     * 
     * @param classArray
     *            - classes to be created as tables
     * @param db
     *            - mapped database
     * @param drop
     *            - whether existing tables are dropped first
     */
    public static synchronized void createTables(String[] classArray, RdbDatabase db, boolean drop) throws RdbErrorException {

        // Every class is checked before the transaction starts, so an unknown class throws before
        // any SQL runs.
        for (int i = 0; i < classArray.length; i++) {
            // Get schema instance
            RdbSchema schema = db.getSchema(classArray[i]);
            if (schema == null) {
                throw new RdbErrorException("RDB102 Persistent mapping not created for class: " + classArray[i], "RdbSchema.createTables", 54);
            }
        }

        // Two transactions. The first drops and creates tables, keys and indexes, then commits.
        // The second adds foreign keys and unique constraints, so every table of this call exists
        // before a constraint refers to it, and it also stores the schema info. Being static
        // synchronized, the method holds the class lock while it runs.
        RdbTransaction trans = new RdbTransaction(db);
        trans.setName("RdbTableCreation");

        try {

            trans.begin();
            Statement stmt = trans.getStatement();

            // All drops run before any create.
            for (int i = 0; i < classArray.length; i++) {

                // Get schema instance
                RdbSchema schema = db.getSchema(classArray[i]);

                // is a table supposed to be created?
                if ((schema.generateMapping_)) {

                    // drop tables? (only if mapping enabled)
                    if (drop) {
                        // drop table
                        try {
                            // add DROP TABLE statement
                            String dropStatement = null;
                            // Product ID 3 drops with CASCADE CONSTRAINTS; all others use a plain
                            // DROP TABLE.
                            if (db.getProductID() == RdbProductMapper.ID_ORACLE) {
                                dropStatement = "DROP TABLE " + schema.tableName_ + " CASCADE CONSTRAINTS";
                            } else {
                                dropStatement = "DROP TABLE " + schema.tableName_;
                            }
                            stmt.executeUpdate(dropStatement);
                        } catch (SQLException sqlException) {
                            int sqlError = RdbErrorException.mapSQLException(sqlException);
                            if (sqlError == RdbErrorException.RDBEXCEPTION_TABLE_DOESNT_EXIST) {
                                // ignore, table doesn't exist
                            } else
                                throw new RdbErrorException.ERdbSQLException("RdbSchema.createTables", 103, schema.className_, sqlException);
                        }
                    }
                }
            }

            for (int i = 0; i < classArray.length; i++) {
                RdbSchema schema = db.getSchema(classArray[i]);
                if ((schema.generateMapping_)) {
                    try {
                        // debug (only if mapping enabled)
                        if (db.isCreateLoggingActive()) {
                            db.getCreateLogger().writeString(schema.createStatement_);
                        }
                        // One try covers a class's whole sequence, so an ignored error 5 on any
                        // statement skips that class's remaining statements in this phase.
                        stmt.executeUpdate(schema.createStatement_);
                        // Build constraints
                        schema.buildConstraintStatements();
                        // Create PrimaryKey
                        String pkStatement = schema.compositePrimaryKey_.getStatement(db, schema.className_);
                        if (db.isCreateLoggingActive()) {
                            db.getCreateLogger().writeString(pkStatement);
                        }
                        // The primary key is added with its own statement once the table exists.
                        stmt.executeUpdate(pkStatement);

                        // Create index statements... defined by schema designer
                        if (schema.indexStatements_ != null) {
                            Enumeration e = schema.indexStatements_.elements();
                            while (e.hasMoreElements()) {
                                String ss = (String) e.nextElement();
                                // Debug
                                if (RdbDebugio.getDebug()) {
                                    System.out.println("Class: " + schema.className_ + " Index: " + ss);
                                }
                                if (db.isCreateLoggingActive()) {
                                    db.getCreateLogger().writeString(ss);
                                }
                                stmt.executeUpdate(ss);
                            }
                            // Executed statements are cleared so that a later build starts from an
                            // empty list.
                            schema.indexStatements_ = null;
                        }
                        // Add a unique index for the master relation table
                        if (schema.className_.equals("com.syrerio.das.ordb.RdbMasterRelationshipTable")) {
                            // This fixed unique index is created only for the master relation
                            // table and uses the unqualified table name.
                            String sql5 = "CREATE UNIQUE INDEX RDBUI_MAS ON MASTER_RELATION (ASSOS_CLASSID,TO_OBJID,RDBC_5,RDBC_6, RDBC_3,RDBC_4,FROM_OBJID)";
                            if (db.isCreateLoggingActive()) {
                                db.getCreateLogger().writeString(sql5);
                            }
                            stmt.executeUpdate(sql5);
                        }

                    } catch (SQLException sqlException) {
                        int sqlError = RdbErrorException.mapSQLException(sqlException);
                        // Mapped error 5 is ignored. Any other error aborts the transaction and
                        // throws.
                        if (sqlError == RdbErrorException.RDBEXCEPTION_TABLE_ALREADY_EXISTS) {

                        } else {
                            trans.abort();
                            System.out.println("SQLException on class " + schema.className_);
                            throw new RdbErrorException.ERdbSQLException("RdbSchema.createTables", 56, sqlException, schema.className_);
                        }
                    }
                }
            }
            trans.commit();

            trans.begin();
            stmt = trans.getStatement();

            for (int i = 0; i < classArray.length; i++) {
                RdbSchema schema = db.getSchema(classArray[i]);
                if ((schema.generateMapping_)) {
                    try {
                        // Create Foreign Key constraints
                        if (schema.foreignKeyStatements_ != null) {
                            Enumeration e = schema.foreignKeyStatements_.elements();
                            while (e.hasMoreElements()) {
                                String sql2 = (String) e.nextElement();
                                if (RdbDebugio.getDebug()) {
                                    System.out.println(sql2);
                                }
                                if (db.isCreateLoggingActive()) {
                                    db.getCreateLogger().writeString(sql2);
                                }
                                stmt.executeUpdate(sql2);
                            }
                            schema.foreignKeyStatements_ = null;
                        }

                        // Create Unique Constraint statements
                        if (schema.uniqueConstraintsStatements_ != null) {
                            Enumeration e = schema.uniqueConstraintsStatements_.elements();
                            while (e.hasMoreElements()) {
                                String sql3 = (String) e.nextElement();
                                if (RdbDebugio.getDebug()) {
                                    System.out.println(sql3);
                                }
                                if (db.isCreateLoggingActive()) {
                                    db.getCreateLogger().writeString(sql3);
                                }
                                stmt.executeUpdate(sql3);
                            }
                            schema.uniqueConstraintsStatements_ = null;
                        }

                    } catch (SQLException sqlException) {
                        int sqlError = RdbErrorException.mapSQLException(sqlException);
                        if (sqlError == RdbErrorException.RDBEXCEPTION_TABLE_ALREADY_EXISTS) {
                            // ignore
                        } else {
                            trans.abort();
                            System.out.println("SQLException on class " + schema.className_);
                            throw new RdbErrorException.ERdbSQLException("RdbSchema.createTables", 58, sqlException, schema.className_);
                        }
                    }
                }
            }

            boolean insertBoolean = false;

            // A null rdbObjectID_ means the schema info has never been stored, so it is inserted;
            // otherwise it is updated. The SQL log is written only after an update.
            if (db.persistentSchemaInfo_.rdbObjectID_ == null) {
                db.insert(db.persistentSchemaInfo_);
                insertBoolean = true;
            } else {

                db.update(db.persistentSchemaInfo_);
            }
            trans.commit();

            if (insertBoolean == false) {
                if (db.isCreateLoggingActive()) {
                    db.persistentSchemaInfo_.updateSQLLog(db);
                }
            }

        } // Table creation is not retried on a recoverable error: the transaction is rolled back
          // and the error is reported with its RDB text.
        catch (com.syrerio.das.ordb.RdbRecoverableException recoverableException) {
            if (trans.getStatus() == RdbTransaction.BEGUN)
                trans.abort();
            throw new RdbErrorException(recoverableException.getMessage(), "RdbSchema.createTables", 55);
        }

    }

    /**
     * 
     * This operation deletes all the dependent objects of a persistent object
     * 
     * @param object
     *            - IRdbPersistable
     */
    void deleteDependents(IRdbPersistable object, RdbConnection connection) throws RdbErrorException, RdbRecoverableException.ERdbOperationCancelled,
            RdbRecoverableException.ERdbObjectNotFound, RdbRecoverableException.ERdbRetryTransaction {

        // Depth first: each dependent's own dependents are deleted before the dependent itself.
        // This object's own row is deleted here only when this schema is a dependent.
        if (dependents_ != null) {
            Enumeration e;
            e = dependents_.getDependentObjects().elements();
            while (e.hasMoreElements()) {
                RdbDependentObject dependentObject = (RdbDependentObject) e.nextElement();
                RdbSchema dependentSchema = dependents_.db_.getSchema(dependentObject.getDependentClassName());
                Field field = null;

                try {
                    field = dependentObject.getField();
                    Object colObject = field.get(object);
                    // A field that is null or not a Collection is skipped.
                    if (colObject instanceof java.util.Collection) {
                        Collection collection = (java.util.Collection) colObject;

                        Iterator iter = collection.iterator();
                        while (iter.hasNext()) {
                            IRdbPersistable ipo = (IRdbPersistable) iter.next();
                            dependentSchema.deleteDependents(ipo, connection);
                        }
                    }
                } catch (IllegalArgumentException iae) {
                    throw new RdbErrorException("RDB112 Illegal argument for field: " + dependentObject.getAttributeName() + " on class: " + className_, "RdbSchema.deleteDependents",
                            90);
                } catch (IllegalAccessException iae) {
                    throw new RdbErrorException("RDB112 Illegal argument for field: " + dependentObject.getAttributeName() + " on class: " + className_, "RdbSchema.deleteDependents",
                            90);
                }

            }

        }

        // Execute the delete on this object and not on his children... they were handled above
        if (iAmADependentObject_) {
            try {

                RdbWrapPreparedStatement wrs = null;
                // Key 19 is the delete-by-composite-key statement, looked up by the object's
                // runtime class name.
                wrs = connection.getPreparedStatement(object.getClass().getName(), RdbPreparedStatements.DELETE);
                wrs.prepareRdbRetrieve(getPrimaryKeyValue(object));
                wrs.getPstmt().executeUpdate();
                db_.totalDeletes_++;
            } catch (SQLException sqlException) {

                int sqlError = RdbErrorException.mapSQLException(sqlException);
                // Error 2 asks for a retry. Error 3 becomes RDB113 when the database status is 4
                // or higher, and a cancellation otherwise. Every other error is wrapped.
                if (sqlError == RdbErrorException.RDBEXCEPTION_RETRY_TRANSACTION) {
                    throw new RdbRecoverableException.ERdbRetryTransaction("RdbSchema.deleteDependents", 91, sqlException);
                } else if (sqlError == RdbErrorException.RDBEXCEPTION_STATEMENT_CANCELLED) {
                    int state = db_.getStatus();
                    if (state >= RdbDatabase.CLOSING) {
                        throw new RdbErrorException("RDB113 Delete can not be done because the database is in an incorrect state - " + RdbDatabase.stateStr(state),
                                "RdbSchema.deleteDependents", 92);
                    } else {
                        throw new RdbRecoverableException.ERdbOperationCancelled("Another thread cancelled the delete", "RdbSchema.deleteDependents", 93);
                    }

                }
                throw new RdbErrorException.ERdbSQLException("RdbSchema.deleteDependents", 94, object.getClass().getName(), sqlException);
            }
        }

    }

    /**
     * 
     * This operation deserializes a byte array into an object
     * 
     * @param byteArray
     *            - byte array
     * @param attributeName
     *            - name of attribute to be set with the deserialized object
     * @param className
     *            - class to which attribute is mapped
     */
    static Object deserializeObject(byte[] byteArray, String attributeName, String className) throws RdbErrorException {

        Object obj = null;
        try {
            // A null array, which getBytes returns for SQL NULL, makes the ByteArrayInputStream
            // constructor throw NullPointerException, and that exception is not converted.
            ByteArrayInputStream bais = new ByteArrayInputStream(byteArray);
            ObjectInputStream ois = new ObjectInputStream(bais);
            obj = ois.readObject();
            ois.close();
            bais.close();
        } catch (ClassNotFoundException cnfe) {
            throw new RdbErrorException("RDB104 Class not found during deserialization of class " + className + " for attribute " + attributeName + ": " + cnfe,
                    "RdbSchema.deserializeObject", 86);
        } catch (OptionalDataException ode) {
            throw new RdbErrorException("RDB152 IO Optional Data Exception during deserialization of class " + className + " for attribute " + attributeName + ": " + ode,
                    "RdbSchema.deserializeObject", 87);
        } catch (IOException ioe) {
            throw new RdbErrorException("RDB124 IO Exception during deserialization of class " + className + " for attribute " + attributeName + ": " + ioe,
                    "RdbSchema.deserializeObject", 88);
        }
        return obj;
    }

    /**
     * 
     * Dumps the internal attribute list. For test only.
     * 
     */
    void dumpAttributes() {
        System.out.println("Attributes for class: " + className_);
        for (int i = 0; i < totalNumberOfColumns_; i++) {
            System.out.println("" + i + ": " + attributeArray_[i].attributeName_ + " : " + attributeArray_[i].columnName_);
        }
    }

    /**
     * formatWhereClause
     * 
     * Collects the tables referenced by attribute tokens of a where clause, up to the first UNION, INTERSECT or DIFFERENCE.
     * 
     * @return a list of the newly referenced tables, each preceded by a comma
     * 
     */
    String formatWhereClause(StringTokenizer str_t, RdbDatabase db, Vector classNameVector) throws RdbErrorException {
        // Returns only the tables not yet in classNameVector, each written as ',<table> ' after a
        // leading space, for example ' ,T2 ,T3 '. The vector is extended in place, and the entries
        // are table names taken from the substituted table.column term.
        String rawName = new String(" ");
        while (str_t.hasMoreTokens()) {
            // Each nextToken call passes the same delimiter set the tokenizer was built with.
            String nt = str_t.nextToken(" ,=<>():;?|!^!");
            // Check if token is a field term or field part
            // (i.e. [class name].[attr name]): if yes, replace with
            // table.column ref.
            if (this.inDelimiterList(nt)) {
                continue;
            } else {
                if (this.inTokenList(nt, db_.sqlNotSupported_)) {
                    throw new RdbErrorException("RDB150 SQL Token not supported: " + nt, "RdbSchema.formatWhereClause", 95);
                } else if (!this.inTokenList(nt, db_.sqlSupported_)) {
                    // Do we have an rdb attribute reference?
                    if (substitute(nt, db) != null) {
                        String fullyQualifiedName = substitute(nt, db);
                        // Cut at the last dot, so a table name carrying a qualifier keeps it.
                        String tableName = fullyQualifiedName.substring(0, fullyQualifiedName.lastIndexOf("."));
                        if (classNameVector != null) {
                            if (!classNameVector.contains(tableName)) {
                                // Add the table to both the vector and the list
                                classNameVector.addElement(tableName);
                                rawName = rawName + "," + tableName + " ";
                            }
                        }
                    }
                } else {
                    // Stops at the first UNION, INTERSECT or DIFFERENCE and leaves the tokenizer
                    // just past it.
                    if (this.inUnionIntersectDifference(nt, sqlUnionIntersectDifference)) {
                        // A sub-query starts here; stop processing.
                        return rawName;

                    } else {
                        // Other supported SQL tokens are skipped
                        continue;

                    }
                }
            }

        }
        return rawName;
    }

    /**
     * 
     * This operation returns a complete list of RDB columns required for this mapped class, suitable for use in an SQL query.
     * 
     * @param tableName
     *            - table name used to qualify the columns
     * @return column list, or null if there are no columns
     * 
     */
    String getAllAttributes(String tableName) {

        // Example for table T with columns A and B: ' T.A, T.B'. Returns null when there are no
        // columns, which is the case before commitMapping.
        int count = 0;
        String rawName = " ";
        for (count = 0; count < totalNumberOfColumns_; count++) {
            rawName = rawName + tableName + "." + attributeArray_[count].columnName_;
            if (count < (totalNumberOfColumns_ - 1)) {
                rawName += ", ";
            }
        }
        if (count == 0)
            return null;
        return rawName;
    }

    /**
     * 
     * This operation returns the RdbAttribute at the given index, or null for index -1.
     * 
     * @param i
     *            - index into the attribute array
     * @return RdbAttribute
     * 
     */
    RdbAttribute getAttribute(int i) {
        RdbAttribute attr = null;
        // Only -1 maps to null, so getIndex's result can be passed straight in. Any other
        // out-of-range index throws.
        if (i != -1) {
            attr = attributeArray_[i];
        }
        return attr;
    }

    /**
     * 
     * This operation returns an instance of RdbAttribute for the attribute specified by attributeName.
     * 
     * @param attributeName
     *            - the name used to reference the RdbAttribute
     * @return RdbAttribute
     * 
     */
    RdbAttribute getAttribute(String attributeName) {
        RdbAttribute attr = null;
        int i = getIndex(attributeName);
        if (i != -1) {
            attr = attributeArray_[i];
        }
        return attr;
    }

    /**
     * 
     * This operation returns an array of RdbAttributes attributeArray_.
     * 
     * @return RdbAttribute[]
     * 
     */
    RdbAttribute[] getAttributeArray() {
        return attributeArray_;
    }

    /**
     * 
     * This operation returns the class name to which the I-Schema maps.
     * 
     * 
     * @return String
     */
    protected String getClassName() {
        return className_;
    }

    /**
     * 
     * This operation returns an column name for an attribute name
     * 
     * @param attributeName
     *            - the name of the attribute
     * @return String
     */
    public String getColumnName(String attributeName) {
        int i = getIndex(attributeName);
        if (i != -1)
            return attributeArray_[i].columnName_;
        return null;
    }

    /**
     * 
     * This operation returns the qualified column names for an attribute
     * 
     * @param attribute
     *            - the reference to the attribute
     * @param qualifierString
     *            - separator placed between column names
     * @return String
     */
    String getColumnNames(RdbAttribute attribute, String qualifierString) {
        String columnNameList = null;
        int i = 0;
        int type = attribute.getAttributeType();
        // Object references and primary keys also take the column after them, relying on the
        // layouts from addObjectID and addInternalAttributes. Example for reference REF in table T
        // with separator ', ': 'T.REF, T.RDBC_a, T.RDBC_b'. For the key: 'T.RDB_UID, T.RDB_UID2'.
        switch (type) {
        case RDB_PERSISTENT_OBJECT_REFERENCE:
            columnNameList = tableName_ + "." + attribute.getColumnName() + qualifierString;
            i = getIndex(attribute.getAttributeName());
            i++;
            columnNameList += tableName_ + "." + attributeArray_[i].getColumnName();
            columnNameList = columnNameList + qualifierString;
            i++;

            columnNameList += tableName_ + "." + attributeArray_[i].getColumnName();
            break;
        case RDB_PRIMARY_KEY:
            columnNameList = tableName_ + "." + attribute.getColumnName() + qualifierString;
            i = getIndex(attribute.getAttributeName());
            i++;
            columnNameList += tableName_ + "." + attributeArray_[i].getColumnName();
            break;
        default:
            // Single-column types ignore the separator.
            columnNameList = tableName_ + "." + attribute.getColumnName();
            break;
        }
        return columnNameList;

    }

    /**
     * getCompositePrimaryKey
     * 
     * This operation gets the composite primary key of this schema. Before commitMapping it is null unless addPrimaryKey was called.
     * 
     */
    RdbCompositePrimaryKey getCompositePrimaryKey() {
        return compositePrimaryKey_;
    }

    boolean getCycleCheck() {
        return cycleCheck_;
    }

    /**
     * 
     * This operation returns the mapped database object.
     * 
     */
    RdbDatabase getDB() {
        return db_;
    }

    /**
     * 
     * This operation returns the dependent objects of a class
     * 
     * @return RdbDependentObjectManager
     */
    RdbDependentObjectManager getDependentManager() {
        return dependents_;
    }

    RdbSchema getDependentParentSchema() {
        return dependentObjectParentSchema_;
    }

    int getDynamicColumnNameIndex(String className) {
        return db_.getDynamicColumnNameIndex(className);
    }

    /**
     * 
     * This operation returns the mapping flag.
     * 
     */
    boolean getGenerateMapping() {
        return generateMapping_;
    }

    /**
     * getIndex
     * 
     * This operation returns the index of the attribute specified by attributeName.
     * 
     * @param attributeName
     *            - the name of the attribute
     * @return int -- array index for the attribute
     * 
     */
    protected int getIndex(String attributeName) {
        int i = -1;
        int counter = 0;
        // Linear search in root-first order over the whole hierarchy. The first match wins, so an
        // attribute name reused in a subclass resolves to the superclass attribute. Before
        // commitMapping the total is 0, so every name returns -1.
        for (counter = 0; counter < totalNumberOfColumns_; counter++) {
            if (attributeArray_[counter].attributeName_.compareTo(attributeName) == 0) {
                i = counter;
                break;
            }
        }
        return i;
    }

    /**
     * FROM_OBJID pairs with the 'from' dynamic column, and any other input gets the 'to' column.
     * registerPersistentClasses sets both names.
     */
    String getObjColumnMate(String string) {

        String retVal = null;
        if (string.compareTo("FROM_OBJID") == 0) {
            retVal = db_.fromObjectDynamicColumnName_;
        } else {
            retVal = db_.toObjectDynamicColumnName_;
        }

        return retVal;
    }

    /**
     * 
     * This operation returns the primary key column index.
     * 
     * @return int
     */
    int getPrimaryKeyIndex() {
        return primaryKeyIndex_;
    }

    /**
     * 
     * This operation returns the primary key for an object
     * 
     * @param iPO
     *            - RdbPersistent object
     * @return RdbObjectID primary key
     */
    RdbObjectID getPrimaryKeyValue(IRdbPersistable iPO) throws RdbErrorException {
        RdbObjectID value = null;
        try {
            // Reads the internal object id field, not the composite key, and returns null when the
            // object has none yet. Valid only after setInternalIndexes.
            value = (RdbObjectID) attributeArray_[primaryKeyIndex_].field_.get(iPO);
        } catch (IllegalAccessException iae) {
            throw new RdbErrorException("RDB112 Illegal access for field: " + primary_key_column_name_ + " on class: " + className_, "RdbSchema.getPrimaryKeyValue", 48);
        }
        return value;
    }

    /**
     * 
     * This operation returns the value of a Primary Key from a resultset at the specified Column Index.
     * 
     * @param rs
     *            - result set to read from
     * @param startcol
     *            - the start column number
     * @param className
     *            - class name stored in the returned RdbDuid
     * @return the Primary Key value as a RdbDuid, empty if the stored value is 0
     */
    static RdbDuid getRdbDuidValue(ResultSet rs, int startcol, String className) throws RdbErrorException, RdbRecoverableException.ERdbRetryTransaction {

        RdbDuid rdbduid = null;
        int glob;
        short locl;

        try {
            glob = rs.getInt(startcol);
            // A global counter of 0 is treated as no value, and the local column is not read, so a
            // stored 0/n comes back as the empty 0/0 id.
            if (glob != 0) {
                locl = rs.getShort(startcol + 1);
                rdbduid = new RdbDuid(glob, locl, className);

            } else {
                rdbduid = createEmptyRdbDuid();
            }
        } catch (SQLException sqe) {
            int sqlError = RdbErrorException.mapSQLException(sqe);
            if (sqlError == RdbErrorException.RDBEXCEPTION_RETRY_TRANSACTION) {
                throw new RdbRecoverableException.ERdbRetryTransaction("RdbSchema.getRdbDuidValue", 66, sqe);
            } else
                throw new RdbErrorException.ERdbSQLException("RdbSchema.getRdbDuidValue", 67, className, sqe);
        }

        return rdbduid;
    }

    /**
     * 
     * 
     * This operation returns a Method representing the registration method from a class implementing IRdbPersistable. If the class does not implement IRdbPersistable then the method will return null.
     * 
     * @param clazz
     *            - Class for which a register method is wanted
     * @return Method
     */
    private Method getRegisterMethod(Class clazz) throws ClassNotFoundException, NoSuchMethodException {

        Method method = null;
        boolean persistable = false;

        // getInterfaces lists only interfaces declared directly, and getDeclaredMethod finds only
        // methods declared on the class itself. A class that only inherits the interface gets
        // null, and one that only inherits registerSchema gets NoSuchMethodException.
        Class[] interfaceArray = clazz.getInterfaces();
        for (int i = 0; i < interfaceArray.length; i++) {
            if (interfaceArray[i].getName().compareTo(RDBPERSISTABLE_INTERFACE) == 0) {
                persistable = true;
            }
        }
        if (persistable) {
            Class[] regArray = new Class[1];
            regArray[0] = Class.forName(DATABASE_CLASS);
            method = clazz.getDeclaredMethod(REGISTER_METHOD, regArray);
        }
        return method;
    }

    /**
     * getRequestedAttributeArray
     * 
     * This operation returns an array of references to the attributes requested in the query for this class.
     * 
     * This operation accesses the internal content of the schema to provide a list of attributes that are suitable for use in an SQL statement.
     * 
     * @param attributeNameArray
     *            - attribute names
     */
    RdbAttribute[] getRequestedAttributeArray(String[] attributeNameArray) {

        RdbAttribute[] raA = new RdbAttribute[attributeNameArray.length];
        for (int i = 0; i < raA.length; i++) {
            // Every name must be mapped. An unknown name yields index -1 and
            // ArrayIndexOutOfBoundsException.
            raA[i] = attributeArray_[getIndex(attributeNameArray[i])];
        }

        return raA;
    }

    /**
     * getSQLComparison
     * 
     * This operation takes a user-specified attribute name for a class (1), looks up the class mapping for the referenced RdbAttribute and returns the <attributeName1> = <attribute 2> parameter that
     * can be used in an SQL statement. This method must be able to convert the reference correctly to handle RDB_PERSISTENT_OBJECT_REFERENCES and RDB_PRIMARY_KEYS.
     * 
     * @param attributeName1
     *            - a String representation of the name of the attribute being described for the object
     * @param className1
     *            - class containing the first attribute
     * @param attributeName2
     *            - a String representation of the name of the attribute being described for the second object
     * @param className2
     *            - class containing the second attribute
     * 
     */
    static String getSQLComparison(RdbDatabase db, String attributeName1, String className1, String attributeName2, String className2) throws RdbErrorException {
        String comparison = "";
        RdbSchema schema1 = db.getSchema(className1);
        if (schema1 == null) {
            throw new RdbErrorException("RDB102 RdbSchema not found for class " + className1, "RdbSchema.getSQLComparison", 109);
        }
        RdbSchema schema2 = db.getSchema(className2);
        if (schema2 == null) {
            throw new RdbErrorException("RDB102 RdbSchema not found for class " + className2, "RdbSchema.getSQLComparison", 110);
        }
        RdbAttribute rdbAttr1 = schema1.getAttribute(attributeName1);
        if (rdbAttr1 == null) {
            throw new RdbErrorException("RDB100 Attribute not defined: " + attributeName1 + " on class: " + className1, "RdbSchema.getSQLComparison", 111);
        }
        RdbAttribute rdbAttr2 = schema2.getAttribute(attributeName2);
        if (rdbAttr2 == null) {
            throw new RdbErrorException("RDB100 Attribute not defined: " + attributeName2 + " on class: " + className2, "RdbSchema.getSQLComparison", 112);
        }
        int index = 0;
        String[][] comparisonList = new String[3][2];
        // Both attributes must be object references or primary keys, and each contributes its own
        // column plus the one after it. A reference's class-ID column is not compared.
        switch (rdbAttr1.getAttributeType()) {
        case RDB_PERSISTENT_OBJECT_REFERENCE:
            comparisonList[0][0] = schema1.tableName_ + "." + rdbAttr1.getColumnName();
            index = schema1.getIndex(rdbAttr1.getAttributeName()) + 1;
            comparisonList[1][0] = schema1.tableName_ + "." + schema1.attributeArray_[index].getColumnName();
            break;
        case RDB_PRIMARY_KEY:
            comparisonList[0][0] = schema1.tableName_ + "." + rdbAttr1.getColumnName();
            index = schema1.getIndex(rdbAttr1.getAttributeName()) + 1;
            comparisonList[1][0] = schema1.tableName_ + "." + schema1.attributeArray_[index].getColumnName();
            break;
        default:
            throw new RdbErrorException("RDB163 Invalid attribute type for " + attributeName1 + " on class: " + className1, "RdbSchema.getSQLComparison", 113);
        }

        switch (rdbAttr2.getAttributeType()) {
        case RDB_PERSISTENT_OBJECT_REFERENCE:
            comparisonList[0][1] = schema2.tableName_ + "." + rdbAttr2.getColumnName();
            index = schema2.getIndex(rdbAttr2.getAttributeName()) + 1;
            comparisonList[1][1] = schema2.tableName_ + "." + schema2.attributeArray_[index].getColumnName();
            break;
        case RDB_PRIMARY_KEY:
            comparisonList[0][1] = schema2.tableName_ + "." + rdbAttr2.getColumnName();
            index = schema2.getIndex(rdbAttr2.getAttributeName()) + 1;
            comparisonList[1][1] = schema2.tableName_ + "." + schema2.attributeArray_[index].getColumnName();
            break;
        default:
            throw new RdbErrorException("RDB163 Invalid attribute type for " + attributeName2 + " on class: " + className2, "RdbSchema.getSQLComparison", 114);
        }

        // Example: '(T1.REF = T2.RDB_UID) AND (T1.RDBC_a = T2.RDB_UID2)'.
        for (int i = 0; i < 2; i++) {
            comparison = comparison + "(";
            comparison = comparison + comparisonList[i][0];
            comparison = comparison + " = ";
            comparison = comparison + comparisonList[i][1];
            comparison = comparison + ")";
            if (i == 0)
                comparison += " AND ";
        }
        return comparison;
    }

    /**
     * 
     * This operation returns the table name for the represented class.
     * 
     */
    public String getTableName() {
        return tableName_;
    }

    /**
     * 
     * This operation returns the total number of columns/attributes.
     * 
     */
    protected int getTotalNumberOfColumns() {
        return totalNumberOfColumns_;
    }

    /**
     * 
     * This operation returns whether the user defined the primary key.
     * 
     */
    boolean getUserDefinedPrimaryKey() {
        return userDefinedPrimaryKey_;
    }

    /**
     * 
     * This operation checks whether the token passed in is a valid field delimiter
     * 
     * @param tokenIn
     *            - token expression to be evaluated
     * @return boolean
     */
    boolean inDelimiterList(String tokenIn) {
        // indexOf matches any substring of the delimiter set. Tokens come from a tokenizer over
        // the same set, so a delimiter token is a single character.
        if (" ,=<>():;?|!^!".indexOf(tokenIn) >= 0) {
            return true;
        }
        return false;
    }

    /**
     * 
     * This operation checks whether the token passed in is contained in the given token table
     * 
     * @param tokenIn
     *            - token expression to be evaluated
     * @return boolean
     */
    boolean inTokenList(String tokenIn, Hashtable tokenTable) {
        // The token is upper-cased before lookup, so the tables must hold upper-case keys.
        if (tokenTable.containsKey(tokenIn.toUpperCase())) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 
     * Check to see if the token is a UNION...INTERSECT, or DIFFERENCE statement
     * 
     * @param token
     *            - SQL token to be checked
     * @return boolean
     */
    boolean inUnionIntersectDifference(String token, String[] listOfValidTokens) {
        // The comparison ignores case and surrounding spaces.
        boolean retval = false;
        String input = token.trim();
        for (int i = 0; i < listOfValidTokens.length; i++) {
            if (input.equalsIgnoreCase(listOfValidTokens[i]))
                return true;
        }
        return retval;
    }

    /**
     * isADependent
     * 
     * Note: RdbRetrieve and RdbDelete must be treated in a special way.
     * 
     * 
     * @return - boolean
     */
    boolean isADependent() {
        return iAmADependentObject_;
    }

    /**
     * 
     * This operation tests RdbDuid equality by value
     * 
     * @param rdbDuid
     *            - RdbDuid
     * @param rdbDuid2
     *            - RdbDuid2
     * @return boolean
     */
    static boolean isEqualRdbDuid(RdbDuid rdbDuid, RdbDuid rdbDuid2) {
        boolean retVal = false;
        if (rdbDuid.equals(rdbDuid2))
            retVal = true;
        return retVal;
    }

    /**
     * 
     * This operation tests RdbDuid to see if it is null
     * 
     * @param rdbDuid
     *            - rdbDuid
     * @return boolean
     */
    static boolean nullRdbDuid(RdbDuid rdbDuid) {
        // Both counters must be 0.
        if (rdbDuid.getGlobalCounter() == 0 && rdbDuid.getLocalCounter() == 0)
            return true;
        return false;
    }

    /**
     * 
     * This operation parses a ResultSet into the array or returns a singleton object.
     * 
     * @param results
     *            - Input and output array ... contains the object requested by an RdbObject find(...)
     * @param rs
     *            - result set to be used for population
     * @param singletonObject
     *            - if an object is passed in, this is the object returned rather than one created in this method
     * @param requestedColumnNameArray
     *            - attributes in the order the query returns them, or null for all attributes
     * @param maxNumberOfResults
     *            - maximum number of rows to parse, -1 for no limit
     * @return boolean - whether more rows remain
     */
    protected boolean parseObject(Vector results, ResultSet rs, Object singletonObject, String[] requestedColumnNameArray, int maxNumberOfResults) throws RdbErrorException,
            RdbRecoverableException.ERdbOperationCancelled, RdbRecoverableException.ERdbRetryTransaction

    {
        // This requires commitMapping to have run. attributeArray_[0] is only a starting value,
        // because every column below replaces field.
        Field field = attributeArray_[0].field_;
        Object instance;
        boolean more = false;
        RdbDuid comparison = null;
        boolean skipThisRowDueToJoinEffects = false;

        try {
            more = rs.next();
            int numberOfResultsParsed = 0;
            while (more) {
                // Check to see whether we have parsed maxNumberOfResults and if so, return
                if ((maxNumberOfResults != -1) && (numberOfResultsParsed >= maxNumberOfResults)) {
                    // The limit is tested after rs.next(). When it stops the loop, the row already
                    // fetched is not parsed, the result set is still closed below, and the method
                    // returns true to report that rows remained. Rows dropped as join repeats
                    // still count toward the limit.
                    break;
                }
                numberOfResultsParsed++;
                // With a singleton object, every row writes into that same instance, and each kept
                // row adds it to results again, so it ends up holding the last row's values.
                if (singletonObject != null) {
                    instance = singletonObject;
                } else {
                    // newInstance needs an accessible no-argument constructor; otherwise the
                    // result is RDB127.
                    instance = class_.newInstance();
                }
                RdbAttribute[] attributeArray = null;
                // create array of RdbAttributes specifying
                // attributes in the order the query returns them...
                if (requestedColumnNameArray != null) {
                    // requestedColumnNameArray must list attributes in the order the query selects
                    // them, and every name must be mapped. An unknown name makes getIndex return
                    // -1, and this lookup then throws ArrayIndexOutOfBoundsException.
                    attributeArray = new RdbAttribute[requestedColumnNameArray.length];
                    for (int i = 0; i < requestedColumnNameArray.length; i++) {
                        attributeArray[i] = attributeArray_[getIndex(requestedColumnNameArray[i])];
                    }
                } else {
                    attributeArray = attributeArray_;
                }
                for (int j = 0; j < attributeArray.length; j++) {
                    // JDBC columns are 1-based, so attribute j is read from column j + 1.
                    // Sub-attributes are not read on their own but still take a column, which lets
                    // the key and reference cases read the columns that follow them.
                    int i = j + 1;
                    RdbAttribute attr = attributeArray[j];
                    field = attr.field_;
                    // Sub-attributes (RDB_UID2, RDB_TIMESTAMP, RDB_OWNER2 and the two dynamic
                    // columns of an object reference) are either read by the attribute before them
                    // or not read at all. The timestamp field is never set here.
                    if (!(attr.subAttribute_)) {
                        try {
                            switch (attr.attributeType_) {
                            case BOOLEAN:
                                // Booleans are stored as a small integer: 0 gives false and any
                                // other value gives true. SQL NULL, which getShort returns as 0,
                                // also gives false.
                                short booleanAttribute = rs.getShort(i);
                                boolean booleanValue = false;
                                if (booleanAttribute == 0) {
                                    booleanValue = false;
                                } else {
                                    booleanValue = true;
                                }
                                field.setBoolean(instance, booleanValue);
                                break;
                            case BYTE:
                                // Only the first byte of the stored value is used. A NULL column
                                // makes getBytes return null, and this line then throws
                                // NullPointerException.
                                byte byteValue = rs.getBytes(i)[0];
                                field.setByte(instance, byteValue);
                                break;
                            case BYTE_ARRAY:
                                field.set(instance, rs.getBytes(i));
                                break;
                            case FLOAT:
                                field.setFloat(instance, rs.getFloat(i));
                                break;
                            case INT:
                                field.setInt(instance, rs.getInt(i));
                                break;
                            case JAVA_SQL_TIMESTAMP:
                                field.set(instance, rs.getTimestamp(i));
                                break;
                            case RDB_PERSISTENT_OBJECT_REFERENCE:
                                // The first read uses a placeholder class name only to test for an
                                // empty reference. A stored global counter of 0 gives an empty id,
                                // and the field is set to null.
                                RdbDuid rdbDuid = getRdbDuidValue(rs, i, "NOT A PERSISTENT CLASS");
                                if (nullRdbDuid(rdbDuid)) {
                                    field.set(instance, null);
                                } else {
                                    // The class ID follows the two object id columns
                                    int classID = rs.getInt(i + 2);
                                    // The class ID in the column two past the reference is mapped
                                    // back to a class name, and the id is read again with it, so
                                    // the RdbObjectID names the referenced object's class.
                                    rdbDuid = getRdbDuidValue(rs, i, db_.classMapper_.getClassName(classID));
                                    field.set(instance, new RdbObjectID(db_, rdbDuid));
                                }
                                break;
                            case SHORT:
                                field.setShort(instance, rs.getShort(i));
                                break;
                            case SERIALIZABLE_OBJECT:
                                // A NULL column reaches deserializeObject as a null array.
                                field.set(instance, deserializeObject(rs.getBytes(i), attr.attributeName_, className_));
                                break;
                            case STRING:
                                String value = rs.getString(i);
                                field.set(instance, value);
                                break;
                            case RDB_PRIMARY_KEY:
                                // Build Current
                                RdbDuid current = getRdbDuidValue(rs, i, className_);
                                // comparison holds the previous row's object id. Starting it at
                                // 0/0 keeps the first row unless that row's own id is 0/0. Only
                                // adjacent repeats are caught, so join duplicates are dropped only
                                // when the result set returns them next to each other.
                                if (comparison == null)
                                    comparison = createEmptyRdbDuid();
                                // Rows repeating the previous object id come from joins and are skipped
                                skipThisRowDueToJoinEffects = isEqualRdbDuid(current, comparison);
                                // The copy keeps only the counters, so the next comparison is by
                                // value and does not involve the instance just stored in the
                                // field.
                                comparison = copyRdbDuid(current);
                                RdbObjectID rdbObjectID = new RdbObjectID(db_, current);
                                field.set(instance, rdbObjectID);
                                // Reset the timestamp (because this is a new retrieve)
                                rdbObjectID.setTimestamp(0);
                                break;
                            // The owner column of a dependent is not copied into the object.
                            // RDB_OWNER2 is a sub-attribute and never reaches this switch.
                            case DEPENDENT_OWNER:
                                // ignore
                                break;
                            // Any other type that is not a sub-attribute is a mapping error.
                            default:
                                throw new RdbErrorException("RDB105 Logic error. ", "RdbSchema.parseObject", 40);
                            }
                        } catch (IllegalArgumentException iae) {
                            throw new RdbErrorException("RDB111 Illegal argument for field: " + attr.columnName_ + " on class: " + className_, "RdbSchema.parseObject", 20);
                        } catch (IllegalAccessException iae) {
                            throw new RdbErrorException("RDB112 Illegal access for field: " + attr.columnName_ + " on class: " + className_, "RdbSchema.parseObject", 21);
                        }
                    }
                }

                if (!skipThisRowDueToJoinEffects) {
                    // Each kept row triggers queryDependents, which runs one query per aggregate
                    // attribute and recurses into the dependents it gets back.
                    IRdbPersistable iRdBPersistable = queryDependents((IRdbPersistable) instance);
                    results.addElement(iRdBPersistable);
                } else {
                    // Reset so the next row is kept unless its own key repeats.
                    skipThisRowDueToJoinEffects = false;
                }
                more = rs.next(); // Next row in result set

            }
            rs.close();
        } catch (SQLException sqlException) {
            sqlException.getSQLState();
            int sqlError = RdbErrorException.mapSQLException(sqlException);
            // Mapped error 2 becomes a retry request. Error 3 becomes RDB113 or a cancellation,
            // depending on database state. Anything else is wrapped as an SQL error.
            // deleteDependents uses the same mapping.
            if (sqlError == RdbErrorException.RDBEXCEPTION_RETRY_TRANSACTION) {
                throw new RdbRecoverableException.ERdbRetryTransaction("RdbSchema.parseObject", 42, sqlException);
            } else if (sqlError == RdbErrorException.RDBEXCEPTION_STATEMENT_CANCELLED) {
                int state = db_.getStatus();
                if (state >= RdbDatabase.CLOSING) {
                    throw new RdbErrorException("RDB113 Parse object can not be done because the database is in an incorrect state - " + RdbDatabase.stateStr(state),
                            "RdbSchema.parseObject", 43);
                } else {
                    throw new RdbRecoverableException.ERdbOperationCancelled("Another thread cancelled the parseObject", "RdbSchema.parseObject", 44);
                }
            }
            throw new RdbErrorException.ERdbSQLException("RdbSchema.parseObject", 45, className_, sqlException);
        } catch (InstantiationException ie) {
            throw new RdbErrorException("RDB127 newInstance() error on class: " + className_, "RdbSchema.parseObject", 46);
        } catch (IllegalAccessException iae) {
            throw new RdbErrorException("RDB127 newInstance() error on class: " + className_, "RdbSchema.parseObject", 47);
        }

        return more;
    }

    /**
     * parseStatement
     * 
     * This operation parses a user-specified RDB query statement into an SQL query statement that can be used to query the underlying RDBMS. If the input query is found to contain an unsupported
     * token, then an exception is thrown.
     * 
     * Attribute references of the form class.attribute are replaced with table.column references, referenced tables are added to the FROM list, references to aggregate dependents are turned
     * into EXISTS sub-selects, and UNION, INTERSECT and DIFFERENCE start a new sub-select on the same table.
     * 
     * @param queryStr
     *            - user-specified RDB query
     * @param clsName
     *            - class whose table is queried
     * @param baseClass
     *            - base class of the query
     * @param dependentObject
     *            - whether the query scope class is above one or more aggregates
     * @return String
     * 
     */
    String parseStatement(String queryStr, String clsName, String baseClass, boolean baseClassCheck, RdbDatabase db, boolean dependentObject) throws RdbErrorException {

        // The SQL is built in two pieces. joinTables is the FROM list, starting with the queried
        // table. whereClauseS receives every token, delimiters included, in order and after
        // translation.
        Vector classNameVector = new Vector();

        int unionPositionIndex = 0;
        int unionCount = 0;
        int intersectCount = 0;
        int differenceCount = 0;
        int andLiteralBit = 0;
        int orLiteralBit = 0;
        int needToAddParenBit = 0;

        // This upper-cased copy is used only to find UNION, INTERSECT and DIFFERENCE regardless of
        // case. The offsets found are then applied to the original queryStr, which works as long
        // as upper-casing keeps the length unchanged.
        String allAttributeTraversalQueryString = new String(queryStr.toUpperCase());

        // treeNameVector, joinTables and every att comparison below work with table names.
        String tableName = (String) db.classToTable_.get(clsName.trim());

        String allAttributes = null;
        allAttributes = getAllAttributes(tableName);

        // An empty or blank query returns ' SELECT * FROM <table> '. When createTables built the
        // table, its column order is the CREATE order, which comes from attributeArray_.
        String queryPrefix = " SELECT * FROM " + tableName + " ";
        if (queryStr.trim().length() == 0) {
            // This occurs when an empty queryStr is used... a select * from tablename statement is generated.
        } else {
            // With returnDelims true, spaces and operators come back as tokens and are copied into
            // the WHERE text unchanged, so the output keeps the user's spacing.
            StringTokenizer str_t = new StringTokenizer(queryStr, " ,=<>():;?|!^!", true);

            // Get classNameVector for base
            classNameVector.addElement(tableName);
            formatWhereClause(str_t, db, classNameVector);
            classNameVector.removeElement(tableName);

            // A non-empty query selects every mapped column, qualified by the table and in
            // attributeArray_ order. This matches what parseObject reads when no name list is
            // given.
            queryPrefix = " SELECT " + allAttributes + " " + "FROM" + " ";
            StringTokenizer st = new StringTokenizer(queryStr, " ,=<>():;?|!^!", true);
            int rTable = 0;
            Vector treeNameVector = new Vector();
            String joinTables = ""; // This variable stores names of tables
                                    // we are going to join.
            treeNameVector.addElement(tableName);
            joinTables = tableName;
            String whereClauseS = " WHERE ";
            boolean begbyCode = false;
            while (st.hasMoreTokens()) {
                String nextToken = st.nextToken(" ,=<>():;?|!^!");
                if (this.inDelimiterList(nextToken)) {
                    whereClauseS += nextToken;
                    continue;
                } else {
                    // Tokens on the unsupported list throw RDB150 before any other check.
                    if (this.inTokenList(nextToken, db_.sqlNotSupported_)) {
                        // Check to see if it's an unsupported tokens
                        throw new RdbErrorException("RDB150 SQL Token not supported: " + nextToken, "RdbSchema.parseStatement", 84);
                    } else if (this.inTokenList(nextToken, db_.sqlSupported_)) {
                        // Only ASC or DESC may follow the ORDER BY column
                        if (!nextToken.equalsIgnoreCase("ASC") && !nextToken.equalsIgnoreCase("DESC") && begbyCode == true) {
                            // Once ORDER BY has started, ASC and DESC are the only keywords
                            // accepted.
                            throw new RdbErrorException("RDB165 Expression detected after ORDER BY: " + nextToken, "RdbSchema.parseStatement", 115);
                        }
                        if (nextToken.equalsIgnoreCase("ORDER")) {
                            begbyCode = true;
                            // If we added parens then insert them now.
                            if (needToAddParenBit == 1) {
                                // Parentheses still owed for EXISTS sub-selects are closed before
                                // ORDER, so the ordering applies to the outer query.
                                whereClauseS = addParen(whereClauseS, rTable);
                                // reset
                                rTable = 0;
                                needToAddParenBit = 0;
                            }
                            whereClauseS += nextToken.toUpperCase();

                            // Skip spaces until the next token, which must be BY
                            String temp1 = null;
                            // Only spaces may separate ORDER from BY; any other token throws
                            // RDB164. If the text ends right after ORDER, nothing more is
                            // appended.
                            while (st.hasMoreTokens()) {
                                temp1 = st.nextToken(" ,=<>():;?|!^!");
                                if (temp1.equalsIgnoreCase("BY")) {
                                    whereClauseS += " " + temp1.toUpperCase() + " ";
                                    break;
                                } else {
                                    if (temp1.equalsIgnoreCase(" "))
                                        continue;
                                    throw new RdbErrorException("RDB164 ORDER not followed by BY: " + temp1, "RdbSchema.parseStatement", 117);
                                }

                            }

                            continue;

                        } else if (inUnionIntersectDifference(nextToken.toUpperCase(), sqlUnionIntersectDifference)) {

                            String unionNextToken = nextToken.toUpperCase();
                            // If we added parens then insert them now.
                            if (needToAddParenBit == 1) {
                                whereClauseS = addParen(whereClauseS, rTable);
                                // reset
                                rTable = 0;
                                needToAddParenBit = 0;
                            }
                            whereClauseS += unionNextToken.equals("DIFFERENCE") ? "EXCEPT" : unionNextToken.toUpperCase();
                            // Find which occurrence of this keyword we are at
                            String unionIntersectOrDifferenceI = null;
                            // Each keyword is counted separately, so the n-th UNION in the token
                            // stream can be matched to the n-th UNION in the text.
                            int specificUIODIndex = 0;
                            if (unionNextToken.equalsIgnoreCase("UNION")) {
                                unionCount++;
                                unionIntersectOrDifferenceI = "UNION";
                                specificUIODIndex = unionCount;
                            } else if (unionNextToken.equalsIgnoreCase("INTERSECT")) {
                                intersectCount++;
                                unionIntersectOrDifferenceI = "INTERSECT";
                                specificUIODIndex = intersectCount;
                            } else if (unionNextToken.equalsIgnoreCase("DIFFERENCE")) {
                                differenceCount++;
                                unionIntersectOrDifferenceI = "DIFFERENCE";
                                specificUIODIndex = differenceCount;
                            }

                            rTable = 0;
                            needToAddParenBit = 0;

                            // Locate the text of the sub-query
                            int start = allAttributeTraversalQueryString.indexOf(unionIntersectOrDifferenceI, unionPositionIndex);
                            // Example: at the second INTERSECT, the search before this loop finds
                            // the first occurrence and the loop moves on to the next one.
                            // unionPositionIndex stays 0, so searching always starts at the
                            // beginning of the query.
                            for (int i = 1; i < specificUIODIndex; i++) {
                                start = allAttributeTraversalQueryString.indexOf(unionIntersectOrDifferenceI, start + unionIntersectOrDifferenceI.length());
                            }
                            // The sub-query text runs from just after the keyword to the end of
                            // the query, so it includes any later set keywords. formatWhereClause
                            // stops at the next one.
                            String unionQuery = queryStr.substring(start + unionIntersectOrDifferenceI.length());
                            StringTokenizer subStr_t = new StringTokenizer(unionQuery, " ,=<>():;?|!^!", true);

                            Vector newUnionClassNameVector = new Vector();
                            newUnionClassNameVector.addElement(tableName);
                            // tempWhereClause lists only the extra tables the sub-query refers to,
                            // each as ',<table> '. The queried table is already in the vector.
                            String tempWhereClause = formatWhereClause(subStr_t, db, newUnionClassNameVector);
                            // Start the sub-select
                            whereClauseS += " SELECT " + allAttributes + " " + "FROM" + " " + tableName + " " + tempWhereClause + " " + "WHERE";
                            // Example: 'A.x = 1 UNION A.y = 2' on table T gives roughly 'SELECT
                            // <cols> FROM T WHERE T.X = 1 UNION SELECT <cols> FROM T WHERE T.Y =
                            // 2'. The tokens after the keyword keep flowing into whereClauseS and
                            // form the sub-select's condition.
                            continue;

                        } else if (nextToken.equalsIgnoreCase("AND")) {
                            // The flag marks a pending AND. When the next field term arrives, the
                            // keyword is cut from the text and either re-appended after any owed
                            // parentheses are closed or replaced by the separator of an EXISTS
                            // join.
                            andLiteralBit = 1;
                            whereClauseS += nextToken.toUpperCase();
                            continue;

                        } else if (nextToken.equalsIgnoreCase("OR")) {
                            // Same handling as AND, for a pending OR.
                            orLiteralBit = 1;
                            whereClauseS += nextToken.toUpperCase();
                            continue;

                        } else {
                            // Other supported tokens are copied as they are
                            whereClauseS += nextToken;
                            continue;
                        }

                    } else {
                        // Potential field term
                        String fieldTerm = substitute(nextToken, db);
                        // Tokens that do not resolve to class.attribute, such as literals and '?',
                        // are copied unchanged at the end of this branch.
                        if (fieldTerm != null) {
                            int tdp = fieldTerm.lastIndexOf(".");
                            String att = fieldTerm.substring(0, tdp);
                            String fieldName = fieldTerm.substring(tdp + 1);

                            // ORDER BY columns must belong to the queried table, because they are
                            // written below as bare column names.
                            if (att.compareTo(tableName) != 0 && begbyCode == true) {
                                throw new RdbErrorException("RDB164 ORDER BY must specify column in current table: " + att, "RdbSchema.parseStatement", 118);
                            }
                            if (att.compareTo(tableName) != 0) {
                                String cls = nextToken.substring(0, nextToken.lastIndexOf("."));
                                // getSchema cannot return null here: substitute produced a term
                                // only because a schema exists for this class prefix.
                                if (db_.getSchema(cls.trim()).isADependent()) {
                                    // This condition is true if we have a dependent
                                    if (dependents_ != null) {
                                        // A dependent class is accepted only when its table
                                        // belongs to this class's aggregate tree.
                                        if (!dependents_.getAllDependentTables().contains(att)) {
                                            throw new RdbErrorException("RDB164 Dependent of a different Aggregate tree specified: " + nextToken, "RdbSchema.parseStatement", 120);
                                        }
                                        if (dependentObject == true && (att.compareTo(tableName) != 0)) {
                                            throw new RdbErrorException("RDB164 WHERE clause cannot include aggregate attributes when the RdbQuery scope class is above one or more aggregates ",
                                                    "RdbSchema.parseStatement", 119);
                                        }

                                        // Remove the pending AND/OR; it becomes the separator of the EXISTS join
                                        if (andLiteralBit == 1 || orLiteralBit == 1) {
                                            // The pending keyword is the last AND or OR in the
                                            // text, because only delimiter tokens have been
                                            // appended after it. It is removed here, and the
                                            // separator passed to buildJoinCriteria takes its
                                            // place.
                                            if (andLiteralBit == 1) {
                                                int lastAND = whereClauseS.lastIndexOf("AND");
                                                whereClauseS = whereClauseS.substring(0, lastAND);
                                            } else if (orLiteralBit == 1) {
                                                int lastOR = whereClauseS.lastIndexOf("OR");
                                                whereClauseS = whereClauseS.substring(0, lastOR);
                                            }
                                            if (needToAddParenBit == 1) {
                                                // If we added parens then insert them now.
                                                whereClauseS = addParen(whereClauseS, rTable);
                                            }
                                        }

                                        Vector j = new Vector();
                                        String jointables1 = " ";
                                        j.addElement(cls);
                                        // Add the interim tables for the complete joins
                                        Vector answer1 = completeSpecifiedClasses(db, j);
                                        // completeSpecifiedClasses extends the referenced class
                                        // with its parent tree, giving the chain of dependent
                                        // tables between it and the queried class.
                                        String query1 = "";
                                        if (andLiteralBit == 1) {
                                            query1 = buildJoinCriteria(dependents_, answer1, jointables1, this, db, "AND ");
                                        } else if (orLiteralBit == 1) {
                                            query1 = buildJoinCriteria(dependents_, answer1, jointables1, this, db, "OR ");
                                        } else {
                                            query1 = buildJoinCriteria(dependents_, answer1, jointables1, this, db, " ");
                                        }

                                        // The trailing AND joins the user's condition onto the
                                        // WHERE clause of the innermost EXISTS sub-select, whose
                                        // parentheses stay open.
                                        whereClauseS += query1 + " " + "AND" + " ";
                                        andLiteralBit = 0;
                                        orLiteralBit = 0;
                                        needToAddParenBit = 1;
                                        // rTable holds how many closing parentheses are owed: the
                                        // class chain size minus one. addParen closes them later,
                                        // at the next term outside this path, at ORDER, at a set
                                        // keyword, or at the end.
                                        rTable = answer1.size() - 1;

                                    }
                                } else {
                                    // A reference to the base class is mapped onto the queried table
                                    if (dependentObject == true && cls.compareTo(baseClass) == 0) {
                                        // For a query on a dependent scope, references to the base
                                        // class are rewritten onto the queried table, so no join
                                        // is added for them.
                                        fieldTerm = tableName + "." + fieldName;
                                        att = tableName;
                                    }

                                    String finalString = "";
                                    int a = 0;
                                    // The pending keyword is handled as it is for a term on the
                                    // queried table below, and the referenced table is also added
                                    // to the FROM list.
                                    if (andLiteralBit == 1) {
                                        a = whereClauseS.lastIndexOf("AND");
                                        finalString = whereClauseS.substring(a);
                                        whereClauseS = whereClauseS.substring(0, a);
                                        andLiteralBit = 0;
                                    } else if (orLiteralBit == 1) {
                                        a = whereClauseS.lastIndexOf("OR");
                                        finalString = whereClauseS.substring(a);
                                        whereClauseS = whereClauseS.substring(0, a);
                                        orLiteralBit = 0;
                                    }
                                    if (needToAddParenBit == 1) {
                                        // If we added parens then insert them now.
                                        whereClauseS = addParen(whereClauseS, rTable);
                                        // reset
                                        rTable = 0;
                                        needToAddParenBit = 0;
                                    }

                                    // Each other table enters the FROM list once, as ',<table> '.
                                    // The join conditions come only from the user's WHERE text;
                                    // none are generated here.
                                    if (!treeNameVector.contains(att)) {
                                        // Add the table
                                        joinTables += "," + att + " ";
                                        // Store it so we don't have to add it again
                                        treeNameVector.addElement(att);
                                    }
                                    whereClauseS += finalString;
                                }
                            } else {
                                // Term on the queried table: the pending keyword moves outside any
                                // owed parentheses before the term is written.
                                String finalString = "";
                                int a = 0;
                                // Example with one parenthesis owed: '... EXISTS (SELECT ... AND
                                // T2.X = 1 AND ' becomes '... AND T2.X = 1  ) AND ' before the
                                // term is appended, so the AND now sits outside the sub-select.
                                if (andLiteralBit == 1) {
                                    a = whereClauseS.lastIndexOf("AND");
                                    finalString = whereClauseS.substring(a);
                                    whereClauseS = whereClauseS.substring(0, a);
                                    andLiteralBit = 0;
                                } else if (orLiteralBit == 1) {
                                    a = whereClauseS.lastIndexOf("OR");
                                    finalString = whereClauseS.substring(a);
                                    whereClauseS = whereClauseS.substring(0, a);
                                    orLiteralBit = 0;
                                }
                                if (needToAddParenBit == 1) {
                                    // If we added parens then insert them now.
                                    whereClauseS = addParen(whereClauseS, rTable);
                                    // reset
                                    rTable = 0;
                                    needToAddParenBit = 0;
                                }

                                if (!treeNameVector.contains(att)) {
                                    // Add the table
                                    joinTables += "," + att + " ";
                                    // Store it so we don't have to add it again
                                    treeNameVector.addElement(att);
                                }
                                whereClauseS += finalString;
                            }
                            // After ORDER BY add the column name, otherwise the fully qualified table.column
                            if (begbyCode == true) {
                                // After ORDER BY only the column name is written; elsewhere the
                                // table-qualified name is used.
                                whereClauseS += fieldName;
                            } else {
                                whereClauseS += String.valueOf(fieldTerm);
                            }
                        } else {
                            whereClauseS += nextToken;
                        }

                    }

                }
            } // end of while loop

            // Close any pending parens
            whereClauseS = addParen(whereClauseS, rTable);

            // Final shape: ' SELECT <cols> FROM  <table>,<other> ...  WHERE ...'.
            queryPrefix = queryPrefix + " " + joinTables + " " + whereClauseS;

        }
        return queryPrefix;
    }

    /**
     * 
     * Process dependent objects
     * 
     */
    private void processDependentObjects() throws RdbErrorException {
        if (dependents_ != null) {
            dependents_.calculateDependents();
        }
    }

    /**
     * 
     * This operation queries all the dependent objects of an object and sets the object based on these values
     * 
     * @param obj
     *            - IRdbPersistable
     */
    IRdbPersistable queryDependents(IRdbPersistable obj) throws RdbErrorException, RdbRecoverableException.ERdbOperationCancelled,
            RdbRecoverableException.ERdbRetryTransaction {
        if (dependents_ != null) {
            RdbObjectID objectID = getPrimaryKeyValue(obj);
            // Dependents are found by their owner's object id, so the object must already have
            // one; otherwise RDB144.
            if (objectID == null) {
                throw new RdbErrorException("RDB144 Object ID is null ", "RdbDatabase.queryDependents", 89);
            }
            Enumeration e;
            e = dependents_.getDependentObjects().elements();
            while (e.hasMoreElements()) {
                RdbDependentObject dependentObject = (RdbDependentObject) e.nextElement();
                RdbSchema dependentSchema = dependents_.db_.getSchema(dependentObject.getDependentClassName());
                try {
                    // Parameters bind in order: the global counter to RDB_OWNER1, then the local
                    // counter to RDB_OWNER2, which is the order setRdbDuidValueInQuery uses.
                    RdbQuery query = new RdbQuery(db_, dependentObject.getDependentClassName(), RDB_DEPENDENT_OWNER_COLUMN_NAME + " = ? " + "AND" + " " + RDB_DEPENDENT_OWNER_COLUMN_NAME2
                            + " = " + "?" + " ", false, true);
                    query = setRdbDuidValueInQuery(objectID, query);
                    Vector v = query.execute(dependents_.db_);
                    query.close();

                    Field field = null;
                    // Looked up on the object's runtime class, so the field must be declared by
                    // that class itself, not inherited.
                    field = obj.getClass().getDeclaredField(dependentObject.getAttributeName());
                    field.setAccessible(true);
                    // The queried vector replaces whatever the field held.
                    field.set(obj, v);

                    Enumeration f = v.elements();
                    while (f.hasMoreElements()) {
                        IRdbPersistable dependent = (IRdbPersistable) f.nextElement();
                        // Recursion fills nested aggregates, with one query per aggregate
                        // attribute per object.
                        dependentSchema.queryDependents(dependent);
                    }
                } catch (IllegalAccessException iae) {
                    throw new RdbErrorException("RDB112 Illegal access for field: " + dependentObject.getAttributeName() + " on class: " + className_, "RdbSchema.queryDependents", 85);
                } catch (IllegalArgumentException iae) {
                    throw new RdbErrorException("RDB112 Illegal argument for field: " + dependentObject.getAttributeName() + " on class: " + className_, "RdbSchema.queryDependents", 87);
                } catch (NoSuchFieldException nsfe) {
                    throw new RdbErrorException("RDB100 Attribute not defined: " + dependentObject.getAttributeName() + " on class: " + className_, "RdbSchema.queryDependents", 88);
                }
            }
        }
        return obj;
    }

    /**
     * 
     * This operation creates class mapper entries for internal classes and registers them.
     * 
     * @param classesArray
     *            - array of classes which are to be mapped
     */
    static void registerInternalPersistentClasses(String[] classesArray, RdbDatabase rdbDatabase) throws RdbErrorException {

        // Internal entries go into the class mapper before registration assigns class IDs.
        rdbDatabase.classMapper_.createInternalEntries(classesArray);

        registerPersistentClasses(classesArray, rdbDatabase);

    }

    /**
     * 
     * This operation registers persistent classes and constructs their mapping information.
     * 
     * @param classesArray
     *            - array of classes which are to be mapped
     */
    static void registerPersistentClasses(String[] classesArray, RdbDatabase rdbDatabase) throws RdbErrorException {

        Class clazz;

        // Registration runs in ordered phases over the whole batch: validate, run registerSchema,
        // add superclasses, assign class IDs, build the inheritance map, add root internal
        // columns, process dependents, build parent trees, lay out columns, build statements. Each
        // phase relies on the earlier ones having run for every class in the batch.
        Vector classNameVector = new Vector();

        // ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
        // First, check incoming parameters and abort if invalid
        // ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
        for (int i = 0; i < classesArray.length; i++) {

            // Validation finishes for every class before any registerSchema runs, so a bad entry
            // throws before this call creates any schema.
            try {

                try {
                    clazz = Class.forName(classesArray[i]);
                } catch (ClassNotFoundException cnfe) {
                    throw new RdbErrorException("RDB104 Class not found: " + classesArray[i], "RdbSchema.registerPersistentClasses", 7);
                }

                // getInterfaces lists only interfaces the class declares itself, so a class that
                // inherits IRdbPersistable from a superclass is rejected with RDB102. Likewise,
                // getDeclaredMethod finds registerSchema(RdbDatabase) only when the class declares
                // it itself.
                Class[] interfaceArray = clazz.getInterfaces();
                boolean persistable = false;
                for (int ii = 0; ii < interfaceArray.length; ii++) {
                    if (interfaceArray[ii].getName().compareTo(RDBPERSISTABLE_INTERFACE) == 0) {
                        persistable = true;
                    }
                }
                if (persistable == false) {
                    throw new RdbErrorException("RDB102 Class not persistable: " + classesArray[i], "RdbSchema.registerPersistentClasses", 2);
                } else {

                    /* check required register method */
                    Class[] regArray = new Class[1];
                    try {
                        regArray[0] = Class.forName(DATABASE_CLASS);
                    } catch (ClassNotFoundException cnfe) {
                        throw new RdbErrorException("RDB104 Class not found: " + classesArray[i], "RdbSchema.registerPersistentClasses", 9);
                    }

                    // Throws SecurityException and NoSuchMethodException
                    clazz.getDeclaredMethod("registerSchema", regArray);

                } // else
            } // try
            catch (NoSuchMethodException nsme) {
                throw new RdbErrorException("RDB101 Register method not declared on class: " + classesArray[i], "RdbSchema.registerPersistentClasses", 1);
            } // catch
        } // for

        // Now that we are confident all the classes are well-formed, register all of them
        for (int i = 0; i < classesArray.length; i++) {

            try {

                try {
                    clazz = Class.forName(classesArray[i]);
                } catch (ClassNotFoundException cnfe) {
                    throw new RdbErrorException("RDB104 Class not found: " + classesArray[i], "RdbSchema.registerPersistentClasses", 11);
                }

                /* check required register method */
                Class[] regArray = new Class[1];
                try {
                    regArray[0] = Class.forName(DATABASE_CLASS);
                } catch (ClassNotFoundException cnfe) {
                    throw new RdbErrorException("RDB104 Class not found: " + DATABASE_CLASS, "RdbSchema.registerPersistentClasses", 11);
                }

                // Throws SecurityException and NoSuchMethodException
                Method rm = clazz.getDeclaredMethod("registerSchema", regArray);

                // registerSchema is called on a fresh instance made by newInstance, so each class
                // needs an accessible no-argument constructor. Exceptions thrown by registerSchema
                // arrive as InvocationTargetException and become RDB103.
                try {
                    Object[] passedArray = new Object[1];
                    passedArray[0] = rdbDatabase;

                    // Throws IllegalAccessException
                    rm.invoke(clazz.newInstance(), passedArray);

                } catch (IllegalAccessException iae) {
                    throw new RdbErrorException("RDB103 Illegal access exception invoking registerMethod on class: " + classesArray[i], "RdbSchema.registerPersistentClasses", 3);
                } catch (InstantiationException ie) {
                    throw new RdbErrorException("RDB103 Instantiation exception invoking registerMethod on class: " + classesArray[i], "RdbSchema.registerPersistentClasses", 4);
                } catch (InvocationTargetException ite) {
                    throw new RdbErrorException("RDB103 Invocation target exception invoking registerMethod on class: " + classesArray[i], "RdbSchema.registerPersistentClasses", 5);

                } // catch

            } // try
            catch (NoSuchMethodException nsme) {
                throw new RdbErrorException("RDB101 Register method not declared on class: " + classesArray[i], "RdbSchema.registerPersistentClasses", 6);
            } // catch
        } // for

        // Now use vector to simultaneously call parent register methods if they haven't been called already and
        // add the original requested class names at the end of the vector (so we don't call them twice).
        for (int i = 0; i < classesArray.length; i++) {
            // Each requested class's registerSchema must have created its schema, because the
            // result is used without a null check.
            RdbSchema rs = rdbDatabase.getSchema(classesArray[i]);
            if (rs.generateMapping_ == true) {
                // Superclasses registered here are listed ahead of the requested classes. A
                // superclass that already has a schema is skipped by callParentRegisterMethods, so
                // none is listed twice through this path.
                Vector v = rs.callParentRegisterMethods();
                Enumeration e = v.elements();
                while (e.hasMoreElements()) {
                    String classNameToAdd = (String) e.nextElement();
                    classNameVector.addElement(classNameToAdd);
                }
            }
        }
        for (int i = 0; i < classesArray.length; i++) {
            classNameVector.addElement(classesArray[i]);
        }

        Enumeration e = null;

        // Add class ID values for all classes involved in this mapping that are not already mapped in the database
        Enumeration classNameEnum = classNameVector.elements();
        while (classNameEnum.hasMoreElements()) {
            String className = (String) classNameEnum.nextElement();
            RdbSchema iSchema = rdbDatabase.getSchema(className);
            // A class ID of 0 is treated as not yet mapped. An entry is then added with the
            // qualified table name, and the ID is read back.
            iSchema.classID_ = rdbDatabase.classMapper_.getClassID(className);
            if (iSchema.classID_ == 0) {
                rdbDatabase.classMapper_.addEntry(className, iSchema.tableName_);
                iSchema.classID_ = rdbDatabase.classMapper_.getClassID(className);
            }
        }

        // Generate the Class structure for use in runtime behavior
        e = classNameVector.elements();
        // buildInheritanceMap marks the topmost mapped class of each hierarchy as root_, and the
        // next phase depends on that.
        while (e.hasMoreElements()) {
            String className = (String) e.nextElement();
            RdbSchema iSchema = rdbDatabase.getSchema(className);
            iSchema.buildInheritanceMap();
        }

        // Create internal columns
        e = classNameVector.elements();
        while (e.hasMoreElements()) {
            RdbSchema iSchema = rdbDatabase.getSchema((String) e.nextElement());
            // Only roots get RDB_UID, RDB_UID2 and RDB_TIMESTAMP. Subclasses inherit these columns
            // through the commitMapping layout.
            if (iSchema.root_) {
                iSchema.addInternalAttributes();
            }
        }

        // Process dependent objects of the schemas being mapped
        e = classNameVector.elements();
        // Dependent processing runs before commitMapping, so any attribute it adds to a schema is
        // counted in the column layout.
        while (e.hasMoreElements()) {
            RdbSchema iSchema = rdbDatabase.getSchema((String) e.nextElement());
            if (iSchema.generateMapping_ == true) {
                iSchema.processDependentObjects();
            }
        }
        // Build the parent trees of classes that are being mapped.
        // These trees are looked for in the 'completeSpecifiedClasses' call during queries (find).
        e = classNameVector.elements();
        while (e.hasMoreElements()) {
            RdbSchema iSchema = rdbDatabase.getSchema((String) e.nextElement());
            if (iSchema.generateMapping_ == true) {
                iSchema.buildDependentObjectSchemaTrees();
            }
        }

        // Create attribute arrays
        e = classNameVector.elements();
        // commitMapping reads the containers of every superclass schema, so all attributes,
        // internal ones included, must already be added. setInternalIndexes then replaces the key
        // and timestamp indexes with positions in the full array.
        while (e.hasMoreElements()) {
            RdbSchema iSchema = rdbDatabase.getSchema((String) e.nextElement());
            if (iSchema.generateMapping_ == true) {
                iSchema.commitMapping();
                iSchema.setInternalIndexes();
            }
        }

        // Build statements
        // Get internal name for the column of the child table that holds the from objid
        RdbSchema masterTableSchema = rdbDatabase.getSchema("com.syrerio.das.ordb.RdbMasterRelationshipTable");
        // Each dynamic column name is the first column after one of the master relation's
        // object-reference attributes, as laid out by addObjectID. The RdbMasterRelationshipTable
        // schema must be registered and committed by now, and these names must be set before
        // buildPreparedStatements builds the association statements.
        rdbDatabase.fromObjectDynamicColumnName_ = masterTableSchema.attributeArray_[(masterTableSchema.getIndex("fromNodeObjectID_") + 1)].columnName_;
        rdbDatabase.toObjectDynamicColumnName_ = masterTableSchema.attributeArray_[(masterTableSchema.getIndex("toNodeObjectID_") + 1)].columnName_;
        rdbDatabase.assosObjectDynamicColumnName_ = masterTableSchema.attributeArray_[(masterTableSchema.getIndex("assosObjectID_") + 1)].columnName_;

        e = classNameVector.elements();
        while (e.hasMoreElements()) {
            RdbSchema iSchema = rdbDatabase.getSchema((String) e.nextElement());
            if (iSchema.generateMapping_ == true) {
                // If there are any unique constraints defined:
                // Update the mapping to specify that each field be
                // "NOT NULL"
                if (iSchema.allUniqueConstraints_ != null) {
                    // NOT NULL flags must be set before buildPreparedStatements, because
                    // buildCreateStatement reads notNull_ when it writes the CREATE TABLE text.
                    Enumeration temp = iSchema.allUniqueConstraints_.elements();
                    while (temp.hasMoreElements()) {
                        RdbUniqueConstraint ruc = (RdbUniqueConstraint) temp.nextElement();
                        ruc.addNotNull(iSchema.db_, iSchema.className_);
                    }

                }
                // commitMapping always leaves at least one entry, so firstElement does not throw.
                // That entry is the key in effect for this class.
                if (iSchema.allCompositePrimaryKeys_ != null) {
                    // get the first one ... should be the only one
                    RdbCompositePrimaryKey compKey = (RdbCompositePrimaryKey) iSchema.allCompositePrimaryKeys_.firstElement();
                    compKey.addNotNull();
                }
                iSchema.buildPreparedStatements(rdbDatabase);
            }
        }

    }

    /**
     * 
     * This operation serializes an object to be stored as a byte array
     * 
     * @param obj
     *            - object to be serialized
     * @param attributeName
     *            - name of the attribute being serialized
     * @param className
     *            - class to which attribut belongs
     */
    static byte[] serializeObject(Object obj, String attributeName, String className) throws RdbErrorException {

        ByteArrayOutputStream baos = null;
        ObjectOutputStream oos = null;
        try {
            baos = new ByteArrayOutputStream();
            oos = new ObjectOutputStream(baos);
            oos.writeObject(obj);
            // An object that cannot be serialized raises an IOException, reported as RDB124.
            byte[] byteArray = baos.toByteArray();
            baos.close();
            oos.close();
            return byteArray;
        } catch (IOException ioe) {
            throw new RdbErrorException("RDB124 IO Exception during serialization of class " + className + " for attribute " + attributeName + ": " + ioe, "RdbSchema.serializeObject",
                    85);
        }

    }

    void setCycleCheck(boolean b) {
        cycleCheck_ = b;
    }

    /**
     * 
     * This operation sets a table as dependent on another table
     * 
     */
    void setDependent() {
        iAmADependentObject_ = true;
    }

    /**
     * setInternalIndexes
     * 
     * This operation sets the indexes of the internal columns
     * 
     */
    protected void setInternalIndexes() {
        // Both positions are looked up by attribute name in the full array. Each is -1 when the
        // hierarchy has no such internal attribute.
        primaryKeyIndex_ = getIndex(RDBOBJECTID_ATTRIBUTE_NAME);
        timestampIndex_ = getIndex(RDBTIMESTAMP_ATTRIBUTE_NAME);
    }

    /**
     * 
     * This operation sets a primary key in a prepared statement
     * 
     * @param obj
     *            - value to be bound to the prepared statement
     * @param pstatement
     *            - prepared statement
     * @param startcol
     *            - starting column position
     */
    static PreparedStatement setRdbDuidValue(Object obj, PreparedStatement pstatement, int startcol) throws RdbErrorException, RdbRecoverableException.ERdbRetryTransaction {

        PreparedStatement ps = pstatement;
        int global;
        short local;

        // Accepts an RdbObjectID or an RdbDuid. Anything else, null included, throws RDB105.
        if (obj instanceof RdbObjectID) {
            RdbObjectID rdbObjectID = (RdbObjectID) obj;
            RdbDuid rdbDuid = rdbObjectID.getRdbDuid();

            global = rdbDuid.getGlobalCounter();
            local = rdbDuid.getLocalCounter();
        } else if (obj instanceof RdbDuid) {
            RdbDuid rdbDuid = (RdbDuid) obj;
            global = rdbDuid.getGlobalCounter();
            local = rdbDuid.getLocalCounter();
        } else {
            throw new RdbErrorException("RDB105 Logic error. ", "RdbSchema.setRdbDuidValue", 65);
        }

        try {
            // The id takes two parameters: the global counter at startcol and the local counter at
            // startcol + 1.
            ps.setInt(startcol, global);
            ps.setShort(startcol + 1, local);

        } catch (SQLException sqe) {
            int sqlError = RdbErrorException.mapSQLException(sqe);
            if (sqlError == RdbErrorException.RDBEXCEPTION_RETRY_TRANSACTION) {
                throw new RdbRecoverableException.ERdbRetryTransaction("RdbSchema.setRdbDuidValue", 62, sqe);
            } else
                throw new RdbErrorException.ERdbSQLException("RdbSchema.setRdbDuidValue", 63, sqe);
        }

        return ps;

    }

    /**
     * 
     * This operation sets a primary key in a query
     * 
     * @param obj
     *            - value to be bound to the query
     * @param query
     *            - query
     */
    static RdbQuery setRdbDuidValueInQuery(Object obj, RdbQuery query) throws RdbErrorException, RdbRecoverableException.ERdbRetryTransaction {
        int global;
        short local;

        if (obj instanceof RdbObjectID) {
            RdbObjectID rdbObjectID = (RdbObjectID) obj;
            RdbDuid rdbDuid = rdbObjectID.getRdbDuid();
            global = rdbDuid.getGlobalCounter();
            local = rdbDuid.getLocalCounter();
        } else if (obj instanceof RdbDuid) {
            RdbDuid rdbDuid = (RdbDuid) obj;
            global = rdbDuid.getGlobalCounter();
            local = rdbDuid.getLocalCounter();
        } else {
            throw new RdbErrorException("RDB105 Logic error. ", "RdbSchema.setRdbDuidValueInQuery", 65);
        }

        // Bound in the order the query's placeholders appear: global first, then local.
        query.bind(new Integer(global));
        query.bind(new Short(local));
        return query;
    }

    /**
     * 
     * This method prints information
     * 
     * @param bc
     *            - RdbSchema for base class
     */
    void showAllParents(RdbSchema bc) {

        System.out.println("Start ----------Base class is " + bc.className_ + " ------");
        if (bc.parentTree_ != null) {
            // get the elements one by one...
            Enumeration e = bc.parentTree_.elements();
            while (e.hasMoreElements()) {
                RdbSchema parentSchema = (RdbSchema) e.nextElement();
                System.out.println("Parent class is " + parentSchema.className_);
            }
        } else {
            System.out.println("No parents found for class " + className_);
        }
        System.out.println("End ----------------");
    }

    // For debugging.
    void showRdbAttributes() {
        if (RdbDebugio.getDebug()) {
            if (internalAttributes_ != null) {
                Enumeration refatt;
                refatt = internalAttributes_.keys();
                while (refatt.hasMoreElements()) {
                    RdbAttribute ra = (RdbAttribute) internalAttributes_.get((String) refatt.nextElement());
                    ra.show();
                }
            }

            Enumeration refatt;
            refatt = attributes_.keys();
            while (refatt.hasMoreElements()) {
                RdbAttribute ra = (RdbAttribute) attributes_.get((String) refatt.nextElement());
                ra.show();
            }
        }

    }

    /**
     * 
     * This operation substitutes field names delimited by '*' in the source expression with column references
     * 
     * @param sourceExpr
     * 
     * @return String
     */
    protected String substitute(String sourceExpr) {

        int ind = 0;
        int del = '*';
        int curDel;
        int nextDel = 0;
        String startSubExpr = "";

        if (sourceExpr.compareTo(startSubExpr) != 0)
            startSubExpr = " WHERE ";
        // Example: for '*name* > 5' with name mapped to NAME on table T, the result is 'SELECT *
        // FROM T WHERE NAME > 5'. An empty source gives 'SELECT * FROM T' with no WHERE.
        String rawName = "SELECT * FROM " + (String) db_.classToTable_.get(className_) + startSubExpr;
        while ((curDel = sourceExpr.indexOf(del, ind)) >= 0) {
            // An unmatched '*' makes the method return null.
            if ((nextDel = sourceExpr.indexOf(del, curDel + 1)) >= 0) {
                String destExpr = getColumnName(sourceExpr.substring(curDel + 1, nextDel));
                rawName += sourceExpr.substring(ind, curDel);
                rawName = rawName + destExpr;
                ind = nextDel + 1;
            } else {
                System.out.println("a delimiter is missing");
                return null;
            }
        }
        rawName += sourceExpr.substring(ind, sourceExpr.length());
        return rawName;
    }

    /**
     * 
     * This operation substitutes a field name with column/table reference.
     * 
     * The input string is expected to be in the following format:
     * 
     * <class exp>.<attribute name>
     * 
     * @return String - table.column, or null if the reference is unknown
     */
    String substitute(String rawName, RdbDatabase db) {
        String substitutedString = null;

        // Do we have a compound expression?
        int tdp = rawName.lastIndexOf(".");
        // Split at the last dot, so package dots stay in the class name: 'com.x.A.name' looks up
        // class com.x.A and attribute name. A leading dot or no dot means a bare attribute of this
        // schema, qualified with this class's table. Returns null for an unknown class or
        // attribute.
        if (tdp > 0) {
            String className = rawName.substring(0, tdp);
            String attributeName = rawName.substring(tdp + 1);
            RdbSchema iSchema = db.getSchema(className);
            if (iSchema == null) {
                return null;
            }
            String itemName = iSchema.tableName_;
            String columnName = iSchema.getColumnName(attributeName);
            if (columnName == null) {
                return null;
            }
            substitutedString = itemName + "." + columnName;
            return substitutedString;
        } else {
            String substitutedStringPlaceHolder = getColumnName(rawName);
            if (substitutedStringPlaceHolder == null) {
                return null;
            }
            String itemName = (String) db.classToTable_.get(className_);
            substitutedString = itemName + "." + substitutedStringPlaceHolder;
        }

        return substitutedString;
    }

    /**
     * 
     * This operation verifies that we have defined the classes specified in the original query string
     * 
     * @param classNameVector
     *            - classes the query may refer to
     * @param classNamesFromQuery
     *            - class.attribute references from the query
     * @param baseClass
     *            - base class of the query
     * @return Vector - the referenced classes
     */
    Vector verifyClasses(RdbDatabase db, Vector classNameVector, Vector classNamesFromQuery, String baseClass) throws RdbErrorException {
        Enumeration e = classNamesFromQuery.elements();

        Vector outBound = new Vector();
        while (e.hasMoreElements()) {
            boolean verified = false;
            String className = (String) e.nextElement();
            String columnName = substitute(className, db);
            if (columnName == null) {
                throw new RdbErrorException("RDB154 Unable to successfully substitute class.attribute: " + className, "RdbSchema.verifyClasses", 97);
            }
            int tdp = columnName.lastIndexOf(".");
            if (tdp > 0) {
                // Strip the column portion so we have a table name
                String tableName = columnName.substring(0, tdp);
                int alt = 0;
                // The base class is compared inside this loop, so with an empty classNameVector
                // every reference throws RDB154. Table names are compared ignoring case, and each
                // class is added to the result once, in the order first matched.
                for (alt = 0; alt < classNameVector.size(); alt++) {
                    if (tableName.equalsIgnoreCase((String) db_.classToTable_.get(classNameVector.elementAt(alt)))) {

                        if (outBound.contains((String) classNameVector.elementAt(alt)) == false) {
                            outBound.addElement((String) classNameVector.elementAt(alt));
                        }
                        verified = true;
                        break;
                    } else if (tableName.equalsIgnoreCase((String) db_.classToTable_.get(baseClass))) {
                        if (outBound.contains(baseClass) == false) {
                            outBound.addElement(baseClass);
                        }
                        verified = true;
                        break;
                    }
                }
                if (verified == false) {
                    throw new RdbErrorException("RDB154 Invalid dependent class encountered : " + tableName, "RdbSchema.verifyClasses", 96);
                }

                // If its verified, the query is legitimate
            }

        }
        return outBound;
    }

}
