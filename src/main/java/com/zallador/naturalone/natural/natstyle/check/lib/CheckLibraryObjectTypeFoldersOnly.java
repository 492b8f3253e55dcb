/*
 * Requires a library to hold only group folders. An input typed as a plain library folder or a
 * special folder yields an error, other types pass with an empty string, and an empty folder list
 * yields a fatal result.
 */
package com.zallador.naturalone.natural.natstyle.check.lib;

import com.zallador.naturalone.natural.natstyle.NATstyleCheckerLibraryImpl;
import com.zallador.naturalone.natural.natstyle.NATstyleParameterImpl;
import com.zallador.naturalone.natural.natstyle.external.ENATstyleLibraryType;

public class CheckLibraryObjectTypeFoldersOnly extends NATstyleCheckerLibraryImpl {

	@Override
	public void initParameterList() {
		setParameterList(new NATstyleParameterImpl[0]);
	}

	@Override
	public String run() {

		StringBuffer result = new StringBuffer(); 
		if (getLibraryFolders().length > 0) {
			if (getLibraryType() == ENATstyleLibraryType.LIBRARY_FOLDER
					|| getLibraryType() == ENATstyleLibraryType.SPECIAL_FOLDER) {
				result = setError(result,"Library "+getLibraryName()+" should only contain group folders.");
				return result.toString();
			}
		} else {
			result = setFatal(result,"No library or library folder found.");
			return result.toString();
		}

		return result.toString();
	}

}
