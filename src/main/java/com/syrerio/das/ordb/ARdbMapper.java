package com.syrerio.das.ordb;

import java.util.Properties;

/**
 * ARdbMapper.java
 * Abstract Class for initializing database specific properties.
 */
 
abstract class ARdbMapper
{
	/**
	 * Each subclass fills the default properties and the lookup table for one database kind.
	 */
	private final static String COPYRIGHT = ""+IRdbConstants.COPYRIGHT;

	/**
	 * Initialize the default properties for this RDB mapping.
	 */
	abstract void initDefaultProperties(Properties defaultProperties);
	/**
	 * Initialize the java -> RDB mapping table (RdbLookupTable).
	 */
	abstract void initLookupTable(Properties rdbLookupTable);

} /* ENDCLASS */
