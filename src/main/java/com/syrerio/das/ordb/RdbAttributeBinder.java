package com.syrerio.das.ordb;

import com.ibm.logging.IGate;
import com.syrerio.das.common.DASisLoggable;

import java.util.Enumeration;
import java.util.Vector;

/**
 * This object performs binding of attributes to actual database columns.
 * It is used to create where clause conditions and select expression
 * column lists.
 *
 * Only one thread must access an instance of this object at a time.
 *
 */
public class RdbAttributeBinder implements IRdbConstants
{
   // data members
   private static final String CLASS_NAME = "RdbVariableBinder";

   private static final String COPYRIGHT =
      "Licensed Materials - Property of Tivoli Systems\n" +
      "(C)Copyright by Tivoli Systems, an IBM Company 1999.\n" +
      "All Rights Reserved.\n" +
      "US Government Users Restricted Rights - Use, duplication \n" +
      "or disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";

   /**
    * Passed as the separator to getColumnNames for multi-column where phrases. DELIMITER plays the
    * same role for select column lists.
    */
   private static final String EQUALITY_CHECK = " = ? AND ";
   private static final String DELIMITER = ",";

   /**
    * Set once in the constructor, which throws rather than return with it null, so later methods
    * use it without a check.
    */
   private RdbDatabase            db_               = null;  // handle to the database

   private Vector                 boundAttributes_  = new Vector(); // list off all ERdbBoundAttributes
   private int                    boundRealIndex_   = 0;  // index into Database of current bound attribute
   /**
    * One-based count of successful bindAttribute calls. The nth call's entry is found with index
    * n.
    */
   private int                    boundIndex_       = 0;  // index of current bound attribute in select expression
   /**
    * Sum of extra positions taken by earlier bound attributes: type 17 adds one and type 13 adds
    * two.
    */
   private int                    boundIndexOffset_ = 0;  // aggregate offset for select columns with multiple columns

   private Vector                 selectedAttributes_  = new Vector(); // list off all ERdbSelectedAttributes
   private int                    selectedRealIndex_   = 0;  // index into Database of current selected attribute
   /**
    * One-based count of successful getColumnName calls. getAllColumnNames does not advance it.
    */
   private int                    selectedIndex_       = 0;  // index of current selected attribute in select expression
   /**
    * Same rule as boundIndexOffset_, but for the select list.
    */
   private int                    selectedIndexOffset_ = 0;  // aggregate offset for select columns with multiple columns

   /*
    * Constructor for the VariableBinder class.  No parameters, but does do some
    * initialization and validation.
    */
   public RdbAttributeBinder() throws RdbErrorException {

      final String METHOD = "RdbVariableBinder";

      // Entry trace
      if (((IGate) RdbRASServices.RdbTracer).isLogging() &&
          DASisLoggable.isLoggable(RdbRASServices.RdbTracer, 19584L))
      {
         RdbRASServices.RdbTracer.entry(2048L, CLASS_NAME, METHOD);
      }

      // obtain an handle to the db object for future use
      db_ = RdbDatabase.current();  // if db_ is null here, this is bad.
      // RdbDatabase.current() gives no database outside a begun transaction, so the binder must be
      // built inside one.
      if (db_ == null)
         {
            StringBuffer message = new StringBuffer("RDB117 ").append(
               "RdbAttributeBinder must be created on an active transaction ").append(
               " (begin() must already be issued for the transaction)");

            throw new RdbErrorException(message.toString(),
                                        "RdbAttributeBinder." + "RdbAttributeBinder",
                                        7);
         }
   }

   /*
    * Private method for adding a bound attribute to the element vector.
    *
    * @param attribute an ERdbBoundAttribute to add to the vector.
    */
   private void addBoundAttribute( ERdbBoundAttribute attribute)
   {
      boundAttributes_.addElement( attribute);
   }

   private void addSelectedAttribute( ERdbSelectedAttribute attribute)
   {
      selectedAttributes_.addElement( attribute);
   }

