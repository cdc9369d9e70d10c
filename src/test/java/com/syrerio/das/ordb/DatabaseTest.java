/*
 * Runs Example.main and PackageInfo.main with standard output captured, then checks the printed
 * text. It expects the example's four result lines, and version output only when the argument is
 * -v.
 */
package com.syrerio.das.ordb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.syrerio.das.example.Example;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

/**
 * The example: open, create tables, insert, retrieve, query, update, delete; the version info.
 */
public class DatabaseTest
{
  @Test
  public void exampleOpensStoresAndQueries() throws Exception
  {
    // The query line lists both books over 400 pages in page order; the last line shows that one
    // book remains.
    String out = capture(() -> Example.main(new String[0]));
    assertTrue(out, out.contains("Retrieved: Dune (412 pages)"));
    assertTrue(out, out.contains("Queried: [Dune (412 pages), Emma (474 pages)]"));
    assertTrue(out, out.contains("Updated: Dune (500 pages)"));
    assertTrue(out, out.contains("Books left: 1"));
  }

  @Test
  public void packageInfoPrintsOnlyForDashV() throws Exception
  {
    assertTrue(runPackageInfo("-v").contains("Implementation version: "));
    assertTrue(runPackageInfo("-v").contains("JVM: "));
    // Any other argument, or none at all, prints nothing.
    assertEquals("", runPackageInfo("-x"));
    assertEquals("", runPackageInfo());
  }

  private static String runPackageInfo(String... args) throws Exception
  {
    return capture(() -> PackageInfo.main(args));
  }

  private interface Run
  {
    void run() throws Exception;
  }

  private static String capture(Run run) throws Exception
  {
    PrintStream out = System.out;
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    // Output is redirected only for the call and is restored in finally even if the call throws.
    System.setOut(new PrintStream(bytes, true));
    try {
      run.run();
    } finally {
      System.setOut(out);
    }
    return bytes.toString();
  }
}
