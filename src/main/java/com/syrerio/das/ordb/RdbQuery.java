package com.syrerio.das.ordb;

import com.ibm.logging.IGate;
import com.syrerio.das.common.DASisLoggable;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Class used to return query information from the relational database.
 */
public class RdbQuery implements IRdbQueryParser {
    private final static String COPYRIGHT =
            "Licensed Materials - Property of Northwind Labs\n(C)Copyright by Northwind Labs, a Contoso Company 1999.\nAll Rights Reserved.\nUS Government Users Restricted Rights - Use, duplication \nor disclosure restricted by GSA ADP Schedule Contract with Contoso Corp.";

    /**
     * Constant use for tracing
     *
     */
    private static final String CLASS_NAME = "RdbQuery";


    /**
     * Constant use for tracing / logging
     *
     */
    private static final String RDBQUERY_BIND = "RdbQuery.bind()";

    /**
     * Size of the arrays holding the count statements and their identifiers.
     */
    private static final int COUNT_VECTOR_SIZE = 50;


    /**
     * Constant used during query execution to indicate no results limit
     */
    public static final int NO_LIMIT = -1;

    /**
     * Tracing information
     */
    private static int PROBE001 = 1;
    private static int PROBE002 = 2;
    private static int PROBE003 = 3;
    private static int PROBE004 = 4;
    private static int PROBE005 = 5;
    private static int PROBE006 = 6;

    /**
     * Static counter used to create a new unique id for cached query statements.
     */
    private static int nextIdentifier = 1;

    /**
     * Reference back to the parent database from which this query was created. this is needed to access
     * a connectionBroker, getting a connection for the cursor, etc.
     */
    private RdbDatabase database_ = null;

    /**
     * Attributes requested by the query.
     */
    private String[] requestedAttributes_ = null;

    /**
     * Vector container of variable parameters
     */
    private Vector parms_ = new Vector();

    /**
     * More available from result set execution
     */
    private boolean moreResults_ = false;

    /**
     * Schema maps for query - need one for each class requested by client. List is filled if requesting subclasses as well
     */
    private RdbSchema[] schemas_ = null;

    /**
     * SQL strings for the query
     */
    private String[] sqlStrings_ = null;

    /**
     * Identifiers and SQL of the cached statements
     */
    private int[] identifiers_ = null;
    /**
     * Set by each count call. It is not used by close.
     */
    private int[] cntIdentifiers_ = null;
    /**
     * Keys are "Query;" plus an id from identifiers_. sqlCountStmt_ is filled only by count.
     */
    Hashtable sql_ = null;
    Hashtable sqlCountStmt_ = null;

    /**
     * List of classes involved in this  query from the schema definition
     */
    Vector classNames_ = null;

    /**
     * Constructor used to create an OR Query object.
     *
     * Will generate SQL from the RDBMapping Scheme.
     *
     * @param   database    the RdbDatabase from which the query method was invoked.
     *
     * @param   className   name of the class to be queried
     *
     *
     * @exception RdbErrorException
     */
    public RdbQuery(RdbDatabase database, String className) throws RdbErrorException {
        this(database, className, "", false, false);
    }

    /**
     * Constructor called when a where clause is passed into a generated query.
     *
     * @param   database    the RdbDatabase from which the query method was invoked.
     *
     * @param   className   name of the class to be queried
     *
     * @param   clause      where  clause  to matched for the query
     *
     * @exception RdbErrorException
     */
    public RdbQuery(RdbDatabase database, String className, String clause) throws RdbErrorException {
        this(database, className, clause, false, false);
    }

    /**
     * Constructor called when inheritance is the parameter
     *
     * @param   database    the RdbDatabase from which the query method was invoked.
     *
     * @param   className   name of the class to be queried
     *
     * @param   clause      where clause to matched for the query
     *
     * @param  includeSubclasses   whether mapped subclasses are queried as well.
     *
     * @exception RdbErrorException
     */
    public RdbQuery(RdbDatabase database, String className, String clause, boolean includeSubclasses) throws RdbErrorException {
        this(database, className, clause, includeSubclasses, false);
    }

