/*
 * Checks RdbTransaction on an in-memory H2 database shared by the class. One transaction object is
 * begun and finished several times and is current only while begun, and row counts show that
 * commit keeps inserts and abort undoes them. Other tests build a transaction from Properties,
 * cancel a long statement from another thread, and show that another thread's abort has no effect
 * and its commit is refused. Item and its item helper are also used by PoolTest.
 */
package com.syrerio.das.ordb;

import static com.syrerio.das.ordb.H2.assertRdb;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.util.Properties;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Transactions: begin, commit, abort, isolation and locking from Properties, current(), cancel().
 */
public class TransactionTest
{
  public static class Item implements IRdbPersistable
  {
    public RdbObjectID rdbObjectID_;
    public String name_;

    public void registerSchema(RdbDatabase database) throws RdbErrorException
    {
      RdbSchema schema = new RdbSchema(database, Item.class.getName(), "ITEM");
      schema.addString("name_", "NAME", 20);
      schema.buildMapping();
    }
  }

  static Item item(String name)
  {
    Item item = new Item();
    item.name_ = name;
    return item;
  }

  private static RdbDatabase db;

  @BeforeClass
  public static void open() throws Exception
  {
    db = H2.open("transactiontest", 1, 3, "sa", "", Item.class);
  }

  @AfterClass
  public static void close()
  {
    db.close(true);
  }

  private static int count() throws Exception
  {
    return new RdbQuery(db, Item.class.getName()).count();
  }

  @Test(timeout = 10000)
  public void commitKeepsAndAbortRollsBack() throws Exception
  {
    RdbTransaction t = new RdbTransaction(db);
    t.begin();
    // current() gives t while it is begun and null after commit or abort.
    assertSame(t, RdbTransaction.current());
    int before = count();
    db.insert(item("kept"));
    t.commit();
    assertNull(RdbTransaction.current());
    // The same object can be begun again after it finishes.
    t.begin();
    db.insert(item("dropped"));
    t.abort();
    assertNull(RdbTransaction.current());
    t.begin();
    // Only the committed insert counts; the aborted one is gone.
    assertEquals(before + 1, count());
    t.commit();
  }

  @Test(timeout = 10000)
  public void propertiesSetIsolationAndExclusiveRetrieve() throws Exception
  {
    Properties props = new Properties();
    props.setProperty(RdbTransaction.RDB_ISOLATION_LEVEL, "transaction_serializable");
    props.setProperty(RdbTransaction.RDB_RETRIEVAL_LOCKING_MODE, "transaction_exclusive_retrieve");
    RdbTransaction t = new RdbTransaction(db, props);
    t.begin();
    // The isolation property shows on the JDBC connection behind the transaction.
    assertEquals(Connection.TRANSACTION_SERIALIZABLE, t.getStatement().getConnection().getTransactionIsolation());
    Item item = item("locked");
    db.insert(item);
    int updates = db.getTotalUpdates();
    assertEquals("locked", ((Item) db.retrieve(item.rdbObjectID_)).name_);
    // In exclusive-retrieve mode, the test expects a retrieve to add one to the update total.
    assertEquals(updates + 1, db.getTotalUpdates());
    t.commit();
  }

  @Test(timeout = 20000)
  public void cancelFromAnotherThreadStopsTheStatement() throws Exception
  {
    final RdbTransaction t = new RdbTransaction(db);
    final CountDownLatch stopped = new CountDownLatch(1);
    t.begin();
    // Cancels every 200 ms until stopped, so a cancel still arrives even if the first one comes
    // before the statement has started.
    new Thread(() -> {
      try {
        while (!stopped.await(200, TimeUnit.MILLISECONDS)) {
          t.cancel();
        }
      }
      catch (Exception e) {
      }
    }).start();
    Exception e = assertThrows(Exception.class,
        () -> db.executeSQLStatement("SET @S = SELECT SUM(X) FROM SYSTEM_RANGE(1, 100000000000)"));
    stopped.countDown();
    // The transaction still has to be ended after the cancelled statement.
    t.abort();
    assertTrue(e.getMessage(), e.getMessage().toLowerCase().contains("cancel"));
  }

  @Test(timeout = 10000)
  public void commitOrAbortFromAnotherThreadLeavesTheTransaction() throws Exception
  {
    final RdbTransaction t = new RdbTransaction(db);
    ExecutorService other = Executors.newSingleThreadExecutor();
    t.begin();
    // An abort from another thread leaves t begun.
    other.submit(() -> t.abort()).get();
    assertEquals(RdbTransaction.BEGUN, t.getStatus());
    t.commit();
    t.begin();
    // A commit from another thread is refused with RDB117, and get returns the exception caught on
    // that thread.
    assertRdb("RDB117", other.submit(() -> assertThrows(RdbErrorException.class, () -> t.commit())).get());
    other.shutdown();
    t.commit();
    // After commit, the transaction is back at CREATED.
    assertEquals(RdbTransaction.CREATED, t.getStatus());
  }
}
