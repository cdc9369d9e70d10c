package com.syrerio.das.ordb;

/**
 * RdbTableGenerator.java 
 * Contains library of methods commonly used by multiple 
 * DDL generating classes. This eliminates the need for 
 * multiple implementations of common DDL-related methods.
 * Right now, this includes getDataDefinition(), which maps 
 * java types to database strings for the database 
 * being used.
 *
 * @see  RdbSchemaBuilder
 */
class RdbTableGenerator {

  private static final String  COPYRIGHT =
    "Licensed Materials - Property of Northwind Software\n"
    + "(C)Copyright by Northwind Software, a Contoso Company 1999.\n"
    + "All Rights Reserved.\n"
    + "US Government Users Restricted Rights - Use, duplication \n"
    + "or disclosure restricted by GSA ADP Schedule Contract with Contoso.";

  /*
   * max length of table name
   */
  static final int RDB_MAX_TABLENAME_LEN = 18;

  /*
   * max length of column name
   */
  static final int RDB_MAX_COLUMN_NAME_LEN = 18;

  /*
   * vbl to identify data type, string size for each database 
   * and avoid magic number problem.
   */
  private static final int DB2_STRING_SIZE_FOR_VARCHAR = 4000;
  /**
   * DB2 bands work like this. Up to 4000 gives VARCHAR(n), 4001 to 32700 gives the LONG form with
   * no length, and larger sizes give BLOB(n) or CLOB(n). For example, 5000 gives LONG VARCHAR and
   * 40000 gives CLOB(40000).
   */
  private static final int DB2_STRING_SIZE_FOR_LONG_VARCHAR = 32700;


  /*
   * vbl to identify data type, string size for each database 
   * and avoid magic number problem.
   */
  private static final int ORACLE_SIZE_FOR_RAW = 255;
  /**
   * Evaluated in int arithmetic: 2*1024*1024*1024 overflows to -2147483648, and subtracting 1
   * wraps to 2147483647. The constant equals Integer.MAX_VALUE, so every int size is <= it.
   */
  private static final int ORACLE_SIZE_FOR_LONG_RAW = (2*1024*1024*1024)-1;
  private static final int ORACLE_LONG_SIZE = (2*1024*1024*1024)-1;
  private static final int ORACLE_VARCHAR2_SIZE = 4000;

  /*
   * vbl to identify data type, string size for each database 
   * and avoid magic number problem.
   */
  private static final int SQLSERVER_SIZE_FOR_VARBINARY = 255;
  /**
   * The same int wraparound applies here, so both constants equal Integer.MAX_VALUE.
   */
  private static final int SQLSERVER_SIZE_FOR_IMAGE = (2*1024*1024*1024)-1;
  private static final int SQLSERVER_SIZE_FOR_VARCHAR = 255;
  private static final int SQLSERVER_SIZE_FOR_TEXT = (2*1024*1024*1024)-1;

  /*
   * vbl to identify data type, string size for each database 
   * and avoid magic number problem.
   */
  private static final int SYBASE_STRING_SIZE_FOR_VARBINARY = 32700;
  /**
   * Also Integer.MAX_VALUE, so every size above 32700 becomes LONG BINARY or LONG VARCHAR.
   */
  private static final int SYBASE_STRING_SIZE_FOR_LONG_BINARY = (2*1024*1024*1024)-1;


  /*
   * vbl to identify data type, string size for each database 
   * and avoid magic number problem.
   */
  private static final int INFORMIX_STRING_SIZE_FOR_VARCHAR = 255;
  private static final int INFORMIX_STRING_SIZE_FOR_CHAR = 32767;

  /**
   * Passed as the index of RdbErrorException so that each throw site can be told apart.
   */
  private static final int PROBE001 = 1;
  private static final int PROBE002 = 2;
  private static final int PROBE003 = 3;
  private static final int PROBE004 = 4;
  private static final int PROBE005 = 5;
  private static final int PROBE006 = 6;
  private static final int PROBE007 = 7;
  private static final int PROBE008 = 8;
  private static final int PROBE009 = 9;
  private static final int PROBE010 = 10;
  private static final int PROBE011 = 11;
  private static final int PROBE012 = 12;
  private static final int PROBE013 = 13;
  private static final int PROBE014 = 14;
  private static final int PROBE015 = 15;
  private static final int PROBE016 = 16;
  private static final int PROBE017 = 17;
  private static final int PROBE018 = 18;

  /**
   * Shared by all callers for the life of the class and never reset, so names run I0, I1, I2 and
   * so on.
   */
  private static int indexBase = 0;
  private static final String indexName = "I";

