// Stand-in for the com.ibm.logging library, which no registry serves: only the members this code calls.
package com.ibm.logging;

/**
 * A mask filter that passes a type that has no bit outside the mask.
 */
public class AllMaskFilter extends MaskFilter
{
  public AllMaskFilter(long mask)
  {
    super(mask);
  }
}
