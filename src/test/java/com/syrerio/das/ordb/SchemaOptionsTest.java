/*
 * Declares on two schemas a primary key, a unique constraint, a unique index, a plain index, a
 * not-null column, composite keys and a foreign key, and creates their tables in an in-memory H2
 * database. It then inserts rows that break each rule and expects each insert to be refused. The
 * DDL is logged to a temporary file set before the tables are built, and one test matches every
 * table, constraint and index name the database reports against that log. Further tests cover two
 * clients sharing one database and its class ids, table creation beside another open transaction,
 * and concurrent hex forming of identifiers.
 */
package com.syrerio.das.ordb;

import static com.syrerio.das.ordb.H2.assertRdb;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.syrerio.das.guid.GuidTest;

import java.io.File;
import java.nio.file.Files;
import java.sql.ResultSet;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Keys, indexes, unique and foreign key constraints declared on a schema hold in the database,
 * and the create log names every DDL statement that was executed.
 */
public class SchemaOptionsTest
{
  public static class Dept implements IRdbPersistable
  {
    public RdbObjectID rdbObjectID_;
    public int code_;
    public String name_;
    public String tag_;
    public int floor_;
    /**
     * Has a default so ordinary inserts meet the not-null rule on NOTE; one test sets it to null
     * to break that rule.
     */
    public String note_ = "n";

    public void registerSchema(RdbDatabase db) throws RdbErrorException
    {
      RdbSchema schema = new RdbSchema(db, Dept.class.getName(), "SO_DEPT");
      schema.addInteger("code_", "CODE");
      schema.addString("name_", "NAME", 20);
      schema.addString("tag_", "TAG", 20);
      schema.addInteger("floor_", "FLOOR");
      schema.addString("note_", "NOTE", 20);
      schema.addPrimaryKey("code_");
      schema.addUniqueConstraint("name_");
      schema.addUniqueIndex("tag_");
      schema.addIndex("floor_");
      schema.addNotNull("note_");
      schema.buildMapping();
    }
  }

  public static class Emp implements IRdbPersistable
  {
    public RdbObjectID rdbObjectID_;
    public int dept_;
    public int nr_;
    public String first_;
    public String last_;

    public void registerSchema(RdbDatabase db) throws RdbErrorException
    {
      RdbSchema schema = new RdbSchema(db, Emp.class.getName(), "SO_EMP");
      schema.addInteger("dept_", "DEPT");
      schema.addInteger("nr_", "NR");
      schema.addString("first_", "FIRSTN", 20);
      schema.addString("last_", "LASTN", 20);
      // Primary key and unique constraint each span two fields, so a row breaks one only when both
      // of its values repeat.
      schema.addPrimaryKey(new String[] { "dept_", "nr_" });
      schema.addUniqueConstraint(new String[] { "first_", "last_" });
      // The referenced "table" is named by its class.
      schema.addForeignKey("dept_", Dept.class.getName(), "code_", true);
      schema.buildMapping();
    }
  }

  static RdbDatabase db;
  static File log;

  @BeforeClass
  public static void setUp() throws Exception
  {
    log = File.createTempFile("create", ".sql");
    db = new RdbDatabase();
    db.open("org.h2.Driver", "jdbc:h2:mem:schemaopts;DB_CLOSE_DELAY=-1", 1, 3, "sa", "pw");
    // Set before the tables are made, so their DDL goes into the log.
    db.setCreateLoggingFileName(log.getPath());
    H2.tables(db, Dept.class, Emp.class);
  }

  @AfterClass
  public static void tearDown() throws Exception
  {
    db.close(true);
    log.delete();
  }

  static Dept dept(int code, String name, String tag)
  {
    Dept d = new Dept();
    d.code_ = code;
    d.name_ = name;
    d.tag_ = tag;
    return d;
  }

  static Emp emp(int dept, int nr, String first, String last)
  {
    Emp e = new Emp();
    e.dept_ = dept;
    e.nr_ = nr;
    e.first_ = first;
    e.last_ = last;
    return e;
  }

