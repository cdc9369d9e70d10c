// Stand-in for the com.ibm.logging library, which no registry serves: only the members this code calls.
package com.ibm.logging;

/**
 * A mask filter that passes a type that has any bit of the mask.
 */
public class AnyMaskFilter extends MaskFilter
{
  public AnyMaskFilter(long mask)
  {
    super(mask);
  }
}
