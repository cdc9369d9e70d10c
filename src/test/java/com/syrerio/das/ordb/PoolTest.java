/*
 * Exercises the connection pool with worker threads that each begin a transaction, insert an item
 * and then block on a shared barrier and latch, so the test controls how many connections are held
 * at once. The three-at-once helper shows that the pool grows to three. A fourth transaction
 * started while those three are held is shown to wait until they commit. Later steps check the
 * running totals, closing while a transaction is still open, opening from a DataSource, and that
 * refused opens and begins leave the pool usable.
 */
package com.syrerio.das.ordb;

import static com.syrerio.das.ordb.H2.assertRdb;
import static com.syrerio.das.ordb.TransactionTest.item;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.h2.jdbcx.JdbcDataSource;
import org.junit.After;
import org.junit.Test;

import com.syrerio.das.ordb.TransactionTest.Item;

/**
 * The connection pool: growth up to max with the kept credentials, waiting, close, status and
 * statistics.
 */
public class PoolTest
{
  /**
   * A cached pool gives every submitted worker its own thread at once; shutting it down after each
   * test stops blocked workers from lingering.
   */
  private final ExecutorService threads = Executors.newCachedThreadPool();

  @After
  public void stop()
  {
    threads.shutdownNow();
  }

  /** In another thread: begins t, inserts, meets the others at held, waits for go, commits. */
  private Future<Object> run(final RdbDatabase db, final RdbTransaction t, final CyclicBarrier held,
      final CountDownLatch go)
  {
    return threads.submit(() -> {
      t.begin();
      db.insert(item("held"));
      held.await(5, TimeUnit.SECONDS);
      go.await();
      // A close(true) while the worker waits puts the transaction back to CREATED, so in that case
      // the commit is skipped.
      if (t.getStatus() == RdbTransaction.BEGUN) {
        t.commit();
      }
      return null;
    });
  }

  /** Runs three transactions that all hold a connection at once, and sees them commit. */
  private void threeAtOnce(RdbDatabase db, CountDownLatch go, Runnable whileHeld) throws Exception
  {
    // Four parties: the three workers and this thread, which therefore passes only once all three
    // have begun and inserted.
    CyclicBarrier held = new CyclicBarrier(4);
    Future<?>[] done = new Future<?>[3];
    for (int i = 0; i < 3; i++) {
      done[i] = run(db, new RdbTransaction(db), held, go);
    }
    held.await(5, TimeUnit.SECONDS);
    whileHeld.run();
    go.countDown();
    for (Future<?> f : done) {
      // get rethrows any failure in a worker, wrapped in an ExecutionException.
      f.get();
    }
  }