  /**
   * Inserts in a transaction of its own and expects ERdbDuplicateObject. If the insert goes
   * through, fail throws, and the abort in finally still undoes it.
   */
  static void duplicate(IRdbPersistable o) throws Exception
  {
    RdbTransaction trans = new RdbTransaction(db);
    trans.begin();
    try {
      db.insert(o);
      fail("duplicate inserted");
    } catch (RdbRecoverableException.ERdbDuplicateObject expected) {
    } finally {
      trans.abort();
    }
  }

  @Test
  public void constraintsHold() throws Exception
  {
    RdbTransaction trans = new RdbTransaction(db);
    trans.begin();
    db.insert(dept(1, "a", "a"));
    db.insert(emp(1, 1, "x", "y"));
    trans.commit();

    // Each breaks one rule in turn: code 1 (primary key), name a (unique constraint), tag a
    // (unique index), Emp key 1/1 (composite primary key), and names x y (composite unique
    // constraint).
    duplicate(dept(1, "b", "b"));
    duplicate(dept(2, "a", "b"));
    duplicate(dept(2, "b", "a"));
    duplicate(emp(1, 1, "x", "z"));
    duplicate(emp(1, 2, "x", "y"));
    Dept noNote = dept(3, "c", "c");
    // A null NOTE breaks the not-null rule, which the test expects as a plain RdbErrorException
    // rather than a duplicate.
    noNote.note_ = null;
    trans.begin();
    try {
      db.insert(noNote);
      fail("null inserted");
    } catch (RdbErrorException expected) {
    } finally {
      trans.abort();
    }

    trans.begin();
    // Only dept 1 was committed; removing it must also remove emp 1/1 through the foreign key.
    db.delete((IRdbPersistable) new RdbQuery(db, Dept.class.getName()).execute().elementAt(0));
    assertEquals(0, new RdbQuery(db, Emp.class.getName()).count());
    trans.commit();
  }

  @Test
  public void createLogNamesEveryConstraintAndIndex() throws Exception
  {
    // Upper-cased so names match whatever case the logged DDL used.
    String text = new String(Files.readAllBytes(log.toPath())).toUpperCase();
    RdbTransaction trans = new RdbTransaction(db);
    trans.begin();
    // Lists each table in the PUBLIC schema as CREATE TABLE plus its name, and each constraint and
    // index name padded with spaces so one name is not found inside a longer one. Names of the
    // CONSTRAINT% and _INDEX_ forms, and indexes that back a constraint, are left out.
    ResultSet rs = trans.getStatement().executeQuery("SELECT 'CREATE TABLE ' || TABLE_NAME FROM INFORMATION_SCHEMA.TABLES"
        + " WHERE TABLE_SCHEMA = 'PUBLIC' UNION SELECT ' ' || CONSTRAINT_NAME || ' ' FROM INFORMATION_SCHEMA.CONSTRAINTS"
        + " WHERE CONSTRAINT_NAME NOT LIKE 'CONSTRAINT%' UNION SELECT ' ' || INDEX_NAME || ' ' FROM INFORMATION_SCHEMA.INDEXES"
        + " WHERE INDEX_NAME NOT IN (SELECT UNIQUE_INDEX_NAME FROM INFORMATION_SCHEMA.CONSTRAINTS)"
        + " AND INDEX_NAME NOT LIKE '%\\_INDEX\\_%'");
    String names = "";
    while (rs.next()) {
      names += rs.getString(1) + "/";
    }
    trans.commit();
    for (String name : names.split("/")) {
      assertTrue(name, text.contains(name));
    }
    // Splitting an empty listing gives one empty name, which any text contains, so this checks
    // that the listing really holds the Emp table and an RDBUK_ name.
    assertTrue(names, names.contains("SO_EMP") && names.contains(" RDBUK_"));
    // The log is a file, not a directory, so a path under it can't be used and RDB161 is expected.
    assertRdb("RDB161", assertThrows(RdbErrorException.class, () -> db.setCreateLoggingFileName(new File(log, "x.sql").getPath())));
  }

