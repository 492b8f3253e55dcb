/*
 * Requires a library.html file in the top library path. Only inputs typed as the library itself
 * are checked, and an empty folder list is fatal.
 */
package com.zallador.naturalone.natural.natstyle.check.lib;

import com.zallador.naturalone.natural.natstyle.NATstyleCheckerLibraryImpl;
import com.zallador.naturalone.natural.natstyle.NATstyleParameterImpl;
import com.zallador.naturalone.natural.natstyle.external.ENATstyleLibraryType;

import java.io.File;

public class CheckNATdocLibraryDocumentation extends NATstyleCheckerLibraryImpl {

	@Override
	public void initParameterList() {
		setParameterList(new NATstyleParameterImpl[0]);
	}

	@Override
	public String run() {

		StringBuffer result = new StringBuffer(); 
		if (getLibraryFolders().length > 0) {
			if (getLibraryType() == ENATstyleLibraryType.LIBRARY) {
				final File descriptionFile = new File(getTopLibraryPath()+File.separatorChar+"library.html");
				// Fails when the path is missing or names a directory, because isFile is false in
				// both cases.
				if (!descriptionFile.isFile() || !descriptionFile.exists()) {
					result = setError(result,"NATdoc library documentation (library.html) missing.");
				}
			}
		} else {
			result = setFatal(result,"No library or library folder found.");
		}

		return result.toString();
	}

}
