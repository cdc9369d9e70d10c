/*
 * Holds one attribute-to-column mapping of a persistent class and, when asked, binds it to a
 * reflected Field made accessible. The constructor stores every argument, then, unless the
 * attribute is a sub-attribute or existence checking is off, looks the field up; a failed lookup
 * raises RdbErrorException tagged with probe 1 or 2. The getters and show only read the stored
 * values.
 */
package com.syrerio.das.ordb;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Stack;

class RdbAttribute
{
 	private final static String COPYRIGHT = ""+IRdbConstants.COPYRIGHT;
	/**
	 * Passed to RdbErrorException so the constructor's two failure points can be told apart.
	 */
	private static final int PROBE001 = 1;
	private static final int PROBE002 = 2;
	private String className_;
	protected String attributeName_;
	protected String columnName_;
	protected int attributeType_;
	protected int index_;
	private String tableName_;
	protected boolean primaryKey_;
	protected boolean notNull_ = false;
	private Class class_;
	protected Field field_;
	protected int attributeSize_ = 0;
	protected boolean subAttribute_ = false;
	
	protected boolean checkExistence_ = true;

	// Attribute type of Unique.
	protected boolean unique_ = false;
	// Attribute type of Internal.
	protected boolean internal_ = false;

	protected RdbAttribute(String sClass, String tName, String attrName,
		String colName, int type, int i, boolean pKey, Class cls,boolean
		internal ,int size, boolean sub, boolean checkExistence)
		throws RdbErrorException
	{
		className_ = sClass;
		attributeName_ = attrName;
		columnName_ = colName;
		attributeType_ = type;
		index_ = i;
		tableName_ = tName;
		primaryKey_ = pKey;
		class_ = cls;
		attributeSize_ = size;
		subAttribute_ = sub;
		checkExistence_ = checkExistence;
		internal_ = internal;

		// Both conditions must hold for a lookup to happen; otherwise field_ stays null.
		if (subAttribute_ == false
			&& checkExistence == true)
		{
			boolean foundField = false;
			try
			{
				// Internal attributes first try the class's own declared field, of any access, and
				// on failure fall back to its superclasses.
				if (internal_)
				{
					try
					{
					// Try to grab the private field on this class only
					field_ = class_.getDeclaredField(attributeName_);
					field_.setAccessible(true);
					foundField=true;
					}
					catch (NoSuchFieldException ne)
					{
					// Search the superclasses of 'class_' for a non-private field
						Stack classStack = new Stack();
						Class currentCls = null;
						// Push 'class_' here
						classStack.push(class_);
						currentCls = class_;
						// Walks up to the root: for C extends B, the stack ends as C, B, Object
						// with Object on top, and the following pop discards Object.
						while (!(currentCls == null))
						{
							// Push superclass of currentCls onto the stack
							currentCls = currentCls.getSuperclass();
							if (currentCls != null)
							{
								classStack.push(currentCls);
							}
						}
						// Pop the root of the hierarchy
						classStack.pop();
						// Setup grab on declared field.
						while ((!classStack.empty()) && !foundField)
						{
							// Popping starts next to the root and works down, so the ancestor
							// farthest from class_ wins: in C extends B extends A with a
							// non-private x in both A and B, A's x is used. A private match is
							// skipped and the search goes on, leaving field_ set to it until a
							// later match replaces it.
							Class superClass;
							// Start pop super class for 'class_'.
							superClass = (Class) classStack.pop();
							try
							{
								field_ = superClass.getDeclaredField(attributeName_);
								
								field_.setAccessible(true);
								// If it is private, then don't accept
								if (Modifier.isPrivate(field_.getModifiers()))
									foundField = false;
								else
									foundField = true;
								
							}
							catch (NoSuchFieldException ne2)
							{
							}
						}
					}
				} // internal
				else
				{
					// Non-internal attributes are looked up on class_ only, so an inherited field
					// is not found and ends in the PROBE001 error, the only path that reaches that
					// catch.
					field_ = class_.getDeclaredField(attributeName_);
					field_.setAccessible(true);					
					foundField=true;
				}

			}
			catch (NoSuchFieldException ex)
			{
				throw new RdbErrorException("RDB100 Attribute not defined: "
					+attributeName_+" on class: " +sClass,"RdbAttribute.RdbAttribute", PROBE001);
			} // field

			// Only the internal superclass search can get here with foundField still false.
			if (foundField == false)
			{
				throw new RdbErrorException("RDB100 Attribute not defined: "
					+attributeName_+" on class: " +sClass,"RdbAttribute.RdbAttribute", PROBE002);
			}

		} // if sub && check
	} // RdbAttribute

	protected String getAttributeName()
	{
		return attributeName_;
	}

	protected int getAttributeType()
	{
		return attributeType_;
	}

	protected String getClassName()
	{
		return className_;
	}

	protected String getColumnName()
	{
		return columnName_;
	}

	protected int getIndex()
	{
		return index_;
	}

	protected void show()
	{
		System.out.println("----------------------------------");
		System.out.println("Schema entry for index: " + index_);
		System.out.println("Classname:        " + className_);
		System.out.println("AttributeName:    " + attributeName_);
		System.out.println("ColumnName:       " + columnName_);
		System.out.println("AttributeType:    " + attributeType_);
		System.out.println("TableName:        " + tableName_);
		System.out.println("----------------------------------");
	} // show

} // RdbAttribute
