package com.syrerio.das.ordb;

import java.util.Hashtable;
import java.util.Properties;

/**
* Class used to map product names to internal product ids
* used internally, never returned to application
*/
 class RdbProductMapper
 {
   
     private static final String COPYRIGHT   = 
		 "Licensed Materials - Property of Northwind Labs\n(C)Copyright by Northwind Labs, a Contoso Company 1999.\nAll Rights Reserved.\nUS Government Users Restricted Rights - Use, duplication \nor disclosure restricted by GSA ADP Schedule Contract with Contoso Corp.";
		     
    /**
     * Internal Product Ids (as opposed to productIds as found in the properties file)
     */
    public static final int ID_DB2 = 1;
    public static final int ID_SYBASE = 2;
    public static final int ID_ORACLE = 3;
    public static final int ID_INFORMIX = 4;
    public static final int ID_SQLSERVER = 5;
    /**
     * Must equal the highest of the internal ids above, which run 1 to 5 with no gaps.
     */
    public static final int ID_MAX = 5;

  
    // Possible Products
    static final String DB2_NAME = "db";
    static final String ORACLE_NAME = "oracle";
    static final String SYBASE_NAME = "sybase";
    static final String INFORMIX_NAME = "informix";
    static final String SQLSERVER_NAME = "sqlserver";

    /**
     * Must equal the length of productName, because buildProductTable indexes that array from 0 to
     * this bound.
     */
    static final int MAX_PRODUCT_NAMES = 5;

     // Default values, overridden by values in a properties file
    private static final String DB2_NT        = "DB2/NT";
    private static final String DB2_OS2       = "DB2/2";
    private static final String DB2_SUN       = "DB2/SUN";
    private static final String DB2_AIX       = "DB2/6000";
    private static final String DB2_LINUX     = "DB2/Linux";
    private static final String DB2_DAS     = "DB2";

    private static final String ORACLE_NT = "Oracle";
    private static final String SYBASE_NT = "Sybase SQL Anywhere";
    private static final String INFORMIX_NT = "INFORMIX-OnLine";
    private static final String SQLSERVER_NT = "Microsoft SQL Server";
    private static final String USER_DEFINED_FILE = "rdbnames.properties";

    /**
     * Splits the registration keys into short ids (1 to 999) and long ids (1000 upward). The
     * defaults below use only long ids.
     */
    private static final int DEFAULT_BASE = 1000;

    /**
     * Created through allocateSingleton. productTable_ stays null until RdbPropertyManager calls
     * initLookupTable.
     */
    private static RdbProductMapper theProductMapper_ = null;
    private Hashtable productTable_ = null;	// Key = productName
  

    /**
     * Table of productNames
     * Index type = internal constant
     * content = String product name
     */
    static String [] productName = { DB2_NAME, ORACLE_NAME, SYBASE_NAME, INFORMIX_NAME, SQLSERVER_NAME };
   
   // For tracing
   private static final int PROBE001 = 1;
   private static final int PROBE002 = 2;

    private RdbProductMapper()
    {
    }

    // Synchronize singleton allocation
   private static synchronized void allocateSingleton()
   {
         // Checked again under the lock, so two threads that both pass the unlocked test in
         // getSingleton still create only one instance.
         if (theProductMapper_ == null)
            theProductMapper_ = new RdbProductMapper();
   }


    /**
    * Method use to build a product id -> product name lookup table
    */
    private Hashtable buildProductTable( Properties props )
    {
	// Maps each registered product string to its symbol from productName. If two keys carry the
	// same string, the later symbol in productName order wins.
	Hashtable theTable = new Hashtable();	// Key = productName

	// Iterate over all possible product names, looking for their registrations
	for (int i=0; i < MAX_PRODUCT_NAMES; i++)
	{
	   // Short ids
	   for ( int product=1; product < DEFAULT_BASE; product++ )
	   {
	      // Short ids are read from 1 upward and stop at the first missing key. With "db.1" and
	      // "db.2" set but not "db.3", a "db.4" entry is never read.
	      StringBuffer theKey = new StringBuffer( productName[i] );
	      theKey.append(".").append(product);
	      String theProduct = props.getProperty( new String( theKey ) );
	      if ( theProduct == null)
	         break;
	      else
	         theTable.put (theProduct.toUpperCase(), productName[i] );
	   }

	   // Long ids
	   for ( int product=DEFAULT_BASE; true; product++)
	   {
	      // Long ids also stop at the first gap. The defaults fill db.1000 to db.1005, so six DB2
	      // names are registered unless the file adds db.1006 onward.
	      StringBuffer theKey = new StringBuffer( productName[i] );
	      theKey.append(".").append(product);
	      String theProduct = props.getProperty( new String( theKey ) );
	      if ( theProduct == null)
	         break;
	      else
	         theTable.put (theProduct.toUpperCase(), productName[i] );
	   }
	}
	return theTable;
     }

     /**
     * Method use to get a singleton reference to an RdbProductMapper object,
     * allocating it on first use.
     * 
     * @return 		       	         an RdbProductMapper object
     */
    static RdbProductMapper getSingleton()
    {
        if (theProductMapper_ == null)
      	        allocateSingleton();
        		
        return theProductMapper_;
    }


    /**
    * Method use to initialize default values for the product name properties.
    */
    void initDefaultProperties( Properties props )
    {
       // Values are upper-cased, as buildProductTable does with every registered name, because
       // mapProductName upper-cases its argument before the lookup.
       props.put ( DB2_NAME + "." + (DEFAULT_BASE + 0), DB2_NT.toUpperCase() );
       props.put ( DB2_NAME + "." + (DEFAULT_BASE + 1), DB2_OS2.toUpperCase() );
       props.put ( DB2_NAME + "." + (DEFAULT_BASE + 2), DB2_SUN.toUpperCase() );
       props.put ( DB2_NAME + "." + (DEFAULT_BASE + 3), DB2_AIX.toUpperCase() );
       props.put ( DB2_NAME + "." + (DEFAULT_BASE + 4), DB2_DAS.toUpperCase() );

       // Keys must stay contiguous from 1000. Leaving one out would hide every DB2 entry after it.
       props.put ( DB2_NAME + "." + (DEFAULT_BASE + 5), DB2_LINUX.toUpperCase() );

       // Each remaining product has a single default at its long base key, for example
       // "oracle.1000".
       props.put ( ORACLE_NAME + "." + DEFAULT_BASE, ORACLE_NT.toUpperCase() );
       props.put ( SYBASE_NAME + "." + DEFAULT_BASE, SYBASE_NT.toUpperCase() );
       props.put ( INFORMIX_NAME + "." + DEFAULT_BASE, INFORMIX_NT.toUpperCase() );
       props.put ( SQLSERVER_NAME + "." + DEFAULT_BASE, SQLSERVER_NT.toUpperCase() );
    }

    /**
    * Method use to build the product lookup table from the given properties.
    */
    void initLookupTable( Properties props )
    {
          productTable_ = buildProductTable( props );
    }


   /**
    *  Method use to convert a string product name to its internal Id
    */
   static int mapProductName(String theProduct) throws RdbErrorException
   {
      int intProduct = 0;
      // Convert product name into a symbol
      String theSymbol = (String)theProductMapper_.productTable_.get(theProduct.toUpperCase());

      // Either the name was never registered, or mapProductName ran before the lookup table was
      // built. theProduct must not be null.
      if (theSymbol == null)
      {
          throw new RdbErrorException("RDB137 Product name not found: " + theProduct + " : add to product name properties file.",
	                              "RdbProductMapper.mapProductName", PROBE001 );
      }

      // The internal id order differs from the productName order: sybase is 2 and oracle is 3.
      if (theSymbol.compareTo(DB2_NAME) == 0)
          intProduct = ID_DB2;
      else if (theSymbol.compareTo(ORACLE_NAME) == 0)
          intProduct = ID_ORACLE;
      else if (theSymbol.compareTo(SYBASE_NAME) == 0)
          intProduct = ID_SYBASE;
      else if (theSymbol.compareTo(INFORMIX_NAME) == 0)
          intProduct = ID_INFORMIX;
      else if (theSymbol.compareTo(SQLSERVER_NAME) == 0)
          intProduct = ID_SQLSERVER;
      else
      {
          // Reached only if productName holds a symbol that is not handled above.
          throw new RdbErrorException("RDB137 Product name not found: " + theSymbol + " : add to product name properties file.",
	                              "RdbProductMapper.mapProductName", PROBE002 );
      }

      return intProduct;
   }

 }
