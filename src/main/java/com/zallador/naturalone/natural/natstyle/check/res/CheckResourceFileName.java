/*
 * Checks a resource file's name against a configurable regular expression and falls back to a
 * default pattern. A missing input file is fatal, and an exception during matching is reported as
 * a fatal invalid-expression result rather than an error.
 */
package com.zallador.naturalone.natural.natstyle.check.res;

import com.zallador.naturalone.natural.natstyle.NATstyleCheckerResourceImpl;
import com.zallador.naturalone.natural.natstyle.NATstyleException;
import com.zallador.naturalone.natural.natstyle.NATstyleParameterImpl;
import com.zallador.naturalone.natural.natstyle.external.ENATstyleParameterType;

public class CheckResourceFileName extends NATstyleCheckerResourceImpl {

	private static final String REGEX = "regex";

	@Override
	public void initParameterList() {
		setParameterList(new NATstyleParameterImpl[] {
				new NATstyleParameterImpl(REGEX,ENATstyleParameterType.REGEX,"Regular expression for the file name")
		});
	}

	@Override
	public String run() {

		StringBuffer result = new StringBuffer(); 
		
		if (getInputFile() != null) {
			String regEx = null;
			try {
				regEx = getStringProperty(REGEX);
			} catch (NATstyleException e) {
				// The default is case-insensitive: 2 to 32 non-whitespace characters, a dot, then
				// 1 to 3 more characters. So "DATA.TXT" passes and "PAGE.HTML" fails.
				regEx = "(?i)\\S{2,32}\\.\\S{1,3}";
			}
			
			try {
				if (getInputFile().getName() != null && !getInputFile().getName().matches(regEx)) {
					result = setError(result,"File name does not match naming conventions '"+regEx+"'.");
				}
			} catch (Exception e) {
				result = setFatal(result,"Regular expression not valid: "+e.getMessage());
			}
		} else {
			result = setFatal(result,"No input file.");
		}

		return result.toString();
	}

}
