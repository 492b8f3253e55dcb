package com.zallador.naturalone.natural.databrowser.model.ddm;

import java.util.Hashtable;

import org.eclipse.core.runtime.IAdaptable;

/**
 * Class representing the header of a DDM
 * 
 */
public abstract class DDMHeader implements IAdaptable
{
	/** Header field DB ID*/
	public static final String dbid = "DB ID";
	/** Header field File*/
	public static final String file = "File";
	/** Header field Type*/
	public static final String type = "Type";
	/** Header field DDMName*/
	public static final String name = "DDM Name";
	
	/**
	 * Package-private and not set here. Subclasses in this package must fill it before any getter
	 * runs, or getField throws NullPointerException.
	 */
	Hashtable<String, String> data;
	
	/**
	 * @return An array of all field attributes of a supported DDM
	 */
	public static String[] getFieldNames()
	{
		return new String[] {name, dbid, file, type};
	}
	
	@Override
	public Object getAdapter(Class adapter)
	{
		return null;
	}
	
	/**
	 * 
	 * @return DB ID
	 */
	public String getDBID()
	{
		return this.getField(dbid);
	}
	
	/**
	 * 
	 * @param name The name of the field, which is the column header
	 * @return The value of the field
	 */
	public String getField(String name)
	{
		// Returns null for an unknown field name.
		return data.get(name);
	}
	
	/**
	 * 
	 * @return File number
	 */
	public String getFileNr()
	{
		return this.getField(file);
	}
	
	/**
	 * Return the name of the DDM
	 * @return the DDM name
	 */
	public String getName()
	{
		return this.getField(name);
	}
	
	/**
	 * 
	 * @return Type of DDM
	 */
	public String getType()
	{
		return this.getField(type);
	}
}