   /*
    * This method creates a bound attribute.
    *
    * @param attributeName the name of the attribute on the class to be bound.
    * @param className the name of the class the attribute is associated with.
    * @return a string containing the SQL where clause phrase for the bound
    * attribute column.
    */
   public String bindAttribute( String attributeName, String className)
   throws RdbErrorException
   {
      // A failed call throws before any counter moves or any entry is added, so numbering
      // continues as if the call was never made.
      final String METHOD = "bindAttribute";

      // Exit and Entry trace
      boolean tracingOn = ((IGate) RdbRASServices.RdbTracer).isLogging();
      // tracingOn is read once, so the exit trace follows the same gate state as the entry trace.
      if (tracingOn && DASisLoggable.isLoggable(RdbRASServices.RdbTracer, 17536L))
      {
         RdbRASServices.RdbTracer.entry(16384L, CLASS_NAME, METHOD);
      }

      // local variables
      RdbSchema   schema = null;     // RdbSchema object created by class name
      String    attributeWhereClause = null; // phrase of where clause describing this attribute
      int       attributeIndex = -1; // index of bound attribute in schema

      // obtain the RdbSchema object for this attribute, if there is one
      schema = db_.getSchema( className);

      // An unknown class gives RDB104 with probe 3. An unknown attribute gives RDB100 with probe
      // 2.
      if (schema != null)
         {
         // find the attribute in the RdbSchema object
         attributeIndex = schema.getIndex( attributeName); // find the attribute in the list

         if (attributeIndex != -1)
            {
            RdbAttribute attribute = schema.getAttribute( attributeIndex); // retrieve it

            // Internal types are rejected here, before the counters change.
            if ( verifyAttribute( attribute))
                  {
                  // increase index
                  boundIndex_ = boundIndex_ + 1;
                  // The real index is taken before this attribute's own extra positions are added,
                  // so only earlier attributes shift it. Example: a type 13 attribute bound first
                  // gets index 1 and real index 1, and the offset becomes 2. A plain attribute
                  // bound next gets index 2 and real index 4.
                  boundRealIndex_ = boundIndex_ + boundIndexOffset_;

                  switch( attribute.getAttributeType())
                     {
                     // Later attributes move one position further.
                     case RdbSchema.RDB_PRIMARY_KEY:
                        // increase offset for later attributes
                        boundIndexOffset_++;

                        // multi-column where clause
                        attributeWhereClause = schema.getColumnNames( attribute, EQUALITY_CHECK);
                     break;


                     // Later attributes move two positions further.
                     case RdbSchema.RDB_PERSISTENT_OBJECT_REFERENCE:
                        // increase offset for later attributes
                        boundIndexOffset_ = boundIndexOffset_ + 2;

                        // multi-column where clause
                        attributeWhereClause = schema.getColumnNames( attribute, EQUALITY_CHECK);
                     break;


                     // A single column gets no separator or placeholder; only "table.column" is
                     // returned.
                     default:
                        // single column where clause
                        attributeWhereClause = new StringBuffer(String.valueOf(schema.tableName_)).append(".").append(
                                               attribute.getColumnName()).toString();
                     break;
                     }

                  // Stored with both indexes so getBoundRealIndex can map the caller's position to
                  // the shifted one.
                  addBoundAttribute( new ERdbBoundAttribute(boundIndex_, boundRealIndex_, attributeName, className, schema));

                  if ( tracingOn && DASisLoggable.isLoggable(RdbRASServices.RdbTracer, 17664L))
                  {
                  RdbRASServices.RdbTracer.exit(16384L, CLASS_NAME, METHOD, "" + attributeWhereClause);
                  }

                  return attributeWhereClause;
                  }
               else
                  throw new RdbErrorException( new StringBuffer("RDB162 ").append(
                         "Invalid bind attempted on internal attribute ").append( attributeName).append(
                         " on class ").append( className).toString(),
                                               "RdbAttributeBinder." + "bindAttriubte",
                                               1);
            }
         else
            throw new RdbErrorException( new StringBuffer("RDB100 ").append("Attribute not defined: ").append(
                                         attributeName).toString(),
                                         "RdbAttributeBinder." + "bindAttribute",
                                         2);
         }
      else
         throw new RdbErrorException( new StringBuffer("RDB104 ").append("Class not found: ").append(
                                      className).toString(),
                                      "RdbAttributeBinder." + "bindAttriubte",
                                      3);

   }

