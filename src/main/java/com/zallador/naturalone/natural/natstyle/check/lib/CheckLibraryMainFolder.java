/*
 * Reports, once per library, that no folder of library type sits directly below the library root.
 * It scans all library folders, records whether any of them is of library type, and takes the
 * index of the last clone or library folder, so only the input at that index carries the error. An
 * empty folder list is fatal.
 */
package com.zallador.naturalone.natural.natstyle.check.lib;

import com.zallador.naturalone.natural.natstyle.NATstyleCheckerLibraryImpl;
import com.zallador.naturalone.natural.natstyle.NATstyleFolder;
import com.zallador.naturalone.natural.natstyle.NATstyleParameterImpl;
import com.zallador.naturalone.natural.natstyle.external.ENATstyleLibraryType;

public class CheckLibraryMainFolder extends NATstyleCheckerLibraryImpl {

	@Override
	public void initParameterList() {
		setParameterList(new NATstyleParameterImpl[0]);
	}

	@Override
	public String run() {

		StringBuffer result = new StringBuffer(); 
		if (getLibraryFolders().length > 0) {
			final NATstyleFolder[] libraryTypes = getLibraryFolders();
			boolean hasMainLibraryFolder = false;
			// Stays 0 when no clone or library folder exists, so the first input reports. For
			// example, types [LIBRARY_FOLDER, GROUP_FOLDER, LIBRARY_FOLDER] give index 2.
			int relevantIndex = 0;
			for (int i = 0; i < libraryTypes.length; i++) {
				if (libraryTypes[i].getLibraryType() == ENATstyleLibraryType.LIBRARY) {
					hasMainLibraryFolder = true;
				}
				if (libraryTypes[i].getLibraryType() == ENATstyleLibraryType.LIBRARY_CLONE) {
					relevantIndex = i;
				}
				if (libraryTypes[i].getLibraryType() == ENATstyleLibraryType.LIBRARY_FOLDER) {
					relevantIndex = i;
				}
			}
			if (!hasMainLibraryFolder && getInputIndex() == relevantIndex) {
				result = setError(result,"For library "+getLibraryName()+" no library can be found directly below the library root folder.");
			}
		} else {
			result = setFatal(result,"No library or library folder found.");
			return result.toString();
		}

		return result.toString();
	}

}
