/*
 * Reports an error when the current library is of the clone type, and a fatal result when no
 * library folders were found. An empty string means the check passed.
 */
package com.zallador.naturalone.natural.natstyle.check.lib;

import com.zallador.naturalone.natural.natstyle.NATstyleCheckerLibraryImpl;
import com.zallador.naturalone.natural.natstyle.NATstyleParameterImpl;
import com.zallador.naturalone.natural.natstyle.external.ENATstyleLibraryType;

public class CheckDuplicateLibraryFolder extends NATstyleCheckerLibraryImpl {

	@Override
	public void initParameterList() {
		// Takes no configuration, so an empty parameter list is registered.
		setParameterList(new NATstyleParameterImpl[0]);
	}

	@Override
	public String run() {

		StringBuffer result = new StringBuffer(); 
		if (getLibraryFolders().length > 0) {
			if (getLibraryType() == ENATstyleLibraryType.LIBRARY_CLONE) {
				result = setError(result,"Project contains more than one library for Natural library "+getLibraryName()+".");
				return result.toString();
			}
		} else {
			result = setFatal(result,"No library or library folder found.");
			return result.toString();
		}

		return result.toString();
	}

}
