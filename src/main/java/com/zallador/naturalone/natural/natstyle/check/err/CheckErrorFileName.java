/*
 * Checks the name of an input file whose extension is exactly "ERR": the name must match the regex
 * N0.APMSL and its third character must map to a known language, otherwise an error is recorded.
 */
package com.zallador.naturalone.natural.natstyle.check.err;

import com.zallador.naturalone.natural.auxiliary.languages.internal.ENaturalLanguage;
import com.zallador.naturalone.natural.natstyle.NATstyleParameterImpl;
import com.zallador.naturalone.natural.natstyle.external.NATstyleCheckerError;

public class CheckErrorFileName extends NATstyleCheckerError
{

	@Override
	public void initParameterList()
	{
		// An empty list, so this check takes no parameters.
		setParameterList(new NATstyleParameterImpl[0]);
	}

	@Override
	public String run()
	{
		StringBuffer result = new StringBuffer();
		
		if (this.getInputFile() != null)
		{
			try
			{
				// matches needs the whole string to fit, so "err" or "ERR1" skips every check and
				// yields an empty result.
				if (this.getInputFileExtension().matches("ERR"))
				{
					if (this.getInputFileName().matches("N0.APMSL"))
					{
						// Index 2 is the regex's single wildcard position, e.g. "N0XAPMSL" looks
						// up 'X'.
						ENaturalLanguage lang = ENaturalLanguage.findLanguage(this.getInputFileName().charAt(2));

						if (lang == ENaturalLanguage._NONE)
						{
							result = setError(result, "Name contains invalid language code.");
						}
					}
					else
					{
						result = setError(result, "Name does not match naming conventions.");
					}
				}
			}
			catch (Exception e)
			{
				// Any exception from the checks becomes a fatal entry carrying its message.
				result = setFatal(result, e.getMessage());
			}

			return result.toString();
		}
		else
		{
			result = setFatal(result, "No input file.");
	
			return result.toString();
		}
	}

}