  @Test(timeout = 60000)
  public void logHexFormsMadeAtOnceKeepTheirOwnDigits() throws Exception
  {
    // Two identifiers of equal size that differ in every byte, raced against each other.
    final byte[] one = new byte[RdbDuid.IDENTIFIER_SIZE];
    final byte[] two = new byte[RdbDuid.IDENTIFIER_SIZE];
    Arrays.fill(two, (byte) -1);
    GuidTest.race(() -> RdbDuidFactory.toHexString(one), () -> RdbDuidFactory.toHexString(two));
  }

  @Test(timeout = 30000)
  public void secondClientOfOneDatabase() throws Exception
  {
    // LOCK_TIMEOUT=200 makes a blocked H2 statement give up after 200 ms instead of waiting.
    String url = "jdbc:h2:mem:schemaopts2;DB_CLOSE_DELAY=-1;LOCK_TIMEOUT=200";
    RdbDatabase first = H2.tables(open(url), Dept.class);
    final RdbDatabase second = open(url);
    RdbTransaction locking = new RdbTransaction(first);
    locking.begin();
    // An update that changes no value but holds a lock on the RDB_SCHEMA rows for the rest of this
    // transaction.
    first.executeSQLStatement("UPDATE RDB_SCHEMA SET FK_INDEX = FK_INDEX");
    ExecutorService other = Executors.newSingleThreadExecutor();
    // The id base can't be read while another client holds its row.
    other.submit(() -> assertThrows(RdbErrorException.class, () -> second.initInternalRdbTables(false))).get();
    other.shutdown();
    locking.commit();
    // After the commit the lock is gone, and the same call succeeds.
    second.initInternalRdbTables(false);

    // Each client takes the next class id it knows of, so the second one collides with the first.
    second.registerPersistentClasses(new String[] { Dept.class.getName() });
    first.registerPersistentClasses(new String[] { Emp.class.getName() });
    second.registerPersistentClasses(new String[] { TransactionTest.Item.class.getName() });
    // Emp on the first client and Item on the second are each that client's next registration, and
    // the test requires them to get different ids.
    assertNotEquals(first.getClassMapper().getClassID(Emp.class.getName()),
        second.getClassMapper().getClassID(TransactionTest.Item.class.getName()));
    first.close(false);
    second.close(false);
  }

  static RdbDatabase open(String url) throws Exception
  {
    RdbDatabase db = new RdbDatabase();
    db.open("org.h2.Driver", url, 1, 2, "sa", "pw");
    return db;
  }

  @Test(timeout = 30000)
  public void createTablesBesideAnotherTransactionKeepsConstraints() throws Exception
  {
    final CountDownLatch begun = new CountDownLatch(1);
    final CountDownLatch done = new CountDownLatch(1);
    // Holds a begun transaction on db until done is counted down. On any failure it still counts
    // down begun, so the main thread isn't left waiting.
    Thread other = new Thread() {
      public void run()
      {
        try {
          RdbTransaction trans = new RdbTransaction(db);
          trans.begin();
          begun.countDown();
          done.await();
          trans.commit();
        } catch (Exception e) {
          begun.countDown();
        }
      }
    };
    other.start();
    begun.await();
    try {
      // Built while another transaction holds a connection of the same pool.
      RdbSchema.createTables(new String[] { Emp.class.getName() }, db, true);
    } finally {
      // Released in finally, so the other thread commits and ends even if table creation throws.
      done.countDown();
      other.join();
    }
    RdbTransaction trans = new RdbTransaction(db);
    trans.begin();
    ResultSet rs = trans.getStatement().executeQuery("SELECT COUNT(*) FROM INFORMATION_SCHEMA.CONSTRAINTS"
        + " WHERE TABLE_NAME = 'SO_EMP'");
    rs.next();
    int constraints = rs.getInt(1);
    trans.commit();
    // Three: Emp's primary key, its unique constraint on the names, and its foreign key to Dept.
    assertEquals(3, constraints);
  }
}
