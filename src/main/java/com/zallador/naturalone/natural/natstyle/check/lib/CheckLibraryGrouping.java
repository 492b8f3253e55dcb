/*
 * Reports an error when a library mixes special folders with group folders. Only an input typed as
 * the library itself runs the scan over all library folders. Other input types pass, and an empty
 * folder list is fatal.
 */
package com.zallador.naturalone.natural.natstyle.check.lib;

import com.zallador.naturalone.natural.natstyle.NATstyleCheckerLibraryImpl;
import com.zallador.naturalone.natural.natstyle.NATstyleFolder;
import com.zallador.naturalone.natural.natstyle.NATstyleParameterImpl;
import com.zallador.naturalone.natural.natstyle.external.ENATstyleLibraryType;

public class CheckLibraryGrouping extends NATstyleCheckerLibraryImpl {

	@Override
	public void initParameterList() {
		setParameterList(new NATstyleParameterImpl[0]);
	}

	@Override
	public String run() {

		StringBuffer result = new StringBuffer(); 
		if (getLibraryFolders().length > 0) {
			if (getLibraryType() == ENATstyleLibraryType.LIBRARY) {
				final NATstyleFolder[] libraryTypes = getLibraryFolders();
				// objectType tracks group folders and fileType tracks special folders.
				boolean objectType = false;
				boolean fileType = false;
				for (int i = 0; i < libraryTypes.length; i++) {
					if (libraryTypes[i].getLibraryType() == ENATstyleLibraryType.GROUP_FOLDER) {
						objectType = true;
					}
					if (libraryTypes[i].getLibraryType() == ENATstyleLibraryType.SPECIAL_FOLDER) {
						fileType = true;
					}
				}
				// The error needs both kinds to be present, for example one group folder and one
				// special folder. A library with only group folders or only special folders
				// passes.
				if (fileType && objectType) {
					result = setError(result,"Library contains a mix of special folders and group folders.");
				}
			}
		} else {
			result = setFatal(result,"No library or library folder found.");
			return result.toString();
		}

		return result.toString();
	}

}
