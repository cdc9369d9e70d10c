package com.syrerio.das.ordb;

import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;

/**
 * The tests' shared setup: an in-memory H2 database with the tables of some persistent classes.
 * A test class that extends it sets db in its @BeforeClass and runs each test in trans.
 */
abstract class H2
{
  static RdbDatabase db;
  RdbTransaction trans;

  /** Opens jdbc:h2:mem:name by driver and URL and creates the tables of the classes. */
  static RdbDatabase open(String name, int min, int max, String user, String pw, Class<?>... classes)
      throws Exception
  {
    RdbDatabase db = new RdbDatabase();
    db.open("org.h2.Driver", "jdbc:h2:mem:" + name + ";DB_CLOSE_DELAY=-1", min, max, user, pw);
    return tables(db, classes);
  }

  /** Creates the internal tables and the tables of the classes in an opened database. */
  static RdbDatabase tables(RdbDatabase db, Class<?>... classes) throws Exception
  {
    String[] names = Arrays.stream(classes).map(Class::getName).toArray(String[]::new);
    db.initInternalRdbTables(true);
    db.registerPersistentClasses(names);
    RdbSchema.createTables(names, db, true);
    return db;
  }

  static void assertRdb(String number, Exception e)
  {
    assertTrue(e.getMessage(), e.getMessage().startsWith(number + " "));
  }

  @AfterClass
  public static void close() throws Exception
  {
    db.close(false);
  }

  @Before
  public void begin() throws Exception
  {
    trans = new RdbTransaction(db);
    trans.begin();
  }

  @After
  public void abort()
  {
    if (RdbTransaction.current() != null)
      trans.abort();
  }
}
