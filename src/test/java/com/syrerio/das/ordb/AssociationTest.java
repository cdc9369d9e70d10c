/*
 * Tests associations. Loan links a Reader to a Book through fromRdbObjectID_ and toRdbObjectID_,
 * and LongLoan extends Loan with a table of its own. Helpers insert readers, books and loans. The
 * tests then navigate from either end to nodes, to association objects and to association classes,
 * and delete through an association. They also include subclass loans in navigation and check that
 * linking to a deleted object is refused.
 */
package com.syrerio.das.ordb;

import static org.junit.Assert.assertEquals;

import java.util.Collections;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Readers borrow books through the association class Loan, which has a subclass LongLoan.
 */
public class AssociationTest extends H2
{
  public static class Reader implements IRdbPersistable
  {
    public RdbObjectID rdbObjectID_;
    public String name_;

    public void registerSchema(RdbDatabase db) throws RdbErrorException
    {
      RdbSchema schema = new RdbSchema(db, Reader.class.getName(), "READER");
      schema.addString("name_", "NAME", 20);
      schema.buildMapping();
    }

    public String toString()
    {
      return name_;
    }
  }

  public static class Book implements IRdbPersistable
  {
    public RdbObjectID rdbObjectID_;
    public String title_;

    public void registerSchema(RdbDatabase db) throws RdbErrorException
    {
      RdbSchema schema = new RdbSchema(db, Book.class.getName(), "BOOK");
      schema.addString("title_", "TITLE", 20);
      schema.buildMapping();
    }

    public String toString()
    {
      return title_;
    }
  }

  public static class Loan implements IRdbPersistable
  {
    public RdbObjectID rdbObjectID_;
    /**
     * loan() sets both endpoint ids from already inserted objects before the association is
     * inserted.
     */
    public RdbObjectID fromRdbObjectID_;
    public RdbObjectID toRdbObjectID_;
    public int days_;

    public void registerSchema(RdbDatabase db) throws RdbErrorException
    {
      // Built with RdbAssociationSchema rather than RdbSchema; only days_ is added as a column,
      // not the endpoint id fields.
      RdbSchema schema = new RdbAssociationSchema(db, Loan.class.getName(), "LOAN");
      schema.addInteger("days_", "DAYS");
      schema.buildMapping();
    }

    public String toString()
    {
      return "loan" + days_;
    }
  }

  /**
   * Maps to its own table LONGLOAN and adds reason_; fromNodesWithSubclasses reaches it by
   * navigating Loan with true.
   */
  public static class LongLoan extends Loan implements IRdbPersistable
  {
    public String reason_;

    public void registerSchema(RdbDatabase db) throws RdbErrorException
    {
      RdbSchema schema = new RdbAssociationSchema(db, LongLoan.class.getName(), "LONGLOAN");
      schema.addString("reason_", "REASON", 20);
      schema.buildMapping();
    }
  }

  static final String L = Loan.class.getName();

  @BeforeClass
  public static void setUp() throws Exception
  {
    db = open("associationtest", 1, 2, "sa", "pw", Reader.class, Book.class, Loan.class, LongLoan.class);
  }

  static Reader reader(String name) throws Exception
  {
    Reader reader = new Reader();
    reader.name_ = name;
    db.insert(reader);
    return reader;
  }

  static Book book(String title) throws Exception
  {
    Book book = new Book();
    book.title_ = title;
    db.insert(book);
    return book;
  }

  /**
   * Both endpoints must already have ids, because those ids are copied. If an endpoint has been
   * deleted, the insert throws ERdbEndPointNotFound, as endPointNotFound shows.
   */
  static void loan(Loan loan, Reader from, Book to, int days) throws Exception
  {
    loan.fromRdbObjectID_ = from.rdbObjectID_;
    loan.toRdbObjectID_ = to.rdbObjectID_;
    loan.days_ = days;
    db.insert(loan, true);
  }

  static String sorted(Vector found)
  {
    // Sorting by string form lets the assertions compare navigation results whatever order they
    // come back in.
    Collections.sort(found, (a, b) -> a.toString().compareTo(b.toString()));
    return found.toString();
  }

  @Test
  public void navigateAndDelete() throws Exception
  {
    Reader ann = reader("Ann");
    Book dune = book("Dune");
    Book emma = book("Emma");
    loan(new Loan(), ann, dune, 7);
    loan(new Loan(), ann, emma, 14);
    assertEquals("[Dune, Emma]", sorted(db.getToNodes(L, ann, false)));
    assertEquals("[Ann]", db.getFromNodes(L, dune, false).toString());
    // getToAssociations returns the Loan objects themselves; sorted as strings, loan14 comes
    // before loan7.
    assertEquals("[loan14, loan7]", sorted(db.getToAssociations(L, ann)));
    assertEquals("[loan14]", db.getFromAssociations(L, emma).toString());
    // Both of Ann's loans are plain Loan, so one association class is found, and Emma's end gives
    // the same list.
    Vector classes = db.getToAssociationClasses(ann);
    assertEquals(1, classes.size());
    assertEquals(classes, db.getFromAssociationClasses(emma));

    // Deleting Ann's to-nodes removes the books and their loans: afterwards both lists are empty
    // and retrieving Dune gives null.
    db.deleteToNodes(L, ann);
    assertEquals("[][]null", db.getToNodes(L, ann, false) + "" + db.getToAssociations(L, ann) + db.retrieve(dune.rdbObjectID_));
    Reader bob = reader("Bob");
    // Emma was deleted above, so a new Emma is inserted to receive Bob's loan.
    loan(new Loan(), bob, emma = book("Emma"), 3);
    // This is the mirror case: deleting Emma's from-nodes removes Bob and his loan.
    db.deleteFromNodes(L, emma);
    assertEquals("[][]null", db.getFromNodes(L, emma, false) + "" + db.getFromAssociations(L, emma) + db.retrieve(bob.rdbObjectID_));
  }

  @Test
  public void fromNodesWithSubclasses() throws Exception
  {
    Book dune = book("Dune");
    loan(new Loan(), reader("Ann"), dune, 7);
    loan(new LongLoan(), reader("Cid"), dune, 90);
    // With true, Cid's LongLoan is included alongside Ann's Loan.
    assertEquals("[Ann, Cid]", sorted(db.getFromNodes(L, dune, true)));
  }

  @Test(expected = RdbRecoverableException.ERdbEndPointNotFound.class)
  public void endPointNotFound() throws Exception
  {
    Book ghost = book("Ghost");
    // Ghost is deleted first, so the insert inside loan() finds no object at the to end and throws
    // the expected exception.
    db.delete(ghost);
    loan(new Loan(), reader("Dan"), ghost, 1);
  }
}