  @Test(timeout = 20000)
  public void poolGrowsWaitsCountsAndCloses() throws Exception
  {
    final RdbDatabase db = H2.open("pooltest", 1, 3, "pooluser", "pool secret", Item.class);
    // Totals are read first and later compared as differences, so earlier activity on the database
    // doesn't matter.
    int[] before = { db.getTotalTransactions(), db.getTotalInserts(), db.getTotalDeletes(), db.getTotalAborts() };
    threeAtOnce(db, new CountDownLatch(0), () -> {});
    final Future<?>[] fourth = new Future<?>[1];
    threeAtOnce(db, new CountDownLatch(1), () -> {
      // A one-party barrier and an already opened latch let the fourth worker run straight through
      // once it has a connection. With three connections held on a pool opened with 1 and 3, it
      // must still be waiting after 300 ms.
      fourth[0] = run(db, new RdbTransaction(db), new CyclicBarrier(1), new CountDownLatch(0));
      assertThrows(TimeoutException.class, () -> fourth[0].get(300, TimeUnit.MILLISECONDS));
    });
    // Once the countDown in threeAtOnce releases the three, the fourth gets a freed connection and
    // commits.
    fourth[0].get();

    RdbTransaction t = new RdbTransaction(db);
    t.begin();
    // Seven items so far: three, three more, and the fourth.
    assertEquals(7, new RdbQuery(db, Item.class.getName()).count());
    db.insert(item("kept"));
    Item gone = item("gone");
    db.insert(gone);
    db.delete(gone);
    t.commit();
    t.begin();
    db.insert(item("aborted"));
    t.abort();
    // Transactions: 7 workers plus t committed and t aborted gives 9. Inserts: 7 plus kept, gone
    // and aborted gives 10. There is one delete and one abort.
    assertEquals(before[0] + 9, db.getTotalTransactions());
    assertEquals(before[1] + 10, db.getTotalInserts());
    assertEquals(before[2] + 1, db.getTotalDeletes());
    assertEquals(before[3] + 1, db.getTotalAborts());
    assertEquals(RdbDatabase.OPENED, db.getStatus());

    RdbTransaction open = new RdbTransaction(db);
    CyclicBarrier held = new CyclicBarrier(2);
    CountDownLatch go = new CountDownLatch(1);
    Future<Object> worker = run(db, open, held, go);
    held.await(5, TimeUnit.SECONDS);
    // With the worker's transaction still begun, close(false) leaves the database CLOSING.
    // close(true) then closes it anyway and resets the open transaction to CREATED.
    db.close(false);
    assertEquals(RdbDatabase.CLOSING, db.getStatus());
    db.close(true);
    assertEquals(RdbDatabase.CLOSED, db.getStatus());
    assertEquals(RdbTransaction.CREATED, open.getStatus());
    go.countDown();
    worker.get();
  }

  @Test(timeout = 20000)
  public void dataSourcePoolsGrow() throws Exception
  {
    JdbcDataSource ds = new JdbcDataSource();
    ds.setURL("jdbc:h2:mem:pooltestds;DB_CLOSE_DELAY=-1");
    RdbDatabase db = new RdbDatabase();
    // Three held transactions force the pool past its first connection, so the added connections
    // must be opened with the user and password given here.
    db.open(ds, 1, 3, "dsuser", "ds secret");
    threeAtOnce(H2.tables(db, Item.class), new CountDownLatch(0), () -> {});
    db.close(false);
    ds.setURL("jdbc:h2:mem:pooltestds2;DB_CLOSE_DELAY=-1");
    ds.setUser("other");
    ds.setPassword("other secret");
    // No credentials this time: connections use the data source's own user and password, set just
    // above for a fresh database.
    db.open(ds, 1, 3);
    threeAtOnce(H2.tables(db, Item.class), new CountDownLatch(0), () -> {});
    db.close(false);
  }

  @Test(timeout = 10000)
  public void refusedOpenOrBeginKeepsThePool() throws Exception
  {
    final RdbDatabase db = new RdbDatabase();
    final String url = "jdbc:h2:mem:pooltestone;DB_CLOSE_DELAY=-1";
    db.open("org.h2.Driver", url, 1, 1, "sa", "");
    final JdbcDataSource ds = new JdbcDataSource();
    ds.setURL(url);
    // Each second open of an already opened database fails with RDB113, whether made by driver URL
    // or by data source.
    assertRdb("RDB113", assertThrows(RdbErrorException.class, () -> db.open("org.h2.Driver", url, 1, 1, "sa", "")));
    assertRdb("RDB113", assertThrows(RdbErrorException.class, () -> db.open(ds, 1, 1)));
    assertRdb("RDB113", assertThrows(RdbErrorException.class, () -> db.open(ds, 1, 1, "sa", "")));
    final RdbTransaction t = new RdbTransaction(db);
    // Beginning against a database other than the one t was made for fails with RDB119.
    assertRdb("RDB119", assertThrows(RdbErrorException.class, () -> t.begin(new RdbDatabase())));
    // With a pool of one connection, this begin succeeds only if none of the refused calls kept
    // that connection.
    t.begin();
    t.commit();
    db.close(false);
  }
}