   /*
    * This method clears all of the internal state of the variable binder, preparing
    * it for re-use.
    */
   public void clearParameters()
   {
      final String METHOD = "clearParameters";

      // Exit and Entry trace
      boolean tracingOn = ((IGate) RdbRASServices.RdbTracer).isLogging();
      if (tracingOn && DASisLoggable.isLoggable(RdbRASServices.RdbTracer, 17536L))
      {
         RdbRASServices.RdbTracer.entry(16384L, CLASS_NAME, METHOD);
      }

      // Fresh Vectors replace the old lists and all counters return to 0, so the next bind or
      // select is numbered 1 again. db_ is kept.
      boundAttributes_    = new Vector();
      boundRealIndex_     = 0;
      boundIndex_         = 0;
      boundIndexOffset_   = 0;

      selectedAttributes_  = new Vector();
      selectedRealIndex_   = 0;
      selectedIndex_       = 0;
      selectedIndexOffset_ = 0;

      if (tracingOn && DASisLoggable.isLoggable(RdbRASServices.RdbTracer, 17664L))
      {
      RdbRASServices.RdbTracer.exit(16384L, CLASS_NAME, METHOD);
      }
   }

   /*
    * Method to retrieve an attribute by location.
    *
    * @param parameterIndex index of bound object to retrieve.
    * @return the ERdbBoundAttribute object.
    */
   private ERdbBoundAttribute findBoundAttribute( int parameterIndex)
   {
      // The index is one-based. 0, or a value above the number of bound entries, makes
      // Vector.elementAt throw ArrayIndexOutOfBoundsException.
      return (ERdbBoundAttribute)boundAttributes_.elementAt(parameterIndex - 1);
   }

   /*
    * Method to retrieve an attribute by name.
    *
    * @param attributeName
    * @param className
    * @return the ERdbBoundAttribute object.
    */
   private ERdbBoundAttribute findBoundAttribute( String attributeName, String className)
   throws RdbErrorException
   {
      ERdbBoundAttribute boundAttribute = null;

      // Linear search that returns the first match. Binding the same attribute twice adds two
      // entries, and this always finds the earlier one.
      Enumeration attributes = boundAttributes_.elements();
      while (attributes.hasMoreElements())
      {
         // get a pointer to the current attribute
         boundAttribute = (ERdbBoundAttribute) attributes.nextElement();

         // check for a match
         if (boundAttribute.attributeName_.compareTo( attributeName) == 0 &&
             boundAttribute.className_.compareTo(     className)     == 0)
            return boundAttribute;
      }

      // attribute was not found
      throw new RdbErrorException( new StringBuffer("RDB100 ").append(
                                   "Attribute not defined: ").append( attributeName).append(
                                   " on class: ").append( className).toString(),
                                   "RdbAttributeBinder." + "findSelectedAttribute",
                                   8);
   }


   /*
    * Method to retrieve an attribute by location.
    *
    * @param parameterIndex index of selected object to retrieve.
    * @return the ERdbSelectedAttribute object.
    */
   private ERdbSelectedAttribute findSelectedAttribute( int parameterIndex)
   {
      // The index is one-based, with the same out-of-range behaviour as the bound lookup.
      return (ERdbSelectedAttribute)selectedAttributes_.elementAt(parameterIndex - 1);
   }

   /*
    * Method to retrieve an attribute by name.
    *
    * @param attributeName
    * @param className
    * @return the ERdbSelectedAttribute object.
    */
   private ERdbSelectedAttribute findSelectedAttribute( String attributeName, String className)
   throws RdbErrorException
   {
      ERdbSelectedAttribute selectedAttribute = null;

      // Returns the first matching entry, so a duplicate select resolves to the earliest one.
      Enumeration attributes = selectedAttributes_.elements();
      while (attributes.hasMoreElements())
      {
         // get a pointer to the current attribute
         selectedAttribute = (ERdbSelectedAttribute) attributes.nextElement();

         // check for a match
         if (selectedAttribute.attributeName_.compareTo( attributeName) == 0 &&
             selectedAttribute.className_.compareTo(     className)     == 0)
            return selectedAttribute;
      }

      // attribute was not found
      throw new RdbErrorException( new StringBuffer("RDB100 ").append(
                                   "Attribute not defined: ").append( attributeName).append(
                                   " on class: ").append( className).toString(),
                                   "RdbAttributeBinder." + "findSelectedAttribute",
                                   9);
   }


