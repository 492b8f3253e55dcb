package com.zallador.naturalone.natural.common.aiv;

/**
 * Holds the aiv fields of one library.
 */
public class NaturalLibraryAivFields
{
	private String libraryName = null;	
	private NaturalAivField aivFields[] = null;
	
	public NaturalLibraryAivFields()
	{
		// Create a new instance of the NaturalLibraryAivFields class.
	}
	
	public NaturalLibraryAivFields(String libraryName)
	{
		// Create a new instance of the NaturalLibraryAivFields class with a library name.
		this.libraryName = libraryName;
	}
	
	public String getLibraryName()
	{
		return libraryName;
	}
	
	public void setLibraryName(String libraryName)
	{
		this.libraryName = libraryName;
	}
	
	public NaturalAivField[] getAivFields()
	{
		return aivFields;
	}
	
	public void setAivFields(NaturalAivField[] aivFields)
	{
		this.aivFields = aivFields;
	}
	
	/**
	 * Compares the fields position by position, so the same fields in another order do not match.
	 * Both arrays must be set, otherwise a NullPointerException is thrown.
	 */
	public boolean sameAivs(NaturalLibraryAivFields otherAivFields)
	{
		// Compares this aiv object with a second aiv object.
		if (getAivFields().length != otherAivFields.getAivFields().length)
		{
			return false;
		}
		for (int i = 0; i < otherAivFields.getAivFields().length; i++)
		{
			if (!getAivFields()[i].sameAiv(otherAivFields.getAivFields()[i]))
			{
				return false;
			}
		}
		return true;
	}
}
