/*
 * Matches the name of a library folder's input file against a configurable regular expression and
 * reports an error on a mismatch. Only inputs typed as library folders are tested, other types
 * pass, and an empty folder list is fatal.
 */
package com.zallador.naturalone.natural.natstyle.check.lib;

import com.zallador.naturalone.natural.natstyle.NATstyleCheckerLibraryImpl;
import com.zallador.naturalone.natural.natstyle.NATstyleException;
import com.zallador.naturalone.natural.natstyle.NATstyleParameterImpl;
import com.zallador.naturalone.natural.natstyle.external.ENATstyleLibraryType;
import com.zallador.naturalone.natural.natstyle.external.ENATstyleParameterType;

public class CheckLibraryFolderNames extends NATstyleCheckerLibraryImpl {

	/**
	 * Key under which the naming pattern is read from the check's properties.
	 */
	private static final String REGEX = "regex";

	@Override
	public void initParameterList() {
		setParameterList(new NATstyleParameterImpl[] {
				new NATstyleParameterImpl(REGEX,ENATstyleParameterType.REGEX,"Regular expression for the folder name")
		});
	}

	@Override
	public String run() {

		StringBuffer result = new StringBuffer(); 
		if (getLibraryFolders().length > 0) {
			if (getLibraryType() == ENATstyleLibraryType.LIBRARY_FOLDER) {
				String regEx = null;
				try {
					regEx = getStringProperty(REGEX);
				} catch (NATstyleException e) {
					// Fallback used when getStringProperty throws: 2 to 32 non-whitespace
					// characters, so a folder named "A" fails and "MYLIB" passes.
					regEx = "\\S{2,32}";
				}
				try {
					if (!getInputFile().getName().matches(regEx)) {
						result = setError(result,"Library folder for Natural library "+getLibraryName()+" does not match naming conventions ("+regEx+").");
					}
				} catch (Exception e) {
					result = setFatal(result,e.getMessage());
				}
			}
		} else {
			result = setFatal(result,"No library or library folder found.");
			return result.toString();
		}

		return result.toString();
	}

}
