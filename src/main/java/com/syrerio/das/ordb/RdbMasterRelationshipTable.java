/*
 * Holds one row of the master relationship table, which records an association object together
 * with the from-node and to-node objects it links, each as an object ID plus the class ID taken
 * from it. The three-argument constructor fills all six persisted fields from the three object
 * IDs. registerSchema describes those fields to RdbSchema under table MASTER_RELATION with every
 * column NOT NULL. The public fields and no-argument constructor let an instance be created empty
 * and filled field by field.
 */
package com.syrerio.das.ordb;

class RdbMasterRelationshipTable implements IRdbPersistable
{
    private static final String COPYRIGHT =
       "Licensed Materials - Property of Acme Soft\n" +
       "(C)Copyright by Acme Soft, an Example Group Company 1999." +
       "\nAll Rights Reserved." +
       "\nUS Government Users Restricted Rights - Use, duplication " +
       "\nor disclosure restricted by GSA ADP Schedule Contract with Example Group.";

    /**
     * Column names in MASTER_RELATION; each one is paired with a field name in registerSchema.
     */
    public static final String ASSOS_OBJID     = "ASSOS_OBJID";
    public static final String ASSOS_CLASSID   = "ASSOS_CLASSID";
    public static final String FROM_OBJID      = "FROM_OBJID";
    public static final String FROM_OBJCLASSID = "FROM_OBJCLASSID";
    public static final String TO_OBJID        = "TO_OBJID";
    public static final String TO_OBJCLASSID   = "TO_OBJCLASSID";

    /**
     * Field names as passed to RdbSchema; they match the public RdbObjectID fields below.
     */
    static final String FROM_NODE_ATTRIBUTE_NAME = "fromNodeObjectID_";
    static final String TO_NODE_ATTRIBUTE_NAME = "toNodeObjectID_";
    static final String ASSOS_ATTRIBUTE_NAME = "assosObjectID_";

    public RdbObjectID assosObjectID_;
    public RdbObjectID fromNodeObjectID_;
    public RdbObjectID toNodeObjectID_;

    // Each objectID includes classID so these attributes duplicate
    // values already held in the objectIDs.
    public int associationClassID_;

    public int fromNodeClassID_;
    public int toNodeClassID_;


    public RdbObjectID rdbObjectID_;     // Attribute not represented in the
                                         // registered schema.
    final static int FROM_NODE_INDEX = 8;
    final static int TO_NODE_INDEX = 12;

    public RdbMasterRelationshipTable(){}

    public RdbMasterRelationshipTable(RdbObjectID associationObjectID, 
                                      RdbObjectID fromNodeObjectID,
                                      RdbObjectID toNodeObjectID)
    {
      assosObjectID_ = associationObjectID;
      fromNodeObjectID_ = fromNodeObjectID;
      toNodeObjectID_ = toNodeObjectID;
      // Class IDs are read from the object IDs at construction, so a null object ID throws
      // NullPointerException here.
      associationClassID_ = associationObjectID.getClassID();
      fromNodeClassID_ = fromNodeObjectID.getClassID();
      toNodeClassID_ = toNodeObjectID.getClassID();
    }
    
    int getAssociationClassID()
    {
      return associationClassID_;
    }

    RdbObjectID getAssosObjectID()
    {
      return assosObjectID_;
    }

    int getFromNodeClassID()
    {
      return fromNodeClassID_;
    }

    RdbObjectID getFromNodeObjectID()
    {
      return fromNodeObjectID_;
    }

    RdbObjectID getRdbObjectID()
    {
      return rdbObjectID_;
    }

    RdbObjectID getToNodeObjectID()
    {
      return toNodeObjectID_;
    }

    public void registerSchema(RdbDatabase db)
        throws RdbErrorException
    {
      // Registers this class by its fully qualified name against the table MASTER_RELATION.
      RdbSchema rs =
         new RdbSchema(db, "com.syrerio.das.ordb.RdbMasterRelationshipTable", "MASTER_RELATION");

      // Each field is added and then marked NOT NULL, so all six columns are required.
      rs.addObjectID(ASSOS_ATTRIBUTE_NAME, ASSOS_OBJID);
      rs.addNotNull(ASSOS_ATTRIBUTE_NAME);
      rs.addInteger("associationClassID_", ASSOS_CLASSID);
      rs.addNotNull("associationClassID_");
      rs.addObjectID("fromNodeObjectID_", FROM_OBJID);
      rs.addNotNull("fromNodeObjectID_");
      rs.addInteger("fromNodeClassID_", FROM_OBJCLASSID);
      rs.addNotNull("fromNodeClassID_");
      rs.addObjectID("toNodeObjectID_", TO_OBJID);
      rs.addNotNull("toNodeObjectID_");
      rs.addInteger("toNodeClassID_", TO_OBJCLASSID);
      rs.addNotNull("toNodeClassID_");

      // No primary key, unique constraint or indexes are defined for
      // the master relationship table.
      rs.buildMapping();
    }

    int toNodeClassID() 
    {
      return toNodeClassID_;
    }
}
