// Stand-in for the com.ibm.logging library, which no registry serves: only the members this code calls.
package com.ibm.logging;

/**
 * A mask filter that passes a type that has no bit of the mask.
 */
public class ExcludeMaskFilter extends MaskFilter
{
  public ExcludeMaskFilter(long mask)
  {
    super(mask);
  }
}