  /**
   * Generates new index name.
   * Note that the counter is static, and is kept in memory across
   * multiple schema-building attempts and multiple instances
   * of this class, so index names are not reused.
   *
   */
  static String generateIndexName() {
    // Post-increment, so the first call returns "I0" and the counter then holds 1.
    return indexName + indexBase++;
  }

  /**
   * get database-specific String definition for attribute type.
   */
  static String getDataDefinition (int databaseType,
                  int typeOfAttribute,
                  int sizeOfAttribute,
                  String nameOfAttribute,
                  String nameOfClass)
    throws RdbErrorException {
    String retVal = null;
    // The database codes are 1 DB2, 2 Sybase, 3 Oracle, 4 Informix and 5 SQL Server. Any other
    // code throws RDB105.
    switch(databaseType) {
    case RdbProductMapper.ID_DB2:
      /*
       * convert java type to DB2-specific column 
       * data type string.
       */
      switch(typeOfAttribute) {
      // Every database branch handles the same type codes: 1, 2, 3/21, 5, 6/18/19, 10, 13/17,
      // 14/20 and 15. Any other code throws RDB105.
      case RdbSchema.BOOLEAN:
        retVal = "SMALLINT";
        break;

      case RdbSchema.BYTE:
        retVal = "VARCHAR(1) FOR BIT DATA";
        break;

      case RdbSchema.BYTE_ARRAY:
      case RdbSchema.SERIALIZABLE_OBJECT:
        if( sizeOfAttribute <= DB2_STRING_SIZE_FOR_VARCHAR ){
          // No lower bound is checked, so a size of 0 or below is written as given, for example
          // VARCHAR(0) FOR BIT DATA.
          retVal = "VARCHAR(" + sizeOfAttribute + ") FOR BIT DATA";
        }
        else if( sizeOfAttribute <= DB2_STRING_SIZE_FOR_LONG_VARCHAR ){
          retVal = "LONG VARCHAR FOR BIT DATA";
        }
        else{
    /*
     * if the size of length is greater than 
     * DB2_STRING_SIZE_FOR_LONG_VARCHAR, then map it to BLOB.
     */
    retVal = "BLOB(" + sizeOfAttribute + ")";
        }
        break;

      case RdbSchema.FLOAT:
        retVal = "REAL";
        break;

      case RdbSchema.INT:
      case RdbSchema.RDB_INTERNAL_TIMESTAMP:
      case RdbSchema.DEPENDENT_OWNER:
        retVal = "INT";
        break;

      case RdbSchema.JAVA_SQL_TIMESTAMP:
        retVal = "TIMESTAMP";
        break;

      case RdbSchema.RDB_PERSISTENT_OBJECT_REFERENCE:
      case RdbSchema.RDB_PRIMARY_KEY:
        retVal = "INT";
        break;

      case RdbSchema.SHORT:
      case RdbSchema.DEPENDENT_OWNER2:
        retVal = "SMALLINT";
        break;

      case RdbSchema.STRING:
        if (sizeOfAttribute <= DB2_STRING_SIZE_FOR_VARCHAR) {
        retVal = "VARCHAR(" + sizeOfAttribute + ")";
      } else if (sizeOfAttribute <= DB2_STRING_SIZE_FOR_LONG_VARCHAR) {
        retVal = "LONG VARCHAR";
      } else {
            /*
             * if the size of length is greater than 
             * DB2_STRING_SIZE_FOR_LONG_VARCHAR, then map it to CLOB
             */

        retVal = "CLOB(" + sizeOfAttribute + ")";
      }

        break;

      default:
        throw new RdbErrorException( "RDB105 Logic error. ",
             "RdbClassMapper.getDataDefinition",
             PROBE013 );
      }
      break;

    case RdbProductMapper.ID_SYBASE:
      /*
       * convert java type to Sybase-specific column 
       * data type string.
       */
      switch(typeOfAttribute) {
      case RdbSchema.BOOLEAN:
        retVal = "BIT";
        break;

      case RdbSchema.BYTE:
        // Sybase binary strings end in a space, so any text a caller appends follows that space.
        retVal = "VARBINARY(1) ";
        break;

      case RdbSchema.BYTE_ARRAY:
      case RdbSchema.SERIALIZABLE_OBJECT:
        if (sizeOfAttribute <= SYBASE_STRING_SIZE_FOR_VARBINARY) {
          retVal = "VARBINARY(" + sizeOfAttribute + ") ";
        } else if (sizeOfAttribute <= SYBASE_STRING_SIZE_FOR_LONG_BINARY) {
          retVal = "LONG BINARY";
        }
        break;

      case RdbSchema.FLOAT:
        retVal = "FLOAT";
        break;

      case RdbSchema.INT:
      case RdbSchema.RDB_INTERNAL_TIMESTAMP:
      case RdbSchema.DEPENDENT_OWNER:
        retVal = "INT";
        break;

      case RdbSchema.JAVA_SQL_TIMESTAMP:
        retVal = "TIMESTAMP";
        break;

      case RdbSchema.RDB_PERSISTENT_OBJECT_REFERENCE:
      case RdbSchema.RDB_PRIMARY_KEY:
        retVal = "INT";
        break;

      case RdbSchema.SHORT:
      case RdbSchema.DEPENDENT_OWNER2:
        retVal = "SMALLINT";
        break;

      case RdbSchema.STRING:
        // Character data here uses the binary 32700 limit. Up to 32700 gives VARCHAR(n), and
        // anything larger gives LONG VARCHAR.
        if (sizeOfAttribute <= SYBASE_STRING_SIZE_FOR_VARBINARY) {
        retVal = "VARCHAR(" + sizeOfAttribute + ")";
      } else if (sizeOfAttribute <= SYBASE_STRING_SIZE_FOR_LONG_BINARY) {
        retVal = "LONG VARCHAR";
      }

        break;

      default:
        throw new RdbErrorException( "RDB105 Logic error. ",
             "RdbClassMapper.getDataDefinition",
             PROBE016 );
      }
      break;

    case RdbProductMapper.ID_ORACLE:
      /*
       * convert java type to Oracle-specific column data type string.
       */
      switch(typeOfAttribute) {
      case RdbSchema.BOOLEAN:
        retVal = "SMALLINT";
        break;

      case RdbSchema.BYTE:
        retVal = "RAW(1)";
        break;

      case RdbSchema.BYTE_ARRAY:
      case RdbSchema.SERIALIZABLE_OBJECT:
        if (sizeOfAttribute <= ORACLE_SIZE_FOR_RAW) {
          retVal = "RAW(" + sizeOfAttribute + ")";
        } else if (sizeOfAttribute <= ORACLE_SIZE_FOR_LONG_RAW) {
          retVal = "LONG RAW";
        }
        else {
          throw new RdbErrorException( "RDB139 Attribute size of " + 
                   sizeOfAttribute +
                   " for attribute " + nameOfAttribute +
                   " on class " + nameOfClass +
                   " is invalid",
             "RdbTableGenerator.getDataDefinition",
                 PROBE003);
        }
        break;

      case RdbSchema.FLOAT:
        retVal = "FLOAT";
        break;

      case RdbSchema.INT:
      case RdbSchema.RDB_INTERNAL_TIMESTAMP:
      case RdbSchema.DEPENDENT_OWNER:
        retVal = "NUMBER";
        break;

      case RdbSchema.JAVA_SQL_TIMESTAMP:
        retVal = "DATE";
        break;

      case RdbSchema.RDB_PERSISTENT_OBJECT_REFERENCE:
      case RdbSchema.RDB_PRIMARY_KEY:
        retVal = "NUMBER";
        break;

      case RdbSchema.SHORT:
      case RdbSchema.DEPENDENT_OWNER2:
        retVal = "SMALLINT";
        break;

      case RdbSchema.STRING:
        // Sizes up to 4000 give VARCHAR2(n). Larger sizes have no upper limit and all become LONG.
        if (sizeOfAttribute <= ORACLE_VARCHAR2_SIZE) {
        retVal = "VARCHAR2(" + sizeOfAttribute + ")";
      } else {
            /*
             * if the size of length is greater than 
             * 4000, then map it to LONG
             */

        retVal = "LONG";
      }

        break;

      default:
        throw new RdbErrorException( "RDB105 Logic error. ",
             "RdbClassMapper.getDataDefinition",
             PROBE015 );
      }
      break;

    case RdbProductMapper.ID_INFORMIX:
      /*
       * convert java type to Informix-specific column 
       * data type string.
       */
      switch(typeOfAttribute) {
      case RdbSchema.BOOLEAN:
        retVal = "SMALLINT";
        break;

      // Informix stores all three binary codes as BYTE and ignores the size.
      case RdbSchema.BYTE:
      case RdbSchema.BYTE_ARRAY:
      case RdbSchema.SERIALIZABLE_OBJECT:
        retVal = "BYTE";
        break;

      case RdbSchema.FLOAT:
        retVal = "smallfloat";
        break;

      case RdbSchema.INT:
      case RdbSchema.RDB_INTERNAL_TIMESTAMP:
      case RdbSchema.DEPENDENT_OWNER:
        retVal = "integer";
        break;

      case RdbSchema.JAVA_SQL_TIMESTAMP:
        retVal = "datetime year to fraction(5)";
        break;

      case RdbSchema.RDB_PERSISTENT_OBJECT_REFERENCE:
      case RdbSchema.RDB_PRIMARY_KEY:
        retVal = "INTEGER";
        break;

      case RdbSchema.SHORT:
      case RdbSchema.DEPENDENT_OWNER2:
        retVal = "SMALLINT";
        break;

      case RdbSchema.STRING:
        // Up to 255 gives VARCHAR(n), 256 to 32767 gives CHAR(n), and larger sizes give TEXT.
        // For example, 300 gives CHAR(300).
        if (sizeOfAttribute <= INFORMIX_STRING_SIZE_FOR_VARCHAR) {
        retVal = "VARCHAR(" + sizeOfAttribute + ")";
      } else if (sizeOfAttribute <=  INFORMIX_STRING_SIZE_FOR_CHAR) {
        retVal = "CHAR(" + sizeOfAttribute + ")";
      } else {
            /*
             * if the size of length is greater than 
             * 32767, then map it to TEXT.
             */

        retVal = "TEXT";
      }

        break;

      default:
        throw new RdbErrorException( "RDB105 Logic error. ",
             "RdbClassMapper.getDataDefinition",
             PROBE016 );
      }
      break;

      case RdbProductMapper.ID_SQLSERVER:
        /*
         * convert java type to SQL Server-specific column data type string
         */
        switch(typeOfAttribute) {
        case RdbSchema.BOOLEAN:
          retVal = "SMALLINT";
          break;

        case RdbSchema.BYTE:
          retVal = "VARBINARY(1)";
          break;

        case RdbSchema.BYTE_ARRAY:
        case RdbSchema.SERIALIZABLE_OBJECT:
          // Up to 255 gives VARBINARY(n), and anything larger gives IMAGE, since that limit is
          // Integer.MAX_VALUE. Text on SQL Server follows the same bands with VARCHAR(n) and TEXT.
          if (sizeOfAttribute <= SQLSERVER_SIZE_FOR_VARBINARY) {
            retVal = "VARBINARY(" + sizeOfAttribute + ")";
          } else if (sizeOfAttribute <= SQLSERVER_SIZE_FOR_IMAGE) {
            retVal = "IMAGE";
          }
          else {
            throw new RdbErrorException( "RDB139 Attribute size of " + 
                     sizeOfAttribute +
                     " for attribute " + nameOfAttribute +
                     " on class " + nameOfClass +
                     " is invalid",
               "RdbTableGenerator.getDataDefinition",
                   PROBE004);
          }
          break;

        case RdbSchema.FLOAT:
          retVal = "REAL";
          break;

        case RdbSchema.INT:
        case RdbSchema.RDB_INTERNAL_TIMESTAMP:
        case RdbSchema.DEPENDENT_OWNER:
          retVal = "INT";
          break;

        case RdbSchema.JAVA_SQL_TIMESTAMP:
          retVal = "DATETIME";
          break;

        case RdbSchema.RDB_PERSISTENT_OBJECT_REFERENCE:
        case RdbSchema.RDB_PRIMARY_KEY:
          retVal = "INT";
          break;

        case RdbSchema.SHORT:
        case RdbSchema.DEPENDENT_OWNER2:
          retVal = "SMALLINT";
          break;

        case RdbSchema.STRING:
          if (sizeOfAttribute <= SQLSERVER_SIZE_FOR_VARCHAR) {
          retVal = "VARCHAR(" + sizeOfAttribute + ")";
        } else if (sizeOfAttribute <=  SQLSERVER_SIZE_FOR_TEXT) {
          retVal = "TEXT";
        } else {
          throw new RdbErrorException( "RDB139 Attribute size of " + 
                   sizeOfAttribute +
                   " for attribute " + nameOfAttribute +
                   " on class " + nameOfClass +
                   " is invalid",
             "RdbTableGenerator.getDataDefinition",
                 PROBE005);
        }
          break;

        default:
          throw new RdbErrorException( "RDB105 Logic error. ",
               "RdbClassMapper.getDataDefinition",
               PROBE017);
        }
        break;

    default:
      throw new RdbErrorException( "RDB105 Logic error. ",
             "RdbClassMapper.getDataDefinition",
             PROBE018 );
    }

    // Every branch that does not throw assigns retVal, so the result is never null.
    return retVal;
  }
}
