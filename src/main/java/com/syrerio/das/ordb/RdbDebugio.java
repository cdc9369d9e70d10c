/*
 * Holds static switches, shared by all callers, that decide whether debug messages go to standard
 * output; the setters change them, and the getters and output methods read them.
 */
package com.syrerio.das.ordb;

/* Holds the facilities for a general debugging method.
 *
 *
 */

public class RdbDebugio {
	private static final String COPYRIGHT = 
			"Licensed Materials - Property of Tivoli Systems\n" +
			"(C)Copyright by Tivoli Systems, an IBM Company 1999.\n" +
			"All Rights Reserved.\n" +
			"US Government Users Restricted Rights - Use, duplication \n" +
			"or disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";


	// Types of tracing.
	public static int TRANS = 1;
	static boolean debug = false;
	static boolean debugTrans = false;
	/**
	 * Read only through getDebugRAS; neither output method checks it.
	 */
	static boolean debugRAS = false;

	
static public boolean getDebug() {
	return debug;
}

static public boolean getDebugRAS() {
	return debugRAS;
}

static public boolean getDebugTrans() {
	return debugTrans;
}

static public void output(int pInteger, String pMessage) {
	// Prints when general debugging is on, or when the caller passes TRANS and transaction tracing
	// is on.
	if (debug || (pInteger == TRANS && debugTrans) ) System.out.println(pMessage);
}

static public void output(String pMessage) {
	if (debug) System.out.println(pMessage);
}

static public void setDebug(boolean pBoolean) {
	debug = pBoolean;
}

static public void setDebugRAS(boolean pBoolean) {
	debugRAS = pBoolean;
}

static public void setDebugTrans(boolean pBoolean) {
	debugTrans = pBoolean;
}

}