   /*
    * This method builds the list of all columns of a class and adds every
    * attribute that is not a sub-attribute to the select list.
    *
    * @param className the name of the class the attributes are associated with.
    * @return a comma separated string containing all columns of the class.
    */
   public String getAllColumnNames( String className)
   throws RdbErrorException
   {
      final String METHOD = "getAllColumnNames";

      // Exit and Entry trace
      boolean tracingOn = ((IGate) RdbRASServices.RdbTracer).isLogging();
      if (tracingOn && DASisLoggable.isLoggable(RdbRASServices.RdbTracer, 17536L))
      {
         RdbRASServices.RdbTracer.entry(16384L, CLASS_NAME, METHOD);
      }

      // local variables
      RdbSchema   schema = null;       // RdbSchema object created by class name
      // A schema with no columns returns this empty string and adds no selected entries.
      String    allColumns = "";     // allColumns column or columns
      int       attributeIndex = 0;  // index of attribute in schema
      // These local counters start at 0 on every call and are never written back, so
      // selectedIndex_ and selectedIndexOffset_ are unaffected.
      int       selectIndex = 0;
      int       selectIndexOffset = 0;

      // obtain the RdbSchema object for this attribute, if there is one
      schema = db_.getSchema( className);

      if (schema != null)
         {
         // Columns come out in schema order, joined by ", " with none after the last.
         for(attributeIndex = 0;
             attributeIndex < schema.totalNumberOfColumns_;
             attributeIndex++)
         {
            // add class name
            allColumns = new StringBuffer(allColumns).append(
                         schema.tableName_).append(".").toString();

            // add column name
            allColumns = new StringBuffer(allColumns).append(
                         schema.attributeArray_[attributeIndex].columnName_).toString();

            // if not done, add a comma
            if( attributeIndex < schema.totalNumberOfColumns_ - 1)
               allColumns = new StringBuffer(allColumns).append(", ").toString();

            // Add attribute to select list
            RdbAttribute attribute =
               schema.attributeArray_[attributeIndex];

            // Counts every column, subattributes included, so the adjusted index equals the
            // column's one-based position in the returned list.
            selectIndexOffset++;

            // we do not add subattributes to the select list
            // they must be individually selected by the application
            if( !attribute.subAttribute_)
            {
               // Counts only the entries added. Example: columns A, B (subattribute), C give A
               // index 1, adjusted 1, and C index 2, adjusted 3.
               selectIndex = selectIndex + 1;

               addSelectedAttribute(
                  new ERdbSelectedAttribute(
                     selectIndex,
                     selectIndexOffset,
                     attribute.attributeName_,
                     className,
                     schema));
            }
         }

         if( tracingOn && DASisLoggable.isLoggable(RdbRASServices.RdbTracer, 17664L))
         {
         RdbRASServices.RdbTracer.exit( 16384L, CLASS_NAME, METHOD, "" + allColumns);
         }

         return allColumns;
         }
      else
         throw new RdbErrorException( new StringBuffer("RDB104 ").append("Class not found: ").append(
                                      className).toString(),
                                      "RdbAttributeBinder." + "bindAttriubte",
                                      2);
   }

   /*
    * Method to retrieve a bound attribute name
    *
    * @param index index of bound attribute within query (1 based)
    * @return attribute name
    */
   String getBoundAttributeName( int index)
   {
      // Unchecked one-based lookup. An out-of-range index throws from the Vector.
      ERdbBoundAttribute attribute = findBoundAttribute( index);
      return attribute.attributeName_;
   }

   /*
    * Method to retrieve a bound class name
    *
    * @param index index of bound attribute within query (1 based)
    * @return class name
    */
   String getBoundClassName( int index)
   {
      ERdbBoundAttribute attribute = findBoundAttribute( index);
      return attribute.className_;
   }

   /*
    * Method to retrieve the real (adjusted) index
    *
    * @param index index of bound attribute within query (1 based)
    * @return realIndex index into the real database (adjusted for other constructed columns)
    */
   int getBoundRealIndex( int index)
   {
      ERdbBoundAttribute attribute = findBoundAttribute( index);
      // The shifted position, which accounts for multi-column attributes bound before this one.
      return attribute.adjustedIndex_;
   }

