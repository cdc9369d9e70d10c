/*
 * Checks that two GUIDs generated for the same class name differ, and that a GUID rebuilt from its
 * string form equals the original and keeps the class name. It also checks that toString keeps
 * giving the same result while two GUIDs are rendered at the same time on two threads.
 */
package com.syrerio.das.guid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.Test;

public class GuidTest
{
  @Test
  public void generatedGuidsDifferAndSurviveTheirStringForm()
  {
    Guid first = GuidFactory.generateGuid("com.example.Thing");
    Guid second = GuidFactory.generateGuid("com.example.Thing");
    assertFalse(first.equals(second));

    Guid copy = new Guid(first.toString());
    assertEquals(first, copy);
    assertEquals("com.example.Thing", copy.getClassName());
  }

  @Test(timeout = 60000)
  public void stringFormsMadeAtOnceKeepTheirOwnDigits() throws Exception
  {
    final Guid one = GuidFactory.generateGuid("com.example.One");
    final Guid two = GuidFactory.generateGuid("com.example.Two");
    // Each lambda renders a different GUID, so a thread whose string ever differs from its first
    // result fails its assertion.
    race(() -> one.toString(), () -> two.toString());
  }

  /** Calls each form many times in a thread of its own; each must keep giving its first result. */
  public static void race(Callable<String> one, Callable<String> two) throws Exception
  {
    ExecutorService threads = Executors.newFixedThreadPool(2);
    Future<?>[] done = new Future<?>[2];
    Callable<?>[] forms = { one, two };
    for (int t = 0; t < 2; t++) {
      final Callable<?> form = forms[t];
      // The expected value is taken on the calling thread before its worker starts looping.
      final Object expected = form.call();
      done[t] = threads.submit(() -> {
        for (int i = 0; i < 200000; i++)
          assertEquals(expected, form.call());
        return null;
      });
    }
    // get rethrows a worker's assertion failure wrapped in ExecutionException, which fails the
    // test; the 60-second timeout bounds the 200000 calls per thread.
    for (Future<?> f : done)
      f.get();
    threads.shutdown();
  }
}
