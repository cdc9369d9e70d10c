/*
 * Keeps a tree of class IDs in a Hashtable keyed by Integer ID, and each entry holds its parent
 * and its direct children. Nodes must be added with putNode before setParentNode links them,
 * because linking an unknown child or parent throws NodeDoesNotExist or ParentNodeDoesNotExist.
 * getChildren walks the tree depth first and returns every descendant ID, and dumpMap prints that
 * list for each node.
 */
package com.syrerio.das.ordb;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

class RdbInheritanceMap
{
   private static final String COPYRIGHT =
      "Licensed Materials - Property of Acme Soft\n" +
      "(C)Copyright by Acme Soft, an Example Group Company 1999." +
      "\nAll Rights Reserved." +
      "\nUS Government Users Restricted Rights - Use, duplication " +
      "\nor disclosure restricted by GSA ADP Schedule Contract with Example Group.";

   private static final int ROUGH_GUESS_AT_CLASSES = 30;

   private RdbDatabase db_ = null;

   /**
    * Maps an Integer class ID to its NodeEntry; 30 is only the initial capacity, and the table
    * grows past it.
    */
   private Hashtable tree_ = new Hashtable(ROUGH_GUESS_AT_CLASSES);


   static class NodeDoesNotExist extends Exception
   {
      public NodeDoesNotExist()
      {
      }
   } 
   static class ParentNodeDoesNotExist extends Exception
   {
      public ParentNodeDoesNotExist()
      {
      }
   } 

   /**
    * One entry per class ID: children_ holds the direct child entries and parent_ the parent most
    * recently set.
    */
   private class NodeEntry
   {
      private int me_ = 0;
      private NodeEntry parent_ = null;
      Vector children_ = new Vector();

      NodeEntry(int i)
      {
         me_ = i;
      }

      // Adds the class IDs of all descendants to the given vector.
      private Vector getChildren(Vector children)
      {
         NodeEntry tmp = null;

         Enumeration e = children_.elements();
         while (e.hasMoreElements())
         {
            tmp = (NodeEntry)e.nextElement();
            // Each child is added before its own subtree, so the result is in depth-first
            // pre-order: if 1 has children 2 and 3, and 4 is under 2, the vector for 1 is 2, 4, 3.
            children.addElement(new Integer(tmp.me_));
            tmp.getChildren(children);
         }

         return children;
      } 

      private void setChild(NodeEntry n)
      {
         children_.addElement(n);
      } 

      private void setParent(NodeEntry n)
      {
         parent_ = n;
      } 
   } 

   RdbInheritanceMap(RdbDatabase db)
   {
      db_ = db;
   }

   /**
    * Compares by class ID, not by entry identity, so a repeated setParentNode call for the same
    * pair does not list the child twice.
    */
   private boolean alreadyAChildNode(NodeEntry parent, NodeEntry child)
   {
      boolean found = false;

      Enumeration e = parent.children_.elements();
      while (e.hasMoreElements())
         if (((NodeEntry)e.nextElement()).me_ == child.me_)
            found = true;

      return found;
   }

   void dumpMap()
   {
      System.out.println("------------------------------");
      System.out.println("Dumping inheritance map table:");
      Enumeration e = tree_.keys();
      while (e.hasMoreElements())
      {
         // Each class ID is printed with the IDs of all its descendants.
         int classID = ((NodeEntry)tree_.get(e.nextElement())).me_;
         System.out.println(classID + ": " + getChildren(classID));
      }
      System.out.println("-------------------------------");
   } 

   Vector getChildren(int classID)
   {
      Vector children = new Vector();
      // An unknown class ID yields an empty vector rather than null.
      NodeEntry node = getNode(classID);
      if (node != null)
      {
         node.getChildren(children);
         children.elements();
      }

      return children;
   }

   private NodeEntry getNode(int classID)
   {
      return (NodeEntry)tree_.get(new Integer(classID));
   } 

   private boolean nodeExists(int classID)
   {
      boolean exists = false;

      if (getNode(classID) != null)
         exists = true;

      return exists;
   }

   void putNode(int classID)
   {
      // Adding an ID that is already present keeps the existing entry and its links.
      if (nodeExists(classID) == false)
         tree_.put(new Integer(classID), new NodeEntry(classID));
   }

   void setParentNode(int classID, int parentClassID)
      throws NodeDoesNotExist, ParentNodeDoesNotExist
   {
      NodeEntry parent = getNode(parentClassID);
      NodeEntry child = getNode(classID);
      // The child is checked first, so when both IDs are missing NodeDoesNotExist is thrown.
      if (child == null)
         throw new NodeDoesNotExist();
      if (parent == null)
         throw new ParentNodeDoesNotExist();
      // A child linked to a second parent has its parent_ replaced but stays in the first parent's
      // children_.
      if (alreadyAChildNode(parent, child) == false)
      {
         parent.setChild(child);
         child.setParent(parent);
      }
   }

}
