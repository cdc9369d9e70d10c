// Stand-in for the com.ibm.logging library, which no registry serves: only the members this code calls.
package com.ibm.logging;

/**
 * A logger: records entries, exits, texts and exceptions while its logging is on.
 */
public interface ILogger
{
  boolean isLogging();

  void entry(long type, Object obj, String method, Object... values);

  void exit(long type, Object obj, String method, Object... values);

  void text(long type, Object obj, String method, Object... values);

  void exception(long type, Object obj, String method, Throwable t);
}
