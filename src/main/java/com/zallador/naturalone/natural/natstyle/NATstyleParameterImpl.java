/*
 * Describes one checker parameter: its name, value type, allowed values, comment and an optional
 * tester that validates a proposed value. The shorter constructors all delegate to the
 * five-argument one, passing null for whatever they omit, and the range-check methods forward to
 * the tester only when one is present.
 */
package com.zallador.naturalone.natural.natstyle;

import com.zallador.naturalone.natural.natstyle.external.ENATstyleParameterType;
import com.zallador.naturalone.natural.natstyle.external.INATstyleParameter;

public class NATstyleParameterImpl implements INATstyleParameter
{
	public NATstyleParameterImpl(String aName, ENATstyleParameterType aValueType, String aComment)
	{
		this(aName, aValueType, (String[]) null, aComment, (NATstyleParameterTesterImpl) null);
	}

	public NATstyleParameterImpl(String aName, ENATstyleParameterType aValueType, String[] aValues, String aComment)
	{
		this(aName, aValueType, aValues, aComment, (NATstyleParameterTesterImpl) null);
	}

	public NATstyleParameterImpl(String aName, ENATstyleParameterType aValueType, String aComment, NATstyleParameterTesterImpl aTester)
	{
		this(aName, aValueType, (String[]) null, aComment, aTester);
	}

	/**
	 * For the BOOLEAN type the allowed values are always replaced by {"true", "false"}, so any
	 * array passed in is ignored.
	 */
	public NATstyleParameterImpl(String aName, ENATstyleParameterType aValueType, String[] aValues, String aComment, NATstyleParameterTesterImpl aTester)
	{
		super();
		
		if (aValueType == ENATstyleParameterType.BOOLEAN)
		{
			aValues = new String[] {"true", "false"};
		}
		
		this.name = aName;
		this.valueType = aValueType;
		this.values = aValues;
		this.comment = aComment;
		this.theTester = aTester;
	}

	public NATstyleParameterTesterImpl getTheTester()
	{
		return theTester;
	}
	
	/**
	 * Without a tester every value passes and this returns true; otherwise the tester's verdict is
	 * returned.
	 */
	public boolean runCheckRangeOfValue(String value)
	{
		if (isTestable())
		{
			return theTester.checkRangeOfValue(value);
		}
		else
		{
			return true;
		}
	}
	
	/**
	 * Gives null when there is no tester; otherwise whatever message the tester last set.
	 */
	public String getCheckRangeErrorMessage()
	{
		if (isTestable())
		{
			return theTester.getCheckRangeErrorMessage();
		}
		else
		{
			return null;
		}
	}
	
	public boolean isTestable()
	{
		return theTester != null;
	}
	
	public String getName()
	{
		return name;
	}

	/**
	 * Returns the stored array itself, so changes made by the caller show up in this parameter.
	 */
	public String[] getEnumValues()
	{
		return values;
	}

	public ENATstyleParameterType getType()
	{
		return valueType;
	}

	public String getTypeDesc()
	{
		return valueType.getDescription();
	}

	public String getComment()
	{
		return comment;
	}
	
	private String name;
	private ENATstyleParameterType valueType;
	private String[] values;
	private String comment;
	private NATstyleParameterTesterImpl theTester;
}
