/*
 * Checks every attribute type that Item maps by writing an object with every field set and
 * committing it. It then reads the object back in a new transaction, updates three fields, finds
 * it by query and deletes it. A separate test checks the column definition generated for a
 * 300-wide string under one product id.
 */
package com.syrerio.das.ordb;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Every attribute type of RdbSchema round-trips through insert, retrieve, update, query and delete.
 */
public class AttributeTypesTest extends H2
{
  public static class Item implements IRdbPersistable
  {
    public RdbObjectID rdbObjectID_;
    public boolean flag_;
    public byte b_;
    public byte[] bytes_;
    public float f_;
    public int i_;
    public short s_;
    public String str_;
    public Timestamp ts_;
    public RdbObjectID ref_;
    public ArrayList<String> ser_;

    public void registerSchema(RdbDatabase db) throws RdbErrorException
    {
      RdbSchema schema = new RdbSchema(db, Item.class.getName(), "ITEM");
      schema.addBoolean("flag_", "FLAG");
      schema.addByte("b_", "B");
      schema.addByteArray("bytes_", "BYTES", 100);
      schema.addFloat("f_", "F");
      schema.addInteger("i_", "I");
      schema.addShort("s_", "S");
      schema.addString("str_", "STR", 50);
      schema.addJavaSqlTimestamp("ts_", "TS");
      schema.addObjectID("ref_", "REF");
      schema.addSerializableReference("ser_", "SER", 1000);
      schema.buildMapping();
    }
  }

  @BeforeClass
  public static void setUp() throws Exception
  {
    db = open("attrtypes", 1, 2, "sa", "pw", Item.class);
  }

  @Test
  public void informixStringsKeepTheirLength() throws Exception
  {
    // A string attribute of width 300 must become CHAR(300) for this product, keeping the width as
    // given.
    assertEquals("CHAR(300)", RdbTableGenerator.getDataDefinition(RdbProductMapper.ID_INFORMIX, RdbSchema.STRING, 300, "str_", "Item"));
  }

  @Test
  public void everyTypeRoundTrips() throws Exception
  {
    // other gives ref_ a real object id to point at; it is never deleted, which is why the final
    // count is 1.
    Item other = new Item();
    db.insert(other);
    Item item = new Item();
    item.flag_ = true;
    item.b_ = -7;
    item.bytes_ = new byte[] { 1, 2, 3 };
    item.f_ = 1.5f;
    item.i_ = 42;
    // 300 is out of the byte range, so this value checks that the short column holds more than a
    // byte.
    item.s_ = 300;
    item.str_ = "hello";
    item.ts_ = Timestamp.valueOf("2020-01-02 03:04:05.5");
    item.ref_ = other.rdbObjectID_;
    item.ser_ = new ArrayList<String>();
    item.ser_.add("x");
    db.insert(item);
    // Committing and beginning again makes the retrieve below run in a transaction of its own,
    // apart from the inserting one.
    trans.commit();

    trans.begin();
    Item got = (Item) db.retrieve(item.rdbObjectID_);
    assertEquals(true, got.flag_);
    assertEquals(-7, got.b_);
    assertArrayEquals(item.bytes_, got.bytes_);
    assertEquals(1.5f, got.f_, 0f);
    assertEquals(42, got.i_);
    assertEquals(300, got.s_);
    assertEquals("hello", got.str_);
    assertEquals(item.ts_, got.ts_);
    assertEquals(other.rdbObjectID_.toString(), got.ref_.toString());
    assertEquals(item.ser_, got.ser_);

    got.i_ = 43;
    got.str_ = "bye";
    // The list gains a second element, so the copy found by the query must have size 2 after
    // update.
    got.ser_.add("y");
    db.update(got);
    RdbQuery query = new RdbQuery(db, Item.class.getName(), "i_ = ?");
    query.bind(Integer.valueOf(43));
    Vector found = query.execute();
    assertEquals(1, found.size());
    Item q = (Item) found.elementAt(0);
    assertEquals("bye", q.str_);
    assertEquals(2, q.ser_.size());
    assertEquals(other.rdbObjectID_.toString(), q.ref_.toString());

    db.delete(got);
    // Only other remains once got is deleted.
    assertEquals(1, new RdbQuery(db, Item.class.getName()).count());
    trans.commit();
  }
}
