package com.syrerio.das.common;

public interface IDASConstants
{
	/** The Tivoli copyright */
	static final String DAS_COPYRIGHT =
		"Licensed Materials - Property of Tivoli Systems\n"
		+ "(C)Copyright by Tivoli Systems, an IBM Company 1999.\n"
		+ "All Rights Reserved.\n"
		+ "US Government Users Restricted Rights - Use, duplication \n"
		+ "or disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";

	/** Development-time flag. */
	static final boolean DEVELOPMENT_TIME = true;

	/** Constants used internally. */
	static final String BLANK_SPACE = " ";
	/**
	 * All members are compile-time constants, so classes that use them get the values inlined when
	 * compiled.
	 */
	static final String EMPTY_STRING = "";
}
