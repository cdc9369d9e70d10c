package com.syrerio.das.common;

import com.ibm.logging.AllMaskFilter;
import com.ibm.logging.AnyMaskFilter;
import com.ibm.logging.ExcludeMaskFilter;
import com.ibm.logging.IGate;
import com.ibm.logging.ILogger;
import com.ibm.logging.MaskFilter;

import java.util.Enumeration;

/**
 * Bridge class that checks whether a log level passes all mask filters
 * attached to a logger.
 */

public class DASisLoggable
{
	/**
	 * Returns true only if the level passes every MaskFilter on the logger. Other filter types are
	 * ignored, no filters gives true, and the loop stops at the first rejection.
	 */
	public static boolean isLoggable(ILogger asLogger, long bfLevel)
	{
		//Set a default
		boolean check = true;
		// The logger must also implement IGate, otherwise this cast throws ClassCastException.
		IGate bfTracer = (IGate) asLogger;
		Enumeration filters = bfTracer.getFilters();
		//Lets implement quick escapes
		while ((check) && (filters.hasMoreElements()))
		{
			Object element = filters.nextElement();
			if (element instanceof MaskFilter)
			{
				MaskFilter mf = (MaskFilter) element;
				if (mf instanceof AnyMaskFilter)
				{
					if ((bfLevel & mf.getMaskValue()) == 0)
					{
						check = false;
					}
				} else if (mf instanceof ExcludeMaskFilter)
				{
						if ((bfLevel & mf.getMaskValue()) != 0)
						{
							check = false;
						}
					} else if (mf instanceof AllMaskFilter)
					{
						// Rejects any level bit outside the mask, since & binds tighter than ^:
						// level 0x6, mask 0x4 gives 0x2.
						if ((bfLevel & mf.getMaskValue() ^ bfLevel) != 0)
						{
							check = false;
						}
					}
			}
		}
		return check;
	}
}
