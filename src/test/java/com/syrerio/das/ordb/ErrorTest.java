/*
 * Checks that failures reach callers as RdbErrorException or its recoverable subclasses, with
 * messages that start with their RDB number. The cases are a duplicate insert, work outside a
 * transaction, a bad driver class and a bad URL. Another test maps an SQL state to the
 * object-not-found type, and maps a mixed-case product name through a lookup table built from
 * properties.
 */
package com.syrerio.das.ordb;

import static com.syrerio.das.ordb.H2.assertRdb;
import static com.syrerio.das.ordb.TransactionTest.item;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.util.Properties;

import org.junit.Test;

import com.syrerio.das.ordb.TransactionTest.Item;

/**
 * Errors reach the application as the documented exceptions, each naming its RDB number.
 */
public class ErrorTest
{
  @Test(timeout = 10000)
  public void duplicateAndOutsideTransaction() throws Exception
  {
    // This class does not extend H2, so it begins, aborts and closes its database itself.
    final RdbDatabase db = H2.open("errortest", 1, 2, "sa", "", Item.class);
    RdbTransaction t = new RdbTransaction(db);
    t.begin();
    final Item item = item("once");
    db.insert(item);
    // Inserting the same object a second time in one transaction gives the duplicate error.
    assertRdb("RDB131", assertThrows(RdbRecoverableException.ERdbDuplicateObject.class, () -> db.insert(item)));
    t.abort();
    // After abort no transaction is open, so both insert and retrieve fail with RDB117.
    assertRdb("RDB117", assertThrows(RdbErrorException.class, () -> db.insert(item("outside"))));
    assertRdb("RDB117", assertThrows(RdbErrorException.class, () -> db.retrieve(item.rdbObjectID_)));
    db.close(false);
  }

  @Test
  public void noDataStatesAndMixedCaseProductNamesMap() throws Exception
  {
    // The singleton is obtained only for its effect, before the mappers are used.
    RdbPropertyManager.getSingleton();
    assertEquals(RdbErrorException.RDBEXCEPTION_OBJECT_NOT_FOUND, RdbErrorMapper.mapErrorType("02W01", RdbProductMapper.ID_DB2));
    Properties names = new Properties();
    RdbProductMapper.getSingleton().initDefaultProperties(names);
    // db.2 is given a mixed-case name, and the lookup below must still map that name to ID_DB2.
    names.setProperty("db.1", "H2");
    names.setProperty("db.2", "Mixed Case DB");
    RdbProductMapper.getSingleton().initLookupTable(names);
    assertEquals(RdbProductMapper.ID_DB2, RdbProductMapper.mapProductName("Mixed Case DB"));
  }

  @Test(timeout = 10000)
  public void badDriverOrUrl()
  {
    final RdbDatabase db = new RdbDatabase();
    // An unknown driver class gives RDB115; a known driver with a URL it cannot take gives RDB129.
    assertRdb("RDB115", assertThrows(RdbRecoverableException.ERdbInvalidDatabaseDriver.class,
        () -> db.open("no.such.Driver", "jdbc:h2:mem:errortest2", 1, 1, "sa", "")));
    assertRdb("RDB129", assertThrows(RdbRecoverableException.ERdbInvalidDatabaseURL.class,
        () -> db.open("org.h2.Driver", "jdbc:nosuchdb:x", 1, 1, "sa", "")));
  }
}
