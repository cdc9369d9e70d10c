package com.syrerio.das.ordb;

import java.io.Serializable;

/** RdbDuid is a unique identifier associated with an RDB resident
object. It acts as the primary key of each row in an RDB table.
*/


class RdbDuid implements Serializable {

	private static final String COPYRIGHT = 
			"Licensed Materials - Property of Tivoli Systems\n" +
			"(C)Copyright by Tivoli Systems, an IBM Company 1999.\n" +
			"All Rights Reserved.\n" +
			"US Government Users Restricted Rights - Use, duplication \n" +
			"or disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";


	/**
	 * Length in bytes of the database GUID. The archive form carries it as 2 * 18 = 36 hex digits.
	 */
	public final static int IDENTIFIER_SIZE = 18;

	// The two counters that together form the key.

	private int globalCounter_;
	private short localCounter_;
	
	// The following String is created to help us with debugging presentations.	
	private String className_ = null;
	
	// The DbGuid . This is a byte array that uniquely identifies a
	// a database and works well in a distributed environment.
	private byte[] dbGuid_ = null;

/**
@param pGlobalCounter an integer that is one component of the key.
@param pLocalCounter the other component of the key.
@param pClassName A built in String at the time the RdbDuid object
is created to support the output requirements. A suitable value for
this String is the name of the class
*/

	RdbDuid(int pGlobalCounter, short pLocalCounter, String pClassName) {

		className_ = pClassName;
		globalCounter_ = pGlobalCounter;
		localCounter_ = pLocalCounter;
		// Requires a current RdbDatabase, because the GUID is taken from it rather than from the
		// caller.
		dbGuid_ = RdbDatabase.current().getGuid();
		
	}


/**
@param pArchiveRdbDuid the archive form of the RdbDuid object
used in the archive recovery process.
*/

	RdbDuid(String pArchiveRdbDuid) {
		
	// The string is parsed as
	// globalCounter;localCounter;className;guid
	
	int firstSemicolon = pArchiveRdbDuid.indexOf(';',0);
	// The string is split at the first semicolon and at the last two. For example, "5;-32767;Foo;"
	// followed by the hex GUID gives global 5, local -32767 and class Foo.
	int lastSemicolon = pArchiveRdbDuid.lastIndexOf(';');
	int secondLastSemicolon = pArchiveRdbDuid.lastIndexOf(';',lastSemicolon-1);
	
	String gc = pArchiveRdbDuid.substring(0,firstSemicolon);
	String lc = pArchiveRdbDuid.substring(firstSemicolon+1, secondLastSemicolon);
	String className = pArchiveRdbDuid.substring(secondLastSemicolon+1, lastSemicolon);
	String guid = pArchiveRdbDuid.substring(lastSemicolon+1);
	
	globalCounter_ = Integer.parseInt(gc);
        // Parsed as an int and then narrowed to short, so values outside the short range wrap.
        localCounter_ = (short) Integer.parseInt(lc);

	dbGuid_ = new byte[IDENTIFIER_SIZE];
	
	String hexPair = null;
	String highDigit = null;
	String lowDigit = null;
	int dgValue = 0;
	// Expects at least 36 hex digits after the last semicolon. Each pair becomes one byte, high
	// digit first: "0A" gives 10, and "FF" gives 255, stored as byte -1.
	for (int i = 0, j = 0; i < 36; i+=2) {
		hexPair = guid.substring(i,i+2);
		highDigit = hexPair.substring(0,1);
		lowDigit = hexPair.substring(1,2);

		// The first hex digit is the high nibble.
		dgValue = (Integer.parseInt(highDigit,16) << 4) + 
			Integer.parseInt(lowDigit,16);

		dbGuid_[j] = (byte) dgValue;
		j++;
	}
	
	className_ = className;
	
	}


/** copyByteArray a method to do the transfer of elements from one array 
into the other.
@param pFrom The byte[] from which the information is to be copied.
@param pTo The byte[] to which the information is to be copied. It
is assumed to be of sufficient length to hold the byte[] just like
IDENTIFIER_SIZE.
@return the assigned byte[] assumed to be IDENTIFIER_SIZE in length
*/

	static byte[] copyByteArray(byte[] pFrom, byte[] pTo) {
		
		// Copies exactly IDENTIFIER_SIZE bytes. Both arrays need at least that length, and any
		// bytes beyond it are ignored.
		for(int i = 0; i < IDENTIFIER_SIZE; i++) pTo[i] = pFrom[i];

		return pTo;

	}

/** 
@return an indication of equality with the passed in object.
*/

	public boolean equals(Object pDuid) {

		boolean result = false;

		if ((pDuid == null) || !(pDuid instanceof RdbDuid)) return result;

		RdbDuid dh = (RdbDuid) pDuid;
		// Equality uses only the two counters; the class name and the database GUID are ignored.
		if (globalCounter_ == dh.globalCounter_ &&
			localCounter_ == dh.localCounter_) result = true;

		return result;

	}
	

/** equals  tests for equality of two byte arrays without causing the
more expensive operation of object creation.
@param pOneArray The first array involved in the equality test.
@param pOtherArray The second array involved in the equality test
@return true if the contents of the array are the same.
*/
	
	static boolean equals(byte[] pOneArray, byte[] pOtherArray) {
		
		// Compares only the first IDENTIFIER_SIZE bytes, and a shorter array throws
		// ArrayIndexOutOfBoundsException.
		for (int i = 0; i < IDENTIFIER_SIZE; i++) {
			if (pOneArray[i] != pOtherArray[i]) return false;
		}

		return true;

	}


/** getClassName.
@return the assigned the className_ variable.
*/	

	String getClassName() {
		return className_;
	}
	

/** getGlobalCounter.
@return the globalCounter_ variable
*/

	int getGlobalCounter() {
		return globalCounter_;
	}


/** getLocalCounter.
@return the localCounter_ variable
*/

	short getLocalCounter() {
		return localCounter_;
	}


/** 
@return the hashCode for the object.
*/
	
	public int hashCode() {
		
		// Uses only the local counter. This stays consistent with equals, because equal objects
		// share that counter.
		return localCounter_;

	}


/** setGlobalCounter.
@param pGlobalCounter the int value that is to be assigned to our
global counter.
*/

	void setGlobalCounter(int pGlobalCounter) {
		globalCounter_ = pGlobalCounter;
	}

/** setLocalCounter.
@param pLocalCounter the short value to be assigned to the local counter.
*/
	
	void setLocalCounter(short pLocalCounter) {
		localCounter_ = pLocalCounter;
	}

	
/** toString 
@return a String representation of the content of this object at the time
this method is executed.
*/

	public String toString() {
		// This is a display form only. It differs from the semicolon-separated archive form read
		// by the String constructor.
		return globalCounter_ + "," + localCounter_ + ";" + "(" + className_ + ")";
	}


}