    /**
     * Constructor
     *
     * Constructor used to create an OR query objects that may contain a where clause s.
     * Will generate SQL from the RDBMapping Scheme, one statement for each
     * mapped class queried.
     *
     * @param   database    the RdbDatabase from which the query method was invoked.
     *
     * @param		className   name of the class to be queried
     *
     * @param		clause      where clause to matched for the query
     *
     * @param  includeSubclasses  whether mapped subclasses are queried as well.
     *
     * @param allowDependent derived from specific query operations which allow dependents to be queried directly.
     *
     * @exception RdbErrorException
     */
    RdbQuery(RdbDatabase database_, String className, String clause, boolean includeSubclasses, boolean allowDependent) throws RdbErrorException {
        boolean tracing = ((IGate) RdbRASServices.RdbTracer).isLogging() && DASisLoggable.isLoggable(RdbRASServices.RdbTracer, 19840L);
        if (tracing)
            RdbRASServices.RdbTracer.entry(2048L, CLASS_NAME, "RdbQuery", clause);

        classNames_ = new Vector();
        RdbSchema schema = null;

        this.database_ = database_;
        // The trimmed name is used for schema lookups. The untrimmed className is what
        // parseStatement receives.
        String className2 = className.trim(); // hammer out any white space.
        // statements are always cached under identifiers
        boolean cacheStatements = true;

        schema = database_.getSchema(className2);
        if (schema == null)
            throw new RdbErrorException("RDB104 Class not found: " + className2, "RdbQuery.RdbQuery", PROBE006);

        // only reported, not enforced

        if (schema.getGenerateMapping() == false && includeSubclasses == false) {
            // This is only reported; construction continues. If the class is unmapped and
            // subclasses are excluded, classNames_ stays empty and the query holds no statements.
            System.out.println("throw execption - scope not mapped and subclassing set to false");
        }

        /* Disallow queries against dependent objects.
         *  Users should load dependents by a root object's techno key
         */
        if (allowDependent == false) {
            // Unless allowDependent is set, dependent classes are always rejected. Aggregate
            // roots, which have a dependent manager, are accepted only without subclasses.
            if (schema.isADependent() || schema.getDependentManager() != null) {
                if (schema.isADependent()) {
                    throw new RdbErrorException("RDB151 Dependent class cannot be directly accessed: " + className2, "RdbQuery.RdbQuery", PROBE003);
                }

                if (schema.getDependentManager() != null && includeSubclasses == true) {
                    System.out.println("When scope is Aggregate root, includeSubclasses options is not supported");
                    throw new RdbErrorException("Class not found: ", CLASS_NAME + ".RdbQuery", PROBE001);
                }

            } // fi not allowed dependent
        } // df dependent .. query by where.

        // root class is queried only if it is mapped
        if (schema.getGenerateMapping() == true) {
            // When the root is mapped it becomes index 0, and its subclasses follow.
            classNames_.addElement(className2);
        }

        if (includeSubclasses) {
            // Subclasses whose schema does not generate a mapping are skipped. getSchema must find
            // every child id the inheritance map returns.
            int id = database_.classMapper_.getClassID(className2);
            for (Enumeration e = database_.inheritanceMap_.getChildren(id).elements(); e.hasMoreElements(); ) {
                id = ((Integer) e.nextElement()).intValue();
                if ((database_.getSchema(database_.classMapper_.getClassName(id))).getGenerateMapping() == true) {
                    classNames_.addElement(database_.classMapper_.getClassName(id));
                }
            }
        } // fi include subclasses into the vector.

        // schemas_, identifiers_ and sqlStrings_ are all sized and filled in classNames_ order, so
        // index i describes the same class in each. The connection relies on that order.
        schemas_ = new RdbSchema[classNames_.size()];

        // cacheStatements is always true, so identifiers_ is never null after construction and
        // execute takes the cached path.
        if (cacheStatements) {
            identifiers_ = new int[classNames_.size()];
            sql_ = new Hashtable();
        }

        sqlStrings_ = new String[classNames_.size()];

        int i = 0;

        for (Enumeration e = classNames_.elements(); e.hasMoreElements(); ) {
            String cn = (String) e.nextElement();
            schema = database_.getSchema(cn);

            if (schema == null)
                throw new RdbErrorException("RDB104 Class not found: " + cn, "RdbQuery.RdbQuery", PROBE001);
            schemas_[i] = schema; // order needs to be retained.

            // Parse the where clause into SQL for this class
            String sqlString = schema.parseStatement(clause, cn, className, allowDependent, database_, includeSubclasses);

            if (tracing)
                RdbRASServices.RdbTracer.text(1024L, CLASS_NAME, "RdbQuery", cn, sqlString);
            if (cacheStatements)
            {
                // nextIdentifier is shared by every RdbQuery and by count, so it is taken under the
                // class lock. With two classes starting at 7, the ids are 7 and 8, stored under
                // "Query;7" and "Query;8".
                synchronized (RdbQuery.class) {
                identifiers_[i] = nextIdentifier; // get id from global counter
                sql_.put("Query;" + nextIdentifier, sqlString);
                nextIdentifier += 1; // bump the id for next query
                }

                sqlStrings_[i] = sqlString;
            } else {
                sqlStrings_[i] = sqlString;
            }
            i++;
        } // rof multi-sub statments prepped.

        if (tracing)
            RdbRASServices.RdbTracer.exit(16384L, CLASS_NAME, "RdbQuery");
    } // end of constructor with subclasses

