package com.syrerio.das.guid;

import com.syrerio.das.common.IDASConstants;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.Serializable;

/**
 * Object that represents a globally unique identifier or DSA Object. This
 * Guid is stored as a byte array of length 18 and consists of several fields
 * Long timestamp,
 * Short count,
 * first 4 bytes of the InetAddress,
 * Integer process unique value.
 */
public class  Guid implements java.io.Serializable
{
	private final static String COPYRIGHT ="" + IDASConstants.DAS_COPYRIGHT;
	//Only change with change of structure
	public static final int IDENTIFIER_SIZE = 18;
	// Identifier bytes
	private byte[] objectGuid_;
	//Cache hashcode 
	private int  hashcode_;
	// Persistent class name, appended in toString()
	private String className_ = null;
 

/**
 * Rebuilds a Guid from its string form: 36 hex digits followed by the class name.
 */
   public Guid(String value) 
   {
      super();
      if (value.length() < 37) {
      	System.out.println("Corrupt String Representation of Guid");
      }
      objectGuid_ = new byte[IDENTIFIER_SIZE];
      int j = 0;
      int i = 0;
      // Two hex digits per byte, high digit first: "7F" gives 0x7F. Values above 127 wrap, so "FF"
      // gives -1.
      for (int k = 36; i < k;) {
        String tmpS1 = value.substring(i, ++i);
        String tmpS2 = value.substring(i, ++i);
        objectGuid_[j++] = (byte) (((Integer.parseInt(tmpS1, 16)) << 4) + 
        		((Integer.parseInt(tmpS2, 16)) & 0xF));
      }

      //Set HashCode
      hashcode_ = parseHashcode(objectGuid_);
	  // Everything after the 36 digits is the class name, matching toString, which appends the
	  // name right after the hex.
	  className_ =  value.substring(i);
	}	
/**
 * Create the Guid from a byte array and the persistent class name.
 */
    public  Guid(byte[] value, String persistentClassName) 
    {
   	super();
   	objectGuid_  = new byte[IDENTIFIER_SIZE];

   	// The hash comes from the caller's array. It must hold at least IDENTIFIER_SIZE bytes for the
   	// copy below.
   	hashcode_ = parseHashcode(value);
    objectGuid_ =copyByteArray(value, objectGuid_);
    className_ = persistentClassName;
   }
	// Deep copy arrays
    public static byte[] copyByteArray(byte[] from, byte[] to)
    {

    	// Copies exactly IDENTIFIER_SIZE bytes; extra bytes in from are ignored.
    	for (int count = 0;count <IDENTIFIER_SIZE;count++){

    		to[count]  = from[count];

    	}

    	return to;
   }

	// Compares identifier to another Guid for object equality. Two Guid 
	// objects are equal if the fields of their identifier are equal.

    public boolean equals (Object other)
    {
    	//If its not assigned or of different class get out
    	if ((other ==null) || (!(other instanceof Guid)))
    	{
	  			return  false;
    	} else {

			// Only identifier bytes are compared. The class name plays no part, in keeping with
			// hashCode.
			boolean sameGuid = equals(objectGuid_,((Guid)other).objectGuid_);

			return sameGuid;
		}
		
	}
	
	public static boolean equals(byte[] b, byte[]b2){
		
		for (int count = 0;count <IDENTIFIER_SIZE;count++){

			if (b[count] !=(b2[count]))
				{
					return false;
				}
    	}
		 
		 return true;
	}

    public byte[] getByteArrayUID()
    {
	  	// Returns the internal array. Changing it alters this Guid but not its cached hash.
	  	return  objectGuid_;
    }

	/**
	 * Return a String representation of the class information of this Guid
	 * Obviously this may not be set if the caller does not know the class to date.
	 * So Guid.className_ is the ClassName or "NOT A PERSISTENT CLASS".
	 */
	public String getClassName(){
    	return className_;
	
	}

    public int hashCode()
	{
		return hashcode_;

   }

 	private static int parseHashcode(byte[] value){
		ByteArrayInputStream bi = new ByteArrayInputStream(value);
		DataInputStream di =new DataInputStream(bi);
		int firsttime = 0;
		try {
			// Low 32 bits of the leading 8-byte time plus the 2-byte count. Fewer than 10 bytes
			// raises EOFException and gives an arbitrary hash.
			firsttime = (int) di.readLong();
			return firsttime + di.readShort();
		} catch (IOException ioe){
			return new Object().hashCode();
		} 
	
	
	}

 	private void setByteArrayUID(byte[] value)
	{
		Guid.copyByteArray(value, objectGuid_);

	}

    public String toString()
    {
    	String buff = GuidFactory.toHexString(objectGuid_)+className_;
    	return buff;
    }

}
