/*
 * Checks the query clause language against three customers and two orders, all inserted in one
 * transaction that stays begun for the whole class and is committed on close. Clauses name fields
 * rather than columns and may bind values to ? in order. They join across classes through
 * class-qualified field names and combine results with set operators. Malformed clauses are
 * expected to fail with specific RDB codes.
 */
package com.syrerio.das.ordb;

import static com.syrerio.das.ordb.H2.assertRdb;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.util.Collections;
import java.util.Vector;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The query language on two classes, one of them on a table named ORDERS.
 */
public class QueryTest
{
  public static class Customer implements IRdbPersistable
  {
    public RdbObjectID rdbObjectID_;
    public String name_;
    public int age_;
    public String city_;

    public Customer()
    {
    }

    Customer(String name, int age, String city)
    {
      name_ = name;
      age_ = age;
      city_ = city;
    }

    public void registerSchema(RdbDatabase db) throws RdbErrorException
    {
      RdbSchema schema = new RdbSchema(db, Customer.class.getName(), "CUSTOMER");
      schema.addString("name_", "NAME", 20);
      schema.addInteger("age_", "AGE");
      schema.addString("city_", "CITY", 20);
      schema.buildMapping();
    }

    public String toString()
    {
      return name_;
    }
  }

  public static class Order implements IRdbPersistable
  {
    public RdbObjectID rdbObjectID_;
    public String item_;
    public int qty_;
    public String from_;

    public Order()
    {
    }

    Order(String item, int qty)
    {
      item_ = item;
      qty_ = qty;
    }

    public void registerSchema(RdbDatabase db) throws RdbErrorException
    {
      // The table name begins with ORDER and the from_ column name contains FROM; the count test
      // below runs a clause on this class.
      RdbSchema schema = new RdbSchema(db, Order.class.getName(), "ORDERS");
      schema.addString("item_", "ITEM", 20);
      schema.addInteger("qty_", "QTY");
      schema.addString("from_", "SHIP_FROM", 20);
      schema.buildMapping();
    }
  }

  static final String C = Customer.class.getName();
  static final String O = Order.class.getName();
  static RdbDatabase db;
  static RdbTransaction trans;

  @BeforeClass
  public static void open() throws Exception
  {
    db = H2.open("querytest", 1, 2, "sa", "pw", Customer.class, Order.class);
    // The tests run while this transaction is still begun, and nothing is committed until close.
    trans = new RdbTransaction(db);
    trans.begin();
    db.insert(new Customer("Ann", 25, "Oslo"));
    db.insert(new Customer("Bob", 40, null));
    db.insert(new Customer("Cid", 60, "Rome"));
    db.insert(new Order("pen", 40));
    db.insert(new Order("ink", 25));
  }

  @AfterClass
  public static void close() throws Exception
  {
    trans.commit();
    db.close(false);
  }

  /**
   * Each bind fills the next ? in the clause, in argument order.
   */
  static String run(String clause, Object... binds) throws Exception
  {
    RdbQuery query = new RdbQuery(db, C, clause);
    for (Object bind : binds)
      query.bind(bind);
    return query.execute().toString();
  }

  /**
   * Used for set operators, whose row order the tests don't rely on.
   */
  static String sorted(String clause) throws Exception
  {
    Vector found = new RdbQuery(db, C, clause).execute();
    Collections.sort(found, (a, b) -> a.toString().compareTo(b.toString()));
    return found.toString();
  }

  /** Runs a query that must fail; returns its exception. */
  static RdbErrorException error(String clause)
  {
    // The clause is run through count(), and the clause text becomes the failure message if
    // nothing is thrown.
    return assertThrows(clause, RdbErrorException.class, () -> new RdbQuery(db, C, clause).count());
  }

  @Test
  public void queryLanguage() throws Exception
  {
    // Ages 25, 40 and 60 are all above 20, so descending order gives Cid, Bob, Ann.
    assertEquals("[Cid, Bob, Ann]", run("age_ > ? ORDER BY age_ DESC", 20));
    // The pen order has qty 40, which matches only Bob's age.
    assertEquals("[Bob]", run(C + ".age_ = " + O + ".qty_ AND " + O + ".item_ = ?", "pen"));
    assertEquals("[Ann, Bob]", run("name_ LIKE 'A%' OR city_ IS NULL ORDER BY name_"));
    // IN keeps 25 and 60, and BETWEEN 30 and 70 then drops Ann's 25.
    assertEquals("[Cid]", run("age_ IN (25, 60) AND age_ BETWEEN ? AND ?", 30, 70));
    // Under 30 is Ann and over 50 is Cid.
    assertEquals("[Ann, Cid]", sorted("age_ < 30 UNION age_ > 50"));
    // Under 50 gives Ann and Bob, and over 30 gives Bob and Cid; only Bob is in both.
    assertEquals("[Bob]", sorted("age_ < 50 INTERSECT age_ > 30"));
    // execute(2) stops at two of the three customers.
    assertEquals(2, new RdbQuery(db, C).execute(2).size());
    RdbQuery query = new RdbQuery(db, C, "city_ IS NOT NULL");
    // Bob's city is null, which leaves Ann and Cid.
    assertEquals(2, query.count());
    // GROUP BY is refused with RDB150, and ORDER without BY with RDB164.
    assertRdb("RDB150", error("age_ > 0 GROUP BY age_"));
    assertRdb("RDB164", error("age_ > 0 ORDER age_"));
  }

  @Test
  public void differenceIsExcept() throws Exception
  {
    // Ann and Bob minus Bob and Cid leaves Ann.
    assertEquals("[Ann]", sorted("age_ < 50 DIFFERENCE age_ > 30"));
    // The same clause runs through execute, but the test expects count to refuse it with RDB156.
    assertRdb("RDB156", error("age_ < 50 DIFFERENCE age_ > 30"));
  }

  @Test
  public void countOnTableNamedOrdersWithColumnShipFrom() throws Exception
  {
    RdbQuery query = new RdbQuery(db, O, "qty_ > ?");
    query.bind(30);
    // Only the pen order, with quantity 40, is over 30.
    assertEquals(1, query.count());
  }
}
