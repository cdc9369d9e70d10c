package com.syrerio.das.ordb;

/** RdbDuidFactory generates the RdbDuid objects from a global counter
and a local counter.
*/

class RdbDuidFactory {

	private static final String COPYRIGHT = 
			"Licensed Materials - Property of Tivoli Systems\n" +
			"(C)Copyright by Tivoli Systems, an IBM Company 1999.\n" +
			"All Rights Reserved.\n" +
			"US Government Users Restricted Rights - Use, duplication \n" +
			"or disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";
	
	// Indicates that we do not have a class yet. Used when
	// generating the ClassTable entries.
	
	static final String NO_CLASS_DEFINED = "NOT A PERSISTENT CLASS";
	// Probes
	
	final static int PROBE001 = 1;

	// Counters

	private int globalCounter_ = 1;

	/**
	 * Starts at the bottom of the short range. updateCounters increments before use, so the first
	 * RdbDuid gets -32767.
	 */
	private short localCounter_ = Short.MIN_VALUE;


	// Translation output table for the toHexString() method.
	
	private static final char[] HEX_CHARS = {'0','1','2','3','4','5','6',
		'7','8','9','A','B','C','D','E','F'};
	
	// Output buffer for the toHexString() method.
	
	private static final char[] line_ = new char[RdbDuid.IDENTIFIER_SIZE*2];
	
	static {
		// The buffer is shared by every toHexString call, which always returns a 36-character
		// String.
		for (int z = 0; z < RdbDuid.IDENTIFIER_SIZE*2; z++) line_[z] = ' ';
	}

	RdbDuidFactory(int pGlobalCounter) {
		
		globalCounter_ = pGlobalCounter;
		localCounter_ = Short.MIN_VALUE;
		
	}


/** createEmptyArray A worker method to spin a byte array with all of
its entries set to 0.

@return a byte array of RdbDuid.IDENTIFIER_SIZE in length that has all
of its elements set to 0.
*/

	private static byte[] createEmptyArray() {
	
		// Create an empty RdbDuid.
		byte[] returnDuid = new byte[RdbDuid.IDENTIFIER_SIZE];

		for (int i = 1; i < returnDuid.length; i++) {
			returnDuid[i] = 0;	
		}
		
		return returnDuid;		

	}

	
/** generateNullRdbDuid is the entry point when an OID of zero is needed.
@return an RdbDuid with both counters forced to 0
*/

	static RdbDuid generateNullRdbDuid(String pClassName) {
	
		return new RdbDuid(0,(short) 0,pClassName);

	}
	

/** generateRdbDuid  Given that we do not have a class name, we assume
it will be the NO_CLASS_DEFINED one.
@return An RdbDuid based on our schemes.
*/

	synchronized RdbDuid generateRdbDuid() 
		throws RdbRecoverableException.ERdbOperationCancelled, RdbRecoverableException.ERdbRetryTransaction, RdbErrorException  {
		return generateRdbDuid(NO_CLASS_DEFINED);
	}
	
/** generateRdbDuid Create the next RdbDuid. Note that the underlying
2 byte signed short local counter runs from Short.MIN_VALUE up to
Short.MAX_VALUE before the global counter is renewed.

@param pClassName The name of the class so that we can supply the debugging
information to the String method.
@return An RdbDuid based on our schemes.
@exception RdbRecoverableException.ERdbOperationCancelled
@exception RdbRecoverableException.ERdbRetryTransaction
@exception RdbErrorException
*/


	
	synchronized RdbDuid generateRdbDuid(String pClassName) 
		throws RdbRecoverableException.ERdbOperationCancelled, RdbRecoverableException.ERdbRetryTransaction, RdbErrorException  {
		
		// Advance the counters.
		
		updateCounters();
		
		// Put the global counter into the next generation of RdbDuid
		return new RdbDuid(globalCounter_,localCounter_,pClassName);

	}
	
	
	
	// Input is the byte[] we want to transform.
	
	static synchronized String toHexString(byte[] pInput) {

		// Each byte becomes two hex digits, high nibble first; for example, 0x3C gives "3C". More
		// than IDENTIFIER_SIZE input bytes overrun line_.
		int index = 0;
		
		for (int i = 0; i < pInput.length; i++) {
			
			// Masking before the shift keeps negative bytes in range 0 to 15, e.g. byte -1 gives
			// "FF".
			line_[index++] = HEX_CHARS[(pInput[i] & 0xF0) >> 4];
			line_[index++] = HEX_CHARS[pInput[i] & 0x0F];
			
		}

		return new String(line_);
		
	}		

/** updateCounters determines the next values to be associated with
the counters.
@exception RdbRecoverableException.ERdbOperationCancelled
@exception RdbRecoverableException.ERdbRetryTransaction
@exception RdbErrorException
*/

	private void updateCounters() 
		throws RdbRecoverableException.ERdbOperationCancelled, RdbRecoverableException.ERdbRetryTransaction, RdbErrorException {

		// Now the quickly moving local counter. When it runs out a new
		// global counter is obtained.
		
		if (localCounter_ == Short.MAX_VALUE) {

			// Renewing the global counter needs a current transaction to persist it. Without one,
			// RDB105 is thrown and both counters stay unchanged.
			RdbTransaction trans = RdbTransaction.current();

			    if (trans == null) {
				throw new RdbErrorException(
					"RDB105 Logic error. ",
					"RdbDuidFactory.generateRdbDuid",PROBE001);
				}
			RdbDatabase db = (RdbConnection.getRdbConnectionForThisThread()).getDatabase();

			// The new global counter is persisted before it is read back. The local counter then
			// restarts at Short.MIN_VALUE, which this RdbDuid uses, so each later global counter
			// covers 65536 local values.
			db.persistentSchemaInfo_.updateGlobalCounter(trans);
			globalCounter_ = db.persistentSchemaInfo_.getDuidBase();
			localCounter_ = Short.MIN_VALUE;

		} else {
		
		// This method is only reached from the synchronized generateRdbDuid methods, so counter
		// advances on one factory never interleave.
		++localCounter_;

		}

		


	}
}
