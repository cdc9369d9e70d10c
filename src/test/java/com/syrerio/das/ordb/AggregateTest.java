/*
 * Tests aggregates, where Vector fields of a root object hold dependent objects that are stored in
 * tables of their own. Order, Line and Note form a three-level chain. Box, Kit, Lid, Tray and Bolt
 * form a tree in which Lid and Tray both hold Bolts. The tests insert, update, retrieve and delete
 * a root together with its dependents, and count rows through plain SQL. They also confirm that a
 * Line cannot be inserted on its own, and query roots by an attribute of a dependent two levels
 * down. All eight classes share one database that is opened once for the class.
 */
package com.syrerio.das.ordb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.Collections;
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
      // lines_ is mapped as an aggregate of Line, so its elements go to Line's table PLINE, which
      // rootCarriesDependents counts.
      schema.addAggregate("lines_", Line.class.getName());
      schema.buildMapping();
    }

    public String toString()
    {
      // Prints the buyer followed by the Vector's list form, for example Ann[pen[blue], ink[]],
      // and the assertions compare these strings.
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

  /** A Box holds Kits; a Kit holds Lids and Trays, and both of those hold Bolts. */
  public static class Box implements IRdbPersistable
  {
    public RdbObjectID rdbObjectID_;
    public Vector kits_ = new Vector();

    public void registerSchema(RdbDatabase db) throws RdbErrorException
    {
      register(db, Box.class, "kits_", Kit.class);
    }
  }

  public static class Kit implements IRdbPersistable
  {
    public RdbObjectID rdbObjectID_;
    public Vector lids_ = new Vector();
    public Vector trays_ = new Vector();

    public void registerSchema(RdbDatabase db) throws RdbErrorException
    {
      register(db, Kit.class, "lids_", Lid.class, "trays_", Tray.class);
    }
  }

  public static class Lid implements IRdbPersistable
  {
    public RdbObjectID rdbObjectID_;
    public Vector bolts_ = new Vector();

    public void registerSchema(RdbDatabase db) throws RdbErrorException
    {
      register(db, Lid.class, "bolts_", Bolt.class);
    }
  }

  public static class Tray implements IRdbPersistable
  {
    public RdbObjectID rdbObjectID_;
    public Vector bolts_ = new Vector();

    public void registerSchema(RdbDatabase db) throws RdbErrorException
    {
      register(db, Tray.class, "bolts_", Bolt.class);
    }
  }

  public static class Bolt implements IRdbPersistable
  {
    public RdbObjectID rdbObjectID_;

    public void registerSchema(RdbDatabase db) throws RdbErrorException
    {
      register(db, Bolt.class);
    }
  }

  /** Maps a class of the Box tree to a table of its name; each field and class pair is an aggregate. */
  static void register(RdbDatabase db, Class<?> c, Object... fieldsAndClasses) throws RdbErrorException
  {
    // Table names take the AG_ prefix, so Bolt maps to AG_BOLT, the table counted in
    // siblingsShareANestedDependent.
    RdbSchema schema = new RdbSchema(db, c.getName(), "AG_" + c.getSimpleName().toUpperCase());
    // Arguments come as field name and class pairs: Kit passes lids_, Lid.class, trays_,
    // Tray.class and gets two aggregates; an odd count throws ArrayIndexOutOfBoundsException at i
    // + 1.
    for (int i = 0; i < fieldsAndClasses.length; i += 2)
      schema.addAggregate((String) fieldsAndClasses[i], ((Class<?>) fieldsAndClasses[i + 1]).getName());
    schema.buildMapping();
  }

  static final String O = Order.class.getName();

  @BeforeClass
  public static void setUp() throws Exception
  {
    // Dependents are registered too, all in one database that every test of the class shares.
    db = open("aggregatetest", 1, 2, "sa", "pw", Order.class, Line.class, Note.class, Box.class, Kit.class,
        Lid.class, Tray.class, Bolt.class);
  }

  int rows(String table) throws Exception
  {
    // Counts rows with plain SQL through the test's transaction, so the assertions see the stored
    // rows directly rather than going through the mapping.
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
    // Retrieve rebuilds the whole tree: the first line keeps its note and the second line has an
    // empty notes list.
    assertEquals("Ann[pen[blue], ink[]]", db.retrieve(order.rdbObjectID_).toString());

    // The second line is removed and a new one is added before update; the retrieve then shows
    // pad[A4] and no ink, so update replaced the stored dependents.
    order.lines_.removeElementAt(1);
    order.lines_.addElement(new Line("pad", new Note("A4")));
    db.update(order);
    assertEquals("Ann[pen[blue], pad[A4]]", db.retrieve(order.rdbObjectID_).toString());

    db.delete(order);
    // Deleting the root must leave no rows at any of the three levels. This relies on rows written
    // by other tests having been rolled back by the abort in H2.
    assertEquals(0, rows("PURCHASE") + rows("PLINE") + rows("PNOTE"));
    try {
      // This insert must throw; reaching fail() would mean a Line was stored without its Order.
      db.insert(new Line("cap"));
      fail();
    } catch (RdbErrorException e) {
      // RDB151: a dependent class is used only through its root
    }
  }

  @Test
  public void siblingsShareANestedDependent() throws Exception
  {
    Lid lid = new Lid();
    lid.bolts_.addElement(new Bolt());
    Tray tray = new Tray();
    tray.bolts_.addElement(new Bolt());
    Kit kit = new Kit();
    kit.lids_.addElement(lid);
    kit.trays_.addElement(tray);
    Box box = new Box();
    box.kits_.addElement(kit);
    // Lid and Tray each hold one Bolt, so two rows are expected in AG_BOLT, the one table both
    // parents use.
    db.insert(box);
    Kit back = (Kit) ((Box) db.retrieve(box.rdbObjectID_)).kits_.firstElement();
    // The retrieved tray still holds exactly one bolt, so the lid's bolt was not attached to it,
    // even though both bolts share a table.
    assertEquals(1, ((Tray) back.trays_.firstElement()).bolts_.size());
    assertEquals(2, rows("AG_BOLT"));
  }

  @Test
  public void queryRootBySecondLevelDependent() throws Exception
  {
    db.insert(order("Bob", new Line("pen", new Note("red"))));
    db.insert(order("Cid", new Line("pen", new Note("blue"))));
    // A condition on Note.text_, written with the class name as prefix, selects roots: only Bob
    // has a red note.
    RdbQuery query = new RdbQuery(db, O, Note.class.getName() + ".text_ = ?");
    query.bind("red");
    assertEquals("[Bob[pen[red]]]", query.execute().toString());
    // Left of UNION, Cid matches by buyer and Bob matches by note; the right side matches no note,
    // so each order appears once.
    Vector found = new RdbQuery(db, O, "buyer_ = 'Cid' OR " + Note.class.getName() + ".text_ = 'red' UNION "
        + Note.class.getName() + ".text_ = 'none'").execute();
    // Sorting by string form lets the comparison ignore the order in which the union returns its
    // results.
    Collections.sort(found, (a, b) -> a.toString().compareTo(b.toString()));
    assertEquals("[Bob[pen[red]], Cid[pen[blue]]]", found.toString());
  }
}
