/*
 * Identifies a persistent object by its RdbDuid together with the integer class ID that the
 * database's class mapper assigns to the duid's class name, plus a separately set timestamp. Both
 * constructors resolve the class ID at construction, and toString gives the duid's text.
 */
package com.syrerio.das.ordb;

import java.io.Serializable;

public class RdbObjectID implements Serializable
{
   private static final String COPYRIGHT =
      "Licensed Materials - Property of Acme Soft\n" +
      "(C)Copyright by Acme Soft, an Example Group Company 1999." +
      "\nAll Rights Reserved." +
      "\nUS Government Users Restricted Rights - Use, duplication " +
      "\nor disclosure restricted by GSA ADP Schedule Contract with Example Group.";

   private int classID_;
   private RdbDuid duid_;
   /**
    * Stays 0 until setTimestamp is called, because neither constructor sets it.
    */
   private int rdbTimestamp_;

   RdbObjectID(RdbDatabase db, RdbDuid duid)
   {
      duid_ = duid;
      classID_ = db.classMapper_.getClassID(duid.getClassName());
   }
   public RdbObjectID(RdbDatabase db, String duidString)
   {
      duid_ = new RdbDuid(duidString);
      classID_ = db.classMapper_.getClassID(duid_.getClassName());
   }
   int getClassID()
   {
      return classID_;
   }
   RdbDuid getRdbDuid()
   {
      return duid_;
   }
   int getTimestamp()
   {
      return rdbTimestamp_;
   }
   void setClassID(int classID)
   {
      classID_ = classID;
   }
   void setTimestamp(int rdbTimestamp)
   {
      rdbTimestamp_ = rdbTimestamp;
   }
   public String toString()
   {
      return duid_.toString();
   }
}
