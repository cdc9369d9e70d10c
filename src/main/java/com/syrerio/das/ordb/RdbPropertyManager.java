package com.syrerio.das.ordb;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Properties;

/**
 * Class used to contain and manage externalized information related to object-relational mapping. May be initialized through
 * resources files, or through code. May map symbolic labels( or property names) to their actual values.
**/
 class RdbPropertyManager implements IRdbConstants
 {

    /**
     *  Properties file loaded by default, overriding the default values.
     */
    private static final String PROPERTIES_FILE_NAME =            "rdb.properties";


    private static RdbPropertyManager thePropertyManager_ = null;

    private final static String COPYRIGHT =
		 "Licensed Materials - Property of Northwind Labs\n(C)Copyright by Northwind Labs, a Contoso Company 1999.\nAll Rights Reserved.\nUS Government Users Restricted Rights - Use, duplication \nor disclosure restricted by GSA ADP Schedule Contract with Contoso Corp.";



    /**
    * Constructor - using singleton pattern
    */
    private RdbPropertyManager()
    {
       // Get an instance of all property managers
       RdbProductMapper theProductMapper = RdbProductMapper.getSingleton();
       // Both mappers are singletons, and this constructor is what fills their lookup tables.
       // Their lookups only work once this singleton exists.
       RdbErrorMapper theErrorMapper = RdbErrorMapper.getSingleton();

       Properties theProperties = new Properties();
       // Defaults go into the base Properties so that user values can be layered over them.
       theProductMapper.initDefaultProperties( theProperties );
       theErrorMapper.initDefaultProperties( theProperties );

       // Use registered property file to load appropriate values, overriding existing definitions
       Properties theUserProperties = new Properties( theProperties );
       // If the file is missing or unreadable, the errors are ignored and the defaults stay in
       // effect. The file is looked up relative to the working directory, and closed once read.
       try ( BufferedInputStream theStream = new BufferedInputStream( new FileInputStream( PROPERTIES_FILE_NAME ) ) )
	{ theUserProperties.load( theStream ); }
       catch (FileNotFoundException e) {}
       catch (IOException ex) {}

       // Must run after the load, so the lookup tables are built from the user values layered over
       // the defaults.
       theProductMapper.initLookupTable( theUserProperties );
       theErrorMapper.initLookupTable( theUserProperties );
    }

       // Synchronize singleton allocation
   private static synchronized void allocateSingleton()
   {
         // Double check under the lock, for the same reason as in RdbProductMapper.
         if (thePropertyManager_ == null)
            thePropertyManager_ = new RdbPropertyManager();
   }

   
    /**
     * Method used to get the singleton instance, allocating it on first use
     */
    public static RdbPropertyManager getSingleton()
    {
        if (thePropertyManager_ == null)
      	        allocateSingleton();
        		
        return thePropertyManager_;
    }

 }
