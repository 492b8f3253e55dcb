/*
 * Splits the checked file's name at its last dot into a base name and an extension, which
 * subclasses read through the protected getters.
 */
package com.zallador.naturalone.natural.natstyle;

import java.io.File;

public abstract class NATstyleCheckerResourceImpl extends NATstyleCheckerImpl implements INATstyleChecker {

	private String 	inputFileExtension = "";
	private String 	inputFileName = "";

	protected String getInputFileExtension() {
		return inputFileExtension;
	}

	protected String getInputFileName() {
		return inputFileName;
	}
	
	public void setFile(File aFile) {
		this.setInputFile(aFile);
		String fileName = aFile.getName(); //Returns the file name without the path.
		int dotPos = fileName.lastIndexOf('.');
		// With no dot, or a dot only at index 0, both fields keep their previous values;
		// report.NSR gives extension NSR and name report.
		if (dotPos > 0){
			inputFileExtension = fileName.substring(dotPos + 1);
			inputFileName  = fileName.substring(0, dotPos);
		}
	}
}
