// Stand-in for the com.ibm.logging library, which no registry serves: only the members this code calls.
package com.ibm.logging;

import java.util.Enumeration;
import java.util.Vector;

/**
 * A logger that writes one line per record to System.err while its logging is on.
 */
public class Logger implements ILogger, IGate, ILoggerCfg
{
  private final String name_;
  private final boolean logging_;
  private final Vector filters_ = new Vector();
  private String client_ = "";

  public Logger(String name, boolean logging)
  {
    name_ = name;
    logging_ = logging;
  }

  public void addFilter(MaskFilter filter)
  {
    filters_.addElement(filter);
  }

  public boolean isLogging()
  {
    return logging_;
  }

  public Enumeration getFilters()
  {
    return filters_.elements();
  }

  public void setClient(String client)
  {
    client_ = client;
  }

  public void entry(long type, Object obj, String method, Object... values)
  {
    write("ENTRY", obj, method, values);
  }

  public void exit(long type, Object obj, String method, Object... values)
  {
    write("EXIT", obj, method, values);
  }

  public void text(long type, Object obj, String method, Object... values)
  {
    write("TEXT", obj, method, values);
  }

  public void exception(long type, Object obj, String method, Throwable t)
  {
    write("EXCEPTION", obj, method, t);
  }

  private void write(String kind, Object obj, String method, Object... values)
  {
    if (!logging_) {
      return;
    }
    StringBuilder line = new StringBuilder();
    line.append(client_).append(' ').append(name_).append(' ').append(kind)
        .append(' ').append(obj).append('.').append(method);
    for (Object value : values) {
      line.append(' ').append(value);
    }
    System.err.println(line);
  }
}
