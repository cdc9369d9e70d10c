// Stand-in for the com.ibm.logging library, which no registry serves: only the members this code calls.
package com.ibm.logging;

import java.util.Enumeration;

/**
 * Tells whether a logger is on and which filters it holds.
 */
public interface IGate
{
  boolean isLogging();

  Enumeration getFilters();
}
