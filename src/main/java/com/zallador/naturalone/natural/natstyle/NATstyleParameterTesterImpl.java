/*
 * Base for value testers: subclasses supply checkRangeOfValue and record a failure text with
 * setMessage, which stays readable until replaced.
 */
package com.zallador.naturalone.natural.natstyle;

import com.zallador.naturalone.natural.natstyle.external.INATstyleParameterTester;

public abstract class NATstyleParameterTesterImpl implements INATstyleParameterTester
{
	
	protected void setMessage(String value)
	{
		message = value;
	}

	public String getCheckRangeErrorMessage()
	{
		return message;
	}

	private String message = null;
}