    /**
     * Constructor taking a subclassing flag.
     *
     * @param		database    the RdbDatabase from which the query method was invoked.
     *
     * @param		className   name of the class to be queried
     *
     * @param  includeSubclasses subclassing flag.
     */
    public RdbQuery(RdbDatabase database, String className, boolean includeSubclasses) throws RdbErrorException {
        this(database, className, "", includeSubclasses, false);
    }

    /**
     * Method used to bind dynamic query values to variables ( ?)  found in sql statement.
     *
     * @param v     A dynamic variable value whose class extends Object.
     *              The raw data types ( int, long, short, etc.) type wrappers known
     *              to the JDBC drivers support are currently supported for use here.
     */
    public void bind(Object v) {
        boolean tracing = ((IGate) RdbRASServices.RdbTracer).isLogging() && DASisLoggable.isLoggable(RdbRASServices.RdbTracer, 19840L);

        // Values are kept in bind order to match the "?" positions.
        parms_.addElement(v);

        if (tracing)
            RdbRASServices.RdbTracer.text(1024L, CLASS_NAME, RDBQUERY_BIND, "bind: " + v);
    }

    /**
     * Returns the position of the set operator in the statement, or -1.
     */
    private int checkForSetOperators(String sqlStatement, String theSearchString) {
        return sqlStatement.indexOf(theSearchString);
    }

    /**
     * Method used to close query resources.
     *
     */
    public void close() throws RdbErrorException {
        this.close(identifiers_);
    }

    /**
     * Closes the cached prepared statements with the given identifiers.
     */
    void close(int[] orphanedIdentifiers) throws RdbErrorException {
        if (orphanedIdentifiers != null) // then statements were cached
        {
            for (int i = 0; i < orphanedIdentifiers.length; i++) {
                database_.closePreparedStatements("Query", orphanedIdentifiers[i]);
                // The SQL maps are cleared on every pass; once the first pass has run, the
                // remaining passes leave them unchanged.
                sql_.clear();
                if (sqlCountStmt_ != null)
                    sqlCountStmt_.clear();
            } // fi prep stmts

        } // fi generated, cached statements
    }

