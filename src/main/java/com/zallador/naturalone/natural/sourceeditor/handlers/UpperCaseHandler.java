package com.zallador.naturalone.natural.sourceeditor.handlers;

import com.zallador.naturalone.natural.common.parser.internal.ESource;

/**
 * Handler for Upper Case
 */
public class UpperCaseHandler extends CaseHandler
{
	/**
	 * Default Constructor
	 */
	public UpperCaseHandler()
	{
		// ESource.UPPER makes CaseHandler convert to upper case.
		super(ESource.UPPER);
	}
}
