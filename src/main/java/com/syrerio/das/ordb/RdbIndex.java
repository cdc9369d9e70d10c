/*
 * Builds the SQL text of a CREATE INDEX statement over the columns mapped to a list of attribute
 * names of a persistent class. getStatement looks up the class's RdbSchema from the database,
 * checks that every attribute has a column, then joins the column names in the order the
 * attributes were given.
 */
package com.syrerio.das.ordb;

class RdbIndex extends ARdbTableStatement
{
   private static final String COPYRIGHT =          
      "Licensed Materials - Property of Acme Soft\n" +
      "(C)Copyright by Acme Soft, an Example Group Company 1999." + 
      "\nAll Rights Reserved." +
      "\nUS Government Users Restricted Rights - Use, duplication " +
      "\nor disclosure restricted by GSA ADP Schedule Contract with Example Group.";

   /**
    * Attribute order here is the column order of the index.
    */
   private String [] attributeName_ = null;
   private static final String nameBase_ = "RDBI_";
   private static final int PROBE001 = 1;
   private static final int PROBE002 = 2;

   RdbIndex(String [] attributeNames)
   {
      attributeName_ = attributeNames;
   }

   String getStatement(RdbDatabase db, String className) throws RdbErrorException
   {
      RdbSchema schema = db.getSchema(className);
      if (schema == null)
         throw new RdbErrorException("RDB143 RdbSchema doesn't exist for: " + 
                                     className, "RdbIndex.getStatement", PROBE001);
      // Every attribute is checked before any SQL is built, so an unknown name throws RDB100 and
      // no partial statement is returned.
      for (int i=0; i<attributeName_.length; i++)
         if (schema.getColumnName(attributeName_[i]) == null)
            throw new RdbErrorException("RDB100 Attribute " +
                  attributeName_[i] + " not defined on class " + className, 
                  "RdbUniqueConstraint.getStatement", PROBE002);
      // The index name is RDBI_ followed by whatever adjustIndexBase returns; for example,
      // attributes a and b mapped to columns A_COL and B_COL on table T give CREATE INDEX
      // RDBI_<base> ON T (A_COL,B_COL).
      String sql = "CREATE INDEX " + nameBase_ + db.persistentSchemaInfo_.adjustIndexBase() + 
                   " ON " + schema.tableName_ + " (";
      for (int i=0; i<attributeName_.length; i++)
      { // Find corresponding column name.
         sql = sql + schema.getColumnName(attributeName_[i]);
         if (i == attributeName_.length - 1)
            sql = sql + ")";
         else
            sql = sql + ",";
      }
      
      // The statement is printed only when RdbDebugio debugging is on, and it is returned either
      // way.
      if (RdbDebugio.getDebug())
         System.out.println(sql);
      return sql;
   }
}
