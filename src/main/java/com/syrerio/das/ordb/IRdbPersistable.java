/*
 * Contract for a persistent type: it registers its schema with a given RdbDatabase and reports
 * failure by throwing RdbErrorException.
 */
package com.syrerio.das.ordb;

/**
 * IRdbPersistable.java
 */
 
 public interface IRdbPersistable
 {
	
	 final static String COPYRIGHT =
		 "Licensed Materials - Property of Tivoli Systems\n"
			 + "(C)Copyright by Tivoli Systems, an IBM Company 1999.\n"
			 + "All Rights Reserved.\n"
			 + "US Government Users Restricted Rights - Use, duplication \n"
			 + "or disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";
 
	 void registerSchema(RdbDatabase database) throws RdbErrorException;
 }
