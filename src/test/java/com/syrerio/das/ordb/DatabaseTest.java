package com.syrerio.das.ordb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.syrerio.das.example.Example.Book;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

/**
 * Opening a database, creating its tables and storing an object; the version info.
 */
public class DatabaseTest
{
  @Test
  public void openRegisterCreateInsertRetrieve() throws Exception
  {
    RdbDatabase db = new RdbDatabase();
    db.open("org.h2.Driver", "jdbc:h2:mem:database;DB_CLOSE_DELAY=-1", 1, 2, "sa", "");
    assertEquals(RdbDatabase.OPENED, db.getStatus());
    db.initInternalRdbTables(true);
    String[] classes = { Book.class.getName() };
    db.registerPersistentClasses(classes);
    RdbSchema.createTables(classes, db, true);

    RdbTransaction trans = new RdbTransaction(db);
    trans.begin();
    Book book = new Book("Ulysses", 730);
    db.insert(book);
    Book found = (Book) db.retrieve(book.rdbObjectID_);
    trans.commit();
    db.close(false);

    assertEquals("Ulysses", found.title_);
    assertEquals(730, found.pages_);
    assertEquals(RdbDatabase.CLOSED, db.getStatus());
  }

  @Test
  public void packageInfoPrintsOnlyForDashV()
  {
    assertTrue(runPackageInfo("-v").contains("Implementation version: "));
    assertTrue(runPackageInfo("-v").contains("JVM: "));
    assertEquals("", runPackageInfo("-x"));
    assertEquals("", runPackageInfo());
  }

  private static String runPackageInfo(String... args)
  {
    PrintStream out = System.out;
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    System.setOut(new PrintStream(bytes, true));
    try {
      PackageInfo.main(args);
    } finally {
      System.setOut(out);
    }
    return bytes.toString();
  }
}
