// Stand-in for the com.ibm.logging library, which no registry serves: only the members this code calls.
package com.ibm.logging;

/**
 * Configuration of a logger.
 */
public interface ILoggerCfg
{
  void setClient(String client);
}
