/*
 * Wraps one mutable int so a method can hand a changed value back through its argument: the callee
 * calls setInt, and the caller reads the result with getInt afterwards.
 */
package com.syrerio.das.ordb;

class RdbPassIntByRef
{
   private static final String COPYRIGHT =
      "Licensed Materials - Property of Acme Soft\n" +
      "(C)Copyright by Acme Soft, an Example Group Company 1999." +
      "\nAll Rights Reserved." +
      "\nUS Government Users Restricted Rights - Use, duplication " +
      "\nor disclosure restricted by GSA ADP Schedule Contract with Example Group.";

   private int i_;

   RdbPassIntByRef(int i)
   {
      i_ = i;
   }
   int getInt()
   {
      return i_;
   }
   void setInt(int i)
   {
      i_ = i;
   }
}
