/*
 * Runs one full cycle of the mapping layer against an in-memory database. It opens a connection
 * pool, creates the internal tables and the Book table, and then inserts, retrieves, queries,
 * updates and deletes Book objects inside a single transaction. Each step prints one line, and
 * DatabaseTest checks those lines word for word, so changing the text or the data changes that
 * test's expectations.
 */
package com.syrerio.das.example;

import com.syrerio.das.ordb.IRdbPersistable;
import com.syrerio.das.ordb.RdbDatabase;
import com.syrerio.das.ordb.RdbErrorException;
import com.syrerio.das.ordb.RdbObjectID;
import com.syrerio.das.ordb.RdbQuery;
import com.syrerio.das.ordb.RdbSchema;
import com.syrerio.das.ordb.RdbTransaction;

import java.util.Vector;

/**
 * Example: opens an in-memory H2 database, maps a class, and inserts,
 * retrieves, queries, updates and deletes objects of it.
 */
public class Example
{
  /**
   * A persistent book.
   */
  public static class Book implements IRdbPersistable
  {
    public RdbObjectID rdbObjectID_;
    public String title_;
    public int pages_;

    public Book()
    {
    }

    public Book(String title, int pages)
    {
      title_ = title;
      pages_ = pages;
    }

    public void registerSchema(RdbDatabase database) throws RdbErrorException
    {
      RdbSchema schema = new RdbSchema(database, Book.class.getName(), "BOOK");
      schema.addString("title_", "TITLE", 40);
      schema.addInteger("pages_", "PAGES");
      schema.buildMapping();
    }

    public String toString()
    {
      return title_ + " (" + pages_ + " pages)";
    }
  }

  public static void main(String[] args) throws Exception
  {
    RdbDatabase db = new RdbDatabase();
    db.open("org.h2.Driver", "jdbc:h2:mem:example;DB_CLOSE_DELAY=-1", 1, 2, "sa", "secret");
    // The internal tables are created first, then the classes are registered and then their tables
    // are created, the same order H2.tables uses.
    db.initInternalRdbTables(true);
    String[] classes = { Book.class.getName() };
    db.registerPersistentClasses(classes);
    RdbSchema.createTables(classes, db, true);

    RdbTransaction trans = new RdbTransaction(db);
    trans.begin();
    Book dune = new Book("Dune", 412);
    // Insert fills dune.rdbObjectID_, and the retrieve below uses that id as its key.
    db.insert(dune);
    db.insert(new Book("Emma", 474));
    System.out.println("Retrieved: " + db.retrieve(dune.rdbObjectID_));

    // With ? bound to 400, both books match (412 and 474 pages), ordered by pages: Dune comes
    // first, then Emma.
    RdbQuery query = new RdbQuery(db, Book.class.getName(), "pages_ > ? ORDER BY pages_");
    query.bind(Integer.valueOf(400));
    Vector found = query.execute();
    System.out.println("Queried: " + found);

    dune.pages_ = 500;
    db.update(dune);
    System.out.println("Updated: " + db.retrieve(dune.rdbObjectID_));
    db.delete(dune);
    // After Dune is deleted only Emma remains, so the count printed is 1.
    System.out.println("Books left: " + new RdbQuery(db, Book.class.getName()).count());
    trans.commit();
    db.close(false);
  }
}
