/*
 * Matches the input file's name against a configurable regular expression for Natural sources that
 * carry a header. Sources without a header pass untested. A non-source type or an invalid input
 * file is fatal, and an exception during matching is reported as fatal with its message.
 */
package com.zallador.naturalone.natural.natstyle.check.src.header;

import com.zallador.naturalone.natural.natstyle.NATstyleCheckerHeaderImpl;
import com.zallador.naturalone.natural.natstyle.NATstyleException;
import com.zallador.naturalone.natural.natstyle.NATstyleParameterImpl;
import com.zallador.naturalone.natural.natstyle.external.ENATstyleParameterType;

public class CheckFileNameNamingConvention extends NATstyleCheckerHeaderImpl {

	private static final String REGEX = "regex";

	@Override
	public void initParameterList() {
		setParameterList(new NATstyleParameterImpl[] {
		new NATstyleParameterImpl(REGEX,ENATstyleParameterType.REGEX,"Regular expression for the source name")
	});
	}

	@Override
	public String run() {

		StringBuffer result = new StringBuffer(); 
		
		if (isInputFileValid()) {
			if (getNaturalObjectType().isSrcType()) {
				if (hasHeader()) {
	        		final String name = getSourceHeader().getHeaderData().getName();
	        		final String longName = getInputFileName();
	
	        		// Both the header name and the file name must be non-empty before the test
	        		// runs, but only the file name is matched.
	        		if (name.length() > 0 && longName.length() > 0) {
						String regEx = null;
						try {
							regEx = getStringProperty(REGEX);
						} catch (NATstyleException e) {
							// The default allows 2 to 32 non-whitespace characters, so a
							// 33-character name fails.
							regEx = "\\S{2,32}";
						}
		
						try {
			        		if (!longName.matches(regEx)) {
								result = setError(result,"Natural source name does not match naming conventions '"+regEx+"'.");
								return result.toString();
			        		}
						} catch (Exception e) {
							result = setFatal(result,e.getMessage());
						}
	        		}
				}
			} else {
				result = setFatal(result,"No Natural source type.");
			}
		} else {
			result = setFatal(result,"No input file.");
		}

		return result.toString();
	}

}