    /**
     * Method used to return a count of the rows which match the query
     *
     * @exception RdbErrorException if the query uses UNION, INTERSECT or DIFFERENCE
     *
     */
    public int count()
            throws RdbErrorException,
            RdbRecoverableException.ERdbOperationCancelled,
            RdbRecoverableException.ERdbRetryTransaction {
        boolean tracing = ((IGate) RdbRASServices.RdbTracer).isLogging() && DASisLoggable.isLoggable(RdbRASServices.RdbTracer, 19840L);
        if (tracing)
            RdbRASServices.RdbTracer.entry(2048L, CLASS_NAME, "count");


        RdbConnection rdbConn = database_.getRdbConn("Query"); // query
        int count = 0;
        int i = 0;
        // count handles at most COUNT_VECTOR_SIZE (50) statements. A 51st throws
        // ArrayIndexOutOfBoundsException.
        String[] countStrings = new String[COUNT_VECTOR_SIZE];

        // Every call allocates fresh count ids from the shared counter. The ids from an earlier
        // count are dropped from this object.
        cntIdentifiers_ = new int[COUNT_VECTOR_SIZE];

        sqlCountStmt_ = new Hashtable();

        int counter = -1;

        int intersect = 0;
        int diff = 0;
        int uni = 0;


        for (i = 0; i < sqlStrings_.length; i++) {
            // check for UNION, INTERSECT or DIFFERENCE and reject them

            uni = checkForSetOperators(sqlStrings_[i], "UNION");
            intersect = checkForSetOperators(sqlStrings_[i], "INTERSECT");
            diff = checkForSetOperators(sqlStrings_[i], "EXCEPT");

            // Only a match after position 0 counts. A keyword found anywhere else, even inside a
            // name or a literal, rejects the whole count.
            if (uni > 0 || intersect > 0 || diff > 0)
                throw new RdbErrorException("RDB156 COUNT not supported with UNION, INTERSECT or DIFFERENCE ", "RdbQuery.count", PROBE005);
        }


        for (i = 0; i < sqlStrings_.length; i++) {
            String tmpStr = new String();
            String select = "SELECT COUNT (*) ";
            int trimmedPos = 0;

            // Everything from the first " FROM " onward is kept, so a column such as SHIP_FROM
            // does not count. "SELECT a, b FROM T WHERE x = ?" becomes
            // "SELECT COUNT (*)  FROM T WHERE x = ?". A statement with no " FROM " makes substring
            // throw.
            trimmedPos = sqlStrings_[i].indexOf(" FROM ");
            tmpStr = sqlStrings_[i].substring(trimmedPos);
            tmpStr = select + tmpStr;

            // Check for ORDER BY, and remove since it is not required
            int orderBy = tmpStr.indexOf("ORDER BY");
            if (orderBy > 0)
                tmpStr = tmpStr.substring(0, orderBy);

            if (tracing)
                RdbRASServices.RdbTracer.text(1024L, CLASS_NAME, "RdbQuery", tmpStr);
            // counter starts at -1, so the first statement lands at index 0 and counter + 1 is the
            // number of statements.
            counter++;

            countStrings[counter] = tmpStr;

            synchronized (RdbQuery.class) {
            cntIdentifiers_[counter] = nextIdentifier; // get id from global counter
            sqlCountStmt_.put("Query;" + nextIdentifier, countStrings[counter]);
            nextIdentifier += 1; // bump the id for next query
            }
        }

        database_.totalQueries_ += counter + 1;  // vector is zero based

        // count does not clear parms_, so the same bindings remain for a following execute.
        count = rdbConn.queryCount(cntIdentifiers_,
                schemas_, // table order is critical
                counter + 1,
                parms_,
                sqlCountStmt_
        );

        if (tracing)
            RdbRASServices.RdbTracer.exit(16384L, CLASS_NAME, "count");

        return count;
    }

    /**
     * Method used to execute the OR Query class without a results limit.
     *
     * @return the objects found
     *
     */
    public Vector execute() throws RdbErrorException,
            RdbRecoverableException.ERdbOperationCancelled,
            RdbRecoverableException.ERdbRetryTransaction {
        return execute(0);
    }

    /**
     * Method used to execute the OR Query class
     *
     * @param resultslimit   maximum number of results; zero or negative for no limit
     *
     * @return the objects found
     *
     */
    public Vector execute(int resultslimit) throws RdbErrorException,
            RdbRecoverableException.ERdbOperationCancelled,
            RdbRecoverableException.ERdbRetryTransaction {
        boolean tracing = ((IGate) RdbRASServices.RdbTracer).isLogging() && DASisLoggable.isLoggable(RdbRASServices.RdbTracer, 18816);

        if (tracing)
            RdbRASServices.RdbTracer.entry(2048L, CLASS_NAME, "execute");

        Vector objects = new Vector();
        RdbConnection rdbConn = database_.getRdbConn("Query"); // query


        // Zero and negative limits both become NO_LIMIT (-1) before being passed to the
        // connection.
        if (resultslimit == 0 || resultslimit < 0)
            resultslimit = NO_LIMIT;

        if (identifiers_ == null) {
            database_.totalQueries_ += 1;
            moreResults_ =
                    rdbConn.query(schemas_,
                            sqlStrings_,
                            objects, // returned values.
                            requestedAttributes_,
                            resultslimit);
        } else // cached statements
        {
            // Counted once per execute, however many class statements run. count, by contrast,
            // adds one per statement.
            database_.totalQueries_ += 1;
            moreResults_ =
                    rdbConn.query(identifiers_,
                            schemas_,
                            sql_,
                            parms_,
                            objects,
                            requestedAttributes_,
                            resultslimit);
        }

        // Bindings are dropped after each run, so values must be bound again before the next
        // execute or count. The schemas and SQL are kept, so the query can run again.
        parms_.removeAllElements();
        classNames_.removeAllElements();

        if (tracing)
            RdbRASServices.RdbTracer.exit(16384L, CLASS_NAME, "execute");

        return objects;
    }

    /**
     * Method used to execute the OR Query class without a results limit.
     *
     * @param db   not used
     *
     * @return the objects found
     *
     */
    public Vector execute(RdbDatabase db)
            throws RdbErrorException,
            RdbRecoverableException.ERdbOperationCancelled,
            RdbRecoverableException.ERdbRetryTransaction {
        return execute(0);
    }
}

// class RdbQuery
