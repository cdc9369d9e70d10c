package com.syrerio.das.guid;

import com.syrerio.das.common.IDASConstants;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * GuidFactory.java
 *
 * Factory for UniqueIdentifiers. This factory shields the UniqueIdentifier
 * implementation from the database or application.
 */

public class GuidFactory
{
	private final static String COPYRIGHT = "" + IDASConstants.DAS_COPYRIGHT ;
	// To indicate that we do not know what the class of the generated Guid
	public static final String NO_CLASS_DEFINED="NOT A PERSISTENT CLASS";
	//Last generated time
	private static long lastTime_ = System.currentTimeMillis();
	//Counter of Guids generated for lastTime_
	private static short lastCount_ = Short.MIN_VALUE;
	//For long use
	private static long ONE_SECOND = 1000;
	//Only needed once
	private static byte[] byteAddress_ = null;
	//Generate a number for this instance of GuidFactory to use.
	private static int uniquePID_ = (new Object()).hashCode();
	// Reused buffer for building identifiers

	private static ByteArrayOutputStream bo_ = new ByteArrayOutputStream(Guid.IDENTIFIER_SIZE);

	//Work objects
	private static long time_;
	private static short count_;
	
	/**
	 * Conversion routine. The characters 'A' to 'F' ar capitalised to unify
	 * hashcodes.
	 */
	private final static char[] HEX_CHARS = {'0','1','2','3','4','5','6','7', '8', '9', 'A','B','C','D','E','F'};
	//String buffer to minimise HEAP movement
	private final static char[] LINE = {' ',' ',' ',' ',' ',' ',' ',' ',' ',' ',' ',' ',' ',' ',' ',' ',' ',' ',' ',' ',' ',' ',' ',' ',' ',' ',' ',' ',' ',' ',' ',' ',' ',' ',' ',' '};
		

	/**
	 * Set the array to Zero's of length UID.
	 */
	private static byte[] createEmptyArray()
	{
		byte[] newArray = new byte[Guid.IDENTIFIER_SIZE];
		// New Java arrays are already zero, so all 18 bytes are zero even though the loop starts
		// at 1.
		for (int i =1 ;i<newArray.length;i++){
			newArray[i] = 0;
		} 
		return newArray;
	}
	/**
	 * Build a unique identifer that is unique for defined by the constant UID
	 * returns a Guid 
	 */	
	public synchronized static Guid generateGuid()	{
	 return generateGuid(GuidFactory.NO_CLASS_DEFINED);		

	}
	/**
	 * Build a unique identifer that is unique for defined by the constant UID
	 * returns a Guid of the class requested or the default "NOT A PERSISTENT CLASS"
	 */

	public synchronized static Guid generateGuid(String persistentClassName)
	{
		//This bit should only get executed once!
		if (byteAddress_ ==null)
		{
			//Will set global
			byteAddress_ =getIPAddress();
			// Returns null while the host is unknown; byteAddress_ stays null, so the lookup is
			// tried again next call.
			if (byteAddress_ ==null) { return null;}
		}
		// The count starts at Short.MIN_VALUE and is incremented before use, so one time value
		// yields 65535 ids, -32767 to 32767, before the wait.
		if (lastCount_ == Short.MAX_VALUE )
		{
			//Counter exhausted: wait until the clock has moved on by ONE_SECOND
			boolean lockTime = false;
			// Sleeps in whole seconds until the clock is ONE_SECOND past lastTime_. An interrupt
			// only rechecks the clock. The class lock is held throughout, so other callers wait
			// too.
			while(lockTime==false)
			{
					time_ = System.currentTimeMillis();
					if (time_<lastTime_+ONE_SECOND)
					{
						//Put Thread to sleep
						try
						{
							Thread currentThread = Thread.currentThread();
							//Initially do a fixed sleep
							currentThread.sleep(ONE_SECOND);
						} catch(InterruptedException interrupt)
						{
							//Check the time again
						}
					} else
					{
						lockTime = true;
						//Reset lastTime_;
						lastTime_ = time_;
						//Reset lastCount_;
						lastCount_ = Short.MIN_VALUE;
					}
			}
		}	else
		{
			//Take the common time code
			time_ = lastTime_;
		}	

		//Increment and write the last count;
		lastCount_ ++;

		byte[]value = new byte[Guid.IDENTIFIER_SIZE];

		try
		{
			//reset the stream
			bo_.reset();
			// bo_ is shared and relies on the class lock held by this synchronized method.
			DataOutputStream dos= new DataOutputStream(bo_);
			// Layout: 8-byte time, 2-byte count, 4 address bytes, 4-byte int, 18 bytes in all.
			// Guid's parser and hash read this order.
			dos.writeLong(time_);
			dos.writeShort(lastCount_);
			//Only read the first 4 of IP
			dos.write(byteAddress_,0,4);
			dos.writeInt(uniquePID_);
			value = bo_.toByteArray();
		}catch (IOException ioe) {
		//We should log this!	
			return null;		
		}		

		Guid guid = new Guid(value, persistentClassName );

	
		return guid;
	}

	/**
	 * Build a Guid with an all-zero identifier for the given class name.
	 */	
	public static Guid generateNullGuid(String persistentClassName){

		return new Guid(createEmptyArray(), persistentClassName);

	}
	/**
	 * Read the local host address, store it and return it,
	 * or return null if the host is unknown.
	 */

	private static byte[] getIPAddress(){
		try{

			byteAddress_ = InetAddress.getLocalHost().getAddress();

		} catch (java.net.UnknownHostException uhe)
		{
			//We need an error handler
			return null;
		}

		return byteAddress_;

	}
	/**
	 * This method efficiently converts the byte[] into a String and also removes
	 * class type information.
	 */
	public synchronized static String toHexString(byte[] value )
	{

		// Fills the static 36-char LINE, two chars per byte, so value must hold at most 18 bytes.
		// A null value returns LINE as last written.
		int lIndex =0;
		if (value != null)
		{
			for (int b=0;b <value.length ;b++,lIndex++)
			{
				// High digit first: byte 0x3C gives "3C", byte -1 gives "FF".
				LINE[lIndex] = HEX_CHARS[((value[b]&0xF0)>>4)];
				LINE[++lIndex] = HEX_CHARS[(value[b]&0xF)];
			}
		}
		return	   new String(LINE);
	}
}
