/*
 * Checks that the trace logger follows its isLogging and mask system properties, how the exclude
 * and all mask filters decide, that errors reach the message logger on System.err, and that
 * RdbDebugio's transaction debugging writes to System.out. Each test swaps the global tracer, the
 * properties or the standard streams, and the After method puts all of them back.
 */
package com.syrerio.das.ordb;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ibm.logging.AllMaskFilter;
import com.ibm.logging.ExcludeMaskFilter;
import com.ibm.logging.ILogger;
import com.ibm.logging.Logger;
import com.syrerio.das.common.DASisLoggable;
import com.syrerio.util.logging.LogManagerFactory;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.After;
import org.junit.Test;

/**
 * The trace logger, its mask filters, the message logger and RdbDebugio.
 */
public class TracingTest
{
  /**
   * The originals are kept so that restore can put back what the tests replace, even after a
   * failed assertion.
   */
  private final ILogger tracer_ = RdbRASServices.RdbTracer;
  private final PrintStream err_ = System.err;
  private final PrintStream out_ = System.out;
  private final ByteArrayOutputStream captured_ = new ByteArrayOutputStream();

  @After
  public void restore()
  {
    RdbRASServices.RdbTracer = tracer_;
    System.clearProperty(RdbRASServices.RdbTracerName + ".isLogging");
    System.clearProperty(RdbRASServices.RdbTracerName + ".mask");
    System.setErr(err_);
    System.setOut(out_);
    RdbDebugio.setDebugTrans(false);
  }

  private String traceNewDatabase()
  {
    // A new tracer is taken from the factory on each call, so the properties set just before it
    // apply.
    RdbRASServices.RdbTracer = LogManagerFactory.getTraceLogger(RdbRASServices.RdbTracerName);
    captured_.reset();
    // Only the constructor runs while System.err is captured.
    System.setErr(new PrintStream(captured_, true));
    new RdbDatabase();
    System.setErr(err_);
    return captured_.toString();
  }

  @Test
  public void traceLoggerSwitchedOnBySetting()
  {
    assertFalse(traceNewDatabase().contains("ENTRY"));

    System.setProperty(RdbRASServices.RdbTracerName + ".isLogging", "true");
    String trace = traceNewDatabase();
    assertTrue(trace, trace.contains("FWPRdbTraceLogger ENTRY RdbDatabase.RdbDatabase"));
    assertTrue(trace, trace.contains("FWPRdbTraceLogger EXIT RdbDatabase.RdbDatabase"));

    // the constructor traces at level 18816, which has no bit of mask 1
    System.setProperty(RdbRASServices.RdbTracerName + ".mask", "1");
    assertFalse(traceNewDatabase().contains("ENTRY"));
    // 18816 is 0x4980, which holds the 0x4000 bit, so this mask lets the entry through.
    System.setProperty(RdbRASServices.RdbTracerName + ".mask", "0x4000");
    assertTrue(traceNewDatabase().contains("ENTRY"));
  }

  @Test
  public void maskFilterKinds()
  {
    Logger logger = new Logger("test", true);
    // With no filter, type 6 is passed.
    assertTrue(DASisLoggable.isLoggable(logger, 6L));

    Logger excluding = new Logger("test", true);
    excluding.addFilter(new ExcludeMaskFilter(4L));
    // 6 is binary 110 and holds the excluded 4 bit; 2 is binary 010 and doesn't.
    assertFalse(DASisLoggable.isLoggable(excluding, 6L));
    assertTrue(DASisLoggable.isLoggable(excluding, 2L));

    Logger all = new Logger("test", true);
    all.addFilter(new AllMaskFilter(4L));
    // 6 has the 2 bit outside mask 4, so it is refused, while 4 lies wholly inside the mask.
    assertFalse(DASisLoggable.isLoggable(all, 6L));
    assertTrue(DASisLoggable.isLoggable(all, 4L));
  }

  @Test
  public void messageLoggerAndDebugOutput() throws Exception
  {
    RdbDatabase db = new RdbDatabase();
    db.open("org.h2.Driver", "jdbc:h2:mem:tracing;DB_CLOSE_DELAY=-1", 1, 1, "sa", "");
    System.setErr(new PrintStream(captured_, true));
    try {
      // The class can't be loaded, so the constructor throws and the RDB104 message is expected on
      // System.err.
      new RdbSchema(db, "com.example.Missing", "MISSING");
    } catch (RdbErrorException expected) {
    }
    System.setErr(err_);
    assertTrue(captured_.toString(), captured_.toString().contains("RDB104 Class not found: com.example.Missing"));

    captured_.reset();
    System.setOut(new PrintStream(captured_, true));
    // With transaction debugging on, begin and commit are expected to write to System.out,
    // including the connection release.
    RdbDebugio.setDebugTrans(true);
    RdbTransaction trans = new RdbTransaction(db);
    trans.begin();
    trans.commit();
    System.setOut(out_);
    RdbDebugio.setDebugTrans(false);
    db.close(false);
    assertTrue(captured_.toString(), captured_.toString().contains("Release connection"));
  }
}
