/*
 * Exercises SQL below the object mapping. It uses plain statements and result sets on a table
 * created by hand, and a prepared statement whose column and parameter names come from an
 * RdbAttributeBinder for a mapped class. It also runs clearTable both with and without a foreign
 * key pointing at the table. Note maps an int, an object id and a serializable list to DS_NOTE,
 * and TransactionTest's Item supplies a second table that nothing references.
 */
package com.syrerio.das.ordb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.util.ArrayList;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Direct SQL through statements, prepared statements with an attribute binder, result sets,
 * executeSQLStatement and clearTable.
 */
public class DirectSqlTest extends H2
{
  public static class Note implements IRdbPersistable
  {
    public RdbObjectID rdbObjectID_;
    public int n_;
    public RdbObjectID ref_;
    public ArrayList<String> ser_;

    public void registerSchema(RdbDatabase db) throws RdbErrorException
    {
      RdbSchema schema = new RdbSchema(db, Note.class.getName(), "DS_NOTE");
      schema.addInteger("n_", "N");
      schema.addObjectID("ref_", "REF");
      schema.addSerializableReference("ser_", "SER", 1000);
      schema.buildMapping();
    }
  }

  static final String NOTE = Note.class.getName();
  static final String ITEM = TransactionTest.Item.class.getName();

  @BeforeClass
  public static void setUp() throws Exception
  {
    db = open("directsql", 1, 2, "sa", "pw", Note.class, TransactionTest.Item.class);
  }

  @Test
  public void statementAndResultSet() throws Exception
  {
    RdbStatement stmt = trans.createStatement();
    stmt.executeUpdate("CREATE TABLE DS_PLAIN (K INT, D DECIMAL(10,2))");
    // executeUpdate returns the affected row count, 1 for a single-row insert.
    assertEquals(1, stmt.executeUpdate("INSERT INTO DS_PLAIN VALUES (7, 12.34)"));
    // The statement goes through the database object rather than the transaction's statement, yet
    // the select below sees K = 8.
    db.executeSQLStatement("UPDATE DS_PLAIN SET K = 8");
    RdbResultSet rs = stmt.executeQuery("SELECT K, D FROM DS_PLAIN");
    assertTrue(rs.next());
    assertEquals(8, rs.getInt(1));
    assertEquals(new BigDecimal("12.34"), rs.getObject(2));
    // The two-argument getBigDecimal takes a scale; with scale 2, the value 12.34 comes back
    // unchanged by column index or by column name.
    assertEquals(new BigDecimal("12.34"), rs.getBigDecimal(2, 2));
    assertEquals(new BigDecimal("12.34"), rs.getBigDecimal("D", 2));
    assertFalse(rs.next());
    trans.commit();
  }

  @Test
  public void binderStatementAndClearTable() throws Exception
  {
    Note target = new Note();
    db.insert(target);
    Note note = new Note();
    note.n_ = 5;
    note.ref_ = target.rdbObjectID_;
    note.ser_ = new ArrayList<String>();
    note.ser_.add("s");
    db.insert(note);

    RdbAttributeBinder binder = new RdbAttributeBinder();
    // Column and parameter names for ref_, ser_ and n_ come from the binder, and this same binder
    // is then passed to prepareStatement with the SQL it helped build.
    String sql = "SELECT " + binder.getColumnName("ref_", NOTE) + ", " + binder.getColumnName("ser_", NOTE)
        + ", " + binder.getColumnName("n_", NOTE) + " FROM DS_NOTE WHERE "
        + binder.bindAttribute("ref_", NOTE) + " = ? AND " + binder.bindAttribute("ser_", NOTE) + " = ?";
    RdbPreparedStatement pstmt = trans.prepareStatement(binder, sql);
    pstmt.setObjectID(1, target.rdbObjectID_);
    pstmt.setSerializable(2, note.ser_);
    RdbResultSet rs = pstmt.executeQuery();
    assertTrue(rs.next());
    // The id read back matches the target's id by string form, and the list equals the one
    // written.
    assertEquals(target.rdbObjectID_.toString(), rs.getObjectID(1).toString());
    assertEquals(note.ser_, rs.getSerializable(2));
    assertEquals(5, rs.getInt(3));
    assertFalse(rs.next());
    pstmt.close();

    // An attribute that Note does not map is refused with RDB100.
    assertRdb("RDB100", assertThrows(RdbErrorException.class, () -> binder.bindAttribute("nosuch_", NOTE)));

    RdbStatement ddl = trans.createStatement();
    // DS_REF copies the RDB_UID and RDB_UID2 columns of DS_NOTE and then gets a foreign key to
    // them, so rows of DS_NOTE are referenced.
    ddl.executeUpdate("CREATE TABLE DS_REF AS SELECT RDB_UID U, RDB_UID2 U2 FROM DS_NOTE");
    ddl.executeUpdate("ALTER TABLE DS_REF ADD FOREIGN KEY (U, U2) REFERENCES DS_NOTE (RDB_UID, RDB_UID2)");
    // While DS_REF references DS_NOTE, clearing Note throws, whereas Item, which nothing
    // references, clears to zero rows.
    assertThrows(RdbErrorException.class, () -> db.clearTable(NOTE));
    db.insert(TransactionTest.item("gone"));
    db.clearTable(ITEM);
    assertEquals(0, new RdbQuery(db, ITEM).count());
    // Dropping DS_REF removes the foreign key, after which Note's table can be cleared.
    ddl.executeUpdate("DROP TABLE DS_REF");
    db.clearTable(NOTE);
    assertEquals(0, new RdbQuery(db, NOTE).count());
    trans.commit();
  }
}