   /*
    * This method creates a column name associated with a particular attribute
    * name and class name.
    *
    * @param attributeName the name of the attribute on the class to be selected.
    * @param className the name of the class the attribute is associated with.
    * @return a string containing the column or columns of the selected
    * attribute.
    */
   public String getColumnName( String attributeName, String className)
   throws RdbErrorException
   {
      final String METHOD = "getColumnName";

      // Exit and Entry trace
      boolean tracingOn = ((IGate) RdbRASServices.RdbTracer).isLogging();
      if (tracingOn && DASisLoggable.isLoggable(RdbRASServices.RdbTracer, 17536L))
      {
         RdbRASServices.RdbTracer.entry(16384L, CLASS_NAME, METHOD);
      }

      // local variables
      RdbSchema   schema = null;     // RdbSchema object created by class name
      String    attributeWhereClause = null; // column list describing this attribute
      int       attributeIndex = -1; // index of selected attribute in schema

      // obtain the RdbSchema object for this attribute, if there is one
      schema = db_.getSchema( className);

      if (schema != null)
         {
         // find the attribute in the RdbSchema object
         attributeIndex = schema.getIndex( attributeName); // find the attribute in the list

         if (attributeIndex != -1)
         {
            RdbAttribute attribute = schema.getAttribute( attributeIndex); // retrieve it

            // Same rejection rule as bindAttribute, applied before any select counter changes.
            if ( verifyAttribute( attribute))
            {
               // increase index
               selectedIndex_ = selectedIndex_ + 1;
               // Example: a type 17 attribute selected first gets real index 1 and raises the
               // offset to 1. The next single-column select gets index 2 and real index 3.
               selectedRealIndex_ = selectedIndex_ + selectedIndexOffset_;

               switch( attribute.getAttributeType())
               {
                  case RdbSchema.RDB_PRIMARY_KEY:
                     // increase offset for later attributes
                     selectedIndexOffset_++;

                     // multi-column list
                     attributeWhereClause = schema.getColumnNames( attribute, DELIMITER);
                  break;

                  case RdbSchema.RDB_PERSISTENT_OBJECT_REFERENCE:
                     // increase offset for later attributes
                     selectedIndexOffset_ = selectedIndexOffset_ + 2;

                     // multi-column list
                     attributeWhereClause = schema.getColumnNames( attribute, DELIMITER);
                  break;

                  default:
                     // single column
                     attributeWhereClause = new StringBuffer(String.valueOf(schema.tableName_)).append(".").append(
                                            attribute.getColumnName()).toString();
                     break;
               }

               addSelectedAttribute( new ERdbSelectedAttribute(selectedIndex_, selectedRealIndex_, attributeName, className, schema));

               if ( tracingOn && DASisLoggable.isLoggable(RdbRASServices.RdbTracer, 17664L))
               {
               RdbRASServices.RdbTracer.exit(16384L, CLASS_NAME, METHOD, "" + attributeWhereClause);
               }

               return attributeWhereClause;
            }
            else
               throw new RdbErrorException( new StringBuffer("RDB162 ").append(
                                            "Invalid select attempted on attribute ").append( attributeName).append(
                                            " on class ").append( className).toString(),
                                            "RdbAttributeBinder." + "getColumnName",
                                            4);

         }
         else
            throw new RdbErrorException( new StringBuffer("RDB100 ").append("Attribute not defined: ").append(
                                         attributeName).toString(),
                                         "RdbAttributeBinder." + "getColumnName",
                                         5);
      }
      else
         throw new RdbErrorException( new StringBuffer("RDB104 ").append("Class not found: ").append(
                                      className).toString(),
                                      "RdbAttributeBinder." + "getColumnName",
                                      6);

   }

   /*
    * Retrieve the database handle
    *
    * @return handle to database
    */
   RdbDatabase getDB()
   {
      return db_;
   }

   /*
    * Method to retrieve a selected attribute name
    *
    * @param index index of selected attribute within query (1 based)
    * @return attribute name
    */
   String getSelectedAttributeName( int index)
   {
      ERdbSelectedAttribute attribute = findSelectedAttribute( index);
      return attribute.attributeName_;
   }

   /*
    * Method to retrieve a selected class name
    *
    * @param index index of selected attribute within query (1 based)
    * @return class name
    */
   String getSelectedClassName( int index)
   {
      ERdbSelectedAttribute attribute = findSelectedAttribute( index);
      return attribute.className_;
   }

