package com.syrerio.das.ordb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * An aggregate of three levels: Order, its Lines, and each Line's Notes.
 */
public class AggregateTest extends H2
{
  public static class Order implements IRdbPersistable
  {
    public RdbObjectID rdbObjectID_;
    public String buyer_;
    public Vector lines_ = new Vector();

    public void registerSchema(RdbDatabase db) throws RdbErrorException
    {
      RdbSchema schema = new RdbSchema(db, Order.class.getName(), "PURCHASE");
      schema.addString("buyer_", "BUYER", 20);
      schema.addAggregate("lines_", Line.class.getName());
      schema.buildMapping();
    }

    public String toString()
    {
      return buyer_ + lines_;
    }
  }

  public static class Line implements IRdbPersistable
  {
    public RdbObjectID rdbObjectID_;
    public String item_;
    public Vector notes_ = new Vector();

    public Line()
    {
    }

    Line(String item, Note... notes)
    {
      item_ = item;
      for (Note note : notes)
        notes_.addElement(note);
    }

    public void registerSchema(RdbDatabase db) throws RdbErrorException
    {
      RdbSchema schema = new RdbSchema(db, Line.class.getName(), "PLINE");
      schema.addString("item_", "ITEM", 20);
      schema.addAggregate("notes_", Note.class.getName());
      schema.buildMapping();
    }

    public String toString()
    {
      return item_ + notes_;
    }
  }

  public static class Note implements IRdbPersistable
  {
    public RdbObjectID rdbObjectID_;
    public String text_;

    public Note()
    {
    }

    Note(String text)
    {
      text_ = text;
    }

    public void registerSchema(RdbDatabase db) throws RdbErrorException
    {
      RdbSchema schema = new RdbSchema(db, Note.class.getName(), "PNOTE");
      schema.addString("text_", "TEXT", 20);
      schema.buildMapping();
    }

    public String toString()
    {
      return text_;
    }
  }

  static final String O = Order.class.getName();

  @BeforeClass
  public static void setUp() throws Exception
  {
    db = open("aggregatetest", 1, 2, "sa", "pw", Order.class, Line.class, Note.class);
  }

  int rows(String table) throws Exception
  {
    RdbResultSet result = trans.createStatement().executeQuery("SELECT COUNT(*) FROM " + table);
    result.next();
    return result.getInt(1);
  }

  static Order order(String buyer, Line... lines)
  {
    Order order = new Order();
    order.buyer_ = buyer;
    for (Line line : lines)
      order.lines_.addElement(line);
    return order;
  }

  @Test
  public void rootCarriesDependents() throws Exception
  {
    Order order = order("Ann", new Line("pen", new Note("blue")), new Line("ink"));
    db.insert(order);
    assertEquals("Ann[pen[blue], ink[]]", db.retrieve(order.rdbObjectID_).toString());

    order.lines_.removeElementAt(1);
    order.lines_.addElement(new Line("pad", new Note("A4")));
    db.update(order);
    assertEquals("Ann[pen[blue], pad[A4]]", db.retrieve(order.rdbObjectID_).toString());

    db.delete(order);
    assertEquals(0, rows("PURCHASE") + rows("PLINE") + rows("PNOTE"));
    try {
      db.insert(new Line("cap"));
      fail();
    } catch (RdbErrorException e) {
      // RDB151: a dependent class is used only through its root
    }
  }

  @Test
  public void queryRootBySecondLevelDependent() throws Exception
  {
    db.insert(order("Bob", new Line("pen", new Note("red"))));
    db.insert(order("Cid", new Line("pen", new Note("blue"))));
    RdbQuery query = new RdbQuery(db, O, Note.class.getName() + ".text_ = ?");
    query.bind("red");
    assertEquals("[Bob[pen[red]]]", query.execute().toString());
  }
}
