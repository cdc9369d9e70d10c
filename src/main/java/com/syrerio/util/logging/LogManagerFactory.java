package com.syrerio.util.logging;

import com.ibm.logging.AnyMaskFilter;
import com.ibm.logging.ILogger;
import com.ibm.logging.Logger;

/**
 * Hands out the trace and message loggers. The system property
 * <logger name>.isLogging switches a logger on or off, and
 * <logger name>.mask gives it a mask filter.
 */
public class LogManagerFactory
{
  /**
   * Returns a trace logger, off unless <name>.isLogging is true.
   */
  public static ILogger getTraceLogger(String name)
  {
    return createLogger(name, "true".equals(System.getProperty(name + ".isLogging")));
  }

  /**
   * Returns a message logger, on unless <name>.isLogging is false.
   */
  public static ILogger getMessageLogger(String name)
  {
    return createLogger(name, !"false".equals(System.getProperty(name + ".isLogging")));
  }

  private static ILogger createLogger(String name, boolean logging)
  {
    Logger logger = new Logger(name, logging);
    String mask = System.getProperty(name + ".mask");
    if (mask != null) {
      logger.addFilter(new AnyMaskFilter(Long.decode(mask).longValue()));
    }
    return logger;
  }
}