   /*
    * Method to retrieve the real (adjusted) index
    *
    * @param index index of selected attribute within query (1 based)
    * @return realIndex index into the real database (adjusted for other constructed columns)
    */
   int getSelectedRealIndex( int index)
   {
      ERdbSelectedAttribute attribute = findSelectedAttribute( index);
      return attribute.adjustedIndex_;
   }

   /*
    * Method to retrieve the real (adjusted) index
    *
    * @param attributeName name of the selected attribute
    * @param className name of the class of the selected attribute
    * @return realIndex index into the real database (adjusted for other constructed columns)
    */
   int getSelectedRealIndex( String attributeName, String className)
   throws RdbErrorException
   {
      // Resolves to the first selected entry with this name and class. No match throws RDB100.
      ERdbSelectedAttribute attribute = findSelectedAttribute( attributeName, className);
      return attribute.adjustedIndex_;
   }

   /*
    * This method verifies that an attribute can be used by the caller.
    * Internal attribute types cannot be bound.
    *
    * @param attribute an RdbAttribute object retrieved from the schema
    * describing the character of the attribute to be tested.
    * @return a boolean indicating if the attribute can be used (true) or not (false).
    */
   private boolean verifyAttribute( RdbAttribute attribute)
   {
      // local variables
      boolean attributeOK = true;  // status of operation
                                   // assume true (valid)

      // the following attribute types are invalid, if one of these is found
      // return false
      if ( attribute.getAttributeType() == RdbSchema.DEPENDENT_OWNER ||
           attribute.getAttributeType() == RdbSchema.DEPENDENT_OWNER2 ||
           attribute.getAttributeType() == RdbSchema.RDB_INTERNAL_TIMESTAMP)
         attributeOK = false;

      // Only types 18, 19 and 20 are refused. Every other type, known or not, passes.
      return attributeOK;
   }

   /**
    * Plain record of one where-clause binding. The outer class reads its fields directly.
    */
   private static class ERdbBoundAttribute
   {
      int index_;             // index number in bind list
      int adjustedIndex_;     // adjusted index in bind list (accounts for multi-column attributes)
      String attributeName_;  // name of the attribute
      String className_;      // name of the class
      RdbSchema schema_;      // handle to the schema object for this attribute

      /*
       * Constructor for the ERdbBoundAttribute element class.
       * Use this constructor to build a ERdbBoundAttribute object out of the
       * necessary parts.
       *
       * @param index an integer referring to the index in the main query where
       * this attribute appears in the "where" clause.
       * @param adjustedIndex the index adjusted for multi-column attributes.
       * @param attributeName a string containing the external name of the
       * datastore attribute.
       * @param className a string containing the external name of the
       * RdbClass.
       * @param schema the schema object for this attribute.
       */
      ERdbBoundAttribute( int index, int adjustedIndex, String attributeName, String className, RdbSchema schema)
      {
         index_ = index;
         adjustedIndex_ = adjustedIndex;
         attributeName_ = attributeName;
         className_ = className;
         schema_ = schema;
      }
   }

   /**
    * Plain record of one select-list entry. The outer class reads its fields directly.
    */
   private static class ERdbSelectedAttribute
   {
      int index_;             // index number in select list
      int adjustedIndex_;     // adjusted index in select list (accounts for multi-column attributes)
      String attributeName_;  // name of the attribute
      String className_;      // name of the class
      RdbSchema schema_;      // handle to the schema object for this attribute

      /*
       * Constructor for the ERdbSelectedAttribute element class.
       * Use this constructor to build a ERdbSelectedAttribute object out of the
       * necessary parts.
       *
       * @param index an integer referring to the index in the main query where
       * this attribute appears in the select expression.
       * @param adjustedIndex the index adjusted for multi-column attributes.
       * @param attributeName a string containing the external name of the
       * datastore attribute.
       * @param className a string containing the external name of the
       * RdbClass.
       * @param schema the schema object for this attribute.
       */
      ERdbSelectedAttribute( int index, int adjustedIndex, String attributeName, String className, RdbSchema schema)
      {
         index_ = index;
         adjustedIndex_ = adjustedIndex;
         attributeName_ = attributeName;
         className_ = className;
         schema_ = schema;
      }
   }
}
