// Stand-in for the com.ibm.logging library, which no registry serves: only the members this code calls.
package com.ibm.logging;

/**
 * A filter holding a mask of record types.
 */
public abstract class MaskFilter
{
  private final long mask_;

  protected MaskFilter(long mask)
  {
    mask_ = mask;
  }

  public long getMaskValue()
  {
    return mask_;
  }
}
