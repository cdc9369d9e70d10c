package com.syrerio.das.ordb;

import java.util.Hashtable;

/**
 * Cache of prepared statement SQL strings, keyed by class name and statement type.
 */

class RdbPreparedStatements {
  /**
   *  Revision control copyright information.
   */
  private static final String COPYRIGHT =
    "Licensed Materials - Property of Example Systems\n" +
    "(C)Copyright by Example Systems, an Example Company 1999.\n" +
    "All Rights Reserved.\n" +
    "US Government Users Restricted Rights - Use, duplication \n" +
    "or disclosure restricted by GSA ADP Schedule Contract " +
    "with Example Corp.";

  /**
   * A prepared statement for an Insert
   */
  public static final int INSERT = 1;

  /**
   * A prepared statement for an retrieve
   */
  public static final int RETRIEVE = 2;

  /**
   * A prepared statement for an Update
   */
  public static final int UPDATE = 3;


  /**
   * A prepared statement for getting to nodes
   */
  public static final int GET_TO_NODES = 5;

  /**
   * A prepared statement for getting from nodes
   */
  public static final int GET_FROM_NODES = 6;

  /**
   * A prepared statement for an get to nodes, with subclasses
   */
  public static final int GET_TO_NODES_WITH_SUBCLASSES = 7;

  /**
   * A prepared statement for an get from nodes with subclasses
   */
  public static final int GET_FROM_NODES_WITH_SUBCLASSES = 8;

  /**
   * A prepared statement for retrieving the display name of a node
   */
  public static final int RETRIEVE_DISPLAY_NAME = 9;

  /**
   * A prepared statement for the update time
   */
  public static final int UPDATETIME = 10;

  /**
   * A prepared statement for deleting to nodes
   */
  public static final int DELETE_TO_NODES = 11;

  /**
   * A prepared statement for deleting from nodes
   */
  public static final int DELETE_FROM_NODES = 12;

  /**
   * A prepared statement for getting to associations
   */
  public static final int GET_TO_ASSOCIATIONS = 13;

  /**
   * A prepared statement for getting from associations
   */
  public static final int GET_FROM_ASSOCIATIONS = 14;

  /**
   * A prepared statement for getting to associations with class id
   */
  public static final int GET_TO_ASSOS_CLASSID = 15;

  /**
   * A prepared statement for getting from associations with class id
   */
  public static final int GET_FROM_ASSOS_CLASSID = 16;

    /**
     * A prepared statement for retrieving a RDB based attribute
     */
  public static final int RDB_RETRIEVE = 17;

  /**
   * A prepared statement for a RDB delete operation
   */
  public static final int RDB_DELETE = 18;

  /**
   * A prepared statement for a delete operation
   */
  public static final int DELETE = 19;

  /**
   * A prepared statement for an update association operation
   */
  public static final int UPDATE_ASSOCIATION = 20;

  /**
   * A prepared statement for getting temporary associations
   */
  public static final int TEMP_ASSOCIATION = 21;

  /**
   * A prepared statement for deleting a master entry
   */
  public static final int DELETE_MASTER = 22;

  /**
   * A prepared statement for clearing a table
   */
  public static final int CLEAR_TABLE = 23;

  /**
   * The highest value for a prepared statement
   */
  public static final int HIGHESTVALUE = 24;

  /**
   * Maps keys made by buildName to SQL strings. Hashtable rejects null values, so adding a null
   * statement throws NullPointerException. A null className does not throw; it just becomes the
   * text "null" in the key.
   */
  private Hashtable cache_ = null;

  // constructor
  public RdbPreparedStatements() {
    // Each instance has its own cache. Nothing is shared between instances.
    cache_ = new Hashtable();
  }

  /**
   * An add for the same class and type replaces the earlier SQL, so on duplicates the last one
   * wins.
   */
  synchronized void add(String className, int type, String statement) {
    cache_.put(buildName(className, type), statement);
  }

  /**
   * For example, class "Foo" with UPDATE (3) gives the key "Foo;3". The method is static and has
   * no side effects, so it needs no lock.
   */
  static String buildName(String className, int type) {
    return className + ";" + type;
  }

  /**
   * This returns null when no SQL is cached for that class and type.
   */
  synchronized String get(String className, int type) {
    return (String)cache_.get(buildName(className, type));
  }

  /**
   * Removing a pair that was never added does nothing.
   */
  synchronized void remove(String className, int type) {

    cache_.remove(buildName(className, type));

  }

}
